/*
 * Covers the gas-station details screen and the screens around it (busy and stock reports,
 * navigation, paying, invoices, tips, comments, favourites and the plain station list) under
 * Robolectric against the test server. setUp starts the server and writes a province into the
 * "province" preferences before any screen is built. station() requests the near-stations reply
 * directly and parses it with JsonUtils. details() places the parsed station in the intent a home
 * list row sends, so each details test starts from the same server data. Tests that need a
 * signed-in user call Harness.loggedIn before opening the screen.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.next;
import static com.bratator.Harness.server;
import static com.bratator.Harness.sweetTitle;
import static com.bratator.Harness.text;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratator.activities.InputmoneyForpayActivity;
import com.bratator.activities.SetnavigationchoseActivity;
import com.bratator.activity.useractivities.UserLoginActivity;
import com.bratator.comment.CommentListActivity;
import com.bratator.entity.GasOrder;
import com.bratator.entity.GasStation;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.AddBillActivity;
import com.bratator.igas.FavoritegasActivity;
import com.bratator.igas.GasStationDetailsActivity;
import com.bratator.igas.GasStationListActivity;
import com.bratator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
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

/** Station details, reports, navigation, paying, invoice, tips, comments, favourites, the plain list. */
@RunWith(RobolectricTestRunner.class)
public class StationTest {

	@Before
	public void setUp() {
		// Each test starts from server(); favouriteStations still restores the favourites it
		// deletes.
		server();
		// the home screens write the located province here
		RuntimeEnvironment.getApplication().getSharedPreferences("province", Context.MODE_PRIVATE).edit()
				.putString("province", "江苏省").commit();
	}

	/** The station as the home screens hold it: getNearGasInfo around the location stand-in's fix. */
	static GasStation station(String id) throws Exception {
		// The radius and coordinates are fixed. The same longitude and latitude are passed again
		// to getGasStationInfos along with the reply's data array.
		String body = JsonUtils.request("http://localhost/Park/m/gas/getNearGasInfo.do?km=20&lng=118.804616&lat=32.052984");
		for (GasStation g : JsonUtils.getGasStationInfos(new JSONObject(body).getJSONArray("data"), 118.804616, 32.052984)) {
			if (g.getId().equals(id)) {
				return g;
			}
		}
		// Null when the reply has no station with this id; details() would then put a null station
		// extra.
		return null;
	}

	/** The details screen opened as a home list row opens it. */
	static Activity details(String id) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GasStationDetailsActivity.class);
		// The key must be spelled exactly as the details screen reads it; the favourites and
		// plain-list tests check the same key on the intents their screens send.
		in.putExtra("gasstaion", station(id));
		// An empty type, as a home list row sends; favourites sends "favorite" instead.
		in.putExtra("type", "");
		in.putExtra(SystemConstant.USERIDNAMEExtra, "");
		in.putExtra(SystemConstant.APPIDNAMEExtra, SystemConstant.GASAPPID);
		return Robolectric.buildActivity(GasStationDetailsActivity.class, in).setup().get();
	}

	/** The text of a view on the price page of the grade, paging to it as a user does. */
	static String price(Activity d, String grade, int id) {
		ViewPager pager = d.findViewById(R.id.vPager);
		// A ViewPager keeps only pages near the current one as children, so the loop moves to each
		// index before scanning the children for the grade label.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
			// Idling the main looper lets the pager create and attach the page for the new index
			// before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				if (text(pager.getChildAt(c), R.id.oilTV).equals(grade)) {
					return text(pager.getChildAt(c), id);
				}
			}
		}
		return null;
	}

	@Test
	public void stationDetails() throws Exception {
		Activity d = details("101");
		View v = d.getWindow().getDecorView();
		assertEquals("中石化新街口加油站", text(v, R.id.gasName));
		assertEquals("南京市玄武区中山路18号", text(v, R.id.location));
		assertEquals(View.VISIBLE, d.findViewById(R.id.toilet_view).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.recharge_view).getVisibility());
		assertEquals(R.drawable.pay_icon, shadowOf(((ImageView) d.findViewById(R.id.gd_iv_pay)).getDrawable()).getCreatedFromResId());
		// The busy state arrives after the screen opens, so it is polled; the stock text is read
		// only once it has come.
		waitFor(() -> text(v, R.id.gd_tv_busy).equals("空闲"));
		assertEquals("充足", text(v, R.id.gd_tv_store));
		// Prices are asynchronous as well. Once the 92# market price shows, the other prices are
		// read without waiting.
		waitFor(() -> "￥6.12".equals(price(d, "92#", R.id.marketPrice)));
		assertEquals("￥5.96", price(d, "92#", R.id.guapaiprice));
		// The expected text is "￥" joined with the double 5.96f × 0.97, about 5.7812 printed with
		// every digit Java gives, so the screen must print the same unrounded product.
		assertEquals("￥" + (5.96f * 0.97), price(d, "92#", R.id.renrenprice));
		assertEquals("￥7.38", price(d, "98#", R.id.marketPrice));
		assertEquals("￥5.62", price(d, "0#", R.id.guapaiprice));
	}

	@Test
	public void reportBusyAndSoldOut() throws Exception {
		String phone = Harness.loggedIn();
		Activity d = details("102");
		click(d, R.id.gd_tv_report);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Submitting with nothing ticked gives the prompt toast and keeps the dialog open for the
		// next clicks.
		dialog.findViewById(R.id.reportGetReward).performClick();
		assertEquals("请输入上报内容", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.green_state_checkBox).performClick();
		dialog.findViewById(R.id.red_state_checkBox).performClick();
		// Ticking the 98 box makes the server keep last_comment "98," and the screen show the
		// matching sold-out text.
		dialog.findViewById(R.id.checkBox_98).performClick();
		dialog.findViewById(R.id.reportGetReward).performClick();
		waitFor(() -> "上报成功,系统奖励您1个油豆".equals(sweetTitle()));
		assertEquals("繁忙", text(d.getWindow().getDecorView(), R.id.gd_tv_busy));
		assertEquals("98,#汽油售罄", text(d.getWindow().getDecorView(), R.id.gd_tv_store));
		assertEquals("3", server.state.stations.get("102").get("how_busy"));
		assertEquals("98,", server.state.stations.get("102").get("last_comment"));
		// Bean count after the first reward, so the second report can be checked for exactly one
		// more.
		int beans = server.state.user(phone).beans;
		click(d, R.id.gd_tv_report);
		// A second report with only the red state and no grade still earns a bean, and it empties
		// last_comment.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.red_state_checkBox).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.reportGetReward).performClick();
		waitFor(() -> server.state.user(phone).beans == beans + 1);
		assertEquals("", server.state.stations.get("102").get("last_comment"));
	}

	@Test
	public void navigate() throws Exception {
		// Tapping high-speed on the chooser stores the preference before the details screen is
		// opened, so the navigation intent carries "highspeed".
		click(Robolectric.buildActivity(SetnavigationchoseActivity.class).setup().get(), R.id.highspeedfirst_btn);
		Activity d = details("101");
		click(d, R.id.Navi);
		Intent nav = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		// A geo URI with the station's coordinates to four decimals, followed by a query.
		assertTrue(nav.getDataString().startsWith("geo:32.0560,118.8010?q="));
		// The origin is the latitude and longitude that station() requested with.
		assertEquals("32.052984,118.804616", nav.getStringExtra("origin"));
		assertEquals("highspeed", nav.getStringExtra("preference"));
	}

	@Test
	public void startPaying() throws Exception {
		Harness.loggedIn();
		Activity d = details("101");
		click(d, R.id.gd_ll_paymoney);
		// Harness.next returns the intent the details screen started.
		Intent pay = next(d);
		assertEquals(InputmoneyForpayActivity.class.getName(), pay.getComponent().getClassName());
		// The order the server created for this click is the last in its list; the parcelled
		// GasOrder must carry the same order number.
		Map<String, String> o = server.state.orders.get(server.state.orders.size() - 1);
		assertEquals(o.get("order_no"), ((GasOrder) pay.getParcelableExtra("order")).getOrder_no());
		assertEquals("101", ((GasStation) pay.getParcelableExtra("gasstation")).getId());
		// On station 103's screen the pay row is disabled and shows the grey icon.
		Activity refused = details("103");
		assertFalse(refused.findViewById(R.id.gd_ll_paymoney).isEnabled());
		assertEquals(R.drawable.pay_icon_grey, shadowOf(((ImageView) refused.findViewById(R.id.gd_iv_pay)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void invoice() throws Exception {
		Activity out = details("101");
		// Without a login, the invoice row opens the login screen.
		click(out, R.id.gd_rl_invoice);
		assertEquals(UserLoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		String phone = Harness.loggedIn();
		// A new details screen is built after logging in, and the bill screen receives the
		// server's id for that user.
		Activity d = details("101");
		click(d, R.id.gd_rl_invoice);
		Intent bill = shadowOf(d).getNextStartedActivity();
		assertEquals(AddBillActivity.class.getName(), bill.getComponent().getClassName());
		assertEquals(server.state.user(phone).id, bill.getStringExtra(SystemConstant.USERIDNAMEExtra));
	}

	@Test
	public void facilitiesAndTips() throws Exception {
		click(details("101"), R.id.tips_layout);
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tips.isShowing());
		// The tips dialog's view is a single TextView whose text starts with "设施".
		assertTrue(((TextView) shadowOf(tips).getView()).getText().toString().startsWith("设施"));
	}

	@Test
	public void openComments() throws Exception {
		Activity d = details("101");
		click(d, R.id.gd_ll_comment);
		Intent comments = shadowOf(d).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		// The comments screen gets the station id under "gasId".
		assertEquals("101", comments.getStringExtra("gasId"));
	}

	@Test
	public void favouriteStations() throws Exception {
		State.User u = server.state.user("13800000001");
		Activity f = Robolectric.buildActivity(FavoritegasActivity.class, Harness.intent(FavoritegasActivity.class,
				SystemConstant.USERIDNAMEExtra, u.id, SystemConstant.APPIDNAMEExtra, "20")).setup().get();
		ListView list = f.findViewById(R.id.favoriteparks_list);
		// The adapter is set only after the list loads, so both the null check and the count are
		// polled.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// getView builds a row outside the list; clicks on its child views reach the listeners the
		// adapter set.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("中石化新街口加油站", text(row, R.id.gasName));
		assertEquals("南京市玄武区中山路18号", text(row, R.id.gasAddress));
		row.findViewById(R.id.gasDetails).performClick();
		Intent dt = shadowOf(f).getNextStartedActivity();
		// Rows send the station under the same key as the home list, with type "favorite".
		assertEquals("101", ((GasStation) dt.getParcelableExtra("gasstaion")).getId());
		assertEquals("favorite", dt.getStringExtra("type"));
		row.findViewById(R.id.gasNavi).performClick();
		assertTrue(shadowOf(f).getNextStartedActivity().getDataString().startsWith("geo:32.0560,118.8010"));
		// Both entries are kept so the end of the test can put them back at indexes 0 and 1;
		// firstFavouriteAfterNone copies favs.get(0).
		Map<String, String> fav = server.state.favs.get(0), fav2 = server.state.favs.get(1);
		// The second row is built before any removal, while the adapter still has index 1.
		View row2 = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.collection).performClick();
		assertEquals("是否取消收藏", sweetTitle());
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		// the second row is removed before the first removal's answer comes
		row2.findViewById(R.id.collection).performClick();
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertFalse(server.state.favs.contains(fav) || server.state.favs.contains(fav2));
		// Restores the favourites in their original order.
		server.state.favs.add(0, fav);
		server.state.favs.add(1, fav2);
	}

	@Test
	public void firstFavouriteAfterNone() throws Exception {
		// A newly registered user has no favourites, so the screen first shows its empty view.
		String uid = server.state.user(Harness.registered()).id;
		ActivityController<FavoritegasActivity> c = Robolectric.buildActivity(FavoritegasActivity.class, Harness.intent(
				FavoritegasActivity.class, SystemConstant.USERIDNAMEExtra, uid, SystemConstant.APPIDNAMEExtra, "20")).setup();
		waitFor(() -> c.get().findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		// A copy of the first seeded favourite is reassigned to the new user, leaving the original
		// entry unchanged.
		Map<String, String> fav = new HashMap<>(server.state.favs.get(0));
		fav.put("user_id", uid);
		server.state.favs.add(fav);
		// Pausing and resuming makes the screen load again and pick up the added favourite.
		c.pause().resume();
		ListView list = c.get().findViewById(R.id.favoriteparks_list);
		// The list must be visible with exactly one row, and the empty view hidden.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, c.get().findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void plainStationList() throws Exception {
		// Station 102 goes first, so position 1 holds station 101.
		ArrayList<GasStation> stations = new ArrayList<GasStation>();
		stations.add(station("102"));
		stations.add(station("101"));
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GasStationListActivity.class);
		in.putParcelableArrayListExtra("gasStationLists", stations);
		Activity l = Robolectric.buildActivity(GasStationListActivity.class, in).setup().get();
		ListView list = l.findViewById(R.id.listview);
		assertEquals("中石化新街口加油站", text(list.getAdapter().getView(1, null, list), R.id.gasName));
		// Clicking position 1 opens details for station 101 under the same extra key that
		// details() uses.
		list.performItemClick(null, 1, 1);
		Intent dt = shadowOf(l).getNextStartedActivity();
		assertEquals(GasStationDetailsActivity.class.getName(), dt.getComponent().getClassName());
		assertEquals("101", ((GasStation) dt.getParcelableExtra("gasstaion")).getId());
		// The top-left button finishes the list screen.
		click(l, R.id.topleft_imgbtn);
		assertTrue(l.isFinishing());
	}
}
