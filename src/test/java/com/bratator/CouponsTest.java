/*
 * Robolectric tests of the coupons screen for a fresh logged-in user, run against the in-process
 * server that Harness starts. Each test seeds the server state with coupons, or with none, and
 * opens CouponsActivity through WalletTest.open. It then idles the main looper until the lists
 * fill or the empty views show, and checks row texts and visibility. The third test removes the
 * active network before opening the screen, then pulls the list to refresh it.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.loggedIn;
import static com.bratator.Harness.server;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratator.activities.CouponsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import igasserver.State;

/** My coupons, usable and used or expired. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	/**
	 * The id names a PullToRefreshListView; the inner ListView it wraps holds the adapter and the
	 * coupon rows.
	 */
	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * The row is counted from the first data row, and the header count is added because getChildAt
	 * counts headers too; with one pull header, row 0 is child 1.
	 */
	static String text(ListView l, int row, int id) {
		return ((TextView) l.getChildAt(row + l.getHeaderViewsCount()).findViewById(id)).getText().toString();
	}

	@Test
	public void myCouponsUsableAndUsed() throws Exception {
		server();
		State.User u = server.state.user(loggedIn());
		// Only this coupon should be usable. The second is marked used, and the third, with -1 as
		// its last argument, is not marked used but still lands in the used list with price 8.
		server.state.addCoupon(u.id, "1", "1", "5", "0", 30);
		server.state.addCoupon(u.id, "2", "2", "0", "3", 30).put("is_used", "1");
		server.state.addCoupon(u.id, "5", "1", "8", "0", -1);
		Activity a = WalletTest.open(CouponsActivity.class, u.id);
		assertEquals("我的优惠劵", ((TextView) a.findViewById(R.id.topcenter_txt)).getText());
		ListView usable = list(a, R.id.couponsnouse_list);
		waitFor(() -> Harness.rows(usable) == 1);
		assertEquals("5", text(usable, 0, R.id.couponsprice_txt));
		assertEquals("新用户专享", text(usable, 0, R.id.couponstype_txt));
		// registered() makes 11-digit phones, so substring(7) is the last four digits.
		assertEquals(u.phone.substring(7), text(usable, 0, R.id.couponsphone_txt));
		click(a, R.id.used_txt);
		ListView used = list(a, R.id.couponsuse_list);
		// Clicking the used tab fills the second list, which should show the used coupon with
		// price 3 and the coupon with price 8.
		waitFor(() -> Harness.rows(used) == 2);
		assertEquals("摇一摇红包", text(used, 0, R.id.couponstype_txt));
		assertEquals("3", text(used, 0, R.id.couponsprice_txt));
		assertEquals("8", text(used, 1, R.id.couponsprice_txt));
		// the time coupon's row reused for the cash coupon
		View row = used.getAdapter().getView(2, used.getChildAt(1), used);
		// After a row is recycled, the price prefix view must be visible and the suffix hidden, so
		// the adapter has to reset both for every row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.couponspricecharhead_txt).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.couponspricechartail_txt).getVisibility());
	}

	@Test
	public void noCoupons() throws Exception {
		server();
		Activity a = WalletTest.open(CouponsActivity.class, server.state.user(loggedIn()).id);
		waitFor(() -> a.findViewById(R.id.nodata1).getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.nodata2).getVisibility() == View.VISIBLE);
		// With no coupons, both empty views show and the usable list itself is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.couponsnouse_list).getVisibility());
	}

	@Test
	public void pullingTheListAfterAnOfflineLoad() throws Exception {
		server();
		String phone = loggedIn();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline before the activity's first load.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity a = WalletTest.open(CouponsActivity.class, server.state.user(phone).id);
		PullToRefreshListView l = a.findViewById(R.id.couponsnouse_list);
		l.pullDown();
		// Waiting until refreshing ends checks that an offline pull still finishes its refresh,
		// and the list must stay visible afterwards.
		waitFor(() -> !l.isRefreshing());
		assertEquals(View.VISIBLE, l.getVisibility());
	}
}
