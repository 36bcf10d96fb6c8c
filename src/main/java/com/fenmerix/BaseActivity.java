/*
 * Base screen for the app. onCreate registers each activity in the application's activityManager
 * and onDestroy removes it, so clearActivities and ExitApp can reach every open screen. Subclasses
 * call AddFootMenuView to lay the four-button bar over their layout, then MenuSelceted to mark
 * their own tab. Taps go through openMenu, which checks the session's login state before opening
 * user center. Location fixes delivered by the LocationManager built in onCreate end in
 * onLocationChanged, which stores the newest fix in the session for other screens.
 */
package com.fenmerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenmerix.location.LocationManager;
import com.fenmerix.location.activity.LocationActivity;
import com.fenmerix.main.BodyBuildingVenueListAct;
import com.fenmerix.more.MoreActivity;
import com.fenmerix.usercenter.UserCenterActivity;
import com.fenmerix.util.Constant;
import com.fenmerix.wala.AboutWalasActivity;
import com.fenmerix.wala.LoginActivity;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 所有界面的父类：会话、界面管理、底部导航、定位、提示框
 */
public class BaseActivity extends LocationActivity {
	/**
	 * Static and set again by every onCreate; all screens reach the session, activityManager and
	 * menuCurAct through it.
	 */
	public static GewaraAppBodyBuilding app;

	protected String TAG = getClass().getSimpleName();

	protected Serializer serializer = new Persister();

	/** 取消下载 */
	public static volatile boolean bCancleDownload = false;

	/**
	 * A request code of its own, so onActivityResult can tell the login started by the footer
	 * apart from other results.
	 */
	private static final int MENU_LOGIN_REQUEST_CODE = 0x2020;

	/**
	 * Button ids in tab order. openMenu maps index 0 to the venue list, 1 to AboutWalasActivity, 2
	 * to user center and 3 to MoreActivity.
	 */
	private static final int[] MENU_IDS = { R.id.btn_menu0, R.id.btn_menu1, R.id.btn_menu2, R.id.btn_menu3 };

	/**
	 * Stays -1 until MenuSelceted runs, so until then no tab counts as the current one and every
	 * tab opens its screen.
	 */
	private int curMenu = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (GewaraAppBodyBuilding) getApplication();
		app.activityManager.add(this);
		mLocationManager = new LocationManager(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here keeps finished screens out of clearActivities.
		app.activityManager.remove(this);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 错误提示框，可在后台线程调用 */
	public void showErrorDialog(final Activity act, final String message) {
		// The dialog is built and shown on act's UI thread whatever thread calls this, and it
		// belongs to act's window rather than this one.
		act.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(act).setMessage(message).setPositiveButton(R.string.confirm, null).show();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == Constant.NETWORK_ERROR) {
			// Reached through showDialog(Constant.NETWORK_ERROR); every other id falls through to
			// Activity's default.
			return networkErrorDialog(this);
		}
		return super.onCreateDialog(id);
	}

	/** 网络错误提示框 (also for the map screen, which is no BaseActivity) */
	public static Dialog networkErrorDialog(Context context) {
		return new AlertDialog.Builder(context).setTitle(R.string.network_error_title)
				.setMessage(R.string.network_error_message).setPositiveButton(R.string.confirm, null).create();
	}

	/** 加载底部导航 */
	public void AddFootMenuView(Activity act) {
		View foot = act.getLayoutInflater().inflate(R.layout.footview2, null);
		// addContentView adds the bar on top of the existing layout, pinned to the bottom by
		// Gravity.BOTTOM, so it can cover the lowest part of the content.
		act.addContentView(foot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		for (int i = 0; i < MENU_IDS.length; i++) {
			// Each listener captures its own copy of the index; the loop variable itself cannot be
			// captured.
			final int index = i;
			foot.findViewById(MENU_IDS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openMenu(index);
				}
			});
		}
	}

	/** 标记当前菜单 */
	public void MenuSelceted(int index) {
		curMenu = index;
		app.menuCurAct = index;
		for (int i = 0; i < MENU_IDS.length; i++) {
			// Looks the buttons up in this activity's own views, so AddFootMenuView must already
			// have run on this activity, or findViewById returns null and this call throws.
			findViewById(MENU_IDS[i]).setSelected(i == index);
		}
	}

	private void openMenu(int index) {
		// Tab 0 is not compared with curMenu. It always returns to the venue list unless this
		// screen is the venue list.
		if (index == 0) {
			if (!(this instanceof BodyBuildingVenueListAct)) {
				backToMainActivity();
			}
		} else if (index != curMenu) {
			Integer user_state = (Integer) app.session.get(Constant.USER_STATE_KEY);
			// A missing state (null) counts as logged out. Only tab 2 needs a login; tabs 1 and 3
			// open either way.
			if (index == 2 && (user_state == null || user_state != Constant.USER_STATE_LOGIN)) {
				startActivityForResult(new Intent(this, LoginActivity.class), MENU_LOGIN_REQUEST_CODE);
			} else {
				startActivity(new Intent(this, index == 1 ? AboutWalasActivity.class
						: index == 2 ? UserCenterActivity.class : MoreActivity.class));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 from the footer's login continues to user center. Any other result,
		// such as backing out, leaves the user here.
		if (requestCode == MENU_LOGIN_REQUEST_CODE && resultCode == 10) {
			startActivity(new Intent(this, UserCenterActivity.class));
		}
	}

	/** 回到场馆列表 */
	public void backToMainActivity() {
		Intent intent = new Intent(this, BodyBuildingVenueListAct.class);
		// CLEAR_TOP finishes screens above an existing venue list, and SINGLE_TOP reuses that
		// instance instead of creating another; finish() then closes this screen as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/** 关闭所有界面 */
	public void clearActivities() {
		for (Activity act : app.activityManager) {
			act.finish();
		}
	}

	/** 退出应用 */
	public void ExitApp() {
		clearActivities();
		// The process is killed right after finish() is requested on every screen.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** 最近一次位置 */
	public Location getLastLocation() {
		android.location.LocationManager lm = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		// Only enabled providers are read, and the fix with the largest getTime() wins. The result
		// is null when no provider has a fix.
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		return last;
	}

	@Override
	public void onLocationChanged(Location location) {
		// A null fix is ignored, so the last good fix stays in the session.
		if (location != null) {
			app.session.put(Constant.GPS_CUR_LOCATION, location);
		}
	}
}
