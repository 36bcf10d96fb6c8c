/*
 * Shows two check boxes that mirror the sync_sina and sync_qq booleans in the SHARED preferences
 * file. Checking a box opens AuthorizeActivity with that box's WEIBO_FLAG_* value in the FLAG_SNS
 * extra. Unchecking it stores false and removes that service's saved AccessToken and AccessSecret
 * entries. onCreate finds the boxes, loads them and only then attaches listeners, and onResume
 * reloads both boxes whenever the screen comes back.
 */
package com.fenmerix.usercenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.more.AuthorizeActivity;
import com.fenmerix.util.Constant;
import com.fenmerix.util.Utils;

public class SyncSettingActivity extends BaseActivity {

	/**
	 * Passed only when sinaCheckBox starts authorization; the qqCheckBox path uses startActivity
	 * with no request code.
	 */
	public static final int AUTHORIZE_REQUEST_CODE = 1;

	public static final String TAG = SyncSettingActivity.class.getSimpleName();

	private CheckBox sinaCheckBox;
	private CheckBox qqCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_setting);
		// findViews must come first, because initViews dereferences both check box fields.
		findViews();
		initViews();
	}

	private void findViews() {
		sinaCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		qqCheckBox = (CheckBox) findViewById(R.id.checkBox2);
	}

	private void initViews() {
		SharedPreferences sp = getSharedPreferences(Constant.SHARED,
				Context.MODE_PRIVATE);
		// The boxes get their saved state before any listener is attached, so this first load
		// neither opens authorization nor clears tokens. The literal keys equal
		// Constant.SHARED_SYNC_SINA and SHARED_SYNC_QQ.
		sinaCheckBox.setChecked(sp.getBoolean("sync_sina", false));
		qqCheckBox.setChecked(sp.getBoolean("sync_qq", false));

		sinaCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							Intent intent = new Intent(SyncSettingActivity.this,
									AuthorizeActivity.class);
							intent.putExtra("FLAG_SNS",
									Constant.WEIBO_FLAG_SINA);
							startActivityForResult(intent,
									AUTHORIZE_REQUEST_CODE );
						} else {
							SharedPreferences sp = getSharedPreferences(
									Constant.SHARED, Context.MODE_PRIVATE);
							// One editor batches the flag and both removals, and commit writes
							// them synchronously; with WEIBO_FLAG_SINA = 1 the removed keys are
							// AccessToken1 and AccessSecret1.
							Editor editor = sp.edit();
							editor.putBoolean("sync_sina", false);
							// 取消同步时清除已保存的授权信息
							editor.remove("AccessToken"
									+ Constant.WEIBO_FLAG_SINA);
							editor.remove("AccessSecret"
									+ Constant.WEIBO_FLAG_SINA);
							editor.commit();
						}
					}
				});

		qqCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							Intent intent = new Intent(SyncSettingActivity.this,
									AuthorizeActivity.class);
							intent.putExtra("FLAG_SNS",
									Constant.WEIBO_FLAG_QQ);
							startActivity(intent);
						} else {
							SharedPreferences sp = getSharedPreferences(
									Constant.SHARED, Context.MODE_PRIVATE);
							Editor editor = sp.edit();
							// Same clearing as for sinaCheckBox, keyed with WEIBO_FLAG_QQ = 3, so
							// AccessToken3 and AccessSecret3 are removed.
							editor.putBoolean("sync_qq", false);
							// 取消同步时清除已保存的授权信息
							editor.remove("AccessToken"+Constant.WEIBO_FLAG_QQ);
							editor.remove("AccessSecret"+Constant.WEIBO_FLAG_QQ);
							editor.commit();
						}
					}
				});
	}

	/**
	 * 每次返回应用界面都重新判断一次当前的设置
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Utils.Log(TAG, sinaCheckBox.isChecked() + ","
				+ qqCheckBox.isChecked());
		SharedPreferences sp = getSharedPreferences(Constant.SHARED,
				Context.MODE_PRIVATE);
		// Listeners are attached by now, so setChecked runs them whenever the stored value differs
		// from the box. For example, a checked box with sync_sina false takes the unchecking
		// branch and removes the tokens. Right after onCreate the values already match and nothing
		// fires.
		sinaCheckBox.setChecked(sp.getBoolean("sync_sina", false));
		qqCheckBox.setChecked(sp.getBoolean("sync_qq", false));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
}
