package com.bratator;

import static com.bratator.Harness.intent;
import static com.bratator.Harness.server;
import static com.bratator.Harness.sweetTitle;
import static com.bratator.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bratator.activities.GasPaymentActivity;
import com.bratator.entity.GasOrder;
import com.bratator.entity.Order;
import com.bratator.entity.ScanInOutPark;
import com.bratator.entity.SystemConstant;
import com.bratator.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import igasserver.State;

/** J4, J5 and M5 reached from a scanned code; GasPaymentActivity; what a scan of another code tells. */
@RunWith(RobolectricTestRunner.class)

public class PayTest {

	State.User user;

	@Before
	public void setUp() {
		server();
		user = server.state.user("13800000001");
	}

	/** The wallet's scan: the camera app's picture shows the QR code of the text; returns the scan screen. */
	Activity scan(String text) throws Exception {
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, intent(CaptureActivity.class,
				SystemConstant.USERIDNAMEExtra, user.id, SystemConstant.APPIDNAMEExtra, "20")).setup().get();
		Intent pick = shadowOf(capture).getNextStartedActivity();
		File photo = new File(capture.getCacheDir(), "scan.png");
		BufferedImage b = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		BitMatrix m = new QRCodeWriter().encode(text == null ? "-" : text, BarcodeFormat.QR_CODE, 200, 200,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				b.setRGB(x, y, m.get(x, y) && text != null ? 0 : 0xFFFFFF);
			}
		}
		ImageIO.write(b, "png", photo);
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		return capture;
	}

	@Test
	public void j4_scanStationCode() throws Exception {
		Activity capture = scan("{\"type\":\"gas\",\"gasId\":\"101\"}");
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(capture).getNextStartedActivity()) != null);
		assertEquals("com.bratator.activities.InputgasmoneyActivity", next[0].getComponent().getClassName());
		GasOrder order = next[0].getParcelableExtra("order");
		Map<String, String> o = server.state.orders.get(server.state.orders.size() - 1);
		assertEquals(o.get("order_no"), order.getOrder_no());
		assertEquals(user.id, o.get("user_id"));
		assertEquals("中石化新街口加油站", order.getGas_name());
		assertEquals("101", order.getGas_id());
	}

	@Test
	public void j5_scanPumpCode() throws Exception {
		Activity capture = scan("{\"type\":\"pump\",\"orderId\":\"7\",\"orderNub\":\"G7\",\"gasId\":\"101\","
				+ "\"gasName\":\"中石化新街口加油站\",\"productName\":\"92\"}");
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals("com.bratator.activities.InputmoneyActivity", next.getComponent().getClassName());
		Order order = next.getParcelableExtra("order");
		assertEquals("G7", order.getOrder_no());
		assertEquals("中石化新街口加油站", order.getParkName());
		assertEquals("92", next.getStringExtra("productName"));
		assertTrue(capture.isFinishing());
	}

	@Test
	public void m5_scanParkEntryCode() throws Exception {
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
		Activity capture = scan("{\"type\":\"gas\",\"gasId\":\"103\"}");
		waitFor(() -> "该加油站暂不支持网上支付".equals(sweetTitle()));
		assertEquals(orders, server.state.orders.size());
		scan("https://example.org/");
		assertEquals("无法识别此二维码：https://example.org/", Harness.dialogMessage());
		assertTrue(scan(null).isFinishing());
		assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(capture).getNextStartedActivity() == null);
	}

	@Test
	public void gasPaymentStarts() {
		Activity a = Robolectric.buildActivity(GasPaymentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GasPaymentActivity.class)).setup().get();
		assertTrue(a.findViewById(R.id.mp_et_money) instanceof EditText);
	}
}
