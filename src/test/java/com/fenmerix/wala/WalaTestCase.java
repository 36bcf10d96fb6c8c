package com.fenmerix.wala;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fenmerix.R;
import com.fenmerix.ServerTestCase;
import com.fenmerix.main.BodyBuildingVenueListAct;

/** Helpers of the wala screens' tests (this package only). */
public abstract class WalaTestCase extends ServerTestCase {

	/** Opens the wala tab from the gym list's tab bar, as a user does, and waits for its first list. */
	protected AboutWalasActivity walas() throws Exception {
		BodyBuildingVenueListAct list = open(BodyBuildingVenueListAct.class, new Intent());
		list.findViewById(R.id.btn_menu1).performClick();
		AboutWalasActivity walas = follow(list, AboutWalasActivity.class);
		loaded(walas);
		return walas;
	}

	/** Waits until the wala list's loading sign is gone. */
	protected void loaded(final AboutWalasActivity walas) throws Exception {
		waitFor(() -> walas.findViewById(R.id.about_walas_progress_view_center).getVisibility() != View.VISIBLE);
	}

	/** Taps an item of the title's popup menu (my_care, my_near, same_venue, my_wala). */
	protected void choose(int item) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
				.performClick();
	}

	/**
	 * Logs in on the LoginActivity that the screen started for a result, and hands the screen that
	 * result.
	 */
	protected void loginFrom(Activity from, String account, String password) throws Exception {
		final LoginActivity login = follow(from, LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> login.isFinishing());
		finished(from, login);
	}

	/** Hands the screen the result of the screen it started for a result. */
	protected void finished(Activity from, Activity started) {
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Item i of a pull-to-refresh list (after its header), as its row shows it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** The row on screen that shows the text. */
	protected static View shown(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.comment_item2_info) != null && text(row, R.id.comment_item2_info).equals(text)) {
				return row;
			}
		}
		throw new AssertionError("not on screen: " + text);
	}

	/** A finger put down at fromY and moved through toY, then lifted. */
	protected static void drag(View v, float fromY, float... toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		float y = fromY;
		for (float to : toY) {
			t += 50;
			y = to;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
	}

	/** Scrolls a list to its end with the finger, as far as it goes. */
	protected void scrollToEnd(ListView list) {
		drag(list, 400, 300, 100, -300, -800, -1600);
		idleFor(2000);
	}
}
