package com.prirazo.yuepark.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MathsUtil {
	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits. Passwords travel this way.
	 */
	public static String GetMD5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Money with two decimals, e.g. "12.5" gives "12.50".
	 */
	public static String formatMoneyData(String money) {
		return new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * Minutes as a duration: "47分钟", or "1小时2分钟" from an hour on.
	 */
	public static String formateTime(String minutes) {
		int time = Integer.parseInt(minutes);
		if (time < 60) {
			return time + "分钟";
		}
		return time / 60 + "小时" + time % 60 + "分钟";
	}

	/**
	 * Adds the request's signature pair: a timestamp, then sign, the MD5 of the query's values
	 * (URL-decoded, in order, the timestamp's included), which the server checks.
	 */
	public static String getEncryptionValuePair(String url) {
		url += "&timestamp=" + System.currentTimeMillis();
		StringBuilder values = new StringBuilder();
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			try {
				values.append(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				values.append(pair.substring(eq + 1));
			}
		}
		return url + "&sign=" + GetMD5Code(values.toString());
	}
}
