/*
 * Shows the member's collected gyms as a paged list. GetBodyBuildingVenueListTask fetches maxnum
 * gyms starting at offset from, and initFavoriteList merges each page into allList and the
 * adapter. Scrolling to the bottom while scrollToLoad is set appends a blank progress row and
 * requests the next page; when the result arrives, that row is removed, and a failed page moves
 * from back. A broadcast carrying a gym id and a collect status updates allList and rebuilds the
 * shown rows from the gyms still marked collected. Tapping a row opens GymDetailAct for that gym.
 */
package com.fenmerix.usercenter;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.main.GymDetailAct;
import com.fenmerix.model.BodyBuildingList;
import com.fenmerix.model.GymDetailModel;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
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
 * 感兴趣的健身房
 * 
 *
 */
public class FavoriteGymnasiumActivity extends BaseActivity {
	private LayoutInflater inflater;
	private ListView favoriteList;
	private FavoriteAdapter adapter;
	/**
	 * Offset of the page last requested; raised by maxnum before each scroll-triggered request and
	 * lowered again if that page fails.
	 */
	private int from=0;
	/**
	 * Page size sent as maxnum; a returned page shorter than this is taken as the last one.
	 */
	private int maxnum=10;
	/**
	 * True while more pages may exist and no scroll-triggered page request is in flight.
	 */
	private boolean scrollToLoad = true;
	/**
	 * Every gym loaded so far, with its isCollected state, kept apart from the adapter's list so
	 * the broadcast receiver can rebuild the shown rows from it.
	 */
	private List<GymDetailModel> allList = new ArrayList<GymDetailModel>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		setContentView(R.layout.favorite_gymnasium);
		((TextView) findViewById(R.id.top_title)).setText("感兴趣的");
		((Button) findViewById(R.id.btn_next)).setVisibility(View.GONE);
		
		favoriteList = (ListView) findViewById(R.id.favorite_list);
		favoriteList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// Fires only once the list has come to rest with its final row in view; for
					// example, with 10 rows loaded, position 9 must be visible.
					if(view.getLastVisiblePosition() == adapter.gymList.size() - 1){
						if(scrollToLoad == true) {
							from += maxnum;
							// getView draws any row with a blank venueName as a progress spinner,
							// so this empty model serves as the loading row that initFavoriteList
							// or onPostExecute later removes.
							GymDetailModel gym = new GymDetailModel();
							adapter.gymList.add(gym);
							adapter.notifyDataSetChanged();
							view.setSelection(adapter.gymList.size() - 1);
							// Blocks further page requests until initFavoriteList sets the flag
							// again from the size of the returned page, or the page fails.
							scrollToLoad = false;
							new GetBodyBuildingVenueListTask().execute(from + "",
									maxnum + "");
						}
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				GymDetailModel gdm = (GymDetailModel)parent.getAdapter().getItem(position);
				
				Intent intent = new Intent(FavoriteGymnasiumActivity.this,
						GymDetailAct.class);
					intent.putExtra("gymId", gdm.id);
					intent.putExtra("gdm", gdm);
					startActivity(intent);
				
			}
		});
		
		//请求后台数据
		new GetBodyBuildingVenueListTask().execute(from + "", maxnum + "");
		
		//注册本地服务广播：获得用户是否关注操作
		receiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the first gym in allList with a matching id is updated; the filter below
				// then keeps only gyms whose state is the string true, so a gym that was just
				// uncollected drops out of the shown list.
				String gymid = intent.getStringExtra("gdmId");
				String state = intent.getStringExtra("collectstatus");
				//更新allList
				List<GymDetailModel> tempList = new ArrayList<GymDetailModel>();
				for(int i = 0;i < allList.size();i++){
					if(gymid.equals(allList.get(i).id)){
						allList.get(i).isCollected = state;
						break;
					}
				}
				//过滤出已经关注的列表
				for(GymDetailModel gym : allList){
					if("true".equals(gym.isCollected)){
						tempList.add(gym);
					}
				}
				// A page still loading keeps its progress row last, where initFavoriteList takes it off.
				int last = adapter.gymList.size() - 1;
				if(last >= 0 && StringUtils.isBlank(adapter.gymList.get(last).venueName)){
					tempList.add(adapter.gymList.get(last));
				}
				// The adapter gets a new list object, while allList keeps every loaded gym with
				// its updated state.
				adapter.gymList = tempList ;
				adapter.notifyDataSetChanged();
			}
			
		};
		registerReceiver(receiver, new IntentFilter("com.gewarasport.constant.care_change"));
	}
	private BroadcastReceiver receiver;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
	//初始化收藏列表
	private void initFavoriteList(BodyBuildingList bbl){
		//收藏列表，遍历给gym设置为true
		for(GymDetailModel gym: bbl.bodyBuildingList){
			gym.isCollected = "true";
		}
		allList.addAll(bbl.bodyBuildingList);
		// For example, a page of 7 with maxnum 10 stops further loading, while a full page of 10
		// allows one more request.
		if(bbl.bodyBuildingList.size() < maxnum){
			scrollToLoad = false;
		}else{
			scrollToLoad = true;
		}
		//如果adapter不空
		if(adapter != null){
			//删除gymList的最后一位
			adapter.gymList.remove(adapter.gymList.size() - 1);
			adapter.gymList.addAll(bbl.bodyBuildingList);
			adapter.notifyDataSetChanged();
		}else{
			// Only the first response reaches this branch; an empty first page leaves adapter null
			// and installs a centred text view as the list's empty view.
			if(bbl.bodyBuildingList.size() == 0){
				TextView emptyView = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				addContentView(emptyView, params);
				emptyView.setGravity(Gravity.CENTER);	
				emptyView.setTextColor(Color.BLACK);
				emptyView.setText("暂时没有数据...");
				favoriteList.setEmptyView(emptyView);
			}else{
				// The adapter takes this page's list itself as gymList, while allList is a
				// separate list holding the same gym objects.
				adapter = new FavoriteAdapter(bbl.bodyBuildingList);
				favoriteList.setAdapter(adapter);	
			}
		}
	}
	
	/**
	 * 后台接口：获取健身房列表
	 *
	 */
	class GetBodyBuildingVenueListTask extends AsyncTask<String, Void, Integer> {
		private BodyBuildingList bbl;
		private ProgressDialog proDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Only the first load shows a dialog; later pages show the progress row in the list
			// instead.
			if(adapter == null){
				proDialog = new ProgressDialog(FavoriteGymnasiumActivity.this);
				proDialog.setMessage("数据加载中");
				proDialog.show();
				proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					//按返回键时关闭进度框
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}

						// Returning false leaves the key event unconsumed, and the task keeps
						// running after the dialog is dismissed.
						return false;
					}

				});
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("key", "YOUR_API_KEY");
			// City, member and location are read from the shared app.session; an absent value
			// falls back to a default or is left out of the request.
			if(app.session.get("city_code")!=null){
				parameterMap.put("citycode", (String)app.session.get("city_code"));
			}else{
				//默认为上海
				parameterMap.put("citycode", "310000");
			}
			
			parameterMap.put("type", "collect");
			if(app.session.get("memberEncode") != null){
				parameterMap.put("memberEncode", (String)app.session.get("memberEncode"));
			}
			Double pointx = Constant.POINTX_DEFAULT;
			Double pointy = Constant.POINTY_DEFAULT;
			// Longitude goes into pointx and latitude into pointy; without a stored location the
			// Constant defaults are sent.
			if(app.session.get("gps_cur_location") != null){
				Location curLoc = (Location)app.session.get("gps_cur_location");
				pointx = curLoc.getLongitude();
				pointy = curLoc.getLatitude();
			}
			parameterMap.put("pointx", pointx + "");
			parameterMap.put("pointy", pointy + "");
			parameterMap.put("orderField", "mark");
			parameterMap.put("from", params[0]);
			//最多10条
			parameterMap.put("maxnum", params[1]);
			parameterMap.put("version", "1.0");
			
			
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest("https://api.app.example/api/gym/searchGym.xhtml", parameterMap,
						null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									// The read is non-strict, so XML elements with no matching
									// field are ignored; a null response or a parse exception
									// leaves bbl null.
									Serializer serializer = new Persister();
									try {
										bbl = serializer.read(BodyBuildingList.class,
												response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						}, 1);

				// bbl is checked as soon as makeHTTPRequest returns, so an absent or unparsable
				// response is reported as RESULT_IOERROR.
				if(bbl == null){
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
			if(proDialog != null){
				proDialog.dismiss();
			}
			// A later page that fails takes its progress row off, and the next scroll asks for it again.
			if(adapter != null && (result == Constant.RESULT_IOERROR || StringUtils.isNotBlank(bbl.error))){
				adapter.gymList.remove(adapter.gymList.size() - 1);
				adapter.notifyDataSetChanged();
				// For example, a failed request at from 10 sets from back to 0, so the next scroll
				// asks for offset 10 again.
				from -= maxnum;
				scrollToLoad = true;
			}
			
			if(result == Constant.RESULT_IOERROR){
				Log.e(TAG, "GetRegionListTask failure!");
				showDialog(Constant.NETWORK_ERROR);
			}else{
				// Returning here skips initFavoriteList, so the progress row already removed above
				// is not removed a second time.
				if(StringUtils.isNotBlank(bbl.error)){
					showErrorDialog(FavoriteGymnasiumActivity.this, bbl.error);
					return;
				}
				
				initFavoriteList(bbl);
			}
			
		}		
	}
	
	class ViewHolder{
		RelativeLayout mainLayout;
		TextView gymNameTxt;
		TextView gymAddTxt;
		LinearLayout itemLayout;
		ProgressView proView;
	}
	
	class FavoriteAdapter extends BaseAdapter{
		public List<GymDetailModel> gymList;
		/**
		 * A single holder field reused across calls; each getView sets it from the recycled view's
		 * tag or from a new inflation.
		 */
		private ViewHolder holder;
		
		public FavoriteAdapter(List<GymDetailModel> gymList){
			this.gymList = gymList;
		}
		@Override
		public int getCount() {
			return gymList.size();
		}

		@Override
		public Object getItem(int position) {
			return gymList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GymDetailModel gym = gymList.get(position);
			if(convertView != null){
				holder = (ViewHolder)convertView.getTag();
			}else{
				convertView = inflater.inflate(R.layout.favorite_item, null);
				holder = new ViewHolder();
				holder.proView = (ProgressView)convertView.findViewById(R.id.bottom_progressView);
				holder.gymNameTxt = (TextView)convertView.findViewById(R.id.favorite_gym_name);
				holder.gymAddTxt = (TextView)convertView.findViewById(R.id.fovarite_gym_address);
				holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.favorite_item_main_layout);
				holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.favorite_item_layout);
			}
			//初始化
			if(StringUtils.isBlank(gym.venueName)){
				holder.mainLayout.setVisibility(View.GONE);
				holder.proView.setVisibility(View.VISIBLE);
			}else{
				holder.mainLayout.setVisibility(View.VISIBLE);
				holder.proView.setVisibility(View.GONE);
				holder.gymNameTxt.setText(gym.venueName);
				holder.gymAddTxt.setText(gym.address);
			}
			//是否可以预定
			if("true".equals(gym.booking)){
				holder.gymNameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_book, 0);
				holder.gymNameTxt.setCompoundDrawablePadding(dip2px(FavoriteGymnasiumActivity.this,5f));
			}else{
				holder.gymNameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			// The tag is set on every call, so a freshly inflated view stores its new holder for
			// later reuse.
			convertView.setTag(holder);
			return convertView;
		}
		
	}
	
	// 根据手机的分辨率从 dip 转为 px
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel; for example, 5dp at density
		// 1.5 gives 7.5 + 0.5 = 8.0, returned as 8.
		return (int) (dpValue * scale + 0.5f);
	}
	
}
