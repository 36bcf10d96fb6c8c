// Stand-in for the OAuth 1 client (com.cangol.oauth1.OAuthUtils).
package com.cangol.oauth1;

import android.net.Uri;

public class OAuthUtils {

	/** {oauth_token, oauth_verifier} from the query of a callback URL; null where one is absent. */
	public static String[] parse(String url) {
		Uri uri = Uri.parse(url);
		return new String[] { uri.getQueryParameter("oauth_token"), uri.getQueryParameter("oauth_verifier") };
	}
}
