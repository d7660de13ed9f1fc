/*
 * Exercises the second wallet screen, the promotion screen that follows an app share, the car-park
 * entry screen with its prepay and exit scan, and the flash-sale screen, all against the shared
 * server. Screens are built directly with the extras their callers would pass, through the helpers
 * inpark and seckill, and the tests then read server.state to check orders, coupons and balances.
 * The flash-sale tests replace the server's sale list through onSale, so saveSale copies that list
 * before each test and restoreSale puts it back afterwards. The helpers icon and picture report
 * which drawable resource a view shows.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.dialogMessage;
import static com.bratator.Harness.intent;
import static com.bratator.Harness.loggedIn;
import static com.bratator.Harness.next;
import static com.bratator.Harness.registered;
import static com.bratator.Harness.server;
import static com.bratator.Harness.sweetTitle;
import static com.bratator.Harness.text;
import static com.bratator.Harness.waitFor;
import static com.bratator.WalletTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.bratator.activities.InparkActivity;
import com.bratator.activities.MywalletActivity;
import com.bratator.activities.MywalletActivity2;
import com.bratator.activities.PaymentActivity;
import com.bratator.activities.RechargeActivity;
import com.bratator.activities.SeckillActivity;
import com.bratator.activities.ShareAPPActivity;
import com.bratator.activity.useractivities.MyJifenActivity;
import com.bratator.activity.useractivities.MyYoudouActivity;
import com.bratator.activity.useractivities.SetPayPassword1Activity;
import com.bratator.entity.ScanInOutPark;
import com.bratator.entity.Seckill;
import com.bratator.entity.SystemConstant;
import com.bratator.share.ShareItem;
import com.bratator.utils.MD5;
import com.bratator.zxing.CaptureActivity;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import igasserver.State;

/** The second wallet; the promo after an app share; car-park entry; flash sale. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	/**
	 * Copy of the server's sale items taken before each test; it has to be a separate list because
	 * onSale clears the server's own list.
	 */
	List<Map<String, Object>> sale;

	@Before
	public void saveSale() {
		server();
		sale = new ArrayList<>(server.state.seckills);
	}

	@After
	public void restoreSale() {
		// Refills the server's list in place rather than swapping in a new one, so anything
		// already holding that list keeps seeing the items.
		server.state.seckills.clear();
		server.state.seckills.addAll(sale);
	}

	static Map<String, String> parkOrder(String no) {
		// Finds the park order by its number; get() throws if the screen's request never created
		// such an order.
		return server.state.parkOrders.stream().filter(o -> o.get("order_no").equals(no)).findFirst().get();
	}

	/**
	 * getCompoundDrawables is ordered left, top, right, bottom, so index 1 is the top icon. A
	 * result of 0 means no icon is set yet, and limitDialog takes that as the wallet not having
	 * loaded.
	 */
	static int icon(TextView t) {
		Drawable top = t.getCompoundDrawables()[1];
		return top == null ? 0 : shadowOf(top).getCreatedFromResId();
	}

	@Test
	public void viewWallet2() throws Exception {
		State.User u = server.state.user("13800000001");
		Activity a = open(MywalletActivity2.class, u.id);
		// The balance is shown with two decimals, so a balance of 12.5 must read "¥ 12.50".
		waitFor(() -> text(a, R.id.totalcount_txt).equals("¥ " + u.balance.setScale(2).toPlainString()));
		assertEquals("我的钱包", text(a, R.id.topcenter_txt));
		click(a, R.id.youdou_txt);
		assertEquals(String.valueOf(u.beans), next(a, MyYoudouActivity.class).getStringExtra("oilbean"));
		click(a, R.id.jifen_txt);
		assertEquals(String.valueOf(u.points), next(a, MyJifenActivity.class).getStringExtra("oilbean"));
		click(a, R.id.recharge_txt);
		next(a, RechargeActivity.class);
		click(a, R.id.walletscan_txt);
		Intent scan = next(a, CaptureActivity.class);
		assertEquals(u.id, scan.getStringExtra(SystemConstant.USERIDNAMEExtra));
		assertEquals("20", scan.getStringExtra(SystemConstant.APPIDNAMEExtra));
		click(a, R.id.shop_txt);
		assertEquals("暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
		// Checks the same screen when its loads fail, using the helper that WalletTest uses for
		// the first wallet.
		WalletTest.failedLoads(MywalletActivity2.class);
	}

	/** Opens the second wallet's limit dialog once the wallet has loaded its state. */
	static AlertDialog limitDialog(Activity a) throws Exception {
		TextView mianmi = a.findViewById(R.id.mianmi_txt);
		// A click before the icon is set would reach a wallet that does not yet know whether
		// password-free payment is on.
		waitFor(() -> icon(mianmi) != 0);
		click(a, R.id.mianmi_txt);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void passwordFreePaymentOnAndOff2() throws Exception {
		State.User u = server.state.user(loggedIn());
		// The server keeps the pay password as the MD5 hex of the phone number followed by the
		// password, so this sets the password to 654321.
		u.pay = MD5.hexdigest(u.phone + "654321");
		Activity a = open(MywalletActivity2.class, u.id);
		TextView mianmi = a.findViewById(R.id.mianmi_txt);
		// Tries a wrong password first and then the right one, both times with a limit of 50.
		for (String pw : new String[] { "111111", "654321" }) {
			AlertDialog d = limitDialog(a);
			((TextView) d.findViewById(R.id.maxvalue_edit)).setText("50");
			((TextView) d.findViewById(R.id.paypassword_edit)).setText(pw);
			d.findViewById(R.id.sure_btn).performClick();
			// After the wrong password only the toast appears, and the icon stays the lock.
			if (pw.equals("111111")) {
				waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
				assertEquals(R.drawable.lock, icon(mianmi));
			}
		}
		waitFor(() -> icon(mianmi) == R.drawable.unlock);
		assertTrue(u.noPass);
		click(a, R.id.mianmi_txt);
		assertEquals("是否关闭小额免密状态", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> icon(mianmi) == R.drawable.lock);
		assertFalse(u.noPass);
	}

	@Test
	public void wallet2LimitWithoutAPayPassword() throws Exception {
		State.User u = server.state.user(loggedIn());
		Activity a = open(MywalletActivity2.class, u.id);
		AlertDialog d = limitDialog(a);
		// With the amount field left empty, the dialog refuses before any password check.
		d.findViewById(R.id.sure_btn).performClick();
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		// For a user with no pay password, cancelling leads to the screen that sets one, and
		// password-free payment stays off.
		d.findViewById(R.id.cancel_btn).performClick();
		assertEquals(u.id, next(a, SetPayPassword1Activity.class).getStringExtra(SystemConstant.USERIDNAMEExtra));
		assertFalse(u.noPass);
	}

	@Test
	public void promoAfterSharingTheApp() throws Exception {
		State.User u = server.state.user(registered());
		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		Intent[] promo = new Intent[1];
		// Shares twice; only the first share is expected to start the promotion screen.
		for (int i = 0; i < 2; i++) {
			// Resetting makes the later toast wait see a toast from these shares, not one left
			// over from an earlier test.
			ShadowToast.reset();
			ShareItem share = new ShareItem(u.id, menu, "20", UMServiceFactory.getUMSocialService(ShareItem.DESCRIPTOR));
			share.setconstant("人人加油为您服务", "人人加油拿油豆", "http://www.gasapp.example/", R.drawable.app_logo_1024px, "", "app");
			share.share();
			if (i == 0) {
				waitFor(() -> (promo[0] = shadowOf(menu).getNextStartedActivity()) != null);
			}
		}
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The second share starts no second promotion screen and, as the count below checks,
		// grants no second coupon of promotion type 5.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(1, server.state.coupons.stream().filter(c -> c.get("user_id").equals(u.id)
				&& c.get("promotion_type").equals("5")).count());
		assertEquals(ShareAPPActivity.class.getName(), promo[0].getComponent().getClassName());
		Activity a = Robolectric.buildActivity(ShareAPPActivity.class, promo[0]).setup().get();
		ImageView button = a.findViewById(R.id.opencoupons_btn);
		assertEquals("分享成功，优惠劵已放入钱包", ((TextView) ((ViewGroup) button.getParent()).getChildAt(0)).getText());
		button.performClick();
		Intent wallet = next(a, MywalletActivity.class);
		assertEquals(u.id, wallet.getStringExtra(SystemConstant.USERIDNAMEExtra));
		assertEquals("20", wallet.getStringExtra(SystemConstant.APPIDNAMEExtra));
		assertTrue(a.isFinishing());
		// A promotion screen that is left untouched closes itself: after five seconds of
		// main-looper time it is finishing.
		Activity left = Robolectric.buildActivity(ShareAPPActivity.class, promo[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(left.isFinishing());
	}

	/** The car-park entry screen as the scan of the park's code opens it: entered 90 minutes ago. */
	static Activity inpark(State.User u) {
		ScanInOutPark park = new ScanInOutPark();
		park.setParkid("501");
		park.setParkname("新街口地下停车场");
		park.setParkaddress("南京市玄武区中山路8号");
		park.setParkprice("每小时5元，不足1小时按1小时计");
		park.setPorkid("A2");
		park.setPrice("5");
		// The entry time is 5 400 000 ms (90 minutes) before now, in the text format the scan
		// hands over.
		park.setIntime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 5400000)));
		Intent i = intent(InparkActivity.class, SystemConstant.USERIDNAMEExtra, u.id, SystemConstant.APPIDNAMEExtra, "20");
		i.putExtra("scanpark", park);
		return Robolectric.buildActivity(InparkActivity.class, i).setup().get();
	}

	@Test
	public void parkEntryAndPrepay() throws Exception {
		State.User u = server.state.user("13800000001");
		Activity a = inpark(u);
		// Lets the stay timer tick once so the stay text gets filled in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("入场信息", text(a, R.id.topcenter_txt));
		// Ninety minutes reads as 0 days 1 hour 30 minutes; only the start of the text is compared
		// because the seconds keep running.
		assertTrue(text(a, R.id.staytime_txt), text(a, R.id.staytime_txt).startsWith("0天1小时30分"));
		assertEquals("新街口地下停车场", text(a, R.id.inparkname_txt));
		assertEquals("A2", text(a, R.id.inport_txt));
		click(a, R.id.totalwords_imgview);
		assertEquals(R.drawable.arrow_up, shadowOf(((ImageView) a.findViewById(R.id.totalwords_imgview)).getDrawable())
				.getCreatedFromResId());
		click(a, R.id.prematurepay_btn);
		Intent pay = Harness.next(a);
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("order", pay.getStringExtra("type"));
		assertEquals("10", pay.getStringExtra(SystemConstant.APPIDNAMEExtra));
		assertEquals("新街口地下停车场", pay.getStringExtra("parkname"));
		// The price text charges 5 per hour and counts part of an hour as a whole one, so 90
		// minutes comes to 2 hours, which is 10.
		assertEquals(10f, pay.getFloatExtra("price", 0), 0);
		Map<String, String> o = parkOrder(pay.getStringExtra("orderno"));
		assertEquals(o.get("id"), pay.getStringExtra("orderid"));
		assertEquals("501", pay.getStringExtra("parkid"));
		assertTrue(a.isFinishing());
		// the user logged in on the app (appid 20) pays the prepay of appid 10 with the pay password
		PayTest.seededLogin();
		BigDecimal balance = u.balance;
		Activity checkout = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		waitFor(() -> text(checkout, R.id.showprice_txt).equals(balance.setScale(2).toPlainString()));
		PayTest.check(checkout, R.id.purse_chkbtn);
		PayTest.payWithPassword(checkout, R.id.makesurepayment_btn, "111111");
		waitFor(() -> "支付密码错误".equals(sweetTitle()));
		// A wrong password must leave the balance untouched.
		assertEquals(balance, u.balance);
		PayTest.payWithPassword(checkout, R.id.makesurepayment_btn, "654321");
		waitFor(() -> "支付完成".equals(sweetTitle()));
		assertEquals(balance.subtract(BigDecimal.TEN), u.balance);
		// Marks the order paid directly on the server, so the screen opened next finds it already
		// settled.
		o.put("pay_status", "1");
		ScanInOutPark same = a.getIntent().getParcelableExtra("scanpark");
		// This intent carries no appid extra; the screen must still refuse a second prepay.
		Intent again = intent(InparkActivity.class, SystemConstant.USERIDNAMEExtra, u.id).putExtra("scanpark", same);
		Activity b = Robolectric.buildActivity(InparkActivity.class, again).setup().get();
		click(b, R.id.prematurepay_btn);
		waitFor(() -> "您已提前支付，请勿重复操作".equals(dialogMessage()));
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void scanToLeaveThePark() {
		State.User u = server.state.user("13800000001");
		Activity a = inpark(u);
		click(a, R.id.scanout_btn);
		Intent scan = next(a, CaptureActivity.class);
		assertEquals(u.id, scan.getStringExtra(SystemConstant.USERIDNAMEExtra));
		assertEquals("10", scan.getStringExtra(SystemConstant.APPIDNAMEExtra));
		// A second entry screen is built, read and destroyed to check that its timer stops with
		// it.
		ActivityController<InparkActivity> left = Robolectric.buildActivity(InparkActivity.class, a.getIntent()).setup();
		String stay = text(left.get(), R.id.staytime_txt);
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(stay, text(left.get(), R.id.staytime_txt)); // the timer ends with the screen
		assertTrue(a.isFinishing());
	}

	/** The only sale item on the server from now on: as the seed's, with its times and stock. */
	static Map<String, Object> onSale(long start, long end, int count) {
		// Copies the first seeded item so the park name, address, price and details stay the
		// seed's; only the id, times and stock change. The times are written as millisecond
		// strings.
		Map<String, Object> k = new LinkedHashMap<>(server.state.seckills.get(0));
		k.put("id", "602");
		k.put("start_time", String.valueOf(start));
		k.put("end_time", String.valueOf(end));
		k.put("park_count", String.valueOf(count));
		server.state.seckills.clear();
		server.state.seckills.add(k);
		return k;
	}

	/** The flash-sale screen as a sale list opens it for the item (stock as that list read it). */
	static Activity seckill(Map<String, Object> k, String count, String uid) {
		// The screen receives the stock the list passed, which can differ from the server's.
		// flashSaleNeedsALoginStockAndTime relies on this to enable the button while the server
		// has none left.
		Seckill s = new Seckill();
		s.setId((String) k.get("id"));
		s.setPark_name((String) k.get("park_name"));
		s.setPark_addr((String) k.get("park_addr"));
		s.setPrice((String) k.get("price"));
		s.setSeckilldetail((String) k.get("seckilldetail"));
		s.setPark_count(count);
		Intent i = intent(SeckillActivity.class, SystemConstant.USERIDNAMEExtra, uid, SystemConstant.APPIDNAMEExtra, "10");
		return Robolectric.buildActivity(SeckillActivity.class, i.putExtra("seckill", s)).setup().get();
	}

	/**
	 * One hour in milliseconds.
	 */
	static final long HOUR = 3600000;

	@Test
	public void grabAFlashSaleItem() throws Exception {
		// The sale started an hour ago and ends in 50 hours. Fifty hours is 2 days and 2 hours, so
		// a few seconds later the countdown reads 2 days 01:59:5x, matching the pattern below.
		Map<String, Object> k = onSale(System.currentTimeMillis() - HOUR, System.currentTimeMillis() + 50 * HOUR, 2);
		State.User u = server.state.user(registered());
		Activity a = seckill(k, "2", u.id);
		waitFor(() -> text(a, R.id.lefttimetail_txt).equals("正在进行：剩余"));
		assertTrue(text(a, R.id.lefttime_txt), text(a, R.id.lefttime_txt).matches("2天01:59:5\\d"));
		assertEquals("新街口地下停车场", text(a, R.id.seckillparkname_txt));
		assertEquals("1元停车一次", text(a, R.id.seckillstaytimes_txt));
		click(a, R.id.miaosha_relay);
		Intent pay = Harness.next(a);
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("seckill", pay.getStringExtra("type"));
		assertEquals(1f, pay.getFloatExtra("price", 0), 0);
		assertEquals("602", pay.getStringExtra("skillId"));
		Map<String, String> o = parkOrder(pay.getStringExtra("orderno"));
		assertEquals(o.get("id"), pay.getStringExtra("orderid"));
		// Grabbing one item lowered the server's stock from 2 to 1.
		assertEquals("1", k.get("park_count"));
		Activity b = seckill(k, "1", u.id);
		// The winners' line masks the phone number as its first three digits, four asterisks, and
		// everything from index 7 on; an 11-digit number therefore keeps its first three and last
		// four digits.
		String masked = u.phone.substring(0, 3) + "****" + u.phone.substring(7);
		waitFor(() -> text(b, R.id.zhongjiangdate_txt).contains(masked) && b.findViewById(R.id.miaosha_relay).isEnabled());
		click(b, R.id.miaosha_relay);
		waitFor(() -> "每人只有一次秒杀机会".equals(dialogMessage()));
	}

	static int picture(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.miaosha1_imgview)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void flashSaleNeedsALoginStockAndTime() throws Exception {
		Map<String, Object> k = onSale(System.currentTimeMillis() - HOUR, System.currentTimeMillis() + HOUR, 0);
		// With no user id the screen treats the user as not logged in. The stock passed is 1 while
		// the server has 0, so the button is enabled and the refusal has to come from the server.
		Activity guest = seckill(k, "1", null);
		waitFor(() -> guest.findViewById(R.id.miaosha_relay).isEnabled());
		click(guest, R.id.miaosha_relay);
		assertEquals("请先登录再秒杀", dialogMessage());
		Activity late = seckill(k, "1", server.state.user(registered()).id);
		waitFor(() -> late.findViewById(R.id.miaosha_relay).isEnabled());
		click(late, R.id.miaosha_relay);
		waitFor(() -> "秒杀劵已经被秒光了，您来晚了一步".equals(dialogMessage()));
		// Replaces the sale with one that ended an hour ago; k still holds id 602, which is also
		// the new item's id.
		onSale(System.currentTimeMillis() - 2 * HOUR, System.currentTimeMillis() - HOUR, 1);
		Activity over = seckill(k, "1", null);
		waitFor(() -> picture(over) == R.drawable.gameover);
		assertFalse(over.findViewById(R.id.miaosha_relay).isEnabled());
	}

	@Test
	public void flashSaleOpensWhenItsCountdownEnds() throws Exception {
		// The start is rounded to a whole second 2 to 3 seconds ahead. For example, now = 10 400
		// ms gives (10 + 3) × 1000 = 13 000, which is 2.6 s later.
		long start = (System.currentTimeMillis() / 1000 + 3) * 1000;
		Map<String, Object> k = onSale(start, start + HOUR, 1);
		Activity a = seckill(k, "1", null);
		waitFor(() -> text(a, R.id.lefttimetail_txt).equals("即将开始：剩余"));
		assertFalse(a.findViewById(R.id.miaosha_relay).isEnabled());
		// Each poll advances the main looper by 100 ms, so the countdown's scheduled ticks run
		// until the status switches to running.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return text(a, R.id.lefttimetail_txt).equals("正在进行：剩余");
		});
		assertTrue(a.findViewById(R.id.miaosha_relay).isEnabled());
	}
}
