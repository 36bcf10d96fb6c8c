/*
 * Shows a map centred on the user's location from the app session, or on a default point, then
 * fetches nearby members from a web service in a background task and draws them as markers.
 * onCreate runs findViews, initViews and initData in that order, so the task reads coordinates
 * that initViews has already settled. The task stores the parsed list in mapMembers, and
 * onPostExecute hands that list to setOverlays. Every exit from the screen (popup entry, list
 * button or back key) finishes it with a result code the caller can use to tell them apart.
 */
package com.fenmerix.wala;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.GewaraAppBodyBuilding;
import com.fenmerix.R;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.CommHttpClientUtil.OnResponseReceivedListener;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.view.CustomListOverlay;
import com.fenmerix.view.MapItemStub;
import com.fenmerix.xml.SaxParserUtil;
import com.fenmerix.xml.model.MapMember;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlazaMapsActivity extends MapActivity implements LocationListener, OnClickListener{

	public GewaraAppBodyBuilding app;
	private MapView mapView;
	private MapController mapController;
	/**
	 * Longitude and latitude in degrees; both are null until initViews fills them from the session
	 * location or the defaults.
	 */
	private Double pointX,pointY;
	
	private GetNearUserTask getNearUserTask;
	
	private LayoutInflater mInflater;
	
	public String TAG;
	
	private ImageButton gps_or_walaList_btn;
	
	private LinearLayout alert_popup;
	private TextView about_wala_top_txt;
	
	private PopupWindow popup;
	private View popView;
	
	private TextView my_care_txt;
	private TextView my_near_txt;
	private TextView same_venue_txt;
	private TextView my_wala_txt;
	
	/**
	 * Filled by the response listener inside GetNearUserTask; it stays null when no response
	 * stream arrives, which the task reports as a network failure.
	 */
	private List<MapMember> mapMembers;
	private MyLocationOverlay myLocationOverlay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plaza_maps);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = (GewaraAppBodyBuilding) this.getApplication();
		TAG = Constant.makeLogTag(getClass());
		findViews();
		initViews();
		initData();
	}

	private void findViews() {
		alert_popup = (LinearLayout) findViewById(R.id.alert_popup);
		about_wala_top_txt = (TextView) findViewById(R.id.about_wala_top_txt);
		mapView = (MapView) findViewById(R.id.plaza_mapview);
		gps_or_walaList_btn = (ImageButton) findViewById(R.id.walaList_btn);
	}

	private void initViews() {
		about_wala_top_txt.setText("附近");
		popView = mInflater.inflate(R.layout.popup_about_wala, null);
		my_care_txt = (TextView) popView.findViewById(R.id.my_care);
		my_near_txt = (TextView) popView.findViewById(R.id.my_near);
		my_wala_txt = (TextView) popView.findViewById(R.id.my_wala);
		same_venue_txt = (TextView) popView.findViewById(R.id.same_venue);
		my_care_txt.setOnClickListener(this);
		my_near_txt.setOnClickListener(this);
		same_venue_txt.setOnClickListener(this);
		my_wala_txt.setOnClickListener(this);
		// The last argument makes the popup focusable; together with the background drawable set
		// below, this lets a touch outside the popup dismiss it.
		popup = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot));
		alert_popup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The nearby entry is highlighted because this map is the nearby view, matching
				// the heading text set above.
				popView.findViewById(R.id.my_near).setBackgroundResource(R.drawable.pop_choosed_bg);
				popup.setAnimationStyle(R.style.popupAnimation);  
				View parentView =(View) v.getParent();				
				// Anchored top-centre, with the y offset 10 pixels past the bottom of the clicked
				// view's parent: a parent bottom of 80 puts the popup's top at 90.
				popup.showAtLocation(parentView,Gravity.CENTER | Gravity.TOP,0,parentView.getBottom()+10);  
			}
		});
		gps_or_walaList_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_OK here is distinct from the numbered codes 1 to 4 used by the popup
				// entries and the back key.
				setResult(RESULT_OK);
				finish();
			}
		});
		mapView.setBuiltInZoomControls(true);// 显示内置的缩放控件
		mapView.displayZoomControls(true);// 设置显示缩放的控件
		mapView.setSatellite(false); // 不使用卫星视图
		mapController = mapView.getController(); // 得到mapView的控制权,可以用它控制和驱动平移和缩放
		mapController.setZoom(16);
		// The session may hold no location; in that case both coordinates stay null and the
		// defaults below apply.
		Location location = (Location) app.session.get("gps_cur_location");
		if(location != null){
			pointX = location.getLongitude();
			pointY = location.getLatitude();
		}
		if (pointX == null || pointY == null) {
			// 没有定位结果时使用默认坐标
			pointX = Constant.POINTX_DEFAULT;
			pointY = Constant.POINTY_DEFAULT;
		}
		// GeoPoint takes integer microdegrees with latitude first, so latitude 31.2304 becomes
		// 31230400; the int cast truncates digits past the sixth decimal place.
		GeoPoint gp = new GeoPoint((int) (pointY * 1e6), (int) (pointX * 1e6));
		mapController.setCenter(gp);
		mapView.getController().animateTo(gp);
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
		// Clearing first leaves the location overlay alone on the map; setOverlays adds the member
		// markers on top once the task finishes.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(myLocationOverlay);
	}

	private void initData() {
		getNearUserTask = new GetNearUserTask();
		getNearUserTask.execute((Void)null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the compass and location updates enabled in initViews stop with the screen
		myLocationOverlay.disableCompass();
		myLocationOverlay.disableMyLocation();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// -3: the nearby-members request failed
		return id == Constant.NETWORK_ERROR ? BaseActivity.networkErrorDialog(this) : super.onCreateDialog(id);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		} else{
			return super.onKeyUp(keyCode, event);
		}
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Location callbacks are ignored: the map centre is fixed from the session at creation, and
	 * MyLocationOverlay follows the position on its own.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/**
	 * Builds one marker per member and a stub list in the same order, so item i and stub i
	 * describe the same member.
	 */
	private void setOverlays(List<MapMember> list) {
		CustomListOverlay memberOverlay = new CustomListOverlay(this, mapView, true);
		List<MapItemStub> stubs = new ArrayList<MapItemStub>();
		double latitude,longitude;
		MapMember member;
		for (int i = 0; i < list.size(); i++) {
			member = list.get(i);
			// pointy holds latitude and pointx longitude, mirroring the activity's own fields;
			// Double.parseDouble throws NumberFormatException for a non-numeric value.
			latitude = Double.parseDouble(member.pointy);
			longitude = Double.parseDouble(member.pointx);
			GeoPoint memberPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
			OverlayItem item = new OverlayItem(memberPoint, null, null);
			memberOverlay.addOverlayItem(item);
			int flag;
			// Flag 0 marks the signed-in user's own marker, 1 everyone else.
			if(member.memberid.equals(app.session.get("memberID"))){
				flag = 0;
			}else{
				flag = 1;
			}
			stubs.add(new MapItemStub(member.logo, member.nickname, member.body, member.memberid, flag));
			memberOverlay.setStubs(stubs);
		}
		mapView.getOverlays().add(memberOverlay);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reports the same code 2 as the nearby popup entry.
			setResult(2);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Each entry closes the popup if it is open, then finishes with its own code: my_care 1,
		// my_near 2, same_venue 3, my_wala 4.
		switch (v.getId()) {
		case R.id.same_venue:
			if(popup.isShowing()){
				popup.dismiss();
			}
			setResult(3);
			finish();
			break;
		case R.id.my_near:
			if(popup.isShowing()){
				popup.dismiss();
			}
			setResult(2);
			finish();
			break;
		case R.id.my_care:
			if(popup.isShowing()){
				popup.dismiss();
			}
			setResult(1);
			finish();
			break;
		case R.id.my_wala:
			if(popup.isShowing()){
				popup.dismiss();
			}
			setResult(4);
			finish();
			break;
		default:
			break;
		}
	}
	class GetNearUserTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			// encryptCode is the MD5 of the key string followed by the secret string.
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			// The coordinates go out as String.valueOf of the Double, for example "121.4737"; they
			// are non-null here because initViews set them before initData started this task.
			postdata.put("pointx", String.valueOf(pointX));
			postdata.put("pointy", String.valueOf(pointY));
			postdata.put("R", "5000");
			postdata.put("from", "0");
			postdata.put("maxnum", "30");
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				// The listener asks SaxParserUtil to turn each member element of the response into
				// a MapMember; request ID 1 is passed along with it.
				httpUtil.makeHTTPRequest(
						"https://api.fitness-service.example/api/mobile/nearUserList.xhtml",
						postdata, null,
						new OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {

								if (response != null) {
									mapMembers = SaxParserUtil.<MapMember>getParseListObject(
											MapMember.class, MapMember.getParserPropertyMap(),
											"member", response);
								}
							}
						}, 1);
				// A list that is still null when makeHTTPRequest returns, whatever the cause, goes
				// through the IOException handler so that it reports RESULT_IOERROR.
				if(mapMembers == null){
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;// 网络访问失败
			}
			return Constant.RESULT_SUCCESS;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// This method runs on the UI thread, so the dialog and the map overlays are touched
			// only here and never in doInBackground.
			if(result == Constant.RESULT_IOERROR){//网络访问失败
				showDialog(Constant.NETWORK_ERROR);
			}else if(result == Constant.RESULT_SUCCESS){
				setOverlays(mapMembers);// 绘制到地图上
			}
		}
	}
}
