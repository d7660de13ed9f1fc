package com.bratator.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** One preferences file for the app's user, whatever appid a screen passes; a missing key reads as "" (or false). */
public class SharePerfermanceString {

	private SharedPreferences preferences;

	public SharePerfermanceString(Context context, String appid) {
		preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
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
