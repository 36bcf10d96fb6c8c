/*
 * Blocking HTTP helpers that the rest of the app builds on. makeHTTPRequest encodes the
 * parameters, POSTs them to the rewritten url and buffers the reply with read. rewriteUrl and read
 * are also used by MImageLoader, MoreHelpActivity and HttpUtil.
 */
package com.fenmerix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Every request of the app goes through here: the parameters are POSTed as a UTF-8 form, the call
 * waits for the reply and hands it to the listener on the calling thread before it returns.
 * <p>
 * ParserParams returns a HashMap copy of the parameters; the copy is what is sent, so keys put into
 * the old map after the call are not sent.
 * <p>
 * When the system property api.server is set (e.g. http://127.0.0.1:8808), the scheme, host and
 * port of every request URL are replaced by it.
 */
public class CommHttpClientUtil {

	public static interface OnResponseReceivedListener {
		/**
		 * The stream is an in-memory copy, so it stays readable after the connection is closed.
		 */
		void onResponseReceived(InputStream response, int requestID);
	}

	public CommHttpClientUtil() {
	}

	public static HashMap<String, String> ParserParams(Map<String, String> params) {
		// A null map throws NullPointerException.
		return new HashMap<String, String>(params);
	}

	/**
	 * The url with its scheme, host and port replaced by api.server when that is set, else as is.
	 */
	public static String rewriteUrl(String url) {
		String server = System.getProperty("api.server");
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int path = url.indexOf('/', scheme + 3);
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return path < 0 ? server : server + url.substring(path);
	}

	/**
	 * extra is null at every call site. Parameters whose value is null are not sent. No connection
	 * or an error status is an IOException.
	 */
	public void makeHTTPRequest(String url, Map<String, String> params, Object extra,
			OnResponseReceivedListener listener, int requestID) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Entries with a null key are skipped as well.
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				// Example: {a=1, b=x y} gives "a=1&b=x+y"; the order follows the map's iteration.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(rewriteUrl(url)).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(Constant.SO_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws an IOException for an error status, so the listener only ever
			// sees successful replies.
			byte[] bytes = read(conn.getInputStream());
			if (listener != null) {
				// The listener runs before disconnect, and anything it throws leaves this method.
				listener.onResponseReceived(new ByteArrayInputStream(bytes), requestID);
			}
		} finally {
			conn.disconnect();
		}
	}

	/** The whole stream, which is then closed. */
	public static byte[] read(InputStream is) throws IOException {
		// The stream is closed on success and on failure. An empty stream gives an empty array.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}
}
