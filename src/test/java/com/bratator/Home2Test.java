/*
 * Robolectric tests of HomePage2Activity against the in-process server. They cover station markers
 * on the Baidu map, the station list and its sort spinner, the paged station cards, paying through
 * the nearby-stations dialog, scan-to-pay and wallet entries, side-menu navigation and sharing.
 * The location is fed in through the location.lat, location.lng and location.city system
 * properties. tearDown clears those properties and undoes the station changes, because the server
 * is static and shared. home() opens the activity as the launcher does and returns once its first
 * load has placed markers; the helpers read stations from marker extras and find menu entries by
 * their text.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.loggedIn;
import static com.bratator.Harness.map;
import static com.bratator.Harness.next;
import static com.bratator.Harness.server;
import static com.bratator.Harness.text;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.bratator.entity.GasOrder;
import com.bratator.entity.GasStation;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.HomePage2Activity;
import com.bratator.utils.JazzyViewPager;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** HomePage2Activity, the second launcher entry: nearby stations, its station cards, paying, its side menu, sharing. */
@RunWith(RobolectricTestRunner.class)
public class Home2Test {

	@Before
	public void setUp() {
		// Starts the shared server once per sandbox and points server.url at it again before every
		// test.
		server();
	}

	@After
	public void tearDown() {
		// Clears the properties and undoes the extra station 105 and the comment count of 102 set
		// by stationCardFromItsMarker. Without this, later tests in the same run would see the
		// added station on their maps.
		System.clearProperty("location.lat");
		System.clearProperty("location.lng");
		System.clearProperty("location.city");
		server.state.stations.remove("105");
		server.state.stations.get("102").put("comment_count", "0");
	}

	/** the home as the launcher opens it, once its first load has put stations on the map */
	static HomePage2Activity home() throws Exception {
		// An ACTION_MAIN intent with the launcher category, the same intent a launcher tap would
		// deliver.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), HomePage2Activity.class);
		final HomePage2Activity a = Robolectric.buildActivity(HomePage2Activity.class, main).setup().get();
		// Returns only once at least one overlay exists, so tests that expect no stations
		// (locateMeBeforeAnyStation) build the activity themselves.
		waitFor(() -> map(a).getOverlays().size() > 0);
		return a;
	}

	static GasStation station(Activity a, int marker) {
		// Each marker's extra bundle carries its GasStation under "gasInfoIndex", and marker is an
		// index into the overlay list.
		return ((Marker) map(a).getOverlays().get(marker)).getExtraInfo().getParcelable("gasInfoIndex");
	}

	/** taps the side-menu entry that shows the text */
	static void menu(Activity a, String title) {
		// Finds the first view showing exactly this text, then climbs to the nearest ancestor with
		// a click listener, for entries whose listener sits on a row container rather than on the
		// label.
		View v = find(a.getWindow().getDecorView(), title);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	static View find(View v, String text) {
		// A depth-first, pre-order search that returns the first match or null; views that are not
		// groups end the loop at once.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** the nearby-stations dialog, whose row tap makes an order; returns the pay screen's intent */
	static Intent payAt(HomePage2Activity a, int row) throws Exception {
		// nothing on this home opens the dialog: it is opened the way its code is written
		a.creatlistDialog();
		// The latest alert dialog is the one creatlistDialog just built, and tapping one of its
		// rows should start the pay screen; next waits for that screen.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = (ListView) d.findViewById(R.id.gaslist);
		shadowOf(rows).performItemClick(row);
		return next(a);
	}

	@Test
	public void nearbyStationsOnTheMapAndInTheList() throws Exception {
		HomePage2Activity a = home();
		assertEquals("人人加油", text(a.getWindow().getDecorView(), R.id.topcenter_txt));
		// At the default fix, exactly one marker, station 101, is expected.
		assertEquals(1, map(a).getOverlays().size());
		assertEquals("101", station(a, 0).getId());
		click(a, R.id.gasStationList);
		ListView list = (ListView) a.findViewById(R.id.gasInfoList);
		// Robolectric does not lay out list children by itself; populateItems builds them so that
		// the count and performItemClick see the row.
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		assertEquals("com.bratator.igas.GasStationDetailsActivity", next(a).getComponent().getClassName());
	}

	/** Outside the cooperating cities the first load searches places around the fix */
	@Test
	public void stationsOutsideTheCooperatingCities() throws Exception {
		// A fix and city outside the cooperating cities; the first load then searches places and
		// should show three markers.
		System.setProperty("location.lat", "31.2375");
		System.setProperty("location.lng", "121.4775");
		System.setProperty("location.city", "上海市");
		HomePage2Activity a = home();
		assertEquals(3, map(a).getOverlays().size());
		assertEquals("中石化人民广场加油站", station(a, 0).getGas_name());
	}

	/** After the list is sorted by comments: each marker opens its own card, each list row its own station */
	@Test
	public void stationCardFromItsMarker() throws Exception {
		System.setProperty("location.lat", "32.0608");
		System.setProperty("location.lng", "118.7935");
		// 102, the farthest of the three, is the one with comments; the pager makes its card only when it is shown
		server.state.stations.get("102").put("comment_count", "3");
		// Copies every field of 103 and overrides only the id, name and coordinates, so 105 is a
		// third station built like the others.
		Map<String, Object> third = new HashMap<>(server.state.stations.get("103"));
		third.putAll(Map.of("id", "105", "gas_name", "中石化北京西路加油站", "lat", "32.0693", "lng", "118.7935"));
		server.state.stations.put("105", third);
		HomePage2Activity a = home();
		click(a, R.id.gasStationList);
		((Spinner) a.findViewById(R.id.autoTv_right)).setSelection(2);
		// Spinner position 2 sorts the list by comments, so row 0 must be 102, the only station
		// with comments.
		ListView list = (ListView) a.findViewById(R.id.gasInfoList);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertEquals("102", ((GasStation) next(a).getParcelableExtra("gasstaion")).getId());
		JazzyViewPager cards = (JazzyViewPager) a.findViewById(R.id.jazzy_pager);
		// Taps markers 2, 1 and 0 in turn; each tap must make the pager's current card show that
		// marker's station, so the loop ends on marker 0's card.
		for (int k = 2; k >= 0; k--) {
			map(a).clickMarker((Marker) map(a).getOverlays().get(k));
			assertEquals(station(a, k).getGas_name(), text(cards.findViewFromObject(cards.getCurrentItem()), R.id.home_gasname_txt));
		}
		assertEquals(View.VISIBLE, cards.getVisibility());
		View card = cards.findViewFromObject(cards.getCurrentItem());
		// The current card belongs to marker 0, station 101, and its details tap must pass 101 on.
		assertEquals("中石化新街口加油站", text(card, R.id.home_gasname_txt));
		assertEquals("人人加油最高优惠：1.90毛/升", text(card, R.id.home_youhui_txt));
		card.findViewById(R.id.home_details_txt).performClick();
		Intent details = next(a);
		assertEquals("101", ((GasStation) details.getParcelableExtra("gasstaion")).getId());
		card.findViewById(R.id.home_navigation_txt).performClick();
		// The navigation tap starts an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, next(a).getAction());
	}

	/** with no station loaded, locate-me only recentres the map */
	@Test
	public void locateMeBeforeAnyStation() throws Exception {
		System.setProperty("location.lat", "31.0000");
		System.setProperty("location.lng", "120.2000");
		System.setProperty("location.city", "苏州市");
		// Built directly rather than through home(), because no marker ever appears; the test
		// waits for the no-station toast instead.
		HomePage2Activity a = Robolectric.buildActivity(HomePage2Activity.class).setup().get();
		waitFor(() -> "暂无加油站信息".equals(ShadowToast.getTextOfLatestToast()));
		click(a, R.id.position_me);
		// Locate-me must centre the map on the fix latitude 31.0, within 1e-9.
		assertEquals(31.0, map(a).getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void payAtANearbyStation() throws Exception {
		// Logs in first, because the row tap makes an order for the logged-in user.
		loggedIn();
		HomePage2Activity a = home();
		Intent pay = payAt(a, 0);
		assertEquals("com.bratator.activities.InputmoneyForpayActivity", pay.getComponent().getClassName());
		// Station 101's details reach the pay screen both as a station extra and as the order's
		// station name.
		assertEquals("101", ((GasStation) pay.getParcelableExtra("gasstation")).getId());
		assertEquals("中石化新街口加油站", ((GasOrder) pay.getParcelableExtra("order")).getGas_name());
	}

	/** After a drag has replaced the map's stations, the tapped nearby station is the one paid at */
	@Test
	public void payAtANearbyStationAfterADrag() throws Exception {
		System.setProperty("location.lat", "32.0608");
		System.setProperty("location.lng", "118.7935");
		loggedIn();
		HomePage2Activity a = home();
		// The drag moves the map centre, and the wait holds until the reload puts station 201
		// first.
		map(a).drag(new LatLng(31.3120, 120.6180));
		waitFor(() -> "201".equals(station(a, 0).getId()));
		// Row 1 of the dialog must still give station 102, even though the drag replaced the map's
		// markers.
		assertEquals("102", ((GasStation) payAt(a, 1).getParcelableExtra("gasstation")).getId());
	}

	@Test
	public void scanToPay() throws Exception {
		HomePage2Activity a = home();
		// Logged out, scan-to-pay opens the login screen.
		click(a, R.id.scanpaymoney_txt);
		assertEquals("com.bratator.activity.useractivities.UserLoginActivity", next(a).getComponent().getClassName());
		String phone = loggedIn();
		// A new home is built after logging in, and its scan tap must open the scanner with the
		// user's id as an extra.
		a = home();
		click(a, R.id.scanpaymoney_txt);
		Intent scan = next(a);
		assertEquals("com.bratator.zxing.CaptureActivity", scan.getComponent().getClassName());
		assertEquals(server.state.user(phone).id, scan.getStringExtra(SystemConstant.USERIDNAMEExtra));
	}

	@Test
	public void theSecondWallet() throws Exception {
		String phone = loggedIn();
		HomePage2Activity a = home();
		click(a, R.id.recharge);
		Intent wallet = next(a);
		assertEquals("com.bratator.activities.MywalletActivity2", wallet.getComponent().getClassName());
		assertEquals(server.state.user(phone).id, wallet.getStringExtra(SystemConstant.USERIDNAMEExtra));
		// Both the recharge button and the wallet radio open MywalletActivity2.
		click(a, R.id.wallte_radio);
		assertEquals("com.bratator.activities.MywalletActivity2", next(a).getComponent().getClassName());
	}

	@Test
	public void sideMenuItems() throws Exception {
		HomePage2Activity a = home();
		click(a, R.id.topleft_imgbtn);
		// With the side menu opened and the user logged out, the orders entry routes to login.
		click(a, R.id.order_radio);
		assertEquals("com.bratator.activity.useractivities.UserLoginActivity", next(a).getComponent().getClassName());
		loggedIn();
		a = home();
		click(a, R.id.topleft_imgbtn);
		String[] radios = { "activities.OrderActivity", "message.MyActivity", "activities.IllegalqueryActivity",
				"igas.AddBillActivity" };
		// radios and ids are parallel arrays; each class suffix gets the "com.bratator." prefix.
		int[] ids = { R.id.order_radio, R.id.message_radio, R.id.inquiry_radio, R.id.bill_radio };
		for (int i = 0; i < ids.length; i++) {
			click(a, ids[i]);
			assertEquals("com.bratator." + radios[i], next(a).getComponent().getClassName());
		}
		String[] items = { "我的爱车", "意见反馈", "功能介绍", "设置" };
		String[] screens = { "MycarActivity", "FeedbackActivity", "H5PageActivity", "SettingActivity" };
		for (int i = 0; i < items.length; i++) {
			// These entries are matched by their exact text through menu().
			menu(a, items[i]);
			assertEquals("com.bratator.activities." + screens[i], next(a).getComponent().getClassName());
		}
		a.findViewById(R.id.changecity_img).performClick();
		Intent city = next(a);
		// The change-city image opens a screen with type "changecity".
		assertEquals("changecity", city.getStringExtra("type"));
	}

	/** A logged-out user's share */
	@Test
	public void inviteFriendsLoggedOut() throws Exception {
		HomePage2Activity a = home();
		menu(a, "邀请好友");
		// Sharing while logged out must still end with the share-completed toast.
		waitFor(() -> "分享完成".equals(ShadowToast.getTextOfLatestToast()));
	}
}
