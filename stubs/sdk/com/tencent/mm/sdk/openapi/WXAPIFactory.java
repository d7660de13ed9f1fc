// Stand-in for WeChat pay (billing; served only under another package): every pay answer is unpaid (errCode -1). Only tests may set paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	/** Tests only. */
	public static boolean paid;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = new BaseResp() {
				};
				resp.errCode = paid ? 0 : -1;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
