/*
 * Tests the invoice upload screen and the reimbursement list against the server replacement, which
 * the tests seed through server.state. setUp starts the replacement and registers a user whose id
 * every screen receives as an extra. The list is a pull-to-refresh list: bills() unwraps its inner
 * ListView, and Harness.rows, MessageTest.row and photoWidth read what the shown rows hold.
 * waitFor polls while the app's background loads land.
 */
package com.bratator;

import static com.bratator.Harness.click;
import static com.bratator.Harness.dialogMessage;
import static com.bratator.Harness.intent;
import static com.bratator.Harness.registered;
import static com.bratator.Harness.rows;
import static com.bratator.Harness.server;
import static com.bratator.Harness.waitFor;
import static com.bratator.MessageTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratator.entity.SystemConstant;
import com.bratator.igas.AddBillActivity;
import com.bratator.igas.BillListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Upload an invoice photo, the reimbursement records and their review status. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

	Application app;
	String userid;

	@Before
	public void setUp() {
		server();
		app = RuntimeEnvironment.getApplication();
		userid = server.state.user(registered()).id;
	}

	/**
	 * Rows live in the ListView wrapped by the PullToRefreshListView; row counts and positions
	 * refer to that inner list.
	 */
	static ListView bills(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.billlist)).getRefreshableView();
	}

	/** the width of the picture that the shown row i has, the photo once loaded */
	static int photoWidth(ListView list, int i) {
		// Children are counted from the first visible position and include header views, so data
		// row i is child i plus the header count minus the first visible position; with one header
		// and the list at its top, row 0 is child 1.
		View row = list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		Drawable d = ((ImageView) row.findViewById(R.id.bill_img)).getDrawable();
		// Anything other than a BitmapDrawable counts as width 0, so a caller can poll until the
		// loaded photo replaces it.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	@Test
	public void uploadInvoicePhoto() throws Exception {
		Activity a = Robolectric.buildActivity(AddBillActivity.class, intent(AddBillActivity.class,
				SystemConstant.USERIDNAMEExtra, userid, SystemConstant.APPIDNAMEExtra, SystemConstant.GASAPPID)).setup().get();
		// The station section shows only after the nearby stations have arrived, so choosing one
		// has to wait for it.
		waitFor(() -> a.findViewById(R.id.hasgasstation_lay).getVisibility() == View.VISIBLE);
		click(a, R.id.selectgas_rly);
		assertEquals("中石化新街口加油站", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("中石化新街口加油站", ((TextView) a.findViewById(R.id.gasname_txt)).getText().toString());
		View send = a.findViewById(R.id.updateimg_btn);
		// Upload stays disabled until a photo has been chosen.
		assertFalse(send.isEnabled());
		File png = new File(app.getCacheDir(), "bill.png");
		OutputStream out = new FileOutputStream(png);
		// A blank 8 by 8 PNG in the cache directory is enough to stand in for the picked photo.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ProfileTest.photo(a, R.id.addimg_view, png);
		assertTrue(send.isEnabled());
		click(a, R.id.updateimg_btn);
		waitFor(() -> "上传成功".equals(dialogMessage()));
		// After a successful upload the button is disabled again until another photo is chosen.
		assertFalse(send.isEnabled());
		// a camera-sized photo reaches the viewer in fewer bytes than an Intent can carry (1 MB)
		ProfileTest.photo(a, R.id.addimg_view, ProfileTest.cameraPhoto());
		// Tapping the preview starts the viewer; the test only inspects the started intent.
		click(a, R.id.billimg_view);
		assertTrue(shadowOf(a).getNextStartedActivity().getByteArrayExtra("bitmap").length < 1024 * 1024);
		click(a, R.id.topright_txt);
		// The list screen is built from the very intent the top-right link started, so it gets the
		// same user and app extras.
		ListView list = bills(Robolectric.buildActivity(BillListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get());
		waitFor(() -> rows(list) == 1);
		assertEquals("中石化新街口加油站", row(list, 0, R.id.gasname_txt));
		// A freshly uploaded bill shows as still under review.
		assertEquals("审核中", row(list, 0, R.id.billstatus_txt));
	}

	@Test
	public void reimbursementRecords() throws Exception {
		// Eleven bills, one more than a page: the list first shows 10 and a pull-up adds the
		// eleventh.
		for (int i = 0; i < 11; i++) {
			// bill i's photo is 30 + i pixels wide
			ByteArrayOutputStream photo = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(30 + i, 10, BufferedImage.TYPE_INT_RGB), "png", photo);
			server.state.images.put("/upload/bill-" + i + ".png", photo.toByteArray());
			// up_time is i minutes after a fixed millisecond base; Map.of gives an immutable map,
			// hence the HashMap copy before is_check is put.
			Map<String, String> b = new HashMap<>(Map.of("id", "bill-" + i, "user_id", userid, "gas_id", "102", "corporation_name",
					"中石油鼓楼加油站", "img_l", "/upload/bill-" + i + ".png", "up_time", String.valueOf(1458000000000L + i * 60000)));
			// Bill 8 gets "2", bill 9 gets "1", every other bill "0"; newest first, rows 0, 1 and
			// 2 are bills 10, 9 and 8, so pending, approved and failed.
			b.put("is_check", i == 8 ? "2" : i == 9 ? "1" : "0");
			server.state.bills.add(b);
		}
		Activity a = Robolectric.buildActivity(BillListActivity.class, intent(BillListActivity.class,
				SystemConstant.USERIDNAMEExtra, userid, SystemConstant.APPIDNAMEExtra, SystemConstant.GASAPPID)).setup().get();
		ListView list = bills(a);
		waitFor(() -> rows(list) == 10);
		// Row 0 is bill 10: 1458000000000 + 10 × 60000 = 1458000600000.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1458000600000L)), row(list, 0, R.id.billtime_txt));
		assertEquals("审核中", row(list, 0, R.id.billstatus_txt));
		// A pending bill shows a reward of "+0"; a failed one shows "无".
		assertEquals("+0油豆", row(list, 0, R.id.rewardtips_txt));
		assertEquals("审核成功", row(list, 1, R.id.billstatus_txt));
		assertEquals("审核失败", row(list, 2, R.id.billstatus_txt));
		assertEquals("无", row(list, 2, R.id.rewardtips_txt));
		// the pending bill's row reused for the approved one
		assertEquals("", Harness.text(list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list), R.id.rewardtips_txt));
		// the image loader hands its pictures on 100 ms after they arrive
		waitFor(() -> {
			// Each poll advances the main looper's clock by 100 ms so the delayed hand-off can
			// run; widths 40 and 39 are 30 + 10 and 30 + 9, bills 10 and 9.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return photoWidth(list, 0) == 40 && photoWidth(list, 1) == 39;
		});
		PullToRefreshListView pull = a.findViewById(R.id.billlist);
		// a pull-up without network, or whose request fails, leaves the next page to load
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be put back after the offline attempt.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pull.pullUp();
		waitFor(() -> !pull.isRefreshing());
		assertEquals("当前无网络，请检查网络连接", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);
		// serverDown runs the pull-up while the replacement is unreachable and waits until
		// refreshing stops; that failure gives the same toast as having no network.
		Harness.serverDown(() -> pull.pullUp(), () -> !pull.isRefreshing());
		assertEquals("当前无网络，请检查网络连接", ShadowToast.getTextOfLatestToast());
		pull.pullUp();
		// Only this pull-up brings bill 0 as the eleventh row, so neither failed attempt advanced
		// the page.
		waitFor(() -> rows(list) == 11);
		pull.pullUp();
		// With all 11 loaded, another pull-up only toasts that everything is loaded.
		waitFor(() -> "数据已经全部加载完".equals(ShadowToast.getTextOfLatestToast()));
		// a pull-down refresh lets pull-up load the next page again
		pull.pullDown();
		// The pull-down reloads the first page, back to 10 rows.
		waitFor(() -> rows(list) == 10);
		pull.pullUp();
		waitFor(() -> rows(list) == 11);
	}
}
