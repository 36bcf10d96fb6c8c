/*
 * Runs the login screen, which signs a user in either with an account and password or through
 * Sina, QQ or Taobao authorisation. A form login goes through loginAll's validation into
 * GetUserLoginTask. A Sina or Taobao login comes back in onActivityResult with a user id. A QQ
 * login comes back as a broadcast to AuthReceiver, which looks up the openid and posts it to the
 * handler built in initData. Both login tasks write the member data into app.session, broadcast
 * "login_success", set result 10 and finish. The receiver is registered in onCreate and removed in
 * onDestroy, and the handler must exist before any QQ broadcast arrives.
 */
package com.fenmerix.wala;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.GewaraAppBodyBuilding;
import com.fenmerix.R;
import com.fenmerix.more.AuthorizeActivity;
import com.fenmerix.more.AuthorizeTaoBaoActivity;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.SharedPrefrence;
import com.fenmerix.util.StringUtils;
import com.fenmerix.util.Utils;
import com.fenmerix.xml.CommSAXParserUtil;
import com.fenmerix.xml.SaxParserUtil;
import com.fenmerix.xml.model.LoginFeed;
import com.fenmerix.xml.model.TDMember;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Request codes tell onActivityResult which child screen returned: SIGN for registration,
	 * AUTHORIZE shared by Sina and Taobao, which are then told apart by the FLAG_SNS extra.
	 */
	public static final int SIGN_REQUEST_CODE = 1;
	public static final int AUTHORIZE_REQUEST_CODE = 2;
	private Button backBtn, nextBtn;
	private EditText accountEt, passwordEt;

	private ImageView imgLoginQQ, imgLoginSina, imgLoginTaoBao;
	private Button loginBtn;
	private TextView topTitle;
	/**
	 * account and password hold the trimmed field values at the moment a form login starts;
	 * GetUserLoginTask.onPostExecute reads them again to store them in the session.
	 */
	private String account;
	private String password;
	/**
	 * Longitude and latitude copied from the session location; both stay null when no location is
	 * stored, and then no coordinates are posted.
	 */
	private Double pointX, pointY;
	/**
	 * Written by the response listeners during the background request and read in onPostExecute;
	 * null after the request is treated as failure.
	 */
	private LoginFeed loginFeed;
	private TDMember TDmember;
	private ProgressDialog mProgressDialog;
	private Animation shakeAnimation;
	private CheckBox cbRecordPwd;

	/**
	 * 是否是第三方帐号登录
	 */
	public static boolean isTDLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Loaded once and reused for every validation failure in loginAll.
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

		findViews();
		// Must run after findViews, because it fills accountEt from the stored preferences.
		initViews();
		// Creates the handler that AuthReceiver posts to, so it must run before any QQ result can
		// arrive.
		initData();

		registerIntentReceivers();
		mTencentOpenAPI = new TencentOpenAPI();
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		imgLoginQQ = (ImageView) findViewById(R.id.imgLogin3rd_qq);
		imgLoginSina = (ImageView) findViewById(R.id.imgLogin3rd_sina);
		imgLoginTaoBao = (ImageView) findViewById(R.id.imgLogin3rd_taobao);
		loginBtn = (Button) findViewById(R.id.login_btn);

		nextBtn.setOnClickListener(this);
		imgLoginQQ.setOnClickListener(this);
		imgLoginSina.setOnClickListener(this);
		imgLoginTaoBao.setOnClickListener(this);
		loginBtn.setOnClickListener(this);

		cbRecordPwd = (CheckBox) findViewById(R.id.cb_recordpwd);
		accountEt = (EditText) findViewById(R.id.login_account);
		passwordEt = (EditText) findViewById(R.id.login_password);
	}

	private void initViews() {
		backBtn.setVisibility(View.INVISIBLE);
		nextBtn.setText(R.string.register);
		topTitle.setText(R.string.top_title_login);

		// The stored state is applied before the listener is attached, so restoring the checkbox
		// does not fire the listener and commit the preference again.
		setCbRecordPwd();

		cbRecordPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The toggle is committed at once. setCbRecordPwd reads it on the next launch, and
				// GetUserLoginTask reads it after a successful login to decide whether the stored
				// password is kept.
				SharedPreferences sp = getSharedPreferences("Gewara", 0);
				SharedPreferences.Editor editor = sp.edit();
				boolean bRemmemberpwd;
				if (isChecked) { // 设置记住密码
					Utils.Log(TAG, "! set remmember password.");
					bRemmemberpwd = true;
				} else {
					Utils.Log(TAG, "! set do not remmember password.");
					bRemmemberpwd = false;
				}
				editor.putBoolean(SharedPrefrence.REMMEMBER_PWD, bRemmemberpwd);
				editor.commit();
			}
		});
	}

	private void setCbRecordPwd() {
		SharedPreferences sp = getSharedPreferences("Gewara", 0);
		// Defaults to true, so on first use the box is checked and any saved credentials are
		// restored.
		boolean bRemmemberPwd = sp.getBoolean(SharedPrefrence.REMMEMBER_PWD, true);

		cbRecordPwd.setChecked(bRemmemberPwd);
		if (bRemmemberPwd) {
			String user = sp.getString(SharedPrefrence.SP_USERID, null);
			// Uses the same key string that GetUserLoginTask passes to encryptAES; the two calls
			// must stay in step or the saved password cannot be restored.
			String pwd = StringUtils.decryptAES(sp.getString(SharedPrefrence.SP_USERPWD, null),
					"0a2455c");
			// The password is filled only when a stored account exists alongside it.
			if (StringUtils.isNotEmpty(user)) {
				accountEt.setText(user);
				if (StringUtils.isNotEmpty(pwd)) {
					passwordEt.setText(pwd);
				}
			}
		}
	}

	void signAll() {
		// On success the registration screen returns its email and password, and onActivityResult
		// logs in with them straight away.
		startActivityForResult(new Intent(this, SignActivity.class), SIGN_REQUEST_CODE);
	}

	void signSina() {
		// Clearing all web cookies means the authorisation page opens without any earlier
		// signed-in session.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		Intent intent = new Intent(this, AuthorizeActivity.class);
		intent.putExtra("FLAG_SNS", Constant.WEIBO_FLAG_SINA);// 新浪 -> flag = 1
		startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
	}

	void signQQ() {
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();

		String qq_app_key = getResources().getString(R.string.tencent_app_id);
		System.out.println(qq_app_key);
		// The QQ view is started with startActivity, not for a result; its token comes back
		// through the broadcast handled by AuthReceiver.
		auth(qq_app_key, OPEN_WEBVIEW);
	}

	void signTaobao() {
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		Intent intent = new Intent(this, AuthorizeTaoBaoActivity.class);
		startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (receiver != null) {
			unregisterIntentReceivers();
		}

	}

	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action, sent under the permission given on the next line,
		// reach AuthReceiver.
		filter.addAction("com.tencent.auth.BROWSER");
		// only apps signed as this one (the QQ login screen within it) may send to it
		registerReceiver(receiver, filter, "com.fenmerix.permission.AUTH_BROWSER", null);
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}

	/**
	 * client_id is the Tencent app id from resources, and target is OPEN_WEBVIEW here.
	 */
	private void auth(String client_id, String target) {
		Intent i = new Intent(this, TAuthView.class);
		i.putExtra("client_id", client_id);
		i.putExtra("target", target);
		startActivity(i);
	}

	private void initData() {
		// Created on the main thread in onCreate, so handleMessage runs there. That lets it start
		// an AsyncTask, which has to be executed from the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LoginActivity.HANDLER_QQ_LOGIN:
					String qqopenid = (String) msg.obj;
					/*腾讯登录*/
					new GetTDUserLoginTask().execute(qqopenid,Constant.TD_LOGIN_TENCENT);
					break;
				}
			}
		};
		// The session may hold no location, and then pointX and pointY stay null.
		Location location = (Location) app.session.get("gps_cur_location");
		if (location != null) {
			pointX = location.getLongitude();
			pointY = location.getLatitude();
		}

		SharedPreferences sp = getSharedPreferences("Gewara", 0);
		String user = sp.getString(SharedPrefrence.SP_USERID, null);
		// Fills in the last account even when password remembering is off; when it is on,
		// setCbRecordPwd has already filled the same value.
		if (StringUtils.isNotBlank(user)) {
			accountEt.setText(user);
		}

		// Copies the app id into a static field, so it stays readable after this activity is gone.
		TENCENT_APP_ID = getResources().getString(R.string.tencent_app_id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SIGN_REQUEST_CODE) { // 注册返回
			if (resultCode == SignActivity.SIGN_SUCCESS_CODE) {
				// On a success code the extras are assumed to be present; a null data intent would
				// throw here.
				Bundle bundle = data.getExtras();
				accountEt.setText(bundle.getString(SignActivity.EMAIL));
				passwordEt.setText(bundle.getString(SignActivity.PASSWORD));
				// Reads the values back from the fields so they are trimmed exactly as in
				// loginAll.
				account = accountEt.getText().toString().trim();
				password = passwordEt.getText().toString().trim();// 得到帐号和密码，执行登录请求
				new GetUserLoginTask().execute(account, password);
			}
		} else if (requestCode == AUTHORIZE_REQUEST_CODE) { // 授权返回
			if (resultCode == RESULT_OK) {// 授权成功
				Utils.Log(TAG, "第三方帐号登录");
				String UserId = data.getStringExtra(SharedPrefrence.USER_ID);
				// The default 0 matches neither branch, so an unknown or missing flag ends without
				// a login.
				int FlagSns = data.getIntExtra(SharedPrefrence.FLAG_SNS, 0);
				if (FlagSns == Constant.WEIBO_FLAG_SINA) {
					Utils.Log(TAG, "sina 微博登录");
					/*新浪登录*/
					new GetTDUserLoginTask().execute(UserId, Constant.TD_LOGIN_SINA);
				} else if (FlagSns == 5) {
					Utils.Log(TAG, "淘宝帐号登录");
					/*淘宝登录*/
					new GetTDUserLoginTask().execute(UserId, Constant.TD_LOGIN_TAOBAO);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int key = v.getId();
		switch (key) {
		case R.id.login_btn: // 登录
			loginAll();
			break;
		case R.id.imgLogin3rd_sina: // 新浪微博登录
			signSina();
			break;
		case R.id.imgLogin3rd_qq: // QQ 登陆
			signQQ();
			break;
		case R.id.imgLogin3rd_taobao: // 淘宝登录
			signTaobao();
			break;
		case R.id.btn_next: // 注册
			signAll();
			break;
		case R.string.register: // 注册
			signAll();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when the username differs from the one stored last time, and in that case
	 * also clears the sync flags. For example, stored "a" and new "b" writes "b" and removes
	 * sync_sina and sync_qq; logging in again as "b" changes nothing.
	 */
	boolean saveLoginUserName(String NewUserName) {
		boolean result = false;
		SharedPreferences sp = getSharedPreferences("Gewara", 0);
		SharedPreferences.Editor editor = sp.edit();
		String OldUserName = sp.getString(SharedPrefrence.LOGINUSERNAME, "");
		if (!OldUserName.equals(NewUserName)) {
			editor.putString(SharedPrefrence.LOGINUSERNAME, NewUserName);
			editor.commit();
			doDefaultSyncWeiBo();
			result = true;
		}
		return result;
	}

	/**
	 * Removes the per-account sync settings so that a different user does not inherit them.
	 */
	void doDefaultSyncWeiBo() {
		SharedPreferences sp = getSharedPreferences("Gewara", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("sync_sina");
		editor.remove("sync_qq");
		editor.commit();
	}

	/**
	 * Checks run in this order: blank account, invalid account, blank password, invalid password.
	 * The first failure shows a toast, shakes that field and returns before any network call.
	 */
	void loginAll() {
		account = accountEt.getText().toString().trim();
		password = passwordEt.getText().toString().trim();
		if (StringUtils.isBlank(account)) {
			showToast(R.string.check_null_account);
			accountEt.startAnimation(shakeAnimation);
			return;
		}
		if (!StringUtils.checkAccount(account)) {
			showToast(R.string.check_invalid_account);
			accountEt.startAnimation(shakeAnimation);
			return;
		}
		if (StringUtils.isBlank(password)) {
			showToast(R.string.check_null_password);
			passwordEt.startAnimation(shakeAnimation);
			return;
		}
		if (!StringUtils.checkPassword(password)) {
			showToast(R.string.check_invalid_password);
			passwordEt.startAnimation(shakeAnimation);
			return;
		}

		new GetUserLoginTask().execute(account, password);
	}

	class GetTDUserLoginTask extends AsyncTask<String, Void, Integer> {

		private ProgressDialog proDialog;
		private String UserName = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(LoginActivity.this);
			proDialog.setMessage("登录中,请稍后...");
			proDialog.show();
			// Back dismisses only the dialog; the task keeps running and can still finish the
			// activity. Returning false lets normal key handling go on.
			proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
			Map<String, String> parameterMap = new HashMap<String, String>();
			// params[0] is the third-party user id and params[1] is the source constant chosen by
			// the caller.
			UserName = params[0];
			parameterMap.put("key", "gymandroid");
			parameterMap.put("userid", UserName);
			parameterMap.put("source", params[1]);
			parameterMap.put("version", "1.0");
			parameterMap.put("appVersion", (String) app.session.get("version"));
			// The map is replaced by whatever ParserParams returns, and that result is what gets
			// sent.
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest("https://api.gewara.com/api/common/openMemberLogin.xhtml", parameterMap,
						null, new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream response, int requestID) {
								if (response != null) {
									TDmember = (TDMember) SaxParserUtil.getParseObject(TDMember.class,
											TDMember.getParserPropertyMap(), "data", response);
								}
							}
						}, 1);
				// A missing or unparsed response leaves TDmember null, which is routed to the same
				// I/O error result as a network exception.
				if (TDmember == null) {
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
			if (proDialog != null) {
				proDialog.dismiss();
			}

			// On failure the error is only logged; the user stays on this screen with no message.
			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "GetUserLoginTask failure!");
			} else if (result == Constant.RESULT_SUCCESS) {
				Log.i(TAG, "login success!");
				Log.i(TAG, "memberEncode:" + TDmember.memberEncode);
				Log.i(TAG, "memberId:" + TDmember.memberid);
				Log.i(TAG, "memberNickName:" + TDmember.nickname);
				// 发送登录成功广播
				sendBroadcast(new Intent().setAction("login_success"));
				app.session.put("memberEncode", TDmember.memberEncode);
				app.session.put("memberID", TDmember.memberid);
				app.session.put("user_state", 1);
				app.session.put("mobile", TDmember.mobile);

				app.session.put("nickName", TDmember.nickname);
				saveLoginUserName(UserName);
				isTDLogin = true;
				// Result code 10 tells the calling screen that a login completed.
				setResult(10);
				finish();
			}
		}
	}

	class GetUserLoginTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Kept in a field so that onPostExecute can dismiss it and clear it.
			mProgressDialog = new ProgressDialog(LoginActivity.this, R.style.progressdialog);
			mProgressDialog.setMessage("登录中,请稍后...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Cleared first so that a feed left over from an earlier attempt cannot pass the null
			// check below.
			loginFeed = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "gymandroid");
			postdata.put("encryptCode", StringUtils.md5("gymandroidgymandroid"));
			postdata.put("username", params[0]);
			postdata.put("password", params[1]);
			// Coordinates are sent only when both are known.
			if (pointX != null && pointY != null) {
				postdata.put("pointx", pointX + "");
				postdata.put("pointy", pointY + "");
			}
			postdata.put("appSource", Constant.APP_SOURCE);
			postdata.put("osType", "ANDROID");
			postdata.put("deviceid", ((GewaraAppBodyBuilding) getApplication()).deviceid);
			// Concatenating with "" turns a missing city code into the text "null" rather than a
			// null value.
			postdata.put("citycode", app.session.get("city_code") + "");
			postdata.put("osVersion", ((GewaraAppBodyBuilding) getApplication()).osVersion);
			postdata.put("mobileType", ((GewaraAppBodyBuilding) getApplication()).mobileType);
			
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			
			postdata.put("apptype", "cinema");
			try {
				httpUtil.makeHTTPRequest("https://api.gewara.com/api/mobile/login.xhtml", postdata,
						null, new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream response, int requestID) {
								if (response != null) {// 解析登录结果
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									loginFeed = (LoginFeed) parserUtil.getFeed(CommSAXParserUtil.LOGINHANDLER, response);
								}
							}
						}, 1);
				// As in the third-party task, a response that was not parsed is reported as an I/O
				// error.
				if (loginFeed == null) {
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
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "GetUserLoginTask failure!");
			} else if (result == Constant.RESULT_SUCCESS) {
				// A non-blank code means the server rejected the login, and its error text is
				// shown in a dialog. Success needs an empty code.
				if (StringUtils.isNotBlank(loginFeed.code)) {
					Log.e(TAG, "login failure! error:" + loginFeed.code + "," + loginFeed.error);
					AlertDialog.Builder builer = new AlertDialog.Builder(LoginActivity.this);
					builer.setMessage(loginFeed.error).setTitle("提示")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
				} else {
					Log.i(TAG, "login success!");
					Log.i(TAG, "memberEncode:" + loginFeed.getLogin().memberEncode);
					Log.i(TAG, "memberId:" + loginFeed.getLogin().memberID);
					Log.i(TAG, "memberNickName:" + loginFeed.getLogin().nickName);
					// 发送登录成功广播
					sendBroadcast(new Intent().setAction("login_success"));
					app.session.put("memberEncode", loginFeed.getLogin().memberEncode);
					app.session.put("memberID", loginFeed.getLogin().memberID);
					app.session.put("user_state", 1);
					app.session.put("mobile", loginFeed.getLogin().mobile);
					app.session.put("user_password", password);
					app.session.put("user_account", account);// 保存到session
					app.session.put("nickName", loginFeed.getLogin().nickName);
					SharedPreferences sp = getSharedPreferences("Gewara", 0);
					SharedPreferences.Editor editor = sp.edit();
					// The username is read again from the field; it equals account unless the
					// field was edited while the request ran.
					String UserName = accountEt.getText().toString().trim();
					editor.putString(SharedPrefrence.SP_USERID, UserName);
					// The encrypted password is put first and then overwritten with null when
					// remembering is off. Both puts use the same editor, so the last value is what
					// the commit below saves.
					String encryptedPwd = StringUtils.encryptAES(password, "0a2455c");
					editor.putString(SharedPrefrence.SP_USERPWD, encryptedPwd);

					boolean remmemberPwd = sp.getBoolean(SharedPrefrence.REMMEMBER_PWD, true);
					if (!remmemberPwd) {
						editor.putString(SharedPrefrence.SP_USERPWD, null);
					}

					// Records that this account may be logged in automatically.
					editor.putBoolean(SharedPrefrence.SP_AUTO_LOGIN, true);

					// saveLoginUserName commits through its own editor before this editor commits.
					saveLoginUserName(UserName);
					editor.commit();
					setResult(10);
					isTDLogin = false;
					finish();
				}
			}
		}
	}

	/*
	 * use for tencentqq login begin
	 */
	public static final String OPEN_BROWSER = "_blank";
	/**
	 * Passed to TAuthView as the target when QQ login starts.
	 */
	public static final String OPEN_WEBVIEW = "_slef";
	/**
	 * Message code that the handler in initData switches on to start the QQ login task.
	 */
	public static final int HANDLER_QQ_LOGIN = 100;
	public static String TENCENT_APP_ID = "";

	public class AuthReceiver extends BroadcastReceiver {
		private static final String TAG = "AuthReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras are read without a null check, so a broadcast with no extras would throw
			// here.
			Bundle exts = intent.getExtras();
			String raw = exts.getString("raw");
			String access_token = exts.getString("access_token");
			String expires_in = exts.getString("expires_in");
			// raw and access_token carry the credential, so only their presence is logged
			Log.i(TAG, String.format("raw: %s, access_token:%s, expires_in:%s",
					raw != null ? "<present>" : null, access_token != null ? "<present>" : null,
					expires_in));
			// Without a token the broadcast is ignored and no login starts.
			if (access_token != null) {
				mAccessToken = access_token;
				// The openid is passed to the handler, so the login task always starts on the main
				// thread, whichever thread runs this callback.
				TencentOpenAPI.openid(access_token, new com.tencent.tauth.http.Callback() {
					@Override
					public void onSuccess(Object obj) {
						String openid = ((OpenId) obj).getOpenId();
						Message msg = new Message();
						msg.what = HANDLER_QQ_LOGIN;
						msg.obj = openid;
						handler.sendMessage(msg);
					}

					@Override
					public void onFail(int retCode, String msg) {
					}
				});
			}
		}
	}

	/**
	 * receiver is set in registerIntentReceivers and handler in initData; mAccessToken keeps the
	 * token from the last QQ broadcast.
	 */
	BroadcastReceiver receiver;
	Handler handler;
	TencentOpenAPI mTencentOpenAPI;
	String mAccessToken;
}
