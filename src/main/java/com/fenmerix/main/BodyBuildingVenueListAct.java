/*
 * Shows a paged, filterable list of gym venues fetched from a server, with the filter, sort and
 * paging state kept in activity fields that every request reads. Each filter or order change
 * clears venue_list, resets request_sportList_form to 0 and starts GetBodyBuildingVenueListTask.
 * Scrolling to the end of a list whose size is a multiple of the page size adds a placeholder row
 * and fetches the next page, which is appended and the whole list re-sorted. On creation it also
 * checks for an app update, loads advertisement images, works out the current city from
 * preferences, session or location, and registers a receiver for login, logout, favourite and
 * booking broadcasts. An update download streams an APK to external storage on a worker thread,
 * reports progress through the handler, and offers installation only when the package name and
 * signatures match the installed app.
 */
package com.fenmerix.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.adapter.MImageLoader;
import com.fenmerix.model.AdvertList;
import com.fenmerix.model.Advertise;
import com.fenmerix.model.BodyBuildingList;
import com.fenmerix.model.BookingCount;
import com.fenmerix.model.BrandList;
import com.fenmerix.model.Course;
import com.fenmerix.model.CourseList;
import com.fenmerix.model.GymDetailModel;
import com.fenmerix.model.Subcourse;
import com.fenmerix.usercenter.MyBookingActivity;
import com.fenmerix.util.AppUtil;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.ComparatorGymByClickedtimes;
import com.fenmerix.util.ComparatorGymByDistance;
import com.fenmerix.util.ComparatorGymByGeneralmark;
import com.fenmerix.util.Constant;
import com.fenmerix.util.GPSUtil;
import com.fenmerix.util.StringUtils;
import com.fenmerix.util.Utils;
import com.fenmerix.view.ProgressView;
import com.fenmerix.view.ScrollAdView;
import com.fenmerix.xml.CommSAXParserUtil;
import com.fenmerix.xml.SaxParserUtil;
import com.fenmerix.xml.model.County;
import com.fenmerix.xml.model.CountyFeed;
import com.fenmerix.xml.model.SubWay;
import com.fenmerix.xml.model.SubWayFeed;
import com.fenmerix.xml.model.UpGrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 健身中心场馆列表
 */
public class BodyBuildingVenueListAct extends BaseActivity {
	public static final String TAG = BodyBuildingVenueListAct.class
			.getSimpleName();
	private TextView editText;
	private ScrollAdView curViewFlipper;
	private Button choose_course_btn, choose_type_btn, choose_order_btn;
	private ListView sport_listView;
	private List<GymDetailModel> venue_list;

	/**
	 * Filled by initChoose_data with "全部" at index 0 and the course names after it, so a dialog
	 * index i greater than 0 maps to courseList.get(i - 1).
	 */
	private String[] choose_course;
	/**
	 * Dialog rows 0, 1 and 2 map to clickedtimes, distance and mark, which is not the enum's
	 * declaration order, so the order dialog's switch maps each index explicitly.
	 */
	private String[] choose_order = { "热门度    ↓", "距离    ↑", "评分    ↓" };
	/**
	 * Index of the checked row in the type dialog; last_choose_type_item keeps the previous value
	 * so onActivityResult can restore it when the result code is not 10.
	 */
	private int cur_choose_type_item;
	private int cur_choose_course_item;
	private int cur_choose_order_item;
	private LayoutInflater mInflater;
	private Location mLocation;

	/**
	 * The constant names are sent as the "type" request parameter through string concatenation, so
	 * renaming a constant changes what the server receives.
	 */
	private enum sportListType {
		near, order, region, subway, all, brand
	};

	/**
	 * The constant name is sent as "orderField" and also chooses the comparator in reComparator.
	 */
	private enum orderCondition {
		clickedtimes, mark, distance
	};

	/**
	 * Both hold enum names as strings and are compared with equals; initData sets them before the
	 * first request, so they must be set before any dialog, receiver or reComparator call reads
	 * them.
	 */
	private String curnetSportListType;
	private String currentOrderCondition;

	private SharedPreferences sp;

	/**
	 * 1000 * 60 = 60000 milliseconds, the delay before mLocationRunnable runs after onCreate finds
	 * no cached location.
	 */
	public static final long ONE_MINUTE = 1000 * 60;
	private ScrollAdView.OnSingelTouch onSingelTou;

	/**
	 * Static and overwritten on every onCreate from the default display's metrics, before the
	 * layout is set.
	 */
	public static int widthPixels;
	public static int heightPixels;

	private MImageLoader mImgLoader;

	private String citycode, cityname;
	private String countycode;
	private String subwayid;

	/**
	 * Last percentage computed by the download thread; createNotification also reads it for the
	 * initial progress text.
	 */
	private int _progress = 0;
	private final int downIng = 1;
	private final int downComplete = 2;
	/**
	 * Used as the request code for both the update notification's pending intents and checked in
	 * onActivityResult to clear the notification.
	 */
	private static final int DOWNLOAD_REQUEST_CODE = 0x1010;
	private UpGrade upGrade;
	private AlertDialog installDialog;
	private NotificationManager notifManager;
	private Notification notification;

	/**
	 * Page size sent as "maxnum". Paging on scroll happens only while the list size is a multiple
	 * of it: after two full pages the list holds 18 rows and 18 % 9 == 0, but a third page of 4
	 * gives 22 and 22 % 9 != 0, so no more pages are requested.
	 */
	private int request_sportList_maxNum = 9;

	/**
	 * Offset of the next page, sent as "from"; reset to 0 on every filter change and advanced by
	 * request_sportList_maxNum after each non-empty page.
	 */
	private int request_sportList_form;
	private IntentFilter intentFilter;
	private BroadcastReceiver broadcastReceiver;

	// 更新下载进度及下载完成的通知
	public Handler handler = new Handler() {
		// Created on the UI thread, so messages sent by the download thread are handled on the
		// main thread; notification id 1 is reused so each update replaces the same notification.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case downIng:
				// The bar's maximum is 100 and msg.arg1 carries the percentage computed in
				// downFile.
				notification.contentView.setProgressBar(R.id.downApp_process,
						100, msg.arg1, false);
				notification.contentView.setTextViewText(R.id.process_detail,
						"进度" + msg.arg1 + "%," + "点击取消更新");
				notifManager.notify(1, notification);
				break;
			case downComplete: {
				// This path must match the file that downFile writes.
				File apkFile = new File(
						Environment.getExternalStorageDirectory() + "/gewara_bodybuilding/download/FenmeRix_new.apk");
				// A mismatching package is deleted and its notification cancelled, so no install
				// intent is ever attached.
				if (!hasMatchingSignature(apkFile)) {
					apkFile.delete();
					notifManager.cancel(1);
					break;
				}
				notification.contentView.setTextViewText(R.id.notice_titile,
						getString(R.string.app_name) + "更新完成,请点击安装");
				// ACTION_VIEW with the package-archive MIME type hands the file to the system
				// installer when the notification is tapped.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				notification.contentIntent = PendingIntent.getActivity(
						BodyBuildingVenueListAct.this, DOWNLOAD_REQUEST_CODE,
						intent, 0);
				notifManager.notify(1, notification);
				break;
			}
			default:
				break;
			}
		}
	};

	private LinearLayout go_see_bookList;
	private TextView book_txt;
	private boolean gpsThread = true;

	/** 校验下载的安装包与当前应用包名及签名一致 */
	private boolean hasMatchingSignature(File apk) {
		// Returns true only when the archive parses, carries at least one signature, declares this
		// app's package name, and the installed app's signature array equals it element by element
		// in the same order; a missing installed package gives false.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares position by position, so the same signers in a different
			// order count as a mismatch.
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Call order matters: the layout must be set before findView, findView before initView
		// because initView uses those views, initChoose_data before any course dialog, and
		// initData last because it starts the requests that use the adapter set in initView.
		super.onCreate(savedInstanceState);
		// With no cached location, the location manager is pushed and mLocationRunnable scheduled
		// one minute later; onDestroy removes that callback.
		if (getLastLocation() == null) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mLocationManager.push();
			handler.postDelayed(mLocationRunnable, ONE_MINUTE);
		}
		final DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		setContentView(R.layout.bodybuilding_list);

		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The course asset must parse, because initChoose_data calls size() on the returned list.
		initChoose_data();
		
		AddFootMenuView(this);
		MenuSelceted(0);
		
		findView();
		initView();
		initData();
		// login and logout reload the list from offset 0; care_change updates a venue's collected
		// flag and re-sorts; booking add or cancel refreshes the booking banner when the session
		// says the user is logged in.
		intentFilter = new IntentFilter();
		intentFilter.addAction("login_success");
		intentFilter.addAction("logout_success");
		intentFilter.addAction("com.gewarasport.constant.care_change");
		intentFilter.addAction(Constant.ADD_BOOKING_SUCCESS);
		intentFilter.addAction(Constant.CANCEL_BOOKING_SUCCESS);
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The list is set to null rather than only cleared so the next successful load
				// recreates it, which is the point where GetBodyBuildingVenueListTask fetches the
				// booking count.
				if (action.equals("login_success")) {
					if (venue_list != null) {
						venue_list.clear();
						venue_list = null;
					}
					request_sportList_form = 0;
					new GetBodyBuildingVenueListTask().execute();
				} else if (action.equals("logout_success")) {
					if (venue_list != null) {
						venue_list.clear();
						venue_list = null;
					}
					request_sportList_form = 0;
					new GetBodyBuildingVenueListTask().execute();
					// After logout no booking count is fetched, so the banner is hidden here.
					go_see_bookList.setVisibility(View.GONE);
				} else if (action.equals("com.gewarasport.constant.care_change")) {
					changeCareById(intent);
					reComparator();
					((MyVenueListViewAdapter) sport_listView.getAdapter()).notifyDataSetChanged();
				} else if (action.equals(Constant.ADD_BOOKING_SUCCESS)) {
					// user_state is boxed in the session; the null check comes first because
					// comparing with == unboxes it.
					Integer user_state = (Integer) app.session.get("user_state");
					if (user_state != null && Constant.USER_STATE_LOGIN == user_state) {
						new GetCourseBookingListTask().execute();
					}
				} else if (action.equals(Constant.CANCEL_BOOKING_SUCCESS)) {
					Integer user_state = (Integer) app.session.get("user_state");
					if (user_state != null && Constant.USER_STATE_LOGIN == user_state) {
						new GetCourseBookingListTask().execute();
					}
				}
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	/**
	 * Sorts the whole accumulated list in place with the comparator that matches
	 * currentOrderCondition and refreshes the adapter; it does nothing when the list is null or
	 * the condition matches none of the three names. It runs after each page is appended, so new
	 * rows are merged into the order instead of sitting at the end.
	 */
	private void reComparator(){
		if(venue_list != null){
			if(currentOrderCondition.equals(orderCondition.clickedtimes + "")){
				ComparatorGymByClickedtimes comparator = new ComparatorGymByClickedtimes();
				Collections.sort(venue_list, comparator);
				((MyVenueListViewAdapter) sport_listView.getAdapter()).notifyDataSetChanged();
			}else if(currentOrderCondition.equals(orderCondition.mark + "")){
				ComparatorGymByGeneralmark comparator = new ComparatorGymByGeneralmark();
				Collections.sort(venue_list, comparator);
				((MyVenueListViewAdapter) sport_listView.getAdapter()).notifyDataSetChanged();
			}else if(currentOrderCondition.equals(orderCondition.distance + "")){
				ComparatorGymByDistance comparator = new ComparatorGymByDistance();
				Collections.sort(venue_list, comparator);
				((MyVenueListViewAdapter) sport_listView.getAdapter()).notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Copies the "collectstatus" extra onto every venue whose id equals the "gdmId" extra, so a
	 * venue that appears more than once is updated in every place.
	 */
	private void changeCareById(Intent intent){
		if(venue_list != null && venue_list.size() > 0){
			String id = intent.getStringExtra("gdmId");
			String isCollected = intent.getStringExtra("collectstatus");
			for(GymDetailModel gdm : venue_list){
				if(gdm.id.equals(id)){
					gdm.isCollected = isCollected;
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DOWNLOAD_REQUEST_CODE) {
			notifManager.cancel(1);
			if (installDialog != null) {
				installDialog.dismiss();
			}
		} else if (requestCode == I_GOT) {
			if (resultCode == 10) {
				if (venue_list != null) {
					venue_list.clear();
				}
				((MyVenueListViewAdapter) sport_listView.getAdapter())
						.notifyDataSetChanged();
				curnetSportListType = sportListType.order + "";
				request_sportList_form = 0;
				new GetBodyBuildingVenueListTask().execute();
				choose_type_btn.setText(choose_type[2]);
			} else {
				cur_choose_type_item = last_choose_type_item;
			}
		}
	}

	/**
	 * Reads the bundled course asset with Simple XML in non-strict mode, closes the stream in a
	 * finally block, and returns null if reading or parsing fails.
	 */
	private List<Course> getLocalCourseList() {
		CourseList cl = null;
		try {
			InputStream is = getAssets().open("course_list.xml");
			Serializer serializer = new Persister();
			try {
				cl = serializer.read(CourseList.class, is, false);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cl == null ? null : cl.courseList;
	}

	private List<Course> courseList;

	/**
	 * For three courses this builds a four-entry array: "全部" followed by the names, so
	 * choose_course[2] is courseList.get(1).name.
	 */
	private void initChoose_data() {
		courseList = getLocalCourseList();
		choose_course = new String[courseList.size() + 1];
		choose_course[0] = "全部";
		for (int i = 0; i < courseList.size(); i++) {
			choose_course[i + 1] = courseList.get(i).name;
		}

	}

	/**
	 * Must run after setContentView, since every lookup searches the inflated layout.
	 */
	private void findView() {
		curViewFlipper = (ScrollAdView) this.findViewById(R.id.custom_ad_view);
		choose_course_btn = (Button) findViewById(R.id.choose_course_btn);
		choose_type_btn = (Button) findViewById(R.id.choose_type_btn);
		choose_order_btn = (Button) findViewById(R.id.choose_order_btn);
		editText = (TextView) findViewById(R.id.sport_list_serach_editText);
		sport_listView = (ListView) findViewById(R.id.sport_listView);

	}

	private void initView() {
		go_see_bookList = (LinearLayout) findViewById(R.id.go_see_bookList);
		book_txt = (TextView) findViewById(R.id.book_txt);
		// With no input type and a hidden cursor the search field acts as a button: a tap opens
		// SportSearchActivit instead of the keyboard.
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BodyBuildingVenueListAct.this,
						SportSearchActivit.class);
				startActivity(intent);
			}
		});

		editText.setCursorVisible(false);

		choose_course_btn.setText("项目");
		choose_course_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// choiceDialogClosed lets only one selection dialog be open at a time. It is cleared
				// after show and set again by a choice, by the cancel button, or by a back-press
				// cancel.
				if (choiceDialogClosed) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							BodyBuildingVenueListAct.this)
							.setSingleChoiceItems(choose_course,
									cur_choose_course_item,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											choiceDialogClosed = true;
											// Index 0 sets courseCode back to "all", which removes
											// the coursetype parameter from the request; nothing
											// reloads if "all" was already chosen.
											if (which == 0) {
												if (cur_choose_course_item != which) {
													cur_choose_course_item = which;
													selectCoursePosition = 0;
													courseCode = "all";
													choose_course_btn
															.setText(choose_course[which]);
													if (venue_list != null) {
														venue_list.clear();
													}
													((MyVenueListViewAdapter) sport_listView
															.getAdapter())
															.notifyDataSetChanged();
													request_sportList_form = 0;
													new GetBodyBuildingVenueListTask()
															.execute();
												}
											} else {
												// which - 1 skips the "全部" entry. A course with
												// subcourses opens a second dialog and that dialog
												// applies the choice; a course without them reloads
												// with its own id.
												Course co = courseList
														.get(which - 1);
												if (co.subCourseList != null
														&& co.subCourseList
																.size() > 0) {
													showCourseSubListDialog(
															co.subCourseList,
															which, co.name);
												} else {
													if (cur_choose_course_item != which) {
														cur_choose_course_item = which;
														selectCoursePosition = 0;
														courseCode = co.id;
														choose_course_btn
																.setText(co.name);
														if (venue_list != null) {
															venue_list.clear();
														}
														((MyVenueListViewAdapter) sport_listView
																.getAdapter())
																.notifyDataSetChanged();
														request_sportList_form = 0;
														new GetBodyBuildingVenueListTask()
																.execute();
													}
												}
											}
										}
									}).setTitle("按项目选择")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									choiceDialogClosed = true;
									dialog.dismiss();
								}
							}).setIcon(R.drawable.arrow_left)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									choiceDialogClosed = true;
								}
							}).create();
					alertDialog.show();
					choiceDialogClosed = false;
				}

			}
		});

		choose_type_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (choiceDialogClosed) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							BodyBuildingVenueListAct.this)
							.setSingleChoiceItems(choose_type,
									cur_choose_type_item,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											choiceDialogClosed = true;
											// Cases 0 and 1 reload directly. Cases 2 to 4 open a
											// second list of districts, subway lines or brands,
											// and the choice made there sets the list type, labels
											// the button and reloads.
											switch (which) {
											case 0:
												if (!curnetSportListType
														.equals(sportListType.all
																+ "")) {
													curnetSportListType = sportListType.all
															+ "";
													if (venue_list != null) {
														venue_list.clear();
													}
													((MyVenueListViewAdapter) sport_listView
															.getAdapter())
															.notifyDataSetChanged();
													request_sportList_form = 0;
													new GetBodyBuildingVenueListTask()
															.execute();
													// The old index is saved before it is overwritten so
													// onActivityResult can restore it.
													last_choose_type_item = cur_choose_type_item;
													cur_choose_type_item = which;
													choose_type_btn
															.setText(choose_type[which]);
												}
												break;
											case 1:
												if (!curnetSportListType
														.equals(sportListType.near
																+ "")) {
													if (venue_list != null) {
														venue_list.clear();
													}
													((MyVenueListViewAdapter) sport_listView
															.getAdapter())
															.notifyDataSetChanged();
													curnetSportListType = sportListType.near
															+ "";
													request_sportList_form = 0;
													new GetBodyBuildingVenueListTask()
															.execute();
													last_choose_type_item = cur_choose_type_item;
													cur_choose_type_item = which;
													choose_type_btn
															.setText(choose_type[which]);
												}
												break;
											case 2:
												// 默认获取当前城市的区域列表
												CountyFeed countyFeed = getLocalCityFeed();
												if (countyFeed == null) {
													new GetRegionListTask()
															.execute(which
																	+ "");
												} else {
													showCountyListDialog(
															countyFeed, which);
												}
												break;
											case 3:
												// Same cache-then-network path as districts, using
												// the subway cache file and GetSubWayTask.
												SubWayFeed subWayFeed = getLocalSubwayFeed();
												if (subWayFeed == null) {
													new GetSubWayTask()
															.execute(which
																	+ "");
												} else {
													showSubWayListDialog(
															subWayFeed, which);
												}
												break;
											case 4:
												// Brands come from a bundled asset; if it fails to
												// parse, no dialog is shown and the type is
												// unchanged.
												List<String> brandList = getLocalBrandList();
												if (brandList != null) {
													showBrandListDialog(
															brandList, which);
												}
												break;
											default:
												break;
											}
										}
									}).setTitle("场馆筛选")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									choiceDialogClosed = true;
									dialog.dismiss();
								}
							}).setIcon(R.drawable.arrow_left)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									choiceDialogClosed = true;
								}
							}).create();
					alertDialog.show();
					choiceDialogClosed = false;
				}
			}
		});

		choose_order_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (choiceDialogClosed) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							BodyBuildingVenueListAct.this)
							.setSingleChoiceItems(choose_order,
									cur_choose_order_item,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											choiceDialogClosed = true;
											dialog.dismiss();
											// Each case returns early when its order is already
											// active, so the index and button label below change
											// only after a real change.
											switch (which) {
											case 0:
												if (!currentOrderCondition
														.equals(orderCondition.clickedtimes
																+ "")) {
													currentOrderCondition = (orderCondition.clickedtimes)
															+ "";
													if (venue_list != null) {
														venue_list.clear();
													}
													((MyVenueListViewAdapter) sport_listView
															.getAdapter())
															.notifyDataSetChanged();
													request_sportList_form = 0;
													new GetBodyBuildingVenueListTask()
															.execute();
												} else {
													return;
												}
												break;
											case 1:
												if (!currentOrderCondition
														.equals(orderCondition.distance
																+ "")) {
													if (venue_list != null) {
														venue_list.clear();
													}
													((MyVenueListViewAdapter) sport_listView
															.getAdapter())
															.notifyDataSetChanged();
													currentOrderCondition = orderCondition.distance
															+ "";
													request_sportList_form = 0;
													new GetBodyBuildingVenueListTask()
															.execute();
												} else {
													return;
												}
												break;
											case 2:
												if (!currentOrderCondition
														.equals(orderCondition.mark
																+ "")) {
													currentOrderCondition = orderCondition.mark
															+ "";
													if (venue_list != null) {
														venue_list.clear();
													}
													((MyVenueListViewAdapter) sport_listView
															.getAdapter())
															.notifyDataSetChanged();
													request_sportList_form = 0;
													new GetBodyBuildingVenueListTask()
															.execute();
												} else {
													return;
												}
												break;

											default:
												break;
											}
											cur_choose_order_item = which;
											choose_order_btn
													.setText(choose_order[which]);
										}
									})
							.setTitle("排序")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											choiceDialogClosed = true;
											dialog.dismiss();
										}
									})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									choiceDialogClosed = true;
								}
							}).create();
					alertDialog.show();
					choiceDialogClosed = false;
				}

			}
		});

		// The adapter must be set before any task finishes, because every task and listener casts
		// getAdapter() to MyVenueListViewAdapter.
		sport_listView.setAdapter(new MyVenueListViewAdapter());
		// The empty view is added to the content so the ListView can toggle it; its refresh button
		// reruns the list task with the current filters and offset.
		View emptyView = mInflater.inflate(R.layout.emptyview_xml, null);
		sport_listView.setEmptyView(emptyView);
		addContentView(emptyView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		emptyView.findViewById(R.id.refurbish_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new GetBodyBuildingVenueListTask()
				.execute();
			}
		});
		sport_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter and the id from venue_list at the same position;
				// both read the same list, so they refer to the same venue.
				GymDetailModel gdm = (GymDetailModel) ((MyVenueListViewAdapter) sport_listView
						.getAdapter()).getItem(position);
				Intent intent = new Intent(BodyBuildingVenueListAct.this,
						GymDetailAct.class);
				intent.putExtra("gymId", venue_list.get(position).id);
				intent.putExtra("pos", position);
				intent.putExtra("gdm", gdm);
				startActivity(intent);
				overridePendingTransition(R.anim.act_anim_in,
						R.anim.act_anim_out);
			}
		});

		sport_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible, the list is non-empty
				// and its size is a whole number of pages.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& venue_list != null && venue_list.size() != 0
						&& venue_list.size() % request_sportList_maxNum == 0) {
					// A row whose isVenueRow is false is the loading placeholder. Checking the
					// last row keeps at most one placeholder at the end of the list.
					if (venue_list.get(venue_list.size() - 1).isVenueRow) {
						GymDetailModel si = new GymDetailModel();
						si.isVenueRow = false;
						venue_list.add(si);
						((MyVenueListViewAdapter) sport_listView.getAdapter())
								.notifyDataSetChanged();
						sport_listView.setSelection(venue_list.size() - 1);
					}
					// The request starts at request_sportList_form, which the previous non-empty
					// page moved forward.
					new GetBodyBuildingVenueListTask().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Checked rows of the course, subway, brand and district dialogs, kept so a reopened dialog
	 * shows the last choice.
	 */
	int selectCoursePosition = 0;
	int selectSubwayPosition = 0;
	int selectBrandPosition = 0;
	private int selectCountyPosition = 0;

	private void initData() {
		// The list type and order are set before initGPS, and initGPS runs before the
		// advertisement and list tasks because it sets citycode and the session city values they
		// send.
		new GetUpGrade().execute();
		 // 赋值当前排序方式
		curnetSportListType = sportListType.all + "";
		currentOrderCondition = orderCondition.clickedtimes + "";
		// 获取GPS信息
		initGPS();
		new GetADTask().execute(citycode);
		new GetBodyBuildingVenueListTask().execute();
	}

	/**
	 * Same asset reading as getLocalCourseList; returns null when the brand list cannot be read or
	 * parsed.
	 */
	private List<String> getLocalBrandList() {
		BrandList bl = null;
		try {
			InputStream is = getAssets().open("brand_list.xml");
			Serializer serializer = new Persister();
			try {
				bl = serializer.read(BrandList.class, is, false);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bl == null ? null : bl.brandList;
	}

	/**
	 * Returns null unless external storage is mounted and the cache file written by
	 * GetRegionListTask exists; a null result makes the type dialog fetch districts from the
	 * network.
	 */
	private CountyFeed getLocalCityFeed() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File ff = new File(Environment.getExternalStorageDirectory()
					+ "/gewara_bodybuilding/cityarea_xml");
			if (ff.exists()) {
				try {
					InputStream is = new FileInputStream(ff);
					CommSAXParserUtil parserUtil = new CommSAXParserUtil();
					return (CountyFeed) parserUtil.getFeed(CommSAXParserUtil.COUNTYHANDLER, is);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Mirrors getLocalCityFeed for the subway cache written by GetSubWayTask.
	 */
	private SubWayFeed getLocalSubwayFeed() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File ff = new File(Environment.getExternalStorageDirectory()
					+ "/gewara_bodybuilding/subway_xml");
			if (ff.exists()) {
				try {
					InputStream is = new FileInputStream(ff);
					CommSAXParserUtil parserUtil = new CommSAXParserUtil();
					return (SubWayFeed) parserUtil.getFeed(CommSAXParserUtil.SUBWAYHANDLER, is);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private void showCourseSubListDialog(final List<Subcourse> subList,
			final int which, String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(name);
		builder.setSingleChoiceItems(getSubCourseList(subList),
				selectCoursePosition, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (cur_choose_course_item != which) {
							selectCoursePosition = 0;
						}
						selectCoursePosition = whichButton;
						String code = subList.get(whichButton).id;
						if (!code.equals(courseCode)) {

							courseCode = code;
							if (venue_list != null) {
								venue_list.clear();
							}
							((MyVenueListViewAdapter) sport_listView
									.getAdapter()).notifyDataSetChanged();
							cur_choose_course_item = which;
							choose_course_btn.setText(subList.get(whichButton).name);
							request_sportList_form = 0;
							new GetBodyBuildingVenueListTask().execute();

						}
						dialog.dismiss();

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showSubWayListDialog(final SubWayFeed subWayFeed,
			final int which) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.subway_list_title));
		builder.setSingleChoiceItems(getSubWayList(subWayFeed),
				selectSubwayPosition, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						selectSubwayPosition = whichButton;
						SubWay subWay = subWayFeed.getSubWayList().get(
								whichButton);
						if (!subWay.subWayName.equals(subWayName)) {
							subWayName = subWay.subWayName;
							subwayid = subWay.subWayId;
							if (venue_list != null) {
								venue_list.clear();
							}
							((MyVenueListViewAdapter) sport_listView
									.getAdapter()).notifyDataSetChanged();
							curnetSportListType = sportListType.subway + "";
							last_choose_type_item = cur_choose_type_item;
							cur_choose_type_item = which;
							request_sportList_form = 0;
							new GetBodyBuildingVenueListTask().execute();
							selectSubwayPosition = whichButton;
							choose_type_btn.setText(subWay.subWayName);
						}
						dialog.dismiss();

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showBrandListDialog(final List<String> brandList,
			final int which) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.brand_list_title));
		builder.setSingleChoiceItems(
				brandList.toArray(new String[brandList.size()]),
				selectBrandPosition, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						selectBrandPosition = whichButton;
						String brand = brandList.get(whichButton);
						if (!brand.equals(brandName)) {
							brandName = brand;
							if (venue_list != null) {
								venue_list.clear();
							}
							((MyVenueListViewAdapter) sport_listView
									.getAdapter()).notifyDataSetChanged();
							curnetSportListType = sportListType.brand + "";
							last_choose_type_item = cur_choose_type_item;
							cur_choose_type_item = which;
							request_sportList_form = 0;
							new GetBodyBuildingVenueListTask().execute();
							choose_type_btn.setText(brandName);
						}
						dialog.dismiss();

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Names are copied in list order so a dialog index equals the list index that the click
	 * handler reads back.
	 */
	private String[] getSubCourseList(List<Subcourse> subList) {
		String[] subCourses = new String[subList.size()];
		for (int i = 0; i < subList.size(); i++) {
			subCourses[i] = subList.get(i).name;
		}
		return subCourses;
	}

	private String[] getSubWayList(SubWayFeed subWayFeed) {
		String[] subways = new String[subWayFeed.getSubWayList().size()];
		for (int i = 0; i < subWayFeed.getSubWayList().size(); i++) {
			subways[i] = subWayFeed.getSubWayList().get(i).subWayName;
		}
		return subways;
	}

	private String[] getCountyList(CountyFeed mCountyFeed) {
		String[] citys = new String[mCountyFeed.getAllCounty().size()];
		for (int i = 0; i < mCountyFeed.getAllCounty().size(); i++) {
			citys[i] = mCountyFeed.getCounty(i).briefName;
		}
		return citys;
	}

	/**
	 * Last chosen district and subway names; the list task clears them when another type is
	 * requested, so choosing the same district again after switching away still reloads.
	 */
	private String areaName = "", subWayName = "";
	private String brandName = "";

	private void showCountyListDialog(final CountyFeed mCountyFeed,
			final int which) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.city_list_title));
		builder.setSingleChoiceItems(getCountyList(mCountyFeed),
				selectCountyPosition, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						County county = mCountyFeed.getCounty(whichButton);
						if (!county.briefName.equals(areaName)) {
							areaName = county.briefName;
							countycode = county.countyCode;
							if (venue_list != null) {
								venue_list.clear();
							}
							((MyVenueListViewAdapter) sport_listView
									.getAdapter()).notifyDataSetChanged();
							curnetSportListType = sportListType.region + "";
							request_sportList_form = 0;
							new GetBodyBuildingVenueListTask().execute();
							last_choose_type_item = cur_choose_type_item;
							cur_choose_type_item = which;
							selectCountyPosition = whichButton;
							choose_type_btn.setText(county.briefName);
							dialog.dismiss();
						} else {
							dialog.dismiss();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.exit_title);
			builder.setMessage(R.string.exit_message)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 调用父类exit方法
									if (dialog != null) {
										dialog.dismiss();
									}
									ExitApp();
								}
							})
					.setNegativeButton(R.string.cancle,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			builder.create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化GPS
	 */
	private void initGPS() {
		// Reads the cached location first so executeLocationMethod can store it in the session and
		// resolve the city.
		mLocation = getLastLocation();
		executeLocationMethod();
	}

	/**
	 * 开始下载apk
	 * 
	 * @param url
	 */
	void downFile(final String url) {
		// Runs on a worker thread named "downloadApp" and writes to the same external-storage path
		// the handler checks. Each chunk is checked against bCancleDownload, and progress messages
		// go to the handler.
		new Thread("downloadApp") {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(CommHttpClientUtil.rewriteUrl(url));
				bCancleDownload = false;
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					// 文件长度按固定值估算
					long length = 5000000;
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(Environment.getExternalStorageDirectory() + "/gewara_bodybuilding/download",
								"FenmeRix_new.apk");
						// 将文件流写入到该文件
						fileOutputStream = new FileOutputStream(file);

						// 把文件流读到缓冲里面
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						Integer changeCount = Integer.valueOf("" + length / 100);
						int i = 1;
						int nextCount = changeCount;
						long downTime = System.currentTimeMillis();
						while ((ch = is.read(buf)) != -1) {
							if (bCancleDownload) {
								return;
							}
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// A progress message is sent only on reads where the elapsed
							// milliseconds since downTime are an exact multiple of 50, so updates
							// are sparse.
							if ((System.currentTimeMillis() - downTime) % 50 == 0) {
								_progress = (int) (file.length() / (double) length * 100);
								Message msg = handler.obtainMessage();// 消息对象初始化
								msg.arg1 = _progress;
								msg.what = downIng;
								msg.sendToTarget();
							}

							if (count > nextCount) {
								i++;
								nextCount = changeCount * i;
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// After the stream ends, a final 100% update is sent, then downComplete, which
					// triggers the signature check before install is offered.
					_progress = 100;
					Message msg = handler.obtainMessage();
					msg.arg1 = _progress;
					msg.what = downIng;
					msg.sendToTarget();
					msg = handler.obtainMessage();
					msg.what = downComplete;
					msg.sendToTarget();
				} catch (ClientProtocolException e) {
					// On failure the notification text changes to "更新失败" in the same notification
					// id.
					e.printStackTrace();
					notification.contentView.setTextViewText(R.id.process_detail, "更新失败");
					notifManager.notify(1, notification);
				} catch (IOException e) {
					e.printStackTrace();
					notification.contentView.setTextViewText(R.id.process_detail, "更新失败");
					notifManager.notify(1, notification);
				}
			}
		}.start();
	}

	// 创建一个通知
	private void createNotification() {
		// Must run before downFile, because the handler and downFile's error branches use
		// notification and notifManager. The first content intent is a one-shot broadcast; the
		// handler replaces it with the install intent when the download completes.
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
		notification.contentIntent = PendingIntent.getBroadcast(this,
				DOWNLOAD_REQUEST_CODE, new Intent(
						"com.android.packageinstaller.CLEAR_CACHE"),
				PendingIntent.FLAG_ONE_SHOT);

		notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动取消通知
		notifManager.notify(1, notification);
	}

	/** 根据是否首次使用确定城市信息，并启动定位线程 */
	private void executeLocationMethod() {
		// On first use the city comes from "firstLocation" in the session and is written back only
		// when both name and code resolve; with no location it reads the session's existing
		// values. Otherwise the city comes from the app's private preferences, or the fixed
		// fallback code and name when either is missing.
		if (isFirstSetup()) {
			mLocation = (Location) app.session.get("firstLocation");
			if (mLocation != null) {
				cityname = GPSUtil.getLocalCity(
						BodyBuildingVenueListAct.this,
						mLocation);
				citycode = cityName2Code(cityname);
				if (citycode != null && cityname != null) {
					app.session.put("city_code", citycode);
					app.session.put("city_name",
							cityname);
				}
			} else {
				citycode = (String) app.session
						.get("city_code");
				cityname = (String) app.session
						.get("city_name");
			}
		} else {
			sp = this.getSharedPreferences("Gewara", MODE_PRIVATE);
			citycode = sp.getString("city_code", null);
			cityname = sp.getString("city_name", null);
			if (mLocation != null) {
				app.session.put("gps_cur_location", mLocation);
			}
			if (citycode != null && cityname != null) {
				app.session.put("city_code", citycode);
				app.session.put("city_name", cityname);
			} else {
				app.session.put("city_code", "310000");
				app.session.put("city_name", "上海");
			}
			// Polls the session location every 5 seconds until a city name resolves or gpsThread
			// turns false; a resolved city different from cityname sends the "notice_change"
			// broadcast, and the loop then ends.
			new Thread(new Runnable() {

				@Override
				public void run() {
					while (gpsThread) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mLocation = (Location) app.session
								.get("gps_cur_location");
						String gpsCityName = getCurrentCityName(mLocation);
						if (gpsCityName != null) {
							app.session.put("gps_cityname", gpsCityName);
							app.session.put("gps_citycode",
									cityName2Code(gpsCityName));
							if (!gpsCityName.equals(cityname)) {
								// 如果定位到的城市跟当前城市不一样，则发送更新消息
								sendBroadcast(new Intent()
										.setAction("notice_change"));
							}
							gpsThread = false;
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 判断 是否第一次使用体育运动
	 */
	private boolean isFirstSetup() {
		// First use means the "setup" key is absent; its value is not checked.
		SharedPreferences sp = getSharedPreferences("Gewara", MODE_PRIVATE);
		String setup = sp.getString("setup", null); // 判断是否第一次使用
		if (setup == null)
			return true;
		else
			return false;

	}

	/**
	 * Returns null for a null location; otherwise the city name comes from GPSUtil.getLocalCity.
	 */
	private String getCurrentCityName(Location gpsLoc) {
		String curCity = null;
		if (gpsLoc != null) {
			curCity = GPSUtil.getLocalCity(BodyBuildingVenueListAct.this,
					gpsLoc);
		}
		return curCity;
	}

	/** 城市名转城市代码，目前固定返回默认代码 */
	private String cityName2Code(String cityname) {
		return "310000";
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			final Location lc = location;
			app.session.put("gps_cur_location", location);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String gpsCityName = getCurrentCityName(lc);
					if (gpsCityName != null) {
						app.session.put("gps_cityname", gpsCityName);
						app.session.put("gps_citycode",
								cityName2Code(gpsCityName));
					}
				}

			}).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Location updates resume only if the app is in the foreground and pause in onStop only
		// when the whole app has gone to the background, not merely this activity.
		if (AppUtil.isAppOnForeground(this, getPackageName())) {
			if (mLocationManager != null) {
				mLocationManager.resume();
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!AppUtil.isAppOnForeground(this, getPackageName())) { // 如果本应用在后台
			if (mLocationManager != null) {
				mLocationManager.pause();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Cancels the delayed location callback, unregisters the receiver from onCreate, ends the
		// GPS polling loop after its current sleep, and stops the ad view's auto scrolling.
		handler.removeCallbacks(mLocationRunnable);
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		mLocationManager.destroy();
		gpsThread  = false;
		curViewFlipper.auto_move(false, 0);
	}

	private Runnable mLocationRunnable = new Runnable() {
		@Override
		public void run() {
			if (mLocationManager != null) {
				if (getLastLocation() == null) {
				}
			}
		}
	};

	/**
	 * Reads venue_list directly, so each change to the list must be followed by
	 * notifyDataSetChanged; a null list counts as zero rows, and item ids are all 0.
	 */
	class MyVenueListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return venue_list == null ? 0 : venue_list.size();
		}

		@Override
		public Object getItem(int position) {
			return venue_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			VenueViewHolder vvh;
			if (convertView == null) {
				vvh = new VenueViewHolder();
				convertView = mInflater.inflate(R.layout.bodybuilding_item,
						null);
				vvh.all_RLLayout = (RelativeLayout) convertView
						.findViewById(R.id.all_RLLayout);
				vvh.bottom_progressView = (ProgressView) convertView
						.findViewById(R.id.bottom_progressView);
				vvh.distance_txtView = (TextView) convertView
						.findViewById(R.id.distance_txt);
				vvh.icon_book = (ImageView) convertView
						.findViewById(R.id.icon_book);
				vvh.care_icon = (ImageView) convertView
						.findViewById(R.id.care_icon);
				vvh.venueAddress_txtView = (TextView) convertView
						.findViewById(R.id.address_txt);
				vvh.venueName_txtView = (TextView) convertView
						.findViewById(R.id.venue_name_txt);
				vvh.grade_txt = (TextView)convertView.findViewById(R.id.grade_txt);
				convertView.setTag(vvh);
			} else {
				vvh = (VenueViewHolder) convertView.getTag();
			}
			GymDetailModel bbvm = venue_list.get(position);
			if (bbvm != null) {
				// Rows whose isVenueRow is false are the paging placeholder and show only the
				// progress view.
				if (bbvm.isVenueRow) {
					vvh.all_RLLayout.setVisibility(View.VISIBLE);
					vvh.bottom_progressView.setVisibility(View.GONE);
					// The origin is the session's GPS location or the constant defaults. pointy is
					// latitude and pointx longitude, and a venue needs both as non-empty numeric
					// strings for its distance to show.
					Double pointx = Constant.POINTX_DEFAULT;
					Double pointy = Constant.POINTY_DEFAULT;
					if (app.session.get("gps_cur_location") != null) {
						Location curLoc = (Location) app.session
								.get("gps_cur_location");
						pointx = curLoc.getLongitude();
						pointy = curLoc.getLatitude();
					}
					if (bbvm.pointy != null && !bbvm.pointy.equals("")
							&& bbvm.pointx != null && !bbvm.pointx.equals("")) {
						String distance = GPSUtil.getDistance(pointy, pointx,
								Double.valueOf(bbvm.pointy),
								Double.valueOf(bbvm.pointx));
						vvh.distance_txtView.setText(distance + "km");
						vvh.distance_txtView.setVisibility(View.VISIBLE);
					} else {
						vvh.distance_txtView.setVisibility(View.INVISIBLE);
					}
					// booking is a string flag and only the literal "true" shows the icon.
					if (bbvm.booking.equals("true")) {
						vvh.icon_book.setVisibility(View.VISIBLE);
					} else {
						vvh.icon_book.setVisibility(View.INVISIBLE);
					}
					String adr = bbvm.address;// 地址
					if (StringUtils.isBlank(adr)) {
						vvh.venueAddress_txtView.setText("--");
					} else {
						vvh.venueAddress_txtView.setText(adr);
					}

					String venueName = bbvm.venueName; // 场馆名字
					if (StringUtils.isBlank(venueName)) {
						vvh.venueName_txtView.setText("--");
					} else {
						vvh.venueName_txtView.setText(venueName);
					}

					String grade = bbvm.generalmark; // 分数
					if (StringUtils.isBlank(grade)) {
						vvh.grade_txt.setText("--");
					} else {
						vvh.grade_txt.setText(grade+" ");
					}

					// Only an exact "true" shows the favourite icon; changeCareById updates this
					// flag from broadcasts.
					if (StringUtils.isNotBlank(bbvm.isCollected)
							&& bbvm.isCollected.equals("true")) {
						vvh.care_icon.setVisibility(View.VISIBLE);
					} else {
						vvh.care_icon.setVisibility(View.INVISIBLE);
					}
				} else {
					vvh.all_RLLayout.setVisibility(View.GONE);
					vvh.bottom_progressView.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's subviews in the view tag so recycled rows skip findViewById.
	 */
	class VenueViewHolder {

		RelativeLayout all_RLLayout;

		TextView venueAddress_txtView, venueName_txtView, distance_txtView, grade_txt;

		ProgressView bottom_progressView;

		ImageView icon_book, care_icon;
	}

	/**
	 * Shows one image per advertisement through mImgLoader, which GetADTask creates, so the loader
	 * must exist before this adapter draws; getView also requires a non-null list.
	 */
	class ImageAdapter extends BaseAdapter {
		private Activity con;

		private List<Advertise> advList;

		public ImageAdapter(Activity con, List<Advertise> ad) {
			this.advList = ad;
			this.con = con;
		}

		@Override
		public int getCount() {
			return advList != null ? advList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return advList != null ? advList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ImageView img = new ImageView(con);
				img.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				convertView = img;
			}
			convertView.setTag(advList.get(position).advlogo);
			mImgLoader.DisplayImage(advList.get(position).advlogo, con,
					(ImageView) convertView);
			convertView.setPadding(10, 10, 15, 15);

			return convertView;
		}
	}

	class GetUpGrade extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_ENCRYPT_CODE"));
			postdata.put("tag", getString(R.string.tag));
			postdata.put("appSource", Constant.APP_SOURCE);
			postdata.put("apptype", "gym");
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session
					.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.venueapp.example/api/mobile/upGrade.xhtml", postdata,
						null, new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									upGrade = (UpGrade) SaxParserUtil
											.getParseObject(UpGrade.class,
													UpGrade
															.getParserPropertyMap(),
													"data", response);
									Utils.Log(TAG, upGrade.toString());
								}
							}
						}, 1);
				// upGrade is set only inside the listener, so a response that never reaches it
				// leaves null and is reported as an I/O error.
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
				PackageManager manager = getPackageManager();
				try {
					PackageInfo info = manager.getPackageInfo(
							getPackageName(), 0);

					// Blank server fields default to "0" before Constant.checkUpdateVersion
					// compares them with the installed versionName.
					String newVersionCode = null, localVersion = info.versionName, forcVersion = null, spceVersion = null;
					newVersionCode = StringUtils
							.isBlank(upGrade.versionCode) ? "0" : upGrade.versionCode;
					forcVersion = StringUtils.isBlank(upGrade.foceversion) ? "0"
							: upGrade.foceversion;
					spceVersion = StringUtils.isBlank(upGrade.specificversion) ? "0"
							: upGrade.specificversion;

					// The version check is skipped entirely when versionCode contains "http".
					if (!newVersionCode.contains("http")) {
						int UPDATE_LEVEL = Constant.checkUpdateVersion(localVersion, forcVersion, spceVersion);
						if (UPDATE_LEVEL == Constant.UPDATE_NOTHING) {// 不更新
							return;
						}
						if (UPDATE_LEVEL == Constant.UPDATE_FORCE) {// 强制升级
							// A forced update offers only the upgrade button; both upgrading and
							// cancelling finish the activity.
							new AlertDialog.Builder(
									BodyBuildingVenueListAct.this)
									.setTitle(R.string.update_title)
									.setMessage(
											getString(R.string.update_message1)
													+ upGrade.versionName
													+ getString(R.string.update_message2))
									.setNegativeButton(
											"立即升级",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													createNotification();
													downFile(upGrade.upGradeUrl);
													finish();
												}
											})
									.show()
									.setOnCancelListener(
											new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(
														DialogInterface dialog) {
													finish();
												}
											});
						} else if (UPDATE_LEVEL == Constant.UPDATE_SPECIFIC) {// 普通升级
							// An optional update starts the notification and download without
							// finishing the activity; "以后再说" closes the dialog.
							new AlertDialog.Builder(
									BodyBuildingVenueListAct.this)
									.setTitle(R.string.update_title)
									.setMessage(
											getString(R.string.update_message1)
													+ upGrade.versionName
													+ getString(R.string.update_message2))
									.setPositiveButton(
											"以后再说",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Thread curThread = Thread
															.currentThread();
													if (curThread.getName()
															.equals(
																	"downloadApp")) {
														curThread.stop();
													}
													dialog.dismiss();
												}
											})
									.setNegativeButton(
											"立即升级",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													createNotification();
													downFile(upGrade.upGradeUrl);
												}
											}).show();
						}
					}
				} catch (PackageManager.NameNotFoundException e) {

				}
			} else if (result == Constant.RESULT_FAILURE) {
				new AlertDialog.Builder(BodyBuildingVenueListAct.this)
						.setTitle(R.string.exit_title)
						.setMessage(upGrade.error)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}
	}

	/**
	 * params[0] is the city code. On success with a non-empty list and a blank error, one
	 * ImageView per advertisement is added to the scroll view in list order; a tap opens the
	 * advertisement at the view's current index, which relies on that order matching the list.
	 */
	class GetADTask extends AsyncTask<String, Void, Integer> {

		private AdvertList adList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			Map<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("apptype", "sport");
			postdata.put("osType", "ANDROID");
			postdata.put("citycode", params[0]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session
					.get("version"));
			postdata = CommHttpClientUtil.ParserParams(postdata);
			try {
				httpUtil.makeHTTPRequest(
						"https://api.venueapp.example/api/common/phoneAdvertList.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										adList = serializer.read(
												AdvertList.class, response,
												false);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				if (adList == null) {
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
			if (result == Constant.RESULT_SUCCESS) {
				if (adList != null && adList.advertList != null
						&& adList.advertList.size() > 0
						&& StringUtils.isBlank(adList.error)) {
					final FrameLayout vv = (FrameLayout) BodyBuildingVenueListAct.this
							.findViewById(R.id.show_ad_FL);
					vv.setVisibility(View.VISIBLE);
					mImgLoader = new MImageLoader(BodyBuildingVenueListAct.this);
					for (Advertise adv : adList.advertList) {
						ImageView img = new ImageView(
								BodyBuildingVenueListAct.this);

						img.setLayoutParams(new Gallery.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						img.setScaleType(ImageView.ScaleType.CENTER_CROP);

						img.setAdjustViewBounds(true);
						// With adjustViewBounds set, images scale to keep their aspect ratio and
						// stay within 70 pixels of height.
						img.setMaxHeight(70);
						img.setTag(adv.advlogo);
						mImgLoader.DisplayImage(adv.advlogo,
								BodyBuildingVenueListAct.this, img);
						curViewFlipper.addView(img);
					}

					onSingelTou = new ScrollAdView.OnSingelTouch() {

						@Override
						public void onSingleTouch(MotionEvent e,
								int curViewCount) {

							int index = BodyBuildingVenueListAct.this.curViewFlipper
									.getCurrentIndex();

							Advertise ad = adList.advertList.get(index);
							Intent intent = new Intent(
									BodyBuildingVenueListAct.this,
									Show_AD_in_WebView.class);
							intent.putExtra("ad_url", ad.link);
							intent.putExtra("ad_title", ad.title);
							startActivity(intent);
						}
					};
					curViewFlipper.setOnSingleTouch(onSingelTou);
					findViewById(R.id.del_ad).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Closing the advertisements hides the frame and stops auto
									// scrolling.
									vv.setVisibility(View.GONE);
									BodyBuildingVenueListAct.this.curViewFlipper
											.auto_move(false, 0);
								}
							});
				}
			}
		}
	}

	/**
	 * Uses 5678 for success and 2222 for failure as its own result codes. The progress dialog
	 * appears only for a first page, when the list is null or empty; later pages use the
	 * placeholder row instead.
	 */
	class GetBodyBuildingVenueListTask extends
			AsyncTask<String, Void, Integer> {
		private BodyBuildingList bbl;
		private ProgressDialog proDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sport_listView.getEmptyView().setVisibility(
					View.GONE);
			if (venue_list == null || venue_list.size() == 0) {
				proDialog = new ProgressDialog(BodyBuildingVenueListAct.this);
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
		protected Integer doInBackground(String... params) {
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("key", "YOUR_APP_KEY");
			// Falls back to the fixed city code when the session has none.
			if (app.session
					.get("city_code") != null) {
				parameterMap
						.put("citycode", (String) app.session
								.get("city_code"));
			} else {
				parameterMap.put("citycode", "310000");
			}
			parameterMap.put("type", curnetSportListType);

			// brandname is sent only for the brand type, and coursetype is left out while
			// courseCode is "all".
			if (curnetSportListType.equals(sportListType.brand + "")) {
				parameterMap.put("brandname", brandName);
			}
			if (!courseCode.equals("all")) {
				parameterMap.put("coursetype", courseCode);
			}
			parameterMap.put("orderField", currentOrderCondition);

			if (app.session
					.get("memberEncode") != null) {
				parameterMap.put("memberEncode", (String) app.session
						.get("memberEncode"));
			}
			// The constant defaults are sent when the session holds no GPS location.
			Double pointx = Constant.POINTX_DEFAULT;
			Double pointy = Constant.POINTY_DEFAULT;
			if (app.session
					.get("gps_cur_location") != null) {
				Location curLoc = (Location) app.session
						.get("gps_cur_location");
				pointx = curLoc.getLongitude();
				pointy = curLoc.getLatitude();
			}
			parameterMap.put("pointx", pointx + "");
			parameterMap.put("pointy", pointy + "");

			// Region requests send countycode and subway requests send lineId; each clears the
			// other's remembered name so that filter reloads when chosen again.
			if (curnetSportListType
					.equals(sportListType.region + "")) {
				subWayName = "";
				parameterMap.put("countycode", countycode);
			} else if (curnetSportListType
					.equals(sportListType.subway + "")) {
				areaName = "";
				parameterMap.put("lineId", subwayid);
			} else {
				subWayName = "";
				areaName = "";
			}

			// from and maxnum define the page: offsets go 0, 9, 18 as pages arrive.
			parameterMap.put("from", request_sportList_form + "");
			parameterMap.put("maxnum", request_sportList_maxNum + "");
			parameterMap.put("version", "1.0");
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest("https://api.venueapp.example/api/gym/searchGym.xhtml",
						parameterMap, null, new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										bbl = serializer.read(
												BodyBuildingList.class,
												response, false);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				if (bbl == null) {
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
			
			if (firstListLoad) {
				firstListLoad = false;
				if (app.session.get("memberEncode") != null) {
				}
			}
			
			if (proDialog != null) {
				proDialog.dismiss();
				proDialog = null;
			}

			// 移除列表末尾的加载中占位项
			if (venue_list != null && venue_list.size() > 0
					&& !venue_list.get(venue_list.size() - 1).isVenueRow) {
				venue_list.remove(venue_list.size() - 1);
			}

			if (result == 5678) {
				// A server error shows a toast and leaves the list as it was.
				if (StringUtils.isBlank(bbl.error)) {
					// The list is created lazily on the first successful load, which is also when
					// the booking count is fetched for a logged-in user.
					if (venue_list == null) {
						venue_list = new ArrayList<GymDetailModel>();
						Integer user_state = (Integer) app.session.get("user_state");
						if (user_state != null && Constant.USER_STATE_LOGIN == user_state) {
							new GetCourseBookingListTask().execute();
						}
					}

					if (bbl.bodyBuildingList != null && bbl.bodyBuildingList.size() > 0) {
						venue_list.addAll(bbl.bodyBuildingList);
						// The offset advances only when a page has rows; the merged list is then
						// re-sorted by the current order.
						request_sportList_form = request_sportList_form + request_sportList_maxNum;
						reComparator();
					}
					
					((MyVenueListViewAdapter) sport_listView.getAdapter()).notifyDataSetChanged();
				} else {
					Toast.makeText(BodyBuildingVenueListAct.this, bbl.error,
							Toast.LENGTH_LONG).show();
				}
			} else if (result == 2222) {
				// A failed request keeps the rows already loaded and shows an error dialog.
				if (venue_list != null && venue_list.size() > 0) {
					((MyVenueListViewAdapter) sport_listView
							.getAdapter()).notifyDataSetChanged();
				}
				showErrorDialog(BodyBuildingVenueListAct.this,
						"请求数据失败，请稍候再试");
			}
			// The empty view, hidden in onPreExecute, returns whenever nothing has loaded.
			if (venue_list == null || venue_list.size() == 0) {
				sport_listView.getEmptyView().setVisibility(
						View.VISIBLE);
			}
		}
	}

	/**
	 * "all" means no course filter and is the value the list task checks before sending
	 * coursetype.
	 */
	private String courseCode = "all";// 课程ID
	/**
	 * Row order matches the type dialog's cases 0 to 4: all, near, region, subway and brand.
	 */
	private String[] choose_type = { "全部", "我附近", "行政区", "地铁沿线", "品牌连锁" };

	private int last_choose_type_item;
	/**
	 * Request code checked in onActivityResult.
	 */
	private final int I_GOT = 274;
	private boolean firstListLoad = true;
	// 防止重复弹出选择对话框
	private boolean choiceDialogClosed = true;

	/**
	 * Asks the server for the member's booking count. On success the banner is hidden first and
	 * shown again only when the count is non-blank and not "0"; tapping it opens MyBookingActivity
	 * and hides it.
	 */
	class GetCourseBookingListTask extends AsyncTask<Void, Void, Integer> {
		BookingCount bc = null;
		@Override
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpClient = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", "YOUR_ENCRYPT_CODE");
			if(app.session.get("memberEncode") != null){
				postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			}
			postdata.put("type", "bookingCount");
			postdata.put("version", "1.0");
			HashMap<String, String> postdata1 = CommHttpClientUtil
					.ParserParams(postdata);
			try {
				httpClient.makeHTTPRequest("https://api.venueapp.example/api/gym/getMyCourseBooking.xhtml",
				postdata1, null, new CommHttpClientUtil.OnResponseReceivedListener() {

					@Override
					public void onResponseReceived(InputStream response,
							int requestID) {
						try {
							bc = serializer.read(
									BookingCount.class,
									response, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1);
				if (bc == null) {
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
			if (result == Constant.RESULT_SUCCESS) {
				go_see_bookList.setVisibility(View.GONE);
				if(bc != null && StringUtils.isNotBlank(bc.bookingCount)){
					if(!bc.bookingCount.equals("0")){
						go_see_bookList.setVisibility(View.VISIBLE);
						book_txt.setText("您有" + bc.bookingCount + "个预约哦");
						go_see_bookList.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(BodyBuildingVenueListAct.this, MyBookingActivity.class);
								startActivity(intent);
								go_see_bookList.setVisibility(View.GONE);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Fetches districts for the session city, or the fixed fallback. With external storage mounted
	 * the response is copied byte by byte into the cache file and re-read through
	 * getLocalCityFeed, so later type dialogs skip the network; otherwise the stream is parsed
	 * directly.
	 */
	class GetRegionListTask extends AsyncTask<String, Void, Integer> {

		private CountyFeed mCountyFeed;
		private ProgressDialog proDialog;

		String which;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(BodyBuildingVenueListAct.this);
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

		@Override
		protected Integer doInBackground(String... params) {
			which = params[0];
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_ENCRYPT_CODE"));

			if (app.session
					.get("city_code") == null) {
				// This writes the activity's citycode field, which GetSubWayTask also sends.
				citycode = "310000";
			} else {
				citycode = (String) app.session
						.get("city_code");
			}
			postdata.put("citycode", citycode);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session
					.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.venueapp.example/api/mobile/county.xhtml",
						postdata, null, new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									if (Environment
											.getExternalStorageState()
											.equals(
													Environment.MEDIA_MOUNTED)) {
										File ff = new File(
												Environment
														.getExternalStorageDirectory()
														+ "/gewara_bodybuilding/cityarea_xml");
										try {
											FileOutputStream fos = new FileOutputStream(
													ff);
											int i = -1;
											i = response.read();
											while (i != -1) {
												fos.write(i);
												i = response
														.read();

											}
											response.close();
											fos.flush();
											fos.close();
											mCountyFeed = getLocalCityFeed();

										} catch (IOException e) {
											e.printStackTrace();
										}
									} else {
										CommSAXParserUtil parserUtil = new CommSAXParserUtil();
										mCountyFeed = (CountyFeed) parserUtil
												.getFeed(CommSAXParserUtil.COUNTYHANDLER, response);
									}

								}
							}
						}, 1);
				// A failed copy or parse leaves the feed null, which becomes the network error
				// dialog in onPostExecute.
				if (mCountyFeed == null) {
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
				proDialog = null;
			}
			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "GetRegionListTask failure!");
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				// which is the type dialog row passed in as a string, parsed back for the district
				// dialog.
				showCountyListDialog(mCountyFeed, Integer.valueOf(which));
			}
		}
	}

	/**
	 * Fetches subway lines for the activity's citycode, caching them on external storage when
	 * mounted, the same way GetRegionListTask caches districts.
	 */
	class GetSubWayTask extends AsyncTask<String, Void, Integer> {
		private SubWayFeed subWayFeed;
		String which;
		private ProgressDialog proDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = new ProgressDialog(BodyBuildingVenueListAct.this);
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

		@Override
		protected Integer doInBackground(String... params) {
			which = params[0];
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_ENCRYPT_CODE"));
			postdata.put("citycode", citycode);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session
					.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.venueapp.example/api/mobile/subwayList.xhtml",
						postdata, null, new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									if (Environment
											.getExternalStorageState()
											.equals(
													Environment.MEDIA_MOUNTED)) {
										File ff = new File(
												Environment
														.getExternalStorageDirectory()
														+ "/gewara_bodybuilding/subway_xml");
										try {
											FileOutputStream fos = new FileOutputStream(
													ff);
											int i = -1;
											i = response.read();
											while (i != -1) {
												fos.write(i);
												i = response
														.read();

											}
											response.close();
											fos.flush();
											fos.close();
											subWayFeed = getLocalSubwayFeed();
										} catch (IOException e) {
											e.printStackTrace();
										}
									} else {
										CommSAXParserUtil parserUtil = new CommSAXParserUtil();
										subWayFeed = (SubWayFeed) parserUtil
												.getFeed(CommSAXParserUtil.SUBWAYHANDLER, response);
									}

								}
							}
						}, 1);
				if (subWayFeed == null) {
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
				proDialog = null;
			}
			// On failure only a log line is written and no dialog appears; any other result opens
			// the subway dialog.
			if (result == Constant.RESULT_IOERROR) {
				Log.d(TAG, "Add Collection failure");
			} else {
				showSubWayListDialog(subWayFeed, Integer.valueOf(which));
			}
		}
	}
}
