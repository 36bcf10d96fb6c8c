/*
 * Collects a feedback message and a contact email, checks them and posts them to a server.
 * onCreate reads the account name from app.session and fills in the email field when that name is
 * itself an email address. The send button checks, in order, that the body is not blank, that the
 * email is not blank and that it is well formed; it shows an alert at the first failure, and
 * otherwise starts SendComplainTask. The task shows a progress dialog, posts the form and parses
 * the reply into the shared feed field. It then maps the outcome to a Constant result code, which
 * onPostExecute turns into a network-error dialog, a success alert that finishes the activity, or
 * the server's own error text.
 */
package com.fenmerix.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.util.CommHttpClientUtil;
import com.fenmerix.util.Constant;
import com.fenmerix.util.StringUtils;
import com.fenmerix.xml.SaxParserUtil;
import com.fenmerix.xml.model.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 投诉与意见更多页面
 */
public class MoreComplainActivity extends BaseActivity {
	
	public static final String TAG = MoreComplainActivity.class.getSimpleName();
	
	private String username;
	private Button backBtn, nextBtn;
	private EditText complainContentET; //反馈内容
	private EditText emailET; 
	private TextView topTitle; 
	
	/**
	 * Filled by the response listener in doInBackground and read in onPostExecute to show the
	 * server's error message.
	 */
	private Feed feed;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so it only exists while a send is in
	 * progress.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_send_complain);
		
		username = (String) app.session.get("user_account");
		
		findViews();
		
		initViews();
	}
	
	private void findViews(){
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		complainContentET = (EditText) findViewById(R.id.more_complain_content);
		emailET = (EditText) findViewById(R.id.more_complain_email);
	}
	
	private void initViews(){
		// The field is filled in only when the account name passes checkEmail; an account that is
		// not an email address leaves it empty.
		if (StringUtils.isNotBlank(username) && StringUtils.checkEmail(username)) {
			emailET.setText(username);
		}
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText(R.string.more_advise);
		nextBtn.setText("发送");
		nextBtn.setTextColor(Color.WHITE);
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String body = complainContentET.getText().toString();
				if (StringUtils.isBlank(body)) {
					new AlertDialog.Builder(MoreComplainActivity.this)
						.setTitle(R.string.exit_title)
						.setMessage(getString(R.string.more_complain_content))
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
						.show();
				} else {
					final String email = emailET.getText().toString();
					if (StringUtils.isBlank(email)) {
						new AlertDialog.Builder(MoreComplainActivity.this)
							.setTitle(R.string.exit_title)
							.setMessage(getString(R.string.more_complain_requied_email))
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							})
							.show();	
					} else if (!StringUtils.checkEmail(email)) {
						new AlertDialog.Builder(MoreComplainActivity.this)
							.setTitle(R.string.exit_title)
							.setMessage(getString(R.string.more_complain_emailformat_error))
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							})
							.show();	
						// A malformed address is cleared after the alert so the user has to type
						// it again.
						emailET.setText("");
					}else{
						/**发送投诉与建议给后台*/
						try {
							// The argument order matters: doInBackground reads the email from
							// params[0], the body from params[1] and the phone type from
							// params[2].
							new SendComplainTask().execute(email, body, "android");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	class SendComplainTask extends AsyncTask<String, Void, Integer>{
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MoreComplainActivity.this, 
					getString(R.string.send_wala_title), 
					getString(R.string.send_wala_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			/**拼装参数*/
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			// encryptCode is the MD5 of the key string followed directly by the secret string, and
			// it is sent alongside the plain key.
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_KEY" + "YOUR_APP_SECRET"));
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) BaseActivity.app.session.get("version"));
			postdata.put("email", params[0]);
			postdata.put("body", params[1]);
			postdata.put("tag", "gym");
			postdata.put("apptype", "gym");
			postdata.put("phonetype", params[2]);
			/**发送请求*/
			feed = null;
			try {
				httpUtil.makeHTTPRequest("https://api.appserver.example/api/mobile/addComplain.xhtml", postdata, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					@Override
					public void onResponseReceived(InputStream is, int statusCode) {
						if (is != null) {
							feed = (Feed) SaxParserUtil.getParseObject(
									Feed.class, Feed.getParserPropertyMap(), "data", is);
						}
					}

				}, 1);
				
				// no response was parsed: treat as a network error
				if (feed == null) {
					return Constant.RESULT_IOERROR;
				}
				// A reply that parsed but carries an error means the server rejected the request;
				// onPostExecute shows feed.error as the alert text.
				if (feed.error != null) {
					return Constant.RESULT_FAILURE;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return Constant.RESULT_IOERROR;
			} 
			
			return Constant.RESULT_SUCCESS;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			// This dismiss relies on onPreExecute having created the dialog, since that always
			// runs before this callback.
			progressDialog.dismiss();
			progressDialog = null;
			
			if (result == Constant.RESULT_IOERROR) {
				// Failed requests and replies that could not be parsed both end here, because both
				// return RESULT_IOERROR.
				showDialog(Constant.NETWORK_ERROR);
			}else{
				if (result == Constant.RESULT_SUCCESS) {
					new AlertDialog.Builder(MoreComplainActivity.this)
						.setTitle(R.string.exit_title)
						.setMessage(R.string.more_complain_send_success)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								// The activity closes only after the user confirms the success
								// alert.
								finish();
							}
						})
						.show();
					// Both fields are cleared as soon as the alert is shown, before the user
					// confirms it.
					complainContentET.setText("");
					emailET.setText("");
					
				} else if (result == Constant.RESULT_FAILURE) {
					new AlertDialog.Builder(MoreComplainActivity.this)
					.setTitle(R.string.exit_title)
					.setMessage(feed.error)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
					.show();	
				}
				
				// Called only on the non-network-error branch; the RESULT_IOERROR path returns
				// without it.
				super.onPostExecute(result);
			}
		}
	}
}
