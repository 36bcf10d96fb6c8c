package com.fenmerix.wala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.fenmerix.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class UserDetailActivityTest extends WalaTestCase {

	/** 李四's profile, opened from her marker on the nearby map (which a logged-out user may open). */
	private UserDetailActivity profile(PlazaMapsActivity maps) throws Exception {
		final MapView map = (MapView) maps.findViewById(R.id.plaza_mapview);
		waitFor(() -> map.getOverlays().size() == 2);
		Point p = map.getProjection().toPixels(new GeoPoint(31228000, 121460000), null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, p.x, p.y, 0));
		map.findViewById(R.id.map_pop).performClick();
		final UserDetailActivity profile = follow(maps, UserDetailActivity.class);
		waitFor(() -> profile.findViewById(R.id.careBtn).getVisibility() == View.VISIBLE);
		return profile;
	}

	/**
	 * The member and her walas, paged at the end of the list; following while logged out goes
	 * through login; follow and unfollow are kept by the server and shown on the button; a long press
	 * on one of her walas offers a reply to it.
	 */
	@Test
	public void profileShowsTheMemberAndFollowsThroughLogin() throws Exception {
		AboutWalasActivity walas = walas();
		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_near);
		loaded(walas);
		walas.findViewById(R.id.gps_or_walaList_btn).performClick();
		PlazaMapsActivity maps = follow(walas, PlazaMapsActivity.class);
		UserDetailActivity profile = profile(maps);
		assertEquals("李四", text(profile, R.id.user_detail_nickname));
		assertEquals("李四", text(profile, R.id.top_title));
		assertEquals("女 上海", text(profile, R.id.user_detail_sex));
		final ListView list = (ListView) profile.findViewById(R.id.user_detail_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("下雨天就在家跟着视频练吧。", text(first, R.id.comment_item2_info));
		assertEquals(View.GONE, first.findViewById(R.id.comment_item2_nickname).getVisibility());
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 14);
		list.performItemClick(first, 0, 0);
		assertEquals("18", shadowOf(profile).getNextStartedActivity().getStringExtra("commentid"));

		assertEquals("关注", text(profile, R.id.careBtn));
		profile.findViewById(R.id.careBtn).performClick();
		loginFrom(profile, "wangwu@example.com", "wangwu88");
		profile.findViewById(R.id.careBtn).performClick();
		waitFor(() -> text(profile, R.id.careBtn).equals("取消关注"));
		final UserDetailActivity again = profile(maps);
		assertEquals("取消关注", text(again, R.id.careBtn));
		again.findViewById(R.id.careBtn).performClick();
		waitFor(() -> text(again, R.id.careBtn).equals("关注"));
		UserDetailActivity third = profile(maps);
		assertEquals("关注", text(third, R.id.careBtn));

		final ListView walasOfHers = (ListView) third.findViewById(R.id.user_detail_list);
		waitFor(() -> walasOfHers.getChildCount() > 1);
		walasOfHers.getChildAt(1).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		Intent reply = shadowOf(third).getNextStartedActivity();
		assertEquals(SendWalaActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("17", reply.getStringExtra("relatedid"));
		assertEquals(2, reply.getIntExtra("wala_type", 0));
	}
}
