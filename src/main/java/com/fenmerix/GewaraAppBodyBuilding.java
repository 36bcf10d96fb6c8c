/*
 * Application object that holds state shared by the app's screens and prepares the gym list at
 * startup. onCreate starts a background thread that parses gym names from a bundled XML asset and
 * saves them through the gym database service. Without waiting for that thread, init builds the
 * session map and activity list and fills the device, OS, model and client-version fields. The
 * device id comes from the first usable of several sources; if none is usable, a random id is kept
 * in preferences.
 */
package com.fenmerix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.fenmerix.db.service.Gym_db_service;
import com.fenmerix.model.Gym_db_model;
import com.fenmerix.model.Gym_model;
import com.fenmerix.util.AppUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class GewaraAppBodyBuilding extends Application {

	// 获得baidukey
		public static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";

		/**
		 * Created empty in init; ShowImage2Activity walks it on Back to finish the grid and viewer
		 * screens.
		 */
		public List<Activity> activityManager;

	// 初始化系统路径
	public String root = "/sdcard";


	

	
	public long DKEY_START_TIME;

	/**
	 * 当前屏选中的menu
	 */
	public int menuCurAct;

	/**
	 * 选择的城市
	 */
	public String citycode;

	/**
	 * 选择的日期
	 */
	public String selectDate;

	/**
	 * 设备ID
	 */
	public String deviceid;

	/**
	 * Android版本
	 */
	public String osVersion;

	/**
	 * 手机型号
	 */
	public String mobileType;

	/**
	 * client版本
	 */
	public String version;

	// session数据
	public HashMap<String, Object> session;
	
	public final String TAG = Constant.makeLogTag(GewaraAppBodyBuilding.class);

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Asset parsing and the database write run off the main thread, and init below runs at
		// once without waiting, so the gym table may still be empty while the first screen starts.
		new Thread() {
			public void run() {
				super.run();

				// 从配置文件中获得 健身房名称
				InputStream is;
				try {
					is = getAssets().open("gyms_list.xml");

					Serializer ser = new Persister();

					Gym_model gdm;
					Gym_db_service gds;
					
					try {
						// With strict set to false, Simple XML skips elements and attributes that
						// Gym_model does not map instead of failing the read.
						gdm = ser.read(Gym_model.class, is, false);
					} finally {
						// The stream is closed even when parsing throws; the exception then
						// reaches the catch blocks below and nothing is saved.
						is.close();
					}
					gds = new Gym_db_service(getApplicationContext());
					
					// A missing list skips the save. Otherwise each name becomes one Gym_db_model,
					// so three names give a three-element array passed to save in a single call.
					if (gdm != null && gdm.gymname != null) {
						
						Gym_db_model[] gym = new Gym_db_model[gdm.gymname.size()];
						
						int i = 0;
						for (String st : gdm.gymname) {
							gym[i] = new Gym_db_model (st);
							i++;
						}
						
						gds.save(gym); // db
					}
					

					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				
			}
		}.start();
		
		this.init();
	}

	/**
	 * The session map and activity list are built before the package lookup, so they exist even if
	 * it fails; in that case deviceid, osVersion, mobileType and version stay null.
	 */
	public void init() {
		session = new HashMap<String, Object>();

		activityManager = new ArrayList<Activity>();

		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// The same versionName is also copied into the version field further down.
			session.put("version", info.versionName);

			// 0为 未登陆
			session.put("user_state", Constant.USER_STATE_NORMAL);

			// 获得设备ID
			deviceid = this.readDeviceId();

			// Android版本
			osVersion = android.os.Build.VERSION.RELEASE;

			// 手机型号
			mobileType = android.os.Build.MODEL;
			// client版本
			if (info != null) {
				version = info.versionName;
			}
			
			setAppSource();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		

	}
	
	
	// 从meta-data中读取渠道来源
	void setAppSource(){

    	// The channel value goes into a static on Constant, so other code can read it without a
    	// Context.
    	Constant.APP_SOURCE = AppUtil.getMetaData(this);
		Utils.Log("APP_SOURCE = ", Constant.APP_SOURCE);

	}

	/**
	 * The id sources are tried in order: Wi-Fi MAC, telephony device id, ANDROID_ID, then a random
	 * id kept in preferences so it stays the same across launches. The fixed MAC that Android 6 and
	 * later report to every app counts as missing.
	 */
	private String readDeviceId() {
		WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		String id = wi.getMacAddress();
		if (id != null && !"02:00:00:00:00:00".equals(id)) {
			Utils.Log("requestCount", "mac:" + id);
			// Only the MAC has its separators removed, so a colon-separated MAC becomes a run of
			// twelve hex digits. Ids from the other sources are returned unchanged.
			return id.replace(".", "").replace(":", "").replace("-", "").replace("_", "");
		} else {
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
			// A value equal to Constant.SPECIAL_IMEI, like SPECIAL_ANDROID_ID below, is treated as
			// missing and falls through to the next source.
			if (id == null || Constant.SPECIAL_IMEI.equals(id)) {
				id = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				if (id == null || Constant.SPECIAL_ANDROID_ID.equals(id)) {

					SharedPreferences spf = this.getSharedPreferences("Gewara", Activity.MODE_PRIVATE);
					// A saved uid is reused, so the random id is made only once and stays the same
					// until the app's data is cleared.
					id = spf.getString("uid", null);
					if (id == null) {
						SharedPreferences.Editor editor = spf.edit();
						// A UUID with its dashes removed is a 32-character hex string.
						id = UUID.randomUUID().toString().replace("-", "");
						editor.putString("uid", id);
						editor.commit();
					}
					Utils.Log("requestCount", "uid:" + id);
				} else {
					Utils.Log("requestCount", "ANDROID_ID:" + id);
				}
			} else {
				Utils.Log("requestCount", "imei:" + id);
			}
			return id;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	

}
