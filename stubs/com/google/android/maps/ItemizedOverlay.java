// Stand-in for the Google Maps v1 add-on (com.google.android.maps.ItemizedOverlay): a list of items
// read from the subclass by populate(); a tap on the MapView near an item calls onTap(index).
package com.google.android.maps;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** How far (px) from an item's point a tap still reaches it. */
	private static final int TAP_REACH = 60;

	private final List<Item> items = new ArrayList<Item>();

	/**
	 * defaultMarker is ignored, so no item is drawn, while Google's ItemizedOverlay draws each
	 * item with it.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	protected boolean onTap(int index) {
		return true;
	}

	/** Called by MapView for a tap at (x, y): the nearest item within reach gets onTap. */
	boolean tap(int x, int y, MapView mapView) {
		int nearest = -1;
		// Hits are found within a fixed radius, while Google's class tests the tap against the
		// marker's bounds.
		double best = TAP_REACH;
		for (int i = 0; i < items.size(); i++) {
			Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
			double d = Math.hypot(p.x - x, p.y - y);
			if (d <= best) {
				best = d;
				nearest = i;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}
}
