/*
 * Robolectric tests that start the app from its manifest launcher entry and follow the splash
 * against the local server from ServerTestCase. They cover a first start with GPS off, a start
 * without network, and a start after a saved login. toList runs the splash's timers and worker
 * threads until it starts the gym list, then opens that screen with the same Intent. The checks
 * read session values, server rows and list rows.
 */
package com.fenmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmerix.db.GewaraSportDatabaseHelper;
import com.fenmerix.db.service.Gym_db_service;
import com.fenmerix.main.BodyBuildingVenueListAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** App start, the splash and staying signed in. */
public class CoverActivityTest extends ServerTestCase {

	/**
	 * The Robolectric application object; tests read its session and deviceid directly.
	 */
	private final GewaraAppBodyBuilding app = (GewaraAppBodyBuilding) RuntimeEnvironment.getApplication();

	private void gps(boolean on) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is switched; the other providers keep their shadow defaults.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** The manifest's launcher activity, started as the phone starts it. */
	private ActivityController<CoverActivity> launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails early if the manifest's launcher is not CoverActivity, since every test here
		// relies on its flow.
		assertEquals(CoverActivity.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start and resume, as a real launch does.
		return Robolectric.buildActivity(CoverActivity.class, launch).setup();
	}

	/** Lets the splash's timers run until it starts the gym list, and opens it. */
	private BodyBuildingVenueListAct toList(CoverActivity cover) throws Exception {
		// A 15-second wall-clock limit, as in waitFor; on timeout follow fails because no screen
		// was started.
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(cover).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			// idleFor moves the main looper's clock on so delayed splash posts run, and the sleep
			// gives worker threads time.
			idleFor(100);
			Thread.sleep(20);
		}
		return follow(cover, BodyBuildingVenueListAct.class);
	}

	/** A tap; a dialog button's click is delivered through the main looper. */
	private static void tap(View v) {
		v.performClick();
		// Runs the posted click handler before the test checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void appStartKeepsVersionDeviceAndOneRowPerGymName() throws Exception {
		assertEquals("1.0", app.session.get("version"));
		assertEquals(0, app.session.get("user_state"));
		String deviceid = app.deviceid;
		assertNotNull(deviceid);
		assertNotEquals("020000000000", deviceid); // the MAC every phone reports from Android 6 on
		final Gym_db_service gyms = new Gym_db_service(app);
		// Gym rows load on a worker thread, so the test waits for the exact name to match one row.
		waitFor(() -> gyms.findGymByVague("静心瑜伽(古北店)").size() == 1);
		// Removes one gym so the next start can be checked for restoring it exactly once.
		new GewaraSportDatabaseHelper(app).executeSqls("delete from ALL_GYMNASIUM where GYM_NAME = '城市舞蹈工作室'");

		app.onCreate(); // the next start of the app
		waitFor(() -> gyms.findGymByVague("城市舞蹈工作室").size() == 1);
		assertEquals(1, gyms.findGymByVague("静心瑜伽(古北店)").size());
		// The vague match on the shorter name finds both branches, so the restart added no
		// duplicates.
		assertEquals(2, gyms.findGymByVague("静心瑜伽").size());
		assertEquals(deviceid, app.deviceid);
	}

	@Test
	public void firstRunWithoutGpsUsesShanghaiShowsStartImageAndOpensServerGyms() throws Exception {
		gps(false);
		CoverActivity cover = launch().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请开启\"定位服务\"来允许\"健身通\"确定您的位置", shadowOf(ask).getMessage().toString());
		// Declines the location prompt, after which the session must hold a fallback location.
		tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));

		Location here = (Location) app.session.get("gps_cur_location");
		// Compared within 0.001 degrees.
		assertEquals(31.2349, here.getLatitude(), 0.001);
		assertEquals(121.4749, here.getLongitude(), 0.001);
		// The server must log exactly one open request, sent with flag 0 on this first run.
		waitFor(() -> server.rows("open").size() == 1);
		assertEquals("0", server.rows("open").get(0).val("flag"));
		View ad = cover.findViewById(R.id.ad);
		waitFor(() -> ad.getVisibility() == View.VISIBLE);

		BodyBuildingVenueListAct list = toList(cover);
		ListView rows = (ListView) list.findViewById(R.id.sport_listView);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		String[] first = { "动力健身(人民广场店)", "悦形健身(南京西路店)", "静心瑜伽(新天地店)", "动力健身(静安寺店)",
				"动力健身(陆家嘴店)", "城市舞蹈工作室", "悦形健身(五角场店)", "静心瑜伽(古北店)", "动力健身(徐家汇店)" };
		// The list must show exactly these nine gyms in this order, the first at a distance of
		// 0.2km.
		assertEquals(first.length, rows.getAdapter().getCount());
		for (int i = 0; i < first.length; i++) {
			assertEquals(first[i], text(rows.getAdapter().getView(i, null, rows), R.id.venue_name_txt));
		}
		assertEquals("0.2km", text(rows.getAdapter().getView(0, null, rows), R.id.distance_txt));
	}

	@Test
	public void withoutNetworkTheSplashAsksAgainAfterSettingsAndCancelCloses() throws Exception {
		app.getSharedPreferences("Gewara", Context.MODE_PRIVATE).edit().putString("setup", "true").commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device appear offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<CoverActivity> c = launch();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.checknetwork_title), shadowOf(ask).getTitle().toString());
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		// The positive button must open the wireless settings screen.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());

		// Replays the return from settings through restart and resume while still offline.
		c.pause().stop().restart().start().resume(); // back from the settings, still offline
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog, not the first one, must be showing.
		assertTrue(again != ask && again.isShowing());
		tap(again.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(c.get().isFinishing());
		idleFor(1000);
		// After closing offline, no open request reached the server and no other screen was
		// started.
		assertTrue(server.rows("open").isEmpty());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void rememberedLoginSignsInAgainAtTheNextStart() throws Exception {
		// Signs in through the login screen first, so the next launch finds a saved login.
		login("zhangsan@example.com", "123456");
		gps(true);
		CoverActivity cover = launch().get(); // the splash clears the session as at a new start
		// user_state 1 shows that the splash signed in again without any input.
		waitFor(() -> Integer.valueOf(1).equals(app.session.get("user_state")));
		assertEquals("小张", app.session.get("nickName"));
		assertNotNull(app.session.get("memberEncode"));

		BodyBuildingVenueListAct list = toList(cover);
		View banner = list.findViewById(R.id.go_see_bookList);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		// The gym list then shows the booking count the server returns for that user.
		assertEquals("您有2个预约哦", ((TextView) list.findViewById(R.id.book_txt)).getText().toString());
	}
}
