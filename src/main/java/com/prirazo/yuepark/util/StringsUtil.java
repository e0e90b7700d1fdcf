package com.prirazo.yuepark.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringsUtil {
	/**
	 * Percent-encodes each query value (UTF-8), so Chinese text, spaces and commas travel intact.
	 * A value its caller already encoded (free text that may hold '&' or '=') is encoded once, not
	 * twice. The part before '?' and the keys are left as they are.
	 */
	public static String urlParse(String url) {
		int start = url.indexOf('?');
		if (start < 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, start + 1));
		String[] pairs = url.substring(start + 1).split("&", -1);
		for (int i = 0; i < pairs.length; i++) {
			if (i > 0) {
				sb.append('&');
			}
			int eq = pairs[i].indexOf('=');
			if (eq < 0) {
				sb.append(pairs[i]);
				continue;
			}
			try {
				sb.append(pairs[i], 0, eq + 1).append(URLEncoder.encode(URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(pairs[i]);
			}
		}
		return sb.toString();
	}
}
