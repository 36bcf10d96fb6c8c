/*
 * Shows short user posts ("walas") in four feeds: followed, nearby, same venue, and the user's own
 * walas, which has three tabs (mentions, replies received, sent). The feed id (1 to 4) is kept in
 * curShowId. It comes from the starting intent, the popup under the title, or the map screen's
 * result code, and getData or onClick then shows the matching list and starts the matching
 * AsyncTask. Each task posts to a server endpoint, parses the XML reply into a feed field, and in
 * onPostExecute either installs a new adapter (offset 0) or appends to the current one. Every feed
 * keeps an offset/count pair, and stopping a scroll requests the next page of ten.
 */
package com.fenmerix.wala;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.adapter.MImageLoader;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.view.ProgressView;
import com.fenmerix.view.PullToRefreshListView;
import com.fenmerix.xml.CommSAXParserUtil;
import com.fenmerix.xml.model.Comment;
import com.fenmerix.xml.model.CommentFeed;
import com.fenmerix.xml.model.ReComment;
import com.fenmerix.xml.model.ReCommentFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener so the four entries of the feed-switching popup can all route to
 * onClick(View) below.
 */
public class AboutWalasActivity extends BaseActivity implements View.OnClickListener{

	public static final String TAG = AboutWalasActivity.class.getSimpleName();
	/**
	 * Item ids for the long-press context menu. onCreateContextMenu adds them and
	 * onContextItemSelected switches on them.
	 */
	private static final int DETAIL_ID = 4;
	private static final int REPLY_ID = 2;
	private static final int RESHIP_ID = 3;
	private TextView about_wala_top_txt;
	private TextView my_care_txt;
	private TextView my_near_txt;
	private TextView same_venue_txt;
	private TextView my_wala_txt;

	/**
	 * Request code for the map screen. The result code that screen returns is passed straight to
	 * getData as a feed id.
	 */
	private final int ABOUT_WALA_REQUEST = 291;
	private ImageButton gps_or_walaList_btn;
	/**
	 * Intent extra key that holds the feed id to open first. When it is missing, 0 is read, and
	 * getData's default branch then shows the followed feed.
	 */
	public static String WILL_SHOW = "will_show";
	private PullToRefreshListView contentView;
	private CommentFeed collectFeed;
	private CommentFeed nearFeed;
	private CommentFeed venueFeed;
	private CommentAdapter commentAdapter;
	private MImageLoader imageLoader;
	private CommentFeed meFeed;
	private CommentFeed sendFeed;
	private LayoutInflater mInflater;

	/**
	 * Paging state per feed. Count is the number of rows the adapter currently holds, and each
	 * task recomputes it from the adapter size. From is the offset sent as "from" in the next
	 * request. The page size actually sent is always the literal "10".
	 */
	private int nearCount = 0;
	private int nearFrom = 0;
	private final int nearNum = 10;
	private int venueCount = 0;
	private int venueFrom = 0;
	private final int venueNum = 10;
	private int collectCount = 0;
	private int collectFrom = 0;
	private final int collectNum = 10;
	
	private int meCount = 0;
	private int meFrom = 0;
	private final int meNum = 10;
	private int receiveCount = 0;
	private int receiveFrom = 0;
	private final int receiveNum = 10;
	private int sendCount = 0;
	private int sendFrom = 0;
	private final int sendNum = 10;
	
	/**
	 * Adapters for the own-walas tabs. All three tabs share mywalaListView, so only the adapter of
	 * the selected tab is attached at any time.
	 */
	private ReCommentAdapter reCommentAdapter;
	private MeCommentAdapter meCommentAdapter;
	/**
	 * Tab tags. getCurrentTabTag() is compared against these to decide which task to run and
	 * whether a finished task's result still applies.
	 */
	private String sendToMeId = "sendToMe";
	private String my_sendId = "my_send";
	private String commentId = "comment";
	private PullToRefreshListView mywalaListView;
	private ProgressView progressView;
	private ProgressView progressCenter;

	/**
	 * Current feed: 1 followed, 2 nearby, 3 same venue, 4 own walas. It is also used as the
	 * request code when opening the send screen, so that screen's return reloads this feed.
	 */
	private int curShowId;
	/**
	 * True only while a pull-to-refresh started the load. It tells onPostExecute to call
	 * onRefreshComplete so the pull header closes. Scroll paging and feed switches set it back to
	 * false.
	 */
	private boolean isPullFlash = false;

	private View popView;
	private PopupWindow popup;
	/**
	 * Longitude and latitude read from the session in initData. If no location was stored they
	 * stay null, and the nearby request then sends String.valueOf(null).
	 */
	private Double pointX;
	private Double pointY;
	private ReComment reComment;
	private ReCommentFeed receiveFeed;
	private ImageButton send_wala_btn;
	private Comment comment;
	private String nickName;
	private TabWidget tabWidget;
	private TabHost tabHost;
	private TabHost.TabSpec tabSpec;
	private Button tabWidget_Btn;
	/**
	 * Request code for the login screen opened when a logged-out user taps an avatar. After login,
	 * onActivityResult opens the detail page for tempMemberid.
	 */
	private final int GOUSERDETAIL = 341;
	/**
	 * Chooses which spinner the followed, nearby and venue tasks show. True (a feed switch or a
	 * pull refresh) shows the centre spinner. Those tasks set it to false when they finish, so
	 * later scroll-paging loads show the bottom progress view.
	 */
	private boolean clickToChange = true;
	/**
	 * Member id of the avatar tapped while logged out. It is kept until the login screen returns.
	 */
	private String tempMemberid;
	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the views must be found and wired, including the TabHost setup
		// inside initViews, before initData starts the first load that reads them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_walas);
		AddFootMenuView(this);
		// Marks footer menu entry 1 as selected. Both calls come from BaseActivity.
		MenuSelceted(1);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new MImageLoader(app);
		Intent intent = getIntent();
		// A missing extra yields 0, which getData treats like feed 1.
		curShowId = intent.getIntExtra(WILL_SHOW, 0);
		findViews();
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Copies the last stored location into pointX/pointY before the first load, so a nearby feed
	 * opened at start already has coordinates.
	 */
	private void initData() {
		Location location = (Location) app.session.get("gps_cur_location");
		if(location != null){
			pointX = location.getLongitude();
			pointY = location.getLatitude();
		}
		getData(curShowId);
	}

	/**
	 * Looks up the views and attaches the pull-to-refresh listeners. The second argument of
	 * pullListFlash tells which list was pulled: 1 for the single-feed list, 2 for the own-walas
	 * list.
	 */
	private void findViews() {
		send_wala_btn = (ImageButton) findViewById(R.id.send_wala_btn);
		gps_or_walaList_btn = (ImageButton) findViewById(R.id.gps_or_walaList_btn);
		about_wala_top_txt = (TextView) findViewById(R.id.about_wala_top_txt);
		tabHost = (TabHost) findViewById(R.id.tabHost);
		contentView = (PullToRefreshListView) findViewById(R.id.plaza_list);
		
		contentView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				// Set before the load starts so the task's onPostExecute knows to close the pull
				// header.
				isPullFlash = true;
				pullListFlash(curShowId,1);
			}
		});
		mywalaListView = (PullToRefreshListView)findViewById(R.id.mywala_listView);
		mywalaListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			public void onRefresh() {
				isPullFlash = true;
				pullListFlash(curShowId,2);
			}
		});
		progressView = (ProgressView) findViewById(R.id.about_walas_progress_view);
		progressCenter = (ProgressView) findViewById(R.id.about_walas_progress_view_center);
		// The centre spinner's label is fixed once here. Only the visibility of the two progress
		// views changes afterwards.
		progressCenter.setText("加载中");
		
	}
	/**
	 * Text colours for the selected and unselected tab buttons. The tab listener swaps them
	 * together with the two background drawables.
	 */
	private int selectRGB = Color.rgb(92, 134, 23);
	private int noSelectRGB = Color.rgb(94, 119, 100);
	/**
	 * Builds the three own-walas tabs. All of them use mywala_listView as content, so switching
	 * tabs only swaps the adapter on that one list. setup() must run before addTab because this
	 * TabHost is looked up by id rather than hosted by a TabActivity.
	 */
	private void setupTabHost() {
		tabHost.setup();
		tabWidget = tabHost.getTabWidget();
		
		// Each tab indicator is a separately inflated Button. The tab listener later casts the
		// TabWidget children back to Button to restyle them.
		tabWidget_Btn = (Button) getLayoutInflater().inflate(R.layout.tab1, null);
		tabWidget_Btn.setText("@ 我的");
		tabWidget_Btn.setTextColor(selectRGB);
		tabWidget_Btn.setBackgroundResource(R.drawable.wala_n_b_1);
		tabSpec = tabHost.newTabSpec(sendToMeId).setIndicator(tabWidget_Btn).setContent(R.id.mywala_listView);
		tabHost.addTab(tabSpec);
		
		tabWidget_Btn = (Button) getLayoutInflater().inflate(R.layout.tab1, null);
		tabWidget_Btn.setText("评　论");
		tabWidget_Btn.setTextColor(noSelectRGB);
		tabWidget_Btn.setBackgroundResource(R.drawable.wala_n_bg_1);
		tabSpec = tabHost.newTabSpec(commentId).setIndicator(tabWidget_Btn).setContent(R.id.mywala_listView);
		tabHost.addTab(tabSpec);
		
		tabWidget_Btn = (Button) getLayoutInflater().inflate(R.layout.tab1, null);
		tabWidget_Btn.setText("发　表");
		tabWidget_Btn.setTextColor(noSelectRGB);
		tabWidget_Btn.setBackgroundResource(R.drawable.wala_n_bg_1);
		tabSpec = tabHost.newTabSpec(my_sendId).setIndicator(tabWidget_Btn).setContent(R.id.mywala_listView);
		tabHost.addTab(tabSpec);
		
		// Selecting tab 0 before the listener is registered means setup itself starts no load.
		// getData case 4 or the popup's my_wala entry starts the first one.
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			// Restyles every tab button by index against getCurrentTab(), then reloads the newly
			// chosen tab from offset 0.
			public void onTabChanged(String tabId) {
				int count = tabWidget.getChildCount();
				for(int i = 0 ; i < count ; i++){
					Button btn = (Button)tabWidget.getChildAt(i);
					if(i == tabHost.getCurrentTab()){
						btn.setTextColor(selectRGB);
						btn.setBackgroundResource(R.drawable.wala_n_b_1);
					}else{
						btn.setTextColor(noSelectRGB);
						btn.setBackgroundResource(R.drawable.wala_n_bg_1);
					}
				}
				if(tabId.equals(sendToMeId)){
					// Because the offset was just reset to 0, the first branch always runs and the
					// centre spinner is the one shown.
					meFrom = 0;
					if(meFrom == 0){
						progressCenter.setVisibility(View.VISIBLE);
						progressView.setVisibility(View.GONE);
					}else{
						progressCenter.setVisibility(View.GONE);
						progressView.setVisibility(View.VISIBLE);
					}
					// An adapter with a null list reports zero rows, so the previous tab's rows
					// disappear at once while the new page loads.
					meCommentAdapter = new MeCommentAdapter(null);
					mywalaListView.setAdapter(meCommentAdapter);
					meCommentAdapter.notifyDataSetChanged();
					new GetMeCommentTask().execute(""+meFrom,"10");
				} else if(tabId.equals(commentId)){
					receiveFrom = 0;
					if(receiveFrom == 0){
						progressCenter.setVisibility(View.VISIBLE);
						progressView.setVisibility(View.GONE);
					}else{
						progressCenter.setVisibility(View.GONE);
						progressView.setVisibility(View.VISIBLE);
					}
					reCommentAdapter = new ReCommentAdapter(null);
					mywalaListView.setAdapter(reCommentAdapter);
					reCommentAdapter.notifyDataSetChanged();
					new GetReceiveCommentTask().execute(""+receiveFrom,"10");
				} else if(tabId.equals(my_sendId)){
					sendFrom = 0;
					if(sendFrom == 0){
						progressCenter.setVisibility(View.VISIBLE);
						progressView.setVisibility(View.GONE);
					}else{
						progressCenter.setVisibility(View.GONE);
						progressView.setVisibility(View.VISIBLE);
					}
					commentAdapter = new CommentAdapter(null);
					mywalaListView.setAdapter(commentAdapter);
					commentAdapter.notifyDataSetChanged();
					new GetSendCommentTask().execute(""+sendFrom,"10");
				}
			}
		});
		
	}

	/**
	 * Shows both title-bar buttons. Callers hide the map button again afterwards for every feed
	 * except nearby.
	 */
	private void visibleTwoBtn() {
		send_wala_btn.setVisibility(View.VISIBLE);
		gps_or_walaList_btn.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		gps_or_walaList_btn.setOnClickListener(new View.OnClickListener() {

			// Opens the Google map screen when the Google Maps classes are present on the device.
			// If Class.forName throws, the Baidu map screen is opened instead. Both use
			// ABOUT_WALA_REQUEST, so their result codes feed getData.
			public void onClick(View v) {
				// without the Google Maps add-on, fall back to the Baidu map
		        try {
		            Class.forName("com.google.android.maps.MapActivity");
		        }catch(Exception e) {
		            Intent intent = new Intent(AboutWalasActivity.this, BaiduPlazaMapsActivity.class);
					startActivityForResult(intent, ABOUT_WALA_REQUEST);
					return;
		        }
		        Intent intent = new Intent(AboutWalasActivity.this, PlazaMapsActivity.class);
				startActivityForResult(intent, ABOUT_WALA_REQUEST);
			}
		});
		send_wala_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(AboutWalasActivity.this,
				SendWalaActivity.class);
				intent.putExtra("tag", "topic");
				intent.putExtra("wala_type", 1);
				// The request code is the current feed id, so onActivityResult's curShowId ==
				// requestCode branch reloads this feed once the send screen returns.
				startActivityForResult(intent, curShowId);
			}
		});
		// A single TextView is the empty view of both lists and is also added to the content root
		// at the end of initViews. The tasks' onPreExecute hide it while a page is loading.
		TextView nullTxtView = new TextView(this);
		nullTxtView.setText(R.string.listview_empty);
		nullTxtView.setGravity(Gravity.CENTER);
		contentView.setEmptyView(nullTxtView);
		mywalaListView.setEmptyView(nullTxtView);
		registerForContextMenu(contentView);
		registerForContextMenu(mywalaListView);
		// On the replies-received tab the rows are ReComment objects, and only their commentid
		// goes to the detail screen. On the other two tabs the whole Comment is put into the
		// intent as a Parcelable as well.
		mywalaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detailIntent = new Intent(AboutWalasActivity.this, WalaDetailActivity.class); 
				if(tabHost.getCurrentTabTag().equals(commentId)){
					reComment = (ReComment) parent.getItemAtPosition(position);
					detailIntent.putExtra("commentid", reComment.commentid);
				}else {
					comment = (Comment)parent.getItemAtPosition(position);
					Bundle mbundle = new Bundle();
					mbundle.putParcelable("comment", comment);
					detailIntent.putExtras(mbundle);
					detailIntent.putExtra("commentid", comment.commentid);
				}
				startActivityForResult(detailIntent, mywalaDetailRequest);
			}
		});

		// Loads the next own-walas page when a scroll stops. It does nothing while the bottom
		// progress view is visible, which keeps a page load from being requested twice.
		mywalaListView.setOnStopScrollListener(new PullToRefreshListView.OnStopScrollListner() {
			
			public void onStopScroll(AbsListView view) {
				if(progressView.getVisibility() != View.VISIBLE){
					String tag = tabHost.getCurrentTabTag();
					if(tag.equals(sendToMeId)){
						// A multiple of ten is taken to mean more pages may exist. With 20 rows,
						// meFrom becomes 20 and rows 20 to 29 are requested. With 17 rows the last
						// page was short, so nothing is sent. With 0 rows, page 0 is requested
						// again behind the centre spinner.
						if(meCount % 10 == 0){
							meFrom = meCount;
							if(meFrom == 0){
								progressCenter.setVisibility(View.VISIBLE);
								progressView.setVisibility(View.GONE);
							}else{
								progressCenter.setVisibility(View.GONE);
								progressView.setVisibility(View.VISIBLE);
							}
							new GetMeCommentTask().execute(""+meFrom,"10");
						}
					} else if(tag.equals(commentId)){
						if(receiveCount % 10 == 0){
							receiveFrom = receiveCount;
							if(receiveFrom == 0){
								progressCenter.setVisibility(View.VISIBLE);
								progressView.setVisibility(View.GONE);
							}else{
								progressCenter.setVisibility(View.GONE);
								progressView.setVisibility(View.VISIBLE);
							}
							new GetReceiveCommentTask().execute(""+receiveFrom,"10");
						}
					} else if(tag.equals(my_sendId)){
						if(sendCount % 10 == 0){
							sendFrom = sendCount;
							if(sendFrom == 0){
								progressCenter.setVisibility(View.VISIBLE);
								progressView.setVisibility(View.GONE);
							}else{
								progressCenter.setVisibility(View.GONE);
								progressView.setVisibility(View.VISIBLE);
							}
							new GetSendCommentTask().execute(""+sendFrom,"10");
						}
					}
				}
			}
		});
		
		// The tabs must exist before getData runs, because case 4 reads getCurrentTabTag().
		setupTabHost();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            ViewGroup.LayoutParams.FILL_PARENT, 
	            ViewGroup.LayoutParams.FILL_PARENT);
		// Fills the whole content area so the shared empty-list text can be centred over it.
		addContentView(nullTxtView, params);
		
		// Rows of the single-feed list are always Comment objects. The whole object goes to the
		// detail screen under contentDetailRequest.
		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				comment = (Comment)parent.getItemAtPosition(position);
				Intent detailIntent = new Intent(AboutWalasActivity.this, WalaDetailActivity.class);
				Bundle mbundle = new Bundle();
				mbundle.putParcelable("comment", comment);
				detailIntent.putExtras(mbundle);
				detailIntent.putExtra("commentid", comment.commentid);
				startActivityForResult(detailIntent, contentDetailRequest);
			}
		});

		// Next-page loading for the followed, nearby and venue feeds, using the same
		// multiple-of-ten rule as the own-walas list. It clears isPullFlash first so this page
		// does not close a pull header. Feed 4 never uses this list, so the switch has no case for
		// it.
		contentView.setOnStopScrollListener(new PullToRefreshListView.OnStopScrollListner() {

			public void onStopScroll(AbsListView view) {
				isPullFlash = false;
				if(progressView.getVisibility() != View.VISIBLE){
					switch(curShowId){
					case 1:
						if(collectCount % 10 == 0){
							collectFrom = collectCount;
							new GetMyCollectTask().execute(""+collectFrom,"10");
						}
						break;
					case 2:
						if(nearCount % 10 == 0){
							nearFrom = nearCount;
							new GetNearUserTask().execute(""+nearFrom,"10");
						}
						break;
					case 3:
						if(venueCount % 10 == 0){
							venueFrom = venueCount;
							new GetVenueUserTask().execute(""+venueFrom,"10");
						}
						break;
					}
				}

			}
		});

		// Builds the feed-chooser popup once. Its four entries share this activity's onClick. The
		// last constructor argument makes the popup focusable, so touching outside it can dismiss
		// it.
		popView = mInflater.inflate(R.layout.popup_about_wala, null);
		my_care_txt = (TextView) popView.findViewById(R.id.my_care);
		my_near_txt = (TextView) popView.findViewById(R.id.my_near);
		same_venue_txt = (TextView) popView.findViewById(R.id.same_venue);
		my_wala_txt = (TextView) popView.findViewById(R.id.my_wala);
		my_care_txt.setOnClickListener(this);
		my_near_txt.setOnClickListener(this);
		same_venue_txt.setOnClickListener(this);
		my_wala_txt.setOnClickListener(this);
		popup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot));
		about_wala_top_txt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Highlights the entry for the current feed before showing the popup.
				setBg();
				popup.setAnimationStyle(R.style.popupAnimation);
				View parentView = ((View)v.getParent());
				// Places the popup centred just below the title bar: the y offset is the bottom of
				// the title view's parent plus 10 pixels.
				popup.showAtLocation(parentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, parentView.getBottom() + 10);
			}
		});
	}

	/**
	 * Reloads from offset 0 after a pull. type 1 is the single-feed list, keyed by curShowId. type
	 * 2 is the own-walas list, keyed by the selected tab. An offset of 0 makes the task replace
	 * the adapter instead of appending.
	 */
	private void pullListFlash(int curTypeId, int type) {
		if(type == 1){
			switch (curTypeId) {
			case 1:
				collectFrom = 0;
				clickToChange = true;
				new GetMyCollectTask().execute(""+collectFrom,"10");
				break;
			case 2:
				nearFrom = 0;
				clickToChange = true;
				new GetNearUserTask().execute(""+nearFrom,"10");
				break;
			case 3:
				venueFrom = 0;
				clickToChange = true;
				new GetVenueUserTask().execute(""+venueFrom,"10");
				break;
			// An unknown feed id while the single-feed list is pulled falls back to the nearby
			// feed, and curShowId is corrected to 2.
			default:
				curShowId = 2;
				nearFrom = 0;
				clickToChange = true;
				new GetNearUserTask().execute(""+nearFrom,"10");
				break;
			}
		}else if (type == 2) {
				// All three tab offsets are reset, though only the selected tab is reloaded.
				meFrom = 0;
				receiveFrom = 0;
				sendFrom = 0;
				String tag = tabHost.getCurrentTabTag();
				if(tag.equals(sendToMeId)){
					// Both progress views stay hidden, because the pull header already shows
					// progress.
					progressCenter.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
					new GetMeCommentTask().execute(""+meFrom,"10");
				}else if(tag.equals(commentId)){
					progressCenter.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
					new GetReceiveCommentTask().execute(""+receiveFrom,"10");
				}else if(tag.equals(my_sendId)){
					progressCenter.setVisibility(View.GONE);
					progressView.setVisibility(View.GONE);
					new GetSendCommentTask().execute(""+sendFrom,"10");
				}
		}
	}

	/**
	 * Switches the screen to a feed id and starts its first page. It sets which list and title-bar
	 * buttons are visible, stores curShowId, and resets the other feeds' counters so going back to
	 * them starts fresh. It is called at start, from the network-error dialog, and with the map
	 * screen's result code.
	 */
	private void getData(int curTypeId) {
		isPullFlash = false;
		switch (curTypeId) {
		case 1:
			TextView textView = (TextView) contentView.getEmptyView();
			// The empty view is shared, so its text must be reset when leaving the venue feed,
			// which uses a different message.
			textView.setText(R.string.listview_empty);
			contentView.setVisibility(View.VISIBLE);
			mywalaListView.setVisibility(View.GONE);
			tabHost.setVisibility(View.GONE);
			curShowId = 1;
			about_wala_top_txt.setText("我的关注");
			tabHost.setVisibility(View.GONE);
			visibleTwoBtn();
			gps_or_walaList_btn.setVisibility(View.GONE);
			// The followed feed's own count is not cleared here. With collectFrom at 0 its task
			// replaces the adapter and resets collectCount to the new size anyway.
			nearFrom = 0;
			nearCount = 0;
			venueFrom = 0;
			venueCount = 0;
			collectFrom = 0;
			new GetMyCollectTask().execute(""+collectFrom,"10");
			break;
		case 2:
			TextView textView2 = (TextView) contentView.getEmptyView();
			textView2.setText(R.string.listview_empty);
			contentView.setVisibility(View.VISIBLE);
			mywalaListView.setVisibility(View.GONE);
			tabHost.setVisibility(View.GONE);
			curShowId = 2;
			about_wala_top_txt.setText("附近");
			tabHost.setVisibility(View.GONE);
			visibleTwoBtn();
			gps_or_walaList_btn.setVisibility(View.VISIBLE);
			venueFrom = 0;
			venueCount = 0;
			collectFrom = 0;
			collectCount = 0;
			nearFrom = 0;
			new GetNearUserTask().execute(""+nearFrom,"10");
			break;
		case 3:
			TextView textView3 = (TextView) contentView.getEmptyView();
			// The venue feed uses its own empty-list message instead of the string resource.
			textView3.setText("购票后可看到同一场馆好友动态哦!");
			contentView.setVisibility(View.VISIBLE);
			mywalaListView.setVisibility(View.GONE);
			tabHost.setVisibility(View.GONE);
			curShowId = 3;
			about_wala_top_txt.setText("同一场馆");
			tabHost.setVisibility(View.GONE);
			visibleTwoBtn();
			gps_or_walaList_btn.setVisibility(View.GONE);
			nearFrom = 0;
			nearCount = 0;
			collectFrom = 0;
			collectCount = 0;
			venueFrom = 0;
			new GetVenueUserTask().execute(""+venueFrom,"10");
			break;
		case 4:
			contentView.setVisibility(View.GONE);
			mywalaListView.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.VISIBLE);
			curShowId = 4;
			about_wala_top_txt.setText("我的哇啦");
			visibleTwoBtn();
			gps_or_walaList_btn.setVisibility(View.GONE);
			meFrom = 0;
			receiveFrom = 0;
			sendFrom = 0;
			// Reloads whichever tab is already selected. The final else covers the sent tab.
			String tag = tabHost.getCurrentTabTag();
			if(tag.equals(sendToMeId)){
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				new GetMeCommentTask().execute(""+meFrom,"10");
			}else if(tag.equals(commentId)){
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				new GetReceiveCommentTask().execute(""+receiveFrom,"10");
			}else{
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				new GetSendCommentTask().execute(""+sendFrom,"10");
			}
				break;
		// Any id outside 1 to 4 behaves like the followed feed. For example, the map screen
		// returning RESULT_CANCELED (0) ends up here.
		default:
			contentView.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.GONE);
			curShowId = 1;
			about_wala_top_txt.setText("我的关注");
			tabHost.setVisibility(View.GONE);
			visibleTwoBtn();
			gps_or_walaList_btn.setVisibility(View.GONE);
			nearFrom = 0;
			nearCount = 0;
			venueFrom = 0;
			venueCount = 0;
			collectFrom = 0;
			new GetMyCollectTask().execute(""+collectFrom,"10");
			break;
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		//网络错误
		case Constant.NETWORK_ERROR:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.network_error_title);
			builder.setMessage(R.string.network_error_message);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							nearFrom = 0;
							venueFrom = 0;
							collectFrom = 0;
							getData(curShowId);
						}
			});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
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
	 * Gives the popup entry for curShowId the chosen background and resets the other three. It
	 * runs before each showAtLocation, so the highlight follows feed changes made elsewhere.
	 */
	private void setBg() {
		int[] idArray = new int[]{R.id.my_care,R.id.my_near,R.id.same_venue,R.id.my_wala};
		switch (curShowId) {
		case 1:
			popView.findViewById(R.id.my_care)
			.setBackgroundResource(R.drawable.pop_choosed_bg);
			int id = R.id.my_care;
			for(int i : idArray){
				if(i != id){
					popView.findViewById(i).setBackgroundResource(R.drawable.pop_txt_bg);
				}
			}
			break;
		case 2:
			popView.findViewById(R.id.my_near)
				.setBackgroundResource(R.drawable.pop_choosed_bg);
			int id2 = R.id.my_near;
			for(int i : idArray){
				if(i != id2){
					popView.findViewById(i).setBackgroundResource(R.drawable.pop_txt_bg);
				}
			}
			break;
		case 3:
			popView.findViewById(R.id.same_venue)
				.setBackgroundResource(R.drawable.pop_choosed_bg);
			int id3 = R.id.same_venue;
			for(int i : idArray){
				if(i != id3){
					popView.findViewById(i).setBackgroundResource(R.drawable.pop_txt_bg);
				}
			}
			break;
		case 4:
			popView.findViewById(R.id.my_wala)
				.setBackgroundResource(R.drawable.pop_choosed_bg);
			int id4 = R.id.my_wala;
			for(int i : idArray){
				if(i != id4){
					popView.findViewById(i).setBackgroundResource(R.drawable.pop_txt_bg);
				}
			}
			break;
		}
	}

	/**
	 * Handles the popup entries. It first copies the tapped entry's label into the title, then
	 * does what getData does for the same feed, and also sets clickToChange so the centre spinner
	 * is used and closes the popup.
	 */
	public void onClick(View v) {
		about_wala_top_txt.setText(((TextView)v).getText());
		switch (v.getId()) {
		case R.id.my_near:
			gps_or_walaList_btn.setVisibility(View.VISIBLE);
			isPullFlash = false;
			if (popup.isShowing())
				popup.dismiss();
			TextView textView = (TextView) contentView.getEmptyView();
			textView.setText(R.string.listview_empty);
			tabHost.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			clickToChange = true;
			curShowId = 2;
			venueFrom = 0;
			venueCount = 0;
			collectFrom = 0;
			collectCount = 0;
			nearFrom = 0;
			new GetNearUserTask().execute(""+nearFrom,"10");
			break;
		case R.id.same_venue:
			gps_or_walaList_btn.setVisibility(View.GONE);
			isPullFlash = false;
			if (popup.isShowing())
				popup.dismiss();
			TextView textView2 = (TextView) contentView.getEmptyView();
			textView2.setText("购票后可看到同一场馆好友动态哦!");
			tabHost.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			clickToChange = true;
			curShowId = 3;
			nearFrom = 0;
			nearCount = 0;
			collectFrom = 0;
			collectCount = 0;
			venueFrom = 0;
			new GetVenueUserTask().execute(""+venueFrom,"10");
			break;
		case R.id.my_care:
			isPullFlash = false;
			if (popup.isShowing())
				popup.dismiss();
			gps_or_walaList_btn.setVisibility(View.GONE);
			TextView textView3 = (TextView) contentView.getEmptyView();
			textView3.setText(R.string.listview_empty);
			tabHost.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			clickToChange = true;
			curShowId = 1;
			nearFrom = 0;
			nearCount = 0;
			venueFrom = 0;
			venueCount = 0;
			collectFrom = 0;
			new GetMyCollectTask().execute(""+collectFrom,"10");
			break;
		case R.id.my_wala:
			isPullFlash = false;
			if (popup.isShowing())
				popup.dismiss();
			tabHost.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			curShowId = 4;
			gps_or_walaList_btn.setVisibility(View.GONE);
			// TabHost calls the change listener only when the tab actually changes, so the
			// mentions page is also requested here directly.
			tabHost.setCurrentTab(0);
			meFrom = 0;
			if(meFrom == 0){
				progressCenter.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
			}else{
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			}
			new GetMeCommentTask().execute(""+meFrom,"10");
			break;
		}
	}
	/**
	 * View holder for CommentAdapter rows. It is stored as the row view's tag so reused rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView commLogo;
		TextView commName;
		TextView commTime;
		TextView commInfo;
		TextView commReplyText;
		TextView commReshipText;
		ImageView commPic;
		LinearLayout transferLayout;
		TextView transferBodyText;
		ImageView transferPicImg;
		ImageView commentLineIv;
	}

	/**
	 * Rows for the replies-received tab. A null list gives zero rows, which the tab listener
	 * relies on to blank the list while loading.
	 */
	class ReCommentAdapter extends BaseAdapter {

		private List<ReComment> mList;

		public ReCommentAdapter(List<ReComment> commentList) {
			this.mList = commentList;
		}
		public List<ReComment> getmList() {
			return mList;
		}

		public void setmList(List<ReComment> mList) {
			this.mList = mList;
		}

		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		public Object getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * holder and comment are fields reassigned on every getView call. They only describe the
		 * row currently being bound.
		 */
		private ViewHolder2 holder;
		private ReComment comment;

		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			if (convertView != null) {
				holder = (ViewHolder2) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.recomment_item, null);
				holder = new ViewHolder2();
				holder.comContent = (LinearLayout)convertView.findViewById(R.id.layout_comment_content);
				holder.commLogo = (ImageView) convertView
						.findViewById(R.id.img_comment_logo);
				holder.commName = (TextView) convertView
						.findViewById(R.id.tv_comment_nickname);
				holder.commInfo = (TextView) convertView
						.findViewById(R.id.tv_comment_info);
				holder.commTime = (TextView) convertView
						.findViewById(R.id.tv_comment_time);
				holder.commReplyText = (TextView) convertView
						.findViewById(R.id.tv_comment_reply);
				convertView.setTag(holder);
			}
			// The click listener reads the item again by pos instead of using the comment field,
			// because that field is overwritten by later getView calls.
			comment = mList.get(position);
			// Tagging the ImageView with its URL lets the image loader tell whether a recycled
			// view still wants this image.
			holder.commLogo.setTag(comment.logo);
			holder.commLogo.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					ReComment comment = mList.get(pos);
					// A session user_state of 1 opens the user detail screen directly. Any other
					// state or a missing value sends the user to login first, keeping the member
					// id in tempMemberid for onActivityResult.
					Integer user_state = (Integer)app.session.get("user_state");
					tempMemberid = comment.memberid;
					if(user_state != null && 1 == user_state){
						Intent intent = new Intent(AboutWalasActivity.this, UserDetailActivity.class);
						intent.putExtra("memberid", comment.memberid);
						AboutWalasActivity.this.startActivity(intent); 
					}else{
						AboutWalasActivity.this.startActivityForResult(new Intent(AboutWalasActivity.this,LoginActivity.class), GOUSERDETAIL);
					}
				}
			});
			imageLoader.DisplayImage(comment.logo, AboutWalasActivity.this, holder.commLogo);
			holder.commName.setText(comment.nickname);
			nickName = ""+app.session.get("nickName");
			// Builds HTML from the reply prefix, the current user's nickname in colour and the
			// reply body. htmlEncode escapes the user-supplied text so it is shown as text, not
			// markup. A null body is shown as the word "null" because of String.valueOf.
			holder.commInfo.setText(Html.fromHtml(getString(R.string.reply0)+"<FONT COLOR=\"#cc6600\">@"+TextUtils.htmlEncode(nickName)+" : </FONT>"+TextUtils.htmlEncode(String.valueOf(comment.commentbody))));
			holder.commTime.setText(comment.addtime);
			// The reply text is the reply string resource followed by the body.
			holder.commReplyText.setText(getString(R.string.reply)+comment.body);
			return convertView;
		}
	}

	/**
	 * View holder for ReCommentAdapter rows.
	 */
	public class ViewHolder2 {
		LinearLayout comContent;
		ImageView commLogo;
		TextView commName;
		TextView commTime;
		TextView commInfo;
		TextView commReplyText;
	}
	
	/**
	 * Rows for the mentions tab. It uses the same comment_item2 layout as CommentAdapter, but
	 * shows the full-size picture and transferpicture fields instead of the small-picture fields.
	 */
	class MeCommentAdapter extends BaseAdapter {

		private List<Comment> mList;

		public MeCommentAdapter(List<Comment> commentList) {
			this.mList = commentList;
		}
		public List<Comment> getmList() {
			return mList;
		}
		public void setmList(List<Comment> mList) {
			this.mList = mList;
		}
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		public Object getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		private ViewHolder3 holder;
		private Comment comment;

		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			if (convertView != null) {
				holder = (ViewHolder3) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.comment_item2, null);
				holder = new ViewHolder3();
				holder.commLogo = (ImageView) convertView
						.findViewById(R.id.comment_item2_logo);
				holder.commName = (TextView) convertView
						.findViewById(R.id.comment_item2_nickname);
				holder.commInfo = (TextView) convertView
						.findViewById(R.id.comment_item2_info);
				holder.commTime = (TextView) convertView
						.findViewById(R.id.comment_item2_time);
				holder.commPic = (ImageView) convertView
						.findViewById(R.id.comment_item2_pic);
				holder.commReplyText = (TextView) convertView
						.findViewById(R.id.comment_item2_replytimes);
				holder.commReshipText = (TextView) convertView
						.findViewById(R.id.comment_item2_reshiptimes);
				holder.transferLayout = (LinearLayout) convertView
						.findViewById(R.id.comment_item2_transfer);
				holder.transferBodyText = (TextView) convertView
						.findViewById(R.id.comment_item2_transfer_body);
				holder.transferPicImg = (ImageView) convertView
						.findViewById(R.id.comment_item2_transfer_pic);
				holder.commentLineIv = (ImageView) convertView.findViewById(R.id.comment_item_line);
				convertView.setTag(holder);
			}
			// Rows are recycled, so every optional part below sets its visibility in both
			// branches. Otherwise a reused row could show another post's picture or forwarded
			// block.
			comment = mList.get(position);
			holder.commLogo.setTag(comment.logo);
			holder.commLogo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Comment comment = mList.get(pos);
					Integer user_state = (Integer)app.session.get("user_state");
					tempMemberid = comment.memberid;
					if(user_state != null && 1 == user_state){
						Intent intent = new Intent(AboutWalasActivity.this, UserDetailActivity.class);
						intent.putExtra("memberid", comment.memberid);
						intent.putExtra("nickname", comment.nickname);
						intent.putExtra("logo", comment.logo);
						AboutWalasActivity.this.startActivity(intent); 
					}else{
						AboutWalasActivity.this.startActivityForResult(new Intent(AboutWalasActivity.this,LoginActivity.class), GOUSERDETAIL);
					}
				}
			});
			// The extra last argument selects a different DisplayImage overload for avatars than
			// the one used for post pictures.
			imageLoader.DisplayImage(comment.logo, AboutWalasActivity.this, holder.commLogo,6);
			holder.commName.setText(comment.nickname);
			holder.commTime.setText(comment.addtime);
			holder.commInfo.setText(comment.body);
			if (StringUtils.isBlank(comment.picture)) {
				holder.commPic.setVisibility(View.GONE);
			} else {
				holder.commPic.setVisibility(View.VISIBLE);
				holder.commPic.setTag(comment.picture);
				imageLoader.DisplayImage(comment.picture, AboutWalasActivity.this, holder.commPic);
			}
			// The forwarded-post block and the separator line above it are shown only when
			// transferid is not blank.
			if(StringUtils.isNotBlank(comment.transferid)){
				holder.commentLineIv.setVisibility(View.VISIBLE);
				holder.transferLayout.setVisibility(View.VISIBLE);
				holder.transferBodyText.setText(Html.fromHtml(getString(R.string.reship0)+"@<FONT COLOR=\"#cc6600\">"+TextUtils.htmlEncode(String.valueOf(comment.transfernickname))+" </FONT>"+TextUtils.htmlEncode(String.valueOf(comment.transferbody))));
				
				if (StringUtils.isBlank(comment.transferpicture)) {
					holder.transferPicImg.setVisibility(View.GONE);
				} else {
					holder.transferPicImg.setVisibility(View.VISIBLE);
					holder.transferPicImg.setTag(comment.transferpicture);
					imageLoader.DisplayImage(comment.transferpicture, AboutWalasActivity.this, holder.transferPicImg);
				}
			}else{
				holder.commentLineIv.setVisibility(View.GONE);
				holder.transferLayout.setVisibility(View.GONE);
			}
			// The reply and forward counts are shown as plain numbers, with no label.
			holder.commReplyText.setText(comment.replycount);
			holder.commReshipText.setText(comment.transfercount);
			return convertView;
		}
	}
	
	/**
	 * View holder for MeCommentAdapter rows.
	 */
	public class ViewHolder3 {
		ImageView commLogo;
		TextView commName;
		TextView commTime;
		TextView commInfo;
		TextView commReplyText;
		TextView commReshipText;
		ImageView commPic;
		LinearLayout transferLayout;
		TextView transferBodyText;
		ImageView transferPicImg;
		ImageView commentLineIv;
	}
	
	/**
	 * Adapter for the followed, nearby and venue feeds and for the sent tab. Those loads all go
	 * through the single commentAdapter field, which holds whichever of them last loaded page 0.
	 */
	class CommentAdapter extends BaseAdapter {

		private List<Comment> mList;

		public CommentAdapter(List<Comment> commentList) {
			this.mList = commentList;
		}
		public List<Comment> getmList() {
			return mList;
		}
		public void setmList(List<Comment> mList) {
			this.mList = mList;
		}
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		public Object getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		private ViewHolder holder;
		private Comment comment;

		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.comment_item2, null);
				holder = new ViewHolder();
				holder.commLogo = (ImageView) convertView
						.findViewById(R.id.comment_item2_logo);
				holder.commName = (TextView) convertView
						.findViewById(R.id.comment_item2_nickname);
				holder.commInfo = (TextView) convertView
						.findViewById(R.id.comment_item2_info);
				holder.commTime = (TextView) convertView
						.findViewById(R.id.comment_item2_time);
				holder.commPic = (ImageView) convertView
						.findViewById(R.id.comment_item2_pic);
				holder.commReplyText = (TextView) convertView
						.findViewById(R.id.comment_item2_replytimes);
				holder.commReshipText = (TextView) convertView
						.findViewById(R.id.comment_item2_reshiptimes);
				holder.transferLayout = (LinearLayout) convertView
						.findViewById(R.id.comment_item2_transfer);
				holder.transferBodyText = (TextView) convertView
						.findViewById(R.id.comment_item2_transfer_body);
				holder.transferPicImg = (ImageView) convertView
						.findViewById(R.id.comment_item2_transfer_pic);
				holder.commentLineIv = (ImageView) convertView.findViewById(R.id.comment_item_line);
				convertView.setTag(holder);
			}
			comment = mList.get(position);
			holder.commLogo.setTag(comment.logo);
			holder.commLogo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Comment comment = mList.get(pos);
					Integer user_state = (Integer)app.session.get("user_state");
					tempMemberid = comment.memberid;
					if(user_state != null && 1 == user_state){
						Intent intent = new Intent(AboutWalasActivity.this, UserDetailActivity.class);
						intent.putExtra("memberid", comment.memberid);
						intent.putExtra("nickname", comment.nickname);
						intent.putExtra("logo", comment.logo);
						AboutWalasActivity.this.startActivity(intent); 
					}else{
						AboutWalasActivity.this.startActivityForResult(new Intent(AboutWalasActivity.this,LoginActivity.class), GOUSERDETAIL);
					}
				}
			});
			imageLoader.DisplayImage(comment.logo, AboutWalasActivity.this, holder.commLogo,6);
			holder.commName.setText(comment.nickname);
			holder.commInfo.setText(comment.body);
			holder.commTime.setText(comment.addtime);
			// The small picture is used here. A blank value hides the picture view.
			if (StringUtils.isBlank(comment.smallpicture)) {
				holder.commPic.setVisibility(View.GONE);
			} else {
				holder.commPic.setVisibility(View.VISIBLE);
				holder.commPic.setTag(comment.smallpicture);
				imageLoader.DisplayImage(comment.smallpicture, AboutWalasActivity.this, holder.commPic);
			}
			if(StringUtils.isNotBlank(comment.transferid)){
				holder.commentLineIv.setVisibility(View.VISIBLE);
				holder.transferLayout.setVisibility(View.VISIBLE);
				holder.transferBodyText.setText(Html.fromHtml(getString(R.string.reship0)+"<FONT COLOR=\"#cc6600\">@"+TextUtils.htmlEncode(String.valueOf(comment.transfernickname))+" </FONT>"+TextUtils.htmlEncode(String.valueOf(comment.transferbody))));
				if (StringUtils.isBlank(comment.tansfersmallpicture)) {
					holder.transferPicImg.setVisibility(View.GONE);
				} else {
					holder.transferPicImg.setVisibility(View.VISIBLE);
					holder.transferPicImg.setTag(comment.tansfersmallpicture);
					imageLoader.DisplayImage(comment.tansfersmallpicture, AboutWalasActivity.this, holder.transferPicImg);
				}
			}else{
				holder.commentLineIv.setVisibility(View.GONE);
				holder.transferLayout.setVisibility(View.GONE);
			}
			holder.commReplyText.setText(comment.replycount);
			holder.commReshipText.setText(comment.transfercount);
			return convertView;
		}
	}

	/**
	 * Like CommentAdapter, but it hides the avatar and prefixes the counts with label strings.
	 * getCount and getItem read mList with no null check, so it needs a non-null list.
	 */
	class MySendAdapter extends BaseAdapter {

		private List<Comment> mList;

		public MySendAdapter(List<Comment> commentList) {
			this.mList = commentList;
		}
		public List<Comment> getmList() {
			return mList;
		}
		public void setmList(List<Comment> mList) {
			this.mList = mList;
		}
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private MySendViewHolder holder;
		private Comment comment;

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView != null) {
				holder = (MySendViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.comment_item2, null);
				holder = new MySendViewHolder();
				holder.commLogo = (ImageView) convertView
						.findViewById(R.id.comment_item2_logo);
				holder.commName = (TextView) convertView
						.findViewById(R.id.comment_item2_nickname);
				holder.commInfo = (TextView) convertView
						.findViewById(R.id.comment_item2_info);
				holder.commTime = (TextView) convertView
						.findViewById(R.id.comment_item2_time);
				holder.commPic = (ImageView) convertView
						.findViewById(R.id.comment_item2_pic);
				holder.commReplyText = (TextView) convertView
						.findViewById(R.id.comment_item2_replytimes);
				holder.commReshipText = (TextView) convertView
						.findViewById(R.id.comment_item2_reshiptimes);
				holder.transferLayout = (LinearLayout) convertView
						.findViewById(R.id.comment_item2_transfer);
				holder.transferBodyText = (TextView) convertView
						.findViewById(R.id.comment_item2_transfer_body);
				holder.transferPicImg = (ImageView) convertView
						.findViewById(R.id.comment_item2_transfer_pic);
				convertView.setTag(holder);
			}
			comment = mList.get(position);
			holder.commLogo.setVisibility(View.GONE);
			holder.commName.setText(comment.nickname);
			holder.commInfo.setText(comment.body);
			holder.commTime.setText(comment.addtime);
			if (StringUtils.isBlank(comment.smallpicture)) {
				holder.commPic.setVisibility(View.GONE);
			} else {
				holder.commPic.setVisibility(View.VISIBLE);
				holder.commPic.setTag(comment.smallpicture);
				imageLoader.DisplayImage(comment.smallpicture, AboutWalasActivity.this, holder.commPic);
			}
			if(StringUtils.isNotBlank(comment.transferid)){
				holder.transferLayout.setVisibility(View.VISIBLE);
				holder.transferBodyText.setText(Html.fromHtml(getString(R.string.reship0)+"<FONT COLOR=\"#cc6600\">@"+TextUtils.htmlEncode(String.valueOf(comment.transfernickname))+" </FONT>"+TextUtils.htmlEncode(String.valueOf(comment.transferbody))));
				if (StringUtils.isBlank(comment.tansfersmallpicture)) {
					holder.transferPicImg.setVisibility(View.GONE);
				} else {
					holder.transferPicImg.setVisibility(View.VISIBLE);
					holder.transferPicImg.setTag(comment.tansfersmallpicture);
					imageLoader.DisplayImage(comment.tansfersmallpicture, AboutWalasActivity.this, holder.transferPicImg);
				}
			}else{
				holder.transferLayout.setVisibility(View.GONE);
			}
			holder.commReplyText.setText(getString(R.string.wala_detail_replytimes)+comment.replycount);
			holder.commReshipText.setText(getString(R.string.wala_detail_reshiptimes)+comment.transfercount);
			return convertView;
		}
	}

	/**
	 * View holder for MySendAdapter rows. It has no separator-line field.
	 */
	public class MySendViewHolder {
		ImageView commLogo;
		TextView commName;
		TextView commTime;
		TextView commInfo;
		TextView commReplyText;
		TextView commReshipText;
		ImageView commPic;
		LinearLayout transferLayout;
		TextView transferBodyText;
		ImageView transferPicImg;
	}

	/**
	 * Loads one page of the followed feed. onPreExecute runs on the UI thread and picks the
	 * spinner. doInBackground posts the request and parses the reply into collectFeed.
	 * onPostExecute merges the page into the list.
	 */
	class GetMyCollectTask extends AsyncTask<String, Void, Integer> {
		protected void onPreExecute() {
			super.onPreExecute();
			// clickToChange distinguishes a fresh load (centre spinner) from a scroll page (bottom
			// progress view).
			if(clickToChange){
				progressCenter.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
			}else{
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			}
			TextView textView = (TextView) contentView.getEmptyView();
			textView.setVisibility(View.GONE);
		}

		/**
		 * Offset this task was started with. onPostExecute uses it to tell a fresh reload from a
		 * next page.
		 */
		int startNum;

		protected Integer doInBackground(String... data) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			// Every request carries the app key, an MD5 of the app secret, the session's
			// memberEncode, the paging pair from/maxnum taken from execute's arguments, and the
			// API and app versions.
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("from", data[0]);
			postdata.put("maxnum", data[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			startNum = Integer.valueOf(data[0]);
			try {
				// The parsed feed is stored from the response listener, and the null check right
				// after the call relies on the listener having run by then. A missing response or
				// a parse that yields null turns into RESULT_IOERROR.
				httpUtil.makeHTTPRequest("https://api.sample-gym.example/api/mobile/collectCommentList.xhtml", postdata,
						null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									collectFeed = (CommentFeed) parserUtil
											.getFeed(
													CommSAXParserUtil.COMMENTLISTHANDLER,
													response);
								}
							}
						}, 1);
				if (collectFeed == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// From now on, loads of this feed use the bottom progress view until the next feed
			// switch or pull resets the flag.
			clickToChange = false;
			progressCenter.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			if (result == Constant.RESULT_IOERROR) {
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				// A result that arrives after the user switched to another feed is ignored.
				if (curShowId == 1) {
					collectCount += collectFeed.getCommentCount();
					if (collectFrom > 0) {
						// When the stored offset is above 0 but this request started at 0, the old
						// rows are cleared before appending, so the list is replaced and not
						// doubled.
						if(startNum == 0)
							commentAdapter.getmList().clear();
						commentAdapter.getmList().addAll(
								collectFeed.getCommentList());
					} else {
						commentAdapter = new CommentAdapter(collectFeed
								.getCommentList());
						contentView.setAdapter(commentAdapter);
					}
					// The count is taken from the adapter's real size. For example, 10 rows plus a
					// page of 10 gives 20, so the next scroll stop requests from 20.
					collectCount = commentAdapter.getmList().size();
					if (isPullFlash) {
						contentView.onRefreshComplete();
					}
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Loads one page of replies received. Unlike the single-feed tasks it leaves the spinners as
	 * the caller set them and only hides the empty view.
	 */
	class GetReceiveCommentTask extends AsyncTask<String, Void, Integer> {
		protected void onPreExecute() {
			super.onPreExecute();
			mywalaListView.getEmptyView().setVisibility(View.GONE);
		}

		protected Integer doInBackground(String... data) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("from", data[0]);
			postdata.put("maxnum", data[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.sample-gym.example/api/mobile/receiveCommentList.xhtml", postdata,
						null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									receiveFeed = (ReCommentFeed) parserUtil
											.getFeed(
													CommSAXParserUtil.RECOMMENTHANDLER,
													response);
								}
							}
						}, 1);
				if (receiveFeed == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressCenter.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			if (result == Constant.RESULT_IOERROR) {
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				String tag = tabHost.getCurrentTabTag();
				// Applied only while the own-walas feed is shown and the replies tab is still
				// selected, so a slow reply never fills another tab's list.
				if (curShowId == 4 && tag.equals(commentId)) {
					receiveCount += receiveFeed.getReCommentCount();
					if (receiveFrom > 0) {
						reCommentAdapter.getmList().addAll(receiveFeed.getReCommentList());
					} else {
						reCommentAdapter = new ReCommentAdapter(
								receiveFeed.getReCommentList());
						mywalaListView.setAdapter(reCommentAdapter);
					}
					// receiveCount ends equal to the adapter size, which the scroll listener
					// checks for a multiple of ten.
					receiveCount = reCommentAdapter.getmList().size();
					if (isPullFlash) {
						mywalaListView.onRefreshComplete();
					}
					reCommentAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Loads one page of the user's sent posts. It also sends the session's memberID, and the rows
	 * go into the shared commentAdapter.
	 */
	class GetSendCommentTask extends AsyncTask<String, Void, Integer> {
		protected void onPreExecute() {
			super.onPreExecute();
			mywalaListView.getEmptyView().setVisibility(View.GONE);
		}

		protected Integer doInBackground(String... data) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("memberid", (String) app.session.get("memberID"));
			postdata.put("from", data[0]);
			postdata.put("maxnum", data[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.sample-gym.example/api/mobile/userCommentList.xhtml", postdata,
						null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									sendFeed = (CommentFeed) parserUtil
											.getFeed(
													CommSAXParserUtil.COMMENTLISTHANDLER,
													response);
								}
							}
						}, 1);
				if (sendFeed == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressCenter.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			if (result == Constant.RESULT_IOERROR) {
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				String tag = tabHost.getCurrentTabTag();
				// Applied only while feed 4 is shown with the sent tab selected.
				if (curShowId == 4 && tag.equals(my_sendId)) {
					sendCount += sendFeed.getCommentCount();
					if (sendFrom > 0) {
						commentAdapter.getmList().addAll(sendFeed.getCommentList());
					} else {
						commentAdapter = new CommentAdapter(sendFeed.getCommentList());
						mywalaListView.setAdapter(commentAdapter);
					}
					sendCount = commentAdapter.getmList().size();
					if (isPullFlash) {
						mywalaListView.onRefreshComplete();
					}
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Loads one page of posts that mention the user into meCommentAdapter, with the same paging
	 * and tab check as the other own-walas tasks.
	 */
	class GetMeCommentTask extends AsyncTask<String, Void, Integer> {
		protected void onPreExecute() {
			super.onPreExecute();
			mywalaListView.getEmptyView().setVisibility(View.GONE);
		}

		protected Integer doInBackground(String... data) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("from", data[0]);
			postdata.put("maxnum", data[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.sample-gym.example/api/mobile/mentionMe.xhtml", postdata,
						null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									meFeed = (CommentFeed) parserUtil
											.getFeed(CommSAXParserUtil.COMMENTLISTHANDLER,
													response);
								}
							}
						}, 1);
				if (meFeed == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressCenter.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			if (result == Constant.RESULT_IOERROR) {
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				String tag = tabHost.getCurrentTabTag();
				// Applied only while feed 4 is shown with the mentions tab selected.
				if (curShowId == 4 && tag.equals(sendToMeId)) {
					meCount += meFeed.getCommentCount();
					if (meFrom > 0) {
						meCommentAdapter.getmList().addAll(meFeed.getCommentList());
					} else {
						meCommentAdapter = new MeCommentAdapter(meFeed.getCommentList());
						mywalaListView.setAdapter(meCommentAdapter);
					}
					meCount = meCommentAdapter.getmList().size();
					if (isPullFlash) {
						mywalaListView.onRefreshComplete();
					}
					meCommentAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Loads one page of the same-venue feed into the single-feed list, with the same spinner
	 * choice and paging rules as the followed-feed task.
	 */
	class GetVenueUserTask extends AsyncTask<String, Void, Integer> {
		protected void onPreExecute() {
			super.onPreExecute();
			if(clickToChange){
				progressCenter.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
			}else{
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			}
			TextView textView = (TextView) contentView.getEmptyView();
			textView.setVisibility(View.GONE);
		}

		int startNum;

		protected Integer doInBackground(String... data) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils
					.md5("YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("from", data[0]);
			postdata.put("maxnum", data[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			startNum = Integer.valueOf(data[0]);
			try {
				httpUtil.makeHTTPRequest("https://api.sample-gym.example/api/mobile/placeCommentList.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									venueFeed = (CommentFeed) parserUtil
											.getFeed(
													CommSAXParserUtil.COMMENTLISTHANDLER,
													response);
								}
							}
						}, 1);
				if (venueFeed == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			clickToChange = false;
			progressCenter.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			if (result == Constant.RESULT_IOERROR) {
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				venueCount += venueFeed.getCommentCount();
				if (venueFrom > 0) {
					commentAdapter.getmList().addAll(
							venueFeed.getCommentList());
				} else {
					commentAdapter = new CommentAdapter(venueFeed
							.getCommentList());
					contentView.setAdapter(commentAdapter);
				}
				// venueCount ends equal to the adapter size, which the content list's scroll
				// listener checks for a multiple of ten.
				venueCount = commentAdapter.getmList().size();
				if (isPullFlash) {
					contentView.onRefreshComplete();
				}
				commentAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads one page of the nearby feed. Besides the common fields it sends the coordinates from
	 * initData and a fixed R value.
	 */
	class GetNearUserTask extends AsyncTask<String, Void, Integer> {
		protected void onPreExecute() {
			super.onPreExecute();
			if(clickToChange){
				progressCenter.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
			}else{
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			}
			TextView textView = (TextView) contentView.getEmptyView();
			textView.setVisibility(View.GONE);
		}

		int startNum;

		protected Integer doInBackground(String... data) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils
					.md5("YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("pointx", String.valueOf(pointX));
			postdata.put("pointy", String.valueOf(pointY));
			postdata.put("R", "5000");
			postdata.put("from", data[0]);
			postdata.put("maxnum", data[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			startNum = Integer.valueOf(data[0]);
			try {
				httpUtil.makeHTTPRequest("https://api.sample-gym.example/api/mobile/nearUserCommentList.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									nearFeed = (CommentFeed) parserUtil
											.getFeed(
													CommSAXParserUtil.COMMENTLISTHANDLER,
													response);
								}
							}
						}, 1);
				if (nearFeed == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressCenter.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			clickToChange = false;
			if (result == Constant.RESULT_IOERROR) {
				// On failure, the rows in the shared adapter are also cleared, so the list behind
				// the error dialog is left empty.
				showDialog(Constant.NETWORK_ERROR);
				if(commentAdapter!=null&& commentAdapter.getmList()!=null){
					commentAdapter.getmList().clear();
					commentAdapter.notifyDataSetChanged();
				}
			} else if (result == Constant.RESULT_SUCCESS) {
				// Only applied while the nearby feed is still selected.
				if (curShowId == 2) {
					if (nearFrom > 0) {
						commentAdapter.getmList().addAll(nearFeed.getCommentList());
					} else {
						commentAdapter = new CommentAdapter(nearFeed.getCommentList());
						contentView.setAdapter(commentAdapter);
					}
					// nearCount is set only from the adapter size after the page is merged.
					nearCount = commentAdapter.getmList().size();
					if (isPullFlash) {
						contentView.onRefreshComplete();
					}
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Object item = ((AdapterView<?>) v).getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		if (item instanceof ReComment) reComment = (ReComment) item; else comment = (Comment) item;
		menu.setHeaderTitle(getString(R.string.menu_head));
		menu.add(0, REPLY_ID, 0, getString(R.string.reply0));
		menu.add(0, RESHIP_ID, 0, getString(R.string.reship0));
		menu.add(0, DETAIL_ID, 0, getString(R.string.detail));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case REPLY_ID:
			Intent intent = new Intent(AboutWalasActivity.this,
					SendWalaActivity.class);
			if(curShowId == 4 && tabHost.getCurrentTabTag().equals(commentId)){
				intent.putExtra("relatedid", reComment.commentid);
				intent.putExtra("body", reComment.body);
				intent.putExtra("wala_type", 2);
			}else {
				intent.putExtra("relatedid", comment.commentid);
				intent.putExtra("body", comment.body);
				intent.putExtra("wala_type", 2);
			}
			startActivity(intent);
			return true;
		case RESHIP_ID:
			Intent intent2 = new Intent(AboutWalasActivity.this,
			SendWalaActivity.class);
			if(curShowId == 4 && tabHost.getCurrentTabTag().equals(commentId)){
				intent2.putExtra("transferid", reComment.commentid);
				// A forward from a received reply sends an empty tag, because ReComment provides
				// none here.
				intent2.putExtra("tag", "");
				intent2.putExtra("body", reComment.body);
				intent2.putExtra("wala_type", 3);
			} else {
				intent2.putExtra("transferid", comment.commentid);
				intent2.putExtra("tag", comment.tag);
				intent2.putExtra("body", comment.body);
				intent2.putExtra("wala_type", 3);
			}
			startActivity(intent2);
			return true;
		case DETAIL_ID:
			Intent intent3 = new Intent(AboutWalasActivity.this, UserDetailActivity.class);
			if(curShowId == 4 && tabHost.getCurrentTabTag().equals(commentId)){
				intent3.putExtra("memberid", reComment.memberid);
				intent3.putExtra("nickname", reComment.nickname);
			} else {
				intent3.putExtra("memberid", comment.memberid);
				intent3.putExtra("nickname", comment.nickname);
			}
			startActivity(intent3);
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ABOUT_WALA_REQUEST == requestCode) {
			// Any result code other than RESULT_OK is treated as a feed id. For example, a map
			// screen returning 2 switches to the nearby feed, and RESULT_CANCELED (0) lands in
			// getData's default branch.
			if (resultCode != Activity.RESULT_OK) {
				getData(resultCode);
			}
		} else if(GOUSERDETAIL == requestCode){
			Integer user_state = (Integer)app.session.get("user_state");
			// Opens the detail page for the remembered avatar only if the login succeeded and
			// user_state is now 1.
			if(user_state != null && 1 == user_state){
				Intent intent = new Intent(AboutWalasActivity.this, UserDetailActivity.class);
				intent.putExtra("memberid", tempMemberid);
				startActivity(intent);
			}
		} else if(curShowId == requestCode) {
			getData(curShowId);
		} else if(requestCode == mywalaDetailRequest){
			System.out.println("mywalaListView_intmywalaListView_intmywalaListView_int");
			System.out.println("comment.nickname : " + (comment != null ? comment.nickname : null));
		}else if(requestCode == contentDetailRequest){
			System.out.println("contentView_intcontentView_intcontentView_intcontentView_int");
			System.out.println("comment.nickname : " + (comment != null ? comment.nickname : null));
		}
	}
	/**
	 * Request codes for the detail screens opened from the own-walas list and from the single-feed
	 * list.
	 */
	private int mywalaDetailRequest = 274;
	private int contentDetailRequest = 278;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to BaseActivity.backToMainActivity() instead of the
		// default finish.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backToMainActivity();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
