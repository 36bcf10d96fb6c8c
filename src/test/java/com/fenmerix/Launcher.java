/*
 * Runnable entry point kept as a JUnit test. launchApp follows the splash to the gym list, and the
 * test waits until the adapter has rows. It then prints the app name, the three filter button
 * labels and one line per row.
 */
package com.fenmerix;

import android.widget.ListView;
import android.widget.TextView;

import com.fenmerix.main.BodyBuildingVenueListAct;

import org.junit.Test;

/**
 * The start (not a test): launches the manifest's launcher activity against the local API server, follows the
 * splash to the gym list as on a phone with GPS on, and prints what the list shows. Run: mvn -B -q test -Dtest=Launcher
 */
public class Launcher extends ServerTestCase {
	@Test
	public void start() throws Exception {
		final BodyBuildingVenueListAct list = launchApp();
		final ListView rows = (ListView) list.findViewById(R.id.sport_listView);
		// The adapter can be null until the list screen sets it, hence the first check.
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
		// Hidden or gone fields print as an empty string, so every line keeps its four columns.
		return t.getVisibility() == android.view.View.VISIBLE ? t.getText().toString() : "";
	}
}
