/*
 * Shows a list of other apps that the user can open by tapping a row. On creation it reuses a list
 * cached in app.session under "moreApp"; if there is none, GetMoreAppListTask sends a request,
 * parses the XML reply into MoreAppList, turns each AppInfo into an AppItem appended to appList,
 * caches the list and refreshes the adapter. AppAdapter draws rows straight from appList, loading
 * icons through MImageLoader. The adapter, the click listener and the task all read the shared
 * appList field, so any change to it must be followed by notifyDataSetChanged on the main thread.
 */
package com.fenmerix.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.adapter.MImageLoader;
import com.fenmerix.model.AppInfo;
import com.fenmerix.model.AppItem;
import com.fenmerix.model.MoreAppList;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class MoreAppActivity extends BaseActivity {

	public static final String TAG = MoreAppActivity.class.getSimpleName();
	private ListView lvAppList;
	private AppAdapter appAdapter;
	private ArrayList<AppItem> appList;
	private LayoutInflater inflater;//layout 解析器
	private MImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_app_activity);
		imageLoader = new MImageLoader(app);
		findViews();
		initViews();
		
		// A list cached by an earlier visit in this session skips the network request entirely;
		// the cast relies on saveMoreApp being the only writer of this key.
		ArrayList<AppItem> appListRecord = (ArrayList<AppItem>) app.session.get("moreApp");
		if (appListRecord != null) {
			initMoreApp(appListRecord);
		}else {
			/**加载网络数据*/
			new GetMoreAppListTask().execute();
		}
	}

	private void findViews() {
		inflater = getLayoutInflater();
		lvAppList = (ListView) findViewById(R.id.lvAppList);
	}

	private void initViews() {
		// Starting with an empty list lets getCount return 0 until data arrives, so the adapter
		// can be attached before loading.
		appList = new ArrayList<AppItem>();
		appAdapter = new AppAdapter();
		lvAppList.setAdapter(appAdapter);
		lvAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Utils.Log("","clicked");
				// The id comes from getItemId, which returns the position, so it indexes appList
				// directly; tapping the third row gives id 2.
				String url = appList.get((int)id) .getAppURL();
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
	}
	/**将更多应用列表保存到会话中*/
	public void saveMoreApp(ArrayList<AppItem> moreApp){
		// A null list is not stored, so a value already in the session stays in place.
		if (moreApp != null) {
			app.session.put("moreApp", moreApp);
		}
	}
	
	private void initMoreApp(ArrayList<AppItem> moreApp){
		// The session's list object itself becomes appList, so later appends by the task also
		// change the cached list.
		appList = moreApp;
		appAdapter.notifyDataSetChanged();
	}
	
	class GetMoreAppListTask extends AsyncTask<String, Void, Integer>{
		/**
		 * Written by the response listener inside doInBackground and read in onPostExecute; it
		 * stays null when nothing was parsed.
		 */
		private MoreAppList moreAppList;
		private ProgressDialog proDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog only appears when no rows are shown yet; otherwise proDialog stays null,
			// which onPostExecute checks before dismissing.
			if (appList == null || appList.size() == 0) {
				proDialog = new ProgressDialog(MoreAppActivity.this);
				proDialog.setMessage("数据加载中");
				proDialog.show();
				proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						// Returning false leaves the key event unconsumed; Back only closes the
						// dialog, and the task keeps running.
						return false;
					}
				});
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("key", "YOUR_APP_KEY");
			parameterMap.put("apptype", "gym");
			parameterMap.put("osType", "ANDROID");
			parameterMap.put("version", "1.0");
			parameterMap.put("appVersion", (String) app.session.get("version"));
			// The map returned by ParserParams replaces the one built above and is what gets sent.
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				String url = "https://api.appserver.example/api/common/otherAppList.xhtml";
				comm.makeHTTPRequest(url, parameterMap, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream is, int statusCode) {
						if (is != null) {
							Serializer serializer = new Persister();
							try {
								// Passing false makes the Simple XML read non-strict, so reply
								// elements that MoreAppList does not map are ignored instead of
								// failing the parse.
								moreAppList = serializer.read(MoreAppList.class, is, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 1);
				// This check reads moreAppList right after the call, so it only sees a result that
				// the listener stored before makeHTTPRequest returned; a null stream or parse
				// error routes into the same 2222 path as a network failure.
				if (moreAppList == null) {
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
			// Code 5678 is only returned when moreAppList is non-null, so it can be dereferenced
			// here.
			if (result == 5678) {
				if (moreAppList.appInfoList != null) {
					for (int i = 0; i < moreAppList.appInfoList.size(); i++) {
						AppInfo appinfo = moreAppList.appInfoList.get(i);
						AppItem appitem = new AppItem();
						appitem.setAppIcon(appinfo.appLogo);
						appitem.setAppName(appinfo.appName);
						appitem.setAppSize(appinfo.appSize);
						appitem.setAppURL(appinfo.appUrl);
						// Rows are appended to the existing appList rather than replacing it.
						appList.add(appitem);
					}
				}
				// Saving happens even when appInfoList is null, so an empty result is cached and a
				// later onCreate makes no new request.
				saveMoreApp(appList);
				appAdapter.notifyDataSetChanged();
			}else if (result == 2222) {
				showErrorDialog(MoreAppActivity.this, "请求数据失败，请稍候再试");
			}
		}
	}
	
	class AppAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return appList.size();
		}

		@Override
		public Object getItem(int position) {
			return appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			view = inflater.inflate(R.layout.app_list_item, null);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.imgAppIcon);
			TextView tvAppName = (TextView) view.findViewById(R.id.tvAppName);
			TextView tvAppSize = (TextView) view.findViewById(R.id.tvAppSize);
			// Each row's text and icon come from appList at the same position that getItem
			// returns.
			tvAppName.setText(appList.get(position).getAppName());
			tvAppSize.setText(appList.get(position).getAppSize());
			Bitmap bm = imageLoader.getBitmap(appList.get(position).getAppIcon());
			imgIcon.setImageBitmap(bm);
			return view;
		}
	}

}
