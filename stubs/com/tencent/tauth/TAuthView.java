// Stand-in for Tencent's login SDK (com.tencent.tauth.TAuthView). The user's agreement on Tencent's
// page is the host's part: started with client_id and target, it broadcasts
// com.tencent.auth.BROWSER with raw, access_token and expires_in, as if the user agreed, and
// finishes. The token is derived from client_id; no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TAuthView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String accessToken = "token_" + getIntent().getStringExtra("client_id");
		// Fixed here, unlike Tencent, whose server sets the expiry.
		String expiresIn = "7776000";
		Intent intent = new Intent("com.tencent.auth.BROWSER");
		intent.setPackage(getPackageName());
		intent.putExtra("raw", "access_token=" + accessToken + "&expires_in=" + expiresIn);
		intent.putExtra("access_token", accessToken);
		intent.putExtra("expires_in", expiresIn);
		sendBroadcast(intent);
		finish();
	}
}
