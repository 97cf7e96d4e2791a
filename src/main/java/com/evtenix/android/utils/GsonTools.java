/*
 * Turns a JSON string into an instance of the given class with a new Gson each call, and returns
 * null instead of throwing when Gson rejects the text.
 */
package com.evtenix.android.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonTools {

	/**
	 * json转成对象；内容为空或解析失败时返回null
	 */
	public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
		try {
			return new Gson().fromJson(gsonString, cls);
		} catch (JsonParseException e) {
			// Gson's syntax errors extend JsonParseException, so malformed JSON ends up here as
			// well.
			return null;
		}
	}
}
