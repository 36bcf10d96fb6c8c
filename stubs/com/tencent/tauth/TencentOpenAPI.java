// Stand-in for Tencent's login SDK (com.tencent.tauth.TencentOpenAPI): openid answers the callback
// at once with an OpenId derived from the access token; no network.
package com.tencent.tauth;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {

	public static void openid(String accessToken, Callback callback) {
		// Never calls onFail, unlike the SDK's network request.
		callback.onSuccess(new OpenId("openid_" + accessToken));
	}
}
