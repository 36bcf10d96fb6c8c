/*
 * Shows one booking passed in the "booking" intent extra and lets the member cancel it through
 * CancelBookingTask. onCreate looks up the views, reads the extra and then fills the views, in
 * that order because initViews needs both. The cancel button is disabled up front when the status
 * is not "Y" or the end time has passed. After the server confirms a cancellation, the screen
 * greys out the button, sets the booking's status to "cancel_member" and broadcasts
 * CANCEL_BOOKING_SUCCESS with the booking id, which MyBookingActivity uses to update its list.
 */
package com.fenmerix.usercenter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.model.CourseBooking;
import com.fenmerix.model.SignAndCollection;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MyBookingDetailActivity extends BaseActivity {

	private TextView titleTxt;
	private TextView titleNameTxt;
	private TextView courseNameTxt;
	private TextView gymNameTxt;
	private TextView dateTimeTxt;
	private TextView addressTxt;
	private Button nextBtn;
	private Button cancelBtn;
	/**
	 * Read from the intent in initData; initViews and the cancel task both use it, and the task
	 * changes its status on success.
	 */
	private CourseBooking booking;
	private LinearLayout cancelLayout;
	private TextView hintTxt;
	/**
	 * Reset at the start of each cancel request and filled by the response listener.
	 */
	private SignAndCollection cancelResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_booking_detail);

		findViews();
		initData();
		initViews();
	}

	private void findViews() {
		titleTxt = (TextView) findViewById(R.id.top_title);
		titleNameTxt = (TextView) findViewById(R.id.my_booking_course_name);
		courseNameTxt = (TextView) findViewById(R.id.booking_course_name);
		gymNameTxt = (TextView) findViewById(R.id.booking_gym_name);
		dateTimeTxt = (TextView) findViewById(R.id.booking_date_time);
		addressTxt = (TextView) findViewById(R.id.booking_address);
		nextBtn = (Button) findViewById(R.id.btn_next);
		cancelBtn = (Button) findViewById(R.id.booking_cancel);
		cancelLayout = (LinearLayout) findViewById(R.id.booking_cancel_layout);
		hintTxt = (TextView) findViewById(R.id.booking_detail_hint);
	}
	
	private void initData(){
		booking = (CourseBooking)getIntent().getSerializableExtra("booking");
	}

	private void initViews() {
		titleTxt.setText("我的预约");
		titleNameTxt.setText(booking.specialname);
		if(StringUtils.isNotBlank(booking.specialname)){
			courseNameTxt.setText(booking.specialname);
		} else{
			// Each blank field hides its own LinearLayout and a sibling at a fixed index in the
			// grandparent: 3 for the course name, 1 for the gym and 7 for the address. These
			// indexes depend on the child order in my_booking_detail.
			LinearLayout txtLayout = (LinearLayout) courseNameTxt.getParent();
			txtLayout.setVisibility(View.GONE);
			LinearLayout parentLayout = (LinearLayout) txtLayout.getParent();
			parentLayout.getChildAt(3).setVisibility(View.GONE);
		}
		
		if(StringUtils.isNotBlank(booking.gymname)){
			gymNameTxt.setText(booking.gymname);
		} else{
			LinearLayout txtLayout = (LinearLayout) gymNameTxt.getParent();
			txtLayout.setVisibility(View.GONE);
			LinearLayout parentLayout = (LinearLayout) txtLayout.getParent();
			parentLayout.getChildAt(1).setVisibility(View.GONE);
		}
		
		String dateTime = "";
		// The array from Utils.getBirthday is read as year, month and day, then joined with the
		// week label and the start and end times.
		int []date = Utils.getBirthday(booking.playdate);
		dateTime = dateTime + date[0] + "年"+ date[1] + "月"+ date[2] + "日";
		dateTime = dateTime + " " + booking.week +" "+ booking.starttime + "-" + booking.endtime;
		dateTimeTxt.setText(dateTime);
		
		if(StringUtils.isNotBlank(booking.address)){
			addressTxt.setText(booking.address);	
		} else{
			LinearLayout txtLayout = (LinearLayout) addressTxt.getParent();
			txtLayout.setVisibility(View.GONE);
			LinearLayout parentLayout = (LinearLayout) txtLayout.getParent();
			parentLayout.getChildAt(7).setVisibility(View.GONE);
		}
		
		nextBtn.setVisibility(View.GONE);
		// The listener is attached before the status checks below. setOnClickListener makes the
		// button clickable, so the later setClickable(false) calls are what leave a cancelled or
		// ended booking's button inert.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new CancelBookingTask().execute(booking.id); 
			}
		});
		
		if(!"Y".equals(booking.status)){
			cancelBtn.setText("已取消");
			cancelBtn.setTextColor(Color.parseColor("#bcbec0"));
			cancelBtn.setClickable(false);
			hintTxt.setVisibility(View.GONE);
			cancelBtn.setBackgroundResource(R.drawable.btn_bookingcancel);
		}else{
		// Only an active booking is checked against the clock. 已结束 (ended) disables cancelling,
		// while a started or upcoming booking keeps the button live.
		String state = getState(booking.playdate+" "+booking.starttime, booking.playdate+" "+booking.endtime);
		if("已结束".equals(state)){
			cancelBtn.setText("已结束");
			cancelBtn.setClickable(false);
			cancelBtn.setTextColor(Color.parseColor("#bcbec0"));
			hintTxt.setVisibility(View.GONE);
			cancelBtn.setBackgroundResource(R.drawable.btn_bookingcancel);
		}}
	}

	/**
	 * Posts the cancel request for the id given as params[0], sent as "cid", and updates this
	 * screen and the booking list on success.
	 */
	class CancelBookingTask extends AsyncTask<String, Void, Integer> {

		private ProgressDialog proDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(MyBookingDetailActivity.this);
			proDialog.setMessage("数据加载中");
			proDialog.show();
			proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}

			});
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Cleared first so a result left from an earlier tap cannot pass the null check below.
			cancelResult = null;
			CommHttpClientUtil httpClient = new CommHttpClientUtil();
			HashMap<String,String> postdata = new HashMap<String,String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode", "YOUR_ENCRYPT_CODE");
			postdata.put("cid", params[0]);
			
			String memberEncode = (String) BaseActivity.app.session.get("memberEncode");
			postdata.put("memberEncode", memberEncode);
			postdata.put("version", "1.0");
			
			HashMap<String, String> postdata1 = 
				CommHttpClientUtil.ParserParams(postdata);

			try {
				httpClient.makeHTTPRequest(
								"https://api.fitness-app.example/api/gym/cancelBooking.xhtml", 
								postdata1, null,
								new CommHttpClientUtil.OnResponseReceivedListener() {

									public void onResponseReceived(InputStream response,
									int requestID) {
									try {							
										cancelResult = 
											serializer.read(SignAndCollection.class,response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
						}, 1);
				// A missing response, or a parse error swallowed in the listener, leaves
				// cancelResult null and is reported as RESULT_IOERROR.
				if (cancelResult == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			proDialog.dismiss();
			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "GetRegionListTask failure!");
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				// There are three outcomes: a non-blank error shows the server's message, result
				// "true" marks the booking cancelled, and anything else shows a 取消预约失败 (cancel
				// failed) toast.
				if(StringUtils.isNotBlank(cancelResult.error)){
					showErrorDialog(MyBookingDetailActivity.this, cancelResult.error);
				} else{
					if("true".equals(cancelResult.result)){
						booking.status = "cancel_member";
						cancelBtn.setText("已取消");
						cancelBtn.setClickable(false);
						cancelBtn.setTextColor(Color.parseColor("#bcbec0"));
						hintTxt.setVisibility(View.GONE);
						cancelBtn.setBackgroundResource(R.drawable.btn_bookingcancel);
						// The broadcast carries the id under "sid", the key the list screen's
						// receiver reads.
						Intent intent = new Intent();
						intent.setAction(Constant.CANCEL_BOOKING_SUCCESS);
						intent.putExtra("sid", booking.id);
						sendBroadcast(intent);
					} else{
						showToast("取消预约失败");
					}
				}
			}
		}
	}
	
	/**
	 * Applies the same rules as the list screen's getState: ended at or after the end time,
	 * started at or after the start time, and upcoming before it. An empty string is returned when
	 * either time fails to parse.
	 */
	private String getState(String startTime,String endTime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date endDate;
		Date startDate;
		try {
			endDate = sdf.parse(endTime);
			startDate = sdf.parse(startTime);
			if (System.currentTimeMillis() - endDate.getTime() >= 0)
			{
				return "已结束";
			} else if (System.currentTimeMillis() - endDate.getTime() < 0)
			{
				if (System.currentTimeMillis() - startDate.getTime() >= 0 )
				{
					return "已开始";
				} else if (System.currentTimeMillis() - startDate.getTime() < 0)
				{
					return "即将开始";
				}
			}			
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return "";
	}
}
