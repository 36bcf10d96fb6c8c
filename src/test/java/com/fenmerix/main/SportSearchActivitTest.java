/*
 * Tests the gym name search reached from the list's search box. Saved searches and type-ahead
 * hints share one list, Enter submits, results page in as the list scrolls, and a single
 * first-page hit goes straight to the gym. openSearch must run first, because it sets the fields
 * that submit and the tests use. submit types the keyword, sends a full Enter press and then calls
 * the list test's idle helper. texts builds each adapter row with a null convertView and reads one
 * TextView, so it sees what each row would display.
 */
package com.fenmerix.main;

import static com.fenmerix.main.BodyBuildingVenueListActTest.idle;
import static com.fenmerix.main.BodyBuildingVenueListActTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fenmerix.R;
import com.fenmerix.ServerTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Searching gyms by name: history, type-ahead, results and their pages. */
public class SportSearchActivitTest extends ServerTestCase {

	/**
	 * These four fields are set by openSearch and stay null until it runs.
	 */
	private SportSearchActivit search;
	private EditText box;
	private ListView hints;
	private ListView results;

	/** The list as the splash opens it, then a tap on its search box. */
	private void openSearch() {
		BodyBuildingVenueListAct list = open(BodyBuildingVenueListAct.class,
				new Intent(RuntimeEnvironment.getApplication(), BodyBuildingVenueListAct.class));
		list.findViewById(R.id.sport_list_serach_editText).performClick();
		search = follow(list, SportSearchActivit.class);
		box = (EditText) search.findViewById(R.id.sport_list_serach_editText);
		hints = (ListView) search.findViewById(R.id.history_autoHint_listView);
		results = (ListView) search.findViewById(R.id.serach_result_listView);
	}

	/** Types the keyword and presses Enter. */
	private void submit(String keyword) {
		box.setText(keyword);
		// Both the down and the up events are sent, as a real key press would; the blank case
		// below sends only a down.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	private static List<String> texts(ListView l, int id) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			t.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString());
		}
		return t;
	}

	@Test
	public void aNameSearchShowsPagedResultsOpensAGymAndComesBackFirstInTheHistory() throws Exception {
		openSearch();
		assertEquals(0, hints.getAdapter().getCount());
		box.setText("静心");
		// Typing without Enter fills the hints with the two matching names, in this order.
		waitFor(() -> texts(hints, R.id.name).equals(Arrays.asList("静心瑜伽(新天地店)", "静心瑜伽(古北店)")));

		submit("店");
		// The first page holds 9 results; scrolling to the end brings a second page, for 11 in
		// all.
		waitFor(() -> results.getAdapter().getCount() == 9);
		assertEquals("店", ((TextView) search.findViewById(R.id.search_name_txt)).getText().toString());
		assertEquals(View.GONE, hints.getVisibility());
		scrollToEnd(results);
		waitFor(() -> results.getAdapter().getCount() == 11);
		// The grade is shown with a trailing space, so it is compared as "9.3 ", looked up by the
		// row of the named gym.
		assertEquals("9.3 ", texts(results, R.id.grade_txt).get(texts(results, R.id.venue_name_txt)
				.indexOf("静心瑜伽(新天地店)")));

		// Position 10 is the last row, which came with the second page, so opening also works for
		// appended rows.
		results.performItemClick(null, 10, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(GymDetailAct.class.getName(), detail.getComponent().getClassName());
		// The gym reaches the detail screen as a Parcelable under gdm, and its venueName must
		// match the row that was tapped.
		assertEquals(texts(results, R.id.venue_name_txt).get(10), ((com.fenmerix.model.GymDetailModel) detail
				.getParcelableExtra("gdm")).venueName);

		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, hints.getVisibility());
		assertEquals(Arrays.asList("店"), texts(hints, R.id.name)); // one search, saved once
		hints.performItemClick(null, 0, 0); // the saved search again
		waitFor(() -> results.getAdapter().getCount() == 9);
	}

	@Test
	public void aSingleFirstPageHitOpensTheGymNoHitAndBlankAreToldAndAPageOfOneIsAppended() throws Exception {
		openSearch();
		box.setText(" ");
		// Only a down event is sent here. A blank keyword brings the toast and an animation on the
		// search bar.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNotNull(search.findViewById(R.id.search_RLayout).getAnimation()); // the bar shakes

		submit("古北");
		waitFor(() -> shadowOf(search).peekNextStartedActivityForResult().intent.getComponent().getClassName()
				.equals(GymDetailAct.class.getName())); // the list's own start of the search is recorded too
		ShadowActivity.IntentForResult hit = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(GymDetailAct.class.getName(), hit.intent.getComponent().getClassName());
		// A single hit starts the detail for a result, with the gym id as a string extra instead
		// of the gdm Parcelable used from the results list.
		assertEquals("11", hit.intent.getStringExtra("gymId"));
		shadowOf(search).receiveResult(hit.intent, 0, null); // back from the gym
		assertEquals(View.VISIBLE, hints.getVisibility());

		submit("游乐场");
		waitFor(() -> "没有相关数据".equals(ShadowToast.getTextOfLatestToast()));

		// With gym 11 gone, ten gyms match: 9 on the first page and 1 on the second, the
		// page-of-one case.
		server.rows("gym").remove(server.find("gym", "id", "11")); // now ten gyms have 店 in their name
		submit("店");
		waitFor(() -> results.getAdapter().getCount() == 9);
		scrollToEnd(results);
		waitFor(() -> results.getAdapter().getCount() == 10);
		idle();
		int gyms = 0; // only the 古北 hit opened a gym
		// Drains every started activity. A detail started by the single-item second page would
		// raise the count above one.
		for (Intent i; (i = shadowOf(search).getNextStartedActivity()) != null;) {
			gyms += i.getComponent().getClassName().equals(GymDetailAct.class.getName()) ? 1 : 0;
		}
		assertEquals(1, gyms);
	}
}
