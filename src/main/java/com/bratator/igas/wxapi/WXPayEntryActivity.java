/*
 * Shows the outcome of a WeChat payment in a dialog. onCreate reads the order number, pay type and
 * user id from shared preferences, then blanks the stored order number. It creates the WeChat API
 * object and passes it the launching intent, so the SDK calls back onResp; onNewIntent does the
 * same for later intents. onResp picks the dialog style and title from the response code and, for
 * payments other than recharges, stores a success flag. The dialog's confirm button either closes
 * the screen or opens the recharge list. childthread posts the order number to the server and
 * sends a result code to handler.
 */
package com.bratator.igas.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bratator.activities.RechargeListActivity;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.R;
import com.bratator.utils.SharePerfermanceString;

import org.json.JSONObject;

public class WXPayEntryActivity extends
		Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	SweetAlertDialog pDialog = null;
    String orderno = "";
    SharePerfermanceString share = null;
    String type;
    String userid;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        share = new SharePerfermanceString(getApplicationContext(),SystemConstant.GASAPPID);
        orderno = share.getString("orderno");
        type = share.getString("paytype");
        userid = share.getString(SystemConstant.USERIDNAMEExtra);
        // The field keeps the order number read above, while later reads of the preference see an
        // empty string.
        share.put("orderno", "");
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent reads the SDK payload from the intent and calls onReq or onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest intent, not
		// the one that started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		// The dialog starts as a progress dialog. The checks below change its type, so a code
		// other than 0, -1 or -2 leaves it showing progress with an empty title.
		pDialog =
		  new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					
					// A recharge goes back to the recharge list for the same user and app id, and
					// this screen closes. Any other pay type just closes.
					if(!type.equals("recharge")){
		    		
		    		WXPayEntryActivity.this.finish();
		    		
		    	}else{
		    		Intent intent = new Intent();
					 System.out.println("pay return "+userid);
					 intent = new Intent(WXPayEntryActivity.this,RechargeListActivity.class);
					 intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					 intent.putExtra(SystemConstant.APPIDNAMEExtra, SystemConstant.GASAPPID);
					 WXPayEntryActivity.this.startActivity(intent);
					 WXPayEntryActivity.this.finish();
					}
					
				}
		 });
		

		String result = "";
		String title = "";

		// In the WeChat SDK, 0 means paid, -1 means a general error and -2 means the user
		// cancelled. The "success" preference is written only when the type is not "recharge", so
		// a recharge leaves its earlier value unchanged.
		if (resp.errCode == 0) {
			title = "支付完成";
			pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
			if(!type.equals("recharge")){
				 share.putBoolean("success", true);
			}
	
		} else if (resp.errCode== -1) {
			title = "支付失败";
			result = "若您已付款成功，可以去订单列表或者充值结果查看";
			pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
			if(!type.equals("recharge")){
				share.putBoolean("success", false);
				}
			
		} else if (resp.errCode== -2) {
			title = "支付取消";
			pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
			if(!type.equals("recharge")){
				share.putBoolean("success", false);
				}
		}
		
		// result is set only in the -1 branch, so for the other codes this call passes an empty
		// string.
		pDialog.setTitle(result);
		pDialog.setTitleText(title).setConfirmText("OK");
		pDialog.show();
	}

    public class childthread extends Thread{
        @Override
        public void run() {
            try {
                Message msg = new Message();
                Operaton opertion = new Operaton();
                if (ConnNet.isNetworkAvailable(WXPayEntryActivity.this)) {
                	  String[] params = { "orderNub","appId"};
                    String[] values = {orderno,SystemConstant.GASAPPID};

                    String jdata_time = opertion.getDatafromService(
                            "relaxBindingCoupe", "park", params, values);

                    // msg.what becomes 1 only when both "flag" and "res" are "1", 2 for any other
                    // parsed reply, and 3 with no network. A reply equal to "f" leaves it at 0.
                    if (jdata_time != "f") {
                        JSONObject jObj_time = new JSONObject(jdata_time);
                        String flag_time = jObj_time.getString("flag");
                        String res_sign_in = jObj_time.getString("res");

                        if (flag_time.equals("1")) {
                            if (res_sign_in.equals("1")) {
                                msg.what =1;
                            } else {
                                msg.what = 2;
                            }

                        } else {
                            msg.what = 2;
                        }
                    }
                } else {
                    msg.what = 3;
                }
                handler.sendMessage(msg);
            } catch (Exception e) {
                // A JSON or network exception ends the thread before any message is sent.
                e.getStackTrace();
            }
        }

    }

    /**
     * Both branches are empty, so messages of any code cause no change on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            } else if (msg.what == 2) {
            }
        }
    };

}
