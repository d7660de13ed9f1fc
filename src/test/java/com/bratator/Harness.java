package com.bratator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.bratator.activity.useractivities.UserLoginActivity;
import com.bratator.entity.SystemConstant;
import com.bratator.entity.UserConn;
import com.bratator.utils.MD5;

import cn.pedant.SweetAlert.SweetAlertDialog;
import igasserver.Server;

/** Shared set-up of the tests: the server replacement in-process, waiting, typing and clicking. */
public class Harness {

	public static Server server;

	/** Starts the server once (per sandbox) on a free port and points the app's server.url at it. */
	public static Server server() {
		if (server == null) {
			server = Server.start(0);
		}
		System.setProperty("server.url", "http://localhost:" + server.port());
		return server;
	}

	/** Points server.url where no server answers, takes the step, waits until the condition holds, then points it back. */
	public static void serverDown(Runnable step, Callable<Boolean> until) throws Exception {
		System.setProperty("server.url", "http://localhost:1");
		step.run();
		waitFor(until);
		server();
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

	/** A fresh registered phone with the password "abc123". */
	public static String registered() {
		String phone = String.valueOf(13700000000L + System.nanoTime() % 100000000L);
		assertEquals("1", UserConn.reg(new String[] { phone, MD5.hexdigest(phone + "abc123"),
				SystemConstant.DIVICEID, SystemConstant.GASAPPID }));
		return phone;
	}

	/** A fresh user logged in through the login screen (preferences of appid "20" filled); returns the phone. */
	public static String loggedIn() throws Exception {
		String phone = registered();
		final Activity login = Robolectric.buildActivity(UserLoginActivity.class,
				intent(UserLoginActivity.class, SystemConstant.APPIDNAMEExtra, SystemConstant.GASAPPID)).setup().get();
		type(login, R.id.loginphone_edit, phone);
		type(login, R.id.loginpassword_edit, "abc123");
		click(login, R.id.login_btn);
		waitFor(() -> login.isFinishing());
		return phone;
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static BaiduMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
	}

	/** The rows a list shows below its headers (a pull-to-refresh list's row 0 is its pull header). */
	public static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** Waits for the next screen the activity starts. */
	public static Intent next(Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next screen the activity started, checked to be cls. */
	public static Intent next(Activity activity, Class<?> cls) {
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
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

	/** Message of the newest AlertDialog, or null. */
	public static String dialogMessage() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Sends the code for the phone on a SendSMS-like screen and types it in; returns the next screen. */
	public static Intent smsCode(final Activity sms, final String phone) throws Exception {
		checkCode(sms, phone);
		return next(sms);
	}

	/** Sends the code for the phone on a SendSMS-like screen, checks a wrong code is refused, then sends the right one. */
	public static void checkCode(final Activity sms, final String phone) throws Exception {
		type(sms, R.id.sendsmsphone_edit, phone);
		click(sms, R.id.sendidentity_btn);
		waitFor(() -> server.state.code(phone) != null);
		String code = server.state.code(phone);
		type(sms, R.id.sendsmsidentity_edit, code.equals("000000") ? "111111" : "000000");
		click(sms, R.id.sendsmsnext_btn);
		waitFor(() -> "验证失败".equals(dialogMessage()));
		type(sms, R.id.sendsmsidentity_edit, code);
		click(sms, R.id.sendsmsnext_btn);
	}
}
