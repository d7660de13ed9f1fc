/*
 * Exercises paying for gas at a station, the scan screen's handling of station, pump, park and
 * unknown codes, the checkout screen with coupons, the order centre, and the gas payment screen,
 * all against the shared server. Helpers build each screen with the extras its caller would pass,
 * create unpaid orders through the app's own service client, and drive the password and confirm
 * dialogs. scan feeds the scan screen a generated QR picture. front places a delaying proxy before
 * the server so a test can fix the order in which two replies arrive. setUp calls server() and
 * picks the seeded user most tests pay with.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.dialogMessage;
import static com.bratator.Harness.intent;
import static com.bratator.Harness.loggedIn;
import static com.bratator.Harness.next;
import static com.bratator.Harness.server;
import static com.bratator.Harness.sweetTitle;
import static com.bratator.Harness.text;
import static com.bratator.Harness.type;
import static com.bratator.Harness.waitFor;
import static com.bratator.MessageTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratator.activities.GasPaymentActivity;
import com.bratator.activities.InputgasmoneyActivity;
import com.bratator.activities.InputmoneyActivity;
import com.bratator.activities.InputmoneyForpayActivity;
import com.bratator.activities.OrderActivity;
import com.bratator.activities.PaymentActivity;
import com.bratator.activities.UseCouponActivity;
import com.bratator.activity.useractivities.UserLoginActivity;
import com.bratator.entity.GasOrder;
import com.bratator.entity.Operaton;
import com.bratator.entity.Order;
import com.bratator.entity.ScanInOutPark;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.wxapi.WXPayEntryActivity;
import com.bratator.utils.JsonUtils;
import com.bratator.utils.MD5;
import com.bratator.zxing.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import igasserver.State;

/** Paying for gas at a station and sharing the order; what a scanned station, pump or park code reaches; checkout,
 * coupons and orders; GasPaymentActivity; what a scan of another code tells. */
@RunWith(RobolectricTestRunner.class)

public class PayTest {

	/**
	 * The seeded user that most tests log in as; its balance and beans are read back from
	 * server.state.
	 */
	State.User user;

	@Before
	public void setUp() {
		server();
		user = server.state.user("13800000001");
	}

	/** The wallet's scan: the camera app's picture shows the QR code of the text; returns the scan screen. */
	Activity scan(String text) throws Exception {
		// The scan screen starts a picture pick straight away; that intent is kept so the result
		// below answers exactly that request.
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, intent(CaptureActivity.class,
				SystemConstant.USERIDNAMEExtra, user.id, SystemConstant.APPIDNAMEExtra, "20")).setup().get();
		Intent pick = shadowOf(capture).getNextStartedActivity();
		File photo = new File(capture.getCacheDir(), "scan.png");
		BufferedImage b = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		// For null the encoder still gets some text, but the pixel condition below paints every
		// pixel white, so the picture holds no code at all.
		BitMatrix m = new QRCodeWriter().encode(text == null ? "-" : text, BarcodeFormat.QR_CODE, 200, 200,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				// A true entry in the BitMatrix is a dark module, drawn as 0 (black); everything
				// else becomes 0xFFFFFF (white).
				b.setRGB(x, y, m.get(x, y) && text != null ? 0 : 0xFFFFFF);
			}
		}
		ImageIO.write(b, "png", photo);
		// Returns the picture's path the way the camera app would, which makes the scan screen
		// decode it.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		return capture;
	}

	/** The seeded user logs in on the login screen: the preferences of appid "20" hold the phone and the oil-bean rules. */
	static void seededLogin() throws Exception {
		// Logging in with appid 20 makes the app keep this login under that appid, which the later
		// checkouts read.
		Activity login = Robolectric.buildActivity(UserLoginActivity.class,
				intent(UserLoginActivity.class, SystemConstant.APPIDNAMEExtra, "20")).setup().get();
		type(login, R.id.loginphone_edit, "13800000001");
		type(login, R.id.loginpassword_edit, "123456");
		click(login, R.id.login_btn);
		waitFor(() -> login.isFinishing());
	}

	/** A new unpaid order of the user at the station, as a station's pay button or code makes it. */
	static Map<String, String> gasOrder(State.User u, String station) {
		new Operaton().getDatafromService("scanCreatOrderPlay2.do", "gas", new String[] { "userId", "gasId", "appId" },
				new String[] { u.id, station, "20" });
		// Assumes the call appended exactly one order, so the newest entry in the server's list is
		// that order.
		return server.state.orders.get(server.state.orders.size() - 1);
	}

	/** The pay screen as the station's details screen opens it (updateorder): station, new order, userid, appid. */
	static Activity forPay(State.User u, String station) throws Exception {
		Map<String, String> o = gasOrder(u, station);
		GasOrder order = new GasOrder();
		order.setOilbeans(String.valueOf(u.beans));
		order.setOrder_no(o.get("order_no"));
		order.setId(o.get("id"));
		order.setGas_name(o.get("gas_name"));
		order.setGas_id(station);
		// The station extra is parsed from the server's own station record through the app's JSON
		// helper, so the screen gets the same kind of object the station list would give it.
		Intent i = intent(InputmoneyForpayActivity.class, SystemConstant.USERIDNAMEExtra, u.id, SystemConstant.APPIDNAMEExtra, "20")
				.putExtra("order", order).putExtra("gasstation", JsonUtils.getGasStationInfos(
						new JSONArray().put(new JSONObject(server.state.stations.get(station))), 0, 0).get(0));
		Activity a = Robolectric.buildActivity(InputmoneyForpayActivity.class, i).setup().get();
		// The gun label comes from a request, so the screen is returned only once it shows the
		// first gun.
		waitFor(() -> text(a, R.id.selectgun_txt).equals("1号油枪92号汽油"));
		return a;
	}

	static void check(Activity a, int box) {
		((CheckBox) a.findViewById(box)).setChecked(true);
	}

	/** Presses the pay button and types the password into the dialog that asks for it. */
	static void payWithPassword(Activity a, int button, String password) throws Exception {
		// Remembers the current dialog so the wait ends only when the button has opened a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(a, button);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d.findViewById(R.id.inputpaymentpassword_edit)).setText(password);
		d.findViewById(R.id.sure_btn).performClick();
	}

	static void confirm() {
		// Presses the confirm button of the latest SweetAlert dialog, which closes the completion
		// notice.
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
	}

	/** Points the app at a front of the server that keeps each request for the method until the gate opens. */
	static HttpServer front(String method, CountDownLatch gate) throws Exception {
		// Port 0 lets the system pick a free port on the loopback address, and the cached pool
		// lets other requests through while one for the method is held.
		HttpServer f = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		f.setExecutor(Executors.newCachedThreadPool());
		f.createContext("/", x -> {
			try {
				// Only requests whose path contains the method wait for the gate; all others are
				// forwarded at once.
				if (x.getRequestURI().getPath().contains(method)) {
					gate.await();
				}
			} catch (InterruptedException e) {
				// The handler may only throw IOException, so the interruption is wrapped in one.
				throw new IOException(e);
			}
			// Forwards the path, query, content type and body to the real server, then replays
			// that server's body with status 200.
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + x.getRequestURI()).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", x.getRequestHeaders().getFirst("Content-Type"));
			c.getOutputStream().write(x.getRequestBody().readAllBytes());
			byte[] b = c.getInputStream().readAllBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		f.start();
		// From here on the app sends its requests to the proxy; the caller stops the proxy when it
		// is done.
		System.setProperty("server.url", "http://localhost:" + f.getAddress().getPort());
		return f;
	}

	@Test
	public void payForGasAtAStation() throws Exception {
		seededLogin();
		BigDecimal balance = user.balance;
		int beans = user.beans;
		Activity a = forPay(user, "102");
		assertEquals("中石油鼓楼加油站", text(a, R.id.topcenter_txt));
		assertEquals("人人加油最高优惠：1.44毛/升", text(a, R.id.discount_txt));
		assertEquals("（共有" + beans + "个油豆）", text(a, R.id.youdounumber_txt));
		// The amount is typed again on each poll because the discount arrives from the server;
		// once it has arrived, 100 with beans applied comes to 93.10.
		waitFor(() -> {
			type(a, R.id.mp_et_money, "100");
			return text(a, R.id.ml_bn_pay).equals("93.10元确认买单");
		});
		assertEquals("可抵扣5个油豆", text(a, R.id.useyoudounumber_txt));
		assertEquals("¥93.10", text(a, R.id.mp_tv_money));
		click(a, R.id.ml_bn_pay);
		// No payment method is chosen yet, so paying is refused.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		// without the beans the amount is the typed one's discount, and no bean goes with the order
		((CheckBox) a.findViewById(R.id.youdou_chkbtn)).setChecked(false);
		type(a, R.id.mp_et_money, "100");
		assertEquals("98.00元确认买单", text(a, R.id.ml_bn_pay));
		// The order forPay created; its pay_money and pay_oil_bean show what the weixin attempt
		// sent.
		Map<String, String> o = server.state.orders.get(server.state.orders.size() - 1);
		check(a, R.id.weixin_chkbtn);
		click(a, R.id.ml_bn_pay);
		// The weixin result screen reports failure, but by then the order has already been updated
		// with 98.00 and no beans.
		Robolectric.buildActivity(WXPayEntryActivity.class, next(a, WXPayEntryActivity.class)).setup();
		assertEquals("支付失败", sweetTitle());
		waitFor(() -> "98.00".equals(o.get("pay_money")));
		assertEquals("0", o.get("pay_oil_bean"));
		check(a, R.id.youdou_chkbtn);
		check(a, R.id.zhifubao_chkbtn);
		click(a, R.id.ml_bn_pay);
		// The zhifubao option fails as well, this time as a toast.
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		check(a, R.id.yunzhanghu_chkbtn);
		payWithPassword(a, R.id.ml_bn_pay, "111111");
		waitFor(() -> "支付密码错误".equals(sweetTitle()));
		assertEquals(balance, user.balance);
		// With the right password, the balance drops by 93.10 and the beans by 5, both checked
		// below through chargeInfo.
		payWithPassword(a, R.id.ml_bn_pay, "654321");
		waitFor(() -> "支付完成".equals(sweetTitle()));
		confirm();
		// After payment the pay button becomes the button for sharing the order.
		assertEquals("晒单", text(a, R.id.ml_bn_pay));
		JSONObject info = new JSONObject(new Operaton().getpriceData("chargeInfo", user.id, "20"));
		assertEquals(balance.subtract(new BigDecimal("93.10")).setScale(2).toPlainString(), info.getString("data"));
		assertEquals(String.valueOf(beans - 5), info.getString("oilBeans"));
	}

	@Test
	public void shareAPaidOrder() throws Exception {
		State.User u = server.state.user(loggedIn());
		int beans = u.beans;
		// A balance of 100 with password-free payment up to 100 means a payment of 50 needs only a
		// confirm, not a password.
		u.balance = new BigDecimal("100");
		u.noPass = true;
		u.maxValue = new BigDecimal("100");
		Activity a = forPay(u, "101");
		type(a, R.id.mp_et_money, "50");
		check(a, R.id.yunzhanghu_chkbtn);
		// offline the payment says so; online, the order's update answering first leaves the payment's dialog up and the button off
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the app treats itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(a, R.id.ml_bn_pay);
		waitFor(() -> ShadowToast.showedToast("当前无网络"));
		shadowOf(cm).setActiveNetworkInfo(net);
		CountDownLatch gate = new CountDownLatch(1);
		// Holds the password-need query until the gate opens, so the order update is sure to
		// answer first.
		HttpServer front = front("queryIsNeedPaypass", gate);
		click(a, R.id.ml_bn_pay);
		// Waits for the app's updateorder threads to finish, so the order update has answered
		// before the screen is checked.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof InputmoneyForpayActivity.updateorder) {
				t.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// While the query is held, the payment dialog stays up and the pay button stays disabled,
		// so a second tap cannot start another payment.
		assertFalse(a.findViewById(R.id.ml_bn_pay).isEnabled());
		gate.countDown();
		// Fifty with the station's discount comes to 48.50, which is the amount to confirm.
		waitFor(() -> "确定支付48.50".equals(dialogMessage()));
		server();
		front.stop(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "支付完成".equals(sweetTitle()));
		confirm();
		// Pressing the button again, now the share button, shares the order: 5 beans are granted
		// and the order centre opens.
		click(a, R.id.ml_bn_pay);
		waitFor(() -> "分享成功，获得5个油豆".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(u.id, next(a, OrderActivity.class).getStringExtra(SystemConstant.USERIDNAMEExtra));
		assertTrue(a.isFinishing());
		assertEquals(beans + 5, u.beans);
	}

	@Test
	public void scanStationCode() throws Exception {
		seededLogin();
		// Gives the user a coupon that takes 5 off, as 48.50 turning into 43.50 shows below; it is
		// later removed from the server while the screen still holds it.
		Map<String, String> bean = server.state.addCoupon(user.id, "1", "1", "5", "0", 30);
		Activity capture = scan("{\"type\":\"gas\",\"gasId\":\"101\"}");
		Intent next = Harness.next(capture);
		assertEquals("com.bratator.activities.InputgasmoneyActivity", next.getComponent().getClassName());
		GasOrder order = next.getParcelableExtra("order");
		Map<String, String> o = server.state.orders.get(server.state.orders.size() - 1);
		assertEquals(o.get("order_no"), order.getOrder_no());
		assertEquals(user.id, o.get("user_id"));
		assertEquals("中石化新街口加油站", order.getGas_name());
		assertEquals("101", order.getGas_id());
		Activity a = Robolectric.buildActivity(InputgasmoneyActivity.class, next).setup().get();
		waitFor(() -> text(a, R.id.youdounumber_txt).endsWith("可用油豆"));
		click(a, R.id.ml_bn_pay);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		type(a, R.id.mp_et_money, "50");
		// Fifty with the station's discount is 48.50.
		assertEquals("48.50元确认买单", text(a, R.id.ml_bn_pay));
		// a bean coupon taken, then none (twice) or dropped by a smaller amount, takes nothing off
		click(a, R.id.mp_ll_youdou);
		Intent pick = next(a, UseCouponActivity.class);
		Activity c = Robolectric.buildActivity(UseCouponActivity.class, pick).setup().get();
		ListView l = ((PullToRefreshListView) c.findViewById(R.id.couponscanuse_list)).getRefreshableView();
		// The pull header takes position 0, so a position equal to the row count is the last
		// coupon; with one coupon that is position 1.
		l.performItemClick(null, Harness.rows(l), 0);
		Intent coupon = shadowOf(c).getResultIntent();
		// With the coupon deleted on the server, the screen still holds it but the payment below
		// will be refused.
		server.state.coupons.remove(bean);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, coupon);
		// 48.50 less the 5 coupon is 43.50.
		assertEquals("43.50元确认买单", text(a, R.id.ml_bn_pay));
		// Two cancels in a row must neither take anything off twice nor bring back a dropped
		// coupon.
		shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
		shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("48.50元确认买单", text(a, R.id.ml_bn_pay));
		type(a, R.id.mp_et_money, "50");
		assertEquals("48.50元确认买单", text(a, R.id.ml_bn_pay));
		// Each pass applies the coupon, types 3 (an amount the coupon does not fit) and then 50
		// again, which drops the coupon. The first pass therefore shows 48.50. The second, run
		// with the discount unticked at the end of the first pass, shows 50. After the cancel, 50
		// at scale 2 prints as "50.00".
		for (String whole : new String[] { "48.50", "50" }) {
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, coupon);
			type(a, R.id.mp_et_money, "3");
			type(a, R.id.mp_et_money, "50");
			assertEquals(whole + "元确认买单", text(a, R.id.ml_bn_pay));
			shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
			assertEquals(new BigDecimal(whole).setScale(2) + "元确认买单", text(a, R.id.ml_bn_pay));
			((CheckBox) a.findViewById(R.id.youhui_chkbtn)).setChecked(false);
		}
		// a lone point with the coupon and no discount is nothing to pay; a coupon the server refuses goes with its money
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, coupon);
		// With only a point typed, the coupon taken and the discount unticked, the amount shows as
		// 0.00 rather than an error.
		type(a, R.id.mp_et_money, ".");
		assertEquals("0.00元确认买单", text(a, R.id.ml_bn_pay));
		type(a, R.id.mp_et_money, "50");
		check(a, R.id.youhui_chkbtn);
		assertEquals("43.50元确认买单", text(a, R.id.ml_bn_pay));
		check(a, R.id.yunzhanghu_chkbtn);
		BigDecimal balance = user.balance;
		payWithPassword(a, R.id.ml_bn_pay, "654321");
		// The server refuses the removed coupon, so the amount goes back to 48.50 without it, and
		// the second payment takes exactly 48.50.
		waitFor(() -> "油豆暂不可用".equals(dialogMessage()));
		assertEquals("48.50元确认买单", text(a, R.id.ml_bn_pay));
		payWithPassword(a, R.id.ml_bn_pay, "654321");
		waitFor(() -> "支付完成".equals(sweetTitle()));
		assertEquals(balance.subtract(new BigDecimal("48.50")), user.balance);
	}

	@Test
	public void scanPumpCode() throws Exception {
		// An unpaid order at station 101; the pump code below carries its id and number.
		Map<String, String> o = gasOrder(user, "101");
		Activity capture = scan("{\"type\":\"pump\",\"orderId\":\"" + o.get("id") + "\",\"orderNub\":\"" + o.get("order_no")
				+ "\",\"gasId\":\"101\",\"gasName\":\"中石化新街口加油站\",\"productName\":\"92\"}");
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals("com.bratator.activities.InputmoneyActivity", next.getComponent().getClassName());
		Order order = next.getParcelableExtra("order");
		assertEquals(o.get("order_no"), order.getOrder_no());
		assertEquals("中石化新街口加油站", order.getParkName());
		assertEquals("92", next.getStringExtra("productName"));
		assertTrue(capture.isFinishing());
		Activity a = Robolectric.buildActivity(InputmoneyActivity.class, next).setup().get();
		assertEquals("92#", text(a, R.id.gasno_txt));
		click(a, R.id.paymoney_btn);
		assertEquals("请输入金额", dialogMessage());
		type(a, R.id.inputpaymoney_edit, "100");
		// With 100 typed, 3.00 comes off and 97.00 is left to pay.
		assertEquals("-3.00元", text(a, R.id.cutmoney_txt));
		assertEquals("实际支付97.00元", text(a, R.id.paymoney_btn));
		// a lone point after the amount updates no order with it
		type(a, R.id.inputpaymoney_edit, ".");
		click(a, R.id.paymoney_btn);
		// The server answers that there is no such pump, and the order's money stays "0".
		waitFor(() -> "没有此油枪".equals(sweetTitle()));
		assertEquals("0", o.get("order_money"));
		type(a, R.id.inputpaymoney_edit, "100");
		click(a, R.id.paymoney_btn);
		Intent pay = Harness.next(a);
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("gasorder", pay.getStringExtra("type"));
		// The checkout receives the full 100, not 97, and the order's money is set to 100.00.
		assertEquals(100f, pay.getFloatExtra("price", 0), 0);
		assertEquals("100.00", o.get("order_money"));
	}

	/** The checkout screen with the extras its callers put (type, userid, appid, price and more pairs). */
	static Activity checkout(State.User u, String type, String appid, float price, String... more) throws Exception {
		Intent i = intent(PaymentActivity.class, "type", type, SystemConstant.USERIDNAMEExtra, u.id, SystemConstant.APPIDNAMEExtra, appid);
		// more holds name-value pairs; an odd count would push more[k + 1] out of range.
		for (int k = 0; k < more.length; k += 2) {
			i.putExtra(more[k], more[k + 1]);
		}
		Activity a = Robolectric.buildActivity(PaymentActivity.class, i.putExtra("price", price)).setup().get();
		// A recharge screen shows no balance, so it is returned at once; the other screens are
		// returned once the balance appears.
		waitFor(() -> type.equals("recharge") || text(a, R.id.showprice_txt).equals(u.balance.setScale(2).toPlainString()));
		return a;
	}

	/** A parking order of the user for the stay since hours ago, as the car park's prepay makes it. */
	static JSONObject parkOrder(State.User u, int hours) throws Exception {
		// hours × 3 600 000 is computed as a long, so large hour counts cannot overflow int. For
		// example, 3 sets the entry 10 800 000 ms before now and the exit to now.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return new JSONObject(new Operaton().getDatafromService("pay/advancPay", "park",
				new String[] { "parkId", "userId", "MyInTime", "advanceOutTime", "appId" }, new String[] { "501", u.id,
						f.format(new Date(System.currentTimeMillis() - hours * 3600000L)), f.format(new Date()), "10" }))
				.getJSONObject("myOrder");
	}

	/** Pays the checkout from the balance with no password: confirms the amount the dialog asks for. */
	static void payFromBalance(Activity checkout, String amount) throws Exception {
		// Ticks the balance box; this relies on the user having password-free payment with a limit
		// that covers the amount, so only a confirm appears.
		check(checkout, R.id.purse_chkbtn);
		click(checkout, R.id.makesurepayment_btn);
		waitFor(() -> ("确定支付" + amount).equals(dialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "支付完成".equals(sweetTitle()));
	}

	@Test
	public void checkout() throws Exception {
		State.User u = server.state.user(loggedIn());
		u.balance = new BigDecimal("100");
		u.noPass = true;
		u.maxValue = new BigDecimal("100");
		// Opening the recharge checkout creates a recharge record for the user on the server.
		Activity recharge = checkout(u, "recharge", "20", 20f);
		assertEquals("充值余额", text(recharge, R.id.parkname_txt));
		waitFor(() -> server.state.recharges.stream().anyMatch(r -> r.get("user_id").equals(u.id)));
		Activity seckill = checkout(u, "seckill", "10", 1f, "parkname", "新街口地下停车场", "skillId", "601");
		// No coupon can be picked on a flash-sale checkout, and the gas checkout below is the
		// same.
		assertFalse(seckill.findViewById(R.id.selectcoupons_relay).isEnabled());
		assertEquals("1.0", text(seckill, R.id.price_txt));
		server.state.addCoupon(u.id, "1", "1", "5", "0", 30);
		Map<String, String> g = gasOrder(u, "101");
		Activity gas = checkout(u, "gasorder", "20", 50f, "parkid", "101", "parkname", "中石化新街口加油站",
				"orderno", g.get("order_no"), "orderid", g.get("id"));
		assertFalse(gas.findViewById(R.id.selectcoupons_relay).isEnabled());
		// Fifty less the station discount is 48.50; the 5 coupon added above is not applied.
		assertEquals("48.50", text(gas, R.id.price_txt));
		payFromBalance(gas, "48.50");
		// compareTo ignores scale: 100 − 48.50 = 51.50.
		assertEquals(0, new BigDecimal("51.50").compareTo(u.balance));
		// The gas payment left the coupon unused.
		assertEquals("0", server.state.coupons.stream().filter(c -> c.get("user_id").equals(u.id)).findFirst().get().get("is_used"));
		JSONObject o = parkOrder(u, 3);
		Activity park = checkout(u, "order", "10", 15f, "parkname", "新街口地下停车场", "parkid", "501",
				"orderno", o.getString("order_no"), "orderid", o.getString("id"));
		// The park order of 15 takes the 5 coupon on its own, giving 10.0; the balance then falls
		// to 51.50 − 10 = 41.50 and the coupon is marked used.
		assertEquals("-5", text(park, R.id.coupontip_txt));
		assertEquals("10.0", text(park, R.id.price_txt));
		payFromBalance(park, "10.0");
		assertEquals(0, new BigDecimal("41.50").compareTo(u.balance));
		assertEquals("1", server.state.coupons.stream().filter(c -> c.get("user_id").equals(u.id)).findFirst().get().get("is_used"));
	}

	@Test
	public void pickACouponOrNone() throws Exception {
		State.User u = server.state.user(loggedIn());
		// Two coupons, worth 5 and 3, for an order of 10.
		server.state.addCoupon(u.id, "1", "1", "5", "0", 30);
		server.state.addCoupon(u.id, "2", "1", "3", "0", 30);
		JSONObject o = parkOrder(u, 2);
		Activity park = checkout(u, "order", "10", 10f, "parkname", "新街口地下停车场", "parkid", "501",
				"orderno", o.getString("order_no"), "orderid", o.getString("id"));
		click(park, R.id.selectcoupons_relay);
		Intent pick = next(park, UseCouponActivity.class);
		Activity a = Robolectric.buildActivity(UseCouponActivity.class, pick).setup().get();
		assertEquals("使用优惠劵", text(a, R.id.topcenter_txt));
		ListView l = ((PullToRefreshListView) a.findViewById(R.id.couponscanuse_list)).getRefreshableView();
		assertEquals(2, Harness.rows(l));
		// Two coupon rows plus the pull header make three children.
		waitFor(() -> l.getChildCount() == 3);
		// the user taps the last row, the second coupon's, below the pull header
		View second = l.getChildAt(2);
		assertEquals("摇一摇红包", text(second, R.id.couponstype_txt));
		l.performItemClick(second, l.getPositionForView(second), 0);
		// Hands the picker's result to the checkout by hand: 10 − 3 = 7.0.
		shadowOf(park).receiveResult(pick, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("-3", text(park, R.id.coupontip_txt));
		assertEquals("7.0", text(park, R.id.price_txt));
		Activity none = Robolectric.buildActivity(UseCouponActivity.class, pick).setup().get();
		// The no-coupon button returns a result that clears the coupon, bringing the price back to
		// 10.0.
		click(none, R.id.nocoupon_btn);
		shadowOf(park).receiveResult(pick, shadowOf(none).getResultCode(), shadowOf(none).getResultIntent());
		assertEquals("不使用优惠劵", text(park, R.id.coupontip_txt));
		assertEquals("10.0", text(park, R.id.price_txt));
		// a coupon the server will not bind goes with its discount
		shadowOf(park).receiveResult(pick, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("7.0", text(park, R.id.price_txt));
		// With the coupons gone from the server, paying is refused as coupon unusable and the
		// price goes back to 10.0.
		server.state.coupons.removeIf(c -> c.get("user_id").equals(u.id));
		check(park, R.id.weixin_chkbtn);
		click(park, R.id.makesurepayment_btn);
		waitFor(() -> "优惠劵不可用".equals(dialogMessage()));
		assertEquals("10.0", text(park, R.id.price_txt));
	}

	/** The order centre as the side menu opens it. */
	static Activity orders(State.User u, int paid) throws Exception {
		// Each paid order comes from gasOrder at station 101 and is marked paid directly on the
		// server.
		for (int i = 0; i < paid; i++) {
			gasOrder(u, "101").put("pay_status", "1");
		}
		return WalletTest.open(OrderActivity.class, u.id);
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.orders_list)).getRefreshableView();
	}

	@Test
	public void myOrdersPageByPage() throws Exception {
		Activity a = orders(server.state.user(loggedIn()), 12);
		ListView l = list(a);
		// There are 12 paid orders, but the first page holds 10.
		waitFor(() -> Harness.rows(l) == 10);
		assertEquals("订单中心", text(a, R.id.topcenter_txt));
		assertEquals("中石化新街口加油站", row(l, 0, R.id.ordergasname_txt));
		assertEquals("南京市玄武区中山路18号", row(l, 0, R.id.gasaddress_txt));
		PullToRefreshListView pull = a.findViewById(R.id.orders_list);
		// a pull-up whose request fails leaves the next page to load
		Harness.serverDown(() -> pull.pullUp(), () -> !pull.isRefreshing());
		assertNotEquals("数据已经全部加载完", ShadowToast.getTextOfLatestToast());
		pull.pullUp();
		waitFor(() -> Harness.rows(l) == 12);
		pull.pullUp();
		// The 12 rows are 10 + 2, so a third pull-up finds nothing more and reports that all data
		// is loaded.
		waitFor(() -> "数据已经全部加载完".equals(ShadowToast.getTextOfLatestToast()));
		// A pull-down reloads from the first page, back to 10 rows; the next pull-up loads the
		// last 2 again.
		pull.pullDown();
		waitFor(() -> Harness.rows(l) == 10);
		pull.pullUp();
		waitFor(() -> Harness.rows(l) == 12);
	}

	@Test
	public void deleteSelectedOrders() throws Exception {
		State.User u = server.state.user(loggedIn());
		Activity a = orders(u, 3);
		ListView l = list(a);
		waitFor(() -> Harness.rows(l) == 3);
		click(a, R.id.topright_txt);
		assertEquals(View.VISIBLE, a.findViewById(R.id.alldelect_rely).getVisibility());
		((CheckBox) l.getAdapter().getView(2, null, l).findViewById(R.id.isselect_imgview)).setChecked(true);
		assertEquals("删除(1)", text(a, R.id.alldelect_btn));
		click(a, R.id.alldelect_btn);
		assertEquals("确定删除订单", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs main-looper tasks one at a time, at most 100, only until the deleting notice shows,
		// so the list's own update has not run yet.
		for (int i = 0; i < 100 && !"正在删除订单".equals(sweetTitle()); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// Then waits up to 300 × 30 ms = 9 s for the server to drop to 2 orders, plus 300 ms for
		// the reply.
		for (int i = 0; i < 300 && server.state.orders.stream().filter(x -> x.get("user_id").equals(u.id)).count() > 2; i++)
			Thread.sleep(30);
		Thread.sleep(300);
		assertEquals(3, l.getAdapter().getCount() - l.getHeaderViewsCount()); // rows change on the UI thread only
		// Only this wait lets the screen apply the delete: the toast, 2 rows, and the edit
		// button's text restored.
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, Harness.rows(l));
		assertEquals("编辑", text(a, R.id.topright_txt));
		assertEquals(2, server.state.orders.stream().filter(x -> x.get("user_id").equals(u.id)).count());
	}

	@Test
	public void scanParkEntryCode() throws Exception {
		// The park code carries the whole entry record as JSON, which is passed unchanged to the
		// entry screen together with the scanning user's id.
		Activity capture = scan("{\"type\":\"park\",\"parkid\":\"501\",\"parkname\":\"新街口地下停车场\",\"parkaddress\":\"中山路8号\","
				+ "\"parkprice\":\"每小时5元\",\"porkid\":\"A2\",\"price\":\"5\",\"intime\":\"2024-05-01 08:00:00\"}");
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals("com.bratator.activities.InparkActivity", next.getComponent().getClassName());
		ScanInOutPark park = next.getParcelableExtra("scanpark");
		assertEquals("501", park.getParkid());
		assertEquals("2024-05-01 08:00:00", park.getIntime());
		assertEquals(user.id, next.getStringExtra(SystemConstant.USERIDNAMEExtra));
	}

	@Test
	public void otherCodes() throws Exception {
		int orders = server.state.orders.size();
		// Station 103 does not accept online payment, and no order is created.
		Activity capture = scan("{\"type\":\"gas\",\"gasId\":\"103\"}");
		waitFor(() -> "该加油站暂不支持网上支付".equals(sweetTitle()));
		assertEquals(orders, server.state.orders.size());
		scan("https://example.org/");
		// Text that is not one of the known JSON codes is shown back in a dialog.
		assertEquals("无法识别此二维码：https://example.org/", Harness.dialogMessage());
		// A picture without a code closes the scan screen with a toast, and the first scan screen
		// started nothing either.
		assertTrue(scan(null).isFinishing());
		assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(capture).getNextStartedActivity() == null);
	}

	@Test
	public void gasPaymentStarts() {
		// Started with a bare intent and no extras, the screen must still build its amount field.
		Activity a = Robolectric.buildActivity(GasPaymentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GasPaymentActivity.class)).setup().get();
		assertTrue(a.findViewById(R.id.mp_et_money) instanceof EditText);
	}
}
