// Stand-in for the Google Maps v1 add-on (com.google.android.maps.Projection): Web Mercator pixels
// at the MapView's zoom, with its centre point at the middle of the view.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(mapView.getWidth() / 2 + x(in) - x(mapView.center));
		out.y = (int) Math.round(mapView.getHeight() / 2 + y(in) - y(mapView.center));
		return out;
	}

	private double worldSize() {
		return 256.0 * (1L << mapView.zoom);
	}

	private double x(GeoPoint p) {
		return (p.longitudeE6 / 1E6 + 180) / 360 * worldSize();
	}

	private double y(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.latitudeE6 / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}
}
