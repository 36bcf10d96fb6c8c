/*
 * Abstract Activity base that holds a LocationManager field and a static last-saved Position
 * shared by every subclass, and requires each subclass to implement onLocationChanged.
 */
package com.fenmerix.location.activity;

import android.app.Activity;
import android.location.Location;

import com.fenmerix.location.LocationManager;
import com.fenmerix.location.Position;

/**
 * 定位
 */
public abstract class LocationActivity extends Activity {
	protected LocationManager mLocationManager = null;

    public abstract void onLocationChanged(Location location);
	
	protected static Position lastSavedPosition = null;
}
