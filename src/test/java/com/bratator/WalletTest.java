/*
 * Tests the wallet screens (balance and points, password-free small payments, recharge by WeChat
 * and Alipay, recharge records, bean and points help, and the shake draw) against the test server.
 * The static paid flags on WXAPIFactory and PayTask choose whether a payment answers paid or
 * unpaid. Tests set them, and unpaid() clears them after each test so no answer carries over.
 * recharge() enters an amount and waits until the server holds an order for the user. wechat()
 * pays on that screen and builds the result screen from the intent the payment started. Tests that
 * point server.url at failing endpoints call server() afterwards.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.intent;
import static com.bratator.Harness.loggedIn;
import static com.bratator.Harness.next;
import static com.bratator.Harness.server;
import static com.bratator.Harness.sweetTitle;
import static com.bratator.Harness.text;
import static com.bratator.Harness.type;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

import com.alipay.sdk.app.PayTask;
import com.bratator.activities.GasRechargeActivity;
import com.bratator.activities.H5PageActivity;
import com.bratator.activities.MywalletActivity;
import com.bratator.activities.RechargeActivity;
import com.bratator.activities.RechargeListActivity;
import com.bratator.activities.ShakeActivity;
import com.bratator.activity.useractivities.HowgetYoudouActivity;
import com.bratator.activity.useractivities.MyJifenActivity;
import com.bratator.activity.useractivities.MyYoudouActivity;
import com.bratator.activity.useractivities.YoudouIntroActivity;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.wxapi.WXPayEntryActivity;
import com.bratator.paymentwei.weixin;
import com.bratator.utils.MD5;
import com.bratator.utils.SharePerfermanceString;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import igasserver.State;

/** The wallet, recharge, beans, points, shake; the WeChat result. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@After
	public void unpaid() {
		// Both flags are static, so they stay set across tests unless cleared here.
		WXAPIFactory.paid = false;
		PayTask.paid = false;
	}

	/** The screen with the extras its caller puts (userid, appid "20", and more pairs). */
	static Activity open(Class<? extends Activity> cls, String uid, String... more) {
		// Every screen gets the user id and appid "20"; any further extras follow as pairs.
		Intent i = intent(cls, SystemConstant.USERIDNAMEExtra, uid, SystemConstant.APPIDNAMEExtra, "20");
		// more is read as key, value, key, value; an odd count throws at more[k + 1].
		for (int k = 0; k < more.length; k += 2) {
			i.putExtra(more[k], more[k + 1]);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static State.User user() throws Exception {
		// The server must run before loggedIn, and the record returned is the server's own live
		// object.
		server();
		return server.state.user(loggedIn());
	}

	@Test
	public void viewWallet() throws Exception {
		server();
		State.User u = server.state.user("13800000001");
		Activity a = open(MywalletActivity.class, u.id);
		// The expected text is the balance at two decimals, for example 12.5 as "12.50".
		// setScale(2) with no rounding mode throws if the balance has more than two decimals.
		waitFor(() -> text(a, R.id.acount_txt).equals(u.balance.setScale(2).toPlainString()));
		assertEquals("我的钱包", text(a, R.id.topcenter_txt));
		assertEquals(String.valueOf(u.points), text(a, R.id.jifen_txt));
		assertTrue(u.balance.signum() > 0 && u.points > 0 && u.beans > 0);
		click(a, R.id.ralay3);
		// The wallet passes the bean count to the beans screen as the "oilbean" string extra.
		assertEquals(String.valueOf(u.beans), next(a, MyYoudouActivity.class).getStringExtra("oilbean"));
		click(a, R.id.ralay1);
		assertEquals(u.id, next(a, RechargeActivity.class).getStringExtra(SystemConstant.USERIDNAMEExtra));
		failedLoads(MywalletActivity.class);
	}

	/** A balance reply with res 0 (an unknown user), then one that is no JSON: each closes the loading dialog. */
	static void failedLoads(Class<? extends Activity> wallet) throws Exception {
		for (String url : new String[] { Operaton.server(""), Operaton.server("/Park/m/park/getJifen?to=") }) {
			System.setProperty("server.url", url);
			// User id "0" with the given server; the loading dialog must close in each case.
			open(wallet, "0");
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// Restores the normal server for the rest of the test.
		server();
	}

	@Test
	public void passwordFreePaymentOnAndOff() throws Exception {
		State.User u = user();
		// Seeds the server with the pay password "654321" for this user.
		u.pay = MD5.hexdigest(u.phone + "654321");
		Activity a = open(MywalletActivity.class, u.id);
		// Waits for the first load to finish (a new user has 0 points) before opening the dialog.
		waitFor(() -> text(a, R.id.jifen_txt).equals("0"));
		// The wrong password is tried first, then the right one; each round opens a new dialog
		// from the same row.
		for (String pw : new String[] { "111111", "654321" }) {
			click(a, R.id.ralay4);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((TextView) d.findViewById(R.id.maxvalue_edit)).setText("50");
			((TextView) d.findViewById(R.id.paypassword_edit)).setText(pw);
			d.findViewById(R.id.sure_btn).performClick();
			if (pw.equals("111111")) {
				waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
			}
		}
		waitFor(() -> switchOn(a));
		assertTrue(u.noPass);
		// compareTo ignores scale, so 50 and 50.00 compare equal.
		assertEquals(0, new BigDecimal("50").compareTo(u.maxValue));
		click(a, R.id.ralay4);
		// With the switch on, the same row asks for confirmation before turning it off.
		assertEquals("是否关闭小额免密状态", Harness.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !switchOn(a));
		assertTrue(!u.noPass);
	}

	static boolean switchOn(Activity a) {
		// The switch state is read from the resource id of the view's background drawable.
		return shadowOf(a.findViewById(R.id.isneedpass_txt).getBackground()).getCreatedFromResId() == R.drawable.on;
	}

	/** The recharge screen after "amount" was entered on the first one; waits for the order. */
	static Activity recharge(State.User u, String amount) throws Exception {
		Activity first = open(RechargeActivity.class, u.id);
		type(first, R.id.inputrecharg_edit, amount);
		click(first, R.id.recharge_btn);
		// The payment screen is built from the intent the first screen started, carrying the
		// amount.
		Activity pay = Robolectric.buildActivity(GasRechargeActivity.class, next(first, GasRechargeActivity.class))
				.setup().get();
		// Waits until the server holds a recharge order for this user.
		waitFor(() -> server.state.recharges.stream().anyMatch(r -> r.get("user_id").equals(u.id)));
		// Idling lets the payment screen handle the order reply before the caller presses pay.
		shadowOf(Looper.getMainLooper()).idle();
		return pay;
	}

	/** Pays by WeChat on the screen and opens the result screen the way WeChat does. */
	static Activity wechat(Activity pay) {
		((CheckBox) pay.findViewById(R.id.weixin_chkbtn)).setChecked(true);
		click(pay, R.id.rechargepayment_btn);
		// The result screen is built from the intent the WeChat payment started.
		return Robolectric.buildActivity(WXPayEntryActivity.class, next(pay, WXPayEntryActivity.class)).setup().get();
	}

	@Test
	public void rechargeAnswersUnpaid() throws Exception {
		State.User u = user();
		Activity first = open(RechargeActivity.class, u.id);
		// An empty amount and "0" are rejected with different toasts.
		click(first, R.id.recharge_btn);
		assertEquals("请输入正确金额数字", ShadowToast.getTextOfLatestToast());
		type(first, R.id.inputrecharg_edit, "0");
		click(first, R.id.recharge_btn);
		assertEquals("请输入有效充值金额", ShadowToast.getTextOfLatestToast());
		// with the server down there is no order, and the pay button starts no payment
		System.setProperty("server.url", "http://localhost:1");
		type(first, R.id.inputrecharg_edit, "50");
		click(first, R.id.recharge_btn);
		Activity down = Robolectric.buildActivity(GasRechargeActivity.class, next(first, GasRechargeActivity.class)).setup().get();
		waitFor(() -> "服务器出错啦，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// The server is back before pay is pressed, yet the screen has no order, so no activity
		// starts.
		server();
		((CheckBox) down.findViewById(R.id.weixin_chkbtn)).setChecked(true);
		click(down, R.id.rechargepayment_btn);
		assertEquals(null, shadowOf(down).getNextStartedActivity());
		Activity pay = recharge(u, "50");
		// The amount appears as "¥50.0" on the payment screen.
		assertEquals("¥50.0", text(pay, R.id.recharge_txt));
		click(pay, R.id.rechargepayment_btn);
		// No payment method is checked yet.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		// With paid false, WeChat answers unpaid and the result shows the failure title.
		wechat(pay);
		assertEquals("支付失败", sweetTitle());
		((CheckBox) pay.findViewById(R.id.zhifubao_chkbtn)).setChecked(true);
		click(pay, R.id.rechargepayment_btn);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, u.balance.signum());
		assertEquals("0", server.state.recharges.stream().filter(r -> r.get("user_id").equals(u.id)).findFirst()
				.get().get("is_scuess"));
	}

	@Test
	public void weChatResultPaidOpensTheRecords() throws Exception {
		State.User u = user();
		Activity pay = recharge(u, "20");
		// Set before paying, so the result screen reports completion.
		WXAPIFactory.paid = true;
		Activity result = wechat(pay);
		assertEquals("支付完成", sweetTitle());
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		// Confirming opens the records screen for this user and finishes the result screen.
		assertEquals(u.id, next(result, RechargeListActivity.class).getStringExtra(SystemConstant.USERIDNAMEExtra));
		assertTrue(result.isFinishing());
	}

	@Test
	public void rechargeRecords() throws Exception {
		State.User u = user();
		for (String money : new String[] { "30", "40" }) {
			// Two recharge orders are created by direct request, bypassing the screens, with
			// payType "2".
			new Operaton().getDatafromService("recharge.do", "park", new String[] { "userId", "rechargeMoney", "payType", "appId" },
					new String[] { u.id, money, "2", "20" });
		}
		for (Map<String, String> r : server.state.recharges) {
			// Only the 40 order is marked paid; the server stores amounts with two decimals.
			if (r.get("user_id").equals(u.id) && r.get("recharge_money").equals("40.00")) {
				server.state.recharged(r.get("order_no"));
			}
		}
		Activity first = open(RechargeActivity.class, u.id);
		click(first, R.id.topright_imgbtn);
		Activity list = Robolectric.buildActivity(RechargeListActivity.class, next(first, RechargeListActivity.class))
				.setup().get();
		ListView l = list.findViewById(R.id.recharge_list);
		// Only the paid order is listed.
		waitFor(() -> l.getChildCount() == 1);
		assertEquals("充值记录", text(list, R.id.topcenter_txt));
		assertEquals("40.00", ((TextView) l.getChildAt(0).findViewById(R.id.price_txt)).getText());
		// payType "2" is shown with the Alipay label.
		assertEquals("支付宝", ((TextView) l.getChildAt(0).findViewById(R.id.paytype_txt)).getText());
		assertEquals("充值成功", ((TextView) l.getChildAt(0).findViewById(R.id.paystatus_txt)).getText());
		assertEquals(0, new BigDecimal("40").compareTo(u.balance));
	}

	@Test
	public void oilBeansAndTheirHelp() throws Exception {
		// "oilbean" here is the bean count the wallet would pass.
		Activity a = open(MyYoudouActivity.class, "1", "oilbean", "30");
		assertEquals("加油油豆", text(a, R.id.topcenter_txt));
		assertEquals("30", text(a, R.id.youdounumber_txt));
		click(a, R.id.topright_txt);
		Activity intro = Robolectric.buildActivity(YoudouIntroActivity.class, next(a, YoudouIntroActivity.class)).setup().get();
		assertEquals("使用说明", text(intro, R.id.topcenter_txt));
		click(a, R.id.howgetyoudou_btn);
		Intent h5 = next(a, H5PageActivity.class);
		assertEquals("如何获取油豆", h5.getStringExtra(SystemConstant.H5TITLENAMEExtra));
		assertTrue(h5.getStringExtra(SystemConstant.H5URLNAMEExtra).endsWith("/web/gas/oilbean/HowToGetBeans.html"));
	}

	@Test
	public void pointsAndTheirHelp() throws Exception {
		// The points screen reads its number from the same "oilbean" extra.
		Activity a = open(MyJifenActivity.class, "1", "oilbean", "100");
		assertEquals("加油积分", text(a, R.id.topcenter_txt));
		assertEquals("我有积分", text(a, R.id.jifenoryoudou_txt));
		assertEquals("100", text(a, R.id.youdounumber_txt));
		assertEquals("使用说明", text(a, R.id.topright_txt));
		click(a, R.id.topright_txt);
		// The points screen opens the shared intro screen with type "jifen".
		assertEquals("jifen", next(a, YoudouIntroActivity.class).getStringExtra("type"));
		click(a, R.id.howgetyoudou_btn);
		Intent h5 = next(a, H5PageActivity.class);
		assertEquals("如何获取积分", h5.getStringExtra(SystemConstant.H5TITLENAMEExtra));
		assertTrue(h5.getStringExtra(SystemConstant.H5URLNAMEExtra).endsWith("/web/gas/point/HowToPoint.html"));
	}

	@Test
	public void howToEarnBeansOrPoints() {
		// Without a type extra the screen shows the beans title; type "jifen" switches it to
		// points.
		Activity beans = Robolectric.buildActivity(HowgetYoudouActivity.class).setup().get();
		assertEquals("如何获取油豆", text(beans, R.id.topcenter_txt));
		Activity points = Robolectric.buildActivity(HowgetYoudouActivity.class,
				intent(HowgetYoudouActivity.class, "type", "jifen")).setup().get();
		assertEquals("如何获取积分", text(points, R.id.topcenter_txt));
	}

	/** Shakes the phone on the open shake screen and waits for the draw's answer. */
	static String shake(Activity a) throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
		// Cleared so the later non-null check waits for the toast from this shake, not an earlier
		// one.
		ShadowToast.reset();
		// An accelerometer reading of 30 on the x axis is delivered straight to the registered
		// listeners.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 30f, 5f, 9.8f }).build());
		// Advances the main looper clock two seconds so handling delayed after the shake can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static Activity shakeScreen(State.User u) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
		// Adds an accelerometer so getDefaultSensor returns one for the screen to register with.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return open(ShakeActivity.class, u.id);
	}

	@Test
	public void shakeForAPrize() throws Exception {
		State.User u = user();
		Activity a = shakeScreen(u);
		assertEquals("摇一摇", text(a, R.id.topcenter_txt));
		String won = shake(a);
		// The prize depends on the server's draw. Points above zero mean a points prize, which the
		// wallet must then show.
		if (u.points > 0) {
			assertEquals("恭喜抽到了" + u.points + "个积分", won);
			click(a, R.id.topright_txt);
			Activity wallet = Robolectric.buildActivity(MywalletActivity.class, next(a, MywalletActivity.class)).setup().get();
			waitFor(() -> text(wallet, R.id.jifen_txt).equals(String.valueOf(u.points)));
		} else {
			// Otherwise the prize is this user's coupon, which must have promotion_type "2".
			Map<String, String> c = server.state.coupons.stream().filter(x -> x.get("user_id").equals(u.id)).findFirst().get();
			assertEquals("恭喜抽到了" + c.get("coupon_money") + "现金停车劵", won);
			assertEquals("2", c.get("promotion_type"));
		}
	}

	@Test
	public void leaveTheShakeScreenDuringTheShake() throws Exception {
		State.User u = user();
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class, intent(ShakeActivity.class,
				SystemConstant.USERIDNAMEExtra, u.id, SystemConstant.APPIDNAMEExtra, "20")).setup();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 30f, 5f, 9.8f }).build());
		// The screen is destroyed before the two-second delay runs; afterwards no sensor listener
		// may remain registered.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void shakeThreeTimesADayAtMost() throws Exception {
		State.User u = user();
		// Draw counts are keyed by user id and today's date; a count of 3 gives the daily-limit
		// message.
		server.state.draws.put(u.id + "/" + LocalDate.now(), 3);
		assertEquals("今天三次摇奖机会已经用完啦", shake(shakeScreen(u)));
	}

	@Test
	public void everyWeChatPaymentKeepsItsOwnType() throws Exception {
		State.User u = user();
		Activity payer = recharge(u, "10");
		// A first WeChat payment for the recharge; its intent is taken inside wechat().
		wechat(payer);
		WXAPIFactory.paid = true;
		new weixin(payer, payer.getApplicationContext(), "加油", "G1", "100", "gasorder", "20").pay();
		Activity result = Robolectric.buildActivity(WXPayEntryActivity.class, next(payer, WXPayEntryActivity.class))
				.setup().get();
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		// For this type, confirming sets "success" in the "20" preferences and opens no records
		// screen, and the result screen finishes.
		assertTrue(new SharePerfermanceString(payer, "20").getBoolean("success"));
		assertEquals(null, shadowOf(result).getNextStartedActivity());
		assertTrue(result.isFinishing());
	}
}
