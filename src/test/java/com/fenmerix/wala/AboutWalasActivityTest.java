/*
 * Drives the wala list screen against the test server through its three list modes and the 我的哇啦
 * tabs. Each test checks the rows that each mode's request fills in, the clicks that start the
 * detail and member screens, paging by scrolling and by pull-to-refresh, and the long-press menu.
 * Every mode switch follows the same order: a click on the title text opens the mode chooser,
 * choose picks a mode, and the test waits for the new list before it reads any rows. Plaza list
 * counts subtract one from the adapter count, so that adapter holds one item besides the walas.
 */
package com.fenmerix.wala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.fenmerix.R;

public class AboutWalasActivityTest extends WalaTestCase {

	/** Each mode loads its list from its request; a row opens the wala, an avatar the member. */
	@Test
	public void feedsShowEachModeAndOpenWalaAndMember() throws Exception {
		// Once logged in, the screen opens in 我的关注 mode, so the first page holds walas by members
		// the user follows.
		login("zhangsan@example.com", "123456");
		final AboutWalasActivity walas = walas();
		ListView plaza = (ListView) walas.findViewById(R.id.plaza_list);
		assertEquals("我的关注", text(walas, R.id.about_wala_top_txt));
		View first = row(plaza, 0);
		assertEquals("李四", text(first, R.id.comment_item2_nickname));
		assertEquals("下雨天就在家跟着视频练吧。", text(first, R.id.comment_item2_info));
		assertEquals("2024-05-17 08:00:00", text(first, R.id.comment_item2_time));
		// A wala with no replies shows its reply count as 0, not an empty field.
		assertEquals("0", text(first, R.id.comment_item2_replytimes));
		// The row view is row 0, but it is passed at position 1, matching the one extra adapter
		// item ahead of the walas; the started screen gets that row's commentid.
		plaza.performItemClick(first, 1, 1);
		assertEquals("18", shadowOf(walas).getNextStartedActivity().getStringExtra("commentid"));
		// The avatar opens the profile of the wala's author, 1002, not the logged-in member.
		first.findViewById(R.id.comment_item2_logo).performClick();
		assertEquals("1002", follow(walas, UserDetailActivity.class).getIntent().getStringExtra("memberid"));

		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_near);
		loaded(walas);
		assertEquals("附近", text(walas, R.id.about_wala_top_txt));
		// In 附近 mode the first row is a reship: the member's own text sits in the info field, and
		// the reshipped wala is quoted in the transfer body behind a 转发@author prefix.
		View reship = row(plaza, 0);
		assertEquals("说得好", text(reship, R.id.comment_item2_info));
		assertEquals("转发@小张 今天跑了五公里，继续坚持！", text(reship, R.id.comment_item2_transfer_body));

		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.same_venue);
		loaded(walas);
		// In 同场馆 mode the topic venue is put in front of the body; this mode has nine walas, one
		// short of the ten-wala first page the other modes show.
		assertEquals("#静心瑜伽(新天地店)#跑完步来这里拉伸正好。", text(row(plaza, 0), R.id.comment_item2_info));
		assertEquals(9, plaza.getAdapter().getCount() - 1);

		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_wala);
		// 我的哇啦 fills its own list view, so from here on the rows come from mywala_listView, not
		// the plaza list.
		final ListView mine = (ListView) walas.findViewById(R.id.mywala_listView);
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 1);
		assertEquals("有没有人一起周六上午去练瑜伽？@小张", text(row(mine, 0), R.id.comment_item2_info));
		TabHost tabs = (TabHost) walas.findViewById(R.id.tabHost);
		// Tab 1 lists replies, and they use a different row layout: the replied-to wala goes in
		// tv_comment_info and the reply in tv_comment_reply.
		tabs.setCurrentTab(1);
		waitFor(() -> mine.getAdapter().getCount() == 4);
		assertEquals("回复@小张 : 今天跑了五公里，继续坚持！", text(row(mine, 0), R.id.tv_comment_info));
		assertEquals("回复：厉害！", text(row(mine, 0), R.id.tv_comment_reply));
		tabs.setCurrentTab(2);
		// Tab 2 also has four items, the same count as tab 1, so the wait also requires a row that
		// has the wala layout; without that, the old reply rows would pass.
		waitFor(() -> mine.getAdapter().getCount() == 4 && row(mine, 0).findViewById(R.id.comment_item2_info) != null);
		assertEquals("#静心瑜伽(新天地店)#办了年卡，环境很安静。", text(row(mine, 0), R.id.comment_item2_info));
	}

	/**
	 * Scrolling to the end loads the next page; a pull releases past the header into a refresh of
	 * the first page, whose end then loads the next page again (the count restarts with the list).
	 */
	@Test
	public void pullRefreshesAndEndLoadsNextPage() throws Exception {
		login("zhangsan@example.com", "123456");
		AboutWalasActivity walas = walas();
		final ListView plaza = (ListView) walas.findViewById(R.id.plaza_list);
		// The first page holds ten walas; scrolling to the end appends four more for 14, and index
		// 13 is the last of them.
		assertEquals(10, plaza.getAdapter().getCount() - 1);
		scrollToEnd(plaza);
		waitFor(() -> plaza.getAdapter().getCount() - 1 == 14);
		assertEquals("#动力健身(人民广场店)#单车课的李教练很带劲！", text(row(plaza, 13), R.id.comment_item2_info));

		plaza.setSelection(0);
		// The pause lets the jump to the top settle before the drag, which starts at the list's
		// first row.
		idleFor(100);
		long t = SystemClock.uptimeMillis();
		// The down at y 20 followed by moves to 120 and 320 makes a 300 pixel drag, far enough to
		// show the header with its release text.
		plaza.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		plaza.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
		plaza.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 320, 0));
		final View header = plaza.findViewById(R.id.pull_to_refresh_view);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("松开刷新", text(plaza, R.id.pull_to_refresh_text));
		// Releasing past the header refreshes the list: the header hides and the count drops back
		// to ten, so the first page replaces the list rather than being appended.
		plaza.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 320, 0));
		waitFor(() -> header.getVisibility() == View.GONE);
		assertEquals(10, plaza.getAdapter().getCount() - 1);
		scrollToEnd(plaza);
		waitFor(() -> plaza.getAdapter().getCount() - 1 == 14);

		walas.findViewById(R.id.about_wala_top_txt).performClick(); // 我的哇啦, then 我的关注 again: its first page once
		choose(R.id.my_wala);
		loaded(walas);
		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_care);
		// Coming back to 我的关注 loads its first page exactly once: ten walas, not twenty.
		waitFor(() -> plaza.getAdapter().getCount() - 1 == 10);
		scrollToEnd(plaza);
		waitFor(() -> plaza.getAdapter().getCount() - 1 == 14);
	}

	/**
	 * Logged out, the followed members' list is empty; an avatar goes through login to the member;
	 * a long press on a row offers reply, reship and profile for that row (also after a visit to
	 * 我的哇啦's 评论 tab, whose rows are replies).
	 */
	@Test
	public void loggedOutAvatarLogsInAndLongPressActsOnThePressedRow() throws Exception {
		// No login here, so 我的关注 has no data and the list shows its empty view.
		AboutWalasActivity walas = walas();
		ListView plaza = (ListView) walas.findViewById(R.id.plaza_list);
		assertEquals(View.VISIBLE, plaza.getEmptyView().getVisibility());
		assertEquals("暂无数据", ((TextView) plaza.getEmptyView()).getText().toString());
		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_wala);
		((TabHost) walas.findViewById(R.id.tabHost)).setCurrentTab(1);

		// The earlier visit to the 评论 tab leaves reply rows in the other list; the long press
		// below must still act on the plaza row it was made on.
		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_near);
		final ListView near = plaza;
		waitFor(() -> near.getAdapter().getCount() > 1);
		// The avatar of the second row is clicked while logged out, so login must come before the
		// profile.
		row(plaza, 1).findViewById(R.id.comment_item2_logo).performClick();
		// Once logged in from this screen, the member screen still opens, for 1001, the author of
		// the clicked row.
		loginFrom(walas, "lisi@example.com", "abc123");
		assertEquals("1001", follow(walas, UserDetailActivity.class).getIntent().getStringExtra("memberid"));

		idleFor(100);
		shown(plaza, "今天跑了五公里，继续坚持！").performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Menu item 1 is reship; it starts the composer with the pressed row's id as transferid
		// and wala_type 3.
		menu.getListView().performItemClick(null, 1, 1);
		Intent reship = shadowOf(walas).getNextStartedActivity();
		assertEquals(SendWalaActivity.class.getName(), reship.getComponent().getClassName());
		assertEquals("4", reship.getStringExtra("transferid"));
		assertEquals(3, reship.getIntExtra("wala_type", 0));
	}
}
