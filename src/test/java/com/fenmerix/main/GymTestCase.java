/*
 * Helpers for the gym screens' tests, which drive the list, the detail, the login and the dialogs
 * under Robolectric. openGym builds on openList and detailLoaded: it waits for rows in the list,
 * taps the row whose model carries the name, then waits until the detail's text is filled.
 * loginFor expects the given screen to have already started a login for a result. It fills the
 * form, waits for the login to finish and feeds its result back by hand. The static readers work
 * on whatever view, dialog or broadcast Robolectric has recorded.
 */
package com.fenmerix.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.fenmerix.R;
import com.fenmerix.ServerTestCase;
import com.fenmerix.model.GymDetailModel;
import com.fenmerix.wala.LoginActivity;

/** What the gym screens' tests share: reaching a gym from the list, logging in for a result, reading dialogs. */
public abstract class GymTestCase extends ServerTestCase {

	/** The gym list, once its first page has come. */
	BodyBuildingVenueListAct openList() throws Exception {
		BodyBuildingVenueListAct list = open(BodyBuildingVenueListAct.class, new Intent(Intent.ACTION_MAIN));
		final ListView rows = (ListView) list.findViewById(R.id.sport_listView);
		// Both checks are needed: the adapter can still be null before the first page arrives, and
		// an empty adapter would leave openGym no row to find.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		return list;
	}

	/** Taps the gym's row in the list; returns its detail screen once the detail has come. */
	GymDetailAct openGym(String name) throws Exception {
		BodyBuildingVenueListAct list = openList();
		ListView rows = (ListView) list.findViewById(R.id.sport_listView);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each adapter item is cast to GymDetailModel, and the first row whose venueName
			// equals the name exactly is tapped, so with duplicate names the earlier row always
			// wins.
			if (name.equals(((GymDetailModel) rows.getAdapter().getItem(i)).venueName)) {
				rows.performItemClick(null, i, i);
				return detailLoaded(follow(list, GymDetailAct.class));
			}
		}
		// Reached only when no row already in the adapter matches; rows that have not been loaded
		// yet are not searched.
		throw new AssertionError("no row " + name);
	}

	GymDetailAct detailLoaded(GymDetailAct d) throws Exception {
		final TextView info = (TextView) d.findViewById(R.id.gym_info);
		// The detail counts as loaded once gym_info has any text; an empty text keeps it waiting.
		waitFor(() -> info.getText().length() > 0);
		return d;
	}

	/** Logs in on the LoginActivity that the screen opened for a result, and hands it the result. */
	void loginFor(Activity from, String account, String password) throws Exception {
		final LoginActivity login = follow(from, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// Waiting until the login is finishing means its result code and intent are set before
		// they are read.
		waitFor(() -> login.isFinishing());
		// Robolectric does not deliver activity results on its own. receiveResult passes the
		// login's own intent as the request, so the caller's onActivityResult sees the login's
		// result code and data.
		shadowOf(from).receiveResult(login.getIntent(), shadowOf(login).getResultCode(),
				shadowOf(login).getResultIntent());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		// Returns the dialog Robolectric recorded last, which may be null or already hidden;
		// callers check isShowing themselves.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	static int background(View v) {
		// Compares backgrounds by the drawable resource they were created from, not by their
		// pixels.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The last broadcast of the action, or null. */
	static Intent broadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Scans from the end, so the most recent broadcast wins when the action was sent more than
		// once.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}
}
