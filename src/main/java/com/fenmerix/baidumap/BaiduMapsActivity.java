/*
 * Shows one venue on a Baidu map. Title, coordinates, logo, name and address arrive as intent
 * extras. The coordinates become a GeoPoint that centres the map and holds the single marker, and
 * a one-item stub list gives BaiduCustomListOverlay the text for that marker. When an extra is
 * missing, Constant's defaults are used for the coordinates and null for the text.
 */
package com.fenmerix.baidumap;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.util.Constant;
import com.fenmerix.view.BaiduCustomListOverlay;
import com.fenmerix.view.MapItemStub;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图显示场馆位置 (无 Google 地图时使用)
 */
public class BaiduMapsActivity extends BaseActivity {

	private TextView topTitle;
	private MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_act_map);
		topTitle = (TextView) findViewById(R.id.top_title);
		mapView = (MapView) findViewById(R.id.bmapsView);

		Intent intent = getIntent();
		topTitle.setText(intent.getStringExtra("topTitle"));
		// pointX 经度, pointY 纬度
		double pointX = intent.getDoubleExtra("pointX", Constant.POINTX_DEFAULT);
		double pointY = intent.getDoubleExtra("pointY", Constant.POINTY_DEFAULT);
		// GeoPoint takes latitude first, in millionths of a degree; 31.2 becomes 31200000, and the
		// cast drops anything finer.
		GeoPoint point = new GeoPoint((int) (pointY * 1E6), (int) (pointX * 1E6));
		mapView.getController().setZoom(12);
		mapView.getController().setCenter(point);

		BaiduCustomListOverlay overlay = new BaiduCustomListOverlay(this, mapView,
				getResources().getDrawable(R.drawable.da_marker_red));
		// The only marker, at the same point the map is centred on.
		overlay.addOverlayItem(new OverlayItem(point, null, null));
		List<MapItemStub> stubs = new ArrayList<MapItemStub>();
		// Missing extras pass null into the stub.
		stubs.add(new MapItemStub(intent.getStringExtra("logo"), intent.getStringExtra("name"),
				intent.getStringExtra("address"), null, 1));
		overlay.setStubs(stubs);
		mapView.getOverlays().add(overlay);
	}
}
