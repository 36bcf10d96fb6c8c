// Stand-in for the Google Maps v1 add-on (com.google.android.maps.Overlay): something the MapView
// draws over the map, in the order of MapView.getOverlays().
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}
}
