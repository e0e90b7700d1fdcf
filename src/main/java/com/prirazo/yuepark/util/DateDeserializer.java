package com.prirazo.yuepark.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer {
	/**
	 * The time as "yyyy-MM-dd HH:mm:ss", the form the server's times take.
	 */
	public static String showDateLog(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
	}
}
