/*
 * Sets the shared BaseActivity.bCancleDownload flag on any broadcast it receives, after printing a
 * line to standard output.
 */
package com.fenmerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenmerix.BaseActivity;

/**
 * 广播接收者
 */
public class DownLoadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("Received");
		BaseActivity.bCancleDownload = true;
	}
}
