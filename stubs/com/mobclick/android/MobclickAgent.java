// Stand-in for Umeng analytics (com.mobclick.android.MobclickAgent): records nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onError(Context context) {
	}

	/**
	 * Empty here, unlike Umeng's agent, which records the session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
