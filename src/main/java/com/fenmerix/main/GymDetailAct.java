/*
 * Shows one gym's detail screen, starting from a GymDetailModel and a gym id passed in the
 * launching intent. GetGymDetailTask then fetches the full record, and its success starts
 * GetPictureListTask and GetSportCommentTask, which fill the picture list kept in the app session
 * and the paged comment list. The care button toggles the collection through AddCollectionTask or
 * DelCollectionTask, with the canChangeCare flag blocking overlapping requests. Each change
 * updates gdm.isCollected, the button drawable, the activity result and a broadcast. Actions that
 * need a login go to LoginActivity with request code 4 or 7, onActivityResult resumes them, and
 * code 8 reloads comments after posting one.
 */
package com.fenmerix.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.adapter.MImageLoader;
import com.fenmerix.adapter.ShowImage2Activity;
import com.fenmerix.baidumap.BaiduMapsActivity;
import com.fenmerix.googlemap.GoogleMapsActivity;
import com.fenmerix.model.Comment;
import com.fenmerix.model.CommentList;
import com.fenmerix.model.Course;
import com.fenmerix.model.GymDetailModel;
import com.fenmerix.model.GymXmlRoot;
import com.fenmerix.model.Picture;
import com.fenmerix.model.PictureList;
import com.fenmerix.model.SignAndCollection;
import com.fenmerix.model.SpModel;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.wala.LoginActivity;
import com.fenmerix.wala.SendWalaActivity;
import com.fenmerix.wala.UserDetailActivity;
import com.fenmerix.wala.WalaDetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * @ClassName: GymDetailAct
 * @Description: 场馆详情页
 * 
 */
public class GymDetailAct extends BaseActivity {
	/*
	 * 静态常量
	 */
	private static final int TELEPHONE_DIALOG = 1;
	/**
	 * Result codes passed to setResult when the collected state turns on (CARE_SUCCESS) or off
	 * (CARE_CANCEL), so the caller receives the last change made on this screen.
	 */
	public static int CARE_SUCCESS = 0;// 关注
	public static int CARE_CANCEL = 1;// 取消关注
	/*
	 * 对象字段
	 */
	private String gymId;
	/**
	 * Gym record, first taken from the intent and then replaced by setGymInfo with the fetched
	 * one; most click handlers read it when clicked, so they see the latest copy.
	 */
	private GymDetailModel gdm;
	/**
	 * Response of the last add or delete collection request; both tasks set it to null before
	 * sending, so a null after the request means no usable response arrived.
	 */
	private SignAndCollection collection;

	/**
	 * Every comment drawn so far across all pages; its size drives the more button, because a size
	 * that is a whole number of pages is taken to mean another page may exist.
	 */
	private List<Comment> commentList;// 评论信息的列表
	/**
	 * Written by GetPictureListTask's background step and read in its onPostExecute and by
	 * saveSessionForPic.
	 */
	private PictureList picList;
	/**
	 * Popup confirming a care change, kept in a field so the delayed runnable can close it two
	 * seconds later.
	 */
	public Dialog showCareDialog;

	/*
	 * 控件
	 */
	private LayoutInflater mInflater;// 布局填充器

	private ImageView gym_logo;// 场馆图片
	private ImageView care_btn;// 关注按钮
	private TextView gym_mark;// 场馆评分
	private TextView gym_name;// 场馆名字
	private TextView feature;// 场馆课程
	private TextView gym_tel;// 场馆电话
	private TextView gym_address;// 场馆地址
	private TextView gym_info;// 场馆简介
	private TextView all_course;// 全部课程
	private ImageView sport_detail_sendwala;// 发表评价
	private LinearLayout wala_list;// 评论列表
	private Button more_wala;// 更多评论

	/**
	 * Offset of the next comment page, sent as "from"; it grows by maxNum after each non-empty
	 * page and is set back to 0 before a full reload, so after two pages of 6 it is 12.
	 */
	private int sportComment_from = 0;
	/**
	 * Page size sent as "maxnum", and the divisor in the more-button tests.
	 */
	private int maxNum = 6;

	/**
	 * Numbers split out of gdm.contactphone for the phone dialog; teleNum holds the chosen one and
	 * defaults to the first, so confirming without tapping an item dials the first number.
	 */
	private String[] telephoneList = null;
	private String teleNum = "";

	/**
	 * Lowered just before an add or delete collection task starts and raised again in every branch
	 * of that task's onPostExecute, so repeated taps cannot start a second request while one is
	 * pending.
	 */
	private boolean canChangeCare = true;// 标记，true 才可以执行关注处理

	/*
	 * 接口回调 实现方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData must run before initViews, which reads gdm to decide which handlers to attach,
		// and findViews must run before initViews because it fills the view fields those handlers
		// use.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gym_detail_xml);

		initData();
		findViews();
		initViews();

		// The inflater is used only by setGymInfo and setCommentListInView, which run after the
		// fetch below completes, so obtaining it here is early enough.
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Loads the full gym record; its success chains the picture and comment loads.
		new GetGymDetailTask().execute();
	}

	/**
	 * 初始化 控件
	 */
	private void findViews() {
		all_course = (TextView) findViewById(R.id.all_course);
		wala_list = (LinearLayout) findViewById(R.id.wala_list);
		gym_logo = (ImageView) findViewById(R.id.gym_logo);
		care_btn = (ImageView) findViewById(R.id.care_btn);

		gym_name = (TextView) findViewById(R.id.gym_name);
		gym_mark = (TextView) findViewById(R.id.gym_mark);
		feature = (TextView) findViewById(R.id.gym_feature);
		gym_tel = (TextView) findViewById(R.id.gym_tel);
		gym_address = (TextView) findViewById(R.id.gym_address);
		gym_info = (TextView) findViewById(R.id.gym_info);
		more_wala = (Button) findViewById(R.id.more_wala);
		// Stays hidden until setCommentListInView draws a full page.
		more_wala.setVisibility(View.GONE);
		sport_detail_sendwala = (ImageView) findViewById(R.id.sport_detail_sendwala);
	}

	/**
	 * 设置控件 的 参数
	 */
	private void initViews() {
		// This block runs only when the intent carried gdm; setGymInfo later replaces gdm but
		// never calls initViews, so the phone, address and all-courses handlers exist only in that
		// case.
		if (gdm != null) {
			gym_mark.setText(Html.fromHtml("<i><b>" + gdm.generalmark
					+ " </b></i>"));// 场馆评分
			gym_name.setText(gdm.venueName);// 场馆
			MImageLoader mil = new MImageLoader(this);
			gym_logo.setTag(gdm.logo);
			mil.DisplayImage(gdm.logo, this, gym_logo);// 场馆图片
			if (StringUtils.isBlank(gdm.contactphone)) {
				// With no phone number, hides the sibling two positions before gym_tel in its
				// RelativeLayout, which depends on the layout's child order; gym_tel itself is
				// left untouched.
				RelativeLayout vv = (RelativeLayout) gym_tel.getParent();
				vv.getChildAt(vv.indexOfChild(gym_tel) - 2).setVisibility(
						View.GONE);
			} else {
				gym_tel.setText("电话："
						+ (StringUtils.isBlank(gdm.contactphone) ? ""
								: gdm.contactphone));
				gym_tel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks again at click time because gdm may have been replaced by the
						// fetched record.
						if (!StringUtils.isBlank(gdm.contactphone)) {
							showDialog(TELEPHONE_DIALOG);
						}
					}
				});
			}

			if (StringUtils.isNotBlank(gdm.contactphone)) {
				// Html.fromHtml removes markup, then the text is split on single spaces: "111 222"
				// gives ["111", "222"] and teleNum "111".
				telephoneList = (Html.fromHtml(gdm.contactphone) + "")// 场馆电话列表
						.split(" ");
				teleNum = telephoneList[0];
			}

			// Same hiding rule as the phone row, applied to the address row.
			if (StringUtils.isBlank(gdm.address)) {
				RelativeLayout vv = (RelativeLayout) gym_address.getParent();
				vv.getChildAt(vv.indexOfChild(gym_address) - 2).setVisibility(
						View.GONE);
			} else {
				gym_address.setText("地址：" + gdm.address);// 场馆地址
				gym_address.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goToMap();
					}
				});
			}

			/*
			 * 全部课程
			 */
			all_course.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GymDetailAct.this,
							ScheduleActivity.class);
					intent.putExtra("gymid", gdm.id);
					startActivity(intent);
				}
			});
		}

		/*
		 * 取消关注 ，感兴趣
		 */
		care_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer user_state = (Integer) app.session.get("user_state");
				try {
					// A logged-in user toggles according to the isCollected string, and a blank or
					// any value other than "true" or "false" does nothing; a logged-out user goes
					// to login with code 4, after which onActivityResult re-queries the state
					// rather than toggling.
					if (user_state != null && Constant.USER_STATE_LOGIN == user_state) {// 登陆状态
						if (gdm != null && canChangeCare) {
							if (StringUtils.isNotBlank(gdm.isCollected)) {
								if ("true".equals(gdm.isCollected)) {
									// Lowered before the task starts; the task's onPostExecute
									// raises it again.
									canChangeCare = false;
									new DelCollectionTask().execute(gdm.id);// 取消关注
								} else if ("false".equals(gdm.isCollected)) {
									canChangeCare = false;
									new AddCollectionTask().execute(gdm.id);// 关注
								}
							}
						}
					} else {
						// 跳转到登录界面
						startActivityForResult(new Intent(GymDetailAct.this,
								LoginActivity.class), 4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/*
		 * 更多评论 监听
		 */
		more_wala.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentList != null) {
					// Fetches the next page only when the count is a whole number of pages: 6
					// shown loads from offset 6, while 10 shown does nothing.
					if (commentList.size() % maxNum == 0) {
						new GetSportCommentTask().execute();// 得到更多评论的 任务
					}
				}
			}
		});

		/*
		 * 发表评论 监听
		 */
		sport_detail_sendwala.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gdm != null) {
					Integer user_state = (Integer) app.session
							.get("user_state");
					// When logged in, opens the composer with code 8 so that returning reloads the
					// comments; otherwise login with code 7 resumes this step in onActivityResult.
					if (user_state != null && Constant.USER_STATE_LOGIN == user_state) {
						// 已经登陆 发表评论
						Intent intent = new Intent(GymDetailAct.this,
								SendWalaActivity.class);
						intent.putExtra("name", gdm.venueName);
						intent.putExtra("relatedid", gymId);
						intent.putExtra("tag", "gym");
						startActivityForResult(intent, 8);
					} else {
						// 跳转到登录界面
						startActivityForResult(new Intent(GymDetailAct.this,
								LoginActivity.class), 7);
					}
				}
			}
		});

		/*
		 * 图片 监听
		 */
		gym_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicList();
			}
		});

		/*
		 * 场馆简介 的监听
		 */
		gym_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads gdm.content at click time and opens the introduction screen only when it
				// is non-blank.
				if (StringUtils.isNotBlank(gdm.content)) {
					// 跳转到场馆介绍界面
					Intent intent = new Intent(GymDetailAct.this,
							GymIntroduction.class);
					intent.putExtra("name", gdm.venueName);
					intent.putExtra("info", gdm.content);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The Activity calls this once per dialog id and reuses the result on later showDialog
		// calls, so the phone list is the one present at the first display. It returns null for
		// other ids or when building throws.
		Dialog dialog = null;
		switch (id) {
		case TELEPHONE_DIALOG:
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请选择电话");
				// Preselects index 0 to match teleNum's default.
				builder.setSingleChoiceItems(telephoneList, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								teleNum = telephoneList[which];
							}
						});
				builder.setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + teleNum));
						startActivity(intent);
					}

				});
				dialog = builder.create();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return dialog;
	}

	/**
	 * 初始化变量数据
	 * <p>
	 */
	private void initData() {
		// gymId is the id sent by the detail, collection-state and comment requests, while gdm may
		// be absent, which initViews allows for.
		gymId = this.getIntent().getStringExtra("gymId");
		gdm = this.getIntent().getParcelableExtra("gdm");
	}

	/**
	 * 跳转到地图界面 <li>
	 * 1.先判断 com.google.android.maps.MapActivity 是否存在 存在，跳转到google
	 */
	private void goToMap() {
		try {
			// Class.forName succeeds only when the Google Maps class is present; any exception
			// sends the user to the Baidu map activity instead, and the return keeps the Google
			// branch from also running.
			Class.forName("com.google.android.maps.MapActivity");
		} catch (Exception e) { // 跳转到百度
			Intent intent = new Intent();
			intent.setClass(this, BaiduMapsActivity.class);
			// Both branches need x, y and address to be non-blank; the coordinates are parsed as
			// doubles and passed as pointX and pointY along with the name, address and logo.
			if (StringUtils.isBlank(gdm.pointx)
					|| StringUtils.isBlank(gdm.pointy)
					|| StringUtils.isBlank(gdm.address)) {
				showToast(getString(R.string.error_map_data_miss));// 地图数据缺失
			} else {
				double pointX = Double.parseDouble(gdm.pointx);
				double pointY = Double.parseDouble(gdm.pointy);
				intent.putExtra("name", gdm.venueName);// 场馆
				intent.putExtra("address", gdm.address);// 地址
				intent.putExtra("pointX", pointX);// X坐标
				intent.putExtra("pointY", pointY);// Y坐标
				intent.putExtra("logo", gdm.logo);// 场馆图片
				intent.putExtra("topTitle", "地图浏览");
				startActivity(intent);
			}
			return;
		}
		// 跳转到google map
		Intent intent = new Intent(this, GoogleMapsActivity.class);
		if (StringUtils.isBlank(gdm.pointx)
				|| StringUtils.isBlank(gdm.pointy)
				|| StringUtils.isBlank(gdm.address)) {
			showToast(getString(R.string.error_map_data_miss));// 地图数据缺失
		} else {
			double pointX = Double.parseDouble(gdm.pointx);
			double pointY = Double.parseDouble(gdm.pointy);
			intent.putExtra("name", gdm.venueName);// 场馆
			intent.putExtra("address", gdm.address);// 地址
			intent.putExtra("pointX", pointX);// X坐标
			intent.putExtra("pointY", pointY);// Y坐标
			intent.putExtra("logo", gdm.logo);// 场馆图片
			intent.putExtra("topTitle", "地图浏览");
			startActivity(intent);
		}
	}

	/**
	 * @Description: 显示场馆图片列表
	 * @param:
	 * @return: void
	 * @throws
	 */
	private void showPicList() {
		@SuppressWarnings("unchecked")
		List<Picture> pictureList = (List<Picture>) app.session
				.get("activitybarpiclist");
		// saveSessionForPic puts the list under this key once GetPictureListTask succeeds; before
		// that, or when the list is empty, only a toast is shown.
		if (pictureList != null && pictureList.size() > 0) {
			// 跳转到相册界面
			Intent intent = new Intent(this, ShowImage2Activity.class);
			// The gallery opens at the first picture and is told through "picFrom" which session
			// key to read.
			intent.putExtra("picid", 0);// 当前位置
			intent.putExtra("picFrom", "activitybarpiclist");
			startActivity(intent);
		} else {
			showToast("还没获取到该场馆的图片列表");
		}
	}

	/**
	 * @Description: 保存图片列表到 session 中
	 * @param:
	 * @return: void
	 * @throws
	 */
	private void saveSessionForPic() {
		// Copies the fetched pictures into a new ArrayList before storing them in the session.
		List<Picture> piclist = new ArrayList<Picture>();
		for (int i = 0; i < picList.picList.size(); i++) {
			piclist.add(picList.picList.get(i));
		}
		app.session.put("activitybarpiclist", piclist);
	}

	/**
	 * 将运动详情的实体类中的各个值对应的设置到各个控件中
	 * 
	 * @param gdm
	 *            运动详情实体类 void
	 */
	private void setGymInfo(GymDetailModel gdm) {
		if (gdm != null) {
			// Replaces the field so later clicks and the collection tasks work on the fetched
			// record.
			this.gdm = gdm;
			// A collected gym ("true") shows btn_care_false and anything else shows btn_care_true;
			// the collection tasks keep this same pairing.
			if (gdm.isCollected != null && gdm.isCollected.equals("true")) {

				care_btn.setBackgroundResource(R.drawable.btn_care_false); // 已关注

			} else {
				care_btn.setBackgroundResource(R.drawable.btn_care_true);
			}
			String strFea = "特色课程: ";
			// Joins course names with "、" and puts none after the last, so courses A, B and C give
			// "特色课程: A、B、C"; with no courses the line is hidden.
			if (gdm.courseList != null && gdm.courseList.size() > 0) {
				int i = 0;
				for (Course co : gdm.courseList) {
					if (i != gdm.courseList.size() - 1) {
						strFea += co.name + "、";
					} else {
						strFea += co.name;
					}
					i++;
				}
				feature.setText(strFea);
			} else {
				feature.setVisibility(View.GONE);
			}

			// A blank short description hides the view two positions before gym_info; otherwise
			// the literal text "null" is shown as empty after the heading.
			if (StringUtils.isBlank(gdm.shortContent)) {
				RelativeLayout vv = (RelativeLayout) gym_info.getParent();
				vv.getChildAt(vv.indexOfChild(gym_info) - 2).setVisibility(
						View.GONE);
			} else {
				// 2. 简介
				gym_info.setText(Html.fromHtml("场馆介绍:<br>"
						+ (gdm.shortContent == null || gdm.shortContent
								.equals("null") ? "" : gdm.shortContent)));
			}

			// 3. 本月动态
			if (gdm.monthSchedule != null && gdm.monthSchedule.size() > 0) {
				// Each schedule row is inserted at childCount - 1, so the layout's last existing
				// child stays last; every row is followed by a one-pixel divider with 15-pixel top
				// and bottom margins, inserted the same way.
				LinearLayout cur_list = (LinearLayout) findViewById(R.id.cur_list);
				for (final SpModel sm : gdm.monthSchedule) {
					View one_item = mInflater.inflate(R.layout.cur_mounth_xml,
							null);
					TextView tv = (TextView) one_item
							.findViewById(R.id.course_name);
					tv.setText(sm.name);
					one_item.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GymDetailAct.this,
									ScheduleActivity.class);
							// A row click opens ScheduleActivity for that schedule item within
							// this gym.
							intent.putExtra("sid", sm.spId);
							intent.putExtra("gymid", gdm.id);
							startActivity(intent);
						}
					});
					cur_list.addView(one_item, cur_list.getChildCount() - 1);
					ImageView iv = new ImageView(this);
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 1);
					ll.topMargin = 15;
					ll.bottomMargin = 15;
					iv.setLayoutParams(ll);
					iv.setBackgroundColor(Color.rgb(137, 160, 147));
					cur_list.addView(iv, cur_list.getChildCount() - 1);
				}

			}

		}
	}

	/**
	 * 
	 * @param comList
	 *            设置运动详情 中对应的评论 void
	 */
	private void setCommentListInView(List<Comment> comList) {
		MImageLoader mImageLoader = new MImageLoader(GymDetailAct.this);
		// New comments join commentList before they are drawn, so the count includes rows skipped
		// below for a null body, and the more-button test at the end uses that count.
		if (commentList == null) {
			commentList = new ArrayList<Comment>();
		}
		commentList.addAll(comList);
		View convertView;
		ViewHolder holder;
		// A new row and ViewHolder are built for each comment and appended to wala_list; no row is
		// reused.
		for (final Comment com : comList) {
			convertView = mInflater.inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.comContent = (LinearLayout) convertView
					.findViewById(R.id.layout_comment_content);
			holder.commLogo = (ImageView) convertView
					.findViewById(R.id.comment_item_logo);
			holder.commName = (TextView) convertView
					.findViewById(R.id.comment_item_nickname);
			holder.commInfo = (TextView) convertView
					.findViewById(R.id.comment_item_info);
			holder.commTime = (TextView) convertView
					.findViewById(R.id.comment_item_time);
			holder.commPic = (ImageView) convertView
					.findViewById(R.id.comment_item_pic);
			holder.commReplyText = (TextView) convertView
					.findViewById(R.id.comment_item_replytimes);
			holder.commReshipText = (TextView) convertView
					.findViewById(R.id.comment_item_reshiptimes);

			holder.transferLayout = (LinearLayout) convertView
					.findViewById(R.id.comment_item_transfer);
			holder.transferBodyText = (TextView) convertView
					.findViewById(R.id.comment_item_transfer_body);
			holder.transferPicImg = (ImageView) convertView
					.findViewById(R.id.comment_item_transfer_pic);

			holder.commentLineIv = (ImageView) convertView
					.findViewById(R.id.comment_item_line);

			// 头像
			mImageLoader.DisplayImage(com.logo, GymDetailAct.this,
					holder.commLogo, 6);
			holder.commName.setText(com.nickname);

			// 加入评论正文
			String body = com.body;
			// A null body leaves the row inflated with its logo and name set, but it is never
			// added to wala_list.
			if (body == null) {
				continue;
			}
			// 场馆
			String venuePrefix = "#" + gdm.venueName + "#";
			if (StringUtils.isNotBlank(body) && body.startsWith(venuePrefix)) {
				// 去除场馆 头
				body = body.substring(venuePrefix.length());
			}
			holder.commInfo.setText(body);

			holder.commTime.setText(com.addtime);
			// The comment picture is hidden when its URL is blank; otherwise the URL is set as the
			// view's tag before the image loader fills it.
			if (StringUtils.isBlank(com.smallpicture)) {
				holder.commPic.setVisibility(View.GONE);
			} else {
				holder.commPic.setTag(com.smallpicture);
				mImageLoader.DisplayImage(com.smallpicture, GymDetailAct.this,
						holder.commPic);
			}
			// 如果有转发内容就显示
			if (StringUtils.isNotBlank(com.transferid)) {
				holder.transferLayout.setVisibility(View.VISIBLE);
				holder.commentLineIv.setVisibility(View.VISIBLE);
				holder.transferBodyText.setText(Html.fromHtml(getString(R.string.reship0)
						+ "<FONT COLOR=\"#cc6600\">@" + com.transfernickname
						+ " </FONT>" + com.transferbody));
				if (StringUtils.isBlank(com.tansfersmallpicture)) {
					holder.transferPicImg.setVisibility(View.GONE);
				} else {
					holder.transferPicImg.setTag(com.tansfersmallpicture);
					mImageLoader.DisplayImage(com.tansfersmallpicture,
							GymDetailAct.this, holder.transferPicImg);
				}
			} else {
				holder.transferLayout.setVisibility(View.GONE);
				holder.commentLineIv.setVisibility(View.GONE);
			}

			holder.commReplyText.setText(com.replycount);
			holder.commReshipText.setText(com.transfercount);

			/*
			 * 评论
			 */
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(GymDetailAct.this,
							WalaDetailActivity.class);
					// Passes the whole Comment object together with its id.
					in.putExtra("commentid", com.commentid);
					in.putExtra("comment", com);
					startActivity(in);
				}
			});
			/*
			 * 用户详情，
			 */
			holder.commLogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到 个人详情界面
					Intent intent = new Intent(GymDetailAct.this,
							UserDetailActivity.class);
					intent.putExtra("memberid", com.memberid);
					intent.putExtra("nickname", com.nickname);
					intent.putExtra("logo", com.logo);
					startActivity(intent);
				}
			});
			wala_list.addView(convertView);
		}
		// Visible only when the total is a positive multiple of maxNum: 6 or 12 shows the button,
		// 10 hides it.
		if (commentList.size() == 0 || commentList.size() % maxNum != 0) {
			more_wala.setVisibility(View.GONE);
		} else {
			more_wala.setVisibility(View.VISIBLE);
		}
	}

	// 如果按返回键 结束此Activity 并且有动画回弹效果
	// $动画效果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then swaps in the custom exit animation, which must
		// follow finish to take effect; true is returned for every key, so every key event counts
		// as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			/*
			 * 不要用系统默认的finish()动画， 用自己设置的动画， 动画的切换，效果更好看
			 */
			overridePendingTransition(R.anim.act_anim_in2, R.anim.act_anim_out2);// $动画效果
		}
		return true;
	}

	/**
	 * 从其他界面返回后的回调函数。
	 * 
	 * @param requestCode
	 *            请求码。
	 * @param resultCode
	 *            结果码。
	 * @param data
	 *            extra数据。 void
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 7 comes from the send-comment button while logged out. resultCode is not checked;
		// the login state is read from the session, and if the user is now logged in the composer
		// opens with code 8.
		if (requestCode == 7) {// 发表评论 登陆状态
			if (gdm != null) {
				Integer user_state = (Integer) app.session.get("user_state");
				if (user_state != null && Constant.USER_STATE_LOGIN == user_state) {
					Intent intent = new Intent(GymDetailAct.this,
							SendWalaActivity.class);
					intent.putExtra("name", gdm.venueName);
					intent.putExtra("relatedid", gymId);
					intent.putExtra("tag", "gym");// 评论的类别
					startActivityForResult(intent, 8);
				}
			}
		} else if (requestCode == 8) {

			// Resetting the offset makes GetSportCommentTask clear the drawn rows and commentList
			// before drawing the first page, so a newly posted comment appears.
			sportComment_from = 0;
			new GetSportCommentTask().execute();
		} else if (requestCode == 4) {// 点击关注/感兴趣 登陆状态
			// Code 4 comes from the care button; the state is fetched again instead of toggled,
			// because it may differ for the user who just logged in.
			Integer user_state = (Integer) app.session.get("user_state");
			if (user_state != null && Constant.USER_STATE_LOGIN == user_state) {
				new GetIsCollection().execute();
			}
		}
	}

	/**
	 * @ClassName: ViewHolder
	 * @Description: @Description: 评论界面 用的ViewHolder
	 * 
	 */
	public class ViewHolder {
		/**
		 * Views of one comment row, held only while setCommentListInView fills that row.
		 */
		LinearLayout comContent;
		ImageView commLogo;
		TextView commName;
		TextView commInfo;
		TextView commTime;
		ImageView commPic;
		TextView commReplyText;// 评论的个数
		TextView commReshipText;// 转发的个数
		ImageView commentLineIv;

		LinearLayout transferLayout;
		TextView transferBodyText;
		ImageView transferPicImg;

		LinearLayout buyerImgLayout;

	}

	/**
	 * @ClassName: GetSportCommentTask
	 * @Description: 扩展 AsyncTask<String, Void, Integer>
	 * 
	 */
	class GetSportCommentTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Written by the response listener during doInBackground and read in onPostExecute.
		 */
		private CommentList commList;

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			// 评论实体
			HashMap<String, String> postdata = new HashMap<String, String>();
			// encryptCode is the MD5 of two string constants joined together.
			postdata.put("key", "API_KEY");
			postdata.put("encryptCode", StringUtils.md5("API_KEY"
					+ "API_KEY"));
			postdata.put("tag", "gym");// 评论的类别 比如 movie sport ...
			postdata.put("relatedid", gymId);// 相关id
			postdata.put("from", sportComment_from + "");
			postdata.put("maxnum", maxNum + "");
			// A random number makes each request's parameter set differ.
			postdata.put("math", Math.random() + "");
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));

			try {
				// The listener parses the stream into commList; if commList is still null after
				// the call, because there was no response or parsing failed, that becomes an
				// IOException and the result 2222.
				httpUtil.makeHTTPRequest(
						"https://api.gymapp.example/api/mobile/commentList.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										commList = serializer.read(
												CommentList.class, response,
												false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						}, 1);
				if (commList == null)
					throw new IOException();

			} catch (IOException e) {
				e.printStackTrace();
				return 2222; // 网络异常
			}
			return 5678; // 顺利取出数据
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 5678) {
				// A server error text is shown as a toast and leaves the list as it was. At offset
				// 0 the old rows and commentList are cleared first; an empty page hides the button
				// and keeps the offset, while a non-empty page is drawn and moves the offset on by
				// maxNum. A failed request hides the button.
				if (StringUtils.isBlank(commList.error)) {
					if (sportComment_from == 0) {
						wala_list.removeAllViews();
						commentList = null;
					}

					if (commList.commentList.size() == 0) {
						more_wala.setVisibility(View.GONE);
					} else {
						setCommentListInView(commList.commentList);// 设置评论 信息
						sportComment_from += maxNum;
					}
				} else {
					Toast.makeText(GymDetailAct.this, commList.error, Toast.LENGTH_LONG).show();
				}
			} else {
				more_wala.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @ClassName: GetIsCollection
	 * @Description: 扩展 AsyncTask<String, Void, Integer>
	 * 
	 */
	class GetIsCollection extends AsyncTask<String, Void, Integer> {
		SignAndCollection sac = null;

		@Override
		protected Integer doInBackground(String... params) {
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("key", "API_KEY");
			// memberEncode is sent only when the session has one; ParserParams then builds the
			// final parameter map.
			if (app.session.get("memberEncode") != null) {
				parameterMap.put("memberEncode",
						(String) app.session.get("memberEncode"));
			}
			parameterMap.put("relatedid", gymId);
			parameterMap.put("tag", "gym");
			parameterMap.put("version", "1.0");
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest(
						"https://api.gymapp.example/api/mobile/isCollection.xhtml",
						parameterMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										sac = serializer.read(
												SignAndCollection.class,
												response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						}, 1);
				if (sac == null)
					throw new IOException();

			} catch (IOException e) {
				e.printStackTrace();
				return 2222; // 网络异常
			}
			return 5678; // 顺利取出数据
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A server result of "true" means collected, and any other non-blank value means not
			// collected. Both branches set gdm.isCollected, the drawable and the activity result,
			// and broadcast the gym id and new state so other screens can update. A blank result
			// or a failed request changes nothing.
			if (result == 5678) {
				if (sac != null) {
					if (StringUtils.isNotBlank(sac.result)) {
						if (sac.result.equals("true")) {// 已关注
							gdm.isCollected = "true";
							care_btn.setBackgroundResource(R.drawable.btn_care_false);
							setResult(CARE_SUCCESS);
							Intent intent = new Intent();
							intent.putExtra("gdmId", gdm.id);
							intent.putExtra("collectstatus",
									gdm.isCollected);
							intent.setAction("com.gewarasport.constant.care_change");
							sendBroadcast(intent);
						} else {// 取消关注
							gdm.isCollected = "false";
							care_btn.setBackgroundResource(R.drawable.btn_care_true);
							setResult(CARE_CANCEL);
							Intent intent = new Intent();
							intent.putExtra("gdmId", gdm.id);
							intent.putExtra("collectstatus",
									gdm.isCollected);
							intent.setAction("com.gewarasport.constant.care_change");
							sendBroadcast(intent);
						}
					}
				}
			}
		}
	}

	/**
	 * @ClassName: GetGymDetailTask
	 * @Description: .扩展 AsyncTask<String, Void, Integer>
	 * 
	 */
	class GetGymDetailTask extends AsyncTask<String, Void, Integer> {
		private ProgressDialog proDialog;
		private GymXmlRoot gxr;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up until onPostExecute. Back dismisses only the dialog while the
			// task keeps running, and returning false lets the key event continue.
			proDialog = new ProgressDialog(GymDetailAct.this);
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
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("key", "API_KEY");
			if (app.session.get("memberEncode") != null) {
				parameterMap.put("memberEncode",
						(String) app.session.get("memberEncode"));
			}
			parameterMap.put("gymId", gymId);
			parameterMap.put("version", "1.0");
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest("https://api.gymapp.example/api/gym/gymDetail.xhtml",
						parameterMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										gxr = serializer.read(
												GymXmlRoot.class, response,
												false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						}, 1);
				if (gxr == null)
					throw new IOException();

			} catch (IOException e) {
				e.printStackTrace();
				return 2222; // 网络异常
			}
			return 5678; // 顺利取出数据
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (proDialog != null)
				proDialog.dismiss();
			// On success setGymInfo must run first, because the picture task reads gdm.id in its
			// background step and comment rows read gdm.venueName. Pictures are requested from
			// offset "0" with at most "30", and comments from sportComment_from, which is 0 at
			// this point.
			if (result == 5678) {
				if (gxr != null) {
					if (gxr.gdm != null) {
						// 设置 场馆 信息
						setGymInfo(gxr.gdm);
						// 根据gymId 获取图片的列表
						new GetPictureListTask().execute("0", "30");
						// 根据gymId 获取用户的评论信息
						new GetSportCommentTask().execute();
					}
				}
			} else {
				// On failure, hides the view two positions before gym_info; whatever the intent's
				// gdm supplied stays on screen.
				RelativeLayout vv = (RelativeLayout) gym_info.getParent();
				vv.getChildAt(vv.indexOfChild(gym_info) - 2).setVisibility(
						View.GONE);
			}
		}
	}

	/**
	 * @ClassName: DelCollectionTask
	 * @Description: 扩展 AsyncTask<String, Void, Integer>
	 * 
	 */
	class DelCollectionTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Cleared so a value left by an earlier add or delete cannot be taken for this
			// response.
			collection = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			// 取消关注 实体
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("memberEncode",
					(String) app.session.get("memberEncode"));
			// params[0] is the gym id passed by the care button handler.
			postdata.put("relatedid", params[0]); // 场馆id
			postdata.put("tag", "gym");
			postdata.put("key", "API_KEY");

			postdata.put("encryptCode", StringUtils.md5("API_KEY"
					+ "API_KEY"));

			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));

			try {
				httpUtil.makeHTTPRequest(
						"https://api.gymapp.example/api/mobile/collectDel.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {

									try {
										collection = serializer.read(
												SignAndCollection.class,
												response, false);
									} catch (Exception e) {
										e.printStackTrace();
										showErrorDialog(GymDetailAct.this,
												"解析错误");
									}
								}

							}
						}, 1);
				if (collection == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A failed request or a server error text shows an error dialog. Otherwise a result of
			// "true" shows a popup that closes after 2000 ms and turns the state off.
			// canChangeCare is raised on every path.
			if (result == Constant.RESULT_IOERROR) {
				canChangeCare = true;
				showErrorDialog(GymDetailAct.this, "取消关注出错");

			} else if (StringUtils.isNotBlank(collection.error)) {
				showErrorDialog(GymDetailAct.this, collection.error);
				canChangeCare = true;
			} else {
				if ("true".equals(collection.result)) {
					showCareDialog = new AlertDialog.Builder(GymDetailAct.this)
							.setTitle("提示").setMessage("感兴趣已取消").create();
					showCareDialog.show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						public void run() {
							if (showCareDialog != null
									&& showCareDialog.isShowing())
								showCareDialog.dismiss();
						}
					}, 2000);
					// Changes the state only when it is currently "true", so a repeated success
					// cannot send a second broadcast.
					if (StringUtils.isNotBlank(gdm.isCollected)) {
						if ("true".equals(gdm.isCollected)) {
							gdm.isCollected = "false";
							care_btn.setBackgroundResource(R.drawable.btn_care_true);
							setResult(CARE_CANCEL);
							Intent intent = new Intent();
							intent.putExtra("gdmId", gdm.id);
							intent.putExtra("collectstatus",
									gdm.isCollected);
							intent.setAction("com.gewarasport.constant.care_change");
							sendBroadcast(intent);
						}
					}
				}
				canChangeCare = true;
			}
		}

	}

	/**
	 * @ClassName: AddCollectionTask
	 * @Description: 扩展 AsyncTask<String, Void, Integer>
	 * 
	 */
	class AddCollectionTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			collection = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("memberEncode",
					(String) app.session.get("memberEncode"));
			postdata.put("relatedid", params[0]); // 场馆id
			postdata.put("tag", "gym");
			postdata.put("key", "API_KEY");

			postdata.put("encryptCode", StringUtils.md5("API_KEY"
					+ "API_KEY"));

			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));

			try {
				httpUtil.makeHTTPRequest(
						"https://api.gymapp.example/api/mobile/addCollection.xhtml",
						postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {

									try {
										collection = serializer.read(
												SignAndCollection.class,
												response, false);
									} catch (Exception e) {
										e.printStackTrace();
										showErrorDialog(GymDetailAct.this,
												"解析错误");
									}
								}
							}
						}, 1);
				if (collection == null)
					throw new IOException();
			} catch (IOException e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == Constant.RESULT_IOERROR) {
				showErrorDialog(GymDetailAct.this, "关注出错");
				canChangeCare = true;
			} else if (StringUtils.isNotBlank(collection.error)) {
				showErrorDialog(GymDetailAct.this, collection.error);
				canChangeCare = true;
			} else {// 成功了
				// Same as the delete task, but a "true" result turns the state on and sets
				// CARE_SUCCESS.
				if ("true".equals(collection.result)) {
					showCareDialog = new AlertDialog.Builder(GymDetailAct.this)
							.setTitle("提示").setMessage("添加感兴趣成功").create();
					showCareDialog.show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						public void run() {
							if (showCareDialog != null
									&& showCareDialog.isShowing()) {
								showCareDialog.dismiss();
								showCareDialog = null;
							}
						}
					}, 2000);
					// Changes the state only when it is currently "false", so a repeated success
					// cannot send a second broadcast.
					if (StringUtils.isNotBlank(gdm.isCollected)) {
						if ("false".equals(gdm.isCollected)) {
							gdm.isCollected = "true";
							care_btn.setBackgroundResource(R.drawable.btn_care_false);
							setResult(CARE_SUCCESS);
							Intent intent = new Intent();
							intent.putExtra("gdmId", gdm.id);
							intent.putExtra("collectstatus",
									gdm.isCollected);
							intent.setAction("com.gewarasport.constant.care_change");
							sendBroadcast(intent);
						}
					}
				}
				canChangeCare = true;
			}
		}

	}

	/**
	 * @ClassName: GetPictureListTask
	 * @Description: 获取场馆的图片列表并保存到 session 中
	 * 
	 */
	class GetPictureListTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "API_KEY");
			postdata.put("encryptCode", StringUtils.md5("API_KEY"
					+ "API_KEY"));
			// Uses gdm.id, which GetGymDetailTask has just set through setGymInfo, rather than
			// gymId from the intent.
			postdata.put("relatedid", gdm.id);
			postdata.put("tag", "gym");
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			// Limits the response to these picture fields.
			String returnField = "id,smallPictureUrl,name,pictureUrl";
			postdata.put("returnField", returnField);
			HashMap<String, String> postdata1 = CommHttpClientUtil
					.ParserParams(postdata);
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			try {
				httpUtil.makeHTTPRequest(
						"https://api.gymapp.example/api/common/pictureList.xhtml", postdata1,
						null, new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {

									try {
										picList = serializer.read(
												PictureList.class, response,
												false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				// Unlike the other tasks this catches any Exception, so every failure during the
				// request returns RESULT_IOERROR.
				if (picList == null)
					throw new IOException();
			} catch (Exception e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;
			}
			return Constant.RESULT_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On success a server error text is shown; otherwise the list is stored in the session
			// for showPicList. A failed request shows nothing, and the gallery toast stays until a
			// later load succeeds.
			if (result != Constant.RESULT_IOERROR) {
				if (StringUtils.isNotBlank(picList.error)) {
					showErrorDialog(GymDetailAct.this, picList.error);
				} else {
					saveSessionForPic();// 保存session
				}
			}
		}
	}

}
