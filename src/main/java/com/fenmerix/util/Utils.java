/*
 * Logging, printing, random-number and date-parsing helpers; the two output helpers write only
 * while their public flag is true.
 */
package com.fenmerix.util;

import android.util.Log;

import java.util.Random;

public class Utils {
	public static final String sTAG = Utils.class.getSimpleName();
	
	public static boolean ENABLE_LOG = true;					// our Log
	public static boolean ENABLE_SYSTEM_OUT_PRINTLN = true;		// system out
	
	public static void SysPrintOut(String msg) {
		if (ENABLE_SYSTEM_OUT_PRINTLN) {
			System.out.println(msg);
		}
	}
	
	public static void Log(String TAG, String msg) {
		if (TAG == null) {
			TAG = sTAG;
		}
		if (ENABLE_LOG) {
			Log.i("[gewaraclub] " + TAG, msg);
		}
	}
	
	private static Random rdm = new Random(System.currentTimeMillis());
	
	/**
	 * Needs 0 <= min <= max: masking clears the sign bit, % (max + 1) gives 0..max, and values
	 * below min are redrawn, so min 3 and max 10 yield 3..10.
	 */
	public static int getRandom(int min, int max) {
		int myRdm = (rdm.nextInt() & Integer.MAX_VALUE) % (max + 1);
		while (myRdm < min) {
			myRdm = (rdm.nextInt() & Integer.MAX_VALUE) % (max + 1);
		}
		return myRdm;
	}
	
	/**
	 * "1990-05-20" gives {1990, 5, 20}; empty input gives {0, 0, 0}, and fewer than three parts or
	 * a non-number throws.
	 */
	public static int[] getBirthday(String birthday) {
		int[] date = new int[3];
		if (StringUtils.isNotEmpty(birthday)) {
			String[] str = birthday.split("-");
			date[0] = Integer.valueOf(str[0]);
			date[1] = Integer.valueOf(str[1]);
			date[2] = Integer.valueOf(str[2]);
		}
		return date;
	}
}
