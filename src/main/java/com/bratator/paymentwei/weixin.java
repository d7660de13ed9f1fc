package com.bratator.paymentwei;

import android.app.Activity;
import android.content.Context;

import com.bratator.entity.SystemConstant;
import com.bratator.utils.SharePerfermanceString;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat Pay for one order. pay() keeps the order number and the payment type in the GASAPPID
 * store, where com.bratator.igas.wxapi.WXPayEntryActivity reads them for every result, then sends
 * the pay request; WeChat answers by starting that screen.
 */
public class weixin {
	/** the app's WeChat id, the placeholder WXPayEntryActivity uses too */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private Activity activity;
	private Context context;
	private String orderNo;
	private String payType;

	/** totalFee is in fen; payType is "recharge", "gasorder", "order", "seckill" or "". */
	public weixin(Activity activity, Context context, String body, String orderNo, String totalFee,
			String payType, String appid) {
		this.activity = activity;
		this.context = context;
		this.orderNo = orderNo;
		this.payType = payType;
	}

	public void pay() {
		SharePerfermanceString share = new SharePerfermanceString(context, SystemConstant.GASAPPID);
		share.put("orderno", orderNo);
		share.put("paytype", payType);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.extData = orderNo;
		WXAPIFactory.createWXAPI(activity, APP_ID).sendReq(req);
	}
}
