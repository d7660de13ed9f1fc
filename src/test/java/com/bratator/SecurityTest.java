/*
 * Drives the account-security screens under Robolectric against the test server that Harness
 * starts, then checks both what the screen shows and the user record the server holds. setUp
 * starts the server, logs a user in, and keeps that user's server record and the app's preference
 * store in fields, so each test can read the stored hashes after the screens act. Stored passwords
 * are compared as MD5 hex of the phone followed by the plain password. Each test first triggers a
 * rejection on a screen and then completes the same screen successfully.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.intent;
import static com.bratator.Harness.loggedIn;
import static com.bratator.Harness.server;
import static com.bratator.Harness.sweetTitle;
import static com.bratator.Harness.type;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bratator.activity.useractivities.SetPayPassword1Activity;
import com.bratator.activity.useractivities.SetPayPassword2Activity;
import com.bratator.activity.useractivities.UserInfoActivity;
import com.bratator.activity.useractivities.UserLoginActivity;
import com.bratator.activity.useractivities.UserModifyLoginpasswordActivity;
import com.bratator.activity.useractivities.UserModifyPhone1Activity;
import com.bratator.activity.useractivities.UserModifyPhone2Activity;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.MD5;
import com.bratator.utils.SharePerfermanceString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import igasserver.State;

/** Login password, bound phone, pay password. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	/**
	 * The number loggedIn returns; the hash checks use it as the prefix of the hashed text.
	 */
	String phone;
	/**
	 * The server's own record for the logged-in user, so the tests see its fields change after
	 * each request; changePayPassword also writes to it directly to seed a pay password.
	 */
	State.User user;
	/**
	 * Preferences opened under GASAPPID; the tests read the bound phone and the pay-password flag
	 * the screens write there.
	 */
	SharePerfermanceString share;

	@Before
	public void setUp() throws Exception {
		// The server is started first so that server.state is set before the next lines read it.
		server();
		phone = loggedIn();
		user = server.state.user(phone);
		share = new SharePerfermanceString(RuntimeEnvironment.getApplication(), SystemConstant.GASAPPID);
	}

	/** The screen as the profile row opens it. */
	Activity open(Class<? extends Activity> cls) {
		// setup() takes the activity through create, start and resume, so its views are ready for
		// type and click.
		return Robolectric.buildActivity(cls, intent(cls, SystemConstant.APPIDNAMEExtra, "20",
				SystemConstant.USERIDNAMEExtra, user.id)).setup().get();
	}

	@Test
	public void changeLoginPassword() throws Exception {
		Activity a = open(UserModifyLoginpasswordActivity.class);
		type(a, R.id.modifyoldpassword_edit, "abc999");
		type(a, R.id.modifynewpassword_edit, "new456");
		type(a, R.id.modifynewpasswordagin_edit, "new456");
		click(a, R.id.modifypassword_btn);
		assertEquals("旧密码输入错误", ShadowToast.getTextOfLatestToast());
		// Only the old password is retyped; both new-password fields still hold "new456" from the
		// first attempt.
		type(a, R.id.modifyoldpassword_edit, "abc123");
		click(a, R.id.modifypassword_btn);
		// The success dialog appears only after the server answers, so the test polls for its
		// title.
		waitFor(() -> "登录密码修改成功".equals(sweetTitle()));
		// Confirming the dialog is what starts the login screen checked on the next line.
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MD5.hexdigest(phone + "new456"), user.pwd);
	}

	@Test
	public void changeBoundPhone() throws Exception {
		// Only the appid extra is passed here, unlike the screens opened through open().
		Activity one = Robolectric.buildActivity(UserModifyPhone1Activity.class,
				intent(UserModifyPhone1Activity.class, SystemConstant.APPIDNAMEExtra, "20")).setup().get();
		click(one, R.id.modifyphonenext_btn);
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		type(one, R.id.inputloginpassword_edit, "abc123");
		click(one, R.id.modifyphonenext_btn);
		// The intent step one started carries what step two needs, so step two is built directly
		// from it.
		Intent next = shadowOf(one).getNextStartedActivity();
		Activity two = Robolectric.buildActivity(UserModifyPhone2Activity.class, next).setup().get();
		// Gives an 11-digit number that changes from run to run. For example, with nanoTime ending
		// in 123456789, the remainder is 23456789 and the result is 13923456789.
		String newPhone = String.valueOf(13900000000L + System.nanoTime() % 100000000L);
		// Harness.smsCode completes step two with this number and returns the intent of the screen
		// opened afterwards.
		Intent profile = Harness.smsCode(two, newPhone);
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(one.isFinishing());
		assertEquals(newPhone, user.phone);
		// The password itself is unchanged, but its hash is recomputed with the new phone as
		// prefix.
		assertEquals(MD5.hexdigest(newPhone + "abc123"), user.pwd);
		assertEquals(newPhone, share.getString(SystemConstant.USERPHONENAMEExtra));
	}

	@Test
	public void setPayPassword() throws Exception {
		Activity a = open(SetPayPassword1Activity.class);
		// Five digits are rejected through a dialog message, not a toast.
		type(a, R.id.setpassword_edit, "12345");
		click(a, R.id.savenewpassword_btn);
		assertEquals("请输入6位密码长度", Harness.dialogMessage());
		type(a, R.id.setpassword_edit, "123456");
		type(a, R.id.setagainpassword_edit, "123456");
		click(a, R.id.savenewpassword_btn);
		waitFor(() -> "支付密码设置成功".equals(sweetTitle()));
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		// The pay-password flag in preferences is the string "1" once setting succeeds.
		assertEquals("1", share.getString(SystemConstant.USERPAYPASSExtra));
		assertEquals(MD5.hexdigest(phone + "123456"), user.pay);
	}

	@Test
	public void changePayPassword() throws Exception {
		// Seeds the server with an existing pay password so that "123456" passes as the old one.
		user.pay = MD5.hexdigest(phone + "123456");
		Activity a = open(SetPayPassword2Activity.class);
		type(a, R.id.modifyoldpassword_edit, "123456");
		// A new password equal to the old one must be rejected before any change is saved.
		type(a, R.id.modifynewpassword_edit, "123456");
		type(a, R.id.modifynewpasswordagain_edit, "123456");
		click(a, R.id.modifypassword_btn);
		assertEquals("新密码不能同旧密码相同", Harness.dialogMessage());
		type(a, R.id.modifynewpassword_edit, "654321");
		type(a, R.id.modifynewpasswordagain_edit, "654321");
		click(a, R.id.modifypassword_btn);
		waitFor(() -> "支付密码修改成功".equals(sweetTitle()));
		assertEquals(MD5.hexdigest(phone + "654321"), user.pay);
	}
}
