/*
 * Shows an ad's title and loads its ad_url extra in a WebView with JavaScript and zoom enabled.
 * Links clicked in the page load in the same WebView, and the back key steps back through the
 * WebView's history before it closes the screen.
 */
package com.fenmerix.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;

/**
 * 点击广告条后显示详细信息界面
 */
public class Show_AD_in_WebView extends BaseActivity {
	private WebView web_view;
	private String url;
	private String ad_title;
	private TextView ad_title_txtView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.shouw_ad_url_xml);
		
		web_view = (WebView)findViewById(R.id.web_view);
		
		url = getIntent().getStringExtra("ad_url");
		ad_title = getIntent().getStringExtra("ad_title");
		
		ad_title_txtView = (TextView)findViewById(R.id.ad_title_txt);
		ad_title_txtView.setText(ad_title);
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.loadUrl(url);
		
		web_view.getSettings().setSupportZoom(true);
		
		// Loading the clicked URL in the view and returning true keeps every navigation inside
		// this WebView.
		web_view.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                if (event.getAction() == KeyEvent.KEYCODE_BACK) {
                    view.goBack();
                    return true;
                }
                return super.shouldOverrideKeyEvent(view,event);
            }
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both cases: it goes one page back while history exists, and it
		// finishes the activity only from the first page.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(web_view.canGoBack()){
				web_view.goBack();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
