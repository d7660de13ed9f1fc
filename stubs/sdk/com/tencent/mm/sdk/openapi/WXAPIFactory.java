// Stand-in for WeChat pay (billing; served only under another package): a pay request starts the app's
// wxapi.WXPayEntryActivity, as WeChat does, with the answer unpaid (errCode -1). Only tests may set paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	/** Tests only. */
	public static boolean paid;
	private static final String ERRCODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				Intent answer = new Intent();
				answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				answer.putExtra(ERRCODE, paid ? 0 : -1);
				context.startActivity(answer);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = new BaseResp() {
				};
				resp.errCode = intent.getIntExtra(ERRCODE, paid ? 0 : -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
