/*
 * One seat row record; rowNum stays null until set, so unboxing it throws.
 */
package com.fenmerix.xml.model;

public class SeatInfo {
	public String rowId = "";
	/**
	 * 列号
	 */
	public String columns = "";
	public Integer rowNum;
}
