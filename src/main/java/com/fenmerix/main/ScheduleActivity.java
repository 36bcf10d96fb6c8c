/*
 * Shows a gym's class timetable as a scrollable grid and lets a member start a booking from one of
 * its cells. On creation two background tasks run: GetScheduleListTask fills the period selector
 * from monthScheduleList.xhtml, and GetCourseDetailTask fetches the courses for the selected
 * scheduleDate and hands them to setTableData, which builds one column per day and one row per
 * slot index through getTableItem. Tapping a cell's booking badge either shows an error, sends the
 * user to LoginActivity (remembering the slot in clickedSid), or runs GetBookingShowTask, whose
 * result opens BookingActivity. The fields course, scheduleList and bookingData are set on
 * background threads and read afterwards in onPostExecute on the UI thread.
 */
package com.fenmerix.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.model.BookingData;
import com.fenmerix.model.MonthScheduleList;
import com.fenmerix.model.SpecialCourse;
import com.fenmerix.model.SpecialCourseData;
import com.fenmerix.model.SpecialCourseSchedule;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.util.TimeHelper;
import com.fenmerix.view.CustomScrollView;
import com.fenmerix.wala.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleActivity extends BaseActivity {
	public static final int LOGIN_REQUEST_CODE = 2;
	private RelativeLayout monthLayout;
	private TextView monthTxt;
	private TableLayout tableLayout;
	private TextView titleTxt;
	private Button nextBtn;
	private CustomScrollView contentScroll;
	private HorizontalScrollView titleScroll;
	private TableLayout tableTitleLayout;
	private String gymid;
	private String specialid;
	private String sid;
	/**
	 * Index into the label and value arrays built by GetScheduleListTask; it starts at 0, so the
	 * first period label is shown until the user picks another.
	 */
	private int monthCheckedId = 0;
	private LayoutInflater inflater;
	private MonthScheduleList scheduleList;
	private SpecialCourse course;
	/**
	 * Sent as the "date" parameter on every course request; it stays empty until a period is
	 * chosen in showMonthDialog.
	 */
	private String scheduleDate = "";
	/**
	 * Schedule id of a cell tapped while logged out; after the login round trip, setTableData uses
	 * it to replay that tap, then clears it.
	 */
	private String clickedSid;
	private BookingData bookingData;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		findViews();
		initData();
		initViews();
	}

	private void findViews() {
		monthLayout = (RelativeLayout) findViewById(R.id.schedule_month_layout);
		monthTxt = (TextView) findViewById(R.id.schedule_month);
		tableLayout = (TableLayout) findViewById(R.id.schedule_table_layout);
		titleTxt = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		contentScroll = (CustomScrollView) findViewById(R.id.schedule_scroll);
		titleScroll = (HorizontalScrollView) findViewById(R.id.table_title_scroll);
		tableTitleLayout = (TableLayout) findViewById(R.id.table_title_layout);
	}

	private void initData() {
		inflater = getLayoutInflater();
		Intent intent = getIntent();
		gymid = intent.getStringExtra("gymid");
		// The course filter is read from the "sid" extra, while the field sid is set later to the
		// tapped schedule id.
		specialid = intent.getStringExtra("sid");
	}

	private void initViews() {
		titleTxt.setText("课程表");
		nextBtn.setVisibility(View.GONE);
		monthTxt.setText("全部课程");
		contentScroll.setOnScrollListener(new CustomScrollView.OnScrollListener() {
			@Override
			public void onScroll(int x, int y) {
				// Copy the header row as a bitmap into the fixed title table once
				if (tableTitleLayout.getChildCount() == 0) {
					TableRow row = (TableRow) tableLayout.getChildAt(0);
					row.setDrawingCacheEnabled(true);
					Bitmap bm = row.getDrawingCache();
					// The drawing cache can be null before the row is laid out; returning here
					// leaves the title table empty, so the next scroll event tries again.
					if (bm == null) {
						return;
					}
					bm = Bitmap.createScaledBitmap(bm,
							dip2px(ScheduleActivity.this, row.getWidth()),
							dip2px(ScheduleActivity.this, row.getHeight()),
							false);
					Drawable drawable = new BitmapDrawable(bm);
					TableRow titleRow = new TableRow(ScheduleActivity.this);
					titleRow.setBackgroundDrawable(drawable);
					tableTitleLayout.addView(titleRow);
				}
				// Only the horizontal offset is copied, so the pinned header follows the grid
				// sideways but stays fixed vertically.
				titleScroll.scrollTo(x, 0);
			}
		});
		new GetCourseDetailTask().execute();
		new GetScheduleListTask().execute();
	}

	/**
	 * Rebuilds the whole grid: row 0 holds one date header per day, and rows 1..maxSize each hold
	 * one cell per day. For example, days with 2, 4 and 1 classes give maxSize 4 and five rows;
	 * the third day shows a real cell in row 1 and empty cells in rows 2 to 4. Owns dismissing the
	 * progress dialog passed in by GetCourseDetailTask.
	 */
	private void setTableData(SpecialCourse course, ProgressDialog proDialog) {
		tableLayout.removeAllViews();
		tableTitleLayout.removeAllViews();
		int maxSize = getMaxNum(course);
		int courseSize = course.dataList.size();
		for (int i = 0; i < maxSize + 1; i++) {
			TableRow row = new TableRow(this);
			if (i == 0) {
				for (int j = 0; j < courseSize; j++) {
					View topTitleView = inflater.inflate(
							R.layout.table_title_item, null);
					RelativeLayout topItemLayout = (RelativeLayout) topTitleView
							.findViewById(R.id.table_title_item_layout);
					TextView dateTxt = (TextView) topTitleView
							.findViewById(R.id.table_title_date);
					ImageView todayImg = (ImageView) topTitleView
							.findViewById(R.id.table_title_today_icon);
					String curDate = TimeHelper.getCurrentDate();
					// Marks the column whose datatime string equals today's date as returned by
					// TimeHelper.getCurrentDate.
					if (curDate.equals(course.dataList.get(j).datatime)) {
						todayImg.setVisibility(View.VISIBLE);
					}
					if ("周六".equals(course.dataList.get(j).week)
							|| "周日".equals(course.dataList.get(j).week)) {
						dateTxt.setBackgroundResource(R.drawable.table_title_bg2);
						int padding = dip2px(ScheduleActivity.this, 30);
						dateTxt.setPadding(padding, 0, padding, 0);
						dateTxt.setTextColor(Color.parseColor("#2e769c"));
					}

					// datatime must be in year-month-day form with dash separators; the header
					// shows "month.day" followed by the week label, and a value with fewer than
					// two dashes throws ArrayIndexOutOfBoundsException.
					String[] dateArray = course.dataList.get(j).datatime
							.split("-");
					StringBuffer date = new StringBuffer();
					date.append(dateArray[1]).append("."). // 月
							append(dateArray[2]).append(
									course.dataList.get(j).week); // 日
					dateTxt.setText(date.toString().trim());
					// The first column keeps the layout's own padding; every later column gets 1px
					// on top, right and bottom and none on the left.
					if (j != 0) {
						topItemLayout.setPadding(0, 1, 1, 1);
					}
					row.addView(topTitleView);
				}
			} else {
				for (int m = 0; m < courseSize; m++) {
					row.addView(getTableItem(i, m));
				}
			}
			tableLayout.addView(row);
		}
		// Dismissed only after all rows are added, so the dialog covers the whole rebuild.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		contentScroll.scrollTo(0, 0);
		titleScroll.scrollTo(0, 0);
		// Replays a tap made before login: it finds the cell whose tag equals clickedSid (empty
		// cells have no tag) and clicks its booking badge. The badge's listener then runs again,
		// now with the user logged in.
		if (StringUtils.isNotBlank(clickedSid)) {
			int childCount = tableLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				TableRow row = (TableRow) tableLayout.getChildAt(i);
				int rowChildCount = row.getChildCount();
				for (int j = 0; j < rowChildCount; j++) {
					String sid = (String) row.getChildAt(j).getTag();
					if (clickedSid.equals(sid)) {
						RelativeLayout layout = (RelativeLayout) row
								.getChildAt(j).findViewById(
										R.id.table_item_book_state_layout);
						layout.performClick();
						break;
					}
				}
			}
			// Cleared so that later reloads, such as picking another period, do not replay the
			// tap.
			clickedSid = null;
		}
	}

	/**
	 * Builds the cell for grid row i and day column m. Row i maps to schedule index i - 1, so row
	 * 1 shows each day's first class. Both layouts are inflated, and the empty one is returned
	 * when the day has fewer classes than the row needs.
	 */
	private View getTableItem(int i, int m) {
		final List<SpecialCourseSchedule> scheduleList = course.dataList
				.get(m).scheduleList;
		int scheduleSize = scheduleList.size();
		View contentView = inflater.inflate(R.layout.table_item, null);
		View emptyView = inflater.inflate(R.layout.table_item_empty, null);
		LinearLayout mainLayout = (LinearLayout) contentView
				.findViewById(R.id.table_item_main_layout);
		TextView time = (TextView) contentView
				.findViewById(R.id.table_item_class_time);
		ImageView pinImg = (ImageView) contentView
				.findViewById(R.id.table_item_pin);
		TextView specialName = (TextView) contentView
				.findViewById(R.id.table_item_class_name);
		TextView coachName = (TextView) contentView
				.findViewById(R.id.table_item_teacher);
		TextView englishName = (TextView) contentView
				.findViewById(R.id.table_item_class_english_name);
		RelativeLayout stateLayout = (RelativeLayout) contentView
				.findViewById(R.id.table_item_book_state_layout);
		TextView stateTxt = (TextView) contentView
				.findViewById(R.id.table_item_book_state);
		ImageView stateImg = (ImageView) contentView
				.findViewById(R.id.book_state_img);
		TextView overplus = (TextView) contentView
				.findViewById(R.id.table_item_overplus);
		ImageView fullImg = (ImageView) contentView
				.findViewById(R.id.table_item_full_img);
		// Same as i - 1 < scheduleSize, meaning this day has a class at this slot.
		if ((i - 1) <= scheduleSize - 1) {
			final SpecialCourseSchedule schedule = scheduleList.get(i - 1);
			time.setText(schedule.starttime + "-" + schedule.endtime);
			specialName.setText(schedule.specialname);
			coachName.setText(schedule.coachename);
			overplus.setText("剩余" + schedule.overplus);
			if (StringUtils.isNotBlank(schedule.overplus)) {
				// overplus must be numeric when it is not blank; a value of zero or less shows the
				// full marker, and non-numeric text would throw NumberFormatException.
				if (Integer.valueOf(schedule.overplus) <= 0) {
					fullImg.setVisibility(View.VISIBLE);
				}
			}
			// Drops the left margin on every column after the first; the params object is changed
			// in place, with no further layout call.
			if (m != 0) {
				LinearLayout layout = (LinearLayout) contentView
						.findViewById(R.id.table_item_main_layout);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
						.getLayoutParams();
				params.leftMargin = 0;
			}
			if (StringUtils.isNotBlank(schedule.specialEnglishName)) {
				englishName.setText(schedule.specialEnglishName);
				englishName.setVisibility(View.VISIBLE);
			}
			// A booking value of "false" hides the badge entirely, and "Y" greys it out; the click
			// listener below turns a "Y" tap into an error dialog.
			if (StringUtils.isNotBlank(schedule.booking)) {
				if ("false".equals(schedule.booking)) {
					stateLayout.setVisibility(View.GONE);
				} else if ("Y".equals(schedule.booking)) {
					stateLayout
							.setBackgroundResource(R.drawable.book_cancel_bg);
					stateLayout.setPadding(dip2px(ScheduleActivity.this, 20),
							0, dip2px(ScheduleActivity.this, 20),
							dip2px(ScheduleActivity.this, 3));
					stateImg.setBackgroundResource(R.drawable.icon_bookcancel_arrow);
					stateTxt.setTextColor(Color.parseColor("#939598"));
				}
			}
			// If isMyBooking is "true", the cell shows a lock and "已预约" and the badge cannot be
			// clicked. Any other non-blank value attaches the booking listener. A blank value
			// attaches no listener at all.
			if (StringUtils.isNotBlank(schedule.isMyBooking)) {
				if ("true".equals(schedule.isMyBooking)) {
					stateLayout.setBackgroundResource(R.drawable.booked_bg);
					stateLayout.setPadding(dip2px(ScheduleActivity.this, 13),
							0, dip2px(ScheduleActivity.this, 13),
							dip2px(ScheduleActivity.this, 3));
					stateImg.setBackgroundResource(R.drawable.icon_lock);
					stateTxt.setText("已预约");
					stateLayout.setClickable(false);
					mainLayout
							.setBackgroundResource(R.drawable.table_content2);
					mainLayout.setPadding(dip2px(ScheduleActivity.this, 5),
							dip2px(ScheduleActivity.this, 7),
							dip2px(ScheduleActivity.this, 5),
							dip2px(ScheduleActivity.this, 10));
					pinImg.setVisibility(View.VISIBLE);
				} else {
					stateLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if("Y".equals(schedule.booking)){
								showErrorDialog(ScheduleActivity.this, "您的健身卡不支持该课程");
								return;
							}
							Integer user_state = (Integer) app.session
									.get("user_state");
							// Stored before either branch so that toBookingActivity can pass it on
							// once the booking details arrive.
							sid = schedule.id;
							if (user_state != null && Constant.USER_STATE_LOGIN == user_state) {
								new GetBookingShowTask().execute(schedule.id);
							} else {
								clickedSid = schedule.id;
								startActivityForResult(new Intent(
										ScheduleActivity.this,
										LoginActivity.class), LOGIN_REQUEST_CODE);
							}
						}
					});
				}
			}
			// The schedule id tag is what setTableData matches against clickedSid.
			contentView.setTag(schedule.id);
		} else {
			if (m != 0) {
				LinearLayout layout = (LinearLayout) emptyView
						.findViewById(R.id.table_item_empty_layout);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
						.getLayoutParams();
				params.leftMargin = 0;
			}
			contentView = emptyView;
		}
		return contentView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code combined with result code 10 triggers a reload. The reload
		// rebuilds the grid, and setTableData then replays the click saved in clickedSid.
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == 10) {
			new GetCourseDetailTask().execute();
		}
	}

	/**
	 * Returns the largest per-day class count, which sets the number of slot rows. An empty
	 * dataList gives 0, but callers only reach here when the list is non-empty.
	 */
	private int getMaxNum(SpecialCourse course) {
		List<Integer> scheduleSizeList = new ArrayList<Integer>();
		for (SpecialCourseData data : course.dataList) {
			scheduleSizeList.add(data.scheduleList.size());
		}
		int max = 0;
		for (int i = 0; i < scheduleSizeList.size(); i++) {
			if (max < scheduleSizeList.get(i)) {
				max = scheduleSizeList.get(i);
			}
		}
		return max;
	}

	private void showMonthDialog(final String[] month, final String[] monthValue) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("课程列表");
		builder.setSingleChoiceItems(month, monthCheckedId,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking the already-checked item only closes the dialog once a date has
						// been chosen. While scheduleDate is still empty, even index 0 triggers a
						// reload so that an explicit date is sent.
						if (which == monthCheckedId
								&& StringUtils.isNotBlank(scheduleDate)) {
							dialog.dismiss();
						} else {
							monthCheckedId = which;
							scheduleDate = monthValue[which];
							monthTxt.setText(month[monthCheckedId]);
							new GetCourseDetailTask().execute();
							dialog.dismiss();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Relies on sid and bookingData having been set by the click listener and GetBookingShowTask.
	 */
	private void toBookingActivity() {
		Intent intent = new Intent(this, BookingActivity.class);
		intent.putExtra("sid", sid);
		intent.putExtra("bookingData", bookingData);
		startActivity(intent);
	}

	class GetBookingShowTask extends AsyncTask<String, Void, Integer> {
		private ProgressDialog proDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(ScheduleActivity.this);
			proDialog.setMessage("数据加载中");
			proDialog.show();
			// Back closes the dialog but does not cancel the task, so onPostExecute still runs and
			// may open BookingActivity.
			proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			});
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Reset first so that a failed or unparsable response leaves it null, which the check
			// after the request turns into RESULT_IOERROR.
			bookingData = null;
			CommHttpClientUtil httpClient = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode", "YOUR_ENCRYPT_CODE");
			postdata.put("sid", params[0]);
			String memberEncode = (String) app.session.get("memberEncode");
			postdata.put("memberEncode", memberEncode);
			postdata.put("version", "1.0");
			postdata = CommHttpClientUtil
					.ParserParams(postdata);

			try {
				httpClient.makeHTTPRequest(
						"https://api.example/api/gym/schedule.xhtml", postdata,
						null, new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								try {
									bookingData = serializer.read(
											BookingData.class, response, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1);

				// This check relies on the listener having run by the time makeHTTPRequest
				// returns. A parse exception inside the listener is only printed, so a null result
				// here is treated as a network failure.
				if (bookingData == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			proDialog.dismiss();
			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "GetRegionListTask failure!");
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				// A non-blank error field carries a server-side refusal, which is shown instead of
				// opening the booking screen.
				if (StringUtils.isNotBlank(bookingData.error)) {
					showErrorDialog(ScheduleActivity.this, bookingData.error);
				} else {
					toBookingActivity();
				}
			}
		}
	}

	class GetScheduleListTask extends AsyncTask<Void, Void, Integer> {
		ProgressDialog proDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(ScheduleActivity.this);
			proDialog.setMessage("数据加载中");
			proDialog.show();
			proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			});
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Reset for the same reason as in the other tasks: a null after the request means the
			// fetch or the parse failed.
			scheduleList = null;
			CommHttpClientUtil httpClient = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode", "YOUR_ENCRYPT_CODE");
			postdata.put("gymId", gymid);
			postdata.put("version", "1.0");
			postdata = CommHttpClientUtil
					.ParserParams(postdata);

			try {
				httpClient.makeHTTPRequest(
						"https://api.example/api/gym/monthScheduleList.xhtml",
						postdata, null, new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								try {
									scheduleList = serializer.read(
											MonthScheduleList.class, response,
											false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1);

				if (scheduleList == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			proDialog.dismiss();
			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "GetRegionListTask failure!");
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				if (StringUtils.isNotBlank(scheduleList.error)) {
					showErrorDialog(ScheduleActivity.this, scheduleList.error);
				} else {
					// A gym with no periods gets a dialog whose button, or a Back press, finishes
					// the activity.
					if (scheduleList.dateList.size() == 0) {
						new AlertDialog.Builder(ScheduleActivity.this)
								.setMessage("场馆暂无课程表")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle("提示")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										})
								.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(
											DialogInterface dialog, int keyCode,
											KeyEvent event) {
										dialog.dismiss();
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											finish();
										}
										return false;
									}
								}).create().show();
					} else {
						// Two parallel arrays hold the displayed labels and the values sent as
						// "date"; the same index selects both in showMonthDialog.
						final String[] month = new String[scheduleList.dateList
								.size()];
						final String[] monthValue = new String[scheduleList.dateList
								.size()];
						for (int i = 0; i < scheduleList.dateList.size(); i++) {
							month[i] = scheduleList.dateList.get(i).valueText;
							monthValue[i] = scheduleList.dateList.get(i).value;
						}
						monthTxt.setText(month[monthCheckedId]);
						// The period selector has no click handler until this task succeeds, so
						// tapping it earlier does nothing.
						monthLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showMonthDialog(month, monthValue);
							}
						});
					}
				}
			}
		}
	}

	class GetCourseDetailTask extends AsyncTask<String, Void, Integer> {
		private ProgressDialog proDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(ScheduleActivity.this);
			proDialog.setMessage("数据加载中");
			proDialog.show();
			proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			});
		}

		@Override
		protected Integer doInBackground(String... params) {
			course = null;
			CommHttpClientUtil httpClient = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode", "YOUR_ENCRYPT_CODE");
			postdata.put("gymId", gymid);
			// specialid and memberEncode are sent only when non-blank, while date is always sent,
			// even while still empty.
			if (StringUtils.isNotBlank(specialid)) {
				postdata.put("specialid", specialid);
			}
			postdata.put("date", scheduleDate);
			String memberEncode = (String) app.session.get("memberEncode");
			if (StringUtils.isNotBlank(memberEncode)) {
				postdata.put("memberEncode", memberEncode);
			}
			postdata.put("version", "1.0");
			postdata = CommHttpClientUtil
					.ParserParams(postdata);

			try {
				httpClient.makeHTTPRequest(
						"https://api.example/api/gym/scheduleList.xhtml", postdata,
						null, new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								try {
									course = serializer.read(
											SpecialCourse.class, response, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1);

				if (course == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Every branch except the last dismisses the dialog here; the success branch passes it
			// to setTableData, which dismisses it once the grid is built.
			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "GetRegionListTask failure!");
				proDialog.dismiss();
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				if (StringUtils.isNotBlank(course.error)) {
					proDialog.dismiss();
					showErrorDialog(ScheduleActivity.this, course.error);
				} else {
					// An empty course list gets the same finishing dialog as an empty period list.
					if (course.dataList.size() == 0) {
						proDialog.dismiss();
						new AlertDialog.Builder(ScheduleActivity.this)
								.setMessage("场馆暂无课程表")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle("提示")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										})
								.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										dialog.dismiss();
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											finish();
										}
										return false;
									}
								}).create().show();
					} else {
						setTableData(course, proDialog);
					}
				}
			}
		}
	}

	/**
	 * Converts pixels to density-independent units, where adding 0.5 before truncating rounds
	 * positive results to the nearest integer. For example, 45px at density 1.5 gives 30.5 and
	 * returns 30.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Inverse of px2dip: at density 2.0, 30dp gives 60.5 and returns 60px, and at density 1.5 it
	 * gives 45.5 and returns 45.
	 */
	private int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
