// Stand-in for the iflytek ad SDK's click handler (not served): one per context; records what it is handed.
package com.iflytek.voiceads.c;

import android.app.Activity;
import android.content.Context;

class a {
	final Context context;
	String adId, params;
	Activity activity;
	private static a instance;

	private a(Context context) {
		this.context = context;
	}

	static a a(Context context) {
		if (instance == null || instance.context != context)
			instance = new a(context);
		return instance;
	}

	void a(String adId) {
		this.adId = adId;
	}

	void a(Activity activity, String params) {
		this.activity = activity;
		this.params = params;
	}
}
