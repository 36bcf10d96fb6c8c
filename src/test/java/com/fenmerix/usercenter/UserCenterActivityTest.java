/*
 * Drives the app's member screens end to end under Robolectric against a local API server, whose
 * rows each test reads and changes through server.find and server.add. Most tests start with
 * openUserCenter, which launches the gym list, logs in and opens tab 2. It keeps the gym list in
 * the list field so later steps can click its tabs or read what it started. From the user centre
 * the tests follow clicks into the booking list and detail, followed gyms, avatar capture and sync
 * settings, then check both the screens and the server rows the actions changed. Tests that need
 * extra or altered rows change the server before opening any screen, so the first load already
 * sees them.
 */
package com.fenmerix.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.ServerTestCase;
import com.fenmerix.main.BodyBuildingVenueListAct;
import com.fenmerix.main.GymDetailAct;
import com.fenmerix.more.AuthorizeActivity;
import com.fenmerix.util.SharedPrefrence;
import com.fenmerix.wala.LoginActivity;

import apiserver.ApiServer.Row;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user centre (tab 2) and the screens it opens, against the local server's seeded members. */
public class UserCenterActivityTest extends ServerTestCase {

	/**
	 * The gym list from the latest launchApp call; tests reuse it after the user centre has
	 * finished, to click its tab buttons or to read the activities it started.
	 */
	private BodyBuildingVenueListAct list;

	/** Starts the app, logs in and opens tab 2 of the gym list; returns once the three loads are shown. */
	private UserCenterActivity openUserCenter(String account, String password) throws Exception {
		list = launchApp();
		login(account, password);
		return tab2();
	}

	/**
	 * Clicks the second tab on the gym list and follows the activity it starts. The wait covers
	 * the three loads the screen makes (profile, cards, bookings): child-count assertions made
	 * before those arrive would see empty layouts. Each layout only needs one child, so an
	 * empty-state row also ends the wait.
	 */
	private UserCenterActivity tab2() throws Exception {
		list.findViewById(R.id.btn_menu2).performClick();
		final UserCenterActivity uc = follow(list, UserCenterActivity.class);
		final LinearLayout bookings = (LinearLayout) uc.findViewById(R.id.usercenter_my_bespeak_layout);
		final LinearLayout cards = (LinearLayout) uc.findViewById(R.id.usercenter_my_card_layout);
		waitFor(() -> text(uc, R.id.more_account_manager_nickname).length() > 0 && cards.getChildCount() > 0
				&& bookings.getChildCount() > 0);
		return uc;
	}

	/**
	 * Looks up the view under the activity's content root, so activities and list rows share one
	 * TextView lookup.
	 */
	private static String text(Activity a, int id) {
		return text(a.findViewById(android.R.id.content), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the visibility of the field's parent, not the field itself, so it tells whether the
	 * whole line holding that field is hidden.
	 */
	private static boolean shown(View row, int id) {
		return ((View) row.findViewById(id).getParent()).getVisibility() == View.VISIBLE;
	}

	/** The list, once it holds count rows. */
	private ListView rows(Activity a, int id, final int count) throws Exception {
		final ListView lv = (ListView) a.findViewById(id);
		// The adapter is checked for null so the condition can run before the first load sets one.
		// Waiting for an exact count also lets a test wait for a row to go away, as the unfollow
		// test does with a count of 1.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	/** Row i as the list draws it. */
	private static View row(ListView lv, int i) {
		// Passing null as convertView makes the adapter build a fresh row on each call, so the row
		// always reflects the adapter's current data rather than a reused view.
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void showsMemberCardsAndUpcomingBookings() throws Exception {
		UserCenterActivity uc = openUserCenter("zhangsan@example.com", "123456");
		assertEquals("小张", text(uc, R.id.more_account_manager_nickname));
		assertEquals("邮箱: zhangsan@example.com", text(uc, R.id.more_account_manager_email));
		assertEquals("手机: 13800000001", text(uc, R.id.more_account_manager_mobile));
		assertEquals("积分: 120分", text(uc, R.id.more_account_manager_pointvalue));
		assertEquals("余额: 35.00元", text(uc, R.id.more_account_manager_balance));

		LinearLayout cards = (LinearLayout) uc.findViewById(R.id.usercenter_my_card_layout);
		// This member has two cards: one counted in visits, whose remaining line shows the visits
		// left, and one time-limited, whose line shows a validity period instead.
		assertEquals(2, cards.getChildCount());
		assertEquals("卡类：动力健身(人民广场店)十次卡10次（可用）", text(cards.getChildAt(0), R.id.card_type));
		assertEquals("剩余：7次", text(cards.getChildAt(0), R.id.card_remain_times));
		// The second card's label pads its caption with four no-break spaces. The validity text
		// may break between its start and end parts, so the pattern on the next line accepts any
		// run of whitespace or no-break spaces there.
		assertEquals("卡\u00a0\u00a0\u00a0\u00a0类：静心瑜伽(新天地店)年卡（可用）", text(cards.getChildAt(1), R.id.card_type));
		assertTrue(text(cards.getChildAt(1), R.id.card_remain_times).matches("有效期：2024年6月1日开始[\\s\u00a0]+2030年5月31日到期"));

		// the two active bookings to come (the cancelled one is left out), then "全部预约"
		LinearLayout bookings = (LinearLayout) uc.findViewById(R.id.usercenter_my_bespeak_layout);
		assertEquals(3, bookings.getChildCount());
		assertEquals("哈他瑜伽", text(bookings.getChildAt(0), R.id.booking_special_name));
		// The date and weekday depend on where the seeded schedule falls relative to today, so
		// only their shape and the fixed time slot are compared.
		assertTrue(text(bookings.getChildAt(0), R.id.booking_date_time).matches("\\d+年\\d+月\\d+日 周. 10:00-11:00"));
		assertEquals("王教练", text(bookings.getChildAt(0), R.id.booking_coachname));
		assertEquals("普拉提", text(bookings.getChildAt(1), R.id.booking_special_name));
		assertEquals("全部预约", text(bookings.getChildAt(2), R.id.booking_special_name));
	}

	@Test
	public void memberWithoutCardsOrBookings() throws Exception {
		UserCenterActivity uc = openUserCenter("zhaoliu@example.com", "654321");
		assertEquals("瑜伽小赵", text(uc, R.id.more_account_manager_nickname));
		LinearLayout cards = (LinearLayout) uc.findViewById(R.id.usercenter_my_card_layout);
		LinearLayout bookings = (LinearLayout) uc.findViewById(R.id.usercenter_my_bespeak_layout);
		// This member has no cards or bookings, so each layout holds a single placeholder row; the
		// bookings placeholder reuses the card_type id for its text.
		assertEquals(1, cards.getChildCount());
		assertEquals("暂未绑定健身卡", text(cards.getChildAt(0), R.id.card_type));
		assertEquals(1, bookings.getChildCount());
		assertEquals("暂时还没有预约", text(bookings.getChildAt(0), R.id.card_type));
	}

	@Test
	public void avatarFromCameraIsShownAndUploaded() throws Exception {
		UserCenterActivity uc = openUserCenter("zhangsan@example.com", "123456");
		final ImageView head = (ImageView) uc.findViewById(R.id.more_account_manager_logo);
		waitFor(() -> head.getDrawable() != null);

		// Clicking the avatar opens a chooser dialog whose item 0 is the camera entry, and that
		// entry starts an image-capture intent.
		head.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(uc).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// the camera writes its photo where the app asked, then returns
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xffff0000);
		// The photo is written to the external-storage path the screen reads after capture.
		// RESULT_OK is then delivered with no data, so the screen must take the picture from that
		// file, not from the result intent.
		File file = new File(Environment.getExternalStorageDirectory(), "gewara_bodybuilding/images/camera_temp.jpg");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(uc).receiveResult(camera, Activity.RESULT_OK, null);
		// The shown avatar is 150 px wide though the photo is 40 px, so the screen scales it for
		// display. The upload runs in the background, hence the wait until member 1001's logo
		// column starts with logo1001_.
		assertEquals(150, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		waitFor(() -> server.find("member", "memberid", "1001").val("logo").startsWith("logo1001_"));

		// the next visit shows the uploaded picture
		uc.findViewById(R.id.btn_menu0).performClick();
		final ImageView next = (ImageView) tab2().findViewById(R.id.more_account_manager_logo);
		// A 40 px width on the next visit means the image now shown is the uploaded photo at its
		// own size, not the 150 px copy shown after capture.
		waitFor(() -> next.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) next.getDrawable()).getBitmap().getWidth() == 40);
		int red = ((BitmapDrawable) next.getDrawable()).getBitmap().getPixel(20, 15);
		// JPEG compression shifts colours slightly, so instead of an exact match the check allows
		// red above 200 and green below 50; the hex string is the failure message.
		assertTrue(Integer.toHexString(red), (red >> 16 & 0xff) > 200 && (red >> 8 & 0xff) < 50);
	}

	@Test
	public void logoutReturnsToTheGymListLoggedOut() throws Exception {
		UserCenterActivity uc = openUserCenter("zhangsan@example.com", "123456");
		// btn_next logs out. Logout must finish the screen, clear both session keys, switch
		// auto-login off, broadcast logout_success and start the gym list.
		uc.findViewById(R.id.btn_next).performClick();
		assertTrue(uc.isFinishing());
		assertNull(BaseActivity.app.session.get("memberEncode"));
		assertNull(BaseActivity.app.session.get("user_state"));
		SharedPreferences sp = uc.getSharedPreferences("Gewara", 0);
		// The default of true makes this fail when the key is absent, so logout must store false
		// explicitly rather than just remove the key.
		assertFalse(sp.getBoolean(SharedPrefrence.SP_AUTO_LOGIN, true));
		boolean sent = false;
		// Every broadcast the application sent is scanned, because other broadcasts, such as those
		// from login, may come before the logout one.
		for (Intent i : shadowOf(uc.getApplication()).getBroadcastIntents()) {
			sent |= "logout_success".equals(i.getAction());
		}
		assertTrue(sent);
		Intent back = shadowOf(uc).getNextStartedActivity();
		assertEquals(BodyBuildingVenueListAct.class.getName(), back.getComponent().getClassName());

		// on the gym list, tab 2 now asks to log in
		list.findViewById(R.id.btn_menu2).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myBookingsListsEveryBooking() throws Exception {
		UserCenterActivity uc = openUserCenter("zhangsan@example.com", "123456");
		LinearLayout bookings = (LinearLayout) uc.findViewById(R.id.usercenter_my_bespeak_layout);
		// The last child of the bookings layout is the all-bookings entry; with two bookings shown
		// it is child 2.
		bookings.getChildAt(2).performClick();
		MyBookingActivity my = follow(uc, MyBookingActivity.class);
		// Unlike the user centre, the full list also keeps the cancelled booking, so three rows
		// are expected, in the order of the table below.
		ListView lv = rows(my, R.id.my_booking_list, 3);
		String[][] expected = { { "即将开始", "哈他瑜伽", "动力健身(人民广场店)", "黄浦区西藏中路268号5楼", "10:00-11:00" },
				{ "即将开始", "普拉提", "静心瑜伽(新天地店)", "黄浦区马当路245号2楼", "12:00-13:00" },
				{ "已取消", "动感单车", "动力健身(人民广场店)", "黄浦区西藏中路268号5楼", "19:00-20:00" } };
		for (int i = 0; i < 3; i++) {
			View row = row(lv, i);
			assertEquals(expected[i][0], text(row, R.id.my_booking_state));
			assertEquals(expected[i][1], text(row, R.id.booking_course_name));
			assertEquals(expected[i][2], text(row, R.id.booking_gym_name));
			assertEquals(expected[i][3], text(row, R.id.booking_address));
			// Only the time slot is compared, since the date part depends on the seeded schedule
			// relative to today.
			assertTrue(text(row, R.id.booking_date_time).endsWith(expected[i][4]));
		}
	}

	@Test
	public void cancelBookingFreesThePlaceAndUpdatesTheLists() throws Exception {
		UserCenterActivity uc = openUserCenter("zhangsan@example.com", "123456");
		final LinearLayout bookings = (LinearLayout) uc.findViewById(R.id.usercenter_my_bespeak_layout);
		bookings.getChildAt(2).performClick();
		MyBookingActivity my = follow(uc, MyBookingActivity.class);
		final ListView lv = rows(my, R.id.my_booking_list, 3);
		// The item click passes a freshly built row for position 0, which opens the detail screen
		// for the first booking.
		lv.performItemClick(row(lv, 0), 0, 0);
		final MyBookingDetailActivity detail = follow(my, MyBookingDetailActivity.class);
		assertEquals("哈他瑜伽", text(detail, R.id.my_booking_course_name));
		assertEquals("动力健身(人民广场店)", text(detail, R.id.booking_gym_name));
		assertEquals("黄浦区西藏中路268号5楼", text(detail, R.id.booking_address));
		assertTrue(text(detail, R.id.booking_date_time).endsWith("10:00-11:00"));

		// Cancelling must set the booking's status to N on the server and give its place back to
		// the schedule, whose overplus (free places) becomes 13.
		detail.findViewById(R.id.booking_cancel).performClick();
		waitFor(() -> "已取消".equals(text(detail, R.id.booking_cancel)));
		assertEquals("N", server.find("booking", "id", "1").val("status"));
		assertEquals("13", server.find("schedule", "id", "104").val("overplus"));
		// both lists heard it: the row reads 已取消, and the user centre keeps only the other booking
		waitFor(() -> "已取消".equals(text(row(lv, 0), R.id.my_booking_state)));
		// The user centre drops the cancelled booking: two children remain, the other booking and
		// the all-bookings entry.
		assertEquals(2, bookings.getChildCount());
		assertEquals("普拉提", text(bookings.getChildAt(0), R.id.booking_special_name));
	}

	@Test
	public void cancelRefusedTwiceAndOnceTheClassHasStarted() throws Exception {
		// a class that started a few minutes ago, booked by the member
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		// 300000 ms is five minutes, so the added class runs from five minutes before now to five
		// minutes after, on today's date (+0).
		long now = System.currentTimeMillis();
		server.add(new Row("schedule").set("id", "9001", "gymid", "5", "date", "+0", "starttime",
				hm.format(now - 300000), "endtime", hm.format(now + 300000), "specialname", "普拉提", "coachename",
				"赵教练", "quantity", "10", "overplus", "3"));
		// Booking 9001 ties member 1001 to that class with status Y, so it counts as active and
		// appears as a fourth booking in the full list.
		server.add(new Row("booking").set("id", "9001", "memberid", "1001", "sid", "9001",
				"quantity", "1", "status", "Y"));
		UserCenterActivity uc = openUserCenter("zhangsan@example.com", "123456");
		LinearLayout bookings = (LinearLayout) uc.findViewById(R.id.usercenter_my_bespeak_layout);
		// two screens on the same booking: the second cancel is refused
		bookings.getChildAt(0).performClick();
		final MyBookingDetailActivity first = follow(uc, MyBookingDetailActivity.class);
		// The same row is clicked again while the first detail screen is still open, so two
		// screens hold the same booking.
		bookings.getChildAt(0).performClick();
		final MyBookingDetailActivity second = follow(uc, MyBookingDetailActivity.class);
		first.findViewById(R.id.booking_cancel).performClick();
		waitFor(() -> "已取消".equals(text(first, R.id.booking_cancel)));
		// The second screen's cancel is refused with an already-cancelled message after the first
		// succeeded, and its button keeps the cancel label.
		second.findViewById(R.id.booking_cancel).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "该预约已取消".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals("取消预约", text(second, R.id.booking_cancel));

		// the started class is listed as 已开始 and cannot be cancelled any more
		bookings.getChildAt(bookings.getChildCount() - 1).performClick();
		MyBookingActivity my = follow(uc, MyBookingActivity.class);
		// Four rows: the three seeded bookings plus the added one, whose started class is row 0.
		ListView lv = rows(my, R.id.my_booking_list, 4);
		assertEquals("已开始", text(row(lv, 0), R.id.my_booking_state));
		lv.performItemClick(row(lv, 0), 0, 0);
		MyBookingDetailActivity started = follow(my, MyBookingDetailActivity.class);
		started.findViewById(R.id.booking_cancel).performClick();
		waitFor(() -> "已过取消时间".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// After the too-late refusal, the booking is still active on the server.
		assertEquals("Y", server.find("booking", "id", "9001").val("status"));
	}

	@Test
	public void recycledBookingRowShowsTheFieldsItsBookingHas() throws Exception {
		// Blanks gym 1's name and address and schedule 104's course name before launch, so the
		// first booking in the list has all three fields empty.
		server.find("gym", "id", "1").set("name", "", "address", "");
		server.find("schedule", "id", "104").set("specialname", "");
		list = launchApp();
		login("zhangsan@example.com", "123456");
		// the gym list's booking banner opens the list, which loads it itself
		final View banner = list.findViewById(R.id.go_see_bookList);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		banner.performClick();
		MyBookingActivity my = follow(list, MyBookingActivity.class);
		ListView lv = rows(my, R.id.my_booking_list, 3);
		// Row 0 is built with those fields empty and their lines hidden, then passed back as
		// convertView for row 1. The adapter must therefore make the lines visible again when a
		// booking has the fields, not only hide them.
		View row = lv.getAdapter().getView(0, null, lv);
		assertFalse(shown(row, R.id.booking_course_name));
		assertFalse(shown(row, R.id.booking_gym_name));
		assertFalse(shown(row, R.id.booking_address));
		row = lv.getAdapter().getView(1, row, lv);
		assertTrue(shown(row, R.id.booking_course_name));
		assertEquals("普拉提", text(row, R.id.booking_course_name));
		assertTrue(shown(row, R.id.booking_gym_name));
		assertEquals("静心瑜伽(新天地店)", text(row, R.id.booking_gym_name));
		assertTrue(shown(row, R.id.booking_address));
		assertEquals("黄浦区马当路245号2楼", text(row, R.id.booking_address));
	}

	@Test
	public void followedGymsOpenAndDropWhenUnfollowed() throws Exception {
		UserCenterActivity uc = openUserCenter("zhangsan@example.com", "123456");
		// usercenter_interest_RL is the row that opens the followed-gyms list.
		uc.findViewById(R.id.usercenter_interest_RL).performClick();
		FavoriteGymnasiumActivity fav = follow(uc, FavoriteGymnasiumActivity.class);
		ListView lv = rows(fav, R.id.favorite_list, 2);
		assertEquals("静心瑜伽(新天地店)", text(row(lv, 0), R.id.favorite_gym_name));
		assertEquals("黄浦区马当路245号2楼", text(row(lv, 0), R.id.fovarite_gym_address));
		assertEquals("悦形健身(南京西路店)", text(row(lv, 1), R.id.favorite_gym_name));

		lv.performItemClick(row(lv, 0), 0, 0);
		GymDetailAct gym = follow(fav, GymDetailAct.class);
		// The gym id reaches the detail screen as a string extra named gymId; the first followed
		// gym has id 10.
		assertEquals("10", gym.getIntent().getStringExtra("gymId"));
		// un-following on the gym's screen tells the list (GymDetailAct's care_change broadcast)
		gym.findViewById(R.id.care_btn).performClick();
		// Waiting for one row shows the list dropped the unfollowed gym. lv is the same ListView,
		// so its row 0 is now the remaining gym.
		rows(fav, R.id.favorite_list, 1);
		assertEquals("悦形健身(南京西路店)", text(row(lv, 0), R.id.favorite_gym_name));
	}

	@Test
	public void followedGymsLoadTheNextPageAtTheEnd() throws Exception {
		// Adds twelve gyms, ids 1 to 12, to member 1004's followed list, more than the ten the
		// first page holds.
		for (int id = 1; id <= 12; id++) {
			server.add(new Row("collect").set("memberid", "1004", "tag", "gym", "relatedid", "" + id));
		}
		UserCenterActivity uc = openUserCenter("zhaoliu@example.com", "654321");
		uc.findViewById(R.id.usercenter_interest_RL).performClick();
		FavoriteGymnasiumActivity fav = follow(uc, FavoriteGymnasiumActivity.class);
		final ListView lv = rows(fav, R.id.favorite_list, 10);
		// with no network the next page fails: its progress row goes, and a later fling asks for it again
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("api.server", "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		// Each round scrolls 1000 px over 200 ms and idles half a second. Rounds repeat until the
		// network-error dialog is showing with the expected title, since one scroll may not reach
		// the end.
		waitFor(() -> {
			lv.smoothScrollBy(1000, 200);
			idleFor(500);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing()
					&& fav.getString(R.string.network_error_title).equals(shadowOf(d).getTitle().toString());
		});
		// The failed page adds nothing: once its progress row is gone the count is back at ten.
		waitFor(() -> lv.getAdapter().getCount() == 10);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Points requests back at the local server, so the next fling to the end loads page two.
		System.setProperty("api.server", server.url());
		// the user flings to the end of the first page, and the next one is added
		waitFor(() -> {
			lv.smoothScrollBy(1000, 200);
			idleFor(500);
			return lv.getAdapter().getCount() == 12;
		});
		// A set of names counts distinct gyms, so twelve proves page two added new rows rather
		// than repeating page one.
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 12; i++) {
			names.add(text(row(lv, i), R.id.favorite_gym_name));
		}
		assertEquals(12, names.size());
	}

	@Test
	public void syncSettingAuthorizesSinaAndClearsIt() throws Exception {
		UserCenterActivity uc = openUserCenter("zhangsan@example.com", "123456");
		uc.findViewById(R.id.usercenter_sync_RL).performClick();
		// The sync screen is built through a controller so the test can pause and stop it while
		// the authorize screen runs, then restart and resume it as on a real return.
		ActivityController<SyncSettingActivity> c = Robolectric.buildActivity(SyncSettingActivity.class,
				shadowOf(uc).getNextStartedActivity()).setup();
		SyncSettingActivity sync = c.get();
		CheckBox sina = (CheckBox) sync.findViewById(R.id.checkBox1);
		assertFalse(sina.isChecked());

		sina.performClick();
		Intent auth = shadowOf(sync).getNextStartedActivity();
		c.pause().stop();
		final AuthorizeActivity authorize = open(AuthorizeActivity.class, auth);
		WebView web = (WebView) authorize.findViewById(R.id.authorize);
		// Waits until the WebView has loaded the provider's authorize page, whose address carries
		// an oauth_token parameter.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.t.sina.com.cn/oauth/authorize?oauth_token="));
		// the provider's page, once the user allows it, redirects to the callback
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"snsoauth://callback?oauth_token=t&oauth_verifier=v123");
		waitFor(() -> authorize.isFinishing());
		SharedPreferences sp = sync.getSharedPreferences("Gewara", 0);
		// The access token must be stored under AccessToken1 by the time the authorize screen
		// finishes.
		assertTrue(sp.getString("AccessToken1", "").length() > 0);
		// The authorize screen's result code and intent are handed to the sync screen by hand,
		// because the two activities were started separately.
		shadowOf(sync).receiveResult(auth, shadowOf(authorize).getResultCode(), shadowOf(authorize).getResultIntent());
		c.restart().resume();
		// After resuming, the checkbox must match the stored sync flag.
		assertTrue(sina.isChecked());
		assertTrue(sp.getBoolean("sync_sina", false));

		// A second click turns sync off. The inverted defaults make both checks fail if the code
		// leaves the keys in place.
		sina.performClick();
		assertFalse(sp.getBoolean("sync_sina", true));
		assertNull(sp.getString("AccessToken1", null));
	}
}
