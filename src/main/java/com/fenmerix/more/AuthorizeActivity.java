/*
 * Runs an OAuth 1 sign-in for one of two microblog services inside a WebView and stores the
 * resulting access token. The FLAG_SNS extra picks the service; RequestTokenTask builds the
 * service object, fetches a request token and loads the authorize page. OAuthWebViewClient watches
 * navigations for the callback address and hands that URL to GetAccessTokenTask, which exchanges
 * it for an access token, saves it through saveAccessToken and finishes with the user id and flag
 * as the result. The tasks share the token, mOAuthService, snsFlag and url fields, so the
 * request-token step must complete before the access step can run.
 */
package com.fenmerix.more;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cangol.oauth1.OAuthService;
import com.cangol.oauth1.OAuthToken;
import com.cangol.oauth1.OAuthUtils;
import com.cangol.oauth1.QQOAuthService;
import com.cangol.oauth1.SinaOAuthService;
import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.util.Constant;

/***
 * 
 * 授权Activity
 * 
 * 
 */
public class AuthorizeActivity extends BaseActivity {

	public static final String TAG = AuthorizeActivity.class.getSimpleName();
	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;
	private WebView webView;
	private ProgressDialog mProgressDialog;
	/**
	 * Status codes returned by both tasks' doInBackground and compared in their onPostExecute.
	 */
	private static final int TASK_SUCCESS=1;
	private static final int TASK_FAILURE=-1;
	/**
	 * Holds the request token after RequestTokenTask; GetAccessTokenTask passes it to
	 * getAccessToken and then overwrites it with the access token, or with null on failure.
	 */
	private OAuthToken token;
	private OAuthService mOAuthService;
	/**
	 * Stays 0 when the intent has no FLAG_SNS extra; it picks the provider and is reused for the
	 * preference keys and the result extras.
	 */
	private int snsFlag=0;
	/**
	 * Authorize-page prefix chosen per provider; the request token value is appended to it before
	 * loading.
	 */
	private String url=null;
	private ProgressBar oauthPb;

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
		oauthPb =(ProgressBar)findViewById(R.id.oauth_pb); 
	}
	
	private void initViews() {
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.top_title_authorize);
		nextBtn.setVisibility(View.INVISIBLE);
		
		webView.setWebViewClient(new OAuthWebViewClient());
		webView.getSettings().supportZoom();
		webView.getSettings().setBuiltInZoomControls(true);
		// The argument is a percentage, so pages open at a quarter of their size until zoomed.
		webView.setInitialScale(25);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if(getIntent()!=null){
        	snsFlag=getIntent().getIntExtra("FLAG_SNS",0);
        	new RequestTokenTask().execute(snsFlag);
        }
	}

	/***
	 * 
	 * 请求token
	 * 
	 */
	class RequestTokenTask extends AsyncTask<Integer,Void,Integer>{

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(AuthorizeActivity.this,
					"", "正在请求授权......", true);
			// A released back key dismisses the dialog and nulls the field so onPostExecute skips
			// the dismiss; returning false lets the key pass on, and the task itself keeps
			// running.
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
			// A flag matching neither case leaves mOAuthService and token unset, so on the first
			// run the task reports failure without loading a page.
			switch(params[0]){
			case Constant.WEIBO_FLAG_SINA:
				mOAuthService=new SinaOAuthService(getString(R.string.sina_app_key),getString(R.string.sina_app_secret));
				token = mOAuthService.getRequestToken();
				url="https://api.t.sina.com.cn/oauth/authorize?oauth_token=";
				break;
			case Constant.WEIBO_FLAG_QQ:
				mOAuthService=new QQOAuthService(getString(R.string.qq_app_key),getString(R.string.qq_app_secret));
				token = mOAuthService.getRequestToken();
				url="https://open.t.qq.com/cgi-bin/authorize?oauth_token=";
				break;
			}
			int FLAG=TASK_FAILURE;
			if(token!=null){
				url+=token.getToken();
				// doInBackground runs on a worker thread, so the load is posted to the WebView's
				// own thread.
				webView.post(new Runnable() { public void run() { webView.loadUrl(url); } });
				FLAG=TASK_SUCCESS;			
			}
			return FLAG;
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
	

	/***
	 * 
	 * 授权返回
	 * 
	 */
	class GetAccessTokenTask extends AsyncTask<String, Void, Integer>{

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(AuthorizeActivity.this,
					"", "正在授权......", true);
			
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
		protected Integer doInBackground(String... params) {
			// The callback URL is split by OAuthUtils and its second element is sent with the
			// request token to obtain the access token.
			String[] result=OAuthUtils.parse(params[0]);	
			token=mOAuthService.getAccessToken(token,result[1]);
			int FLAG=TASK_FAILURE;
			if(token!=null){
				// Written from the worker thread, before onPostExecute reports the result.
				saveAccessToken(token,snsFlag);
				FLAG=TASK_SUCCESS;
			}
			return FLAG;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The result is set only on success; on failure the activity finishes without
			// setResult, so the caller gets the default canceled result.
			if(TASK_SUCCESS==result){
						Log.i(TAG,"GetAccessTokenTask success");
						Intent intent=new Intent();
						intent.putExtra("USER_ID", token.getUserId());
						intent.putExtra("FLAG_SNS",snsFlag);
						setResult(RESULT_OK,intent);
			}else{
					Log.i(TAG,"GetAccessTokenTask failure");		
			}
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			finish();
		}	
	}

	/**
	 * Preference keys carry the flag as a suffix, e.g. a flag of 2 writes AccessToken2,
	 * AccessSecret2 and AccessUserId2; the sync boolean is set only for the two known flags, and
	 * commit writes synchronously, which suits its call from the worker thread.
	 */
	public void saveAccessToken(OAuthToken token ,int snsFlag) {
		Log.i(TAG,"saveAccessToken");
		SharedPreferences sp = getSharedPreferences("Gewara", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		switch(snsFlag){
		case Constant.WEIBO_FLAG_SINA:
			editor.putBoolean("sync_sina",true);
			break;
		case Constant.WEIBO_FLAG_QQ:
			editor.putBoolean("sync_qq",true);
			break;
		}
		editor.putString("AccessToken"+snsFlag,token.getToken());
		editor.putString("AccessSecret"+snsFlag,token.getSecret());
		editor.putString("AccessUserId"+snsFlag,token.getUserId());
		editor.commit();
	}
		
	public class OAuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		     boolean ret = true;
		     // The callback is matched by substring; returning true keeps the WebView from loading
		     // that address while the exchange runs, and other URLs get the default handling.
		     if(url.contains("snsoauth://callback")) {
		    	 new GetAccessTokenTask().execute(url);	
		     }else{
		    	 ret = super.shouldOverrideUrlLoading(view, url);
		     }
		     return ret;
		 }
		
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			oauthPb.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The progress bar is shown for each page load and hidden again in onPageFinished.
			oauthPb.setVisibility(View.VISIBLE);
		}
		
				
	}

}
