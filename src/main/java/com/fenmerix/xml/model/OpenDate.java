/*
 * Wraps one opening date string; toString returns it unchanged.
 */
package com.fenmerix.xml.model;

public class OpenDate {
	/**
	 * 日期
	 */
	public String opendate = "";

	@Override
	public String toString() {
		return opendate ;
	}
}
