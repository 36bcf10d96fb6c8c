/*
 * Opens a token-type authorize page in a WebView and reads the signed-in user id from the address
 * of a finished page, without keeping the access token. RequestTokenTask adds the app key to the
 * URL and posts the load, with no network call of its own. After every finished page,
 * OAuthWebViewClient runs getTaoBaoUserId on the page address. When that yields a non-empty id,
 * the activity returns it with the TAOBAO_AUTH flag and closes.
 */
package com.fenmerix.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;

/**
 * 淘宝授权Activity
 * 从回调地址中获取用户ID，access_token不保存
 *
 */
public class AuthorizeTaoBaoActivity extends BaseActivity {

	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;
	private WebView webView;
	private ProgressDialog mProgressDialog;
	private static final int TASK_SUCCESS=1;
	private static final int TASK_FAILURE=-1;
	/**
	 * RequestTokenTask appends client_id to this base address before it is loaded.
	 */
	private String url="https://oauth.taobao.com/authorize?response_type=token&view=wap";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_authorize);
		findViews();
		initViews();
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		webView = (WebView)findViewById(R.id.authorize);
	}
	
	private void initViews() {
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText("淘宝授权");
		nextBtn.setVisibility(View.INVISIBLE);
		
		webView.setWebViewClient(new OAuthWebViewClient());
		webView.getSettings().supportZoom();
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setInitialScale(25);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    	new RequestTokenTask().execute();
	}

	/***
	 * 
	 * 请求token
	 * 
	 */
	class RequestTokenTask extends AsyncTask<Integer,Void,Integer>{

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(AuthorizeTaoBaoActivity.this,
					"", "正在载入......", true);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP) {
						mProgressDialog.dismiss();  
						mProgressDialog = null; 
					}
					return false;
				}
			});
			
			
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Produces e.g. ...&view=wap&client_id= followed by the key from resources.
			url+="&client_id="+getResources().getString(R.string.taobao_app_key);
			// Posted because this runs on a worker thread and the WebView must be driven from its
			// own thread.
			webView.post(new Runnable() { public void run() { webView.loadUrl(url); } });
			// Always succeeds; nothing here can fail apart from an exception.
			return TASK_SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(TASK_SUCCESS==result){
				Log.e(TAG,"RequestTokenTask success");
			}else{
				Log.e(TAG,"RequestTokenTask failure");		
			}
			// The back key may already have dismissed and cleared the dialog.
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

		}	
	}
	
	
	public class OAuthWebViewClient extends WebViewClient {
	
	@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// No override of navigation; every URL gets the default handling.
			return super.shouldOverrideUrlLoading(view, url);
		}
	

		@Override
		public void onPageFinished(WebView view, String url) {
			// Returns null for an empty address and "" when the parameter is absent, so only an
			// address carrying a non-empty id ends the activity.
			String UserId=getTaoBaoUserId(url);
			if(StringUtils.isNotEmpty(UserId)){
				Intent intent=new Intent();
				intent.putExtra("USER_ID", UserId);
				intent.putExtra("FLAG_SNS",Constant.TAOBAO_AUTH);
				setResult(RESULT_OK,intent);
				finish();
			}
			super.onPageFinished(view, url);

		}
	
	
	@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		

}
	
	
	/**
	 * Takes the text after "&taobao_user_id=" up to the next '&' or the end, e.g.
	 * "...#a=1&taobao_user_id=42&x=y" gives "42"; the leading '&' is required, so the parameter is
	 * not found when it comes first after '?' or '#'.
	 */
	private String getTaoBaoUserId(String response){
		String UserId="";
		String USERID="&taobao_user_id=";
		if(StringUtils.isEmpty(response)){
			UserId=null;
		}else if(response.contains(USERID)){
			String str=response.substring(response.indexOf(USERID)+USERID.length());
			int size=str.length();
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<size;i++){
				Character c=str.charAt(i);
				if(c.equals('&')){
					break;
				}
				sb.append(str.charAt(i));
			}
			UserId=sb.toString();
		}
		return UserId;
	}
	
	/**
	 * Same scan as getTaoBaoUserId but for "&taobao_user_nick=", returning null on empty input and
	 * "" when the marker is missing.
	 */
	private String getTaoBaoUserNick(String response){
		String UserNick="";
		String USERNICK="&taobao_user_nick=";
		if(StringUtils.isEmpty(response)){
			UserNick=null;
		}else if(response.contains(USERNICK)){
			String str=response.substring(response.indexOf(USERNICK)+USERNICK.length());
			int size=str.length();
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<size;i++){
				Character c=str.charAt(i);
				if(c.equals('&')){
					break;
				}
				sb.append(str.charAt(i));
			}
			UserNick=sb.toString();
		}
		
		return UserNick;
		
	}
	

}
