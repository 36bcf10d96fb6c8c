/*
 * Shows a course booking read from the launching Intent and submits it once the entered phone
 * number passes a mobile check. onCreate binds the views, reads the serialized BookingData and the
 * sid extras, then fills the views. The confirm button starts AddBookingTask with the sid, the
 * card id and the number. The task posts the form in the background and parses the reply into the
 * shared bookingResult field. Back on the UI thread it shows a network error, the server's error
 * text or a failure toast, or it broadcasts success and opens the success screen.
 */
package com.fenmerix.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.model.BookingData;
import com.fenmerix.model.SignAndCollection;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 课程预约
 */
public class BookingActivity extends BaseActivity {
	private TextView titleTxt;
	private Button nextBtn;
	private TextView courseNameTxt;
	private TextView dateTimeTxt;
	private TextView gymNameTxt;
	private TextView addressTxt;
	private TextView cardTypeTxt;
	private TextView remainTimeTxt;
	private EditText phoneEdit;
	private Button confirmBtn;
	private TextView typeLable;

	private BookingData bookingData;
	private String sid;
	/**
	 * Written on the background thread by AddBookingTask and read in its onPostExecute, so it
	 * holds the reply of the most recent submission.
	 */
	private SignAndCollection bookingResult;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking);

		// Order matters: the views must be bound and bookingData read before initViews fills them;
		// otherwise initBookingViews dereferences null fields.
		findViews();
		initData();
		initViews();
	}

	private void findViews() {
		titleTxt = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		
		courseNameTxt = (TextView) findViewById(R.id.booking_course_name);
		dateTimeTxt = (TextView) findViewById(R.id.booking_date_time);
		gymNameTxt = (TextView) findViewById(R.id.booking_gym_name);
		addressTxt = (TextView) findViewById(R.id.booking_address);
		cardTypeTxt = (TextView) findViewById(R.id.card_type);
		remainTimeTxt = (TextView) findViewById(R.id.card_remain_times);
		phoneEdit = (EditText) findViewById(R.id.booking_phone);
		confirmBtn = (Button) findViewById(R.id.booking_confirm);
		typeLable = (TextView) findViewById(R.id.card_type_label);
	}

	private void initData() {
		Intent intent = getIntent();
    	bookingData = (BookingData) intent.getSerializableExtra("bookingData");
    	sid = intent.getStringExtra("sid");
	}

	private void initViews() {
		titleTxt.setText("课程预约");
		nextBtn.setVisibility(View.GONE);
		
		initBookingViews(bookingData);
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = phoneEdit.getText().toString();
				if (!StringUtils.checkMobile(mobile)) {
					showToast("请输入正确的手机号码!");	
				} else {
					// The parameter order here fixes their meaning in doInBackground: params[0] is
					// sent as sid, params[1] (the card id) as oid and params[2] as mobile.
					new AddBookingTask().execute(sid, bookingData.cardid, mobile);
				}
			}
		});
	}

	private void initBookingViews(BookingData bookingData) {
		if (StringUtils.isNotBlank(bookingData.specialname)) {
			courseNameTxt.setText(bookingData.specialname);
		} else {
			// A missing value hides the row's own layout and a sibling at a fixed index in the
			// container: 1 here, 5 and 7 below. Reordering the booking layout therefore hides the
			// wrong views.
			LinearLayout txtLayout = (LinearLayout)courseNameTxt.getParent();
			txtLayout.setVisibility(View.GONE);
			((LinearLayout)txtLayout.getParent()).getChildAt(1).setVisibility(View.GONE);
		}
		
		StringBuffer dateTime = new StringBuffer();
		if (StringUtils.isNotBlank(bookingData.playdate)) {
			// Only indices 1 and 2 of the parsed array are used here, shown as month and day.
			// Index 0 is used as the year only for the validity date below.
			int[] dateArray = Utils.getBirthday(bookingData.playdate);
			dateTime.append(dateArray[1]).append("月").append(dateArray[2]).append("日");
		}
		// Week, start and end time are appended even when blank, so the line always carries at
		// least the "~" separator.
		dateTime.append(bookingData.week)
				.append(" ")
				.append(bookingData.starttime)
				.append("~")
				.append(bookingData.endtime);
		dateTimeTxt.setText(dateTime.toString());
		
		if (StringUtils.isNotBlank(bookingData.gymname)) {
			gymNameTxt.setText(bookingData.gymname);
		} else {
			LinearLayout txtLayout = (LinearLayout)gymNameTxt.getParent();
			txtLayout.setVisibility(View.GONE);
			((LinearLayout)txtLayout.getParent()).getChildAt(5).setVisibility(View.GONE);
		}
		
		if (StringUtils.isNotBlank(bookingData.address)) {
			addressTxt.setText(bookingData.address);
		} else {
			LinearLayout txtLayout = (LinearLayout)addressTxt.getParent();
			txtLayout.setVisibility(View.GONE);
			((LinearLayout)txtLayout.getParent()).getChildAt(7).setVisibility(View.GONE);
		}
		
		// The card line joins the gym name, the card name and the status text. Only for status "T"
		// is the total count inserted before the status text, wrapped in a font tag that
		// Html.fromHtml renders in colour.
		String type = "";
		if (StringUtils.isNotBlank(bookingData.gymname)) {
			type += bookingData.gymname;
		}
		if (StringUtils.isNotBlank(bookingData.cardname)) {
			type += bookingData.cardname;
		}
		
		if ("T".equals(bookingData.status)) {
			if (StringUtils.isNotBlank(bookingData.allTimes)) {
				type += "<font color=\"#d74623\">" + bookingData.allTimes + "</font>次";
			}
			if (StringUtils.isNotBlank(bookingData.statustext)) {
				type += bookingData.statustext;
			}
		} else {
			if (StringUtils.isNotBlank(bookingData.statustext)) {
				type += bookingData.statustext;
			}
		}
		cardTypeTxt.setText(Html.fromHtml(type));
		
		if ("T".equals(bookingData.status)) {
			String times = "-";
			if (StringUtils.isNotBlank(bookingData.allTimes) 
					&& StringUtils.isNotBlank(bookingData.useTimes)) {
				// The remaining count is total minus used. For example, allTimes "10" and useTimes
				// "3" give "7". If either value is blank the placeholder "-" stays.
				times = ""+ ((Integer.valueOf(bookingData.allTimes) - Integer.valueOf(bookingData.useTimes)));
			}
			String txt = "剩余：<font color=\"#d74623\">"+times+"</font>次";
			remainTimeTxt.setText(Html.fromHtml(txt));
		} else {
			String validtime = "";
			if (StringUtils.isNotBlank(bookingData.validtime)) {
				// Only the part before the first space of validtime is parsed, and its year, month
				// and day are shown as the expiry date.
				int[] dateArray = Utils.getBirthday(bookingData.validtime.split(" ")[0]);
				validtime = "有效期：<font color=\"#d74623\">" 
						+ dateArray[0] + "年" + dateArray[1] + "月" + dateArray[2] + "日" + "</font>到期";
			}
			// Non-"T" cards get a different label and show an expiry line instead of a count. If
			// there is no validity date, that row is hidden.
			typeLable.setText("卡    类：");
			if (StringUtils.isNotBlank(validtime)) {
				remainTimeTxt.setText(Html.fromHtml(validtime));
			} else {
				remainTimeTxt.setVisibility(View.GONE);
			}
		}
	}
	
	class AddBookingTask extends AsyncTask<String, Void, Integer> {
		private ProgressDialog proDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(BookingActivity.this);  
			proDialog.setMessage("数据加载中");  
			proDialog.show();  
			// Back dismisses the progress dialog. Returning false lets the key event continue to
			// default handling.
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
			// Cleared first so that a result left over from an earlier submission cannot count as
			// success for this one.
			bookingResult = null;
			CommHttpClientUtil httpClient = new CommHttpClientUtil();
			
			HashMap<String, String> postdata = new HashMap<String, String>();
			
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", "YOUR_ENCRYPT_CODE");
			postdata.put("sid", params[0]);
			postdata.put("oid", params[1]);
			postdata.put("mobile", params[2]);
			// memberEncode comes from the app session rather than the Intent, so it reflects
			// whoever is signed in now.
			String memberEncode = (String) app.session.get("memberEncode");
			postdata.put("memberEncode", memberEncode);
			postdata.put("version", "1.0");
			
			// The map that is sent is the one ParserParams returns, not postdata itself.
			HashMap<String, String> parsedPostdata = CommHttpClientUtil.ParserParams(postdata);
			
			try {
				// The listener only assigns bookingResult. Parse exceptions are printed there and
				// leave it null, and the null check after the call turns that into RESULT_IOERROR.
				httpClient.makeHTTPRequest("https://api.fitness.example/api/gym/scheduleBooking.xhtml", parsedPostdata, null, new CommHttpClientUtil.OnResponseReceivedListener(){
					@Override
					public void onResponseReceived(InputStream response, int requestID) {
						try {
							bookingResult = serializer.read(SignAndCollection.class, response, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1);
				if (bookingResult == null)
					throw new IOException();
				return Constant.RESULT_SUCCESS;
			} catch (IOException e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			proDialog.dismiss();
			// Any non-blank error text from the server takes precedence. After that, only the
			// literal "true" result counts as a successful booking.
			if(result == Constant.RESULT_IOERROR){
				Log.e(TAG, "GetRegionListTask failure!");
				showDialog(Constant.NETWORK_ERROR);
			}else if(result == Constant.RESULT_SUCCESS){
				if (StringUtils.isNotBlank(bookingResult.error)) {
					showErrorDialog(BookingActivity.this, bookingResult.error);
				} else if ("true".equals(bookingResult.result)) {
					toSuccess();
				} else {
					showToast("预约失败");
				}
			}
		}
	}
	
	/**
	 * The success broadcast goes out before the success screen opens, and this form finishes so
	 * that back does not return to it.
	 */
	private void toSuccess() {
		// 发送预约成功广播
		Intent intent = new Intent();
		intent.setAction(Constant.ADD_BOOKING_SUCCESS);
		sendBroadcast(intent);
		
        startActivity(new Intent(BookingActivity.this, BookingSuccessActivity.class));
        finish();
	}
}
