/*
 * Fetches a URL with one GET and returns its body decoded as UTF-8, treating any non-200 status or
 * exception as null.
 */
package com.prirazo.yuepark.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The https path's plain GET: the body as text, or null when the request fails.
 */
public class HttpsClient {
	public static String getMethod(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Both connect and read waits use RequstClient's connection timeout.
			connection.setConnectTimeout(RequstClient.TimeoutConnection);
			connection.setReadTimeout(RequstClient.TimeoutConnection);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Stops when read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null return, so each connection is released.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
