/*
 * Builds the about screen: it expands the intro text into paragraphs, appends the app version to
 * its label and wires four rows. A single click listener shared by all four rows switches on the
 * view id. Two rows open the dialer with the number shown in their TextView, and two open the
 * address shown in theirs.
 */
package com.fenmerix.more;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;

public class MoreAboutUsActivity extends BaseActivity {
	
	public static final String TAG = MoreAboutUsActivity.class.getSimpleName();
	
	private RelativeLayout shTelRl;
	private RelativeLayout qgTelRl;
	private RelativeLayout internetRl;
	private RelativeLayout wapRl;
	
	private TextView aboutGewara;
	private TextView shTel;
	private TextView qgTel;
	private TextView internet;
	private TextView wap;
	private TextView versionTxt;
	private MOnClickListener mOnClick;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_us);
		findViews();
		initViews();
	}
	
	
	private void findViews(){
		// One listener instance serves all four rows and tells them apart by view id.
		mOnClick = new MOnClickListener();
		versionTxt=(TextView) findViewById(R.id.versionTxt);
		aboutGewara = (TextView) findViewById(R.id.aboutGewara);
		shTelRl = (RelativeLayout) findViewById(R.id.shTelRl);
		shTelRl.setOnClickListener(mOnClick);
		qgTelRl = (RelativeLayout) findViewById(R.id.qgTelRl);
		qgTelRl.setOnClickListener(mOnClick);
		internetRl = (RelativeLayout) findViewById(R.id.internetRl);
		internetRl.setOnClickListener(mOnClick);
		wapRl = (RelativeLayout) findViewById(R.id.wapRl);
		wapRl.setOnClickListener(mOnClick);
		shTel = (TextView) findViewById(R.id.shTel);
		qgTel = (TextView) findViewById(R.id.qgTel);
		internet = (TextView) findViewById(R.id.internet);
		wap = (TextView) findViewById(R.id.wap);
	}
	
	private void initViews(){
		// Each Html.fromHtml("<br/>") adds a line break; joining it into a String keeps the break
		// as plain text, so the intro becomes tab-indented paragraphs separated by blank lines.
		aboutGewara.setText(Html.fromHtml("<br/>")+"\t"+aboutGewara.getText()+
				Html.fromHtml("<br/>")+Html.fromHtml("<br/>")+"\t"+getString(R.string.more_account_us_content4)+
				Html.fromHtml("<br/>")+Html.fromHtml("<br/>")+"\t"+ getString(R.string.more_account_us_content5)+
				Html.fromHtml("<br/>"));
		PackageManager pm=getPackageManager();
		PackageInfo pi;
		try {
			// Appends the version name to the label text from the layout; if the package lookup
			// fails, the label is left as it was and the stack trace is printed.
			pi = pm.getPackageInfo(getPackageName(), 0);
			versionTxt.setText(versionTxt.getText()+pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	class MOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			Intent intent = null;
			String str;
			switch(v.getId()){
			case R.id.shTelRl :
				str = shTel.getText().toString();
				// ACTION_DIAL opens the dialer with the displayed number filled in; it does not
				// place the call.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
				break;
			case R.id.qgTelRl :
				str = qgTel.getText().toString();
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
				break;
			case R.id.internetRl :
				str =internet.getText().toString();
				// The displayed text is parsed as a URI exactly as shown.
				intent = new Intent(Intent.ACTION_VIEW,Uri.parse(str));
				break;
			case R.id.wapRl :
				str =wap.getText().toString();
				intent = new Intent(Intent.ACTION_VIEW,Uri.parse(str));
				break;
			}
			startActivity(intent);
		}
	}
	
}
