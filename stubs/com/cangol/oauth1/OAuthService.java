// Stand-in for the OAuth 1 client (com.cangol.oauth1.OAuthService). It talks to no network: the
// request token comes from the app key, the access token, secret and user id from the request token
// and the verifier the provider's page hands back (the host's part: the snsoauth://callback URL),
// and the pushes keep the message, as the service's timeline would show it, in pushed.
package com.cangol.oauth1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class OAuthService {
	/** Every message pushed, oldest first: {the service, the message's parameters, the token}. */
	public static final List<Object[]> pushed = Collections.synchronizedList(new ArrayList<Object[]>());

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
		pushed.add(new Object[] { this, params, token });
	}

	public void pushPicMsg(HashMap<String, String> params, OAuthToken token) {
		pushed.add(new Object[] { this, params, token });
	}
}
