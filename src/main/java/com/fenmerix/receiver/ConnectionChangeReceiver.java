/*
 * Logs the type name of the active network and of the mobile network on each broadcast it
 * receives, and skips whichever of the two ConnectivityManager reports as null.
 */
package com.fenmerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenmerix.util.Utils;

/**
 * 广播接收者：网络连接变化时记录当前网络类型
*/
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both lookups can return null, for example when no network is connected or the device has
		// no mobile networking, so each is checked separately.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(activeNetInfo != null){
			Utils.Log(">>", "Active Network Type : " + activeNetInfo.getTypeName());
		}
		if(mobNetInfo != null){
			Utils.Log(">>", "Mobile Network Type : " + mobNetInfo.getTypeName());
		}
	}
}
