// Stand-in for the OAuth 1 client (com.cangol.oauth1.OAuthService). It talks to no network: the
// request token comes from the app key, the access token, secret and user id from the request token
// and the verifier the provider's page hands back (the host's part: the snsoauth://callback URL),
// and the pushes take the message and return.
package com.cangol.oauth1;

import java.util.HashMap;

public abstract class OAuthService {
	private final String appKey;

	protected OAuthService(String appKey, String appSecret) {
		this.appKey = appKey;
	}

	public OAuthToken getRequestToken() {
		return new OAuthToken("request_" + appKey, "request_secret_" + appKey, null);
	}

	/** Null without a request token or a verifier. */
	public OAuthToken getAccessToken(OAuthToken requestToken, String verifier) {
		if (requestToken == null || verifier == null || verifier.length() == 0) {
			return null;
		}
		return new OAuthToken("access_" + verifier + "_" + requestToken.getToken(), "access_secret_" + verifier,
				"uid_" + verifier);
	}

	public void pushMsg(HashMap<String, String> params, OAuthToken token) {
	}

	public void pushPicMsg(HashMap<String, String> params, OAuthToken token) {
	}
}
