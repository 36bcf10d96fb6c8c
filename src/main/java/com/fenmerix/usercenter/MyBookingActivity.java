/*
 * Shows the signed-in member's course bookings as a list. The list comes from a CourseBookingList
 * in the launching intent or, when none was passed, is fetched by GetCourseBookingListTask.
 * BookingAdapter renders each booking with a status badge that getState works out from the
 * booking's date and times. Tapping an active booking (status "Y") opens MyBookingDetailActivity.
 * A receiver registered in onCreate and unregistered in onDestroy hears of successful
 * cancellations and marks the matching row cancelled through changeBookingStatus, so this list
 * stays in step with the detail screen.
 */
package com.fenmerix.usercenter;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.model.CourseBooking;
import com.fenmerix.model.CourseBookingList;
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
import java.util.List;

public class MyBookingActivity extends BaseActivity {

	private TextView titleTxt;
	private Button nextBtn;
	private ListView bookingListView;
	/**
	 * Holds either the list passed in the intent or the one parsed by the background task;
	 * onPostExecute reads it after the task has written it.
	 */
	private CourseBookingList bookingList;
	private LayoutInflater inflater;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
	 * paired.
	 */
	private BroadcastReceiver cancelBookingReceiver;  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_booking);
		
		inflater = getLayoutInflater();
		
		titleTxt = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		bookingListView = (ListView) findViewById(R.id.my_booking_list);
		
		// A list handed over by the caller skips the network fetch; only a missing extra starts
		// GetCourseBookingListTask, which fills the adapter when it finishes.
		bookingList = (CourseBookingList) getIntent().getSerializableExtra("courseBookingList");
		if(bookingList != null){
			initBookingList(bookingList);
		}else{
			new GetCourseBookingListTask().execute();
		}
		
		
		titleTxt.setText("我的预约");
		nextBtn.setVisibility(View.GONE);
		
		bookingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the adapter's own list so the position matches what is displayed.
				// Only bookings with status "Y" open the detail screen; tapping any other booking
				// does nothing.
				BookingAdapter adapter = (BookingAdapter) parent.getAdapter();
				CourseBooking booking = adapter.bookingList.get(position);
				if("Y".equals(booking.status)){
					Intent intent = new Intent(MyBookingActivity.this,MyBookingDetailActivity.class);
					intent.putExtra("booking", booking);
					startActivity(intent);
				}
			}
		});
		
		cancelBookingReceiver = new BroadcastReceiver() {	

			@Override
			public void onReceive(Context context, Intent intent) {
				// The detail screen sends the cancelled booking's id under the "sid" extra.
				String sid = intent.getStringExtra("sid");
				changeBookingStatus(sid);
			}
		};
		this.registerReceiver(cancelBookingReceiver, new IntentFilter(Constant.CANCEL_BOOKING_SUCCESS));
	}

	/**
	 * Wraps the list in a new BookingAdapter each time, replacing any adapter set before.
	 */
	private void initBookingList(CourseBookingList bookingList) {
		BookingAdapter adapter = new BookingAdapter(bookingList.courseBookingList);
		bookingListView.setAdapter(adapter);
	}
	
	/**
	 * Finds the first booking whose id equals the given id and sets its status to "cancel_member".
	 * Any status other than "Y" renders as cancelled and blocks the tap, so notifyDataSetChanged
	 * redraws that row greyed out. An id with no match changes nothing but still triggers a
	 * redraw.
	 */
	private void changeBookingStatus(String cid){
		BookingAdapter adapter = (BookingAdapter) bookingListView.getAdapter();
		for(CourseBooking booking : adapter.bookingList){
			if(booking.id.equals(cid)){
				booking.status = "cancel_member";
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cancelBookingReceiver);
	}

	/**
	 * Fetches the member's bookings on a worker thread while a progress dialog is shown. It then
	 * hands the parsed list to initBookingList or shows the server's error text.
	 */
	class GetCourseBookingListTask extends AsyncTask<Void, Void, Integer> {

		private ProgressDialog proDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(MyBookingActivity.this);
			proDialog.setMessage("数据加载中");
			proDialog.show();
			// Back dismisses only the dialog; the task keeps running and still reaches
			// onPostExecute. Returning false leaves the key event unconsumed.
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
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpClient = new CommHttpClientUtil();
			HashMap<String,String> postdata = new HashMap<String,String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode", "YOUR_ENCRYPT_CODE");
			
			// The member identity comes from the app-wide session, and the whole parameter map is
			// passed through ParserParams before posting.
			String memberEncode = (String) BaseActivity.app.session.get("memberEncode");
			postdata.put("memberEncode", memberEncode);
			postdata.put("version", "1.0");
			
			HashMap<String, String> postdata1 = 
				CommHttpClientUtil.ParserParams(postdata);

			try {
				httpClient.makeHTTPRequest(
								"https://api.fitness-app.example/api/gym/getMyCourseBooking.xhtml", 
								postdata1, null,
								new CommHttpClientUtil.OnResponseReceivedListener() {

									public void onResponseReceived(InputStream response,
									int requestID) {
									try {							
										// The listener writes the parsed result straight into the
										// activity field; a parse failure is printed and leaves
										// the field unchanged.
										bookingList = 
											serializer.read(CourseBookingList.class,response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
						}, 1);
				// Any outcome that leaves bookingList null, whether a failed request or a parse
				// error swallowed in the listener, becomes an IOException so it takes the
				// RESULT_IOERROR path.
				if (bookingList == null) {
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
				// A successful request can still carry a server-side error message; a non-blank
				// error field is shown in a dialog and no adapter is set.
				if(StringUtils.isNotBlank(bookingList.error)){
					showErrorDialog(MyBookingActivity.this, bookingList.error);
				} else{
					initBookingList(bookingList);
				}
			}
		}
	}
	
	/**
	 * Parses both times as "yyyy-MM-dd HH:mm" and compares them with the current clock. At or
	 * after the end gives 已结束 (ended), before the end but at or after the start gives 已开始
	 * (started), and before the start gives 即将开始 (starting soon). For a 10:00 to 11:00 slot,
	 * checking at 10:30 gives 已开始, and checking at exactly 11:00 gives 已结束. A time that fails to
	 * parse yields an empty string.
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
	
	/**
	 * Caches one row's views so a recycled row skips the findViewById lookups; it travels with the
	 * row as its tag.
	 */
	class ViewHolder{
		TextView stateTxt;
		TextView titleNameTxt;
		TextView courseNameTxt;
		TextView gymNameTxt;
		TextView dateTimeTxt;
		TextView addressTxt;
		ImageView arrowImg;
	}
	
	class BookingAdapter extends BaseAdapter{
		
		/**
		 * Shared across calls and overwritten on every getView, so it only ever points at the
		 * holder of the row being bound.
		 */
		private ViewHolder holder;
		public List<CourseBooking> bookingList;
		
		
		public BookingAdapter(List<CourseBooking> bookingList) {
			super();
			this.bookingList = bookingList;
		}

		@Override
		public int getCount() {
			return bookingList.size();
		}

		@Override
		public Object getItem(int position) {
			return bookingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder as its tag; a new row is inflated and
			// its views are looked up once.
			if(convertView != null){
				holder = (ViewHolder) convertView.getTag();
			} else{
				convertView = inflater.inflate(R.layout.my_booking_item, null);
				holder = new ViewHolder();
				holder.stateTxt = (TextView) convertView.findViewById(R.id.my_booking_state);
				holder.titleNameTxt = (TextView) convertView.findViewById(R.id.my_booking_course_name);
				holder.courseNameTxt = (TextView) convertView.findViewById(R.id.booking_course_name);
				holder.gymNameTxt = (TextView) convertView.findViewById(R.id.booking_gym_name);
				holder.dateTimeTxt = (TextView) convertView.findViewById(R.id.booking_date_time);
				holder.addressTxt = (TextView) convertView.findViewById(R.id.booking_address);
				holder.arrowImg = (ImageView) convertView.findViewById(R.id.my_booking_item_arrow);
			}
			
			CourseBooking booking = bookingList.get(position);
			// Active bookings show the time-based badge with the arrow, and an ended one switches
			// to the grey background and hides the arrow. Every branch sets the background and the
			// arrow's visibility explicitly because a recycled row keeps whatever the previous
			// booking left.
			if("Y".equals(booking.status)){
				String state = getState(booking.playdate+" "+booking.starttime, booking.playdate+" "+booking.endtime);
				holder.stateTxt.setText(state);
				holder.stateTxt.setBackgroundResource(R.drawable.bk_comingsoon);
				
				holder.arrowImg.setVisibility(View.VISIBLE);
				if(state.equals("已结束")){
					holder.stateTxt.setBackgroundResource(R.drawable.bk_overcancel);
					holder.arrowImg.setVisibility(View.GONE);
				}
			} else{
				holder.stateTxt.setBackgroundResource(R.drawable.bk_overcancel);
				holder.stateTxt.setText("已取消");
				holder.arrowImg.setVisibility(View.GONE);
			}
			holder.titleNameTxt.setText(booking.specialname);
			// A blank field hides its own LinearLayout and also a sibling at a fixed index in the
			// grandparent layout: 3 here, 1 for the gym and the last child for the address. The
			// else branch makes both visible again, since a recycled row may have had them hidden
			// for an earlier booking. These indexes depend on the child order in my_booking_item.
			if(StringUtils.isBlank(booking.specialname)){
				LinearLayout courseNameLayout = (LinearLayout) holder.courseNameTxt.getParent();
				courseNameLayout.setVisibility(View.GONE);
				
				LinearLayout parentLayout = (LinearLayout) courseNameLayout.getParent(); 
				parentLayout.getChildAt(3).setVisibility(View.GONE);
			} else{
				((View) holder.courseNameTxt.getParent()).setVisibility(View.VISIBLE);
				((LinearLayout) holder.courseNameTxt.getParent().getParent()).getChildAt(3).setVisibility(View.VISIBLE);
				holder.courseNameTxt.setText(booking.specialname);
			}
			
			if(StringUtils.isBlank(booking.gymname)){
				LinearLayout gymNameLayout = (LinearLayout) holder.gymNameTxt.getParent();
				gymNameLayout.setVisibility(View.GONE);
				
				LinearLayout parentLayout = (LinearLayout) gymNameLayout.getParent(); 
				parentLayout.getChildAt(1).setVisibility(View.GONE);
			} else{
				((View) holder.gymNameTxt.getParent()).setVisibility(View.VISIBLE);
				((LinearLayout) holder.gymNameTxt.getParent().getParent()).getChildAt(1).setVisibility(View.VISIBLE);
				holder.gymNameTxt.setText(booking.gymname);
			}
			
			String dateTime = "";
			if(StringUtils.isNotBlank(booking.playdate)){
				// Utils.getBirthday splits playdate into an array read as year, month and day. The
				// text becomes "<year>年<month>月<day>日 <week> <start>-<end>", and a blank playdate
				// leaves the field empty.
				int []date = Utils.getBirthday(booking.playdate);
				dateTime = dateTime + date[0] + "年"+ date[1] + "月"+ date[2] + "日";
				dateTime = dateTime + " " + booking.week +" "+ booking.starttime + "-" + booking.endtime;
			} 
			holder.dateTimeTxt.setText(dateTime);
			
			if(StringUtils.isBlank(booking.address)){
				LinearLayout addressLayout = (LinearLayout) holder.addressTxt.getParent();
				addressLayout.setVisibility(View.GONE);
				
				LinearLayout parentLayout = (LinearLayout) addressLayout.getParent();
				parentLayout.getChildAt(parentLayout.getChildCount() - 1).setVisibility(View.GONE);
			} else{
				LinearLayout parentLayout = (LinearLayout) holder.addressTxt.getParent().getParent();
				((View) holder.addressTxt.getParent()).setVisibility(View.VISIBLE);
				parentLayout.getChildAt(parentLayout.getChildCount() - 1).setVisibility(View.VISIBLE);
				holder.addressTxt.setText(booking.address);	
			}
			// The tag is set on every bind, new rows included, so the next recycle finds this
			// holder.
			convertView.setTag(holder);
			return convertView;
		}
		
	}
}
