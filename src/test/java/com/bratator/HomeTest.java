/*
 * Drives the launcher screen under Robolectric against the harness server, launching it as the
 * platform would and checking the map, its markers and info window, the station list, dialogs,
 * toasts and the screens it starts. The static helpers turn views into plain values, such as
 * marker lists, listed names and menu views. Other helpers inject input such as clicks, touches,
 * the back key and spinner picks, idling the main looper afterwards so posted work runs before the
 * assertions. Location fixes come from JVM-wide system properties, so each test that sets one
 * removes it in a finally block. updateCheck puts back the version entry it replaces.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.dialogMessage;
import static com.bratator.Harness.loggedIn;
import static com.bratator.Harness.map;
import static com.bratator.Harness.server;
import static com.bratator.Harness.sweetTitle;
import static com.bratator.Harness.text;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.bratator.ResideMenu.view.ResideMenuInfo;
import com.bratator.ResideMenu.view.ResideMenuItem;
import com.bratator.activities.FeedbackActivity;
import com.bratator.activities.H5PageActivity;
import com.bratator.activities.IllegalqueryActivity;
import com.bratator.activities.InputmoneyForpayActivity;
import com.bratator.activities.MycarActivity;
import com.bratator.activities.MywalletActivity;
import com.bratator.activities.OrderActivity;
import com.bratator.activities.SettingActivity;
import com.bratator.activities.ShareAPPActivity;
import com.bratator.activity.useractivities.UserInfoActivity;
import com.bratator.activity.useractivities.UserLoginActivity;
import com.bratator.entity.GasOrder;
import com.bratator.entity.GasStation;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.AddBillActivity;
import com.bratator.igas.GasStationDetailsActivity;
import com.bratator.igas.HomepageActivity;
import com.bratator.message.MyActivity;
import com.bratator.utils.SharePerfermanceString;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import igasserver.State;

/** The home screen, the launcher activity: the map, the station list, paying from home, the side menu and sharing. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		// Runs before every test, so the server state that the tests read and change through
		// Harness.server is ready first.
		server();
	}

	/** the home screen as the platform starts it (MAIN/LAUNCHER) */
	static ActivityController<HomepageActivity> launch() {
		// A MAIN action with the LAUNCHER category gives the activity the same intent a real
		// launch would; setup() then takes it through create, start, resume and visible.
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), HomepageActivity.class);
		return Robolectric.buildActivity(HomepageActivity.class, i).setup();
	}

	/** the launched home screen once its first stations are on the map */
	static Activity home() throws Exception {
		Activity a = launch().get();
		// An info window opens only after stations are loaded, so a non-null window marks the end
		// of the first load; assertions on markers and the list come after it.
		waitFor(() -> map(a).getInfoWindow() != null);
		return a;
	}

	/**
	 * Keeps only the markers, in overlay order; the tests rely on that order, with index 0 being
	 * the first station listed.
	 */
	static List<Marker> markers(Activity a) {
		List<Marker> l = new ArrayList<Marker>();
		for (Overlay o : map(a).getOverlays()) {
			if (o instanceof Marker) {
				l.add((Marker) o);
			}
		}
		return l;
	}

	/** the station names in the list panel */
	static List<String> listed(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.gasInfoList);
		// populateItems lays out the adapter's rows so that getChildAt returns them; without it
		// the child count can stay zero. Only laid-out children are read.
		shadowOf(list).populateItems();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			l.add(((TextView) list.getChildAt(i).findViewById(R.id.gasName)).getText().toString());
		}
		return l;
	}

	/** the open info window's view */
	static View window(Activity a) {
		return map(a).getInfoWindow().getView();
	}

	/** the next screen started, checked to be the registered cls */
	static Intent next(Activity a, Class<?> cls) {
		// getNextStartedActivity removes the recorded start, so two calls check two separate
		// starts; if nothing was started, the call fails with a NullPointerException rather than
		// an assertion.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Resolving the intent checks that the target is declared in the manifest, so a start to
		// an undeclared screen fails even when the class name matches.
		assertNotNull(a.getPackageManager().resolveActivity(i, 0));
		return i;
	}

	/** the view of the side menu that shows the text (a menu item, or the header's text) */
	static View menu(View v, String title) {
		// A ResideMenuItem or ResideMenuInfo is either returned whole or skipped, and is never
		// descended into. The first one whose subtree holds a TextView with exactly this text
		// wins. The result is null when none matches, and item then throws.
		if (v instanceof ResideMenuItem || v instanceof ResideMenuInfo) {
			if (find(v, title)) {
				return v;
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = menu(((ViewGroup) v).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A TextView ends its branch with an exact text comparison. A view that is neither a TextView
	 * nor a group returns false, because the loop condition fails at once.
	 */
	static boolean find(View v, String title) {
		if (v instanceof TextView) {
			return title.equals(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (find(((ViewGroup) v).getChildAt(i), title)) {
				return true;
			}
		}
		return false;
	}

	static void item(Activity a, String title) {
		menu(a.getWindow().getDecorView(), title).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void back(Activity a) {
		// Only the key-down of the back key is sent, with no matching key-up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at (1,1) with the same timestamp make a tap that goes through touch
		// listeners, which performClick would bypass.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the fix the location stand-in delivers */
	static void fix(String lat, String lng, String city) {
		// System properties are shared by the whole JVM, so callers pair this with clearFix in
		// finally; otherwise later tests would start from this fix.
		System.setProperty("location.lat", lat);
		System.setProperty("location.lng", lng);
		System.setProperty("location.city", city);
	}

	static void clearFix() {
		System.clearProperty("location.lat");
		System.clearProperty("location.lng");
		System.clearProperty("location.city");
	}

	@Test
	public void locateMeAndShowNearbyStations() throws Exception {
		Activity a = home();
		// With no fix properties set, the screen centres on the default position, latitude
		// 32.052984, checked to within 1e-9.
		assertEquals(32.052984, map(a).getLocationData().latitude, 1e-9);
		assertEquals("江苏省", a.getSharedPreferences("province", Context.MODE_PRIVATE).getString("province", ""));
		// Near the default fix, four stations appear in load order. The first marker is red
		// because its window is open, and the rest are green.
		assertEquals(List.of("中石化新街口加油站", "中石油鼓楼加油站", "玄武湖加油站", "中石化仙林加油站"), listed(a));
		assertEquals(4, markers(a).size());
		assertEquals(R.drawable.gas_station_red, markers(a).get(0).getIcon().getResId());
		assertEquals(R.drawable.gas_station_green, markers(a).get(1).getIcon().getResId());
		assertEquals("中石化新街口加油站", text(window(a), R.id.gasName));
		assertEquals("地址 ：南京市玄武区中山路18号", text(window(a), R.id.gasAddress));
	}

	/** Outside the cooperating cities the first load searches the places around the fix */
	@Test
	public void anotherCityFromThePlaceSearch() throws Exception {
		fix("31.2380", "121.4780", "上海市");
		try {
			Activity a = home();
			assertEquals("中石化人民广场加油站", text(window(a), R.id.gasName));
			assertEquals(List.of("中石化人民广场加油站", "中石油南京东路加油站", "壳牌淮海路加油站"), listed(a));
		} finally {
			clearFix();
		}
	}

	@Test
	public void noStationNearTheFix() throws Exception {
		fix("31.0000", "120.2000", "苏州市");
		try {
			Activity a = launch().get();
			// No info window opens when no station loads, so the toast serves as the readiness
			// signal; paying from home then only gives a second toast.
			waitFor(() -> "暂无加油站信息".equals(ShadowToast.getTextOfLatestToast()));
			click(a, R.id.scanpaymoney_txt);
			assertEquals("您附近暂无加油站", ShadowToast.getTextOfLatestToast());
		} finally {
			clearFix();
		}
	}

	@Test
	public void dragTheMapPastTheReloadDistance() throws Exception {
		Activity a = home();
		// A short drag keeps the same four markers. The long drag to the second point reloads,
		// leaving one station.
		map(a).drag(new LatLng(32.08, 118.83));
		assertEquals(4, markers(a).size());
		map(a).drag(new LatLng(31.3100, 120.6200));
		waitFor(() -> "中石化观前加油站".equals(text(window(a), R.id.gasName)));
		assertEquals(List.of("中石化观前加油站"), listed(a));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The active network is removed only around the third drag and is restored right after.
		// That drag shows the network toast and keeps the single marker.
		shadowOf(cm).setActiveNetworkInfo(null);
		map(a).drag(new LatLng(32.05, 118.80));
		shadowOf(cm).setActiveNetworkInfo(net);
		assertEquals("当前网络中断...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, markers(a).size());
	}

	@Test
	public void recentreOnMyPosition() throws Exception {
		Activity a = home();
		map(a).drag(new LatLng(31.3100, 120.6200));
		waitFor(() -> markers(a).size() == 1);
		// Recentring moves the map back to the default latitude and reloads the four stations
		// around it.
		a.findViewById(R.id.position_me).performClick();
		assertEquals(32.052984, map(a).getMapStatus().target.latitude, 1e-9);
		waitFor(() -> markers(a).size() == 4);
		assertEquals("中石化新街口加油站", text(window(a), R.id.gasName));
	}

	@Test
	public void trafficOnAndOff() throws Exception {
		Activity a = launch().get();
		click(a, R.id.onTime_traffic);
		assertTrue(map(a).isTrafficEnabled());
		click(a, R.id.onTime_traffic);
		assertFalse(map(a).isTrafficEnabled());
	}

	@Test
	public void stationSummaryFromItsMarker() throws Exception {
		// The bean count is read before the reports so that each reward can be checked as an exact
		// increment.
		State.User u = server.state.user(loggedIn());
		int beans = u.beans;
		Activity a = home();
		Marker gulou = markers(a).get(1);
		// Selecting a marker turns it red and turns the previously selected marker green, so one
		// station is highlighted at a time.
		map(a).clickMarker(gulou);
		assertEquals(R.drawable.gas_station_red, gulou.getIcon().getResId());
		assertEquals(R.drawable.gas_station_green, markers(a).get(0).getIcon().getResId());
		View w = window(a);
		assertEquals("中石油鼓楼加油站", text(w, R.id.gasName));
		assertEquals("较忙", text(w, R.id.gasBusy));
		assertEquals("充足", text(w, R.id.gasStore));
		assertEquals(View.VISIBLE, w.findViewById(R.id.iv_iv_shiyou).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.iv_iv_coo).getVisibility());
		w.findViewById(R.id.gasName).performClick();
		GasStation details = next(a, GasStationDetailsActivity.class).getParcelableExtra("gasstaion");
		assertEquals("102", details.getId());
		w.findViewById(R.id.gas_Navi).performClick();
		Intent navi = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		// Navigation hands off a geo URI that starts with the station's coordinates, at four
		// decimals.
		assertTrue(navi.getData().toString().startsWith("geo:32.0660,118.7850"));
		w.findViewById(R.id.report).performClick();
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		// Submitting with nothing ticked gives only a prompt toast. After the busy boxes and a
		// grade box are ticked, the window's busy label changes and the user gains exactly one
		// bean.
		report.findViewById(R.id.reportGetReward).performClick();
		assertEquals("请输入上报内容", ShadowToast.getTextOfLatestToast());
		report.findViewById(R.id.green_state_checkBox).performClick();
		report.findViewById(R.id.red_state_checkBox).performClick();
		report.findViewById(R.id.checkBox_98).performClick();
		report.findViewById(R.id.reportGetReward).performClick();
		waitFor(() -> "上报成功,系统奖励您1个油豆".equals(sweetTitle()));
		assertEquals("繁忙", text(w, R.id.gasBusy));
		assertEquals(beans + 1, u.beans);
		// a second report of the busy level alone sends no grade ticked the first time
		w.findViewById(R.id.report).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.red_state_checkBox).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.reportGetReward).performClick();
		// The second report shows no asserted title, so the test waits on the bean count instead.
		waitFor(() -> u.beans == beans + 2);
		assertEquals("", server.state.stations.get("102").get("last_comment"));
		// Tapping empty map closes the window and returns the selected marker to green.
		map(a).clickMap(new LatLng(32.0, 118.7));
		assertNull(map(a).getInfoWindow());
		assertEquals(R.drawable.gas_station_green, gulou.getIcon().getResId());
	}

	@Test
	public void updateCheck() throws Exception {
		home();
		// With the server's current version, no update dialog opens. A newer version published
		// under "20" makes a fresh launch offer it. Accepting starts an install intent with the
		// package-archive type.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Map<String, String> installed = server.state.versions.get("20");
		server.state.publish("20", 2, "2.0", "修复若干问题", new byte[] { 1, 2, 3 });
		try {
			Activity a = launch().get();
			waitFor(() -> ("发现新版本2.0，是否现在更新？\n修复若干问题").equals(dialogMessage()));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent install = Harness.next(a);
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			// Restores the previous version entry, so later launches see no update.
			server.state.versions.put("20", installed);
		}
	}

	@Test
	public void leaveWithBackPressedTwice() throws Exception {
		Activity a = home();
		// The back presses are taken in order. The first closes the open side menu and brings back
		// its button. The second closes the list panel without a toast. The third only shows the
		// exit toast. The fourth starts the home screen without finishing the activity.
		View sidebar = a.findViewById(R.id.topleft_imgbtn);
		sidebar.performClick();
		assertEquals(View.INVISIBLE, sidebar.getVisibility());
		back(a);
		assertEquals(View.VISIBLE, sidebar.getVisibility());
		click(a, R.id.gasStationList);
		back(a);
		assertEquals(View.GONE, a.findViewById(R.id.rightSlideMenu).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
		back(a);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		back(a);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(a.isFinishing());
	}

	@Test
	public void stationListPanelWithFiltersAndSorts() throws Exception {
		Activity a = home();
		click(a, R.id.gasStationList);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rightSlideMenu).getVisibility());
		// The panel orders stations differently from the map. With ids 101 新街口, 102 鼓楼 and 104 仙林,
		// left position 4 keeps only 102, and left position 1 keeps the other three.
		assertEquals(List.of("玄武湖加油站", "中石化新街口加油站", "中石化仙林加油站", "中石油鼓楼加油站"), listed(a));
		select(a, R.id.autoTv_left, 4);
		assertEquals(List.of("中石油鼓楼加油站"), listed(a));
		select(a, R.id.autoTv_left, 1);
		assertEquals(List.of("玄武湖加油站", "中石化新街口加油站", "中石化仙林加油站"), listed(a));
		// row 0 showed 中石油鼓楼加油站's 5 stars; 玄武湖加油站 has 3
		ListView list = (ListView) a.findViewById(R.id.gasInfoList);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.scoreImage4).getVisibility());
		select(a, R.id.autoTv_right, 1);
		assertEquals(List.of("中石化新街口加油站", "中石油鼓楼加油站", "玄武湖加油站", "中石化仙林加油站"), listed(a));
		select(a, R.id.autoTv_right, 4);
		// Right position 4 leaves 101 and 104, so clicking row 1 opens station 104.
		assertEquals(List.of("中石化新街口加油站", "中石化仙林加油站"), listed(a));
		shadowOf(list).performItemClick(1);
		GasStation station = next(a, GasStationDetailsActivity.class).getParcelableExtra("gasstaion");
		assertEquals("104", station.getId());
		click(a, R.id.hp_rl_black);
		assertEquals(View.GONE, a.findViewById(R.id.rightSlideMenu).getVisibility());
	}

	@Test
	public void payableStationsOnlyOrAll() throws Exception {
		Activity a = home();
		View payable = a.findViewById(R.id.quanorhezuo);
		// The payable toggle reacts to touches, so tap is used. The one-second idle lets delayed
		// reloads finish: three payable stations, then four again.
		tap(payable);
		assertEquals("显示可支付加油站", sweetTitle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, markers(a).size());
		assertEquals(List.of("中石化新街口加油站", "中石油鼓楼加油站", "中石化仙林加油站"), listed(a));
		tap(payable);
		assertEquals("显示全部加油站", sweetTitle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(4, markers(a).size());
		assertEquals(4, listed(a).size());
	}

	/** The pay screen gets the station it pays at */
	static void paysAt(Activity home, String id, String name) throws Exception {
		// The order and the station extras both carry the station id, and the pay screen built
		// from this intent shows the station's name as its title.
		Intent pay = Harness.next(home);
		assertEquals(InputmoneyForpayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, ((GasOrder) pay.getParcelableExtra("order")).getGas_id());
		assertEquals(id, ((GasStation) pay.getParcelableExtra("gasstation")).getId());
		Activity p = Robolectric.buildActivity(InputmoneyForpayActivity.class, pay).setup().get();
		assertEquals(name, text(p.getWindow().getDecorView(), R.id.topcenter_txt));
	}

	@Test
	public void payAtANearbyStationFromHome() throws Exception {
		loggedIn();
		Activity a = home();
		click(a, R.id.scanpaymoney_txt);
		AlertDialog chose = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog counts the four nearby stations. Row 2 is the station missing from the
		// payable set, so choosing it only shows a message; row 0 goes on to pay.
		assertEquals("4", text(chose.getWindow().getDecorView(), R.id.gasnumber_txt));
		ListView rows = (ListView) chose.findViewById(R.id.gaslist);
		shadowOf(rows).populateItems();
		assertEquals("玄武湖加油站", text(rows.getChildAt(2), R.id.gasname_txt));
		shadowOf(rows).performItemClick(2);
		waitFor(() -> "该加油站暂不支持网上支付".equals(sweetTitle()));
		shadowOf(rows).performItemClick(0);
		paysAt(a, "101", "中石化新街口加油站");
	}

	@Test
	public void loggedOut() throws Exception {
		Activity a = home();
		// Without a login, paying from the window and paying from the dialog row both lead to the
		// login screen.
		window(a).findViewById(R.id.pay).performClick();
		next(a, UserLoginActivity.class);
		click(a, R.id.scanpaymoney_txt);
		ListView rows = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gaslist);
		shadowOf(rows).performItemClick(0);
		next(a, UserLoginActivity.class);
	}

	@Test
	public void payFromTheInfoWindow() throws Exception {
		loggedIn();
		Activity a = home();
		map(a).clickMarker(markers(a).get(2));
		window(a).findViewById(R.id.pay).performClick();
		waitFor(() -> "该加油站暂不支持网上支付".equals(sweetTitle()));
		// Exactly one dialog is showing, so the refusal message opens nothing else.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
		map(a).clickMarker(markers(a).get(0));
		window(a).findViewById(R.id.pay).performClick();
		paysAt(a, "101", "中石化新街口加油站");
	}

	@Test
	public void everySideMenuItemReachesItsScreen() throws Exception {
		ActivityController<HomepageActivity> c = launch();
		Activity a = c.get();
		a.findViewById(R.id.topleft_imgbtn).performClick();
		// Entries are either a view id or a menu title. While logged out, each gated entry opens
		// login with the app id; the open entries start their screens directly.
		Object[][] gated = { { R.id.order_radio, OrderActivity.class }, { R.id.message_radio, MyActivity.class },
				{ R.id.wallte_radio, MywalletActivity.class }, { R.id.bill_radio, AddBillActivity.class },
				{ "我的爱车", MycarActivity.class }, { "意见反馈", FeedbackActivity.class },
				{ R.id.recharge, MywalletActivity.class } };
		Object[][] open = { { "设置", SettingActivity.class }, { "违章查询", IllegalqueryActivity.class },
				{ "功能介绍", H5PageActivity.class } };
		for (Object[] g : gated) {
			press(a, g[0]);
			assertEquals(SystemConstant.GASAPPID, next(a, UserLoginActivity.class).getStringExtra(SystemConstant.APPIDNAMEExtra));
		}
		for (Object[] o : open) {
			press(a, o[0]);
			next(a, (Class<?>) o[1]);
		}
		click(a, R.id.inquiry_radio);
		assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
		click(a, R.id.homepage_radio);
		assertEquals(View.VISIBLE, a.findViewById(R.id.topleft_imgbtn).getVisibility());
		String id = server.state.user(loggedIn()).id;
		// Pausing and resuming after the login lets the screen pick it up, so each gated entry
		// then opens its own screen with the user id and app id.
		c.pause().resume();
		for (Object[] g : gated) {
			press(a, g[0]);
			Intent i = next(a, (Class<?>) g[1]);
			assertEquals(id, i.getStringExtra(SystemConstant.USERIDNAMEExtra));
			assertEquals(SystemConstant.GASAPPID, i.getStringExtra(SystemConstant.APPIDNAMEExtra));
		}
	}

	/**
	 * A String is looked up as side-menu text; anything else must be an Integer view id.
	 */
	static void press(Activity a, Object what) {
		if (what instanceof String) {
			item(a, (String) what);
		} else {
			click(a, (Integer) what);
		}
	}

	@Test
	public void sideMenuHeader() throws Exception {
		String phone = loggedIn();
		State.User u = server.state.user(phone);
		// A checked auth record for the user makes the header show the auth mark and store "1" as
		// the auth flag.
		server.state.auths.add(new HashMap<>(Map.of("user_id", u.id, "auth_type", "2", "img_l", "", "is_check", "1")));
		int points = u.points;
		Activity a = launch().get();
		a.findViewById(R.id.topleft_imgbtn).performClick();
		// An 11-digit number keeps its first three and last four digits; for example, 12345678901
		// becomes 123****8901.
		String masked = phone.substring(0, 3) + "****" + phone.substring(7);
		assertEquals(masked, text(a.getWindow().getDecorView(), R.id.tv_username));
		waitFor(() -> a.findViewById(R.id.tv_userauth).getVisibility() == View.VISIBLE);
		assertEquals("1", new SharePerfermanceString(a, "20").getString(SystemConstant.USERAUTHExtra));
		View signin = a.findViewById(R.id.signin_layout);
		// The sign-in row is GONE, yet tap delivers touch events straight to it. The first tap
		// grants points and relabels the row. A second tap adds none, and a fresh launch shows the
		// row disabled and signed.
		assertEquals(View.GONE, signin.getVisibility());
		tap(signin);
		waitFor(() -> dialogMessage() != null);
		assertEquals("签到成功，获得" + (u.points - points) + "积分", dialogMessage());
		assertEquals("已签到", text(signin, R.id.tv_signin));
		int signed = u.points;
		tap(signin);
		assertEquals(signed, u.points);
		Activity again = launch().get();
		waitFor(() -> !again.findViewById(R.id.signin_layout).isEnabled());
		assertEquals("已签到", text(again.findViewById(R.id.signin_layout), R.id.tv_signin));
		menu(a.getWindow().getDecorView(), masked).performClick();
		assertEquals(u.id, next(a, UserInfoActivity.class).getStringExtra(SystemConstant.USERIDNAMEExtra));
	}

	@Test
	public void loggedOutHeader() throws Exception {
		Activity a = launch().get();
		tap(a.findViewById(R.id.signin_layout));
		assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
		// Exactly one toast proves the logged-out tap did nothing besides the prompt.
		assertEquals(1, ShadowToast.shownToastCount());
		menu(a.getWindow().getDecorView(), "请登录/注册").performClick();
		next(a, UserLoginActivity.class);
	}

	@Test
	public void inviteFriends() throws Exception {
		State.User u = server.state.user(loggedIn());
		Activity a = launch().get();
		// The invite item is found in the decor view without opening the menu. A logged-in invite
		// starts the share screen and creates one coupon of promotion type "5" for the user.
		item(a, "邀请好友");
		Intent promo = Harness.next(a);
		assertEquals(ShareAPPActivity.class.getName(), promo.getComponent().getClassName());
		assertEquals(u.id, promo.getStringExtra(SystemConstant.USERIDNAMEExtra));
		assertEquals(1, server.state.coupons.stream().filter(c -> c.get("user_id").equals(u.id)
				&& c.get("promotion_type").equals("5")).count());
	}

	/** A share by a logged-out user is only thanked */
	@Test
	public void shareWhileLoggedOut() throws Exception {
		Activity a = launch().get();
		item(a, "邀请好友");
		// A logged-out share ends in the thanks toast and starts no screen.
		waitFor(() -> "分享完成".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
