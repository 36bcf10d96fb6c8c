/*
 * Lets a member compose a short text with an optional picture and post it as a comment, a reply or
 * a repost, chosen by the integer wala_type extra (1, 2 or 3, default 1), and optionally mirror it
 * through SinaOAuthService and QQOAuthService. onCreate reads the intent in initViews, which also
 * wires the send button. A send starts SendWalaTask or SendReplyTask against the server and, when
 * the sync checkbox is on, SyncSinaTask and SyncTencentTask alongside it. Picture state travels as
 * the hex string picData for the server and as a temp.jpg file for the sync tasks. Sync on/off
 * comes from the preference flags sync_sina and sync_qq plus stored OAuth tokens, and the sync
 * widgets are refreshed from them in initViews, onResume and onActivityResult.
 */
package com.fenmerix.wala;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cangol.oauth1.OAuthService;
import com.cangol.oauth1.OAuthToken;
import com.cangol.oauth1.QQOAuthService;
import com.cangol.oauth1.SinaOAuthService;
import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.usercenter.SyncSettingActivity;
import com.fenmerix.util.BitmapUtils;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.util.Utils;
import com.fenmerix.xml.CommSAXParserUtil;
import com.fenmerix.xml.model.StatisticFeed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 发送哇啦
 * 
 */
public class SendWalaActivity extends BaseActivity{
	private Button backBtn, nextBtn, cameraBtn, syncBtn;
	private TextView topTitle;
	/**
	 * Copied from the launching intent in initViews; relatedid is the target of a comment and is
	 * also sent as commentid for a reply, while transferid is the target of a repost.
	 */
	private String name,barAddress,body,relatedid,tag,replyid,transferid;
	private ImageView picImg;
	private EditText contentEt;
	private TextView syncText,originalText;// 同步文字、原文本文字
	private CheckBox syncCb;
	private ImageView sendWalaLineIv;
	/**
	 * wala_type selects the action (1 comment, 2 reply, 3 repost); sync_length holds the length of
	 * the check-in prefill so the send handler can compare the typed text against it.
	 */
	private int wala_type,sync_length;
	/**
	 * Used only by SendReplyTask; SendWalaTask keeps its own field with the same name.
	 */
	private ProgressDialog mProgressDialog;
	private static final int IMAGE_FROM_CAMERA = 1;
	private static final int IMAGE_FROM_PHOTOS = 2;
	private final static int NETWORK_REQUEST_CODE = 2;
	private final static int SYNC_REQUEST_CODE = 3;
	/**
	 * Result code given to setResult once the server accepts a comment, reply or repost.
	 */
	private final static int SEND_SUCCESS_CODE = 10;
	/**
	 * Dialog ids for onCreateDialog, kept apart from ids 1 to 3, which are used for the wala-type
	 * errors.
	 */
	private final static int SHARED_SYNC_SINA = 11;
	private final static int SHARED_SYNC_QQ = 12;
	/**
	 * Set by setPicBitmap and sent as the pic field; null means no picture, which also switches
	 * both sync tasks to text-only posts.
	 */
	private String picData;// 发送哇啦的图片数据
	private SharedPreferences sp;
	/**
	 * Parsed server reply of the latest send; written by the background tasks and read in their
	 * onPostExecute.
	 */
	private StatisticFeed sFeed;
	/**
	 * Time of the last accepted send click, or of onCreate; send clicks within 500 ms of it are
	 * ignored.
	 */
	private long lastSendTime;
	private ImageView originalLineIv;
	
	/**
	 * Reassigned by whichever sync task runs, just before it posts.
	 */
	private OAuthService mOAuthService;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_wala);

		// Holds the sync flags and OAuth tokens read throughout; the sync tasks reopen the same
		// file by name.
		sp = getSharedPreferences("Gewara", 0);

		findViews();
		initViews(getIntent());
		// 延迟弹出软键盘
		Timer timer = new Timer();
		// Runs on the Timer's own thread after 500 ms; toggling brings the keyboard up when it is
		// hidden, so the editor is ready for typing.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
		
		// Starting the debounce clock here means send clicks in the first 500 ms after creation
		// are dropped.
		lastSendTime = System.currentTimeMillis();
	}
	
	/**
	 * Must run before initViews, which uses every view cached here.
	 */
	private void findViews() {
		originalLineIv = (ImageView) findViewById(R.id.tempId_14_imgView);
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		cameraBtn = (Button) findViewById(R.id.send_wala_camera);
		picImg = (ImageView) findViewById(R.id.send_wala_pic);
		contentEt = (EditText) findViewById(R.id.send_wala_content);
		syncCb = (CheckBox) findViewById(R.id.cb_sync);
		syncBtn = (Button) findViewById(R.id.btn_sync);
		syncText = (TextView) findViewById(R.id.send_wala_sync);
		originalText = (TextView) findViewById(R.id.send_wala_original);
		sendWalaLineIv = (ImageView) findViewById(R.id.send_wala_line);
	}

	/**
	 * Reads the intent extras, adapts the layout to the action type, prefills the editor, installs
	 * every listener and sets the sync widgets from preferences.
	 */
	private void initViews(Intent in) {
		backBtn.setVisibility(View.INVISIBLE);
		nextBtn.setText("发送");
		// top标题设置
		name = in.getStringExtra("name");
		barAddress = in.getStringExtra("barAddress");
		body = in.getStringExtra("body");
		relatedid = in.getStringExtra("relatedid");
		replyid = in.getStringExtra("replyid");
		tag = in.getStringExtra("tag");
		// A missing extra means a plain comment.
		wala_type = in.getIntExtra("wala_type", 1);
		transferid = in.getStringExtra("transferid");

		// Prefix placed before the quoted body for replies and reposts; it stays empty for
		// comments.
		String bodyStr = "";
		switch (wala_type) {
		case 1:// 评论
			topTitle.setText(R.string.wala_type_comment);
			originalLineIv.setVisibility(View.GONE);
			originalText.setVisibility(View.GONE);
			break;
		case 2:// 回复
			topTitle.setText(R.string.wala_type_recomment);
			bodyStr = getString(R.string.reply);
			// Replies cannot carry a picture, so the camera button and its divider are hidden.
			cameraBtn.setVisibility(View.GONE);
			sendWalaLineIv.setVisibility(View.GONE);
			break;
		case 3:// 转发
			topTitle.setText(R.string.wala_type_transfer);
			bodyStr = getString(R.string.original);
			break;
		default:
			break;
		}
		if (StringUtils.isNotBlank(name)) {// 电影名称
			// Example: name "X" prefills "#X#" and the cursor moves to its end; a check-in with
			// barAddress set replaces this text at the end of initViews.
			contentEt.setText("#" + name + "#");
		}
		contentEt.setSelection(contentEt.getText().length());
		if (wala_type != 1) {// 回复或者转帖的时候，显示原文本
			originalText.setVisibility(View.VISIBLE);
			if(StringUtils.isNotBlank(body)){
				originalText.setText(bodyStr+body);
			}
		}

		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//限制重复点击
				if((System.currentTimeMillis()-lastSendTime) >=500){
					String content = contentEt.getText().toString().trim();
					if (StringUtils.isBlank(content)) {// 内容为空验证
						showToast(R.string.check_null_content);
					} else {
						lastSendTime = System.currentTimeMillis();// 发送后半秒内的再次点击不再发送
						// Same path that setPicBitmap writes the scaled picture to; the sync tasks
						// upload it only when picData is set.
						String picpath = app.root+"/gewara_bodybuilding/images/temp.jpg";
						String startTitle = "我的娱乐革命就是在 @示例账号  ";
						switch (wala_type) {// 根据内容判定用户的操作是哪个功能
						case 1:// 评论
							if (StringUtils.isNotBlank(barAddress)) {// 当签到留言时
								// 不要把自动填充的内容当作评论内容
								if (sync_length == content.length()) {
									// Example: a prefill of 9 characters sets sync_length to 9; if
									// the trimmed text is still 9 characters, the last two are
									// cut, leaving 7, and then the account mention is appended.
									content = content.substring(0,content.length() - 2);
								}
								// 同步@帐号
								content = content + "@示例账号";
							}
							// Arguments are type, tag, target id and body, matching params[0] to
							// params[3] in SendWalaTask.doInBackground.
							new SendWalaTask().execute(wala_type + "", tag, relatedid, content);
							break;
						case 2:// 回复
							// Sent as commentid, replyid and body in that order.
							new SendReplyTask().execute(relatedid, replyid, content);
							break;
						case 3:// 转发
							// Reposts put transferid in the target slot, which SendWalaTask sends
							// as the transferid field because the type is "3".
							new SendWalaTask().execute(wala_type + "", tag, transferid, content);
							break;
						default:
							break;
						}
						/* 哇啦内容与同步 以电影为例 - 开始 */
						if ("movie".equals(tag)) {// 调整同步输出格式
							// The server task has already received the unprefixed content, so
							// these rewrites only change the text mirrored by the sync tasks; for
							// tag movie and name X the result is startTitle, then 选座购票看了#X#:, then
							// the body.
							content = startTitle + "选座购票看了#" + name + "#:"+ content;
						} else if ("cinema".equals(tag)) {
							content = startTitle + "对#" + name + "#吆喊:"+ content;
						} else {
							content = startTitle + "“哇啦一下”："+ content;
						}

						/* 同步 */
						if (syncCb.isChecked()&& sp.getBoolean("sync_sina", false)) {// 新浪微博
							// Each sync task runs alongside the server task and reports its own
							// failure through its own dialog id.
							new SyncSinaTask().execute(content, picpath);
						}
						if (syncCb.isChecked()&& sp.getBoolean("sync_qq", false)) {// 腾讯微博
							new SyncTencentTask().execute(content, picpath);
						}
						/* 哇啦内容与同步 以电影为例 - 结束 */
					}
				}
				
			}
		});

		cameraBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectDialog();
			}
		});

		// Hidden until setPicBitmap loads a picture.
		picImg.setVisibility(View.GONE);
		picImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SendWalaActivity.this).setTitle("提示").setMessage("是否清除图片?")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Dropping picData removes the pic field from the next server send
								// and makes the sync tasks post text only.
								picData = null;
								picImg.setImageBitmap(null);
								picImg.setVisibility(View.GONE);
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create().show();

			}
		});
		
		// The checkbox, the button drawable level (1 on, 0 off) and the label mirror the stored
		// flags; onResume and onActivityResult repeat this same block.
		if (isSync()) {// 微博同步设置
			syncCb.setChecked(true);
			syncBtn.getBackground().setLevel(1);
			syncText.setText(getSynStr());
		} else {
			syncCb.setChecked(false);
			syncBtn.getBackground().setLevel(0);
			syncText.setText(getString(R.string.sync_no));
		}

		syncCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the box with no service authorised opens SyncSettingActivity; on
				// return, onResume checks or unchecks the box from the stored flags.
				if (true == isChecked && !isSync()) {// 选中，没同步
					startActivityForResult(new Intent(SendWalaActivity.this,
							SyncSettingActivity.class), SYNC_REQUEST_CODE);
				} else if (!isChecked) {// 取消同步
					// Unchecking turns both services off and deletes their stored tokens and
					// secrets, so sync must be authorised again; the AccessUserId keys stay. Any
					// setChecked call from onResume or onActivityResult that changes the state
					// fires this listener too.
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("sync_sina", false);
					editor.remove("AccessToken1");
					editor.remove("AccessSecret1");
					editor.putBoolean("sync_qq", false);
					editor.remove("AccessToken3");
					editor.remove("AccessSecret3");
					editor.commit();
				}
			}
		});

		// 同步图片按钮
		syncBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(SendWalaActivity.this, SyncSettingActivity.class),
						SYNC_REQUEST_CODE);
			}
		});
		// 同步文字设置
		syncText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(SendWalaActivity.this, SyncSettingActivity.class),
						SYNC_REQUEST_CODE);
			}
		});
		
		// Check-in mode replaces any #name# prefill with 我在 + name + barAddress + ":" and records
		// its length in sync_length for the send handler.
		if (StringUtils.isNotBlank(barAddress)) {
			contentEt.setText("我在" + name + barAddress + ":");
			contentEt.setSelection(contentEt.getText().length());
			sync_length = contentEt.getText().length();
		}
	}

	/**
	 * Builds the platform field for SendWalaTask. Example: box checked and only sync_sina set
	 * gives {"sina":"1","qq":"0"}; with the box unchecked both are "0" whatever the flags say. Any
	 * JSON error is only logged and the partly filled object is returned.
	 */
	private JSONObject syncTag() {// 同步的接口参数
		JSONObject obj = new JSONObject();
		try {
			if (syncCb.isChecked()) {
				if (sp.getBoolean("sync_sina", false)) {
					obj.put("sina", "1");
				}else {
					obj.put("sina", "0");
				}
				if (sp.getBoolean("sync_qq", false)) {
					obj.put("qq", "1");
				}else {
					obj.put("qq", "0");
				}
			} else {
				obj.put("sina", "0");
				obj.put("qq", "0");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * True when at least one service flag is set; the tokens themselves are not checked here.
	 */
	private boolean isSync() {// 微博同步授权，同步新浪和腾讯的
		return sp.getBoolean("sync_sina", false) || sp.getBoolean("sync_qq", false);
	}

	/**
	 * Asks a camera app to write the photo to camera_temp.jpg on external storage;
	 * onActivityResult reads the same path back under IMAGE_FROM_CAMERA. A failure to start the
	 * intent is only logged.
	 */
	private void getFromCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File cameraFile = new File(Environment.getExternalStorageDirectory().toString()+"/gewara_bodybuilding/images/camera_temp.jpg");
			Uri u = Uri.fromFile(cameraFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, IMAGE_FROM_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从相册中获取照片
	private void getFromPhotos() {
		// The pick comes back to onActivityResult as a content Uri under IMAGE_FROM_PHOTOS.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, IMAGE_FROM_PHOTOS);
	}

	/**
	 * Item 0 takes a photo, but only when external storage is mounted, because the camera output
	 * goes there; item 1 opens the picker. Choosing either item closes the dialog first.
	 */
	private void showSelectDialog() {
		Context dialogContext = new ContextThemeWrapper(SendWalaActivity.this, android.R.style.Theme_Light);
		String[] choiceStr = {getString(R.string.img_from_camera), getString(R.string.img_from_photos)};
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choiceStr);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(getString(R.string.img_from_title));
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				switch (item) {
				case 0:// 拍照
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						getFromCamera();
					} else {
						Toast.makeText(SendWalaActivity.this, "手机没有SD卡", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:// 从相册中获取
					getFromPhotos();
					break;
				default:
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only called when isSync is true, so the final branch means only sync_qq is set.
	 */
	private String getSynStr() {
		if (sp.getBoolean("sync_sina", false) && sp.getBoolean("sync_qq", false)) {
			return getString(R.string.sync_ok);
		} else if (sp.getBoolean("sync_sina", false)) {
			return getString(R.string.sync_sina);
		} else {
			return getString(R.string.sync_qq);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {

		Log.v(TAG, "requestCode=" + requestCode + ",resultCode="+ resultCode);
		// Canceled or failed results change nothing here, not even the sync widgets; onResume
		// refreshes those anyway.
		if (resultCode == Activity.RESULT_OK) {
			String picPath = null;
			switch (requestCode) {
			case IMAGE_FROM_CAMERA:
				picPath = Environment.getExternalStorageDirectory().toString()+ "/gewara_bodybuilding/images/camera_temp.jpg";
				setPicBitmap(picPath);
				break;
			case IMAGE_FROM_PHOTOS:
				String[] proj = { MediaStore.Images.Media.DATA };
				// Resolves the picked Uri to a file path through the DATA column of the cursor's
				// first row.
				Cursor cursor = managedQuery(intentData.getData(), proj, null,null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				picPath = cursor.getString(column_index);
				setPicBitmap(picPath);
				break;
			// Refreshes the sync widgets after SyncSettingActivity returns OK.
			case SYNC_REQUEST_CODE:
				if (isSync()) {
					syncCb.setChecked(true);
					syncBtn.getBackground().setLevel(1);
					syncText.setText(getSynStr());
				} else {
					syncCb.setChecked(false);
					syncBtn.getBackground().setLevel(0);
					syncText.setText(getString(R.string.sync_no));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 在onResume中加入对授权是否成功的判断逻辑
	 * */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so authorisation done in SyncSettingActivity shows
		// even without an OK result.
		if (isSync()) {// 微博同步设置
			syncCb.setChecked(true);
			syncBtn.getBackground().setLevel(1);
			syncText.setText(getSynStr());
		} else {
			syncCb.setChecked(false);
			syncBtn.getBackground().setLevel(0);
			syncText.setText(getString(R.string.sync_no));
		}
	}

	/**
	 * Decodes the file scaled with bounds 800 and 600, shows a 30 by 30 thumbnail, hex-encodes the
	 * scaled bitmap into picData for the server and writes it to temp.jpg under app.root for the
	 * sync tasks; all three outputs come from the same bitmap.
	 */
	public void setPicBitmap(String picPath) {
		Bitmap bitmap = BitmapUtils.scaleFile(picPath, 800, 600);
		picImg.setImageBitmap(BitmapUtils.scale(bitmap, 30, 30));
		picImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		picImg.setVisibility(View.VISIBLE);
		byte[] bmData = BitmapUtils.Bitmap2Bytes(bitmap);
		picData = BitmapUtils.byte2hex(bmData);
		BitmapUtils.bitmapToFile(bitmap, app.root+"/gewara_bodybuilding/images/temp.jpg");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back closes the screen without setResult, so on this path the caller never receives
		// SEND_SUCCESS_CODE.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
    /**
     * Prompts only when there is no active network or it is unavailable; confirm opens the
     * wireless settings with NETWORK_REQUEST_CODE, and cancel closes the prompt and also the
     * screen when isExit is true.
     */
    @SuppressWarnings("deprecation")
	protected void checkNetwork(final boolean isExit) {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.checknetwork_title));
			builder.setMessage(getString(R.string.checknetwork_message))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), NETWORK_REQUEST_CODE);
								}
							})
					.setNegativeButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									if (isExit) {
										finish();
									}
								}
							}).create().show();
		}
	}
    
    /**
     * Builds the error dialog for showDialog: ids 11 and 12 for sync failures, 1 to 3 for comment,
     * reply and repost failures; any other id gets the title with no message. Both buttons only
     * close it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SendWalaActivity.this);
		builder.setTitle(R.string.network_error_title);
		switch (id) {
		case SHARED_SYNC_SINA:
			builder.setMessage(R.string.sync_sina_error);
			break;
		case SHARED_SYNC_QQ:
			builder.setMessage(R.string.sync_qq_error);
			break;
		case 1:
			builder.setMessage(R.string.wala_comment_error);
			break;
		case 2:
			builder.setMessage(R.string.wala_recomment_error);
			break;
		case 3:
			builder.setMessage(R.string.wala_transfer_error);
			break;
		default:
			break;
		}
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancle, null);
		return builder.create();
	}

	/**
	 * 横竖屏切换
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
	}

	/**
	 * 回复任务
	 */
	class SendReplyTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Blocks the screen with the activity-level progress dialog until onPostExecute
			// dismisses it.
			mProgressDialog = ProgressDialog.show(SendWalaActivity.this,getString(R.string.send_wala_title), getString(R.string.send_wala_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Cleared first so that a feed left over from an earlier send cannot count as this
			// reply.
			sFeed = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			// Every request carries the same fixed key and its md5 check value, plus the session's
			// memberEncode and app version.
			postdata.put("key", "API_KEY_PLACEHOLDER");
			postdata.put("encryptCode", StringUtils.md5("API_KEY_PLACEHOLDER" + "API_KEY_PLACEHOLDER"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("osType", "android");
			postdata.put("commentid", params[0]);
			postdata.put("replyid", params[1]);
			postdata.put("body", params[2]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				// The listener parses the XML reply into sFeed; a null stream or no parse result
				// leaves sFeed null, which the check below turns into RESULT_IOERROR.
				httpUtil.makeHTTPRequest("https://api.fitness.example/api/mobile/reCommentAdd.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream serverResponse, int requestID) {
								if (serverResponse != null) {
									CommSAXParserUtil util = new CommSAXParserUtil();
									sFeed = (StatisticFeed) util.getFeed(CommSAXParserUtil.STATISTICHANDLER,serverResponse);
								}
							}
						}, 1);
				if (sFeed == null) {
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
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// An I/O failure is only logged; the screen stays open with the typed text in place.
			if (result == Constant.RESULT_IOERROR) {
				Utils.Log(TAG, "SendReplyTask failure!");
			} else if (result == Constant.RESULT_SUCCESS) {
				if (StringUtils.isNotBlank(sFeed.code)) {// 服务器返回错误码时表示失败
					Utils.Log(TAG, "SendReplyTask failure! error:" + sFeed.code + "," + sFeed.error);
					showToast(sFeed.error);
				} else {
					Utils.Log(TAG, "SendReplyTask success!");
					// Success hands SEND_SUCCESS_CODE to the caller and closes the screen.
					setResult(SEND_SUCCESS_CODE);
					finish();
				}
			}
		}
	}

	/**
	 * 吆喝与转发任务
	 */
	class SendWalaTask extends AsyncTask<String, Void, Integer> {
		String content;
		/**
		 * Shadows the activity's mProgressDialog, so this task shows and dismisses its own dialog.
		 */
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(SendWalaActivity.this,getString(R.string.send_wala_title), getString(R.string.send_wala_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Cleared first so that a feed left over from an earlier send cannot count as this
			// reply.
			sFeed = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "API_KEY_PLACEHOLDER");
			postdata.put("encryptCode", StringUtils.md5("API_KEY_PLACEHOLDER" + "API_KEY_PLACEHOLDER"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("osType", "android");
			// params[0] is the type as text; only "3" sends the id as transferid, any other value
			// as relatedid.
			if ("3".equals(params[0])) { // 转贴
				postdata.put("transferid", params[2]);
			} else {// 评论
				postdata.put("relatedid", params[2]);
			}
			postdata.put("tag", params[1]);
			postdata.put("body", params[3]);
			// Tells the server which services the user chose, as built by syncTag at the time the
			// request is assembled.
			postdata.put("platform", syncTag().toString());
			if (StringUtils.isNotBlank(picData)) {
				postdata.put("pic", picData);
			}
			// filetype is sent even when there is no pic field.
			postdata.put("filetype", "jpg");
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			postdata.put("apptype", "bar");
			try {
				httpUtil.makeHTTPRequest("https://api.fitness.example/api/mobile/commentAdd.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream serverResponse, int requestID) {
								if (serverResponse != null) {
									CommSAXParserUtil util = new CommSAXParserUtil();
									sFeed = (StatisticFeed) util.getFeed(CommSAXParserUtil.STATISTICHANDLER,serverResponse);
								}
							}
						}, 1);
				// A null stream or a reply that does not parse leaves sFeed null and becomes
				// RESULT_IOERROR.
				if (sFeed == null) {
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
				Log.e(TAG, "SendWalaTask failure!");
				// On an I/O failure this task shows the dialog with id 3, whatever the wala type.
				showDialog(3);
			} else if (result == Constant.RESULT_SUCCESS) {
				// On success the error text from the server is shown as a toast and the screen
				// stays open.
				if (StringUtils.isNotBlank(sFeed.code)) {// 服务器返回错误码时表示失败
					Utils.Log(TAG, "send wala failure! error:" + sFeed.code + ","+ sFeed.error);
					showToast(sFeed.error);
				} else {
					Utils.Log(TAG, "send wala success!");
					setResult(SEND_SUCCESS_CODE);
					finish();
				}
			}
		}
	}

	/**
	 * 腾讯同步
	 */
	class SyncTencentTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Reads the QQ token set stored under the index-3 keys; userid may be null.
				SharedPreferences sp = getSharedPreferences("Gewara", 0);
				String token = sp.getString("AccessToken3", null);
				String secret = sp.getString("AccessSecret3", null);
				String userid = sp.getString("AccessUserId3", null);
				
				HashMap<String, String> map = new HashMap<String, String>();
				// With no token or secret nothing is posted and the task still reports
				// RESULT_SUCCESS.
				if (token == null || "".equals(token) || secret == null|| "".equals(secret)) {// 验证授权信息是否存在
				}else{
					OAuthToken oAuthToken = new OAuthToken(token, secret,userid);
					mOAuthService = new QQOAuthService(getString(R.string.qq_app_key),getString(R.string.qq_app_secret));
					
					map.put("content", params[0]);
					map.put("format", "json");
					// pic always carries the temp.jpg path; picData below decides whether it is
					// used.
					map.put("pic", params[1]);
					
					if(picData == null){//没有图片时只发文字，有图片时带图发送
						mOAuthService.pushMsg(map, oAuthToken);
					}else{
						mOAuthService.pushPicMsg(map, oAuthToken);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while building or posting counts as failure and shows the
				// SHARED_SYNC_QQ dialog.
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "SyncTencentTask failure!");
				showDialog(SHARED_SYNC_QQ);
			} else if (result == Constant.RESULT_SUCCESS) {
				Utils.Log(TAG, "SyncTencentTask success!");
			}
		}
	}

	/**
	 * 新浪同步
	 */
	class SyncSinaTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Same flow as SyncTencentTask but with the index-1 keys; the text goes in status
				// and there is no format field.
				SharedPreferences sp = getSharedPreferences("Gewara", 0);
				String token = sp.getString("AccessToken1", null);
				String secret = sp.getString("AccessSecret1", null);
				String userid = sp.getString("AccessUserId1", null);
				HashMap<String, String> map = new HashMap<String, String>();
				// With no token or secret nothing is posted and the task still reports
				// RESULT_SUCCESS.
				if (token == null || "".equals(token) || secret == null || "".equals(secret)) {// 验证授权信息是否存在
				}else{
					OAuthToken oAuthToken = new OAuthToken(token, secret,userid);
					mOAuthService = new SinaOAuthService(getString(R.string.sina_app_key),getString(R.string.sina_app_secret));
					map.put("status", params[0]);
					map.put("pic", params[1]);
					
					if(picData == null){//没有图片时只发文字，有图片时带图发送
						mOAuthService.pushMsg(map, oAuthToken);
					}else{
						mOAuthService.pushPicMsg(map, oAuthToken);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while building or posting counts as failure and shows the
				// SHARED_SYNC_SINA dialog.
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "SyncSinaTask failure!");
				showDialog(SHARED_SYNC_SINA);
			} else if (result == Constant.RESULT_SUCCESS) {
				Utils.Log(TAG, "SyncSinaTask success!");
			}
		}
	}
}
