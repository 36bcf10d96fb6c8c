/*
 * Shows a menu screen whose two rows open the about-us screen and the service-terms page. The
 * header's back and next buttons are hidden, and each row's click listener starts its target
 * activity.
 */
package com.fenmerix.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;

public class MoreAboutGwActivity extends BaseActivity{
	private Button backBtn,nextBtn;
	private TextView topTitle;
	private RelativeLayout aboutUsRL;
	private RelativeLayout serviceRL;
	/**
	 * Shared by both listeners and overwritten on each click.
	 */
	private Intent intent;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_gw);
		findViews();
		initViews();
	}
	
	private void findViews(){
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		aboutUsRL = (RelativeLayout) findViewById(R.id.more_abount_gw_us);
		serviceRL = (RelativeLayout) findViewById(R.id.more_abount_gw_service);
	}
	
	private void initViews(){
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.more_about_gw);
		nextBtn.setVisibility(View.INVISIBLE);
		
		aboutUsRL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(MoreAboutGwActivity.this,MoreAboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		serviceRL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(MoreAboutGwActivity.this,MoreAboutServiceActivity.class);
				startActivity(intent);
			}
		});
	}
}
