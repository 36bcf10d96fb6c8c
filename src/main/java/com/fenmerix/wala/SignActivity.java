/*
 * Runs a sign-up screen with two registration routes: a mobile number with an SMS verification
 * code, or an email address. Both routes share the nickname and password fields. Clicks go through
 * onClick, which either swaps the visible form, requests a code, or validates the active form and
 * starts an AsyncTask. That task posts the fields plus location and device data to a server and
 * parses the XML reply. A once-a-second timer redraws the code button as a countdown from a start
 * time kept on app, which is set only when a code request succeeds. A successful registration
 * returns SIGN_SUCCESS_CODE with the login id and password, then finishes.
 */
package com.fenmerix.wala;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmerix.BaseActivity;
import com.fenmerix.GewaraAppBodyBuilding;
import com.fenmerix.R;
import com.fenmerix.model.SignAndCollection;
import com.fenmerix.more.MoreAboutServiceActivity;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.util.Utils;
import com.fenmerix.xml.SaxParserUtil;
import com.fenmerix.xml.model.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Listens for its own clicks; ret and feed are written by background tasks and read back in their
 * onPostExecute on the UI thread.
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * SIGN_MOBILE and SIGN_EMAIL are the two values mSignMethod takes; GO_READ_PACT is used only
	 * as a request code, so sharing the value 1 with SIGN_EMAIL has no effect.
	 */
	private final int SIGN_MOBILE = 0;
	private final int SIGN_EMAIL = 1;
	private final int GO_READ_PACT = 1;
	private EditText nicknameEt;
	private EditText passwordEt;
	private EditText emailEt;
	private Button signBtn;

	/**
	 * Set as the result after a successful registration; the returned intent carries the login id
	 * under EMAIL (a phone number for mobile sign-up) and the password under PASSWORD.
	 */
	public static final int SIGN_SUCCESS_CODE = 10;

	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";

	/**
	 * Longitude and latitude from the session location; both stay null until a task fills in
	 * defaults when no location was found.
	 */
	private Double pointX;
	private Double pointY;

	private Feed feed;

	private CheckBox read_pact;
	private TextView goto_read_pact;

	private ProgressDialog mProgressDialog;

	private LinearLayout mLayoutMobile;
	private RelativeLayout mLayoutDkey;
	private LinearLayout mLayoutEmail;
	private EditText edtMobileInput;
	private Button btnGetDkey;
	private EditText edtDkeyInput;
	private Button btnSignMobile;
	private Button btnSignEmail;
	/**
	 * Selects which form goSign validates; it starts as SIGN_MOBILE in findViews and changes only
	 * in switchSignMethod.
	 */
	private int mSignMethod;

	/**
	 * The order matters: views must be found before listeners are set and before initData starts
	 * the timer whose ticks update btnGetDkey.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign);
		findViews();
		initViews();
		initData();

	}

	private void findViews() {
		// Mobile is the starting method, yet switchSignMethod is not called here, so the layout
		// itself must show the mobile form first.
		mSignMethod = SIGN_MOBILE;
		read_pact = (CheckBox) findViewById(R.id.read_pact);
		goto_read_pact = (TextView) findViewById(R.id.goto_read_pact);
		signBtn = (Button) findViewById(R.id.sign_up_btn);
		nicknameEt = (EditText) findViewById(R.id.sign_nickname);
		passwordEt = (EditText) findViewById(R.id.sign_password);
		emailEt = (EditText) findViewById(R.id.sign_email);
		edtMobileInput = (EditText) findViewById(R.id.edt_mobile_number_input);
		btnGetDkey = (Button) findViewById(R.id.btnGetKey);
		edtDkeyInput = (EditText) findViewById(R.id.edt_dkey_number_input);

		btnSignMobile = (Button) findViewById(R.id.btnSignMobile);
		btnSignEmail = (Button) findViewById(R.id.btnSignEmail);

		btnSignMobile.setOnClickListener(this);
		btnSignEmail.setOnClickListener(this);

		mLayoutEmail = (LinearLayout) findViewById(R.id.layout_email);
		mLayoutMobile = (LinearLayout) findViewById(R.id.layout_mobile);
		mLayoutDkey = (RelativeLayout) findViewById(R.id.layout_dkey);
	}

	private void initViews() {
		goto_read_pact.setOnClickListener(this);
		signBtn.setOnClickListener(this);
		btnGetDkey.setOnClickListener(this);
		

	}

	/**
	 * Starts the countdown ticks at once, so the code button shows the right state even when a
	 * code was requested by an earlier instance. The location is read only once, and later changes
	 * to it are not picked up.
	 */
	private void initData() {
		startDKeyTimer();
		Location location = (Location) app.session
				.get("gps_cur_location");
		if (location != null) {
			pointX = location.getLongitude();
			pointY = location.getLatitude();
		}
	}

	/**
	 * Back finishes without setResult, so the caller gets the default result rather than
	 * SIGN_SUCCESS_CODE.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	
	/**
	 * Routes by view id; sign_up_btn submits whichever form mSignMethod currently selects.
	 */
	@Override
	public void onClick(View view) {
		int key = view.getId();
		switch (key) {
		case R.id.btnSignMobile:
			
			switchSignMethod(SIGN_MOBILE);
			break;
		case R.id.btnSignEmail:
			switchSignMethod(SIGN_EMAIL);
			break;
		case R.id.btnGetKey:

			getDKey();
			break;
		case R.id.sign_up_btn:
			goSign(mSignMethod);
			break;
		case R.id.goto_read_pact:
			readPact();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the service terms; onActivityResult ignores what comes back, so reading them does not
	 * tick read_pact.
	 */
	private void readPact() {
		Intent intent = new Intent();
		intent.setClass(this, MoreAboutServiceActivity.class);
		startActivityForResult(intent, GO_READ_PACT);
	}

	/**
	 * An empty number and an invalid number each show their own toast. A valid number inside the
	 * waiting window is ignored silently, since the button already shows the remaining seconds.
	 */
	private void getDKey() {

		String mobile = edtMobileInput.getText().toString();
		if (StringUtils.isNotEmpty(mobile)) {
			if (StringUtils.checkMobile(mobile)) {
				// a new code may be requested only once per minute
				if (System.currentTimeMillis() - app.DKEY_START_TIME > Constant.DKEY_TIME) {
					// DKEY_START_TIME is updated only after a successful reply, so a failed
					// request does not start the wait.
					new GetCheckNumberTask().execute(mobile);
				}
			} else {
				showToast(R.string.check_invalid_mobile);
			}
		} else {
			showToast(R.string.check_null_mobile);
		}
	}

	/**
	 * One Timer per activity; it is cancelled in onDestroy so its thread stops posting ticks for a
	 * finished screen.
	 */
	private final Timer timer = new Timer();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private void startDKeyTimer() {
		// Fires immediately and then every 1000 ms on the Timer's own thread; it only posts
		// message 0 because views may be changed only on the UI thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				dkeyTimerHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may update the
	 * button.
	 */
	Handler dkeyTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				long TimeUsed = System.currentTimeMillis()
						- app.DKEY_START_TIME;
				setDKeyBtnText(TimeUsed);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Example: with 12,500 ms elapsed, the int cast keeps 12,500, division by 1000 gives 12, and
	 * 59 - 12 = 47 is appended to the resend text. Once the elapsed time reaches
	 * Constant.DKEY_TIME, the normal colour, background and label return. Both styles are
	 * reapplied on every tick, not only when the state changes.
	 */
	void setDKeyBtnText(long TimeUsed) {
		int TimeSeconds = 59 - (int) TimeUsed / 1000;
		if (TimeUsed < Constant.DKEY_TIME) {

			btnGetDkey.setTextColor(getResources().getColor(R.color.DKEY1));
			btnGetDkey.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_dkey_1));

			btnGetDkey.setText("\u91cd\u65b0\u53d1\u9001" + TimeSeconds + "'");
		} else {
			btnGetDkey.setTextColor(getResources().getColor(R.color.DKEY0));
			btnGetDkey.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_dkey_0));
			btnGetDkey.setText(getString(R.string.getDKey));
		}
	}
	/**
	 * Shared by GetCheckNumberTask and GetMobileSignTask: each clears it before its request, its
	 * listener fills it, and its onPostExecute reads it.
	 */
	SignAndCollection ret = null;

	/**
	 * Requests an SMS verification code for the mobile number passed as params[0].
	 */
	class GetCheckNumberTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {

			mProgressDialog = ProgressDialog.show(SignActivity.this,
					getString(R.string.sign_title),
					getString(R.string.sign_message));

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Cleared first so a reply left by an earlier request cannot pass the null check for
			// this one.
			ret = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			Map<String, String> parameterMap = new HashMap<String, String>();
			// encryptCode is the MD5 of the key followed by the secret; all three tasks build the
			// same pair.
			parameterMap.put("key", "YOUR_API_KEY");
			parameterMap.put("encryptCode", StringUtils.md5("YOUR_API_KEY"
					+ "YOUR_API_SECRET"));
			parameterMap.put("mobile", params[0]);
			parameterMap.put("version", "1.0");

			parameterMap.put("appVersion",
					(String) app.session.get("version"));
			// The map is replaced by what ParserParams returns, so entries put in after this line
			// would not be sent.
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);

			try {
				httpUtil
						.makeHTTPRequest(
								"https://api.fitness.example/api/common/sendMobileCheck.xhtml", parameterMap,
								null,
								new CommHttpClientUtil.OnResponseReceivedListener() {

									@Override
									public void onResponseReceived(
											InputStream response, int requestID) {
										// A null stream leaves ret null, and a parse exception is
										// printed and also leaves it null. Simple XML's read with
										// strict set to false tolerates elements the class does
										// not declare.
										if (response != null) {
											Serializer serializer = new Persister();
											try {
												ret = serializer.read(
														SignAndCollection.class,
														response, false);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}, 1);

				// Converting a missing reply into an IOException sends both no reply and an
				// unparseable reply to the 2222 return.
				if (ret == null) {
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				return 2222;
			}

			return 5678;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The dialog is dismissed for every result; 2222 then shows nothing more. Only 5678,
			// which guarantees ret is non-null, goes on to read ret.error.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			if (result == 5678) {
				if (StringUtils.isBlank(ret.error)) {
					// Only a reply with a blank error starts the countdown that getDKey and the
					// timer measure against.
					app.DKEY_START_TIME = System.currentTimeMillis();
					showToast("\u6b63\u901a\u8fc7\u77ed\u4fe1\u83b7\u53d6\u52a8\u6001\u9a8c\u8bc1\u7801,\u8bf7\u6ce8\u610f\u67e5\u6536\u3002");
				} else {
					Toast.makeText(SignActivity.this, ret.error,
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	/**
	 * Signs up with the currently selected method.
	 */
	private void goSign(int method) {
		if (method == SIGN_MOBILE) {
			signMobile();
		} else if (method == SIGN_EMAIL) {
			signEmail();
		}

	}

	/**
	 * Checks run in a fixed order: agreement, mobile, code, nickname, then password. The first
	 * failure shows its toast and stops. Values are trimmed before both checking and submission,
	 * and the code is checked here only for being blank.
	 */
	private void signMobile() {
		if (!read_pact.isChecked()) {
			Toast.makeText(this, "\u8bf7\u5148\u9605\u8bfb\u670d\u52a1\u534f\u8bae", Toast.LENGTH_SHORT).show();
		} else {

			String nickname = nicknameEt.getText().toString().trim();
			String password = passwordEt.getText().toString().trim();
			
			String mobile = edtMobileInput.getText().toString().trim();
			String dkey = edtDkeyInput.getText().toString().trim();

			// mobile number and verification code
			if (StringUtils.isBlank(mobile)) {
				showToast(R.string.check_null_mobile);
			} else if (!StringUtils.checkMobile(mobile)) {
				showToast(R.string.check_invalid_mobile);
			} else if (StringUtils.isBlank(dkey)) {
				showToast(R.string.check_null_dkey);
			}

			// nickname
			else if (StringUtils.isBlank(nickname)) {
				showToast(R.string.check_null_nickname);
			} else if (!StringUtils.checkNickName(nickname)) {
				showToast(R.string.check_invalid_nickname);
			}

			// password
			else if (StringUtils.isBlank(password)) {
				showToast(R.string.check_null_password);
			} else if (!StringUtils.checkPassword(password)) {
				showToast(R.string.check_invalid_password);
			} else {
				// The argument order must match the indexes read in doInBackground: 0 nickname, 1
				// password, 2 code, 3 mobile.
				new GetMobileSignTask().execute(nickname, password, dkey,
						mobile);
			}
		}
	}

	class GetMobileSignTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(SignActivity.this,
					getString(R.string.sign_title),
					getString(R.string.sign_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			ret = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			Map<String, String> parameterMap = new HashMap<String, String>();

			parameterMap.put("key", "YOUR_API_KEY");
			parameterMap.put("encryptCode", StringUtils.md5("YOUR_API_KEY"
					+ "YOUR_API_SECRET"));
			parameterMap.put("nickname", params[0]);
			parameterMap.put("password", params[1]);
			parameterMap.put("dynamicNumber", params[2]);
			parameterMap.put("mobile", params[3]);

			// default position when no location is known
			if (pointX == null || pointY == null) {
				pointX = Constant.POINTX_DEFAULT;
				pointY = Constant.POINTY_DEFAULT;
			}
			parameterMap.put("pointx", "" + pointX);
			parameterMap.put("pointy", "" + pointY);

			parameterMap.put("appSource", Constant.APP_SOURCE);
			parameterMap.put("osType", "ANDROID");
			parameterMap.put("device", ((GewaraAppBodyBuilding) getApplication()).deviceid);
			// When the session has no city code, string concatenation sends the text "null".
			parameterMap.put("citycode", ""
					+ app.session.get("city_code"));
			parameterMap.put("osVersion", ((GewaraAppBodyBuilding) getApplication()).osVersion);
			parameterMap.put("mobileType", ((GewaraAppBodyBuilding) getApplication()).mobileType);

			parameterMap.put("apptype", "gym");
			parameterMap.put("version", "1.0");

			parameterMap.put("appVersion",
					(String) app.session.get("version"));

			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);

			try {
				httpUtil
						.makeHTTPRequest(
								"https://api.fitness.example/api/common/mobileRegister.xhtml", parameterMap,
								null,
								new CommHttpClientUtil.OnResponseReceivedListener() {

									@Override
									public void onResponseReceived(
											InputStream response, int requestID) {
										if (response != null) {
											Serializer serializer = new Persister();
											try {
												ret = serializer.read(
														SignAndCollection.class,
														response, false);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}, 1);
				if (ret == null) {
					throw new IOException();
				}

			} catch (IOException e) {
				e.printStackTrace();
				return 2222;
			}
			return 5678;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Values are re-read from the fields here rather than taken from the task arguments.
			// The phone number goes out under the EMAIL key, so the caller reads the login id from
			// one key whichever method was used.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			if (result == 5678) {
				if (StringUtils.isBlank(ret.error)) {
					Intent intent = new Intent();
					intent.putExtra(EMAIL, edtMobileInput.getText().toString()
							.trim());
					intent.putExtra(PASSWORD, passwordEt.getText().toString()
							.trim());
					setResult(SIGN_SUCCESS_CODE, intent);
					finish();
				} else {
					Toast.makeText(SignActivity.this, ret.error,
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	/**
	 * Follows the same order and one-toast rule as signMobile, with the email replacing the mobile
	 * and code checks; no verification code is needed.
	 */
	private void signEmail() {
		if (!read_pact.isChecked()) {
			Toast.makeText(this, "\u8bf7\u5148\u9605\u8bfb\u670d\u52a1\u534f\u8bae", Toast.LENGTH_SHORT).show();
		} else {

			String nickname = nicknameEt.getText().toString().trim();
			String password = passwordEt.getText().toString().trim();
			String email = emailEt.getText().toString().trim();

			// email
			if (StringUtils.isBlank(email)) {
				showToast(R.string.check_null_email);
			} else if (!StringUtils.checkEmail(email)) {
				showToast(R.string.check_invalid_email);
			}

			// nickname
			else if (StringUtils.isBlank(nickname)) {
				showToast(R.string.check_null_nickname);
			} else if (!StringUtils.checkNickName(nickname)) {
				showToast(R.string.check_invalid_nickname);
			}

			// password
			else if (StringUtils.isBlank(password)) {
				showToast(R.string.check_null_password);
			} else if (!StringUtils.checkPassword(password)) {
				showToast(R.string.check_invalid_password);
			} else {
				// The argument order must match doInBackground: 0 nickname, 1 password, 2 email.
				new GetUserSignTask().execute(nickname, password, email);
			}
		}
	}

	/**
	 * Email registration task. Unlike the mobile tasks, it stores the reply in feed, maps the
	 * outcome to Constant result codes, and sends postdata without passing it through
	 * ParserParams.
	 */
	class GetUserSignTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// we create ProgressDialog using ProgressDialog.show() utility
			// method.

			mProgressDialog = ProgressDialog.show(SignActivity.this,
					getString(R.string.sign_title),
					getString(R.string.sign_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			feed = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();

			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_API_KEY"
					+ "YOUR_API_SECRET"));

			postdata.put("nickname", params[0]);
			postdata.put("password", params[1]);
			postdata.put("email", params[2]);
			// default position when no location is known
			if (pointX == null || pointY == null) {
				pointX = Constant.POINTX_DEFAULT;
				pointY = Constant.POINTY_DEFAULT;
			}
			postdata.put("pointx", "" + pointX);
			postdata.put("pointy", "" + pointY);
			postdata.put("appSource", Constant.APP_SOURCE);
			postdata.put("osType", "ANDROID");
			postdata.put("device", ((GewaraAppBodyBuilding) getApplication()).deviceid);
			postdata.put("citycode", ""
					+ app.session.get("city_code"));
			postdata.put("osVersion", ((GewaraAppBodyBuilding) getApplication()).osVersion);
			postdata.put("mobileType", ((GewaraAppBodyBuilding) getApplication()).mobileType);
			postdata.put("version", "1.0");

			postdata.put("appVersion",
					(String) app.session.get("version"));

			postdata.put("apptype", "gym");
			try {
				httpUtil.makeHTTPRequest("https://api.fitness.example/api/mobile/savereg.xhtml", postdata,
						null, new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									// Parsed by SaxParserUtil from the "data" element using Feed's
									// property map; a null stream leaves feed null, which the
									// check below turns into an I/O error.
									feed = (Feed) SaxParserUtil.getParseObject(
											Feed.class,
											Feed.getParserPropertyMap(), "data",
											response);
								}
							}
						}, 1);
				if (feed == null) {
					throw new IOException();
				}
				// A non-blank server error is kept apart from an I/O failure so that its message
				// can be shown to the user.
				if (StringUtils.isNotBlank(feed.error)) {
					return Constant.RESULT_FAILURE;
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
			mProgressDialog.dismiss();
			mProgressDialog = null;

			// An I/O failure is only logged; the user sees just the dialog closing.
			if (result == Constant.RESULT_IOERROR) {
				Utils.Log(TAG, "GetUserSignTask failure!");

			} else if (result == Constant.RESULT_SUCCESS) {
				Utils.Log(TAG, "sign success!");
				Intent intent = new Intent();
				intent.putExtra(EMAIL, emailEt.getText().toString().trim());
				intent.putExtra(PASSWORD, passwordEt.getText().toString().trim());
				setResult(SIGN_SUCCESS_CODE, intent);
				finish();
			} else if (result == Constant.RESULT_FAILURE) {
				// feed is non-null here because RESULT_FAILURE is returned only after feed has
				// passed its null check.
				showToast(feed.error);
			}

		}
	}


	/**
	 * Switches between signing up by mobile and by email.
	 * 
	 * @param method
	 */
	private void switchSignMethod(int method) {

		// Both tab buttons stay visible either way; only the mobile and code rows swap with the
		// email row, while the nickname and password fields are shared. The backgrounds mark the
		// chosen tab, and any other method value changes nothing.
		if (method == SIGN_MOBILE) {
			Utils.Log(TAG, "Sign with mobile");
			mSignMethod = SIGN_MOBILE;

			btnSignMobile.setVisibility(View.VISIBLE);
			btnSignEmail.setVisibility(View.VISIBLE);

			mLayoutMobile.setVisibility(View.VISIBLE);
			mLayoutDkey.setVisibility(View.VISIBLE);
			mLayoutEmail.setVisibility(View.GONE);

			btnSignMobile.setBackgroundResource(R.drawable.sign_left_activity);
			btnSignEmail.setBackgroundResource(R.drawable.sign_right_normal);
		} else if (method == SIGN_EMAIL) {
			Utils.Log(TAG, "Sign with email");
			mSignMethod = SIGN_EMAIL;
			btnSignMobile.setVisibility(View.VISIBLE);
			btnSignEmail.setVisibility(View.VISIBLE);

			mLayoutMobile.setVisibility(View.GONE);
			mLayoutDkey.setVisibility(View.GONE);
			mLayoutEmail.setVisibility(View.VISIBLE);

			btnSignMobile.setBackgroundResource(R.drawable.sign_left_normal);
			btnSignEmail.setBackgroundResource(R.drawable.sign_right_activity);
		}
	}

	

}
