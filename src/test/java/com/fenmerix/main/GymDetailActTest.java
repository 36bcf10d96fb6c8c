/*
 * Opens gym detail screens through the GymTestCase helpers and checks what each control shows or
 * starts. Writes are confirmed by reading the local server's rows. Actions that need a login go
 * through loginFor, after which the pending action goes on. Replies and images arrive
 * asynchronously, so state is polled with waitFor. Images are checked by loading the same server
 * file with a second ImageLoader and comparing bitmaps.
 */
package com.fenmerix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer.Row;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.adapter.GridImageActivity;
import com.fenmerix.adapter.ImageLoader;
import com.fenmerix.adapter.ShowImage2Activity;
import com.fenmerix.baidumap.BaiduMapsActivity;
import com.fenmerix.googlemap.GoogleMapsActivity;
import com.fenmerix.view.BaiduCustomListOverlay;
import com.fenmerix.view.CustomListOverlay;
import com.fenmerix.wala.SendWalaActivity;
import com.fenmerix.wala.UserDetailActivity;
import com.fenmerix.wala.WalaDetailActivity;
import com.playgif.GifView;

/** Gym detail and what it opens: phone, map, interest, comments, writing one, introduction, pictures. */
public class GymDetailActTest extends GymTestCase {

	/**
	 * True only when one collect row has this member, the tag "gym" and this gym id; a row for
	 * another member or another tag does not count.
	 */
	boolean followed(String memberid, String gymid) {
		for (Row c : server.rows("collect")) {
			if (c.val("memberid").equals(memberid) && c.val("tag").equals("gym") && c.val("relatedid").equals(gymid)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showsTheGym() throws Exception {
		final GymDetailAct d = openGym("动力健身(人民广场店)");
		assertEquals("动力健身(人民广场店)", text(d, R.id.gym_name));
		assertEquals("8.6", text(d, R.id.gym_mark).trim());
		assertEquals("电话：021-63500001 021-63500002", text(d, R.id.gym_tel));
		assertEquals("地址：黄浦区西藏中路268号5楼", text(d, R.id.gym_address));
		assertEquals("特色课程: 器械健身、动感单车、哈他瑜伽、拳击", text(d, R.id.gym_feature));
		assertEquals("场馆介绍:\n人民广场旁的大型综合健身中心。", text(d, R.id.gym_info));
		// the logo, from the local server
		final ImageView logo = (ImageView) d.findViewById(R.id.gym_logo);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
		// The logo must equal the bitmap that a separate loader fetches from the same server file.
		assertEquals(new ImageLoader(d).getBitmap(server.url() + "/files/red.png"),
				((BitmapDrawable) logo.getDrawable()).getBitmap());
		// this month's courses, before 全部课程; a row opens that course's timetable
		LinearLayout months = (LinearLayout) d.findViewById(R.id.cur_list);
		assertEquals("哈他瑜伽", text(months.getChildAt(0), R.id.course_name));
		// The last child is the all-courses row, so this month's courses are laid out before it.
		assertEquals(R.id.all_course, months.getChildAt(months.getChildCount() - 1).getId());
		months.getChildAt(0).performClick();
		// A course row passes the course id as sid together with the gym id; the all-courses row
		// below passes only the gym id, so sid is null.
		Intent row = shadowOf(d).getNextStartedActivity();
		assertEquals(ScheduleActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("101", row.getStringExtra("sid"));
		assertEquals("1", row.getStringExtra("gymid"));
		d.findViewById(R.id.all_course).performClick();
		Intent all = shadowOf(d).getNextStartedActivity();
		assertEquals("1", all.getStringExtra("gymid"));
		assertNull(all.getStringExtra("sid"));
	}

	@Test
	public void dialsTheChosenNumber() throws Exception {
		final GymDetailAct d = openGym("动力健身(人民广场店)");
		d.findViewById(R.id.gym_tel).performClick();
		AlertDialog choose = dialog();
		ListView numbers = choose.getListView();
		// The dialog lists the two numbers from the phone field; item 1 is checked and then
		// confirmed with the positive button.
		assertEquals(2, numbers.getCount());
		assertEquals("021-63500002", numbers.getItemAtPosition(1));
		numbers.performItemClick(null, 1, 1);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dial intent may start after the click returns, so it is polled.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-63500002", dial.getDataString());
	}

	/** Taps the marker of an overlay's first item; returns the map's popup. */
	static View tapMarker(ViewGroup mapView, android.graphics.Point p) {
		// A down and an up at the marker's pixel 50 ms apart count as a tap; the popup is then
		// read as the map view's first child.
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		return mapView.getChildAt(0);
	}

	@Test
	public void showsTheGymOnTheMap() throws Exception {
		GymDetailAct d = openGym("动力健身(人民广场店)");
		d.findViewById(R.id.gym_address).performClick();
		GoogleMapsActivity map = follow(d, GoogleMapsActivity.class);
		assertEquals("地图浏览", text(map, R.id.top_title));
		com.google.android.maps.MapView mapView = (com.google.android.maps.MapView) map
				.findViewById(R.id.cinema_mapview);
		// On the Google map the gym is overlay 1, and on the Baidu map it is overlay 0; the Baidu
		// screen is opened with extras copied from the Google screen's intent.
		CustomListOverlay gym = (CustomListOverlay) mapView.getOverlays().get(1);
		View popup = tapMarker(mapView, mapView.getProjection().toPixels(gym.getItem(0).getPoint(), null));
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("动力健身(人民广场店)", text(popup, R.id.map_title));
		assertEquals("黄浦区西藏中路268号5楼", text(popup, R.id.map_message));

		// the Baidu screen, where the Google add-on is absent, with the same extras
		Intent extras = new Intent(map.getIntent()).setClass(d, BaiduMapsActivity.class);
		BaiduMapsActivity baidu = open(BaiduMapsActivity.class, extras);
		assertEquals("地图浏览", text(baidu, R.id.top_title));
		com.baidu.mapapi.MapView bmap = (com.baidu.mapapi.MapView) baidu.findViewById(R.id.bmapsView);
		BaiduCustomListOverlay bgym = (BaiduCustomListOverlay) bmap.getOverlays().get(0);
		popup = tapMarker(bmap, bmap.getProjection().toPixels(bgym.getItem(0).getPoint(), null));
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("动力健身(人民广场店)", text(popup, R.id.map_title));
		assertEquals("黄浦区西藏中路268号5楼", text(popup, R.id.map_message));
	}

	@Test
	public void aGymWithoutCoordinatesHasNoMap() throws Exception {
		// found through the search, as it is not on the list's first page
		BodyBuildingVenueListAct list = openList();
		list.findViewById(R.id.sport_list_serach_editText).performClick();
		SportSearchActivit search = follow(list, SportSearchActivit.class);
		EditText keyword = (EditText) search.findViewById(R.id.sport_list_serach_editText);
		keyword.setText("百乐");
		// Enter starts the search, which then opens the detail of the one match.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		GymDetailAct d = detailLoaded(follow(search, GymDetailAct.class));
		d.findViewById(R.id.gym_address).performClick();
		// This gym has no coordinates, so the address tap shows a toast and starts no map.
		assertEquals("地图数据缺失", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void marksInterestThroughLogin() throws Exception {
		final GymDetailAct d = openGym("动力健身(人民广场店)");
		final View care = d.findViewById(R.id.care_btn);
		// The tap while logged out leads to the login. Afterwards the screen checks the server,
		// broadcasts collectstatus false, and keeps the btn_care_true background that marks a gym
		// not followed.
		care.performClick();
		loginFor(d, "zhangsan@example.com", "123456");
		waitFor(() -> broadcast("com.gewarasport.constant.care_change") != null);
		assertEquals("false", broadcast("com.gewarasport.constant.care_change").getStringExtra("collectstatus"));
		assertEquals(R.drawable.btn_care_true, background(care));

		care.performClick();
		waitFor(() -> background(care) == R.drawable.btn_care_false);
		assertEquals("添加感兴趣成功", message(dialog()));
		Intent sent = broadcast("com.gewarasport.constant.care_change");
		assertEquals("1", sent.getStringExtra("gdmId"));
		assertEquals("true", sent.getStringExtra("collectstatus"));
		// The follow reaches the server as a collect row for member 1001 and gym 1.
		assertTrue(followed("1001", "1"));

		care.performClick();
		waitFor(() -> background(care) == R.drawable.btn_care_true);
		assertEquals("感兴趣已取消", message(dialog()));
		assertFalse(followed("1001", "1"));
		assertEquals("false", broadcast("com.gewarasport.constant.care_change").getStringExtra("collectstatus"));

		// followed meanwhile on another phone: the server's answer shows in the error dialog
		server.add(new Row("collect").set("memberid", "1001", "tag", "gym", "relatedid", "1"));
		// The collect row added on the server makes this follow fail there, and the button keeps
		// its not-followed background.
		care.performClick();
		waitFor(() -> dialog() != null && "已经关注过了".equals(message(dialog())));
		assertEquals(R.drawable.btn_care_true, background(care));
	}

	@Test
	public void pagesThroughTheComments() throws Exception {
		final GymDetailAct d = openGym("静心瑜伽(新天地店)");
		final LinearLayout walas = (LinearLayout) d.findViewById(R.id.wala_list);
		// The first page shows 6 comments and a more button; the next page adds the seventh and
		// hides the button, since no further page exists.
		waitFor(() -> walas.getChildCount() == 6);
		View first = walas.getChildAt(0);
		assertEquals("健身达人王五", text(first, R.id.comment_item_nickname));
		assertEquals("跑完步来这里拉伸正好。", text(first, R.id.comment_item_info));
		assertEquals("转发@小张 今天跑了五公里，继续坚持！", text(first, R.id.comment_item_transfer_body));
		assertEquals("办了年卡，环境很安静。", text(walas.getChildAt(5), R.id.comment_item_info));
		Button more = (Button) d.findViewById(R.id.more_wala);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> walas.getChildCount() == 7);
		assertEquals("老师很耐心，适合新手。", text(walas.getChildAt(6), R.id.comment_item_info));
		assertEquals(View.GONE, more.getVisibility());

		// A tap on the comment opens its detail by commentid, while a tap on the avatar opens the
		// author's profile with id, nickname and logo URL.
		first.performClick();
		Intent wala = shadowOf(d).getNextStartedActivity();
		assertEquals(WalaDetailActivity.class.getName(), wala.getComponent().getClassName());
		assertEquals("25", wala.getStringExtra("commentid"));
		first.findViewById(R.id.comment_item_logo).performClick();
		Intent user = shadowOf(d).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("1003", user.getStringExtra("memberid"));
		assertEquals("健身达人王五", user.getStringExtra("nickname"));
		assertEquals(server.url() + "/files/green.png", user.getStringExtra("logo"));
	}

	@Test
	public void writesACommentThroughLogin() throws Exception {
		final GymDetailAct d = openGym("静心瑜伽(新天地店)");
		final LinearLayout walas = (LinearLayout) d.findViewById(R.id.wala_list);
		waitFor(() -> walas.getChildCount() == 6);
		// Both pages are loaded first, so the test can check that sending resets the list to the
		// first page.
		d.findViewById(R.id.more_wala).performClick();
		waitFor(() -> walas.getChildCount() == 7);

		d.findViewById(R.id.sport_detail_sendwala).performClick();
		loginFor(d, "lisi@example.com", "abc123");
		final SendWalaActivity send = follow(d, SendWalaActivity.class);
		// The send screen gets gym 10 with tag "gym", and its text starts with the gym's name
		// between # signs.
		assertEquals("10", send.getIntent().getStringExtra("relatedid"));
		assertEquals("gym", send.getIntent().getStringExtra("tag"));
		EditText content = (EditText) send.findViewById(R.id.send_wala_content);
		assertEquals("#静心瑜伽(新天地店)#", content.getText().toString());
		content.append("教练换了新的音乐。");
		Thread.sleep(500);
		send.findViewById(R.id.btn_next).performClick();
		waitFor(() -> send.isFinishing());
		// The result is handed back by hand with a null intent, and the detail then reloads its
		// comments.
		shadowOf(d).receiveResult(send.getIntent(), shadowOf(send).getResultCode(), null);

		// the first page again, the new comment first, and a whole page offers more
		waitFor(() -> "教练换了新的音乐。".equals(text(walas.getChildAt(0), R.id.comment_item_info)));
		// The reload goes back to one page of 6 with the new comment first, and since the page is
		// full the more button shows again.
		assertEquals(6, walas.getChildCount());
		assertEquals("李四", text(walas.getChildAt(0), R.id.comment_item_nickname));
		assertEquals(View.VISIBLE, d.findViewById(R.id.more_wala).getVisibility());
	}

	@Test
	public void showsTheIntroduction() throws Exception {
		GymDetailAct d = openGym("动力健身(人民广场店)");
		d.findViewById(R.id.gym_info).performClick();
		GymIntroduction intro = follow(d, GymIntroduction.class);
		assertEquals("动力健身(人民广场店)", text(intro, R.id.gym_name));
		// The introduction shows the content field of gym 1's server row.
		assertEquals(server.find("gym", "id", "1").val("content"), text(intro, R.id.gym_info));
	}

	@Test
	public void browsesThePictures() throws Exception {
		GymDetailAct none = openGym("动力健身(静安寺店)");
		// Once a picture list is in the session, tapping the logo of a gym with no pictures shows
		// a toast instead of opening the viewer.
		waitFor(() -> BaseActivity.app.session.get("activitybarpiclist") != null);
		none.findViewById(R.id.gym_logo).performClick();
		assertEquals("还没获取到该场馆的图片列表", ShadowToast.getTextOfLatestToast());

		GymDetailAct d = openGym("动力健身(人民广场店)");
		// The picture list lives in an app-wide session, so the test waits for this gym's three
		// pictures before tapping.
		waitFor(() -> ((List<?>) BaseActivity.app.session.get("activitybarpiclist")).size() == 3);
		d.findViewById(R.id.gym_logo).performClick();
		final ShowImage2Activity show = follow(d, ShowImage2Activity.class);
		final ImageLoader loader = new ImageLoader(show);
		assertShows(show, loader, "red.png");
		// Volume down moves forward from red to orange, a leftward fling at speed -1000 moves on
		// to blue, and a single tap at x 0 goes back to orange.
		show.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertShows(show, loader, "orange.png");
		long now = SystemClock.uptimeMillis();
		show.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0),
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0), -1000, 0);
		assertShows(show, loader, "blue.png");
		show.onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 100, 0));
		assertShows(show, loader, "orange.png");

		show.findViewById(R.id.btn_next).performClick();
		GridImageActivity grid = follow(show, GridImageActivity.class);
		GridView thumbs = (GridView) grid.findViewById(R.id.gridView);
		assertEquals(3, thumbs.getAdapter().getCount());
		// Thumbnail 2 opens a new viewer at the third picture.
		thumbs.getAdapter().getView(2, null, thumbs).performClick();
		ShowImage2Activity third = follow(grid, ShowImage2Activity.class);
		assertShows(third, loader, "blue.png");
		// Back on that viewer closes it, the grid and the first viewer together, and leaves the
		// detail open.
		third.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(third.isFinishing() && grid.isFinishing() && show.isFinishing());
		assertFalse(d.isFinishing());
	}

	/**
	 * Polls until the switcher's current GifView holds a bitmap with the same pixels (sameAs) as
	 * the file loaded straight from the server.
	 */
	void assertShows(final ShowImage2Activity show, ImageLoader loader, String file) throws Exception {
		final Bitmap picture = loader.getBitmap(server.url() + "/files/" + file);
		final android.widget.ImageSwitcher switcher = (android.widget.ImageSwitcher) show
				.findViewById(R.id.imageSwitcher1);
		waitFor(() -> {
			GifView v = (GifView) switcher.getCurrentView();
			return v.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(picture);
		});
	}
}
