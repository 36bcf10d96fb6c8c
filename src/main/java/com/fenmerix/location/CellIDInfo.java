/*
 * Plain data holder for one cell tower's country code, network code, radio type, area code, signal
 * strength and cell ID.
 */
package com.fenmerix.location;

/**
 * 基站信息描述类
 */
public class CellIDInfo {
    public String mobileCountryCode;
    public String mobileNetworkCode;
    public String radioType;
    public int locationAreaCode;
    public int signal_strength;
    public int cellId;
}
