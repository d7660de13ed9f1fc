// Stand-in for the iflytek ad SDK's log helper (not served): writes to android.util.Log.
package com.iflytek.voiceads.g;

import android.content.Context;
import android.util.Log;

public class l {
	public static void a(Context context, String msg, int level) {
		Log.println(level, "Ad_Android_SDK", msg);
	}

	public static void c(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void f(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void g(String tag, String msg) {
		Log.e(tag, msg);
	}
}
