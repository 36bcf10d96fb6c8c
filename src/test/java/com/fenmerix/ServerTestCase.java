/*
 * Base for the Robolectric tests: each test gets its own ApiServer, whose URL is set in the
 * api.server system property. Helpers run the main looper and wait on worker threads, follow
 * started screens by their Intent, launch the app with a fixed GPS fix, and sign in through the
 * login screen. Subclasses use the helpers only within a test, after startServer has run.
 */
package com.fenmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;

import com.fenmerix.main.BodyBuildingVenueListAct;
import com.fenmerix.wala.LoginActivity;

/** Starts the local API server for each test and drives screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// A new server for every test, so rows logged in one test are not seen by another.
		server = ApiServer.start(0);
		System.setProperty("api.server", server.url());
	}

	@After
	public void stopServer() {
		// Cleared so no later code reads the address of a stopped server.
		System.clearProperty("api.server");
		server.stop();
	}

	/** Runs the main looper and waits for the app's worker threads until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// A 15-second wall-clock deadline; fail throws an AssertionError with the message timed
		// out.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Runs everything due on the main thread, including results posted back by background
			// tasks, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Gives worker threads time between polls.
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Lets the main looper's clock run on, as time passes on a phone. */
	protected void idleFor(long millis) {
		// Moves the looper's clock on by millis, running delayed posts that fall due within that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the screen that the given one started last, with the Intent it was given. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the Intent it returns, so a second follow for the same
		// start fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(expected, intent);
	}

	/** Starts the app as on a phone with GPS on: the manifest's launcher screen, followed to the gym list. */
	protected BodyBuildingVenueListAct launchApp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// External storage reads as mounted, and GPS is enabled with a last-known fix stamped with
		// the current time, before the launcher starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The activity class comes from the launch Intent, so this helper names no launcher
		// screen.
		final Activity cover = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		waitFor(() -> {
			// Moving the clock 100 ms per poll lets the splash's timers fire while waitFor also
			// waits on real time.
			idleFor(100);
			return shadowOf(cover).peekNextStartedActivity() != null;
		});
		return follow(cover, BodyBuildingVenueListAct.class);
	}

	/** Logs in through LoginActivity as a user does; returns once the screen has closed. */
	protected void login(String account, String password) throws Exception {
		// setup takes the screen to resumed, as when it is opened.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// The screen finishing is taken as the sign that sign-in completed.
		waitFor(() -> login.isFinishing());
	}

	/**
	 * Builds the screen with the given Intent and runs it through setup to resumed.
	 */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		return c.setup().get();
	}
}
