/*
 * Static helpers that read app state from the platform: the channel name from the manifest's
 * meta-data, and whether a given process is in the foreground.
 */
package com.fenmerix.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtil {

	/** 渠道来源在 manifest 中的 meta-data 名 */
	private static final String CHANNEL_META_DATA = "UMENG_CHANNEL";

	/**
	 * 从 manifest 的 meta-data 中读取渠道来源；读不到时保留 Constant.APP_SOURCE
	 */
	public static String getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString gives null when the entry is missing or is not a string, such as a
			// number-only value, so both cases fall back to Constant.APP_SOURCE.
			if (info.metaData != null && info.metaData.getString(CHANNEL_META_DATA) != null) {
				return info.metaData.getString(CHANNEL_META_DATA);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return Constant.APP_SOURCE;
	}

	/**
	 * 应用进程是否在前台
	 */
	public static boolean isAppOnForeground(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// The system may return no list; that counts as not in the foreground.
		if (appProcesses == null) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The process name must match exactly, so a process named packageName plus ":suffix"
			// does not count.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
