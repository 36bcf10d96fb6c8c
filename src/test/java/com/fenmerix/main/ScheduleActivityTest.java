/*
 * Tests the gym timetable: reaching it from a gym detail, the cells it draws for each class, the
 * month filter, and booking with its checks. timetable, cell and book are used together. timetable
 * waits until the table and the month selector are ready, cell finds a class's view by the tag
 * that holds its id, and book taps that cell's booking control and follows the screen it opens.
 * date and week work out the expected labels from the current clock, so the assertions hold on any
 * day the suite runs. Bookings change the local server's rows, and the tests read those rows back.
 */
package com.fenmerix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer.Row;

import com.fenmerix.R;
import com.fenmerix.usercenter.UserCenterActivity;
import com.fenmerix.util.Constant;
import com.fenmerix.view.CustomScrollView;

/** The timetable, booking a class and what follows a booking. */
public class ScheduleActivityTest extends GymTestCase {

	/** The detail's 全部课程: the gym's timetable once its table and month list have come. */
	ScheduleActivity timetable(GymDetailAct d) throws Exception {
		d.findViewById(R.id.all_course).performClick();
		final ScheduleActivity s = follow(d, ScheduleActivity.class);
		final TableLayout table = (TableLayout) s.findViewById(R.id.schedule_table_layout);
		// The table can fill before the month selector is wired, so both are waited for; a
		// timetable returned earlier could ignore the month tap.
		waitFor(() -> table.getChildCount() > 0 && s.findViewById(R.id.schedule_month_layout).hasOnClickListeners());
		return s;
	}

	/** The cell of the class. */
	static View cell(ScheduleActivity s, String sid) {
		TableLayout table = (TableLayout) s.findViewById(R.id.schedule_table_layout);
		// Row 0 is the date header, so the search starts at row 1 and compares every cell of each
		// later row against the id.
		for (int i = 1; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				// The id is compared with equals on the tag, so a tag stored as anything other
				// than an equal String never matches.
				if (sid.equals(row.getChildAt(j).getTag())) {
					return row.getChildAt(j);
				}
			}
		}
		// Null when no cell carries the id, for example a class filtered out by the month; a
		// caller that goes on to use the cell then fails with a NullPointerException.
		return null;
	}

	/** Taps the class's booking button; returns the booking screen it opens. */
	BookingActivity book(final ScheduleActivity s, String sid) throws Exception {
		cell(s, sid).findViewById(R.id.table_item_book_state_layout).performClick();
		// Waiting until a started activity is queued lets follow find the booking screen even when
		// the tap's effect arrives later.
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		return follow(s, BookingActivity.class);
	}

	static String date(int days, String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// The calendar is moved by whole days, so a negative days looks back. With days 0 and
		// format MM.dd, the 7th of March gives 03.07.
		return new SimpleDateFormat(format, java.util.Locale.CHINA).format(c.getTime());
	}

	static String week(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
		// array: a Wednesday gives 4, then index 3, which is 周三.
		return new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" }[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	@Test
	public void showsTheTimetable() throws Exception {
		login("zhangsan@example.com", "123456");
		ScheduleActivity s = timetable(openGym("动力健身(人民广场店)"));
		assertEquals("课程表", text(s, R.id.top_title));
		TableLayout table = (TableLayout) s.findViewById(R.id.schedule_table_layout);
		// a column per day with classes (today, +1, +2, +3, +5), today marked
		TableRow header = (TableRow) table.getChildAt(0);
		// Five columns match the five class days named above; days without classes get no column.
		assertEquals(5, header.getChildCount());
		// The header label joins the date and the weekday, for example 03.07 followed by 周五.
		assertEquals(date(0, "MM.dd") + week(0), text(header.getChildAt(0), R.id.table_title_date));
		assertEquals(View.VISIBLE, header.getChildAt(0).findViewById(R.id.table_title_today_icon).getVisibility());
		assertEquals(View.INVISIBLE, header.getChildAt(1).findViewById(R.id.table_title_today_icon).getVisibility());
		View yoga = cell(s, "101");
		assertEquals("09:00-10:00", text(yoga, R.id.table_item_class_time));
		assertEquals("哈他瑜伽", text(yoga, R.id.table_item_class_name));
		assertEquals("Hatha Yoga", text(yoga, R.id.table_item_class_english_name));
		assertEquals("王教练", text(yoga, R.id.table_item_teacher));
		assertEquals("剩余5", text(yoga, R.id.table_item_overplus));
		assertEquals(View.INVISIBLE, yoga.findViewById(R.id.table_item_full_img).getVisibility());
		assertEquals(View.VISIBLE, cell(s, "102").findViewById(R.id.table_item_full_img).getVisibility());
		// my booking is locked
		View mine = cell(s, "104");
		assertEquals("已预约", text(mine, R.id.table_item_book_state));
		assertFalse(mine.findViewById(R.id.table_item_book_state_layout).isClickable());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.table_item_pin).getVisibility());

		// the header follows a scroll
		CustomScrollView content = (CustomScrollView) s.findViewById(R.id.schedule_scroll);
		HorizontalScrollView title = (HorizontalScrollView) s.findViewById(R.id.table_title_scroll);
		TableLayout fixed = (TableLayout) s.findViewById(R.id.table_title_layout);
		// The first scroll makes the screen build the fixed copy of the header, whose background
		// width must equal the width of the real header.
		content.scrollTo(40, 30);
		assertEquals(1, fixed.getChildCount());
		assertEquals(header.getWidth(), fixed.getChildAt(0).getBackground().getIntrinsicWidth());
		// Lets pending work settle before the second scroll, so the title row's position can be
		// checked against x 60.
		idleFor(100);
		content.scrollTo(60, 30);
		assertEquals(60, title.getScrollX());

		// the month picker: this month only
		assertEquals("全部课程", text(s, R.id.schedule_month));
		s.findViewById(R.id.schedule_month_layout).performClick();
		android.app.AlertDialog months = dialog();
		// parseInt drops the leading zero, so March is expected as 3月, not 03月, at position 1 of
		// the picker.
		String month = Integer.parseInt(date(0, "MM")) + "月";
		assertEquals(month, months.getListView().getItemAtPosition(1));
		months.getListView().performItemClick(null, 1, 1);
		assertEquals(month, text(s, R.id.schedule_month));
		// Waiting until the picker is hidden gives the filter time to redraw the table before its
		// columns are counted.
		waitFor(() -> !dialog().isShowing());
		int days = 0;
		// Counts the class days that fall in the current month. On the 29th of a 30-day month,
		// only today and +1 qualify, so two columns are expected; in mid-month all five are.
		for (int day : new int[] { 0, 1, 2, 3, 5 }) {
			days += date(day, "MM").equals(date(0, "MM")) ? 1 : 0;
		}
		assertEquals(days, ((TableRow) table.getChildAt(0)).getChildCount());
	}

	@Test
	public void aGymWithoutClassesSaysSoAndCloses() throws Exception {
		GymDetailAct d = openGym("动力健身(徐家汇店)");
		d.findViewById(R.id.all_course).performClick();
		final ScheduleActivity s = follow(d, ScheduleActivity.class);
		// With no classes the screen shows this alert instead of a table, so timetable would never
		// return here. The message is matched because an older dialog may still be the latest one.
		waitFor(() -> dialog() != null && dialog().isShowing() && "场馆暂无课程表".equals(message(dialog())));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> s.isFinishing());
	}

	@Test
	public void booksAClassThroughLogin() throws Exception {
		GymDetailAct d = openGym("动力健身(人民广场店)");
		final ScheduleActivity s = timetable(d);
		// logged out: the login comes first, then the same class
		cell(s, "101").findViewById(R.id.table_item_book_state_layout).performClick();
		loginFor(s, "zhangsan@example.com", "123456");
		// After the login result, the timetable itself must start booking the same class, so a new
		// started activity is awaited.
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		final BookingActivity b = follow(s, BookingActivity.class);
		assertEquals("课程预约", text(b, R.id.top_title));
		assertEquals("哈他瑜伽", text(b, R.id.booking_course_name));
		// M月d日 has no zero padding, so the 7th of March is expected as 3月7日, followed by the
		// weekday and the time range.
		assertEquals(date(0, "M月d日") + week(0) + " 09:00~10:00", text(b, R.id.booking_date_time));
		assertEquals("动力健身(人民广场店)", text(b, R.id.booking_gym_name));
		assertEquals("黄浦区西藏中路268号5楼", text(b, R.id.booking_address));
		assertEquals("动力健身(人民广场店)十次卡10次（可用）", text(b, R.id.card_type));
		assertEquals("剩余：7次", text(b, R.id.card_remain_times));

		EditText phone = (EditText) b.findViewById(R.id.booking_phone);
		phone.setText("1380000");
		b.findViewById(R.id.booking_confirm).performClick();
		// Seven digits are refused. The toast is asserted right after the click, with no wait.
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000001");
		b.findViewById(R.id.booking_confirm).performClick();
		waitFor(() -> b.isFinishing());
		BookingSuccessActivity done = follow(b, BookingSuccessActivity.class);
		// The overplus of 5 shown in showsTheTimetable drops to 4 after this one booking.
		assertEquals("4", server.find("schedule", "id", "101").val("overplus"));
		assertNotNull(broadcast(Constant.ADD_BOOKING_SUCCESS));
		// The newest booking is the last row. Its member, class, card, phone and status are joined
		// with | and checked in one assertion.
		Row booking = server.rows("booking").get(server.rows("booking").size() - 1);
		assertEquals("1001|101|1|13800000001|Y", booking.val("memberid") + "|" + booking.val("sid") + "|"
				+ booking.val("cardid") + "|" + booking.val("mobile") + "|" + booking.val("status"));

		// the user centre, and the timetable shows the booking when opened again
		done.findViewById(R.id.to_booking).performClick();
		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		assertTrue(done.isFinishing());
		// Opening the timetable again from the same detail loads it afresh, so class 101 now shows
		// as booked.
		assertEquals("已预约", text(cell(timetable(d), "101"), R.id.table_item_book_state));
	}

	@Test
	public void refusesWhatCannotBeBooked() throws Exception {
		login("zhangsan@example.com", "123456");
		ScheduleActivity s = timetable(openGym("动力健身(人民广场店)"));
		// a full class
		final BookingActivity full = book(s, "102");
		((EditText) full.findViewById(R.id.booking_phone)).setText("13800000001");
		full.findViewById(R.id.booking_confirm).performClick();
		waitFor(() -> dialog() != null && "该课程已约满".equals(message(dialog())));
		// A refused booking leaves the booking screen open.
		assertFalse(full.isFinishing());

		// the same class twice, from the timetable that still offers it
		final BookingActivity first = book(s, "103");
		((EditText) first.findViewById(R.id.booking_phone)).setText("13800000001");
		first.findViewById(R.id.booking_confirm).performClick();
		waitFor(() -> first.isFinishing());
		follow(first, BookingSuccessActivity.class);
		// s is the earlier timetable, not reloaded, so class 103 is still offered and the second
		// attempt reaches the server.
		final BookingActivity again = book(s, "103");
		((EditText) again.findViewById(R.id.booking_phone)).setText("13800000001");
		again.findViewById(R.id.booking_confirm).performClick();
		waitFor(() -> dialog() != null && "您已预约过该课程".equals(message(dialog())));
		// The seat count is read after the refused second attempt, so a duplicate that took a seat
		// would show a different number.
		assertEquals("7", server.find("schedule", "id", "103").val("overplus"));

		// a card that does not cover the class: wangwu's card at this gym is used up
		login("wangwu@example.com", "wangwu88");
		ScheduleActivity other = timetable(openGym("动力健身(陆家嘴店)"));
		// For this card the refusal comes from the timetable itself; the null check below confirms
		// that no booking screen was started.
		cell(other, "401").findViewById(R.id.table_item_book_state_layout).performClick();
		waitFor(() -> dialog() != null && "您的健身卡不支持该课程".equals(message(dialog())));
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void afterBookingHomeClosesAllAboveTheList() throws Exception {
		login("zhangsan@example.com", "123456");
		BodyBuildingVenueListAct list = openList();
		GymDetailAct d = openGym("静心瑜伽(新天地店)");
		ScheduleActivity s = timetable(d);
		final BookingActivity b = book(s, "1001");
		assertEquals("卡    类：", text(b, R.id.card_type_label));
		// At this gym the card line shows an expiry date instead of remaining visits, and the
		// label reads 卡 类.
		assertEquals("有效期：2030年5月31日到期", text(b, R.id.card_remain_times));
		((EditText) b.findViewById(R.id.booking_phone)).setText("13800000001");
		b.findViewById(R.id.booking_confirm).performClick();
		waitFor(() -> b.isFinishing());
		BookingSuccessActivity done = follow(b, BookingSuccessActivity.class);
		// Back is sent straight to onKeyDown on the success screen. It must finish the success,
		// timetable and detail screens while the list stays open.
		done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(done.isFinishing() && s.isFinishing() && d.isFinishing());
		assertFalse(list.isFinishing());
	}
}
