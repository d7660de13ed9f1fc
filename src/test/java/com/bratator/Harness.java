package com.bratator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import igasserver.Server;

/** Shared set-up of the job tests: the server replacement in-process, waiting, typing and clicking. */
public class Harness {

	public static Server server;

	/** Starts the server once on a free port and points the app's server.url at it. */
	public static Server server() {
		if (server == null) {
			server = Server.start(0);
			System.setProperty("server.url", "http://localhost:" + server.port());
		}
		return server;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			Thread.sleep(30);
		}
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Title of the newest SweetAlert dialog, or null. */
	public static String sweetTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof SweetAlertDialog ? ((SweetAlertDialog) d).getTitleText() : null;
	}

	public static Intent intent(Class<?> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}
}
