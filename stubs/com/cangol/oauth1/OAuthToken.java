// Stand-in for the OAuth 1 client (com.cangol.oauth1.OAuthToken): a token, its secret and the
// user it belongs to.
package com.cangol.oauth1;

public class OAuthToken {
	private final String token;
	private final String secret;
	private final String userId;

	public OAuthToken(String token, String secret, String userId) {
		this.token = token;
		this.secret = secret;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}

	public String getUserId() {
		return userId;
	}
}
