package com.fenmerix.wala;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer.Row;

import com.fenmerix.R;

public class WalaDetailActivityTest extends WalaTestCase {

	/** Types the text and taps 发送 (the screen ignores taps in its first half second). */
	private void send(final SendWalaActivity send, String text) throws Exception {
		((EditText) send.findViewById(R.id.send_wala_content)).setText(text);
		Thread.sleep(500);
		send.findViewById(R.id.btn_next).performClick();
		waitFor(() -> send.isFinishing());
	}

	/** Opens the first wala of 附近 from the wala screen and waits for its text. */
	private WalaDetailActivity firstNearWala(AboutWalasActivity walas) throws Exception {
		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_near);
		loaded(walas);
		ListView plaza = (ListView) walas.findViewById(R.id.plaza_list);
		plaza.performItemClick(row(plaza, 0), 1, 1);
		final WalaDetailActivity detail = follow(walas, WalaDetailActivity.class);
		waitFor(() -> text(detail, R.id.wala_detail_content).length() > 0);
		return detail;
	}

	/** The wala, its replies paged with "more", and a reply that then leads them and counts. */
	@Test
	public void repliesPageWithMoreAndANewReplyLeadsThem() throws Exception {
		login("zhangsan@example.com", "123456");
		AboutWalasActivity walas = walas();
		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_wala);
		final ListView mine = (ListView) walas.findViewById(R.id.mywala_listView);
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 1);
		mine.performItemClick(row(mine, 0), 1, 1);
		WalaDetailActivity detail = follow(walas, WalaDetailActivity.class);
		final LinearLayout replies = (LinearLayout) detail.findViewById(R.id.wala_comment_list);
		waitFor(() -> replies.getChildCount() == 10);
		assertEquals("李四", text(detail, R.id.wala_detail_nickname));
		assertEquals("有没有人一起周六上午去练瑜伽？@小张", text(detail, R.id.wala_detail_content));
		assertEquals("11", text(detail, R.id.wala_detail_reply));
		assertEquals("健身达人王五", text(replies.getChildAt(0), R.id.wala_item_nickname));
		assertEquals("周六见！", text(replies.getChildAt(0), R.id.wala_item_content));
		View more = detail.findViewById(R.id.btn_comment_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> replies.getChildCount() == 11);
		assertEquals("我去，新天地店见。", text(replies.getChildAt(10), R.id.wala_item_content));
		assertEquals(View.GONE, more.getVisibility());

		detail.findViewById(R.id.wala_detail_reply).performClick();
		SendWalaActivity reply = follow(detail, SendWalaActivity.class);
		assertEquals("回复：有没有人一起周六上午去练瑜伽？@小张", text(reply, R.id.send_wala_original));
		send(reply, "周六我也去");
		finished(detail, reply);
		waitFor(() -> replies.getChildCount() == 10);
		assertEquals("小张", text(replies.getChildAt(0), R.id.wala_item_nickname));
		assertEquals("周六我也去", text(replies.getChildAt(0), R.id.wala_item_content));
		assertEquals("12", text(detail, R.id.wala_detail_reply));
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	/** A wala deleted since the list showed it opens on the server's error. */
	@Test
	public void aWalaDeletedSinceTheListLoadedShowsTheError() throws Exception {
		login("zhangsan@example.com", "123456");
		AboutWalasActivity walas = walas();
		ListView followed = (ListView) walas.findViewById(R.id.plaza_list);
		server.rows("comment").remove(server.find("comment", "commentid", "18")); // its author deleted it
		followed.performItemClick(row(followed, 0), 1, 1);
		follow(walas, WalaDetailActivity.class);
		waitFor(() -> "哇啦不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** An @name in a wala's text opens that member's profile, after logging in and when logged in. */
	@Test
	public void anAtNameOpensThatMembersProfile() throws Exception {
		server.add(new Row("comment").set("commentid", "30", "memberid", "1002", "tag", "topic", "body",
				"约@健身达人王五 周六一起练", "addtime", "2024-05-20 08:00:00", "pointx", "121.4600", "pointy", "31.2280"));
		final WalaDetailActivity detail = firstNearWala(walas());
		final TextView content = (TextView) detail.findViewById(R.id.wala_detail_content);
		assertEquals("约@健身达人王五 周六一起练", content.getText().toString());
		ClickableSpan at = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0];
		for (int i = 0; i < 2; i++) { // logged out through the login screen, then logged in
			at.onClick(content);
			if (i == 0) {
				loginFrom(detail, "zhangsan@example.com", "123456");
			}
			final UserDetailActivity profile = follow(detail, UserDetailActivity.class);
			waitFor(() -> text(profile, R.id.user_detail_sex).equals("男 上海"));
			assertEquals("健身达人王五", text(profile, R.id.user_detail_nickname));
			final ListView hers = (ListView) profile.findViewById(R.id.user_detail_list);
			waitFor(() -> hers.getAdapter() != null && hers.getAdapter().getCount() > 0);
			assertEquals("#静心瑜伽(新天地店)#跑完步来这里拉伸正好。",
					text(hers.getAdapter().getView(0, null, hers), R.id.comment_item2_info));
		}
	}

	/** Reshipping a reship while logged out logs in, then reships the original wala. */
	@Test
	public void reshipAfterLoginReshipsTheOriginal() throws Exception {
		AboutWalasActivity walas = walas();
		final WalaDetailActivity detail = firstNearWala(walas);
		assertEquals("说得好", text(detail, R.id.wala_detail_content));
		assertEquals("转发@小张 今天跑了五公里，继续坚持！", text(detail, R.id.wala_detail_transfer_body));
		detail.findViewById(R.id.wala_detail_reship).performClick();
		loginFrom(detail, "lisi@example.com", "abc123");
		SendWalaActivity reship = follow(detail, SendWalaActivity.class);
		assertEquals("4", reship.getIntent().getStringExtra("transferid"));
		assertEquals("原文：说得好", text(reship, R.id.send_wala_original));
		send(reship, "转起来");
		finished(detail, reship);

		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_wala);
		final ListView mine = (ListView) walas.findViewById(R.id.mywala_listView);
		((android.widget.TabHost) walas.findViewById(R.id.tabHost)).setCurrentTab(2);
		waitFor(() -> mine.getAdapter().getCount() > 1 && text(row(mine, 0), R.id.comment_item2_info).equals("转起来"));
		assertEquals("转发@小张 今天跑了五公里，继续坚持！", text(row(mine, 0), R.id.comment_item2_transfer_body));
	}
}
