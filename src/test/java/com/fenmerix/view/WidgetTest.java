/*
 * Checks four custom widgets under Robolectric: the expandable view's header, the auto-advancing
 * banner, the progress view's text size and the gallery's scroll flag. The banner and gallery are
 * attached to a real activity so that layout, drawing and detaching all run. Banner loops are
 * counted by scanning the JVM's live threads. The gallery's animations are run by settle, which
 * moves the fake clock and the main looper together.
 */
package com.fenmerix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import com.fenmerix.R;

/** The widgets, as their comments say they behave. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * The Robolectric application context, used for widgets that need no activity.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void expandableViewHeaderTogglesItsContent() {
		// The content is added hidden, and the header is the child the view creates itself. Three
		// clicks check that each one flips the content's visibility, so a header that only ever
		// shows it would fail.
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

	/** The auto-advance loops of banner views now running, but for the given ones (other tests' screens). */
	private static Set<Thread> adLoops(Set<Thread> others) {
		// A loop is any live thread whose class is nested in ScrollAdView. Threads passed in
		// others are left out, so loops from other tests' screens are not counted.
		Set<Thread> loops = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().startsWith(ScrollAdView.class.getName() + "$") && !others.contains(t)) {
				loops.add(t);
			}
		}
		return loops;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bannerDrawsADotAPageAndRunsOneLoopWhileShown() throws Exception {
		// Records the loops already running before this test's banner exists.
		Set<Thread> others = adLoops(new HashSet<Thread>());
		Activity screen = Robolectric.setupActivity(Activity.class);
		ScrollAdView ad = new ScrollAdView(screen);
		for (int i = 0; i < 3; i++) {
			ad.addView(new View(screen));
		}
		FrameLayout parent = new FrameLayout(screen);
		parent.addView(ad, new FrameLayout.LayoutParams(300, 100));
		screen.setContentView(parent);
		// Idling the main looper runs layout, so the banner has its 300 by 100 size before it is
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shot = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
		ad.draw(new Canvas(shot));
		// three dots of radius 6, 32 px apart and centred, 9 px above the bottom: the first page's is white
		assertEquals(Color.WHITE, shot.getPixel(112, 91));
		assertEquals(120, Color.alpha(shot.getPixel(144, 91)));
		assertEquals(120, Color.alpha(shot.getPixel(176, 91)));
		// The dot centres are 112, 144 and 176, 32 px apart. x 128 lies 16 px from the nearest
		// centres, beyond the radius of 6, so that pixel is clear.
		assertEquals(0, Color.alpha(shot.getPixel(128, 91)));

		// turned off and on again while the loop the drawing started still sleeps: one loop is left
		ad.auto_move(false, 1000);
		ad.auto_move(true, 1000);
		// Six seconds lets any loop started before the toggle run past its sleep, so the count
		// reflects only loops that keep going.
		Thread.sleep(6000);
		assertEquals(1, adLoops(others).size());
		// taken off the screen, the loop ends; shown again, it starts again
		parent.removeView(ad);
		// Removing the banner detaches it; two seconds later no loop of it may be alive.
		Thread.sleep(2000);
		assertEquals(0, adLoops(others).size());
		parent.addView(ad, new FrameLayout.LayoutParams(300, 100));
		// Drawing after reattaching starts a loop, as the first draw did.
		ad.draw(new Canvas(shot));
		assertEquals(1, adLoops(others).size());
		// Turns the loop off so it does not run on into other tests.
		ad.auto_move(false, 0);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void progressTextSizeFromTheLayoutIsUsedAsGiven() {
		// xhdpi has density 2, so 20sp becomes 40 px at the default font scale. Without the
		// attribute the text is 32 px, 16 units at that density.
		ProgressView sized = new ProgressView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.textSize, "20sp").build());
		assertEquals(40f, ((TextView) sized.findViewById(R.id.progress_view_text)).getTextSize(), 0.01f);
		ProgressView plain = new ProgressView(context, Robolectric.buildAttributeSet().build());
		assertEquals(32f, ((TextView) plain.findViewById(R.id.progress_view_text)).getTextSize(), 0.01f);
	}

	/** A swipe of 200 px to the left over the gallery, then the time for it to settle. */
	private static void swipe(MGallery gallery) {
		// All events share the down time t. The moves come 100 ms apart at x 200 then 50 and the
		// up comes at 300 ms, so the finger travels from x 250 to 50, 200 px to the left.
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
		// 200 steps of 10 ms cover 2 s; up to 10 tasks run per step, so re-posted scroll steps see
		// the clock move.
		for (int i = 0; i < 200; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			for (int j = 0; j < 10 && !shadowOf(Looper.getMainLooper()).isIdle(); j++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	private static void press(MGallery gallery, int keyCode) {
		// onKeyDown is called directly, so the key reaches the gallery without it needing focus.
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
		// Five items, each 100 px wide, in a 300 px gallery, so a 200 px swipe can move the
		// selection.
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

		// With the flag off, neither the swipe nor the right arrow may move the selection from
		// item 0.
		gallery.setScrollable(false);
		swipe(gallery);
		press(gallery, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, gallery.getSelectedItemPosition());

		gallery.setScrollable(true);
		swipe(gallery);
		// How far a swipe moves the selection depends on fling speed, so only that it moved is
		// checked; the left arrow must then move it back by exactly one.
		int swiped = gallery.getSelectedItemPosition();
		assertNotEquals(0, swiped);
		press(gallery, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(swiped - 1, gallery.getSelectedItemPosition());
	}
}
