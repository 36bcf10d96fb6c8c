/*
 * Google Maps counterpart of the Baidu overlay, with the same item list, stub list and shared
 * popup. Here each item is drawn as a bitmap chosen at construction, and the popup stays shown
 * until it is clicked. A click on the map_pop view opens the member detail screen when the stub
 * has an id, and hides the popup either way. A click that reaches the popup view itself only hides
 * it.
 */
package com.fenmerix.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmerix.R;
import com.fenmerix.wala.UserDetailActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class CustomListOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> itemList = null;
	private Paint paint = null;
	private Bitmap map_icon = null;
	private MapView mMapView;
	private List<MapItemStub> stubs;
	private android.view.View popupView;
	private Activity activity;

    @SuppressWarnings("deprecation")
	public CustomListOverlay(Activity activity, MapView mapView, boolean isCinema) {	
		// draw never calls super.draw, so this base drawable is not painted; only map_icon
		// appears.
		super(activity.getResources().getDrawable(R.drawable.red_dot));
		// isCinema picks the bitmap that draw paints for every item.
		if (! isCinema) {
			map_icon = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.da_marker_red);
		} else {
			map_icon = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.map_icon);
		}
		itemList = new ArrayList<OverlayItem>();
		paint = new Paint();
		paint.setAntiAlias(true);
		popupView = activity.getLayoutInflater().inflate(R.layout.cinema_popup, null);
		popupView.setVisibility(View.INVISIBLE);
		mMapView = mapView;
		mMapView.addView(popupView);
		this.activity = activity;
		// Hides the popup on a click that reaches the popup view itself; onTap adds a separate
		// listener on the view with id map_pop.
		popupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupView.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void addOverlayItem(OverlayItem overLayItem) {
		itemList.add(overLayItem);
		// Rebuilds the base class's item cache so the new item is drawn and tappable.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return itemList.get(i);
	}

	@Override
	public int size() {
		return itemList.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		for (int index = 0; index < size(); index++) {
			OverlayItem overLayItem = getItem(index);
			Point point = projection.toPixels(overLayItem.getPoint(), null);
			// Places the bitmap's top-left corner 24 px left of and 71 px above the projected
			// point.
			canvas.drawBitmap(map_icon, point.x - 24, point.y - 71, paint);
		}
	}
	
	@Override
	protected boolean onTap(final int index) {
		// Unlike the Baidu overlay, this sets no focus. The stub at this index must exist, so
		// setStubs has to come before any tap.
		final OverlayItem item = itemList.get(index);
		((TextView) popupView.findViewById(R.id.map_title)).setText(stubs.get(index).title);
		((TextView) popupView.findViewById(R.id.map_message)).setText(stubs.get(index).message);
		((RelativeLayout) popupView.findViewById(R.id.map_pop)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// A null id opens nothing; the popup is hidden either way.
				if (stubs.get(index).id != null) {
					Intent intent = new Intent(activity, UserDetailActivity.class);
					intent.putExtra("memberid", stubs.get(index).id);
					activity.startActivity(intent);
				}
				popupView.setVisibility(View.INVISIBLE);
			}
		});
		setLayout(item.getPoint());
		return super.onTap(index);
	}
	
	/**
	 * Shows the popup and pins it to the geographic point with fixed pixel offsets, so it moves
	 * with the map.
	 */
	private void setLayout(GeoPoint p){
		popupView.setVisibility(View.VISIBLE);
		MapView.LayoutParams screenLP=new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT,
				p,
				-1,
				-171,
				1);
		popupView.setLayoutParams(screenLP);
	}
	
	public void setStubs(List<MapItemStub> stubs) {
		this.stubs = stubs;
	}
}
