package com.fenmerix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import com.fenmerix.R;

/** The two widgets that no screen uses yet, as their comments say they behave. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void expandableViewHeaderTogglesItsContent() {
		ExpandableView expandable = new ExpandableView(context, null);
		TextView content = new TextView(context);
		content.setVisibility(View.GONE);
		expandable.addContentView(content);
		View header = expandable.getChildAt(0);
		assertNotNull(header.findViewById(R.id.expand_item_title));
		header.performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		header.performClick();
		assertEquals(View.GONE, content.getVisibility());
		header.performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
	}

	/** A swipe of 200 px to the left over the gallery, then the time for it to settle. */
	private static void swipe(MGallery gallery) {
		long t = SystemClock.uptimeMillis();
		float[] xs = { 250, 200, 50 };
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 50, 0));
		for (int i = 1; i < xs.length; i++) {
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, xs[i], 50, 0));
		}
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, xs[2], 50, 0));
		settle();
	}

	/**
	 * Runs the main looper for 2 s in steps of 10 ms, a few tasks a step (the gallery's scroller
	 * re-posts itself until its time is up, so the clock has to move between its steps).
	 */
	private static void settle() {
		for (int i = 0; i < 200; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			for (int j = 0; j < 10 && !shadowOf(Looper.getMainLooper()).isIdle(); j++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	private static void press(MGallery gallery, int keyCode) {
		gallery.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		settle();
	}

	@Test
	public void galleryFlagBlocksOrLetsThroughSwipesAndArrowKeys() {
		Activity screen = Robolectric.setupActivity(Activity.class);
		MGallery gallery = new MGallery(screen);
		FrameLayout parent = new FrameLayout(screen);
		parent.addView(gallery, new FrameLayout.LayoutParams(300, 100));
		screen.setContentView(parent);
		gallery.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 5;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup group) {
				View item = new View(context);
				item.setLayoutParams(new Gallery.LayoutParams(100, 100));
				return item;
			}
		});
		settle();

		gallery.setFlag(false);
		swipe(gallery);
		press(gallery, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, gallery.getSelectedItemPosition());

		gallery.setFlag(true);
		swipe(gallery);
		int swiped = gallery.getSelectedItemPosition();
		assertNotEquals(0, swiped);
		press(gallery, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(swiped - 1, gallery.getSelectedItemPosition());
	}
}
