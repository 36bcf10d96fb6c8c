package com.fenmerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fenmerix.main.BodyBuildingVenueListAct;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (not a test): launches the manifest's launcher activity against the local API server, follows the
 * splash to the gym list as on a phone with GPS on, and prints what the list shows. Run: mvn -B -q test -Dtest=Launcher
 */
public class Launcher extends ServerTestCase {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity cover = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		final long end = System.currentTimeMillis() + 15000;
		while (shadowOf(cover).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			idleFor(100);
			Thread.sleep(20);
		}
		final BodyBuildingVenueListAct list = follow(cover, BodyBuildingVenueListAct.class);
		final ListView rows = (ListView) list.findViewById(R.id.sport_listView);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		System.out.println("== " + list.getString(R.string.app_name) + " ==");
		for (int id : new int[] { R.id.choose_course_btn, R.id.choose_type_btn, R.id.choose_order_btn }) {
			System.out.print("[" + ((TextView) list.findViewById(id)).getText() + "] ");
		}
		System.out.println();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			android.view.View row = rows.getAdapter().getView(i, null, rows);
			System.out.println(text(row, R.id.venue_name_txt) + " | " + text(row, R.id.address_txt) + " | "
					+ text(row, R.id.grade_txt).trim() + " | " + text(row, R.id.distance_txt));
		}
	}

	private static String text(android.view.View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		return t.getVisibility() == android.view.View.VISIBLE ? t.getText().toString() : "";
	}
}
