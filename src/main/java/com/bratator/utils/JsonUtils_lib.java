package com.bratator.utils;

/** Same GET as JsonUtils.request. */
public class JsonUtils_lib {

	public static String request(String url) {
		return JsonUtils.request(url);
	}
}
