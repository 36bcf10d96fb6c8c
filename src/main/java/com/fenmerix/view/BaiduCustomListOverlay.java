/*
 * Baidu map overlay that keeps its markers in a list, paints a small dot under each, and shows one
 * shared popup for the tapped marker. Items enter through addOverlayItem, which repopulates the
 * base class. Before any marker is tapped, setStubs must supply a list whose entry i describes
 * item i. Tapping a marker fills the popup from that stub and pins it to the marker's point.
 * Tapping the popup opens the member detail screen when the stub has an id, and every map tap
 * hides the popup first.
 */
package com.fenmerix.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.fenmerix.R;
import com.fenmerix.wala.UserDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class BaiduCustomListOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> itemList = null;
	private Paint paint = null;
	private MapView mMapView;
	/**
	 * Read by the same index as itemList, so it must hold at least as many entries as there are
	 * items.
	 */
	private List<MapItemStub> stubs;
	private View popupView;
	private Activity activity;

    @SuppressWarnings("deprecation")
    public BaiduCustomListOverlay(Activity activity, MapView mapView, Drawable drawable) {
    	// boundCenterBottom sets the marker bounds so the bottom centre sits on the item's point.
    	super(boundCenterBottom(drawable));
		itemList = new ArrayList<OverlayItem>();
		paint = new Paint();
		paint.setAntiAlias(true);
		// Inflated once and added to the map view so MapView.LayoutParams can pin it to a
		// GeoPoint; every tap reuses it.
		popupView = activity.getLayoutInflater().inflate(R.layout.cinema_popup, null);
		popupView.setVisibility(View.INVISIBLE);
		mMapView = mapView;
		mMapView.addView(popupView);
		this.activity = activity;
	}

	public void addOverlayItem(OverlayItem overLayItem) {
		itemList.add(overLayItem);
		// populate() makes the base class read size() and createItem() again, so the new item is
		// drawn and tappable.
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
			// Draws a 5-pixel dot at each projected point before super.draw paints the markers
			// over it.
			canvas.drawCircle(point.x, point.y, 5f, new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		super.draw(canvas, mapView, shadow);
	}
	
	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		// Hides the popup on every map tap before the base class handles the tap.
		popupView.setVisibility(View.GONE);
		return super.onTap(geoPoint, mapView);
	}
	
	@Override
	protected boolean onTap(final int index) {
		setFocus(itemList.get(index));
		final OverlayItem item = itemList.get(index);
		((TextView) popupView.findViewById(R.id.map_title)).setText(stubs.get(index).title);
		((TextView) popupView.findViewById(R.id.map_message)).setText(stubs.get(index).message);
		((RelativeLayout) popupView.findViewById(R.id.map_pop)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	 * Fills the popup like onTap(int) without calling the base class. Unlike onTap(int), a tap on
	 * the popup here opens no profile and only hides it.
	 */
	private void showpopupView(final int index) {
		setFocus(itemList.get(index));
		final OverlayItem item = itemList.get(index);
		((TextView) popupView.findViewById(R.id.map_title)).setText(stubs.get(index).title);
		((TextView) popupView.findViewById(R.id.map_message)).setText(stubs.get(index).message);
		((RelativeLayout) popupView.findViewById(R.id.map_pop)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupView.setVisibility(View.GONE);
			}
		});
		setLayout(item.getPoint());
	}
	
	private void setLayout(GeoPoint point){
		popupView.setVisibility(View.VISIBLE);
		MapView.LayoutParams screenLP=new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT,
				point,
				-1,
				-171,
				1);
		popupView.setLayoutParams(screenLP);
	}
	
	public void setStubs(List<MapItemStub> stubs) {
		this.stubs = stubs;
	}
}
