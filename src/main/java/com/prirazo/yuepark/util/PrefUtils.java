package com.prirazo.yuepark.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved strings (login, search history) in one preferences file. YueparkApplication
 * gives it its context at start.
 */
public class PrefUtils {
	private static final String PREF_NAME = "yuepark";
	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	private static SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void removeString(String key) {
		prefs().edit().remove(key).commit();
	}
}
