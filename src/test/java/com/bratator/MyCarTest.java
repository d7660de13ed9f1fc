/*
 * Drives the car list screen against the server: open() registers a fresh user, adds two cars
 * through the same service call the app uses, starts the list and waits for both rows. It leaves
 * uid and list behind for the helpers text and status. The tests then select, add, swipe-delete
 * and re-fuel cars, checking each change both on screen and in server.state, and finally open the
 * violation query web page.
 */
package com.bratator;

import static com.bratator.Harness.server;
import static com.bratator.Harness.sweetTitle;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratator.activities.AddMycarActivity;
import com.bratator.activities.ChangeCaiOilActivity;
import com.bratator.activities.IllegalqueryActivity;
import com.bratator.activities.MycarActivity;
import com.bratator.entity.Car;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.weights.SwipeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My cars, the violation query page. */
@RunWith(RobolectricTestRunner.class)
public class MyCarTest {

	/**
	 * Id of the user open() registered; every server.state.cars lookup here goes through it.
	 */
	String uid;
	/**
	 * The car list of the screen open() built; addACarFromTheList repoints it at the reopened
	 * screen.
	 */
	SwipeListView list;

	/** A fresh user with the cars 苏A11111 (selected) and 苏A22222, both 92, on the car list screen. */
	Activity open() throws Exception {
		server();
		uid = server.state.user(Harness.registered()).id;
		// Cars are added in this order, so row 0 shows the first number and row 1 the second once
		// both rows are shown.
		for (String no : new String[] { "苏A11111", "苏A22222" })
			new Operaton().getDatafromService("addCar", "park", new String[] { "userId", "carNub", "productName", "appId" },
					new String[] { uid, no, "92", "20" });
		Activity a = Robolectric.buildActivity(MycarActivity.class, Harness.intent(MycarActivity.class,
				SystemConstant.USERIDNAMEExtra, uid, SystemConstant.APPIDNAMEExtra, "20")).setup().get();
		list = a.findViewById(R.id.mycar_list);
		waitFor(() -> list.getChildCount() == 2);
		return a;
	}

	/**
	 * Reads a text view inside a child row, so the row must already be laid out; an adapter item
	 * alone is not enough.
	 */
	String text(int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Reads the adapter's Car rather than a view, so it works even when the row is not laid out;
	 * in these tests "1" marks the selected car and "0" the others.
	 */
	String status(int i) {
		return ((Car) list.getAdapter().getItem(i)).getCar_status();
	}

	@Test
	public void listMyCarsAndSelectOne() throws Exception {
		open();
		assertEquals("车辆管理", ((TextView) list.getRootView().findViewById(R.id.topcenter_txt)).getText());
		assertEquals("苏A22222", text(1, R.id.licencenum_txt));
		assertEquals("92#", text(1, R.id.carproduct_txt));
		list.getChildAt(1).findViewById(R.id.noselect_iv).performClick();
		// Selecting row 1 must also clear row 0, which is why the wait covers both the notice
		// title and the first car's status turning "0".
		waitFor(() -> "成功选中此车牌".equals(sweetTitle()) && "0".equals(status(0)));
		assertEquals("1", status(1));
		assertEquals("0", server.state.cars(uid).get(0).car_status);
		assertEquals("1", server.state.cars(uid).get(1).car_status);
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.select_iv).getVisibility());
	}

	/**
	 * Drags from 10 px inside the list's right edge 200 px to the left in one gesture, with every
	 * event stamped at the same time, so the row reveals its hidden delete button. The assertion
	 * checks that the row scrolled by exactly that button's width before the button is pressed.
	 */
	void swipeAndDelete(int row) {
		View r = list.getChildAt(row);
		long t = SystemClock.uptimeMillis();
		float y = r.getTop() + r.getHeight() / 2f, x = list.getWidth() - 10;
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, x }, { MotionEvent.ACTION_MOVE, x - 100 },
				{ MotionEvent.ACTION_MOVE, x - 200 }, { MotionEvent.ACTION_UP, x - 200 } })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0));
		assertEquals(list.getRightViewWidth(), r.getScrollX());
		r.findViewById(R.id.item_right).performClick();
		assertEquals("正在删除", sweetTitle());
	}

	@Test
	public void addACarFromTheList() throws Exception {
		Activity cars = open();
		Harness.click(cars, R.id.topright_imgbtn);
		Activity add = Robolectric.buildActivity(AddMycarActivity.class, shadowOf(cars).getNextStartedActivity()).setup().get();
		Harness.type(add, R.id.addcarno_edit, "苏A33333");
		Harness.type(add, R.id.addcaroil_edit, "95");
		Harness.click(add, R.id.addcarsave_btn);
		waitFor(() -> add.isFinishing());
		Activity again = Robolectric.buildActivity(MycarActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		list = again.findViewById(R.id.mycar_list);
		waitFor(() -> list.getChildCount() == 3);
	}

	@Test
	public void deleteACar() throws Exception {
		open();
		// With the first car already gone on the server, the first delete fails there, so the list
		// must keep both rows.
		server.state.cars.remove(server.state.cars(uid).get(0));
		swipeAndDelete(0);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, list.getAdapter().getCount());
		swipeAndDelete(1);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("已经删除  苏A22222 车牌号", ShadowToast.getTextOfLatestToast());
		assertEquals("苏A11111", text(0, R.id.licencenum_txt));
		// The surviving row must not keep the swipe offset of the row that was deleted.
		assertEquals(0, list.getChildAt(0).getScrollX());
		assertTrue(server.state.cars(uid).isEmpty());
	}

	@Test
	public void changeACarsFuelGrade() throws Exception {
		Activity a = open();
		list.performItemClick(list.getChildAt(1), 1, 1);
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		// The edit screen is started for a result with request code 122, and that same intent is
		// used later to hand the result back.
		assertEquals(122, next.requestCode);
		final ChangeCaiOilActivity oil = Robolectric.buildActivity(ChangeCaiOilActivity.class, next.intent).setup().get();
		assertEquals("苏A22222", ((TextView) oil.findViewById(R.id.co_tv_carnum)).getText().toString());
		Harness.type(oil, R.id.co_et_oil, "");
		Harness.click(oil, R.id.co_bn_save);
		assertEquals("请选择油品", ShadowToast.getTextOfLatestToast());
		Harness.click(oil, R.id.co_et_oil);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		// The first save runs while the server is unreachable and must show the save failure; the
		// second save then succeeds.
		Harness.serverDown(() -> Harness.click(oil, R.id.co_bn_save), () -> "保存失败，请稍后再试".equals(sweetTitle()));
		Harness.click(oil, R.id.co_bn_save);
		waitFor(() -> oil.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("97", server.state.cars(uid).get(1).product_name);
		// Robolectric does not pass results back between screens, so the edit screen's result is
		// delivered by hand; only row 1 may change.
		shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(oil).getResultIntent());
		waitFor(() -> "97#".equals(text(1, R.id.carproduct_txt)));
		assertEquals("92#", text(0, R.id.carproduct_txt));
	}

	@Test
	public void openTheViolationQueryPage() {
		Activity a = Robolectric.buildActivity(IllegalqueryActivity.class).setup().get();
		WebView web = a.findViewById(R.id.illegalquery_webview);
		assertEquals("http://m.weizhang8.cn/", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("违章查询", ((TextView) a.findViewById(R.id.topcenter_txt)).getText());
	}
}
