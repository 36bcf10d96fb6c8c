// Stand-in for the Baidu map SDK (com.baidu.mapapi.Overlay): something the MapView draws over the
// map in the order of MapView.getOverlays(), and tells of taps on the map.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
