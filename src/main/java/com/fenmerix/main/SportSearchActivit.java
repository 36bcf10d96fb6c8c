/*
 * Drives a venue search screen with three parts: a text field whose keystrokes query the local gym
 * database for name suggestions, a history panel of past queries, and a paged result list fetched
 * from a remote search service. Submitting with the Enter key, or tapping a history or suggestion
 * row, saves the term, resets the paging offset and starts GetSportVenueListTask. That task swaps
 * the history panel for the results panel and appends each XML page to venue_list. The fields
 * search_name, request_sportList_form, venue_list and history_autoHintList are shared by the
 * listeners, both adapters and both tasks. Scrolling to the bottom requests the next page, and a
 * first page with one hit jumps straight to the detail screen.
 */
package com.fenmerix.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.db.service.Gym_db_service;
import com.fenmerix.db.service.Search_history_service;
import com.fenmerix.model.BodyBuildingList;
import com.fenmerix.model.GymDetailModel;
import com.fenmerix.model.Gym_db_model;
import com.fenmerix.model.Search_History_AutoHint;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.GPSUtil;
import com.fenmerix.util.StringUtils;
import com.fenmerix.view.ProgressView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Hosts the screen; the footer menu, the error dialog and the app.session map holding city code,
 * member code and current location are inherited, not defined here.
 */
public class SportSearchActivit extends BaseActivity {

	public static final String TAG = SportSearchActivit.class.getSimpleName();

	private LayoutInflater mInFlater;

	private TextView search_name_txt;

	private ImageView dellAllMsg_imgView;
	private EditText sport_list_serach_editText;
	private Button go_search_btn;

	private LinearLayout history_autoHint_top, search_result_top;
	private ListView history_autoHint_listView, serach_result_listView;
	private RelativeLayout search_RLayout;

	/**
	 * Rows of the history panel: either saved search terms or, while typing, gym names matched
	 * locally. The adapter reads this field on each call, so reassigning it (as afterTextChanged
	 * and onKeyDown do) takes effect on the next notifyDataSetChanged.
	 */
	private List<Search_History_AutoHint> history_autoHintList;

	/**
	 * Result rows gathered across pages. It stays null until the first successful response, and
	 * while the next page loads it may end with one placeholder whose isVenueRow is false.
	 */
	private List<GymDetailModel> venue_list;

	/**
	 * Offset sent as "from". It is reset to 0 for each new search and advanced by
	 * request_sportList_maxNum after each appended page, e.g. 0, 9, 18.
	 */
	private int request_sportList_form = 0;
	/**
	 * Page size sent as "maxnum". The scroll listener also uses it to tell a full page (size a
	 * multiple of 9) from a short last page.
	 */
	private int request_sportList_maxNum = 9;
	/**
	 * Current query, set on the UI thread before a list task starts and read by that task's
	 * doInBackground.
	 */
	private String search_name = "";

	private InputMethodManager imm;
	private Search_history_service search_service;
	/**
	 * Row limit passed to the history query.
	 */
	private final int show_history_count = 10;
	/**
	 * Request code for the single-hit detail screen; onActivityResult matches it to restore the
	 * history panel.
	 */
	private final int resultRequestCode = 70964;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_search);
		AddFootMenuView(this);// 加載底部導航功能
		MenuSelceted(0);
		mInFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// findViews must run before initViews, which attaches listeners to those views. The
		// history adapter is attached before initHistory loads the list, and its getCount null
		// check covers that gap.
		findViews();
		initViews();
		initHistory();
	}

	// 查取历史记录
	private List<Search_History_AutoHint> findSearch_history() {
		List<Search_History_AutoHint> list = null;
		list = search_service.findSearch_history(show_history_count);
		return list;
	}

	// 保存历史记录
	private void saveSearchNameInDb(Search_History_AutoHint obj) {
		search_service.save(obj);
	}

	/**
	 * Must run before any findSearch_history call, since that call uses search_service. It also
	 * hides the still empty result list so the history panel shows first.
	 */
	private void initHistory() {
		search_service = new Search_history_service(this);
		history_autoHintList = findSearch_history();
		serach_result_listView.setVisibility(View.GONE);

	}

	private void findViews() {
		search_name_txt = (TextView) findViewById(R.id.search_name_txt);
		search_result_top = (LinearLayout) findViewById(R.id.search_result_top);
		history_autoHint_top = (LinearLayout) findViewById(R.id.history_autoHint_top);
		history_autoHint_listView = (ListView) findViewById(R.id.history_autoHint_listView);
		search_RLayout = (RelativeLayout) findViewById(R.id.search_RLayout);
		serach_result_listView = (ListView) findViewById(R.id.serach_result_listView);
		dellAllMsg_imgView = (ImageView) findViewById(R.id.dellAllMsg_imgView);
		go_search_btn = (Button) findViewById(R.id.go_search_btn);
		// The button reads "Cancel", and its click only finishes the activity.
		go_search_btn.setText("取消");
		sport_list_serach_editText = (EditText) findViewById(R.id.sport_list_serach_editText);

	}

	private void initViews() {

		sport_list_serach_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each non-blank change starts a new local suggestion lookup; blank text is
				// handled by afterTextChanged instead.
				if (StringUtils.isNotBlank(s + "")) {
					new GetSportVenueIndex().execute(s + "");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Blank text before the edit means a query is just starting, so the saved-history
				// rows are cleared until suggestions arrive.
				if (StringUtils.isBlank(s + "")) {
					history_autoHintList.clear();
					((MyHistory_autoHintAdapter) history_autoHint_listView
							.getAdapter()).notifyDataSetChanged();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Once the field is emptied, e.g. by the clear icon, the saved history is loaded
				// back into the panel.
				if (StringUtils.isBlank(s.toString())) {
					history_autoHintList = findSearch_history();
					((MyHistory_autoHintAdapter) history_autoHint_listView
							.getAdapter()).notifyDataSetChanged();
				}

			}
		});

		sport_list_serach_editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter and the keyboard search key both submit on key down. Returning true consumes the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					// Key up and other actions are consumed without work, so one press submits
					// only once.
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}

					search_name = sport_list_serach_editText.getText()
							.toString();
					if (StringUtils.isBlank(search_name)) {
						Toast.makeText(SportSearchActivit.this, "请输入关键字",
								Toast.LENGTH_LONG).show();
						// 晃动搜索栏的动画
						search_RLayout.startAnimation(AnimationUtils
								.loadAnimation(SportSearchActivit.this,
										R.anim.shake));
						return true;
					}

					// Clears old rows so the new search starts at offset 0, and so onPreExecute
					// sees an empty list and shows the progress dialog.
					if (venue_list != null && venue_list.size() > 0) {
						venue_list.clear();
						((MySportListViewAdapter) serach_result_listView.getAdapter()).notifyDataSetChanged();
					}
					request_sportList_form = 0;
					saveSearchNameInDb(new Search_History_AutoHint(search_name));
					new GetSportVenueListTask().execute();
					return true;
				}

				return false;
			}
		});

		history_autoHint_listView
				.setAdapter(new MyHistory_autoHintAdapter());
		history_autoHint_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tapped row, whether a saved term or a local suggestion, takes the same
						// submit path as the Enter key.
						search_name = history_autoHintList.get(position)
								.getSearch_name();
						request_sportList_form = 0;
						if (venue_list != null && venue_list.size() > 0) {
							venue_list.clear();
							((MySportListViewAdapter) serach_result_listView.getAdapter()).notifyDataSetChanged();
						}

						saveSearchNameInDb(new Search_History_AutoHint(
								search_name));

						new GetSportVenueListTask().execute();
					}
				});

		serach_result_listView.setAdapter(new MySportListViewAdapter());
		serach_result_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// gdm and venue_list.get(position) are the same element, since getItem reads
				// venue_list.
				GymDetailModel gdm = (GymDetailModel) ((MySportListViewAdapter) serach_result_listView
						.getAdapter()).getItem(position);
				Intent intent = new Intent(SportSearchActivit.this,
						GymDetailAct.class);
				intent.putExtra("gymId", venue_list.get(position).id);
				intent.putExtra("gdm", gdm);
				startActivity(intent);
				return;
			}
		});

		serach_result_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// Paging stops on an empty list or when the size is not a multiple of the
						// page size: 18 rows fetch from offset 18, while 13 rows mean the last
						// page was short. While the placeholder is present the size is 19, so
						// further idles at the bottom start no second request.
						if (venue_list == null || venue_list.size() == 0
								|| venue_list.size() % request_sportList_maxNum != 0) {
							return;
						}

						// 追加一个加载中的占位项
						if (venue_list.get(venue_list.size() - 1).isVenueRow) {
							// Placeholder row that getView draws as the progress footer;
							// onPostExecute removes it.
							GymDetailModel si = new GymDetailModel();
							si.isVenueRow = false;
							venue_list.add(si);
							((MySportListViewAdapter) serach_result_listView
									.getAdapter()).notifyDataSetChanged();

						}
						new GetSportVenueListTask().execute();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		go_search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dellAllMsg_imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the field fires afterTextChanged, which reloads the saved history.
				sport_list_serach_editText.setText("");
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A hidden history panel means results are showing, so Back returns to a refreshed
			// history panel instead of leaving.
			if (history_autoHint_top.getVisibility() == View.GONE) {
				history_autoHintList = findSearch_history();
				search_result_top.setVisibility(View.GONE);
				serach_result_listView.setVisibility(View.GONE);

				history_autoHint_top.setVisibility(View.VISIBLE);
				history_autoHint_listView.setVisibility(View.VISIBLE);
				((MyHistory_autoHintAdapter) history_autoHint_listView
						.getAdapter()).notifyDataSetChanged();
				return true;
			}
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs when the detail screen opened for a single hit returns, whatever its result code,
		// and restores the same state as the Back key.
		if (requestCode == resultRequestCode) {
			history_autoHintList = findSearch_history();
			search_result_top.setVisibility(View.GONE);
			serach_result_listView.setVisibility(View.GONE);

			history_autoHint_top.setVisibility(View.VISIBLE);
			history_autoHint_listView.setVisibility(View.VISIBLE);
			((MyHistory_autoHintAdapter) history_autoHint_listView
					.getAdapter()).notifyDataSetChanged();
		}

	}

	/**
	 * Holds a row's child views on the row via setTag, so recycled rows skip findViewById.
	 */
	class VenueViewHolder {
		RelativeLayout all_RLLayout; // 实际内容区域
		ProgressView bottom_progressView; // 加载更多显示

		TextView distance_txtView; // 距离
		ImageView icon_book; // 是否可预定
		ImageView care_icon; // 是否关注
		TextView venueAddress_txtView; // 地址
		TextView venueName_txtView; // 场馆名称
		TextView grade_txt;// 评分
	}

	/**
	 * Draws venue_list; getCount returns 0 while it is null before the first response.
	 */
	class MySportListViewAdapter extends BaseAdapter {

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

			VenueViewHolder vvh = null;
			if (convertView == null) {
				vvh = new VenueViewHolder();

				convertView = mInFlater
						.inflate(R.layout.bodybuilding_item, null);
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
				vvh.grade_txt = (TextView) convertView
						.findViewById(R.id.grade_txt);
				convertView.setTag(vvh);
			} else {
				vvh = (VenueViewHolder) convertView.getTag();
			}

			GymDetailModel bbvm = venue_list.get(position);
			if (bbvm != null) {
				// isVenueRow false marks the loading placeholder, which shows only the progress
				// view.
				if (bbvm.isVenueRow) {
					vvh.all_RLLayout.setVisibility(View.VISIBLE);
					vvh.bottom_progressView.setVisibility(View.GONE);

					// Falls back to the default coordinates when the session has no location;
					// pointx holds longitude and pointy latitude, as in the request.
					Double pointx = Constant.POINTX_DEFAULT;
					Double pointy = Constant.POINTY_DEFAULT;

					if (app.session.get("gps_cur_location") != null) {
						Location curLoc = (Location) app.session
								.get("gps_cur_location");

						pointx = curLoc.getLongitude();
						pointy = curLoc.getLatitude();

					}

					// Distance shows only when the venue has both coordinates. They are strings
					// parsed with Double.valueOf and passed latitude first, the same order as the
					// current location. INVISIBLE keeps the view's space in the row.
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

					// booking is compared with the literal string "true".
					if (bbvm.booking.equals("true")) {
						vvh.icon_book.setVisibility(View.VISIBLE);
					} else {
						vvh.icon_book.setVisibility(View.INVISIBLE);
					}

					String adr = bbvm.address;
					if (StringUtils.isBlank(adr)) {
						vvh.venueAddress_txtView.setText("--");
					} else {
						vvh.venueAddress_txtView.setText(adr);
					}

					String venueName = bbvm.venueName;
					if (StringUtils.isBlank(venueName)) {
						vvh.venueName_txtView.setText("--");
					} else {
						vvh.venueName_txtView.setText(venueName);
					}

					String grade = bbvm.generalmark;
					if (StringUtils.isBlank(grade)) {
						vvh.grade_txt.setText("--");
					} else {
						// A non-blank grade is shown bold and italic via Html.fromHtml; blank text
						// fields in this row show "--".
						vvh.grade_txt.setText(Html.fromHtml("<i><b>" + grade
								+ " </b></i>"));
					}

					// isCollected may be blank; only the literal "true" shows the followed icon.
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

	class History_autoHintViewHolder {
		TextView name;
	}

	/**
	 * Lists history_autoHintList; getCount and getItem return 0 and null while it is null.
	 */
	class MyHistory_autoHintAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return history_autoHintList == null ? 0 : history_autoHintList
					.size();
		}

		@Override
		public Object getItem(int position) {
			return history_autoHintList == null ? null : history_autoHintList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			History_autoHintViewHolder havh = null;
			if (convertView == null) {
				convertView = mInFlater
						.inflate(R.layout.history_auto_xml, null);
				havh = new History_autoHintViewHolder();
				havh.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(havh);
			} else {
				havh = (History_autoHintViewHolder) convertView.getTag();
			}

			havh.name.setText(history_autoHintList.get(position)
					.getSearch_name());

			return convertView;
		}

	}

	/**
	 * Looks up gym names matching the typed text in the local Gym_db_service database off the UI
	 * thread, then shows them as suggestion rows.
	 */
	class GetSportVenueIndex extends AsyncTask<String, Void, Integer> {

		private List<Gym_db_model> gdmList = null;

		@Override
		protected Integer doInBackground(String... params) {

			Gym_db_service gds = new Gym_db_service(getApplicationContext());
			gdmList = gds.findGymByVague(params[0]);
			// 5678 means matches were found and 2222 means none. With no matches, onPostExecute
			// leaves the panel as it is.
			return (gdmList != null && gdmList.size() > 0) ? 5678 : 2222;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == 5678) {
				if (gdmList != null && gdmList.size() > 0) {
					// Suggestions replace the list's contents in place, so the adapter keeps
					// reading the same list object.
					history_autoHintList.clear();
					for (int i = 0; i < gdmList.size(); i++) {
						history_autoHintList.add(new Search_History_AutoHint(
								gdmList.get(i).getName()));
					}

				} else {
					history_autoHintList.clear();
				}
				((MyHistory_autoHintAdapter) history_autoHint_listView
						.getAdapter()).notifyDataSetChanged();
			}

		}
	}

	/**
	 * Fetches one page of remote results for search_name at offset request_sportList_form and
	 * merges it into venue_list.
	 */
	class GetSportVenueListTask extends AsyncTask<String, Void, Integer> {

		private BodyBuildingList bbl;

		private ProgressDialog proDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the keyboard and switches to the results panel, titled with the query, before
			// the request runs.
			imm.hideSoftInputFromWindow(
					sport_list_serach_editText.getWindowToken(), 0);

			history_autoHint_top.setVisibility(View.GONE);
			history_autoHint_listView.setVisibility(View.GONE);

			search_result_top.setVisibility(View.VISIBLE);
			serach_result_listView.setVisibility(View.VISIBLE);

			search_name_txt.setText(search_name);

			// The dialog appears only for the first page; later pages use the footer placeholder
			// instead.
			if (venue_list == null || venue_list.size() == 0) {
				proDialog = new ProgressDialog(SportSearchActivit.this);
				proDialog.setMessage("数据加载中");
				proDialog.show();

				proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back only dismisses the dialog; the task keeps running and onPostExecute
						// still merges its result. Returning false also lets the dialog's default
						// key handling run.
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
			parameterMap.put("key", "YOUR_API_KEY");
			// Session values replace the defaults when present; memberEncode is sent only when it
			// is set.
			if (app.session.get("city_code") != null) {
				parameterMap.put("citycode",
						(String) app.session.get("city_code"));
			} else {
				parameterMap.put("citycode", "310000");

			}
			if (app.session.get("memberEncode") != null) {
				parameterMap.put("memberEncode",
						(String) app.session.get("memberEncode"));
			}

			// Same coordinate fallback as getView, sent as strings.
			Double pointx = Constant.POINTX_DEFAULT;
			Double pointy = Constant.POINTY_DEFAULT;

			if (app.session.get("gps_cur_location") != null) {
				Location curLoc = (Location) app.session
						.get("gps_cur_location");

				pointx = curLoc.getLongitude();// 获取经度、
				pointy = curLoc.getLatitude();// 获取纬度、

			}

			parameterMap.put("pointx", "" + pointx);
			parameterMap.put("pointy", "" + pointy);

			// With no query the result is 3333, and onPostExecute then only dismisses the dialog
			// and drops the placeholder.
			if (StringUtils.isBlank(search_name)) {
				return 3333;
			}
			parameterMap.put("gymname", search_name);
			parameterMap.put("from", "" + request_sportList_form);
			parameterMap.put("maxnum", "" + request_sportList_maxNum);
			parameterMap.put("version", "1.0");
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest("https://api.service.example/api/gym/searchGym.xhtml",
						parameterMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								// Reads the XML body into BodyBuildingList with Simple XML in
								// non-strict mode, so unknown elements are ignored. A parse
								// failure is only logged and leaves bbl null.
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
				// bbl is checked once makeHTTPRequest returns. If the callback has not set it by
				// then, including after a null body or a parse error, the result is 2222.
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
			if (proDialog != null) {
				proDialog.dismiss();
			}

			// Drop the trailing loading row (isVenueRow false) before merging. This runs for
			// every result code, so the footer also disappears after a failure.
			if (venue_list != null && venue_list.size() > 0
					&& !venue_list.get(venue_list.size() - 1).isVenueRow) {
				venue_list.remove(venue_list.size() - 1);
				((MySportListViewAdapter) serach_result_listView.getAdapter()).notifyDataSetChanged();
			}
			if (result == 5678) {
				// A non-blank error field in the response is shown as a toast, and nothing is
				// merged.
				if (StringUtils.isBlank(bbl.error)) {
					// The list is created on the first successful response, so getCount stays 0
					// until then.
					if (venue_list == null) {
						venue_list = new ArrayList<GymDetailModel>();
					}
					if (bbl.bodyBuildingList != null
							&& bbl.bodyBuildingList.size() > 0) {
						// A single hit on the first page opens the detail screen straight away and
						// returns before anything is appended or the offset moves; a later page of
						// exactly one row is appended like any other.
						// onActivityResult matches resultRequestCode and puts the history view
						// back.
						if (bbl.bodyBuildingList.size() == 1 && request_sportList_form == 0) {
							// 只有一个结果时直接打开详情页
							GymDetailModel gdm = bbl.bodyBuildingList
									.get(0);
							Intent intent = new Intent(
									SportSearchActivit.this,
									GymDetailAct.class);
							intent.putExtra("gymId", gdm.id);
							intent.putExtra("gdm", gdm);
							startActivityForResult(intent, resultRequestCode);
							return;
						}
						venue_list.addAll(bbl.bodyBuildingList);
						// The offset grows by the page size, not by the rows received: a 4-row
						// page still moves it from 9 to 18, and the scroll check then stops at 13
						// rows.
						request_sportList_form += request_sportList_maxNum;
					} else {
						// An empty page shows a "no data" toast; on a later page this happens when
						// the previous page was exactly full.
						Toast.makeText(SportSearchActivit.this, "没有相关数据",
								Toast.LENGTH_LONG).show();
					}
					((MySportListViewAdapter) serach_result_listView
							.getAdapter()).notifyDataSetChanged();
				} else {
					Toast.makeText(SportSearchActivit.this, bbl.error,
							Toast.LENGTH_LONG).show();
				}
			} else if (result == 2222) {
				// A network or parse failure shows the error dialog.
				showErrorDialog(SportSearchActivit.this, "请求数据失败，请稍候再试");
			}

		}
	}
}
