/*
 * Shows one member's profile and a paged list of that member's posts, and lets a signed-in user
 * follow or unfollow the member. onCreate binds the views, wires the listeners, then initData
 * reads the memberid, nickname and logo extras and starts GetUserInfoTask; the first page of posts
 * starts at once when memberid is known, otherwise setMemberInfo starts it after taking the id
 * from the server. The tasks share the activity fields member, commFeed and sfeed: each request's
 * listener fills one, the background method treats a field still null as a failure, and
 * onPostExecute updates the views from it. Paging depends on commFrom and commCount staying in
 * step, and the follow button picks AddCollectionTask or DelCollectionTask from member.isTreasure.
 */
package com.fenmerix.wala;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.adapter.MImageLoader;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.view.ProgressView;
import com.fenmerix.xml.CommSAXParserUtil;
import com.fenmerix.xml.SaxParserUtil;
import com.fenmerix.xml.model.Comment;
import com.fenmerix.xml.model.CommentFeed;
import com.fenmerix.xml.model.Member;
import com.fenmerix.xml.model.StatisticFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * @title 用户详情活动
 * @description 显示用户详情
 */
public class UserDetailActivity extends BaseActivity {
	/**
	 * Each ImageView is tagged with its URL before DisplayImage is called on it.
	 */
	private MImageLoader imageLoader;
	/**
	 * Filled by GetUserInfoTask; isTreasure equal to "1" marks the member as followed, and the
	 * collection tasks flip it after a confirmed change.
	 */
	private Member member;
	private Button careBtn;
	private TextView topTitle;
	private ImageView logoImg;
	private TextView nameText, sexText;
	/**
	 * Set to null at the start of every page request and filled by the response parser.
	 */
	private CommentFeed commFeed;
	private ListView commListView;
	private CommentAdapter commentAdapter;
	private ProgressView progressView;
	/**
	 * commCount is the running total of posts received over all pages; commFrom is the offset of
	 * the last page requested. Example: page from 0 returns 10, so commCount is 10 and 0 + 10 ==
	 * 10 allows a next request from 10; if that page returns 7, commCount is 17, 10 + 10 != 17,
	 * and paging stops.
	 */
	private int commCount = 0, commFrom = 0;
	/**
	 * Page size sent as maxnum.
	 */
	private final int commNum = 10;
	/**
	 * Row last tapped or long-pressed; onContextItemSelected reads it after the menu closes.
	 */
	private Comment comment;
	/**
	 * Taken from the intent extras; memberid may be blank at first and later filled from the
	 * server's member record.
	 */
	private String nickname, logo, memberid;
	private GetUserInfoTask getUserInfoTask;
	private GetUserCommentsTask getUserCommentsTask;
	private LayoutInflater mInflater;
	private final static int REPLY_ID = Menu.FIRST + 1; // 菜单项的ID
	private final static int RESHIP_ID = Menu.FIRST + 2; // 菜单项的ID
	private final static int DETAIL_ID = Menu.FIRST + 3; // 菜单项的ID
	/**
	 * Button labels swapped to match the follow state.
	 */
	private String cancelCare = "取消关注";
	private String goCare = "关注";
	/**
	 * Shared result of the send, add and delete tasks; each resets it to null before its request.
	 */
	private StatisticFeed sfeed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Used by CommentAdapter to inflate rows.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new MImageLoader(app);
		// findViews must run first because initViews and initData use the view fields it sets.
		findViews();
		initViews();
		initData();
	}

	private void findViews() {
		careBtn = (Button) this.findViewById(R.id.careBtn);
		// Stays hidden until setMemberInfo knows the follow state.
		careBtn.setVisibility(View.INVISIBLE);
		topTitle = (TextView) this.findViewById(R.id.top_title);
		logoImg = (ImageView) findViewById(R.id.user_detail_logo);
		nameText = (TextView) this.findViewById(R.id.user_detail_nickname);
		sexText = (TextView) this.findViewById(R.id.user_detail_sex);
		commListView = (ListView) this.findViewById(R.id.user_detail_list);
		progressView = (ProgressView) this.findViewById(R.id.progress_view);
		progressView.setVisibility(View.GONE);
	}

	private void initViews() {
		topTitle.setText(R.string.top_title_info);
		// Long-pressing a row now calls onCreateContextMenu.
		registerForContextMenu(commListView);
		careBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a session user_state of 1 counts as logged in; otherwise LoginActivity
				// opens with request code 6, which onActivityResult handles.
				Integer user_state = (Integer) app.session.get("user_state");
				if (user_state == null || 1 != user_state.intValue()) {
					startActivityForResult(new Intent(UserDetailActivity.this,
							LoginActivity.class), 6);
					return;
				}
				// Already followed means unfollow, anything else follows; memberid is sent as
				// relatedid.
				if (StringUtils.isNotBlank(member.isTreasure)
						&& "1".equals(member.isTreasure)) {
					new DelCollectionTask().execute(memberid);
				} else {
					new AddCollectionTask().execute(memberid);
				}
			}
		});
		commListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The whole comment goes as a Parcelable extra, with its id added as a
						// separate extra.
						comment = (Comment) parent.getItemAtPosition(position);
						Intent in = new Intent(UserDetailActivity.this,
								WalaDetailActivity.class);
						Bundle mbundle = new Bundle();
						mbundle.putParcelable("comment", comment);
						in.putExtras(mbundle);
						in.putExtra("commentid", comment.commentid);
						Log.e(TAG, "commentid=" + comment.commentid);
						startActivity(in);

					}

				});
		commListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once scrolling has stopped with the final row visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// True only when the last page came back full, so a short page ends paging for
					// good.
					if (commFrom + commNum == commCount) {
						// Updated before the request because onPostExecute uses commFrom > 0 to
						// append rather than replace.
						commFrom = commCount;
						getUserCommentsTask = new GetUserCommentsTask();
						getUserCommentsTask.execute(commFrom + "", commNum + "");

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
	}

	// 创建长按菜单
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu was registered on a ListView, so menuInfo carries the row position; the row's
		// comment is kept for onContextItemSelected.
		comment = (Comment) commListView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		menu.setHeaderTitle(getString(R.string.menu_head));
		menu.add(0, REPLY_ID, 0, getString(R.string.reply0));
		menu.add(0, RESHIP_ID, 0, getString(R.string.reship0));
		menu.add(0, DETAIL_ID, 0, getString(R.string.detail));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every action works on the comment field: the row pressed for the menu.
		switch (item.getItemId()) { // 获得当前选中的菜单项的ID
		case REPLY_ID:
		{
			// A reply passes the post id as relatedid together with its body.
			Intent intent = new Intent(this, SendWalaActivity.class);
			intent.putExtra("relatedid", comment.commentid);
			intent.putExtra("body", comment.body);
			Log.e(TAG, "body:" + comment.body);
			intent.putExtra("wala_type", 2);// 回复
			startActivity(intent);
			break;
		}
		case RESHIP_ID:
		{
			// A repost passes the post id as transferid with its tag and body.
			Intent intent = new Intent(this, SendWalaActivity.class);
			intent.putExtra("transferid", comment.commentid);
			intent.putExtra("tag", comment.tag);
			intent.putExtra("body", comment.body);
			intent.putExtra("wala_type", 3);// 转发
			startActivity(intent);
			break;
		}
		case DETAIL_ID:
		{
			// Opens another profile for the post's author; no logo extra is sent, so setMemberInfo
			// loads the logo from the server.
			Intent intent = new Intent(this, UserDetailActivity.class);
			intent.putExtra("memberid", comment.memberid);
			intent.putExtra("nickname", comment.nickname);
			startActivity(intent);
			break;
		}
		default:
			// Items not added here go to the default handling.
			return super.onContextItemSelected(item);

		}
		// Returning true marks the item as handled.
		return true;
	}

	private void initData() {
		Intent intent = getIntent();
		nickname = intent.getStringExtra("nickname");
		memberid = intent.getStringExtra("memberid");
		logo = intent.getStringExtra("logo");
		// A nickname from the caller is shown before the server answers.
		if (nickname != null) {
			nameText.setText(nickname);
			topTitle.setText(nickname);
		}
		// Hides the follow button when the profile is the session's own member id.
		if (memberid != null && StringUtils.isNotBlank((String) app.session.get("memberID")) &&memberid.equals(app.session.get("memberID")))
			careBtn.setVisibility(View.GONE);
		if (logo != null) {
			logoImg.setTag(logo);
			imageLoader.DisplayImage(logo, UserDetailActivity.this, logoImg, 6);
		}
		Log.e(TAG, nickname + memberid);
		// With a memberid, profile and first page load in parallel; with only a nickname, the page
		// waits for the server's member id; with neither, nothing loads.
		if (StringUtils.isNotBlank(memberid)) {
			getUserInfoTask = new GetUserInfoTask();
			getUserInfoTask.execute();
			getUserCommentsTask = new GetUserCommentsTask();
			getUserCommentsTask.execute(commFrom + "", commNum + "");
		} else if (StringUtils.isNotBlank(nickname)) {
			getUserInfoTask = new GetUserInfoTask();
			getUserInfoTask.execute();
		}
	}

	private void setMemberInfo(Member member) {
		// Server values fill only what the intent left empty, so caller-supplied nickname and logo
		// win.
		if (nickname == null || "".equals(nickname)) {
			nameText.setText(member.nickName);
			topTitle.setText(member.nickName);
		}
		if (logo == null || "".equals(logo)) {
			logoImg.setTag(member.logo);
			imageLoader.DisplayImage(member.logo, UserDetailActivity.this,
					logoImg, 6);
		}
		// Appends sex and city after any text already in the view.
		sexText.append(member.sex + " " + member.cityname);
		if (StringUtils.isNotBlank(member.isTreasure)
				&& "1".equals(member.isTreasure)) {
			careBtn.setText(cancelCare);
		} else {
			careBtn.setText(goCare);
		}
		// Shown first, then hidden again for the own profile, because memberid may have come only
		// from the server.
		careBtn.setVisibility(View.VISIBLE);
		if (member.memberId != null && StringUtils.isNotBlank((String) app.session.get("memberID")) &&member.memberId.equals(app.session.get("memberID")))
			careBtn.setVisibility(View.GONE);
		// Adopts the server's id and starts the first page, which initData skipped when memberid
		// was blank.
		if (StringUtils.isBlank(memberid)) {
			memberid = member.memberId;
			getUserCommentsTask = new GetUserCommentsTask();
			getUserCommentsTask.execute(commFrom + "", commNum + "");
		}

	}

	/**
	 * Caches a row's child views in the row's tag so reused rows skip findViewById.
	 */
	public class ViewHolder {
		TextView commName, commInfo, commTime, transferBodyText, commReplyText,
				commReshipText;
		ImageView commPic, transferPicImg;
		LinearLayout transferLayout;
	}

	/**
	 * Feeds the post list to the ListView; the list is the first page's own list, and later pages
	 * are appended to it in place.
	 */
	class CommentAdapter extends BaseAdapter {
		private ViewHolder holder;
		private List<Comment> mList;
		private Comment comment;

		public CommentAdapter(List<Comment> commentList) {
			mList = commentList;
		}

		public List<Comment> getmList() {
			return mList;
		}

		public void setmList(List<Comment> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A reused row already carries its holder in its tag.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.comment_item4, null);
				holder = new ViewHolder();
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
			// 隐藏昵称
			holder.commName.setVisibility(View.GONE);
			holder.commInfo.setText(comment.body);
			holder.commTime.setText(comment.addtime);
			// Visibility is set in both branches because a reused row may still show a previous
			// post's picture.
			if (StringUtils.isBlank(comment.smallpicture)) {
				holder.commPic.setVisibility(View.GONE);
			} else {
				holder.commPic.setVisibility(View.VISIBLE);
				holder.commPic.setTag(comment.smallpicture);
				imageLoader.DisplayImage(comment.smallpicture,
						UserDetailActivity.this, holder.commPic);
			}
			// A non-blank transferid marks a repost; the source block shows the repost label, the
			// source author's nickname in color, and the source body, rendered from HTML.
			if (StringUtils.isNotBlank(comment.transferid)) {
				holder.transferLayout.setVisibility(View.VISIBLE);
				holder.transferBodyText.setText(android.text.Html
						.fromHtml(getString(R.string.reship0)
								+ "<FONT COLOR=\"#cc6600\">@"
								+ comment.transfernickname + " </FONT>"
								+ comment.transferbody));
				// Same reset rule as the main picture, for the source post's picture.
				if (StringUtils.isBlank(comment.tansfersmallpicture)) {
					holder.transferPicImg.setVisibility(View.GONE);
				} else {
					holder.transferPicImg.setVisibility(View.VISIBLE);
					holder.transferPicImg.setTag(comment.tansfersmallpicture);
					imageLoader.DisplayImage(comment.tansfersmallpicture,
							UserDetailActivity.this, holder.transferPicImg);
				}
			} else {
				holder.transferLayout.setVisibility(View.GONE);
			}
			holder.commReplyText.setText(comment.replycount);
			holder.commReshipText.setText(comment.transfercount);
			return convertView;
		}
	}

	class GetUserInfoTask extends AsyncTask<Void, Void, Integer> {
		ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Modal dialog keeps the screen busy until onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(UserDetailActivity.this,
					getString(R.string.load_title),
					getString(R.string.load_message));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Each request carries the key, an MD5 of a fixed string, the session memberEncode and
			// the app version.
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "APP_KEY_PLACEHOLDER");
			postdata.put("encryptCode", StringUtils.md5("APP_SECRET_PLACEHOLDER"));
			postdata.put("memberEncode",
					(String) app.session.get("memberEncode"));
			// Whichever identifiers are known are sent, so the server can look the member up by id
			// or by nickname.
			if (memberid != null) {
				postdata.put("memberid", memberid);
			}
			if (nickname != null) {
				postdata.put("nickname", nickname);
			}
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));

			try {
				httpUtil.makeHTTPRequest("https://api.fitapp.example/api/mobile/memberInfo.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									// Maps the member element of the XML response onto a Member.
									member = (Member) SaxParserUtil
											.getParseObject(Member.class,
													Member.getParserPropertyMap(),
													"member", response);
								}
							}
						}, 1);
				// No member after the call, whether from a network or a parse problem, becomes the
				// same IO error result.
				if (member == null) {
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
			}
			mProgressDialog = null;
			// Compares the boxed result with int constants by unboxing.
			if (result == Constant.RESULT_IOERROR) {
				UserDetailActivity.this.showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				Log.e(TAG, "member" + member.isTreasure);
				// Only a successful load fills the profile and shows the follow button.
				setMemberInfo(member);
			}
		}

	}

	class GetUserCommentsTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * params holds the page offset and page size as strings.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			// Cleared so a failed request cannot reuse the previous page.
			commFeed = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "APP_KEY_PLACEHOLDER");
			postdata.put("encryptCode", StringUtils.md5("APP_SECRET_PLACEHOLDER"));
			postdata.put("memberEncode",
					(String) app.session.get("memberEncode"));
			postdata.put("memberid", memberid);
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.fitapp.example/api/mobile/userCommentList.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									commFeed = (CommentFeed) parserUtil.getFeed(CommSAXParserUtil.COMMENTLISTHANDLER,response);
								}
							}
						}, 1);
				if (commFeed == null) {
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
				UserDetailActivity.this.showDialog(Constant.NETWORK_ERROR);
			} else if (result == Constant.RESULT_SUCCESS) {
				// Adds the count the feed reports, which drives the next-page check.
				commCount += commFeed.getCommentCount();
				// The first page creates and attaches the adapter; later pages extend its list.
				if (commFrom > 0) {
					commentAdapter.getmList().addAll(commFeed.getCommentList());
				} else {
					commentAdapter = new CommentAdapter(
							commFeed.getCommentList());
					commListView.setAdapter(commentAdapter);
				}
				commentAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * @title 发送哇啦时传递的platform参数，sina、qq同步标记
	 * @return 同步标记json
	 */
	private org.json.JSONObject syncTag() {
		// Both sync flags are always 0, so the post is not mirrored to either platform.
		org.json.JSONObject obj = new org.json.JSONObject();
		try {
			obj.put("sina", "0");
			obj.put("qq", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * @title 发送哇啦异步任务
	 */
	class SendWalaTask extends AsyncTask<String, Void, Integer> {
		ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			// Cleared on the UI thread before the request starts.
			sfeed = null;
			mProgressDialog = ProgressDialog.show(
					UserDetailActivity.this,
					getString(R.string.send_wala_title),
					getString(R.string.send_wala_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "APP_KEY_PLACEHOLDER");
			postdata.put("encryptCode",
					StringUtils.md5("APP_SECRET_PLACEHOLDER"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			// Posts are sent with tag topic, the body from params[0], and the sync flags as a JSON
			// string.
			postdata.put("tag", "topic");
			postdata.put("body", params[0]);
			postdata.put("version","1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			postdata.put("platform", syncTag().toString());
			postdata.put("apptype", "cinema");
			try {
				httpUtil.makeHTTPRequest("https://api.fitapp.example/api/mobile/commentAdd.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									sfeed = (StatisticFeed) parserUtil.getFeed(
											CommSAXParserUtil.STATISTICHANDLER,response);
								}
							}
						},1);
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
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
			if (result == Constant.RESULT_IOERROR) {
				Log.e(TAG, "SendWalaTask failure!");
			} else if (result == Constant.RESULT_SUCCESS) {
				// A non-blank code means the server refused the post; its error text is shown as a
				// toast.
				if (StringUtils.isNotBlank(sfeed.code)) {
					Log.e(TAG, "send wala failure! error:"
							+ sfeed.code + "," + sfeed.error);
					showToast(sfeed.error);
				} else {
					Log.i(TAG, "send wala success!");
				}
			}
		}
	}

	/**
	 * @title 删除收藏异步任务
	 */
	class DelCollectionTask extends AsyncTask<String, Void, Integer> {
		ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(UserDetailActivity.this,
					getString(R.string.del_collection_title),
					getString(R.string.del_collection_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Cleared so only this request's response is checked.
			sfeed = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("memberEncode",
					(String) app.session.get("memberEncode"));
			// relatedid is the profile's member id; tag member marks the target as a member.
			postdata.put("relatedid", params[0]);
			postdata.put("tag", "member");
			postdata.put("key", "APP_KEY_PLACEHOLDER");
			postdata.put("encryptCode", StringUtils.md5("APP_SECRET_PLACEHOLDER"));
			postdata.put("version","1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.fitapp.example/api/mobile/collectDel.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									sfeed = (StatisticFeed) parserUtil.getFeed(
											CommSAXParserUtil.STATISTICHANDLER,response);
								}
							}
						},1);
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
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
			if (result == Constant.RESULT_IOERROR) {
				Log.d(TAG, "del Collection failure");
			} else if (StringUtils.isNotBlank(sfeed.code)) {
				Log.e(TAG, "del Collection failure! error:"
						+ sfeed.code + "," + sfeed.error);
				showToast(sfeed.error);
			} else {
				Log.d(TAG, "del Collection success"
						+ sfeed.getStatistic().result);
				// State flips only when the server returns result true, so the next click follows
				// again.
				if ("true".equals(sfeed.getStatistic().result)) {
					member.isTreasure = "0";
					careBtn.setText(goCare);
				}
			}
		}

	}

	/**
	 * @title 添加收藏异步任务
	 */
	class AddCollectionTask extends AsyncTask<String, Void, Integer> {
		ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(UserDetailActivity.this,
					getString(R.string.add_collection_title),
					getString(R.string.add_collection_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Cleared so only this request's response is checked.
			sfeed = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("memberEncode",
					(String) app.session.get("memberEncode"));
			postdata.put("relatedid", params[0]);
			postdata.put("tag", "member");
			postdata.put("key", "APP_KEY_PLACEHOLDER");
			postdata.put("encryptCode", StringUtils.md5("APP_SECRET_PLACEHOLDER"));
			postdata.put("version","1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.fitapp.example/api/mobile/addCollection.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									sfeed = (StatisticFeed) parserUtil.getFeed(
											CommSAXParserUtil.STATISTICHANDLER,response);
								}
							}
						},1);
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
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
			// The IO error case is checked first, so sfeed is non-null in the later branches.
			if (result == Constant.RESULT_IOERROR) {
				Log.d(TAG, "Add Collection failure");
			} else if (StringUtils.isNotBlank(sfeed.code)) {
				Log.e(TAG, "Add Collection failure! error:"
						+ sfeed.code + "," + sfeed.error);
				showToast(sfeed.error);
			} else {
				Log.d(TAG, "Add Collection success"
						+ sfeed.getStatistic().result);
				if ("true".equals(sfeed.getStatistic().result)) {
					// State flips only when the server returns result true, so the next click
					// unfollows.
					member.isTreasure = "1";
					careBtn.setText(cancelCare);
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 6 comes from the login screen, and result code 10 is checked as the login
		// result; once logged in, the follow button is hidden if this profile is the user's own.
		case 6: {
			if (resultCode == 10) {
				if (memberid != null && StringUtils.isNotBlank((String) app.session.get("memberID")) &&memberid.equals(app.session
								.get("memberID")))
					careBtn.setVisibility(View.GONE);
			}
			break;
		}

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
