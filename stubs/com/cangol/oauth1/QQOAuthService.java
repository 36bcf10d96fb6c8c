// Stand-in for the OAuth 1 client (com.cangol.oauth1.QQOAuthService): see OAuthService.
package com.cangol.oauth1;

public class QQOAuthService extends OAuthService {

	public QQOAuthService(String appKey, String appSecret) {
		super(appKey, appSecret);
	}
}
