/*
 * One-shot HTTP call for callers that pass a Bundle. It builds the query string, appends it to the
 * url for GET or writes it as the body otherwise, and returns the reply decoded in the given
 * charset.
 */
package com.fenmerix.util;

import android.os.Bundle;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {

	/**
	 * Sends params (GET in the query, otherwise as a form body) and returns the reply text, or ""
	 * on failure.
	 */
	public static String openUrl(String url, String method, Bundle params, String charset) {
		HttpURLConnection conn = null;
		try {
			StringBuilder query = new StringBuilder();
			// A null Bundle throws here and ends as "". Values go through String.valueOf, so a
			// null value is sent as "null".
			for (String key : params.keySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(key, charset)).append('=')
						.append(URLEncoder.encode(String.valueOf(params.get(key)), charset));
			}
			if ("GET".equalsIgnoreCase(method) && query.length() > 0) {
				// Joined with "?" or "&" depending on whether the url already has a query.
				url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			// The body is written in the given charset, and no Content-Type is set.
			if (!"GET".equalsIgnoreCase(method)) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(query.toString().getBytes(charset));
				os.close();
			}
			return new String(CommHttpClientUtil.read(conn.getInputStream()), charset);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
