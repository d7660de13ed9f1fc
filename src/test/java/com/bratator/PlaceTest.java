/*
 * Exercises the location screens and the phone-binding step under Robolectric, with each test
 * starting after Harness.server() has run. A station's coordinates, or a geocoded home address,
 * must open a map centred on exactly those coordinates at zoom 17 with a set marker icon. The
 * location lookup must fill a label and the shared strings with city and latitude. With no
 * network, it must fall back to fixed values. The third-party sign-in must start the bind screen,
 * whose result is handed back to the login screen so the bound number appears there.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.intent;
import static com.bratator.Harness.map;
import static com.bratator.Harness.server;
import static com.bratator.Harness.type;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.bratator.activity.useractivities.MyHomeAddressLocationActivity;
import com.bratator.activity.useractivities.UserLoginActivity;
import com.bratator.activity.useractivities.UserThridLoginBindPhoneActivity;
import com.bratator.entity.GasStation;
import com.bratator.entity.SystemConstant;
import com.bratator.geocoder.MyHomeAddress_GeoCoder;
import com.bratator.igas.entity.MyLocation_simple;
import com.bratator.location.GasStationAddressLocationActivity;
import com.bratator.utils.SharePerfermanceString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** A station on a map, the home address on a map, the current location and city, bind a phone. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

	/**
	 * Application context used to build intents and to read preferences and system services.
	 */
	Application app;

	@Before
	public void setUp() {
		server();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void showOneStationOnAMap() {
		GasStation gas = new GasStation();
		gas.setLat("32.0415");
		gas.setLng("118.7842");
		// Only lat and lng are set on the station, and they travel as the "GasStationDetails"
		// extra.
		Intent i = new Intent(app, GasStationAddressLocationActivity.class).putExtra("GasStationDetails", gas);
		Activity a = Robolectric.buildActivity(GasStationAddressLocationActivity.class, i).setup().get();
		assertEquals("加油站定位", ((TextView) a.findViewById(R.id.topcenter_txt)).getText().toString());
		// With a 1e-9 tolerance, the strings "32.0415" and "118.7842" must reach the map target
		// with no rounding.
		assertEquals(32.0415, map(a).getMapStatus().target.latitude, 1e-9);
		assertEquals(118.7842, map(a).getMapStatus().target.longitude, 1e-9);
		assertEquals(17f, map(a).getMapStatus().zoom, 0);
		// The first overlay must be the station marker, or the cast to Marker fails.
		assertEquals(R.drawable.gas_station_red, ((Marker) map(a).getOverlays().get(0)).getIcon().getResId());
	}

	@Test
	public void showHomeAddressOnAMap() throws Exception {
		// A bare Activity is the context the geocoder starts from, so its shadow can be checked
		// for started intents.
		final Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		new MyHomeAddress_GeoCoder(list, "某市", "火星 某市 无名路");
		// The unmatched address only toasts; the next assertion shows that no activity was
		// started.
		waitFor(() -> "没有检索到结果".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(list).getNextStartedActivity());
		new MyHomeAddress_GeoCoder(list, "苏州市", "江苏省 苏州市 姑苏区 南京东路1号");
		// The intent the geocoder started for the matched address opens the home map.
		Intent next = Harness.next(list);
		Activity a = Robolectric.buildActivity(MyHomeAddressLocationActivity.class, next).setup().get();
		assertEquals(31.3117, map(a).getMapStatus().target.latitude, 1e-9);
		assertEquals(17f, map(a).getMapStatus().zoom, 0);
		assertEquals(R.drawable.main_icon_nearby, ((Marker) map(a).getOverlays().get(0)).getIcon().getResId());
		assertEquals("我的家", ((Button) map(a).getInfoWindow().getView()).getText().toString());
		// The longitude is kept as the string "120.6195" under "myhome_jd" in the "token"
		// preferences.
		assertEquals("120.6195", app.getSharedPreferences("token", 0).getString("myhome_jd", null));
	}

	@Test
	public void currentLocationAndCity() throws Exception {
		// System properties live for the whole JVM, so both are cleared once the label is filled;
		// otherwise they would leak into later tests.
		System.setProperty("location.city", "苏州市");
		System.setProperty("location.lat", "31.305");
		final TextView label = new TextView(app);
		MyLocation_simple me = new MyLocation_simple(app, label);
		me.getMyLocatonInfo();
		// The label gets text only when the lookup completes, so the test waits for any text
		// before asserting.
		waitFor(() -> label.getText().length() > 0);
		System.clearProperty("location.city");
		System.clearProperty("location.lat");
		SharePerfermanceString share = new SharePerfermanceString(app, SystemConstant.GASAPPID);
		assertEquals("你当前所在的地址：苏州市", label.getText().toString());
		assertEquals("苏州市", share.getString("changCityName"));
		assertEquals("31.305", share.getString("wd"));
		assertEquals(31.305, me.getEwt(), 0);

		// With no active network, the second lookup runs after the properties were cleared, yet
		// must still give 南京市, wd "32.0" and jd "118.77".
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		me.getMyLocatonInfo();
		waitFor(() -> label.getText().toString().endsWith("南京市"));
		assertEquals("32.0", share.getString("wd"));
		assertEquals("118.77", share.getString("jd"));
	}

	@Test
	public void bindPhoneAfterThirdPartySignIn() throws Exception {
		Activity login = Robolectric.buildActivity(UserLoginActivity.class,
				intent(UserLoginActivity.class, SystemConstant.APPIDNAMEExtra, "20")).setup().get();
		click(login, R.id.thirdlogin_btn);
		// The request is kept so that the bind screen's result can be delivered back under the
		// same intent.
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		final Activity bind = Robolectric.buildActivity(UserThridLoginBindPhoneActivity.class, started.intent)
				.setup().get();
		// "1390000000" has ten digits, one short of a phone number, so sending the code must only
		// raise the dialog.
		type(bind, R.id.sendsmsphone_edit, "1390000000");
		click(bind, R.id.sendidentity_btn);
		assertEquals("请输入正确的手机号", Harness.dialogMessage());
		// The result is always an 11-digit number starting 139 when nanoTime is non-negative. For
		// example, a remainder of 12345678 gives 13912345678, so runs rarely reuse a number.
		final String phone = String.valueOf(13900000000L + System.nanoTime() % 100000000L);
		Harness.checkCode(bind, phone);
		waitFor(() -> bind.isFinishing());
		// Activities built apart are not linked, so bind's result code and intent are passed to
		// login by hand.
		shadowOf(login).receiveResult(started.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals(phone, ((TextView) login.findViewById(R.id.loginphone_edit)).getText().toString());
	}
}
