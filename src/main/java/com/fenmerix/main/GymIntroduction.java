/*
 * Displays a gym's name as plain text and its description rendered from HTML, both taken from the
 * name and info extras of the launching Intent.
 */
package com.fenmerix.main;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;

/**
 * 健身房介绍界面
 */
public class GymIntroduction extends BaseActivity {
    private TextView gym_name;
    private String gymName;
    private TextView gym_info;
    private String gymInfo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gym_intro_xml);
        
        // initData must precede initViews so the extras are already in the fields. findViews only
        // has to run before initViews.
        initData();
        findViews();
        initViews();
    }

	private void initData() {
		gymName = getIntent().getStringExtra("name");
		gymInfo = getIntent().getStringExtra("info");
	}

	private void findViews() {
		gym_name = (TextView)findViewById(R.id.gym_name);
		gym_info = (TextView)findViewById(R.id.gym_info);
	}

	private void initViews() {
		gym_name.setText(gymName);
		gym_info.setText(Html.fromHtml(gymInfo));
	}
    
}
