/*
 * Shows nearby members on a map. onCreate centres the map on the session's location or a default
 * point, then starts GetNearUserTask. That task posts the point and parses the XML reply into
 * mapMembers. onPostExecute either shows the network error dialog or passes the list to
 * setOverlays, which adds one marker and one stub per member. The popup entries, list button and
 * back key only set a result code and finish, so the caller does the navigation.
 */
package com.fenmerix.wala;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.CommHttpClientUtil.OnResponseReceivedListener;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.view.BaiduCustomListOverlay;
import com.fenmerix.view.MapItemStub;
import com.fenmerix.xml.SaxParserUtil;
import com.fenmerix.xml.model.MapMember;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 附近的人 (百度地图, 无 Google 地图时使用). Result codes as PlazaMapsActivity: 1 my_care, 2 my_near or
 * back key, 3 same_venue, 4 my_wala, RESULT_OK for the list button.
 */
public class BaiduPlazaMapsActivity extends BaseActivity implements OnClickListener {

	private MapView mapView;
	/**
	 * pointX holds the longitude and pointY the latitude, in degrees; the task's request reads
	 * both.
	 */
	private Double pointX, pointY;
	private PopupWindow popup;
	private View popView;
	/**
	 * Written by the response listener inside the task and read in onPostExecute; it stays null
	 * when nothing was parsed.
	 */
	private List<MapMember> mapMembers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_plaza_maps);
		((TextView) findViewById(R.id.about_wala_top_txt)).setText("附近");
		mapView = (MapView) findViewById(R.id.plaza_mapview);

		popView = getLayoutInflater().inflate(R.layout.popup_about_wala, null);
		popView.findViewById(R.id.my_care).setOnClickListener(this);
		popView.findViewById(R.id.my_near).setOnClickListener(this);
		popView.findViewById(R.id.same_venue).setOnClickListener(this);
		popView.findViewById(R.id.my_wala).setOnClickListener(this);
		// Focusable, so the popup takes key and touch input while it shows.
		popup = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A background drawable lets the popup close on outside touches and the back key.
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot));
		((LinearLayout) findViewById(R.id.alert_popup)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the nearby entry as the current choice before the popup opens.
				popView.findViewById(R.id.my_near).setBackgroundResource(R.drawable.pop_choosed_bg);
				popup.setAnimationStyle(R.style.popupAnimation);
				View parentView = (View) v.getParent();
				// Centred horizontally, 10 px below the bottom of the clicked view's parent.
				popup.showAtLocation(parentView, Gravity.CENTER | Gravity.TOP, 0, parentView.getBottom() + 10);
			}
		});
		((ImageButton) findViewById(R.id.walaList_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		Location location = (Location) app.session.get("gps_cur_location");
		if (location != null) {
			pointX = location.getLongitude();
			pointY = location.getLatitude();
		} else {
			// 没有定位结果时使用默认坐标
			pointX = Constant.POINTX_DEFAULT;
			pointY = Constant.POINTY_DEFAULT;
		}
		mapView.getController().setZoom(16);
		// GeoPoint takes integer microdegrees with the latitude first: a latitude of 31.5 becomes
		// 31500000, and the cast truncates toward zero.
		mapView.getController().setCenter(new GeoPoint((int) (pointY * 1e6), (int) (pointX * 1e6)));
		// Started only after the point is fixed, because the request sends pointX and pointY.
		new GetNearUserTask().execute((Void) null);
	}

	/**
	 * 会员位置: pointy 纬度, pointx 经度
	 */
	private void setOverlays(List<MapMember> list) {
		BaiduCustomListOverlay overlay = new BaiduCustomListOverlay(this, mapView,
				getResources().getDrawable(R.drawable.map_icon));
		List<MapItemStub> stubs = new ArrayList<MapItemStub>();
		for (MapMember member : list) {
			// Same microdegree conversion as in onCreate; a null or non-numeric coordinate makes
			// parseDouble throw and ends this call.
			GeoPoint point = new GeoPoint((int) (Double.parseDouble(member.pointy) * 1E6),
					(int) (Double.parseDouble(member.pointx) * 1E6));
			overlay.addOverlayItem(new OverlayItem(point, null, null));
			// Flag 0 marks the signed-in member's own entry and 1 everyone else; stubs are added
			// in the same order as the markers.
			int flag = member.memberid.equals(app.session.get("memberID")) ? 0 : 1;
			stubs.add(new MapItemStub(member.logo, member.nickname, member.body, member.memberid, flag));
		}
		overlay.setStubs(stubs);
		mapView.getOverlays().add(overlay);
	}

	@Override
	public void onBackPressed() {
		// The back key gives result 2, the same as choosing the nearby entry.
		setResult(2);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Dismissed before finish so the popup window does not outlive the activity.
		if (popup.isShowing()) {
			popup.dismiss();
		}
		switch (v.getId()) {
		case R.id.my_care:
			setResult(1);
			break;
		case R.id.my_near:
			setResult(2);
			break;
		case R.id.same_venue:
			setResult(3);
			break;
		case R.id.my_wala:
			setResult(4);
			break;
		}
		finish();
	}

	class GetNearUserTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			// encryptCode is the StringUtils.md5 of the key string followed by the secret string.
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			// String.valueOf of the Double coordinates, so they are sent in Java's decimal form.
			postdata.put("pointx", String.valueOf(pointX));
			postdata.put("pointy", String.valueOf(pointY));
			postdata.put("R", "5000");
			postdata.put("from", "0");
			postdata.put("maxnum", "30");
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				// Member elements of the reply become MapMember objects; a null stream leaves
				// mapMembers unchanged.
				httpUtil.makeHTTPRequest("https://api.fitness-service.example/api/mobile/nearUserList.xhtml",
						postdata, null, new OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response, int requestID) {
								if (response != null) {
									mapMembers = SaxParserUtil.<MapMember>getParseListObject(MapMember.class,
											MapMember.getParserPropertyMap(), "member", response);
								}
							}
						}, 1);
				// A null list here is handled like a network failure, whether no reply came or
				// nothing was parsed.
				if (mapMembers == null) {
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
			// Runs on the main thread, so the dialog and the map changes are made there.
			if (result == Constant.RESULT_IOERROR) {
				showDialog(Constant.NETWORK_ERROR);
			} else {
				setOverlays(mapMembers);
			}
		}
	}
}
