// Stand-in for Alipay's PayTask (billing, not served): every payment answers unpaid (resultStatus 4000). Only tests may set paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** Tests only. */
	public static boolean paid;

	public PayTask(Activity activity) {
	}

	/** Pays the order orderInfo describes; blocks, so it is called off the UI thread. */
	public String pay(String orderInfo, boolean showLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
