/*
 * Drives the gym list screen end to end under Robolectric against the local API server: startApp
 * launches the splash screen and follows it to the list, and each test then acts through taps,
 * dialog item clicks, synthetic touch drags, broadcasts and location fixes. Replies arrive off the
 * main thread and are posted to the main looper, so most checks poll with waitFor and the helpers
 * drain the looper with idle(). The fields list and rows are set only by startApp, so every test
 * calls it, or startAppAndWaitForRows, before any helper that reads them. Tests that need other
 * data edit server rows or system properties before startApp, because the first requests go out
 * during launch.
 */
package com.fenmerix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer.Row;

import com.fenmerix.BaseActivity;
import com.fenmerix.CoverActivity;
import com.fenmerix.GewaraAppBodyBuilding;
import com.fenmerix.R;
import com.fenmerix.ServerTestCase;
import com.fenmerix.model.GymDetailModel;
import com.fenmerix.receiver.DownLoadReceiver;
import com.fenmerix.more.MoreActivity;
import com.fenmerix.usercenter.MyBookingActivity;
import com.fenmerix.usercenter.UserCenterActivity;
import com.fenmerix.util.Constant;
import com.fenmerix.view.ScrollAdView;
import com.fenmerix.wala.AboutWalasActivity;
import com.fenmerix.wala.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The gym list: rows and pages, filters and sort, the booking banner, adverts, upgrade, exit and the tab bar. */
public class BodyBuildingVenueListActTest extends ServerTestCase {

	/** The first page for the default filters: bookable gyms first, then by clicks. */
	private static final String[] FIRST_PAGE = { "动力健身(人民广场店)", "悦形健身(南京西路店)", "静心瑜伽(新天地店)",
			"动力健身(静安寺店)", "动力健身(陆家嘴店)", "城市舞蹈工作室", "悦形健身(五角场店)", "静心瑜伽(古北店)", "动力健身(徐家汇店)" };

	/**
	 * The Robolectric application, cast to the app's own class so the tests can read its session
	 * map and use it as the Context for preferences, services and broadcasts.
	 */
	private final GewaraAppBodyBuilding app = (GewaraAppBodyBuilding) RuntimeEnvironment.getApplication();
	/**
	 * Set by startApp from the activity the splash starts; null before that, so row and name
	 * helpers fail if called first.
	 */
	private BodyBuildingVenueListAct list;
	/**
	 * The list's ListView, found once by startApp; the helpers read rows through its adapter, not
	 * its child views.
	 */
	private ListView rows;

	/**
	 * Starts the app from its launcher icon (not the first run, storage mounted) and follows the splash
	 * to the list.
	 */
	private void startApp() throws Exception {
		// Both settings are written before open() below, because the splash screen is created
		// there and must find them already in place.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.getSharedPreferences("Gewara", Context.MODE_PRIVATE).edit().putString("setup", "true").commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		CoverActivity cover = open(CoverActivity.class, launch);
		// Polls for up to 15 seconds until the splash starts its next screen. idleFor advances the
		// main looper, and the short sleep gives background replies time to arrive.
		// peekNextStartedActivity leaves the intent in place so that follow can take it.
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(cover).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			idleFor(100);
			Thread.sleep(20);
		}
		// follow consumes the intent the splash started and builds the list activity from it, so
		// the peek above must not have taken it.
		list = follow(cover, BodyBuildingVenueListAct.class);
		rows = (ListView) list.findViewById(R.id.sport_listView);
	}

	private void startAppAndWaitForRows() throws Exception {
		startApp();
		// Rows come from a server reply, so the count is polled; a count of zero means the first
		// page has not yet arrived.
		waitFor(() -> rows.getAdapter().getCount() > 0);
	}

	static void idle() {
		// Runs every task queued on the main looper, including replies posted by worker threads,
		// so that assertions made afterwards see their effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View v) {
		v.performClick();
		idle();
	}

	private View row(int i) {
		// Asks the adapter for a fresh view with nothing to recycle, so rows outside the visible
		// part of the list can still be read.
		return rows.getAdapter().getView(i, null, rows);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private List<String> names() {
		// Walks every adapter position, not only the visible rows, so the returned list covers
		// every page loaded so far.
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			l.add(text(row(i), R.id.venue_name_txt));
		}
		return l;
	}

	/** Opens a filter dialog, picks an item and waits for the list to reload to the given gyms. */
	private void choose(int button, int item, String... gyms) throws Exception {
		tap(list.findViewById(button));
		// Picks from the dialog that the tap just showed. When that item opens a second dialog
		// (sub-courses, counties, subway lines, brands), the caller passes no gyms and continues
		// in that dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// With no gyms given, no reload is awaited here; the caller picks in the next dialog and
		// then calls pick.
		if (gyms.length > 0) {
			pick(gyms);
		}
	}

	/** Waits for the list to reload to the given gyms (after a pick in a filter's second dialog). */
	private void pick(String... gyms) throws Exception {
		idle();
		final List<String> expected = Arrays.asList(gyms);
		try {
			// A waitFor timeout is turned into an equality failure, so the report prints the
			// expected and actual lists side by side.
			waitFor(() -> names().equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, names());
		}
	}

	/** Waits for the choice dialog that a server reply fills with the given number of items. */
	private AlertDialog listDialog(int items) throws Exception {
		// The list view is checked for null first. For example, listDialog(9) returns only once
		// the county dialog holds all 9 items from the reply.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == items);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The user drags the list up until its last row shows, and lets go (also used by the search tests). */
	static void scrollToEnd(ListView rows) {
		// At most 20 drags, stopping as soon as the last adapter position is visible, so a list
		// that already shows its last row is not touched.
		for (int k = 0; k < 20 && rows.getLastVisiblePosition() < rows.getCount() - 1; k++) {
			long t = SystemClock.uptimeMillis();
			// Each drag starts 5 px above the bottom and moves in 10 steps, one every 100 ms, to 5
			// px from the top. On a 400 px list it goes from 395 to 5 px, about 39 px per step,
			// and the release comes at 2000 ms, a full second after the last move.
			float x = rows.getWidth() / 2f;
			float from = rows.getHeight() - 5;
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			for (int i = 1; i <= 10; i++) {
				rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x,
						from + (5 - from) * i / 10, 0));
			}
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 5, 0));
			idle();
		}
	}

	private void pressBack(android.app.Activity a) {
		// Only the down event is sent; the back key is expected to take effect on ACTION_DOWN.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private Dialog shownDialog(String text) {
		// Matches a showing AlertDialog by either its title or its message. String.valueOf turns a
		// missing title or message into "null", so equals never throws.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && (text.equals(String.valueOf(shadowOf((AlertDialog) d)
					.getTitle())) || text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void rowsShowTheGymNextPageLoadsOnScrollAndARowOpensTheGym() throws Exception {
		startAppAndWaitForRows();
		// The first page holds 9 rows, in the order of FIRST_PAGE.
		assertEquals(Arrays.asList(FIRST_PAGE), names());
		View first = row(0);
		assertEquals("黄浦区西藏中路268号5楼", text(first, R.id.address_txt));
		// The grade text carries a trailing space, so it is compared exactly.
		assertEquals("8.6 ", text(first, R.id.grade_txt));
		assertEquals(View.VISIBLE, first.findViewById(R.id.icon_book).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.care_icon).getVisibility());
		assertNull(shownDialog(app.getString(R.string.update_title))); // the server names no version to update to

		scrollToEnd(rows);
		// The second page adds 6 rows to the first 9, which makes 15.
		waitFor(() -> rows.getAdapter().getCount() == 15);
		assertEquals("百乐健身会所", text(row(12), R.id.venue_name_txt));
		assertEquals(View.INVISIBLE, row(12).findViewById(R.id.distance_txt).getVisibility());
		assertEquals(View.INVISIBLE, row(12).findViewById(R.id.icon_book).getVisibility());
		scrollToEnd(rows);
		// A further scroll past the last page must not add rows, so after a second of idling the
		// count is still 15.
		idleFor(1000);
		assertEquals(15, rows.getAdapter().getCount());

		// A click on row 12 starts the detail screen with the gym id as a string and the row's
		// model as the parcelable "gdm".
		rows.performItemClick(row(12), 12, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(GymDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("15", detail.getStringExtra("gymId"));
		assertEquals("百乐健身会所", ((GymDetailModel) detail.getParcelableExtra("gdm")).venueName);
	}

	@Test
	public void courseAreaAndBrandFiltersReloadWithTheMatchingGyms() throws Exception {
		startAppAndWaitForRows();
		// Item 1 opens a second dialog of sub-courses; item 2 there narrows the list to two gyms
		// and becomes the button's label.
		choose(R.id.choose_course_btn, 1); // 瑜伽 has sub-courses
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		pick("悦形健身(南京西路店)", "静心瑜伽(新天地店)");
		assertEquals("高温瑜伽", ((TextView) list.findViewById(R.id.choose_course_btn)).getText().toString());

		choose(R.id.choose_type_btn, 2); // 行政区, from county.xhtml
		// The county dialog is filled from a reply, so listDialog waits for all 9 items before
		// item 0 is clicked.
		shadowOf(listDialog(9)).clickOnItem(0);
		pick("静心瑜伽(新天地店)");
		assertEquals("黄浦", ((TextView) list.findViewById(R.id.choose_type_btn)).getText().toString());

		choose(R.id.choose_type_btn, 3); // 地铁沿线, from subwayList.xhtml
		// Picking a subway line replaces the county filter: the list narrows to one gym and the
		// button shows the line.
		shadowOf(listDialog(11)).clickOnItem(1);
		pick("悦形健身(南京西路店)");
		assertEquals("2号线", ((TextView) list.findViewById(R.id.choose_type_btn)).getText().toString());
		choose(R.id.choose_type_btn, 2);
		AlertDialog counties = ShadowAlertDialog.getLatestAlertDialog();
		// Reopening the county dialog still has item 0 checked, so the dialog keeps its earlier
		// choice even after the subway pick.
		assertEquals(0, counties.getListView().getCheckedItemPosition()); // still 黄浦
		counties.dismiss();

		// Course item 0 needs no second dialog, so choose itself waits for the six gyms.
		choose(R.id.choose_course_btn, 0, "动力健身(人民广场店)", "悦形健身(南京西路店)", "动力健身(静安寺店)", "动力健身(陆家嘴店)",
				"蓝鲸游泳(世纪公园店)", "悦形健身(中山公园店)");
		choose(R.id.choose_type_btn, 4); // 品牌连锁, from assets/brand_list.xml
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		pick("蓝鲸游泳(世纪公园店)", "蓝鲸游泳(虹口足球场店)");

		choose(R.id.choose_course_btn, 7); // 普拉提: no 蓝鲸游泳 gym has it
		// When the filters match no gym, the adapter is empty and the reload button shows in its
		// place.
		waitFor(() -> list.findViewById(R.id.refurbish_btn).isShown());
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void aLocationFixFindsGymsNearMeAndTheSortOrdersApply() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before startApp, because the list activity is created there.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		startAppAndWaitForRows();
		Location lujiazui = new Location(LocationManager.GPS_PROVIDER);
		lujiazui.setLatitude(31.2380);
		lujiazui.setLongitude(121.5020);
		lujiazui.setTime(System.currentTimeMillis());
		// The simulated fix goes to the location listeners, and the list keeps it in the app
		// session under gps_cur_location.
		shadowOf(lm).simulateLocation(lujiazui);
		idle();
		assertEquals(121.5020, ((Location) app.session.get("gps_cur_location")).getLongitude(), 1e-6);

		// Type item 1 keeps the three gyms near the fix; order item 1 then sorts them by distance,
		// so the gym at the fix reads 0.0km and the farthest 2.7km.
		choose(R.id.choose_type_btn, 1, "动力健身(人民广场店)", "动力健身(陆家嘴店)", "城市舞蹈工作室");
		choose(R.id.choose_order_btn, 1, "动力健身(陆家嘴店)", "城市舞蹈工作室", "动力健身(人民广场店)");
		assertEquals("0.0km", text(row(0), R.id.distance_txt));
		assertEquals("2.7km", text(row(2), R.id.distance_txt));

		// Type item 0 lifts the area limit while the distance order stays, so nine gyms come back
		// nearest first.
		choose(R.id.choose_type_btn, 0, "动力健身(陆家嘴店)", "城市舞蹈工作室", "动力健身(人民广场店)", "静心瑜伽(新天地店)",
				"悦形健身(南京西路店)", "动力健身(静安寺店)", "悦形健身(五角场店)", "静心瑜伽(古北店)", "蓝鲸游泳(虹口足球场店)");
		// Order item 2 gives a third ordering, different from both the distance order and the
		// default one.
		choose(R.id.choose_order_btn, 2, "静心瑜伽(新天地店)", "悦形健身(南京西路店)", "静心瑜伽(古北店)", "动力健身(陆家嘴店)",
				"城市舞蹈工作室", "动力健身(人民广场店)", "动力健身(静安寺店)", "悦形健身(五角场店)", "蓝鲸游泳(世纪公园店)");
	}

	@Test
	public void bookingBannerAndFollowedGymsFollowLoginBookingsAndLogout() throws Exception {
		startAppAndWaitForRows();
		final View banner = list.findViewById(R.id.go_see_bookList);
		// While logged out the booking banner stays hidden.
		assertEquals(View.GONE, banner.getVisibility());

		tap(list.findViewById(R.id.btn_menu2)); // 个人中心, logged out: through the login screen
		// Tapping the user-centre tab while logged out starts the login screen instead.
		LoginActivity login = follow(list, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText("zhangsan@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		tap(login.findViewById(R.id.login_btn));
		waitFor(() -> login.isFinishing());
		// Robolectric does not pass results between activities, so the login's result code and
		// intent are handed to the list by hand, as the reply to the request it started.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
				shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// After login the list starts the user centre and reloads: two bookings fill the banner,
		// and the followed gyms move to the top with their care icon shown.
		UserCenterActivity centre = follow(list, UserCenterActivity.class);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		TextView bannerText = (TextView) list.findViewById(R.id.book_txt);
		assertEquals("您有2个预约哦", bannerText.getText().toString());
		assertEquals(Arrays.asList("悦形健身(南京西路店)", "静心瑜伽(新天地店)"), names().subList(0, 2));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.care_icon).getVisibility());
		tap(banner);
		assertEquals(MyBookingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent()
				.getClassName());
		// Tapping the banner opens the booking list and hides the banner.
		assertEquals(View.GONE, banner.getVisibility());

		// A third active booking is added on the server before the broadcast, so the reload counts
		// 3.
		server.add(new Row("booking").set("id", "9", "memberid", "1001", "sid", "104", "cardid", "1", "status", "Y"));
		app.sendBroadcast(new Intent(Constant.ADD_BOOKING_SUCCESS)); // as BookingActivity does
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("您有3个预约哦", bannerText.getText().toString());
		// The unfollow broadcast for gym 5 moves that gym off the top and hides its care icon,
		// with no server reload awaited.
		app.sendBroadcast(new Intent("com.gewarasport.constant.care_change").putExtra("gdmId", "5")
				.putExtra("collectstatus", "false")); // as GymDetailAct does
		idle();
		assertEquals("静心瑜伽(新天地店)", names().get(0));
		assertEquals(View.INVISIBLE, row(names().indexOf("悦形健身(南京西路店)")).findViewById(R.id.care_icon)
				.getVisibility());

		// With every booking set to status N none is active, so the cancel broadcast ends with the
		// banner hidden.
		for (Row b : server.rows("booking")) {
			b.set("status", "N"); // every booking cancelled
		}
		app.sendBroadcast(new Intent(Constant.CANCEL_BOOKING_SUCCESS)); // as MyBookingDetailActivity does
		waitFor(() -> banner.getVisibility() == View.GONE);

		tap(centre.findViewById(R.id.btn_next)); // 退出登录
		// Logging out restores the default order, with the first FIRST_PAGE gym on top, and
		// finishes the user centre.
		waitFor(() -> banner.getVisibility() == View.GONE && names().indexOf("动力健身(人民广场店)") == 0);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void advertBannerOpensTheAdvertPageAndCloses() throws Exception {
		server.rows("advert").remove(1); // one advert: a swipe stays on it
		startAppAndWaitForRows();
		final FrameLayout adArea = (FrameLayout) list.findViewById(R.id.show_ad_FL);
		// The advert area becomes visible only after the advert reply arrives.
		waitFor(() -> adArea.getVisibility() == View.VISIBLE);
		ScrollAdView ads = (ScrollAdView) list.findViewById(R.id.custom_ad_view);
		assertEquals(1, ads.getChildCount());
		ads.setDisplayedChild(1); // a swipe to the left: showNext() on a phone (the host's flipper skips the override)
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart count as a tap on the advert shown, which
		// opens the advert page.
		ads.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		ads.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 20, 0));

		Show_AD_in_WebView page = follow(list, Show_AD_in_WebView.class);
		assertEquals("动力健身夏季会员特惠", text(page.getWindow().getDecorView(), R.id.ad_title_txt));
		android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.web_view);
		assertEquals(server.url() + "/files/advert1.html", shadowOf(web).getLastLoadedUrl());
		String link = server.url() + "/files/advert2.html";
		// The page's WebViewClient is called with the link, and the page loads it in the same
		// WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link); // a link tapped in the page
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(server.url() + "/files/advert1.html"); // the pages the engine visited
		shadowOf(web).pushEntryToHistory(link);
		// With two history entries the first back goes back inside the page and leaves it open;
		// the second has nothing to go back to and finishes the page.
		pressBack(page);
		assertFalse(page.isFinishing());
		pressBack(page);
		assertTrue(page.isFinishing());

		// Closing the advert hides the whole advert area.
		tap(list.findViewById(R.id.del_ad));
		assertEquals(View.GONE, adArea.getVisibility());
	}

	@Test
	public void aNewerVersionOffersTheUpdateAndDownloadsItWithAProgressNotification() throws Exception {
		// A specificversion above the installed one offers an optional update, with "later" on the
		// positive button and upgrade on the negative one.
		server.find("upgrade", "apptype", "gym").set("specificversion", "1.1");
		startApp();
		waitFor(() -> shownDialog(app.getString(R.string.update_title)) != null);
		AlertDialog update = (AlertDialog) shownDialog(app.getString(R.string.update_title));
		assertTrue(shadowOf(update).getMessage().toString().contains("1.1"));
		assertEquals("以后再说", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification progress;
		synchronized (server) { // the server answers the download once the notification has been read
			tap(update.getButton(DialogInterface.BUTTON_NEGATIVE)); // 立即升级
			// Notification id 1 is the download progress; it is read while the server is held, so
			// it still shows 0%.
			progress = shadowOf(nm).getNotification(1);
		}
		// apply inflates the notification's RemoteViews, so its text can be read like a normal
		// view.
		View shown = progress.contentView.apply(app, null);
		assertEquals("进度0%,点击取消更新", text(shown, R.id.process_detail));
		// The download finishes; the stand-in file is no signed build of this app, so it is dropped.
		waitFor(() -> shadowOf(nm).getNotification(1) == null);

		// send() fires the notification's PendingIntent, and the last broadcast recorded is the
		// one it sent.
		progress.contentIntent.send(); // a tap on the notification
		Intent tapped = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		// The system hands the broadcast to the receiver the manifest declares for it.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(tapped, 0);
		assertEquals(DownLoadReceiver.class.getName(), receivers.get(0).activityInfo.name);
		// onReceive is called directly with the same intent, and it sets the shared
		// download-cancel flag on BaseActivity.
		new DownLoadReceiver().onReceive(app, tapped);
		assertTrue(BaseActivity.bCancleDownload);
	}

	@Test
	public void aDownloadThatCannotReachTheServerSaysSoInItsNotification() throws Exception {
		server.find("upgrade", "apptype", "gym").set("specificversion", "1.1");
		startApp();
		waitFor(() -> shownDialog(app.getString(R.string.update_title)) != null);
		// Binding port 0 and closing the socket at once yields a local port with nothing
		// listening, so the download's connection is refused.
		ServerSocket s = new ServerSocket(0);
		s.close();
		System.setProperty("api.server", "http://127.0.0.1:" + s.getLocalPort());
		tap(((AlertDialog) shownDialog(app.getString(R.string.update_title))).getButton(DialogInterface.BUTTON_NEGATIVE));
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification's text changes to the failure message, which is read by
		// inflating its RemoteViews as before.
		waitFor(() -> "更新失败".equals(text(shadowOf(nm).getNotification(1).contentView.apply(app, null), R.id.process_detail)));
	}

	@Test
	public void aForcedUpdateLeavesOnlyUpgradeAndClosesTheListWhenCancelled() throws Exception {
		// A foceversion above the installed one forces the update: only upgrade remains, and
		// cancelling the dialog finishes the list.
		server.find("upgrade", "apptype", "gym").set("foceversion", "1.1");
		startApp();
		waitFor(() -> shownDialog(app.getString(R.string.update_title)) != null);
		AlertDialog update = (AlertDialog) shownDialog(app.getString(R.string.update_title));
		assertEquals("立即升级", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		update.cancel();
		idle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void anInstalledVersionAsNewAsTheNamedOnesAsksForNoUpdate() throws Exception {
		// Installed 1.10 against 1.10 and 1.9 must give no dialog, so the versions are compared
		// part by part (10 is above 9). A plain string comparison would rank "1.10" below "1.9"
		// and offer an update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
		server.find("upgrade", "apptype", "gym").set("versionName", "1.10", "foceversion", "1.10", "specificversion", "1.9");
		startAppAndWaitForRows();
		assertNull(shownDialog(app.getString(R.string.update_title)));
	}

	@Test
	public void aClosedPortIsReportedAndTheEmptyViewReloads() throws Exception {
		// The same closed-port trick makes every list request fail, so both error dialogs and the
		// reload button show.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		System.setProperty("api.server", "http://127.0.0.1:" + port);
		startApp();
		waitFor(() -> list.findViewById(R.id.refurbish_btn).isShown()
				&& shownDialog(app.getString(R.string.network_error_title)) != null
				&& shownDialog("请求数据失败，请稍候再试") != null);

		// Pointing back at the live server before tapping reload lets the retry load the 9 rows
		// and hide the button.
		System.setProperty("api.server", server.url());
		tap(list.findViewById(R.id.refurbish_btn));
		waitFor(() -> rows.getAdapter().getCount() == 9);
		assertFalse(list.findViewById(R.id.refurbish_btn).isShown());
	}

	@Test
	public void exitConfirmedOnTheListClosesEveryScreen() throws Exception {
		startAppAndWaitForRows();
		// The search screen is opened first, so the test can check that exit closes it too.
		tap(list.findViewById(R.id.sport_list_serach_editText));
		SportSearchActivit search = follow(list, SportSearchActivit.class);
		pressBack(list);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit_message), shadowOf(ask).getMessage().toString());
		// The negative button declines the exit, and the list stays open.
		tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(list.isFinishing());
		pressBack(list);
		// Confirming finishes every open activity, including the search, and kills the process,
		// which ShadowProcess records.
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(list.isFinishing() && search.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void theTabBarOpensWalaAndMoreAndTheFirstTabComesBackFromThemAndFromSearch() throws Exception {
		startAppAndWaitForRows();
		// The wala tab opens its screen, and that screen's first tab leads back to the list.
		tap(list.findViewById(R.id.btn_menu1));
		AboutWalasActivity wala = follow(list, AboutWalasActivity.class);
		tap(wala.findViewById(R.id.btn_menu0));
		assertBackToList(wala);

		tap(list.findViewById(R.id.btn_menu3));
		MoreActivity more = follow(list, MoreActivity.class);
		tap(more.findViewById(R.id.btn_menu0));
		assertBackToList(more);
		tap(list.findViewById(R.id.btn_menu0));
		// On the list itself the first tab starts nothing.
		assertNull(shadowOf(list).getNextStartedActivity());

		tap(list.findViewById(R.id.sport_list_serach_editText));
		SportSearchActivit search = follow(list, SportSearchActivit.class);
		tap(search.findViewById(R.id.btn_menu0));
		assertBackToList(search);
	}

	private void assertBackToList(android.app.Activity tab) {
		// Each tab screen returns by starting the list with FLAG_ACTIVITY_CLEAR_TOP, which reuses
		// the list below and drops the screens above it, and then finishes itself.
		Intent back = shadowOf(tab).getNextStartedActivity();
		assertEquals(BodyBuildingVenueListAct.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(tab.isFinishing());
	}
}
