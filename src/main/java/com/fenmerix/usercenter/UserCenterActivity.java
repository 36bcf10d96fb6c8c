/*
 * Runs the member's profile screen. On creation it reads the member id and encoded token from the
 * app session, wires the header, rows and avatar, and starts three background loads: member info,
 * card list and course bookings. The three loads share one progress dialog and a counter, so the
 * dialog closes once all three have finished. A new avatar goes from camera or gallery through
 * onActivityResult, becomes hex text in picData, and is uploaded by UpdateMemberHead. A receiver
 * registered in initViews and unregistered in onDestroy marks cancelled bookings, and logout
 * clears session keys, turns off auto-login and broadcasts a logout action.
 */
package com.fenmerix.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.adapter.MImageLoader;
import com.fenmerix.model.Card;
import com.fenmerix.model.CardList;
import com.fenmerix.model.CourseBooking;
import com.fenmerix.model.CourseBookingList;
import com.fenmerix.util.BitmapUtils;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.SharedPrefrence;
import com.fenmerix.util.StringUtils;
import com.fenmerix.util.Utils;
import com.fenmerix.wala.LoginActivity;
import com.fenmerix.xml.SaxParserUtil;
import com.fenmerix.xml.model.Feed;
import com.fenmerix.xml.model.Member;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserCenterActivity extends BaseActivity {
	public static final String TAG = UserCenterActivity.class.getSimpleName();
	private Button backBtn, nextBtn;
	private TextView topTitle;

	/**
	 * Progress dialog for the upload and update tasks. It is set back to null whenever it is
	 * dismissed, so onKeyUp and onPostExecute can tell whether one is still showing and never
	 * dismiss the same dialog twice.
	 */
	private ProgressDialog mProgressDialog;// 提示

	private MImageLoader imageLoader;

	/**
	 * Written by the response listener inside GetMemberTask.doInBackground and read in its
	 * onPostExecute; a null value after the request counts as a failed load.
	 */
	private Member member;
	private String memberEncode;
	private String memberId;

	private TextView memberNickName;
	private TextView email;
	private TextView balance;
	private TextView pointValue;
	private TextView mobileTv;

	/**
	 * Avatar view: clicking it opens the image source chooser, and its bitmap is replaced after a
	 * capture or gallery pick.
	 */
	ImageView imgHead;

	/**
	 * Shared result holder for UpdateMobileTask and UpdateMemberHead; both fill it from their
	 * response listener and then inspect feed.error.
	 */
	private Feed feed;

	/**
	 * Loading dialog shared by the three initial load tasks: whichever onPreExecute runs first
	 * creates and shows it, the others see it non-null and reuse it.
	 */
	ProgressDialog proDialog;

	private LinearLayout cardLayout, bespeakLayout;
	private LayoutInflater inflater;
	/**
	 * Null until GetCardListTask parses a response; the network-error retry button reloads the
	 * cards only while this is still null.
	 */
	private CardList cardList;
	/**
	 * Null until GetCourseBookingListTask parses a response; changeBookingStatus and the retry
	 * button both depend on whether it has been set.
	 */
	private CourseBookingList courseBookingList;
	private BroadcastReceiver cancelBookingReceiver;

	/**
	 * findViews must run before initViews because initViews uses the view fields, and memberId and
	 * memberEncode must be read first because initViews passes them to GetMemberTask.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter);
		bRefreshInfo = false;
		AddFootMenuView(this);
		MenuSelceted(2);

		imageLoader = new MImageLoader(app);
		memberId = (String) app.session.get("memberID");
		memberEncode = (String) app.session.get("memberEncode");
		inflater = getLayoutInflater();
		findViews();
		initViews();

	}

	/**
	 * Static and public, so it can be set without an instance of this screen; onRestart reloads
	 * the member info only while it is true.
	 */
	public static boolean bRefreshInfo = false;

	/**
	 * Picks the upload path for a new avatar. A non-wifi active network only triggers a toast and
	 * the upload still goes ahead; no active network at all gives no toast. Nothing is uploaded
	 * unless setBitmapData has filled picData.
	 */
	void doHeadUpdate() {
		ConnectivityManager mag = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mag.getActiveNetworkInfo();
		if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
			showToast(R.string.use_wifi_for_update_head);
		}
		if (StringUtils.isNotEmpty(picData)) {
			new UpdateMemberHead().execute();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only the member info; the card and booking lists stay as first loaded.
		if (bRefreshInfo == true) {
			new GetMemberTask().execute(memberEncode, memberId);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);

		memberNickName = (TextView) findViewById(R.id.more_account_manager_nickname);
		email = (TextView) findViewById(R.id.more_account_manager_email);
		balance = (TextView) findViewById(R.id.more_account_manager_balance);
		pointValue = (TextView) findViewById(R.id.more_account_manager_pointvalue);
		mobileTv = (TextView) findViewById(R.id.more_account_manager_mobile);
		cardLayout = (LinearLayout) findViewById(R.id.usercenter_my_card_layout);
		bespeakLayout = (LinearLayout) findViewById(R.id.usercenter_my_bespeak_layout);
	}

	/**
	 * Sets up the title bar with a logout button in place of back, the favorites and sync rows,
	 * and the avatar chooser. It then starts the three loads and registers the booking-cancel
	 * receiver that onDestroy unregisters.
	 */
	private void initViews() {
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.main_usercenter);
		nextBtn.setVisibility(View.VISIBLE);
		nextBtn.setText(R.string.logout);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Session and preference cleanup happens before returning to the main screen, so
				// that screen already sees a logged-out state.
				logout(UserCenterActivity.this);
				backToMainActivity();
			}
		});

		// 我的关注
		RelativeLayout careRL = (RelativeLayout) findViewById(R.id.usercenter_interest_RL);
		careRL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this,
						FavoriteGymnasiumActivity.class);
				startActivity(intent);
			}
		});

		// 同步设置
		RelativeLayout syncRL = (RelativeLayout) findViewById(R.id.usercenter_sync_RL);
		syncRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this,
						SyncSettingActivity.class);
				startActivity(intent);
			}
		});

		imgHead = (ImageView) findViewById(R.id.more_account_manager_logo);
		imgHead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectDialog();
			}
		});
		// AsyncTask.execute runs onPreExecute synchronously on this thread, so the first task
		// creates proDialog and the next two find it already set. All three tasks count into
		// loadsDone.
		new GetMemberTask().execute(memberEncode, memberId);
		new GetCardListTask().execute();
		new GetCourseBookingListTask().execute();
		cancelBookingReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast must carry the cancelled booking's id under "sid"; it is compared
				// with CourseBooking.id.
				String sid = intent.getStringExtra("sid");
				changeBookingStatus(sid);
			}
		};
		registerReceiver(cancelBookingReceiver, new IntentFilter(
				Constant.CANCEL_BOOKING_SUCCESS));
	}

	/**
	 * Finds the first booking whose id equals sid and sets its status to "cancel_member". Because
	 * initBookingLayout shows only status "Y" bookings, the cancelled one drops out of the rebuilt
	 * list. It needs courseBookingList to be loaded, and an unknown sid changes nothing but still
	 * triggers a redraw.
	 */
	private void changeBookingStatus(String sid) {
		for (CourseBooking cb : courseBookingList.courseBookingList) {
			if (cb.id.equals(sid)) {
				cb.status = "cancel_member";
				break;
			}
		}
		initBookingLayout(courseBookingList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cancelBookingReceiver);
	}

	/**
	 * Shows a two-item chooser with camera at index 0 and photos at index 1. The -1 passed below
	 * means no item starts selected.
	 */
	private void showSelectDialog() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices;
		choices = new String[2];
		choices[0] = getString(R.string.img_from_camera);
		choices[1] = getString(R.string.img_from_photos);

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(getString(R.string.img_from_title));
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// The camera writes its picture to external storage, so that choice is
							// refused with a toast when storage is not mounted; the gallery choice
							// has no such check.
							String status = Environment.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								getFromCamera();
							} else {
								showToast("没有存储卡,打开相机失败。");
								Utils.Log(TAG, "sdcard not use!");
							}

							break;
						case 1:
							getFromPhotos();
							break;
						default:
							break;
						}
					}

				});
		builder.create().show();
	}

	private static final int IMAGE_FROM_CAMERA = 1;
	private static final int IMAGE_FROM_PHOTOS = 2;

	/**
	 * Asks the camera app to write its picture to a fixed file. onActivityResult rebuilds the same
	 * path to read it back, so the two path strings must stay identical.
	 */
	private void getFromCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = new File(Environment.getExternalStorageDirectory()
					+ "/gewara_bodybuilding/images/" + "camera_temp.jpg");
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, IMAGE_FROM_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests an image from any openable content provider, with crop extras asking for a 1:1 crop
	 * of 90 by 90. "return-data" asks for the bitmap itself in the result's "data" extra, which
	 * onActivityResult reads.
	 */
	private void getFromPhotos() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 90);
		intent.putExtra("outputY", 90);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_FROM_PHOTOS);
	}

	/**
	 * Decodes the file through BitmapUtils.scaleFile with 800 and 600 as its limits and shows a
	 * 150 by 150 round-cornered copy in the avatar. It passes the larger decoded bitmap, not the
	 * thumbnail, to setBitmapData, so the upload carries the larger image.
	 */
	public void setPicBitmap(String pathString) {
		Bitmap bitmap = BitmapUtils.scaleFile(pathString, 800, 600);
		// Clearing the background removes any placeholder drawn behind the avatar, so only the new
		// bitmap shows.
		imgHead.setBackgroundDrawable(null);
		imgHead.setImageBitmap(MImageLoader.toRoundCorner(
				BitmapUtils.scale(bitmap, 150, 150), 0));
		imgHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgHead.setVisibility(View.VISIBLE);
		setBitmapData(bitmap);
	}

	/**
	 * Hex text of the chosen avatar image; UpdateMemberHead sends it as "logoHex", and null or
	 * empty means there is nothing to upload.
	 */
	private String picData;

	/**
	 * Turns the bitmap into bytes and then into hex text for the upload, and also writes it to a
	 * temp file under app.root.
	 */
	public void setBitmapData(Bitmap bmp) {
		byte[] bmData = BitmapUtils.Bitmap2Bytes(bmp);
		picData = BitmapUtils.byte2hex(bmData);
		BitmapUtils.bitmapToFile(bmp,
				app.root + "/gewara_bodybuilding/images/" + "temp.jpg");
	}

	public Bitmap photo;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case IMAGE_FROM_CAMERA:
				String pathString = Environment.getExternalStorageDirectory()
						+ "/gewara_bodybuilding/images/" + "camera_temp.jpg";
				setPicBitmap(pathString);
				break;
			case IMAGE_FROM_PHOTOS:
				try {
					// The gallery result carries the cropped bitmap in the "data" extra. Any
					// exception in this block is swallowed, leaving picData at its previous value,
					// which doHeadUpdate may then upload again.
					photo = data.getParcelableExtra("data");
					imgHead.setBackgroundDrawable(null);
					imgHead.setImageBitmap(MImageLoader.toRoundCorner(
							BitmapUtils.scale(photo, 150, 150), 0));
					// The camera path uses CENTER_CROP while this gallery path uses CENTER_INSIDE,
					// since the gallery image has already been cropped square.
					imgHead.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imgHead.setVisibility(View.VISIBLE);
					setBitmapData(photo);
				} catch (Exception e) {
				}
				break;

			}
			doHeadUpdate();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// 网络错误
		case Constant.NETWORK_ERROR:
			// The retry button always reloads the member info but reloads a list only if it is
			// still null. This dialog is shared by all three loads, so each failing load reopens
			// the same dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.network_error_title);
			builder.setMessage(R.string.network_error_message);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new GetMemberTask().execute(memberEncode, memberId);
							if (cardList == null)
								new GetCardListTask().execute();
							if (courseBookingList == null)
								new GetCourseBookingListTask().execute();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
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
	 * Removes every member-related session key, stores auto-login as false under the "Gewara"
	 * preferences so the next launch does not sign in again, and broadcasts "logout_success" for
	 * any registered receivers.
	 */
	private void logout(Context con) {
		app.session.remove("memberEncode");
		app.session.remove("memberID");
		app.session.remove("user_state");
		app.session.remove("mobile");
		app.session.remove("user_password");
		app.session.remove("user_account");
		app.session.remove("nickName");
		SharedPreferences sp = con.getSharedPreferences("Gewara", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SharedPrefrence.SP_AUTO_LOGIN, false);
		editor.commit();
		sendBroadcast(new Intent().setAction("logout_success"));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToMainActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the member profile; execute expects params[0] to be memberEncode and params[1] to be
	 * memberId, in that order.
	 */
	class GetMemberTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			if (proDialog == null) {
				proDialog = new ProgressDialog(UserCenterActivity.this);
				proDialog.setMessage("数据加载中");
				proDialog.show();
				proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {

			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_ENCRYPT_CODE"));
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			postdata.put("memberEncode", params[0]);
			postdata.put("memberid", params[1]);
			try {
				httpUtil.makeHTTPRequest(
						"https://api.fitness.example/api/mobile/memberInfo.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									member = SaxParserUtil.getParseObject(
											Member.class,
											Member.getParserPropertyMap(),
											"member", response);
								}
							}
						}, 1);
				if (member == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// loadsDone counts finished initial loads, failures included, so a failed load still
			// lets the shared dialog close once the count reaches 3.
			loadsDone++;
			if (loadsDone == 3) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
			}
			if (result == Constant.RESULT_IOERROR) {
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				// The logo URL goes into the view tag and is also passed to the image loader for
				// display.
				imgHead.setTag(member.logo);
				imageLoader.DisplayImage(member.logo, UserCenterActivity.this,
						imgHead, 0);

				memberNickName.setText(member.nickName);
				email.setText("邮箱: " + member.email);
				pointValue.setText("积分: " + member.pointValue + "分");
				balance.setText("余额: " + member.banlance + "元");
				mobileTv.setText("手机: " + member.mobile);
				// Rows whose value is empty are hidden rather than shown with a bare label; email
				// is also hidden whenever LoginActivity.isTDLogin is set.
				if (StringUtils.isEmpty(member.mobile))
					mobileTv.setVisibility(View.GONE);
				if (StringUtils.isEmpty(member.email))
					email.setVisibility(View.GONE);
				if (LoginActivity.isTDLogin) {
					email.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Saves a new mobile number; execute expects params[0] to be memberEncode and params[1] to be
	 * the mobile. It reports success, a server error message, or a network error dialog.
	 */
	class UpdateMobileTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(UserCenterActivity.this,
					getString(R.string.load_title),
					getString(R.string.load_message));
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only the ACTION_UP of back dismisses, so the down and up events of one key
					// press do not both try to close the dialog.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					return false;
				}
			});
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {

			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_ENCRYPT_CODE"));
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			postdata.put("memberEncode", params[0]);
			postdata.put("mobile", params[1]);
			try {
				httpUtil.makeHTTPRequest(
						"https://api.fitness.example/api/mobile/saveMemberInfo.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									feed = SaxParserUtil.getParseObject(
											Feed.class,
											Feed.getParserPropertyMap(), "data",
											response);
								}
							}
						}, 1);
				if (feed == null)
					throw new IOException();
				// A parsed reply with non-blank error text is a server refusal rather than a
				// network failure; onPostExecute shows that text in its own dialog.
				if (StringUtils.isNotBlank(feed.error))
					return Constant.RESULT_FAILURE;
			} catch (IOException e) {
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
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				new AlertDialog.Builder(UserCenterActivity.this)
						.setTitle(R.string.exit_title)
						.setMessage(
								getString(R.string.more_account_manager_updatemobile_success))
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			} else if (result == Constant.RESULT_FAILURE) {
				new AlertDialog.Builder(UserCenterActivity.this)
						.setTitle(R.string.exit_title)
						.setMessage(feed.error)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}
	}

	/**
	 * Uploads the avatar held in picData. It takes no execute parameters and reads memberEncode
	 * straight from the session, so it depends on setBitmapData having run first.
	 */
	class UpdateMemberHead extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(UserCenterActivity.this, "正在上传头像",
					"请稍后");
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					return false;
				}
			});
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> postdata;
			postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_ENCRYPT_CODE"));

			postdata.put("memberEncode",
					(String) app.session.get("memberEncode"));
			postdata.put("tag", "gym");

			// The image fields are added only when picData is non-blank; otherwise the request
			// carries no image at all.
			if (StringUtils.isNotBlank(picData)) {
				postdata.put("filetype", "jpg");
				postdata.put("logoHex", picData);
			}
			HashMap<String, String> postdata2 = CommHttpClientUtil
					.ParserParams(postdata);

			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			try {
				httpUtil.makeHTTPRequest(
						"https://api.fitness.example/api/common/updateMemberInfo.xhtml", postdata2, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									try {
										feed = SaxParserUtil.getParseObject(
												Feed.class, Feed
														.getParserPropertyMap(),
												"data", response);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				// Any non-null error from the server, or a feed still null after the request, ends
				// in the catch below and returns RESULT_IOERROR.
				if (feed.error != null) {
					throw new IOException();
				} else {
					Utils.Log("", "更新头像成功！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The result is not shown to the user; success or failure only closes the upload
			// dialog.
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	// 三个加载任务都完成后关闭加载框
	int loadsDone = 0;

	/**
	 * Loads the member's cards, asking for entries from index 0 with at most 100 returned.
	 */
	class GetCardListTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (proDialog == null) {
				proDialog = new ProgressDialog(UserCenterActivity.this);
				proDialog.setMessage("数据加载中");
				proDialog.show();
				proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpClient = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", "YOUR_ENCRYPT_CODE");
			postdata.put("from", "0");
			postdata.put("maxnum", "100");
			postdata.put("memberEncode", memberEncode);
			postdata.put("version", "1.0");
			HashMap<String, String> postdata2 = CommHttpClientUtil
					.ParserParams(postdata);

			try {
				httpClient.makeHTTPRequest("https://api.fitness.example/api/gym/openCardList.xhtml",
						postdata2, null, new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								try {
									// serializer.read parses the stream into a CardList. A parse
									// error is caught here, leaving cardList null so the check
									// below reports RESULT_IOERROR.
									cardList = serializer.read(CardList.class,
											response, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1);
				if (cardList == null) {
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
			loadsDone++;
			if (loadsDone == 3) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
			}
			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "GetRegionListTask failure!");
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				// Even a parsed list may carry server error text; in that case the error is shown
				// and the card rows are not rebuilt.
				if (StringUtils.isNotBlank(cardList.error)) {
					showErrorDialog(UserCenterActivity.this, cardList.error);
				} else {
					initCardLayout(cardList);
				}
			}
		}

	}

	/**
	 * Rebuilds the card rows from scratch. An empty list gives one placeholder row with the
	 * remaining line hidden. Status "T" cards show a remaining count, all other cards show a
	 * validity period. Each row's text is HTML so the numbers can be colored.
	 */
	private void initCardLayout(CardList cardList) {
		cardLayout.removeAllViews();
		List<Card> cList = cardList.cardList;
		int size = cList.size();
		if (size == 0) {
			View view = inflater.inflate(R.layout.card_item, null);
			TextView typeTxt = (TextView) view.findViewById(R.id.card_type);
			TextView remainTimesTxt = (TextView) view
					.findViewById(R.id.card_remain_times);
			typeTxt.setText("暂未绑定健身卡");
			remainTimesTxt.setVisibility(View.GONE);
			cardLayout.addView(view);
		} else {

			for (int i = 0; i < cList.size(); i++) {
				final Card card = cList.get(i);
				View view = inflater.inflate(R.layout.card_item, null);
				LinearLayout itemLayout = (LinearLayout) view
						.findViewById(R.id.card_item_layout);
				TextView typeTxt = (TextView) view.findViewById(R.id.card_type);
				TextView remainTimesTxt = (TextView) view
						.findViewById(R.id.card_remain_times);
				String type = "卡类：";
				// Non-"T" cards pad their label with non-breaking spaces; "T" cards keep the short
				// label.
				if (!"T".equals(card.status)) {
					type = "卡&nbsp;&nbsp;&nbsp;&nbsp;类：";
				}

				if (StringUtils.isNotBlank(card.gymname)) {
					type += card.gymname;
				}

				if (StringUtils.isNotBlank(card.cardname)) {
					type += card.cardname;
				}

				if ("T".equals(card.status)) {
					if (StringUtils.isNotBlank(card.allTimes)) {
						type += "<font color=\"#d74623\">" + card.allTimes
								+ "</font>次";
					}
					if (StringUtils.isNotBlank(card.statustext)) {
						type += card.statustext;
					}
				} else {
					if (StringUtils.isNotBlank(card.statustext)) {
						type += card.statustext;
					}
				}
				typeTxt.setText(Html.fromHtml(type));

				if ("T".equals(card.status)) {
					// The remaining count is allTimes minus useTimes: 20 and 7 give "13". If
					// either value is blank the row shows "-" instead.
					String times = "-";
					if (StringUtils.isNotBlank(card.allTimes)
							&& StringUtils.isNotBlank(card.useTimes)) {
						times = (Integer.valueOf(card.allTimes) - Integer
								.valueOf(card.useTimes)) + "";
					}
					String txt = "剩余：<font color=\"#d74623\">" + times
							+ "</font>次";
					remainTimesTxt.setText(Html.fromHtml(txt));
				} else {
					String validtime = "";
					if (StringUtils.isNotBlank(card.validtime)) {
						// Only the part before the first space of validtime and begintime is
						// passed to Utils.getBirthday, and the first three entries of each result
						// are printed as year, month and day. begintime is read only when
						// validtime is non-blank; a blank validtime gives an empty line.
						int[] dateArray = Utils.getBirthday(card.validtime
								.split(" ")[0]);
						int[] start = Utils.getBirthday(card.begintime
								.split(" ")[0]);
						validtime = "有效期：<font color=\"#d74623\">"
								+ start[0]
								+ "年"
								+ start[1]
								+ "月"
								+ start[2]
								+ "日</font>开始<br />";
						validtime += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
								+ "<font color=\"#d74623\">"
								+ dateArray[0]
								+ "年"
								+ dateArray[1]
								+ "月"
								+ dateArray[2]
								+ "日</font>到期";
					}
					remainTimesTxt.setText(Html.fromHtml(validtime));
				}

				// Every row but the last gets the middle-row background; the last keeps the
				// layout's own, so the group ends with a different edge.
				if (i != size - 1) {
					itemLayout.setBackgroundResource(R.drawable.more_middle_xml);
				}

				// Ten dp converted for this screen: at density 1.5 that is 15 px on each side.
				int paddingLR = dip2px(this, 10);
				int paddingTB = dip2px(this, 10);
				itemLayout.setPadding(paddingLR, paddingTB, paddingLR,
						paddingTB);
				cardLayout.addView(view);
			}
		}
	}

	/**
	 * Rebuilds the booking section. Every booking gets a row with its date, time, coach and a
	 * click-through to its detail, but only status "Y" bookings whose start is still in the future
	 * are added. A non-empty list always ends with an extra "all bookings" row, even when no
	 * booking passed the filter.
	 */
	private void initBookingLayout(CourseBookingList courseBookingList) {
		bespeakLayout.removeAllViews();
		List<CourseBooking> bookingList = courseBookingList.courseBookingList;
		final int size = bookingList.size();
		if (size == 0) {
			View view = inflater.inflate(R.layout.card_item, null);
			TextView typeTxt = (TextView) view.findViewById(R.id.card_type);
			TextView remainTimesTxt = (TextView) view
					.findViewById(R.id.card_remain_times);
			typeTxt.setText("暂时还没有预约");
			remainTimesTxt.setVisibility(View.GONE);
			bespeakLayout.addView(view);
		} else {
			for (int i = 0; i < size; i++) {
				final CourseBooking cb = bookingList.get(i);
				View view = inflater.inflate(R.layout.booking_item, null);
				RelativeLayout bookLayout = (RelativeLayout) view
						.findViewById(R.id.booking_item_layout);
				TextView nameTxt = (TextView) view
						.findViewById(R.id.booking_special_name);
				TextView dateTxt = (TextView) view
						.findViewById(R.id.booking_date_time);
				TextView coachTxt = (TextView) view
						.findViewById(R.id.booking_coachname);
				nameTxt.setText(cb.specialname);
				String dateTime = "";
				// Utils.getBirthday splits playdate, and its first three entries are printed as
				// year, month and day ahead of the week and time range.
				int[] date = Utils.getBirthday(cb.playdate);
				dateTime += date[0] + "年" + date[1] + "月" + date[2] + "日";
				dateTime += " " + cb.week + " " + cb.starttime + "-"
						+ cb.endtime;
				dateTxt.setText(dateTime);
				coachTxt.setText(cb.coachname);
				bookLayout.setBackgroundResource(R.drawable.more_middle_xml);
				int paddingLR = dip2px(this, 10);
				int paddingTB = dip2px(this, 10);
				bookLayout.setPadding(paddingLR, paddingTB, paddingLR,
						paddingTB);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserCenterActivity.this,
								MyBookingDetailActivity.class);
						intent.putExtra("booking", cb);
						startActivity(intent);
					}
				});
				// playdate and start or end time are joined with a space, so they must match
				// getState's "yyyy-MM-dd HH:mm" pattern. A value that fails to parse yields an
				// empty state and the booking is left out.
				String state = getState(cb.playdate + " " + cb.starttime,
						cb.playdate + " " + cb.endtime);
				if ("Y".equals(cb.status) && "即将开始".equals(state)) {
					bespeakLayout.addView(view);
				}
			}

			// 查看更多
			View view = inflater.inflate(R.layout.booking_item, null);
			TextView nameTxt = (TextView) view
					.findViewById(R.id.booking_special_name);
			TextView dateTxt = (TextView) view
					.findViewById(R.id.booking_date_time);
			TextView coachTxt = (TextView) view
					.findViewById(R.id.booking_coachname);
			nameTxt.setText("全部预约");
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toMyBooking();
				}
			});
			dateTxt.setVisibility(View.GONE);
			coachTxt.setVisibility(View.GONE);
			bespeakLayout.addView(view);
		}
	}

	/**
	 * Hands the whole loaded list, including bookings hidden from this screen, to the full booking
	 * list screen.
	 */
	private void toMyBooking() {
		Intent intent = new Intent(UserCenterActivity.this,
				MyBookingActivity.class);
		intent.putExtra("courseBookingList", courseBookingList);
		startActivity(intent);
	}

	/**
	 * Loads the member's course bookings. It shares proDialog and loadsDone with the other two
	 * initial loads, and its result feeds initBookingLayout.
	 */
	class GetCourseBookingListTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (proDialog == null) {
				proDialog = new ProgressDialog(UserCenterActivity.this);
				proDialog.setMessage("数据加载中");
				proDialog.show();
				proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpClient = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", "YOUR_ENCRYPT_CODE");
			postdata.put("memberEncode", memberEncode);
			postdata.put("version", "1.0");
			HashMap<String, String> postdata2 = CommHttpClientUtil
					.ParserParams(postdata);

			try {
				httpClient.makeHTTPRequest(
						"https://api.fitness.example/api/gym/getMyCourseBooking.xhtml", postdata2,
						null, new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								try {
									// A parse error is caught here, leaving courseBookingList null
									// so the check below reports RESULT_IOERROR.
									courseBookingList = serializer.read(
											CourseBookingList.class, response,
											false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1);
				if (courseBookingList == null) {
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
			loadsDone++;
			if (loadsDone == 3) {
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
			}
			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "GetRegionListTask failure!");
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				// A parsed reply with error text shows that text and leaves the booking rows as
				// they were.
				if (StringUtils.isNotBlank(courseBookingList.error)) {
					showErrorDialog(UserCenterActivity.this,
							courseBookingList.error);
				} else {
					initBookingLayout(courseBookingList);
				}
			}
		}
	}

	/**
	 * Returns the ended label when now is at or after the end, the started label when the start
	 * has passed but the end has not, and the upcoming label when the start is still ahead. For a
	 * 10:00 to 11:00 slot, 10:30 gives started, 11:00 gives ended and 09:59 gives upcoming. If
	 * either time cannot be parsed the result is an empty string.
	 */
	private String getState(String startTime, String endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date endDate = sdf.parse(endTime);
			Date startDate = sdf.parse(startTime);
			if (System.currentTimeMillis() - endDate.getTime() >= 0) {
				return "已结束";
			} else if (System.currentTimeMillis() - endDate.getTime() < 0) {
				if (System.currentTimeMillis() - startDate.getTime() >= 0) {
					return "已开始";
				} else if (System.currentTimeMillis() - startDate.getTime() < 0) {
					return "即将开始";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	private int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 is
		// 15.5, giving 15, and at density 1.33 it is 13.8, giving 13.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
