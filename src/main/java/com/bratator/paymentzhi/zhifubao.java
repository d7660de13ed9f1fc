package com.bratator.paymentzhi;

import android.app.Activity;
import android.widget.Button;

import com.alipay.sdk.app.PayTask;
import com.bratator.weights.CustomToast;

/**
 * Alipay for one order: pays off the UI thread, then tells the user the result and enables
 * again the pay button given by setbtn.
 */
public class zhifubao {
	private Button btn;

	/** The pay button the caller disabled while paying. */
	public void setbtn(Button btn) {
		this.btn = btn;
	}

	/** price is in yuan, e.g. "50.5". */
	public void pay(final Activity activity, String subject, String body, String price, String payType,
			String userId, String orderNo, String appid) {
		final String orderInfo = "out_trade_no=\"" + orderNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"";
		new Thread() {
			public void run() {
				final String result = new PayTask(activity).pay(orderInfo, true);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// resultStatus 9000 is Alipay's "paid"
						if (result.startsWith("resultStatus={9000}")) {
							CustomToast.showToast(activity, "支付成功", 1000);
						} else {
							CustomToast.showToast(activity, "支付失败", 1000);
						}
						if (btn != null) {
							btn.setEnabled(true);
						}
					}
				});
			}
		}.start();
	}
}
