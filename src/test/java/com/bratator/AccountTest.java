/*
 * Drives the account screens end to end against the server replacement that Harness.server() sets
 * up before each test. Each test checks both what the screens show (dialogs, toasts, the next
 * started intent) and what ends up in the replacement's state and in the app's shared preferences.
 * The register and reset flows chain activities: each next screen is built from the Intent the
 * previous one started, so every step depends on the one before. Login, reset and logout-elsewhere
 * start from a phone that Harness.registered() has already put on the server. The preferences file
 * named SystemConstant.GASAPPID is shared ground: the app writes user id, token, phone and
 * password hash there, and the tests read or seed it.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.dialogMessage;
import static com.bratator.Harness.intent;
import static com.bratator.Harness.registered;
import static com.bratator.Harness.server;
import static com.bratator.Harness.smsCode;
import static com.bratator.Harness.type;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bratator.activities.AddMycarActivity;
import com.bratator.activity.useractivities.UserForgetpass_SendSMSActivity;
import com.bratator.activity.useractivities.UserForgetpass_SetPasswordActivity;
import com.bratator.activity.useractivities.UserLoginActivity;
import com.bratator.activity.useractivities.UserRegister_SendSMSActivity;
import com.bratator.activity.useractivities.UserRegister_SetNamePasswordActivity;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.entity.UserConn;
import com.bratator.service.LineoutActivity;
import com.bratator.service.LoginService;
import com.bratator.utils.MD5;
import com.bratator.utils.SharePerfermanceString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, reset the password, log in, the login watcher, UserConn. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Extra key under which the screens receive the application id; every test passes "20" as its
	 * value.
	 */
	static final String APPID = SystemConstant.APPIDNAMEExtra;
	Application app;
	/**
	 * Opens the same preferences file the screens write, so the assertions see the login data the
	 * app stored.
	 */
	SharePerfermanceString share;

	@Before
	public void setUp() {
		// Runs before anything else so the replacement is in place before any screen under test
		// sends a request.
		server();
		app = RuntimeEnvironment.getApplication();
		share = new SharePerfermanceString(app, SystemConstant.GASAPPID);
	}

	@Test
	public void register() throws Exception {
		// 13800000000 plus a nanoTime remainder below 100000000 gives an eleven-digit 138 number
		// that changes from run to run, so the server sees a phone that is not yet registered.
		final String phone = String.valueOf(13800000000L + System.nanoTime() % 100000000L);
		Activity sms = Robolectric.buildActivity(UserRegister_SendSMSActivity.class,
				intent(UserRegister_SendSMSActivity.class, APPID, "20")).setup().get();
		// Ten digits, one short of a mobile number, so the send button must refuse with the
		// invalid-phone dialog before any SMS step.
		type(sms, R.id.sendsmsphone_edit, "1380000000");
		click(sms, R.id.sendidentity_btn);
		assertEquals("请输入正确的手机号", dialogMessage());
		// smsCode completes the code step for the real phone and returns the Intent of the screen
		// started next.
		Intent next = smsCode(sms, phone);
		assertEquals(UserRegister_SetNamePasswordActivity.class.getName(), next.getComponent().getClassName());

		final Activity pass = Robolectric.buildActivity(UserRegister_SetNamePasswordActivity.class, next)
				.setup().get();
		type(pass, R.id.setpassword_edit, "abc123");
		type(pass, R.id.setagainpassword_edit, "abc124");
		// A mismatched confirmation must stop at the toast, with no registration sent.
		click(pass, R.id.setpasswordnext_btn);
		assertEquals("密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
		type(pass, R.id.setagainpassword_edit, "abc123");
		click(pass, R.id.setpasswordnext_btn);
		// The Intent the password screen started once registration succeeded.
		Intent car = Harness.next(pass);
		assertTrue(ShadowToast.showedToast("注册成功"));
		assertEquals(AddMycarActivity.class.getName(), car.getComponent().getClassName());
		// The id the replacement gave the new user; the app must have stored that same id and that
		// user's token.
		final String userid = server.state.user(phone).id;
		assertEquals(userid, share.getString(SystemConstant.USERIDNAMEExtra));
		assertEquals(server.state.user(phone).token, share.getString(SystemConstant.TOCKENNAMEExtra));
		// The local password is the MD5 hex digest of user id followed by the plain password, not
		// the bare password.
		assertEquals(MD5.hexdigest(userid + "abc123"), share.getString(SystemConstant.PASSWORDNAMEExtra));
		// Registration also issues a coupon: the newest one in the replacement's state belongs to
		// this id.
		assertEquals(userid, server.state.coupons.get(server.state.coupons.size() - 1).get("user_id"));

		Activity add = Robolectric.buildActivity(AddMycarActivity.class, car).setup().get();
		type(add, R.id.addcarno_edit, "苏A12345");
		type(add, R.id.addcaroil_edit, "92");
		click(add, R.id.addcarsave_btn);
		// Saving runs in the background; the add-car screen finishes without starting another
		// screen, and the car reaches the server with the typed plate and "92" stored as
		// product_name.
		waitFor(() -> add.isFinishing());
		assertEquals(null, shadowOf(add).getNextStartedActivity());
		assertEquals("苏A12345", server.state.cars(userid).get(0).car_no);
		assertEquals("92", server.state.cars(userid).get(0).product_name);
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		String phone = registered();
		Activity sms = Robolectric.buildActivity(UserForgetpass_SendSMSActivity.class,
				intent(UserForgetpass_SendSMSActivity.class, APPID, "20")).setup().get();
		Intent next = smsCode(sms, phone);
		final Activity set = Robolectric.buildActivity(UserForgetpass_SetPasswordActivity.class, next)
				.setup().get();
		type(set, R.id.setforgetpassword_edit, "new456");
		type(set, R.id.setagainforgetpassword_edit, "new457");
		click(set, R.id.forgetpasswordsure_btn);
		assertEquals("密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
		type(set, R.id.setagainforgetpassword_edit, "new456");
		click(set, R.id.forgetpasswordsure_btn);
		// Success appears as a SweetAlert dialog whose title is polled; only its confirm button
		// leads on to the login screen.
		waitFor(() -> "密码设置成功".equals(Harness.sweetTitle()));
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		// On the server the reset password is hashed with the phone, while the local hash in the
		// register and login tests is built from the user id.
		assertEquals(MD5.hexdigest(phone + "new456"), server.state.user(phone).pwd);
		// After a reset the locally remembered password hash is cleared.
		assertEquals("", share.getString(SystemConstant.PASSWORDNAMEExtra));
	}

	@Test
	public void logIn() throws Exception {
		// The registered phone's password is "abc123", as the successful attempt below shows.
		String phone = registered();
		final Activity login = Robolectric.buildActivity(UserLoginActivity.class,
				intent(UserLoginActivity.class, APPID, "20")).setup().get();
		// An empty phone field gets the same invalid-phone dialog as a short number.
		click(login, R.id.login_btn);
		assertEquals("请输入正确的手机号", dialogMessage());
		type(login, R.id.loginphone_edit, phone);
		type(login, R.id.loginpassword_edit, "abc999");
		click(login, R.id.login_btn);
		// The wrong password is rejected by the server, so the toast arrives asynchronously and is
		// polled.
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.loginpassword_edit, "abc123");
		click(login, R.id.login_btn);
		waitFor(() -> login.isFinishing());
		assertEquals(server.state.user(phone).id, share.getString(SystemConstant.USERIDNAMEExtra));
		assertEquals(server.state.user(phone).token, share.getString(SystemConstant.TOCKENNAMEExtra));
		assertEquals(phone, share.getString(SystemConstant.USERPHONENAMEExtra));
		assertEquals(MD5.hexdigest(server.state.user(phone).id + "abc123"), share.getString(SystemConstant.PASSWORDNAMEExtra));
		// A successful login also stores the phone and sets the login-state flag.
		assertTrue(share.getBoolean(SystemConstant.USER_LOGIN_STATE_Extra));

		// Parallel arrays: links[i] must open screens[i]; a fresh login screen is built for each
		// link because a click finishes the screen it was made on.
		int[] links = { R.id.register_txt, R.id.forgetpassword_txt };
		Class<?>[] screens = { UserRegister_SendSMSActivity.class, UserForgetpass_SendSMSActivity.class };
		for (int i = 0; i < 2; i++) {
			Activity other = Robolectric.buildActivity(UserLoginActivity.class, intent(UserLoginActivity.class, APPID, "20"))
					.setup().get();
			click(other, links[i]);
			assertTrue(other.isFinishing());
			assertEquals(screens[i].getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void applicationStartsTheLoginWatcher() {
		// No step of this test starts anything, so the LoginService recorded as the next started
		// service must have been started by the application itself.
		assertEquals(LoginService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loggedInElsewhereForcesLogout() throws Exception {
		String phone = registered();
		// Arguments in the order user_doLogin takes them: device id, phone, app id, then the MD5
		// of phone plus password.
		String[] login = { SystemConstant.DIVICEID, phone, "20", MD5.hexdigest(phone + "abc123") };
		UserConn.user_doLogin(login);
		// Seeds the preferences as a logged-in app would, with the token after the first login;
		// the second login follows, so the locally held session is the older one.
		share.put(SystemConstant.USERIDNAMEExtra, server.state.user(phone).id);
		share.put(SystemConstant.TOCKENNAMEExtra, server.state.user(phone).token);
		share.put(SystemConstant.USERPHONENAMEExtra, phone);
		UserConn.user_doLogin(login);
		// create then startCommand drive the service as the platform would; it is destroyed once
		// it has acted.
		ServiceController<LoginService> service = Robolectric.buildService(LoginService.class).create()
				.startCommand(0, 1);
		final Intent[] next = new Intent[1];
		// A one-slot array lets the lambda keep the intent it polls for, because a captured local
		// must be effectively final.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		service.destroy();
		assertEquals(LineoutActivity.class.getName(), next[0].getComponent().getClassName());
		// The watcher has already cleared the stored user id before the user confirms anything.
		assertEquals("", share.getString(SystemConstant.USERIDNAMEExtra));
		Activity lineout = Robolectric.buildActivity(LineoutActivity.class, next[0]).setup().get();
		click(lineout, R.id.lineoutsure_btn);
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(lineout).getNextStartedActivity().getComponent().getClassName());
		// Confirming on the logout screen opens login and clears the stored phone as well.
		assertEquals("", share.getString(SystemConstant.USERPHONENAMEExtra));
	}

	@Test
	public void failedCallsGiveTheLiteralF() {
		// assertSame checks identity, so a failed call must return that very "f" literal, not
		// merely an equal string.
		assertSame("f", new Operaton().getDatafromService("noSuchMethod", "user", new String[0], new String[0]));
	}
}
