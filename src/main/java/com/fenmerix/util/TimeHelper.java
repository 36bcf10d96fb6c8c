/*
 * Formats the device's current date, in its default time zone, as yyyy-MM-dd, with a new formatter
 * on each call.
 */
package com.fenmerix.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelper {

	/**
	 * 今天，yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
