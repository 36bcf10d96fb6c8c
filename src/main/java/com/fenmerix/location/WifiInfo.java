/*
 * Plain data holder pairing a WiFi MAC string with its signal strength.
 */
package com.fenmerix.location;

/**
 * WIFI信息描述类
 */
public class WifiInfo {
    public String mac;
    public int signal_strength;
}
