/*
 * Runs the launch screen: it prepares local storage folders, sets a global screen-size flag, and
 * decides whether to check GPS and seed a default city before any network work. Once GPS and
 * connectivity checks pass, doAllTasks starts three background jobs: an optional auto-login, an
 * ad-image fetch and an app-open report. Those jobs write their parsed replies into the feed
 * fields and the shared app.session map, and read the city from a private preferences file.
 * Control always ends in loadingNext, which runs once and opens the venue list after
 * nextScreenDelay. initData must create _mainHandler before GetADTask runs, because that task
 * posts to it.
 */
package com.fenmerix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmerix.adapter.ImageLoader;
import com.fenmerix.main.BodyBuildingVenueListAct;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.SharedPrefrence;
import com.fenmerix.util.StringUtils;
import com.fenmerix.util.Utils;
import com.fenmerix.xml.CommSAXParserUtil;
import com.fenmerix.xml.model.ADImageFeed;
import com.fenmerix.xml.model.LoginFeed;
import com.fenmerix.xml.model.StatisticFeed;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CoverActivity extends BaseActivity {
	final private int GPS_REQUEST_CODE = 1;
	private static final int NETWORK_REQUEST_CODE = 2;
	private static String TAG = CoverActivity.class.getSimpleName();
	private TextView tv;
	private ProgressBar pb;
	private RelativeLayout layout;
	private Bitmap mBitmap;
	/**
	 * Set by checkGps: true only when the GPS provider was enabled at check time, and initData
	 * only starts location tracking then.
	 */
	private boolean isGps = false;
	/**
	 * False while the GPS prompt from checkGps is waiting, so initData does not start network
	 * work; the prompt's cancel button starts it instead.
	 */
	private boolean isGO_On = true;
	private ImageView iv;
	private ImageLoader mImageLoader;
	private ADImageFeed feed;
	private LoginFeed loginFeed;
	private StatisticFeed sfeed;
	public static final long ONE_MINUTE = 60 * 1000L;
	private Location mLocation;
	/**
	 * Milliseconds between loadingNext and opening the next screen: 200 by default, replaced by
	 * Constant.COVER_AD_TIMER when an ad bitmap is shown.
	 */
	private long nextScreenDelay = 200;
	Handler _handler = new Handler();
	/**
	 * Lets onActivityResult re-run initData once; it is cleared before that run and set again when
	 * a settings screen is opened from a prompt.
	 */
	private boolean reinitOnReturn = true;
	private final int HANDLER_DO_NOT_SHOW_AD = 1;
	Handler _mainHandler;
	/**
	 * Makes loadingNext act only on its first call, because both the ad timeout and
	 * GetADTask.onPostExecute call it.
	 */
	private boolean loadingfirst = true;

	/**
	 * Posted one minute after startTracking; it warns only if the location manager exists and
	 * there is still no last known location.
	 */
	private Runnable mLocationRunnable = new Runnable() {
		public void run() {
			if (mLocationManager != null) {
				if (getLastLocation() == null) {
					Toast.makeText(CoverActivity.this,
							R.string.error_get_location, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover);
		// Clearing the session drops values such as user_state, so AutoLogin always consults the
		// saved preferences on a fresh launch.
		app.session.clear();
		init();
		findViews();
		islargeScreen();
		// Must exist before GetADTask downloads the ad bitmap in its background step.
		mImageLoader = new ImageLoader(this);
		MobclickAgent.onError(this);
		initData();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the foreground, for example from a settings screen, repeats the GPS and
		// network checks and the task start.
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findViews() {
		layout = (RelativeLayout) findViewById(R.id.layout);
		tv = (TextView) findViewById(R.id.tv_load);
		iv = (ImageView) findViewById(R.id.ad);
		pb = (ProgressBar) findViewById(R.id.progressbar);
		pb.setVisibility(View.INVISIBLE);
		tv.setVisibility(View.INVISIBLE);

	}

	private void initData() {
		// Created on the main thread, so loadingNext runs there; any message, whatever its what
		// value, leads to loadingNext.
		_mainHandler = new Handler() {
			public void handleMessage(Message msg) {
				loadingNext();
			};
		};

		// First run means no "setup" key is saved yet; that key is written only by recordSetup
		// inside InsOpenCountTask, so this branch repeats until that task has run.
		if (isFirstSetup()) {
			checkGps();
			// checkGps sets isGps synchronously, and it stays false while the GPS prompt is
			// showing.
			if (isGps) {
				startTracking();
				// With no location fix yet, the session gets the default city code and name so
				// later requests have a city.
				if (mLocation == null) {

					app.session.put("city_code", "310000");
					app.session.put("city_name", "上海");
					app.citycode = "310000";

				} else {

					app.session.put("firstLocation", mLocation);
				}
			}

			if (isGO_On) {
				SharedPreferences sp = getSharedPreferences("Gewara", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// The default city is written to preferences on every first-run pass, whether or
				// not a location was found; the ad and open-count requests read it from there.
				editor.putString("city_code", "310000");
				editor.putString("city_name", "上海");
				editor.commit();

				// checkNetwork shows its own prompt and returns false when offline, so the tasks
				// start only with a usable network.
				if (checkNetwork()) {
					pb.setVisibility(View.INVISIBLE);
					doAllTasks();
				}
			}
		} else {

			if (checkNetwork()) {
				pb.setVisibility(View.INVISIBLE);
				doAllTasks();
			}
		}
	}

	private void loadingNext() {
		// Example: an ad image exists and its download takes 5 s, so the 3 s timeout message calls
		// this first with delay 200; the later onPostExecute call is ignored. nextScreenDelay is
		// read when the post is made.
		if (loadingfirst) {
			loadingfirst = false;
			_handler.postDelayed(new Runnable() {
				public void run() {

					Intent intent = new Intent();
					intent.setClass(CoverActivity.this,
							BodyBuildingVenueListAct.class);
					startActivity(intent);
					Utils.Log("", "loadingNext finish");
					finish();
				}
			}, nextScreenDelay);

		}
	}

	/**
	 * Builds the network-error dialog: confirm retries only the ad fetch, and cancel closes this
	 * screen.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case Constant.NETWORK_ERROR:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.network_error_title);
			builder.setMessage(R.string.network_error_message);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new GetADTask().execute();
						}
					});
			builder.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					});

			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Returns true when an active network is available; otherwise it shows a prompt that cannot be
	 * cancelled and returns false at once, without waiting for the user.
	 */
	protected boolean checkNetwork() {
		boolean isNetwork = false;
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();

		if (networkinfo != null && networkinfo.isAvailable()) {
			isNetwork = true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.checknetwork_title));
			builder.setMessage(getString(R.string.checknetwork_message))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								// Arms reinitOnReturn before opening the wireless settings screen,
								// so a later result callback repeats the startup checks.
								public void onClick(DialogInterface dialog,
										int id) {
									reinitOnReturn = true;
									startActivity(new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS));
								}
							})
					.setNegativeButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Declining to enable the network closes the launch screen.
									dialog.cancel();
									finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		return isNetwork;

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.v(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
		// Reacts only to the two settings request codes, and only while reinitOnReturn is armed.
		if (NETWORK_REQUEST_CODE == requestCode
				|| GPS_REQUEST_CODE == requestCode) {
			if (reinitOnReturn) {
				reinitOnReturn = false;

				initData();
				System.out.println("onActivityResultonActivityResultonActivityResult");
			}

		}
	}

	/**
	 * Picks a storage root: external storage when it is mounted and exists, otherwise "/flash" if
	 * present, and creates the app folder with images and download subfolders. If neither root
	 * exists, app.root is left unchanged and only a log line is written.
	 */
	public void init() {
		File file;
		String sState = Environment.getExternalStorageState();
		if (sState.equals(Environment.MEDIA_MOUNTED)
		) {
			file = Environment.getExternalStorageDirectory();
			if (file.exists()) {
				app.root = file.toString();

				File g = new File(file + "/gewara_bodybuilding");
				if (!g.exists())
					g.mkdirs();

				File image = new File(file + "/gewara_bodybuilding/images");
				if (!image.exists())
					image.mkdirs();

				File down = new File(file + "/gewara_bodybuilding/download");
				if (!down.exists())
					down.mkdirs();
			} else {
				Utils.Log(TAG, "sdcard not use!");
			}
		} else {
			file = new File("/flash");
			if (file.exists()) {
				app.root = file.toString();

				File g = new File(file + "/gewara_bodybuilding");
				if (!g.exists())
					g.mkdirs();

				File image = new File(file + "/gewara_bodybuilding/images");
				if (!image.exists())
					image.mkdirs();

				File down = new File(file + "/gewara_bodybuilding/download");
				if (!down.exists())
					down.mkdirs();
			} else {
				Utils.Log(TAG, "/false not use!");
			}
		}

	}

	public void AutoLogin() {
		// A session already marked logged in skips auto-login entirely.
		Integer user_state = (Integer) app.session.get("user_state");
		if (user_state != null && user_state == Constant.USER_STATE_LOGIN) {
		} else {
			SharedPreferences sp = getSharedPreferences("Gewara", MODE_PRIVATE);
			boolean bAutoLogin = sp.getBoolean(SharedPrefrence.SP_AUTO_LOGIN,
					false);

			if (bAutoLogin) {

				String user = sp.getString(SharedPrefrence.SP_USERID, null);
				String pwd = sp.getString(SharedPrefrence.SP_USERPWD, null);
				// Auto-login needs the saved flag plus both a saved user id and a stored password;
				// the password is decrypted with StringUtils.decryptAES before it is passed to
				// GetUserLoginTask.
				if (user != null && pwd != null) {
					pwd = StringUtils
							.decryptAES(pwd, "0a2455c");
					new GetUserLoginTask().execute(user, pwd);
				}
			}

		}

	}

	private boolean isFirstSetup() {
		boolean isFirst = false;
		SharedPreferences sp = getSharedPreferences("Gewara", MODE_PRIVATE);
		String setup = sp.getString("setup", null);
		if (setup == null) {
			isFirst = true;
		}
		return isFirst;
	}

	/**
	 * Returns 0 on the first call ever, after writing "setup" and pushstatus "1", and 1 on every
	 * later call; InsOpenCountTask sends this as its flag and calls it on a background thread.
	 */
	private int recordSetup() {
		int result = 0;
		SharedPreferences sp = getSharedPreferences("Gewara", MODE_PRIVATE);
		String setup = sp.getString("setup", null);
		if (setup == null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("pushstatus", "1");
			editor.putString("setup", "true");
			editor.commit();
		} else {
			result = 1;
		}
		return result;
	}

	/**
	 * 取最近一次位置，没有则请求定位；一分钟后仍无位置时提示定位失败。
	 */
	public void startTracking() {
		// Sleeps 200 ms on the calling thread, which is the main thread when reached from
		// initData.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mLocation = getLastLocation();
		if (mLocation == null) {
			mLocationManager.push();
		} else {
			// An existing last location is stored in the session right away through
			// onLocationChanged.
			onLocationChanged(mLocation);
		}
		_handler.postDelayed(mLocationRunnable, ONE_MINUTE);

	}

	@Override
	public void onLocationChanged(Location location) {
		// A null location is ignored, so any location already in the session is kept.
		if (location != null) {
			app.session.put("gps_cur_location", location);
		}
	}

	/**
	 * Reads the GPS provider state; when it is disabled it shows a prompt that cannot be cancelled
	 * and clears both flags straight away, before the user answers.
	 */
	private void checkGps() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!gps) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.checkgps_title));
			builder.setMessage("请开启\"定位服务\"来允许\"健身通\"确定您的位置")
					.setCancelable(false)
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Opening location settings arms reinitOnReturn so the startup
									// sequence can run again when the user returns.
									dialog.cancel();
									reinitOnReturn = true;
									startActivity(new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									// Declining GPS seeds a fallback location from the Constant
									// default coordinates, puts the default city in the session
									// and preferences, marks isFirstSetup in the session, and
									// continues with the network check and tasks that initData
									// skipped.
									Location loc = new Location("");
									loc.setLatitude(Constant.POINTY_DEFAULT);
									loc.setLongitude(Constant.POINTX_DEFAULT);
									app.session.put("gps_cur_location", loc);
									app.session.put("city_code", "310000");
									app.session.put("city_name", "上海");
									app.session.put("isFirstSetup", true);
									SharedPreferences sp = getSharedPreferences(
											"Gewara", MODE_PRIVATE);
									SharedPreferences.Editor editor = sp
											.edit();
									editor.putString("city_code", "310000");
									editor.putString("city_name", "上海");
									editor.commit();

									if (checkNetwork()) {
										pb.setVisibility(View.INVISIBLE);
										doAllTasks();
									}
								}
							});
			Dialog dialog = builder.create();
			dialog.show();

			isGO_On = false;
			isGps = false;
		} else {
			isGO_On = true;
			isGps = true;
		}
	}

	/**
	 * The three tasks run at the same time and may finish in any order; only GetADTask moves to
	 * the next screen, so a slow login or report does not hold up navigation.
	 */
	void doAllTasks() {
		AutoLogin();
		new GetADTask().execute();
		new InsOpenCountTask().execute();
	}

	// 判断设备是否是大屏幕
	private void islargeScreen() {

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		Log.i(TAG, "device screen: " + width + "*" + height + " desity: "
				+ density);
		int densityDpi = metric.densityDpi; // 屏幕密度DPI

		// Densities of 240 dpi and above count as large, so 160 gives false and 240 or 320 give
		// true.
		if (densityDpi < 240) {
			Constant.largeScreen = false;
		} else {
			Constant.largeScreen = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the tracked activities and ends the whole process, not just this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearActivities();
			finish();
			System.exit(0);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reports an app open, with flag 0 on the very first report and 1 afterwards, and the city
	 * read from preferences with the default used when none is saved.
	 */
	class InsOpenCountTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("appSource", Constant.APP_SOURCE);
			postdata.put("osType", "ANDROID");
			postdata.put("flag", recordSetup() + "");
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_API_KEY"
							+ "YOUR_API_KEY"));
			postdata.put("deviceid", app.deviceid);
			postdata.put("citycode", getSharedPreferences("Gewara",
					MODE_PRIVATE).getString("city_code", "310000"));
			postdata.put("osVersion", app.osVersion);
			postdata.put("mobileType", app.mobileType);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			postdata.put("apptype", "gym");
			try {
				httpUtil.makeHTTPRequest(
						"https://api.fitness.example/api/mobile/insOpenCount.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									sfeed = (StatisticFeed) parserUtil
											.getFeed(CommSAXParserUtil.STATISTICHANDLER, response);

								}
							}
						},
						1);
				// A null statistic feed after the request is treated as an IO error.
				if (sfeed == null) {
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
			if (result == Constant.RESULT_IOERROR) {
				Log.d(TAG, "InsOpenCount failure");
			} else {
				// Success means sfeed was parsed, so its statistic result can be logged.
				Log.d(TAG,
						"InsOpenCount success"
								+ sfeed.getStatistic().result);
			}
		}
	}

	/**
	 * Takes the account as params[0] and the decrypted password as params[1], and sends the
	 * session location as pointx and pointy (0 and 0 when none is stored).
	 */
	class GetUserLoginTask extends AsyncTask<String, Void, Integer> {
		String password = "";
		String account = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			Location mmLocation = (Location) app.session
					.get("gps_cur_location");
			double pointX = 0;
			double pointY = 0;
			if (mmLocation != null) {
				pointX = mmLocation.getLongitude();
				pointY = mmLocation.getLatitude();
			}
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_API_KEY"
							+ "YOUR_API_KEY"));
			postdata.put("username", params[0]);
			account = params[0];
			postdata.put("password", params[1]);
			password = params[1];
			postdata.put("pointx", pointX + "");
			postdata.put("pointy", pointY + "");
			postdata.put("appSource", Constant.APP_SOURCE);
			postdata.put("osType", "ANDROID");
			postdata.put("deviceid", app.deviceid);
			postdata.put("citycode", app.session.get("city_code") + "");
			postdata.put("osVersion", app.osVersion);
			postdata.put("mobileType", app.mobileType);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			postdata.put("apptype", "gym");
			try {
				httpUtil.makeHTTPRequest(
						"https://api.fitness.example/api/mobile/login.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									loginFeed = (LoginFeed) parserUtil
											.getFeed(CommSAXParserUtil.LOGINHANDLER,
													response);

								}
							}
						}, 1);
				// No parsed login feed after the request is reported as an IO error.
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
			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "GetUserLoginTask failure!");
			} else if (result == Constant.RESULT_SUCCESS) {
				// A non-blank error code means the server rejected the login; only a blank code
				// counts as success.
				if (StringUtils.isNotBlank(loginFeed.code)) {
					Log.e(TAG, "login failure! error:" + loginFeed.code + ","
							+ loginFeed.error);
				} else {
					Log.i(TAG, "login success!");
					Log.i(TAG, "memberId:" + loginFeed.getLogin().memberID);
					Log.i(TAG,
							"memberNickName:" + loginFeed.getLogin().nickName);
					app.session.put("memberEncode",
							loginFeed.getLogin().memberEncode);
					app.session.put("memberID", loginFeed.getLogin().memberID);
					// Marking user_state as logged in makes any later AutoLogin call in this
					// session skip the request.
					app.session.put("user_state", Constant.USER_STATE_LOGIN);
					app.session.put("mobile", loginFeed.getLogin().mobile);
					app.session.put("user_password", password);
					app.session.put("user_account", account);
					app.session.put("nickName", loginFeed.getLogin().nickName);
					// 广播登录成功
					sendBroadcast(new Intent().setAction("login_success"));

					SharedPreferences sp = getSharedPreferences("Gewara",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// The auto-login flag is saved again so the next launch logs in automatically.
					editor.putBoolean(SharedPrefrence.SP_AUTO_LOGIN, true);
					editor.commit();
				}
			}
		}
	}

	/**
	 * Fetches the ad descriptor for the city in preferences and, when it names an image, downloads
	 * that bitmap.
	 */
	class GetADTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_API_KEY"
							+ "YOUR_API_KEY"));
			postdata.put("apptype", "gym");
			postdata.put("citycode", getSharedPreferences("Gewara",
					MODE_PRIVATE).getString("city_code", "310000"));
			try {
				httpUtil.makeHTTPRequest(
						"https://api.fitness.example/api/mobile/loginImg.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									feed = (ADImageFeed) parserUtil
											.getFeed(CommSAXParserUtil.ADIMAGEHANDLER, response);

								}
							}
						},
						1);
				if (feed == null) {
					throw new IOException();
				} else {
					// A non-blank image source first starts a 3 s timeout on the main handler and
					// then downloads the bitmap in the background; if the download takes longer,
					// the timeout message opens the next screen without the ad.
					if (StringUtils.isNotBlank(feed.getADImage().imgsrc)) {

						_mainHandler.postDelayed(new Runnable() {

							public void run() {
								Message msg = new Message();
								msg.what = HANDLER_DO_NOT_SHOW_AD;
								_mainHandler.sendMessage(msg);
							}
						}, 3000);
						mBitmap = mImageLoader.getBitmap(feed.getADImage().imgsrc);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On failure only the progress bar is changed; loadingNext still runs below, so the
			// launch screen never stops on a failed fetch.
			if (result == Constant.RESULT_IOERROR) {
				pb.setVisibility(View.INVISIBLE);
			} else if (result == Constant.RESULT_SUCCESS) {
				if (mBitmap != null) {
					// Set before loadingNext below reads it, so a shown ad stays visible for
					// COVER_AD_TIMER before the next screen opens.
					nextScreenDelay = Constant.COVER_AD_TIMER;
					pb.setVisibility(View.INVISIBLE);
					tv.setVisibility(View.INVISIBLE);
					layout.setBackgroundColor(Color.WHITE);
					iv.setAdjustViewBounds(true);
					iv.setImageBitmap(mBitmap);
					iv.setVisibility(View.VISIBLE);
				}
			}
			loadingNext();

		}
	}
}
