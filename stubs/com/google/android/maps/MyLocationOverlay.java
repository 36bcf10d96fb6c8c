// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MyLocationOverlay): there is no
// compass or location source behind it, so it draws nothing.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public void enableCompass() {
	}

	/**
	 * Empty here, unlike Maps, which starts location updates.
	 */
	public void enableMyLocation() {
	}

	public void disableCompass() {
	}

	public void disableMyLocation() {
	}
}
