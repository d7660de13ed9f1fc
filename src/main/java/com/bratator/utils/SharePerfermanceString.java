package com.bratator.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** One preferences file per appid; a missing key reads as "" (or false). */
public class SharePerfermanceString {

	private SharedPreferences preferences;

	public SharePerfermanceString(Context context, String appid) {
		preferences = context.getSharedPreferences("user_" + appid, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
