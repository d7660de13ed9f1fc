// Stand-in for the WeChat SDK's PayReq (served only under another package): a pay request for one order.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	/** the app's own data, handed back with the answer (here the order number) */
	public String extData;
}
