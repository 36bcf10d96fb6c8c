/*
 * Shows a service page in a WebView, with its address first passed through
 * CommHttpClientUtil.rewriteUrl. Links tapped in the page load in the same view, and the progress
 * bar is hidden once loading reaches 100.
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

public class MoreAboutServiceActivity extends BaseActivity{
	
	public static final String TAG = MoreAboutServiceActivity.class.getSimpleName();
	private WebView serviceView;
	private ProgressBar servicePb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_service);
		findViews();
		initViews();
	}
	
	private void findViews(){
		serviceView = (WebView) findViewById(R.id.service_view);
		servicePb = (ProgressBar) findViewById(R.id.service_pb);
	}
	
	private void initViews(){
		serviceView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		serviceView.loadUrl(CommHttpClientUtil.rewriteUrl("https://m.fitness-app.example/service.xhtml"));
		serviceView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(android.webkit.WebView view,
					int newProgress) {
				// The bar is hidden only at exactly 100 and is never shown again for later links.
				if(100 == newProgress){
					servicePb.setVisibility(View.GONE);
				}
			};
		});
	}

}
