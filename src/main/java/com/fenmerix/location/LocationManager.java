/*
 * Wraps the system location service for one LocationActivity. push (or resume) subscribes this
 * listener to every enabled provider, pause and destroy unsubscribe it, and each fix is passed
 * straight to the activity's onLocationChanged. Status and provider-change callbacks are ignored.
 */
package com.fenmerix.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.fenmerix.location.activity.LocationActivity;

/**
 * 定位管理：为一个界面向系统的各个可用定位源请求位置，每次定位交给该界面的 onLocationChanged
 */
public class LocationManager implements LocationListener {
	private LocationActivity activity;
	private android.location.LocationManager lm;

	public LocationManager(LocationActivity activity) {
		this.activity = activity;
		lm = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/** 开始请求定位 */
	public void push() {
		// Providers are read at call time, so one enabled later is only used after the next push
		// or resume.
		for (String provider : lm.getProviders(true)) {
			// At most one update per provider per 60 seconds, with no minimum distance.
			lm.requestLocationUpdates(provider, 60 * 1000L, 0, this);
		}
	}

	/** 暂停定位 */
	public void pause() {
		lm.removeUpdates(this);
	}

	/** 恢复定位 */
	public void resume() {
		push();
	}

	/** 释放 */
	public void destroy() {
		// Same effect as pause; a later push subscribes again.
		lm.removeUpdates(this);
	}

	public void onLocationChanged(Location location) {
		activity.onLocationChanged(location);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
