/*
 * Tests of the home-address list and of the add/edit screen for a fresh logged-in user. Saved
 * addresses are a string set under "myHomeAddess" in the "token" preferences. list() can seed that
 * set, then opens MyHomeAddressActivity with appid "20" and the user id. row() finds a shown row
 * by its address. Choosing a default and deleting are checked against the server's user record
 * (home_address, lng, lat) and against the preferences. Adding and editing go through
 * ChangMyHomeAddressActivity, and each screen is built from the intent the previous one started.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.intent;
import static com.bratator.Harness.loggedIn;
import static com.bratator.Harness.server;
import static com.bratator.Harness.type;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bratator.activity.useractivities.ChangMyHomeAddressActivity;
import com.bratator.activity.useractivities.MyHomeAddressActivity;
import com.bratator.entity.SystemConstant;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import igasserver.State;

/** List, default, delete, add and edit home addresses. */
@RunWith(RobolectricTestRunner.class)
public class HomeAddressTest {

	/**
	 * NANJING geocodes to 118.8043, 32.0545 in setDefaultAddress; NOWHERE gives the not-found
	 * toast there.
	 */
	static final String NANJING = "江苏省 南京市 玄武区", NOWHERE = "某省 某市 某区";
	State.User user;
	SharedPreferences token;

	@Before
	public void setUp() throws Exception {
		server();
		user = server.state.user(loggedIn());
		// Mode 0 is MODE_PRIVATE, so this is the same preferences file the app writes.
		token = RuntimeEnvironment.getApplication().getSharedPreferences("token", 0);
	}

	/** The list as the profile row opens it, with the given saved addresses. */
	Activity list(String... saved) {
		// Set.of throws on duplicate addresses and has no fixed order. With no arguments the
		// stored set is left as is, so a later list() sees what earlier screens saved.
		if (saved.length > 0) token.edit().putStringSet("myHomeAddess", Set.of(saved)).commit();
		return Robolectric.buildActivity(MyHomeAddressActivity.class, intent(MyHomeAddressActivity.class,
				SystemConstant.APPIDNAMEExtra, "20", SystemConstant.USERIDNAMEExtra, user.id)).setup().get();
	}

	/** The shown row of the address. */
	static View row(Activity list, String address) {
		ListView view = (ListView) list.findViewById(R.id.myhome_list);
		// Idles the looper first so pending adapter updates are shown. Rows display the address
		// without spaces, so the spaces are stripped before comparing. Returns null when no row
		// matches.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < view.getChildCount(); i++)
			if (((TextView) view.getChildAt(i).findViewById(R.id.myhomeaddress_txt)).getText().toString()
					.equals(address.replace(" ", ""))) return view.getChildAt(i);
		return null;
	}

	@Test
	public void listSavedAddresses() throws Exception {
		Activity empty = list();
		// With nothing saved, the screen shows a hint toast and its empty view.
		assertEquals("点击右上角添加地址", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.nodata).getVisibility());
		// Seeds the appid-"20" address preference; the next list() must pick it up into the saved
		// set.
		new com.bratator.utils.SharePerfermanceString(empty, "20").put(SystemConstant.ADDRESSNAMEExtra, NANJING);
		Activity seeded = list();
		assertEquals(View.GONE, seeded.findViewById(R.id.nodata).getVisibility());
		assertTrue(row(seeded, NANJING) != null);
		assertEquals(Set.of(NANJING), token.getStringSet("myHomeAddess", null));
	}

	@Test
	public void setDefaultAddress() throws Exception {
		Activity list = list(NANJING, NOWHERE);
		row(list, NOWHERE).findViewById(R.id.collection_radbtn).performClick();
		// Choosing NOWHERE as default fails to geocode; choosing NANJING must store the address,
		// lng and lat in the server's user record.
		waitFor(() -> "没有检索到该地址".equals(ShadowToast.getTextOfLatestToast()));
		row(list, NANJING).findViewById(R.id.collection_radbtn).performClick();
		waitFor(() -> "保存地址成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(NANJING + " 118.8043 32.0545", user.home_address + " " + user.lng + " " + user.lat);
		assertEquals(NANJING, token.getString("user_Address", null));
	}

	@Test
	public void deleteAddress() throws Exception {
		String[] saved = { NANJING, "江苏省 苏州市 姑苏区", "江苏省 无锡市 滨湖区", "江苏省 常州市 武进区" };
		ListView rows = (ListView) list(saved).findViewById(R.id.myhome_list);
		// The set's order is not fixed, so the first and last rows are read from the adapter
		// rather than assumed.
		String first = (String) rows.getItemAtPosition(0), last = (String) rows.getItemAtPosition(3);
		// With "index" set to the last row's address, reopening the list must save that address as
		// the default, with a toast.
		token.edit().putString("index", last).commit();
		Activity list = list();
		waitFor(() -> "保存地址成功".equals(ShadowToast.getTextOfLatestToast()));
		// The toast count is recorded so the test can check later that deleting a non-default row
		// triggers no new save.
		int toasts = ShadowToast.shownToastCount();
		assertEquals(last, user.home_address);
		row(list, first).findViewById(R.id.delete).performClick();
		// The first delete is cancelled with the negative button, so the row must still be there
		// for the second delete, which is confirmed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		row(list, first).findViewById(R.id.delete).performClick();
		assertEquals("是否需要删除该地址？", Harness.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(null, row(list, first));
		// Four saved addresses minus one confirmed delete leaves 3.
		assertEquals(3, token.getStringSet("myHomeAddess", null).size());
		assertTrue(((CheckBox) row(list, last).findViewById(R.id.collection_radbtn)).isChecked());
		// The sleep and idle give any late save time to land; the default must be unchanged and no
		// new toast shown.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(last, user.home_address);
		assertEquals(toasts, ShadowToast.shownToastCount());
		row(list, last).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting the default must clear the user's address to "" and lat to "0.0".
		waitFor(() -> "".equals(user.home_address) && "0.0".equals(user.lat));
		// Reads the preferences XML from disk, and the text between the set's key and its closing
		// tag must no longer hold the deleted address.
		String file = new String(Files.readAllBytes(new File(list.getDataDir(), "shared_prefs/token.xml").toPath()), "UTF-8");
		assertFalse(file.split("myHomeAddess")[1].split("</set>")[0].contains(last));
	}

	@Test
	public void addAndEditAddress() throws Exception {
		Activity list = list();
		// The add button finishes the list and starts the add screen.
		click(list, R.id.topright_imgbtn);
		assertTrue(list.isFinishing());
		Activity add = Robolectric.buildActivity(ChangMyHomeAddressActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		type(add, R.id.address_province, "江苏省");
		click(add, R.id.address_save_btn);
		// A province alone is refused; saving needs the city too.
		assertEquals("请输入省份和城市", ShadowToast.getTextOfLatestToast());
		type(add, R.id.address_city, "南京市");
		type(add, R.id.address_district, "玄武区");
		click(add, R.id.address_save_btn);
		list = Robolectric.buildActivity(MyHomeAddressActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		// Saving starts a new list; its edit button opens the form filled from the row, with the
		// district shown.
		row(list, NANJING).findViewById(R.id.edit).performClick();
		Activity edit = Robolectric.buildActivity(ChangMyHomeAddressActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("玄武区", ((TextView) edit.findViewById(R.id.address_district)).getText().toString());
		type(edit, R.id.address_street, "中山路1号");
		click(edit, R.id.address_save_btn);
		list = Robolectric.buildActivity(MyHomeAddressActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		// One row after editing means the edit replaced the address rather than adding a second
		// one.
		assertEquals(1, ((ListView) list.findViewById(R.id.myhome_list)).getCount());
		assertTrue(row(list, NANJING + " 中山路1号") != null);
	}
}
