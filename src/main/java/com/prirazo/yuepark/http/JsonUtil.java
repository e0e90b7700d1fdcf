package com.prirazo.yuepark.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Parses a reply into the parser's class; a body that does not parse gives null.
 */
public class JsonUtil {
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
