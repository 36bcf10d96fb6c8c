/*
 * Help screen: loads the help page through rewriteUrl into a WebView and keeps every followed link
 * in that same WebView. A progress bar stays visible until loading reports 100.
 */
package com.fenmerix.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.xml.ApiContants;

/**
 * 帮助中心: the help page (ApiContants.SERVICE) in a WebView, as MoreAboutServiceActivity shows
 * its page.
 */
public class MoreHelpActivity extends BaseActivity{
	
	/**
	 * Hides BaseActivity's instance TAG with a static one of the same value.
	 */
	public static final String TAG = MoreHelpActivity.class.getSimpleName();
	private WebView helpView;
	private ProgressBar helpPb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_help);
		findViews();
		initViews();
	}
	
	private void findViews(){
		helpView = (WebView) findViewById(R.id.service_view);
		helpPb = (ProgressBar) findViewById(R.id.service_pb);
	}
	
	private void initViews(){
		helpView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		helpView.loadUrl(CommHttpClientUtil.rewriteUrl(ApiContants.SERVICE));
		helpView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(android.webkit.WebView view,
					int newProgress) {
				// Hidden only at exactly 100. Progress after that, for a followed link, does not
				// show the bar again.
				if(100 == newProgress){
					helpPb.setVisibility(View.GONE);
				}
			};
		});
	}

}
