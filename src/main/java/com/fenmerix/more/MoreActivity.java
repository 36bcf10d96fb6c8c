/*
 * Builds the settings screen whose rows open other activities, store the push preference and check
 * for a newer app version. Toggling the push checkbox saves "1" or "0" in preferences and sends
 * the device id, token and a rights JSON to the server through AddDeviceToken. The upgrade row
 * runs GetUpGrade, which compares the server's versionCode with the installed one and can offer a
 * download. Choosing to download calls createNotification and then downFile, whose worker thread
 * writes the package to disk and posts progress messages to the Handler built in initData. That
 * Handler updates the shared notification on the main thread, so notification and notifManager
 * must exist before any message arrives.
 */
package com.fenmerix.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmerix.BaseActivity;
import com.fenmerix.GewaraAppBodyBuilding;
import com.fenmerix.R;
import com.fenmerix.model.SignAndCollection;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.SaxParserUtil;
import com.fenmerix.xml.model.UpGrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity {

	public static final String TAG = MoreActivity.class.getSimpleName();

	private TextView tvVersion;

	private UpGrade upGrade;

	private SignAndCollection feed;

	private Context context;

	private Notification notification;

	private NotificationManager notifManager;

	private Handler handler;

	private Intent intent;

	/**
	 * One id for every notify call, so each update replaces the single download notification
	 * instead of adding another.
	 */
	private final int downNotificationId = 1;

	/**
	 * Message what codes that the Handler switches on; downIng equals downNotificationId
	 * numerically, but the two are used in unrelated places.
	 */
	private final int downIng = 1;

	private final int downComplete = 2;

	private final int downCancel = 3;

	/**
	 * Percentage from 0 to 100, written by the download thread and reset to 0 by
	 * createNotification.
	 */
	private int _progress = 0;

	private CheckBox pushCb;

	private SharedPreferences sp;

	private String deviceid;
	
	private String devicetoken;
	
	/**
	 * Request code shared by the cancel broadcast PendingIntent and the later install
	 * PendingIntent.
	 */
	private static final int DOWNLOAD_REQUEST_CODE=3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more);
		AddFootMenuView(this);
		MenuSelceted(3);
		// Must run before the push setup below, because pushCb is assigned here.
		findViews();
		// Set before any listener fires, since the upgrade toast and GetUpGrade.onPostExecute read
		// context.
		context = this;
		// 应用活动
		RelativeLayout activityRL = (RelativeLayout) this
				.findViewById(R.id.more_event);
		activityRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this,
						MoreAppActivity.class);
				startActivity(intent);
			}
		});
		// 推送设置
		RelativeLayout pushSetRL = (RelativeLayout) this
				.findViewById(R.id.more_pust_set);
		pushSetRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		// Preferences file "Gewara"; the default "1" means push shows as enabled until the user
		// first unchecks it.
		sp = this.getSharedPreferences("Gewara", Context.MODE_PRIVATE);
        String pushStatus = sp.getString("pushstatus", "1");
		pushCb.setChecked(pushStatus.equals("1"));
		pushCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("pushstatus", isChecked?"1":"0");
				editor.commit();
				// Every toggle reports the just-committed status, because getRights rereads the
				// same preference.
				new AddDeviceToken().execute(deviceid, devicetoken, getRights());	
			}
		});
		// 版本升级
		RelativeLayout upgradeRL = (RelativeLayout) this
				.findViewById(R.id.more_upgrade);
		upgradeRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, "检测新版本中，请稍后！", Toast.LENGTH_LONG).show();
				new GetUpGrade().execute();
			}
		});

		// 投诉评论
		RelativeLayout complainRL = (RelativeLayout) this
				.findViewById(R.id.more_complain);
		complainRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MoreActivity.this,
						MoreComplainActivity.class);
				startActivity(intent);
			}
		});
		// 分享应用
		RelativeLayout shareRL = (RelativeLayout) this.findViewById(R.id.more_share);
		shareRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the messaging app with the recommendation text prefilled as the SMS body.
				intent = new Intent(
						android.content.Intent.ACTION_VIEW);
				intent.putExtra("sms_body", getString(R.string.more_recommand_text));
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
			}
		});

		// 帮助中心
		RelativeLayout helpRL = (RelativeLayout) this.findViewById(R.id.more_help);
		helpRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MoreActivity.this,
						MoreHelpActivity.class);
				startActivity(intent);
			}
		});
		// 关于我们
		RelativeLayout aboutUsRL = (RelativeLayout) this
				.findViewById(R.id.more_about_us);
		aboutUsRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MoreActivity.this,
						MoreAboutUsActivity.class);
				startActivity(intent);
			}
		});
		// 服务条款
		RelativeLayout serviceTermsRL = (RelativeLayout) this
				.findViewById(R.id.more_service_terms);
		serviceTermsRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(MoreActivity.this,
						MoreAboutServiceActivity.class);
				startActivity(intent);

			}
		});
		// The Handler is created here on the main thread, so its handleMessage runs there even
		// when downFile's worker thread sends the messages.
		initData();
	}
	
	/**
	 * Wraps the stored push status in a one-key JSON string, for example {"pushstatus":"0"} after
	 * the box is unchecked, or {"pushstatus":"1"} when nothing was ever saved.
	 */
	private String getRights() {
		JSONObject obj = new JSONObject();
		sp = this.getSharedPreferences("Gewara", Context.MODE_PRIVATE);
		try {
			obj.put("pushstatus", sp.getString("pushstatus", "1"));
		} catch (JSONException e) {
		}
		return obj.toString();
	}

	private void initData() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Relabels the notification and points its tap action at an install view of the
				// downloaded file; the path must match the one downFile writes.
				case downComplete:
					notification.contentView
							.setTextViewText(
									R.id.notice_titile,
									getString(R.string.app_name)
											+ "更新完成,请点击安装");
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					// 执行动作
				    intent.setDataAndType(Uri.fromFile(new File(
				    		app.root + "/gewara_bodybuilding/download/FenmeRix_new.apk")),  
				    		"application/vnd.android.package-archive"); 
				    // FLAG_ONE_SHOT lets this install intent fire only once; it replaces the
				    // cancel broadcast that createNotification set.
				    notification.contentIntent = PendingIntent.getActivity(
				    		MoreActivity.this, DOWNLOAD_REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT);
					notifManager.notify(downNotificationId, notification);
					break;
				case downIng:
					// msg.arg1 is already a percentage, so the bar's maximum is fixed at 100.
					notification.contentView.setProgressBar(
							R.id.downApp_process, 100, msg.arg1, false);
					notification.contentView.setTextViewText(
							R.id.process_detail, "进度" + msg.arg1 + "%,"
									+ "点击取消更新");
					notifManager.notify(downNotificationId, notification);
					break;
				case downCancel:
					// Sets the flag that the download loop checks after each read, which makes the
					// worker thread return.
					bCancleDownload = true;
					break;
				}
			}
		};
	}

	private void findViews() {
		tvVersion = (TextView) this.findViewById(R.id.version_txt);
		// The version label comes from the application object's version field, not from the
		// package manager.
		tvVersion.setText(((GewaraAppBodyBuilding) getApplication()).version);
		pushCb = (CheckBox) this.findViewById(R.id.more_push_status);
	}

	/**
	 * Streams the package at url into app.root/gewara_bodybuilding/download/FenmeRix_new.apk on a
	 * thread named "downloadApp", reporting through handler; createNotification must have run
	 * first, because the error branches use notification directly.
	 */
	void downFile(final String url) {
		new Thread("downloadApp") {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(CommHttpClientUtil.rewriteUrl(url));
				// Cleared before each download, so a cancel from an earlier download does not stop
				// this one.
				bCancleDownload = false;
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// When the server sends no usable length, 5000000 bytes is assumed so the
					// percentage below has a nonzero divisor.
					if (length <= 0) length = 5000000;
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(app.root + "/gewara_bodybuilding/download", "FenmeRix_new.apk");
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// j is one hundredth of the length; for example, 5000000 gives 50000. Each
						// time count passes _length, the threshold moves to the next multiple of
						// j: 100000, then 150000, and so on.
						Integer j = Integer.valueOf("" + length / 100);
						int i = 1;
						Integer _length = j;
						long downTime = System.currentTimeMillis();
						while ((ch = is.read(buf)) != -1) {
							if (bCancleDownload == true) {
								return;
							}
							fileOutputStream.write(buf, 0, ch);
							count += ch;

							// A progress message goes out only when the elapsed milliseconds are
							// an exact multiple of 50, which keeps notification updates sparse.
							if ((System.currentTimeMillis() - downTime) % 50 == 0) {
								// The percentage comes from bytes on disk, not from count; for
								// example, 1250000 of 5000000 gives 25.
								_progress = (int) ((double) file.length()
										/ length * 100);
								Message msg = handler.obtainMessage();
								msg.arg1 = _progress;
								msg.what = downIng;
								msg.sendToTarget();
							}
							if (count > _length) {
								_length = j * (++i);
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// A final 100% message is queued before downComplete, so the bar is full by
					// the time the title changes to the install prompt.
					_progress = 100;
					Message msg = handler.obtainMessage();
					msg.arg1 = _progress;
					msg.what = downIng;
					msg.sendToTarget();
					msg = handler.obtainMessage();
					msg.what = downComplete;
					msg.sendToTarget();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Any network or file error replaces the progress text with the failure
					// message and reposts the same notification.
					notification.contentView.setTextViewText(R.id.process_detail, "更新失败");
					notifManager.notify(downNotificationId, notification);
				} catch (IOException e) {
					e.printStackTrace();
					notification.contentView.setTextViewText(R.id.process_detail, "更新失败");
					notifManager.notify(downNotificationId, notification);
				}
			}

		}.start();
	}

	private void createNotification() {
		// Resets the shared percentage so a new download starts from 0 and does not keep the last
		// value.
		_progress = 0;
		notification = new Notification(R.drawable.more_about_gw,
				getString(R.string.app_name) + "更新", System.currentTimeMillis());

		notification.icon = R.drawable.more_about_gw;
		notification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.process_bar);
		notification.contentView.setProgressBar(R.id.downApp_process, 100, 0,
				false);
		notification.contentView.setTextViewText(R.id.process_detail, "进度"
				+ _progress + "%," + "点击取消更新");
		notification.contentView.setTextViewText(R.id.notice_titile,
				getString(R.string.app_name) + "更新");
		notification.contentView.setImageViewResource(R.id.notice_icon,
				R.drawable.more_about_gw);
		// Until the download completes, tapping the notification sends this one-shot broadcast;
		// the Handler later swaps in the install intent.
		notification.contentIntent = PendingIntent.getBroadcast(
				MoreActivity.this, DOWNLOAD_REQUEST_CODE, new Intent(
						"com.android.packageinstaller.CLEAR_CACHE"),
				PendingIntent.FLAG_ONE_SHOT);
		// notifManager is first assigned here, so the Handler and downFile depend on this method
		// having run.
		notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notifManager.notify(downNotificationId, notification);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The confirm button retries the whole version check; cancel only closes the dialog.
		case Constant.NETWORK_ERROR:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.network_error_title);
			builder.setMessage(R.string.network_error_message);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new GetUpGrade().execute();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the main activity and consumes the key, so this screen never finishes
		// through the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToMainActivity();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	class GetUpGrade extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_APP_KEY"));
			postdata.put("tag", getString(R.string.tag));
			postdata.put("appSource", Constant.APP_SOURCE);
			postdata.put("apptype", "gym");
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.example/api/mobile/upGrade.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									// The reply's "data" element is parsed into the upGrade field;
									// the null check after the call reads this field.
									upGrade = (UpGrade) SaxParserUtil
											.getParseObject(UpGrade.class,
													UpGrade.getParserPropertyMap(),
													"data", response);
								}
							}
						}, 1);
				if (upGrade == null) {
					throw new IOException();
				}
				if (StringUtils.isNotBlank(upGrade.code)) {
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
			if (result == Constant.RESULT_IOERROR) {
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				// 获取packagemanager的实例
				PackageManager manager = context.getPackageManager();
				int code;
				try {
					PackageInfo info = manager.getPackageInfo(
							context.getPackageName(), 0);
					code = info.versionCode;
					String newVersionCode;
					// A blank server versionCode becomes "0", so no upgrade is offered when the
					// server omits it. For example, a server value of "12" against an installed
					// code of 10 shows the dialog.
					if (StringUtils.isBlank(upGrade.versionCode)) {
						newVersionCode = "0";
					} else {
						newVersionCode = upGrade.versionCode;
					}

					if (Integer.valueOf(newVersionCode) > code) {
						new AlertDialog.Builder(MoreActivity.this)
								.setTitle(R.string.exit_title)
								.setMessage(
										getString(R.string.update_message1)
												+ upGrade.versionName
												+ getString(R.string.update_message2))
								.setPositiveButton("以后再说",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Thread curThread = Thread
														.currentThread();
												if (curThread.getName().equals(
														"downloadApp")) {
													curThread.stop();
												}
												dialog.dismiss();
											}
										})
								.setNegativeButton("立即升级",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The notification is created before the download
												// starts, so the worker thread's messages and error
												// paths find it set.
												createNotification();
												downFile(upGrade.upGradeUrl);
											}
										}).show().setCancelable(true);
					} else {
						Toast.makeText(context,
								getString(R.string.not_update),
								Toast.LENGTH_SHORT).show();
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			} else if (result == Constant.RESULT_FAILURE) {
				new AlertDialog.Builder(MoreActivity.this)
						.setTitle(R.string.exit_title)
						.setMessage(upGrade.error)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}
	}

	/**
	 * Registers the device for push with params in order deviceid, devicetoken, rights; a failure
	 * reply is shown in a dialog, while a network error is only logged.
	 */
	class AddDeviceToken extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Without a device token, no request is sent and the task reports success.
			if (StringUtils.isBlank(params[1])) 
				return Constant.RESULT_SUCCESS; 
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_APP_KEY"));
			postdata.put("tag", "ANDROID");
			postdata.put("deviceid", params[0]);
			postdata.put("devicetoken", params[1]);
			postdata.put("rights", params[2]);
			postdata.put("apptype", "gym");
			try {
				httpUtil.makeHTTPRequest("https://api.example/api/mobile/addDeviceToken.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									try {
										// The reply is read into the feed field; a parse exception
										// is printed and leaves feed unchanged, so the null check
										// below decides the outcome.
										feed = serializer.read(
												SignAndCollection.class,
												response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}
						}, 1);
				if (feed == null) {
					throw new IOException();
				}
				// A non-blank error field in the reply counts as a server-side failure, and
				// onPostExecute shows that text.
				if (StringUtils.isNotBlank(feed.error)) {
					return Constant.RESULT_FAILURE;
				}
			} catch (IOException e) {
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result == Constant.RESULT_IOERROR){
				Log.d(TAG, "AddDeviceToken failure");
			}else if(result == Constant.RESULT_SUCCESS){
			}else if(result == Constant.RESULT_FAILURE){
				new AlertDialog.Builder(MoreActivity.this)
				.setTitle(R.string.exit_title)
				.setMessage(feed.error)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}
	}

}
