// Stand-in for the iflytek ad SDK's click tracker (not served): context, tracking URL lists and ad id; a() puts the click id into the URLs.
package com.iflytek.voiceads.c;

import android.content.Context;

import org.json.JSONArray;

class t {
	static final String CLICK_ID = "__CLICK_ID__";
	Context b;
	JSONArray c, d, e;
	String f;

	boolean a(JSONArray urls, JSONArray out, String clickid) {
		if (urls == null)
			return false;
		for (int i = 0; i < urls.length(); i++) {
			String u = urls.optString(i, null);
			if (u == null)
				return false;
			out.put(u.replace(CLICK_ID, clickid));
		}
		return true;
	}
}
