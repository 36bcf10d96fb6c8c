// Stand-in for the OAuth 1 client (com.cangol.oauth1.SinaOAuthService): see OAuthService.
package com.cangol.oauth1;

public class SinaOAuthService extends OAuthService {

	public SinaOAuthService(String appKey, String appSecret) {
		super(appKey, appSecret);
	}
}
