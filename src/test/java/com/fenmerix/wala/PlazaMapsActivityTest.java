/*
 * Checks the map screens reached from the wala list's 附近 mode. Both the Google map and the Baidu
 * map show nearby members as markers; tapping a marker pops up the member's last wala, which opens
 * the profile. The map's mode menu, its list button or Back closes the map with a result that sets
 * the list's mode. near leaves the list in 附近 with the map already started for a result; tap and
 * back are the finger and key input the tests send.
 */
package com.fenmerix.wala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import apiserver.ApiServer.Row;

import com.fenmerix.R;
import com.fenmerix.view.BaiduCustomListOverlay;
import com.fenmerix.view.CustomListOverlay;

public class PlazaMapsActivityTest extends WalaTestCase {

	/** The wala screen in 附近 mode, whose map button starts the map for a result. */
	private AboutWalasActivity near() throws Exception {
		AboutWalasActivity walas = walas();
		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_near);
		loaded(walas);
		// The map button starts the map for a result; each test takes that start with follow or
		// getNextStartedActivityForResult.
		walas.findViewById(R.id.gps_or_walaList_btn).performClick();
		return walas;
	}

	/** A finger tap on the view at the point. */
	private static void tap(ViewGroup map, Point p) {
		// Both events share t as their down time, and the up comes 80 ms later at the same point,
		// so the map sees a single tap.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	private static void back(Activity a) {
		// Both the down and the up of Back are sent, so the activity gets a whole key press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Logged out, the members near the user are markers; a marker shows the member's last wala and
	 * opens the profile; the map's menu and Back switch the wala screen's mode.
	 */
	@Test
	public void nearbyMembersAreMarkersThatOpenTheirProfile() throws Exception {
		AboutWalasActivity walas = near();
		final PlazaMapsActivity maps = follow(walas, PlazaMapsActivity.class);
		assertEquals("附近", text(maps, R.id.about_wala_top_txt));
		final com.google.android.maps.MapView map = (com.google.android.maps.MapView) maps.findViewById(R.id.plaza_mapview);
		// The Google map ends up with two overlays, and the second is a CustomListOverlay with
		// three member markers.
		waitFor(() -> map.getOverlays().size() == 2);
		assertEquals(3, ((CustomListOverlay) map.getOverlays().get(1)).size());
		// The GeoPoint is in microdegrees, 31.228 and 121.46, the same point as the walas added
		// below; toPixels turns it into the screen point of that marker.
		tap(map, map.getProjection().toPixels(new com.google.android.maps.GeoPoint(31228000, 121460000), null));
		assertEquals(View.VISIBLE, map.findViewById(R.id.map_pop).getVisibility());
		assertEquals("李四", text(map, R.id.map_title));
		assertEquals("下雨天就在家跟着视频练吧。", text(map, R.id.map_message));
		map.findViewById(R.id.map_pop).performClick();
		assertEquals("1002", follow(maps, UserDetailActivity.class).getIntent().getStringExtra("memberid"));

		// The mode chooser opens from the map itself; choosing 我的哇啦 finishes the map, and the list
		// takes that mode.
		maps.findViewById(R.id.alert_popup).performClick();
		choose(R.id.my_wala);
		finished(walas, maps);
		assertEquals("我的哇啦", text(walas, R.id.about_wala_top_txt));
		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_care);
		for (int i = 0; i < 7; i++) { // 11 walas nearby: two pages
			// These seven walas by member 1003 sit at the marker's point, each with its own
			// addtime built from i; with the four nearby walas already on the server they make
			// eleven.
			server.add(new Row("comment").set("commentid", "" + (40 + i), "memberid", "1003", "tag", "topic", "body",
					"附近第" + i + "条", "addtime", "2024-05-2" + i + " 08:00:00", "pointx", "121.4600", "pointy", "31.2280"));
		}
		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_near);
		final android.widget.ListView plaza = (android.widget.ListView) walas.findViewById(R.id.plaza_list);
		// The first page shows ten of the eleven, and scrolling to the end loads the eleventh.
		waitFor(() -> plaza.getAdapter().getCount() - 1 == 10);
		scrollToEnd(plaza);
		waitFor(() -> plaza.getAdapter().getCount() - 1 == 11);
		walas.findViewById(R.id.gps_or_walaList_btn).performClick();
		PlazaMapsActivity again = follow(walas, PlazaMapsActivity.class);
		// Back closes this map without choosing a mode, so the list stays in 附近 and reloads.
		back(again);
		finished(walas, again);
		assertEquals("附近", text(walas, R.id.about_wala_top_txt));
		waitFor(() -> plaza.getAdapter().getCount() - 1 == 10); // its first page once
	}

	/** With the server out of reach, the map reports the network failure. */
	@Test
	public void unreachableServerIsReported() throws Exception {
		AboutWalasActivity walas = near();
		// The server stops after the list has loaded but before the map sends its request.
		server.stop();
		final PlazaMapsActivity maps = follow(walas, PlazaMapsActivity.class);
		// The failure dialog is looked up under the id -3 the map shows it with, and it carries a
		// retry question.
		waitFor(() -> shadowOf(maps).getDialogById(-3) != null);
		assertEquals("网络连接失败，是否重试？", shadowOf((AlertDialog) shadowOf(maps).getDialogById(-3)).getMessage().toString());
	}

	/**
	 * The Baidu map, started with the same request where Google's add-on is missing, shows the
	 * members as markers and returns the same result codes.
	 */
	@Test
	public void baiduMapShowsMembersAndReturnsTheModes() throws Exception {
		login("zhangsan@example.com", "123456");
		AboutWalasActivity walas = near();
		// The request code of the Google map's start is kept so that the Baidu map's result can be
		// sent back under the same code.
		int request = shadowOf(walas).getNextStartedActivityForResult().requestCode;
		final BaiduPlazaMapsActivity maps = open(BaiduPlazaMapsActivity.class,
				new android.content.Intent(walas, BaiduPlazaMapsActivity.class));
		assertEquals("附近", text(maps, R.id.about_wala_top_txt));
		final com.baidu.mapapi.MapView map = (com.baidu.mapapi.MapView) maps.findViewById(R.id.plaza_mapview);
		// The Baidu map has a single overlay, where Google's had two; it is a
		// BaiduCustomListOverlay with the same three markers.
		waitFor(() -> map.getOverlays().size() == 1);
		assertEquals(3, ((BaiduCustomListOverlay) map.getOverlays().get(0)).size());
		tap(map, map.getProjection().toPixels(new com.baidu.mapapi.GeoPoint(31228000, 121460000), null));
		assertEquals("李四", text(map, R.id.map_title));
		map.findViewById(R.id.map_pop).performClick();
		assertEquals("1002", follow(maps, UserDetailActivity.class).getIntent().getStringExtra("memberid"));
		maps.findViewById(R.id.alert_popup).performClick();
		choose(R.id.my_care);
		// With 我的关注 chosen on the map, its result code goes to the list with null data, and the
		// list switches mode.
		shadowOf(walas).callOnActivityResult(request, shadowOf(maps).getResultCode(), null);
		assertEquals("我的关注", text(walas, R.id.about_wala_top_txt));

		BaiduPlazaMapsActivity again = open(BaiduPlazaMapsActivity.class,
				new android.content.Intent(walas, BaiduPlazaMapsActivity.class));
		// The list button closes the map with RESULT_OK, while Back closes it with 2.
		again.findViewById(R.id.walaList_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		BaiduPlazaMapsActivity third = open(BaiduPlazaMapsActivity.class,
				new android.content.Intent(walas, BaiduPlazaMapsActivity.class));
		back(third);
		assertEquals(2, shadowOf(third).getResultCode());
	}
}
