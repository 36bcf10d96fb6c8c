/*
 * Shows one comment with its author, text, optional picture and optional reshipped original, then
 * loads its replies page by page beneath it. onCreate reads the comment id from the intent and
 * starts GetCommentTask, whose result goes to setCommentInfo; that method fills the views and, if
 * the reply count is positive, starts GetReCommentListTask, whose pages showCommentsView appends.
 * Taps on reply, reship, the avatar or an @name check the session's "user_state": if the user is
 * not logged in they open LoginActivity, and onActivityResult resumes the same action when the
 * result code is 10. The fields commentid, body, memberid and nickname are shared state, set by
 * setCommentInfo or MemberSpan and read by the click handlers and onActivityResult.
 */
package com.fenmerix.wala;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.adapter.MImageLoader;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.util.Utils;
import com.fenmerix.xml.CommSAXParserUtil;
import com.fenmerix.xml.model.Comment;
import com.fenmerix.xml.model.CommentFeed;
import com.fenmerix.xml.model.ReComment;
import com.fenmerix.xml.model.ReCommentFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WalaDetailActivity extends BaseActivity {
	public static final String TAG = WalaDetailActivity.class.getSimpleName();

	private MImageLoader imageLoader;
	private ProgressDialog mProgressDialog;

	/**
	 * Both feeds are written on background threads in doInBackground and read back on the UI
	 * thread in the matching onPostExecute.
	 */
	private GetCommentTask getCommentTask;// 读取评论任务
	private GetReCommentListTask getReCommentListTask;// 读取回复评论任务
	private CommentFeed mCommentFeed;// 评论列表
	private ReCommentFeed reCommentFeed;// 回复评论列表

	private String memberid;
	private String nickname;
	/**
	 * Running total of replies loaded so far, compared in GetReCommentListTask against
	 * commentsFrom + commentsNum to decide whether a further page may exist; it is reset to 0 when
	 * a new reply forces a reload.
	 */
	private int commentCount = 0;
	private String commentid;// 评论ID
	private String body;// 评论内容
	private String movieName;
	private String cinemaName;

	private Comment comment;//评论实体类

	/** 回复列表相关 **/
	private ArrayList<ReComment> recommentLists;
	private ProgressBar commentProgress;
	private LinearLayout commentListLayout;
	private RelativeLayout moreCommentBtn;
	/**
	 * Offset sent as "from" for the next reply page; it is 0 for the first page and is later taken
	 * from the number of rows already shown.
	 */
	private int commentsFrom = 0;
	private final int commentsNum = 10;

	private ImageView logoImg;// 用户头像
	private TextView nicknameText;// 昵称
	private TextView contentText;// 评论内容
	private TextView dateText;// 时间
	private Button reply_Btn;// 回复按钮
	private Button reshipBtn;// 转载按钮

	/** 原评论模块相关 **/
	private ImageView picImg;// 评论中的图片
	private TextView transferBodyText;// 被转载原评论
	private LinearLayout transferLayout;// 被转载原评论布局
	private ImageView transferPicImg;// 被转载原评论图片

	/**
	 * Each LOGIN_* code marks an action that was interrupted by the login screen, so
	 * onActivityResult can resume that action once login returns result code 10.
	 */
	private final static int LOGIN_REPLY_REQUEST_CODE = 1;// 登录状态回复
	private final static int LOGIN_RESHIP_REQUEST_CODE = 2;// 登录状态转载
	private final static int REPLY_REQUEST_CODE = 3;// 回复
	private final static int RESHIP_REQUEST_CODE = 4;// 转载
	private final static int LOGIN_USER_REQUEST_CODE = 5;// 进入个人主页登录
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wala_detail_new);
		imageLoader = new MImageLoader(this);

		findViews();
		initViews();

		initData();
	}

	private void findViews() {
		this.logoImg = (ImageView) findViewById(R.id.wala_detail_logo);
		this.nicknameText = (TextView) findViewById(R.id.wala_detail_nickname);
		this.reshipBtn = (Button) findViewById(R.id.wala_detail_reship);
		this.reply_Btn = (Button) findViewById(R.id.wala_detail_reply);
		this.contentText = (TextView) findViewById(R.id.wala_detail_content);
		this.picImg = (ImageView) findViewById(R.id.wala_detail_image);
		this.dateText = (TextView) findViewById(R.id.wala_detail_date);

		this.transferLayout = (LinearLayout) findViewById(R.id.wala_detail_transfer);
		this.transferBodyText = (TextView) findViewById(R.id.wala_detail_transfer_body);
		this.transferPicImg = (ImageView) findViewById(R.id.wala_detail_transfer_pic);

		this.commentListLayout = (LinearLayout) findViewById(R.id.wala_comment_list);
		this.commentProgress = (ProgressBar) findViewById(R.id.pb_comment_progress);
		this.moreCommentBtn = (RelativeLayout) findViewById(R.id.btn_comment_more);

	}

	private void initViews() {
		logoImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 判断是否登录状态 **/
				Integer user_state = (Integer) app.session.get("user_state");
				// The code treats a stored user_state of exactly 1 as logged in; a missing value
				// or any other value sends the user to login first.
				if (user_state != null && 1 == user_state) {
					Intent in = new Intent(WalaDetailActivity.this,
							UserDetailActivity.class);
					// The logged-in path passes memberid, while the path after login
					// (onActivityResult) passes nickname and passes memberid only when nickname is
					// still the author's.
					in.putExtra("memberid", memberid);
					startActivity(in);
				} else {
					Intent in = new Intent(WalaDetailActivity.this,
							LoginActivity.class);
					startActivityForResult(in, LOGIN_USER_REQUEST_CODE);
				}

			}
		});
		reply_Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 判断是否登录状态 **/
				Integer user_state = (Integer) app.session.get("user_state");
				if (user_state != null && 1 == user_state) {
					Intent in = new Intent(WalaDetailActivity.this,
							SendWalaActivity.class);
					// Reply requests carry wala_type 2 and the commented item's id as relatedid;
					// the reship flow below uses wala_type 3 and transferid instead.
					in.putExtra("relatedid", commentid);
					in.putExtra("name", "");
					in.putExtra("body", body);
					in.putExtra("wala_type", 2);
					startActivityForResult(in, REPLY_REQUEST_CODE);
				} else {
					Intent in = new Intent(WalaDetailActivity.this,
							LoginActivity.class);
					startActivityForResult(in, LOGIN_REPLY_REQUEST_CODE);
				}

			}
		});

		// 转载评论
		reshipBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click does nothing until GetCommentTask has delivered a comment, because
				// transferid is taken from that comment.
				if (comment != null) {
					/** 判断是否登录状态 **/
					Integer user_state = (Integer) app.session
							.get("user_state");
					if (user_state != null && 1 == user_state) {
						Intent in = new Intent(WalaDetailActivity.this,
								SendWalaActivity.class);
						String transferid = "";
						// Reshipping a comment that is itself a reship points at the item it
						// reshipped. For example, comment "B" with transferid "A" gives transferid
						// "A", and a plain comment "C" gives "C".
						if (StringUtils.isNotBlank(comment.transferid)) {
							transferid = comment.transferid;
						} else {
							transferid = comment.commentid;
						}
						in.putExtra("transferid", transferid);
						in.putExtra("name", "");
						in.putExtra("tag", "topic");
						in.putExtra("body", body);
						in.putExtra("wala_type", 3);
						startActivityForResult(in, RESHIP_REQUEST_CODE);
					} else {
						Intent in = new Intent(WalaDetailActivity.this,
								LoginActivity.class);
						startActivityForResult(in, LOGIN_RESHIP_REQUEST_CODE);
					}
				}
			}
		});
	}

	/**
	 * moviename and cinemaname are used only to strip a leading "#name#" tag from the body in
	 * setCommentInfo.
	 */
	private void initData() {
		Intent intent = getIntent();
		commentid = intent.getStringExtra("commentid");
		movieName = intent.getStringExtra("moviename");
		cinemaName = intent.getStringExtra("cinemaname");
		getCommentTask = new GetCommentTask();
		getCommentTask.execute(commentid);
	}

	/**
	 * Fills the UI from the fetched comment and stores it in the fields the click handlers read;
	 * this must run before reply or reship can send anything.
	 */
	private void setCommentInfo(final Comment comment) {
		this.comment = comment;
		this.memberid = comment.memberid;
		this.body = comment.body;
		// With cinemaName "Star", a body "#Star# great" becomes " great". Only the first matching
		// prefix is removed, and the cinema tag is tried first. Pattern.quote makes any regex
		// characters in the name match literally.
		String cinemaPrefix = "#" + cinemaName + "#";
		String moviePrefix = "#" + movieName + "#";
		if (StringUtils.isNotBlank(body)) {
			if (body.startsWith(cinemaPrefix)) {
				this.body = this.body.replaceFirst(Pattern.quote(cinemaPrefix), "");
			} else if (body.startsWith(moviePrefix)) {
				this.body = this.body.replaceFirst(Pattern.quote(moviePrefix), "");
			}
		}
		this.nickname = comment.nickname;
		logoImg.setTag(comment.logo);
		imageLoader.DisplayImage(comment.logo, this, logoImg, 6);

		nicknameText.setText(comment.nickname);
		addMemberLink(contentText, this.body);
		if (StringUtils.isBlank(comment.middlepicture)) {
			picImg.setVisibility(View.GONE);
		} else {
			picImg.setVisibility(View.VISIBLE);
			picImg.setTag(comment.middlepicture);
			imageLoader.DisplayImage(comment.middlepicture, this, picImg);
			picImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WalaDetailActivity.this,
							ShowBigImageActivity.class);
					// The thumbnail shows middlepicture, but the tap hands the full-size picture
					// field to ShowBigImageActivity.
					intent.putExtra("imgpath", comment.picture);
					startActivity(intent);
				}
			});
		}
		if (StringUtils.isNotBlank(comment.transferid)) {
			transferLayout.setVisibility(View.VISIBLE);
			if (StringUtils.isBlank(comment.transfermiddlepicture)) {
				transferPicImg.setVisibility(View.GONE);
			} else {
				transferPicImg.setVisibility(View.VISIBLE);
				transferPicImg.setTag(comment.transfermiddlepicture);
				imageLoader.DisplayImage(comment.transfermiddlepicture, this,
						transferPicImg);

				transferPicImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
			}
			String s = "";
			// The reshipped author's name is cut to 10 characters plus "...". For example, a
			// 12-character name keeps its first 10 characters.
			if (comment.transfernickname.length() > 10) {
				s = comment.transfernickname.substring(0, 10) + "...";
			} else {
				s = comment.transfernickname;
			}
			// The space after the name gives parseName the terminator it needs to turn "@name"
			// into a link. Dots are allowed in the name pattern, so a truncated name is linked
			// together with its "...".
			String str = this.getString(R.string.reship0) + "@" + s
					+ " " + comment.transferbody;

			addMemberLink(transferBodyText, str);
		} else {
			transferLayout.setVisibility(View.GONE);
		}
		dateText.setText(comment.addtime);
		reply_Btn.setText(comment.replycount);
		reshipBtn.setText(comment.transfercount);

		// Replies are fetched only when none are held yet. This keeps a reload after a reship from
		// appending the same first page again; a reload after a reply clears the list first, so
		// the first page is fetched again.
		if (Integer.parseInt(comment.replycount) > 0) {
			if (recommentLists == null || recommentLists.size() < 1) {
				getReCommentListTask = new GetReCommentListTask();
				getReCommentListTask.execute("" + commentsFrom,
						"" + commentsNum);
			}
		} else {
			moreCommentBtn.setVisibility(View.GONE);
		}
	}

	// 将文本中的 @昵称 标记为可点击的粗体链接
	private void addMemberLink(TextView tv, String str) {
		List<String> strList = parseName(str);
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		int length = 0;
		for (int i = 0; i < strList.size(); i++) {
			String s = strList.get(i);
			int start = str.indexOf(s, length);
			length = start + s.length();
			// The span's name drops the leading "@" and the single terminator character. For
			// example, the match "@Tom:" yields "Tom".
			style.setSpan(new MemberSpan(s.substring(1, s.length() - 1)),
					start, start + s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new StyleSpan(Typeface.BOLD), start, start
					+ s.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(0xffcc6600), start, start
					+ s.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		tv.setText(style);
		tv.setTypeface(Typeface.SANS_SERIF);
		// Without LinkMovementMethod the TextView would not route taps to the MemberSpan click
		// handlers.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// 找出 "@昵称" 后跟冒号或空白的片段
	public List<String> parseName(String resultString) {
		// The pattern matches "@", then one or more CJK ideographs, word characters, hyphens or
		// dots, then one colon, vertical bar or whitespace character. For example, "@Tom: hi @李 x"
		// gives ["@Tom:", "@李 "], and a name at the very end of the text, with no terminator, is
		// not matched.
		Pattern localPattern = Pattern
				.compile("@[\\u4e00-\\u9fa5\\w\\-\\.]+[\\:|\\s]");
		Matcher localMatcher = localPattern.matcher(resultString);
		List<String> list = new ArrayList<String>();
		while (localMatcher.find()) {
			list.add(localMatcher.group());
		}
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == LOGIN_REPLY_REQUEST_CODE && resultCode == 10) {
			Intent in = new Intent(this, SendWalaActivity.class);
			in.putExtra("relatedid", commentid);
			in.putExtra("name", "");
			in.putExtra("body", body);
			in.putExtra("wala_type", 2);
			startActivityForResult(in, REPLY_REQUEST_CODE);

		}
		// nickname holds either the author's name set in setCommentInfo or the @name last tapped
		// in MemberSpan. The profile opened after login is therefore whichever one was tapped.
		if(requestCode == LOGIN_USER_REQUEST_CODE && resultCode == 10){
			Intent in = new Intent(this, UserDetailActivity.class);
			in.putExtra("nickname", nickname);
			in.putExtra("memberid", nickname != null && nickname.equals(comment.nickname) ? memberid : null); // the author's id, not an @name's
			startActivity(in);
		}
		if (requestCode == LOGIN_RESHIP_REQUEST_CODE && resultCode == 10) {
			Intent in = new Intent(this, SendWalaActivity.class);
			in.putExtra("transferid", StringUtils.isNotBlank(comment.transferid) ? comment.transferid : commentid);
			in.putExtra("name", "");
			in.putExtra("tag", "topic");
			in.putExtra("body", body);
			in.putExtra("wala_type", 3);
			startActivityForResult(in, RESHIP_REQUEST_CODE);
		}
		// After a reship, only the comment is reloaded to refresh its counts. The reply rows
		// already shown are kept, and setCommentInfo skips fetching them again because the list is
		// not empty.
		if (requestCode == RESHIP_REQUEST_CODE && resultCode == 10) {
			getCommentTask = new GetCommentTask();
			getCommentTask.execute(commentid);
		}
		if (requestCode == REPLY_REQUEST_CODE && resultCode == 10) {
			// Clearing the list, the rows and both counters before reloading makes setCommentInfo
			// fetch replies from offset 0 again, so the new reply appears without duplicating the
			// old rows.
			if (recommentLists != null) {
				recommentLists.clear();
				commentListLayout.removeAllViews();
				commentsFrom = 0;
				commentCount = 0;
			}
			getCommentTask = new GetCommentTask();
			getCommentTask.execute(commentid);
		}
		
	}

	/**
	 * Holds one row's views. A new holder is made for every row and is never reused.
	 */
	public class ViewHolder {
		TextView recommName;
		TextView recommInfo;
		TextView recommTime;
		ImageView recommReplyBtn;
	}

	/**
	 * Appends one inflated wala_item row for each reply in recommentLists, which holds only the
	 * most recently fetched page. Earlier pages stay in the layout.
	 */
	public void showCommentsView() {
		for (int i = 0; i < recommentLists.size(); i++) {
			View child = LayoutInflater.from(this).inflate(R.layout.wala_item,
					null);
			final ReComment com = recommentLists.get(i);
			ViewHolder holder = new ViewHolder();
			holder.recommName = (TextView) child
					.findViewById(R.id.wala_item_nickname);
			holder.recommInfo = (TextView) child
					.findViewById(R.id.wala_item_content);
			holder.recommTime = (TextView) child
					.findViewById(R.id.wala_item_date);
			holder.recommReplyBtn = (ImageView) child
					.findViewById(R.id.wala_item_reply);

			holder.recommName.setText(com.nickname);
			holder.recommInfo.setText(com.body);
			holder.recommTime.setText(com.addtime);
			holder.recommReplyBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/** 判断是否登录状态 **/
					Integer user_state = (Integer) app.session.get("user_state");
					if (user_state != null && 1 == user_state) {
						Intent in = new Intent(WalaDetailActivity.this,
								SendWalaActivity.class);
						in.putExtra("relatedid", commentid);
						// A reply to a reply still uses the main commentid as relatedid and adds
						// the reply's own id as replyid.
						in.putExtra("replyid", com.recommentid);
						in.putExtra("name", "");
						in.putExtra("body", com.body);
						in.putExtra("wala_type", 2);
						startActivityForResult(in, REPLY_REQUEST_CODE);
					} else {
						Intent in = new Intent(WalaDetailActivity.this,
								LoginActivity.class);
						startActivityForResult(in, LOGIN_REPLY_REQUEST_CODE);
					}

				}
			});
			commentListLayout.addView(child);
			// The more-row listener is re-registered for every row, and the last registration
			// wins. It requests the next page starting at the current row count.
			moreCommentBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					commentsFrom = commentListLayout.getChildCount();
					new GetReCommentListTask().execute("" + commentsFrom, ""
							+ commentsNum);
				}
			});
		}
	}

	class GetReCommentListTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			commentProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {

			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			int rtn = Constant.RESULT_SUCCESS;
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_API_SECRET"));
			postdata.put("commentid", commentid);
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));

			try {
				httpUtil.makeHTTPRequest(
						"https://api.fitness-app.example/api/mobile/reCommentList.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									reCommentFeed = (ReCommentFeed) parserUtil
											.getFeed(CommSAXParserUtil.RECOMMENTHANDLER, response);
								}
							}
						}, 1);
				// This check relies on the listener having already run when makeHTTPRequest
				// returns. If no parsed feed is present, the request is reported as an I/O error.
				if (reCommentFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				rtn = Constant.RESULT_IOERROR;
			}

			return rtn;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			commentProgress.setVisibility(View.GONE);

			if (result == Constant.RESULT_IOERROR) {
				Utils.Log(TAG, "GetReCommentListTask failure!");
			} else if (result == Constant.RESULT_SUCCESS) {
				if (StringUtils.isNotBlank(reCommentFeed.code)) {
					Utils.Log(TAG,
							"GetReCommentListTask failure! error:"
									+ reCommentFeed.code + ","
									+ reCommentFeed.error);

					showToast(reCommentFeed.error);
				} else {
					Utils.Log(TAG, "GetReCommentListTask success!");

					// The new page replaces recommentLists, which is why showCommentsView appends
					// only the new rows.
					recommentLists = (ArrayList<ReComment>) reCommentFeed
							.getReCommentList();
					commentCount += recommentLists.size();

					// A full page means more replies may exist. For example, from 0 with 10
					// returned gives 10 == 0+10, so the button is shown; a later page from 10 with
					// 4 returned gives a total of 14, not 20, so it is hidden.
					if (commentsFrom + commentsNum == commentCount) {
						moreCommentBtn.setVisibility(View.VISIBLE);
					} else {
						moreCommentBtn.setVisibility(View.GONE);
					}
					showCommentsView();

				}

			}

		}
	}

	class GetCommentTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {

			mProgressDialog = ProgressDialog.show(WalaDetailActivity.this,
					getString(R.string.load_title),
					getString(R.string.load_message));

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Clearing the feed first means a response that yields nothing is reported as IOERROR
			// rather than reusing the previous comment.
			mCommentFeed = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			int rtn = Constant.RESULT_SUCCESS;
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_API_SECRET"));
			postdata.put("commentid", params[0]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));

			try {
				httpUtil.makeHTTPRequest(
						"https://api.fitness-app.example/api/mobile/comment.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									mCommentFeed = (CommentFeed) parserUtil
											.getFeed(CommSAXParserUtil.COMMENTLISTHANDLER, response);
								}
							}
						}, 1);
				if (mCommentFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				rtn = Constant.RESULT_IOERROR;
			}

			return rtn;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;

			if (result == Constant.RESULT_IOERROR) {
				Utils.Log(TAG, "GetCommentTask failure!");
			} else if (StringUtils.isNotBlank(mCommentFeed.code)) {// 服务器返回错误码, 如哇啦已删除
				showToast(mCommentFeed.error);
			} else if (result == Constant.RESULT_SUCCESS && !mCommentFeed.getCommentList().isEmpty()) {
				Utils.Log(TAG, "GetCommentTask success!");
				setCommentInfo(mCommentFeed
						.getCommentList().get(0));
			}

		}
	}

	class MemberSpan extends ClickableSpan {
		private String name;

		MemberSpan(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View widget) {
			nickname = name;
			/** 判断是否登录状态 **/
			Integer user_state = (Integer) app.session.get("user_state");
			if (user_state != null && 1 == user_state) {
				Intent in = new Intent(WalaDetailActivity.this,
						UserDetailActivity.class);
				in.putExtra("nickname", nickname);
				startActivity(in);
			} else {
				Intent in = new Intent(WalaDetailActivity.this,
						LoginActivity.class);
				startActivityForResult(in, LOGIN_USER_REQUEST_CODE);
			}

		}
	}
}
