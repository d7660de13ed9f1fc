/*
 * Sets up an account recharge for the amount passed in the intent and pays it through weixin or
 * zhifubao. onCreate converts the amount, shows pDialog and starts paymentLine, which asks
 * recharge.do for an order and posts message 3 with the order number, 6 on a service failure or 5
 * with no network. handler stores the order number in orderno, and the pay button needs it plus
 * one ticked check box. weixin receives the amount in fen and zhifubao receives the yuan text.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.paymentwei.weixin;
import com.bratator.paymentzhi.zhifubao;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class GasRechargeActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the yuan amount first, then that amount times 100 before rounding.
	 */
	float rechargeprice;
	int price;
	String yuan;
	String fen;
	CheckBox zhifubao_chkbtn, weixin_chkbtn;// 支付宝、微信
	SweetAlertDialog pDialog;
	String appid;
	String orderno;
	String userid;
	String paytype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gasrecharge);
		Intent intent = getIntent();
		userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
		appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		// The extra is in yuan. yuan keeps the yuan text and fen the amount times 100, rounded,
		// e.g. 50.5 gives "50.5" and 5050.
		rechargeprice = intent.getFloatExtra("price", 0);
		yuan = rechargeprice + "";
		rechargeprice = rechargeprice * 100;
		// Rounding to int absorbs small float errors in the multiplication, so the fen value is a
		// whole number.
		price = Math.round(rechargeprice);
		fen = price + "";
		paytype = intent.getStringExtra("type");
		initweight();// 初始化界面
		// Shown before the request starts. handler dismisses it for every message.
		pDialog.show();// 打开加载框
		new paymentLine().start();

	}

	private void initweight() {
		// 加载框
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("");
		// 初始化标题
		ImageView topleft = (ImageView) findViewById(R.id.topleft_imgbtn);// 左边按钮
		topleft.setOnClickListener(this);
		TextView topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);// 标题
		topcenter_txt.setText("充值");
		TextView recharge_txt = (TextView) findViewById(R.id.recharge_txt);
		recharge_txt.setText("¥" + yuan);
		Button rechargepayment_btn = (Button) findViewById(R.id.rechargepayment_btn);
		rechargepayment_btn.setOnClickListener(this);
		zhifubao_chkbtn = (CheckBox) findViewById(R.id.zhifubao_chkbtn);
		weixin_chkbtn = (CheckBox) findViewById(R.id.weixin_chkbtn);
		// Ticking one box unticks the other; unticking leaves both clear, which onClick answers
		// with a prompt to pick one.
		weixin_chkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					zhifubao_chkbtn.setChecked(false);
				}
			}
		});
		zhifubao_chkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					weixin_chkbtn.setChecked(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		} else if (v.getId() == R.id.rechargepayment_btn) {
			SharePerfermanceString share = new SharePerfermanceString(
					getApplicationContext(), appid);
			// paytype is stored before either payment starts.
			share.put("paytype", paytype);
			// orderno is set only by a message with what 3; without it no payment starts.
			if (orderno == null) {
				CustomToast.showToast(getApplicationContext(),
						getString(R.string.server_tips), 1000);
			} else if (weixin_chkbtn.isChecked()) {
				// weixin gets the amount in fen, for example "5050" for 50.5 yuan.
				weixin wei = new weixin(this, getApplicationContext(), "账户充值",
						orderno, fen, paytype, appid);
				wei.pay();
			} else if (zhifubao_chkbtn.isChecked()) {
				zhifubao zhi = new zhifubao();
				// zhifubao gets the yuan text, for example "50.5".
				zhi.pay(this, "账户充值", "账户充值支付", yuan, paytype,
						userid, orderno, appid);
			} else {
				CustomToast.showToast(getApplicationContext(), "请选择支付方式",
						1000);
			}
		}
	}

	public class paymentLine extends Thread {
		public void run() {
			try {
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(GasRechargeActivity.this)) {
					// payType sent here is always "2", whatever paytype came in the intent; values
					// are matched to params by index.
					String[] values = { userid, yuan, "2", appid };
					Operaton operation = new Operaton();
					String[] params = { "userId", "rechargeMoney", "payType",
							"appId" };
					String jsonResult_success = operation.getDatafromService(
							"recharge.do", "park", params, values);
					try {
						if (!"f".equals(jsonResult_success)) {
							JSONObject jsonObj_success = new JSONObject(
									jsonResult_success);
							String flag_success = jsonObj_success
									.getString("flag");
							String res_success = jsonObj_success
									.getString("res");
							// Both must be "1" before order_no is read from the rechargRec object;
							// a missing object or key throws JSONException.
							if ("1".equals(flag_success)
									&& "1".equals(res_success)) {
								// 预支付获取订单号
								String order_no = jsonObj_success
										.getJSONObject("rechargRec").getString(
												"order_no");
								msg.what = 3;
								msg.obj = order_no;
							} else {
								msg.what = 6;
							}
						} else {
							msg.what = 6;
						}
					} catch (JSONException e) {
						// After a JSONException, msg keeps what 0, which matches no branch in
						// handler, so only the dialog closes and orderno stays null.
						e.getStackTrace();
					}
				} else {
					msg.what = 5;
				}
				// One message is sent whichever branch ran, unless an exception occurs outside the
				// JSON parsing.
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissing first means the loading dialog closes for every code, including ones
			// handler does not otherwise handle.
			pDialog.dismiss();
			if (msg.what == 3) {
				// Once orderno is set, the pay button can start a payment.
				orderno = (String) msg.obj;// 订单号
			} else if (msg.what == 6) {// 服务器开小差
				pDialog.dismiss();
				CustomToast.showToast(GasRechargeActivity.this,
						getApplicationContext().getString(R.string.server_tips),
						1000);
			} else if (msg.what == 5) {// 网络不通
				pDialog.dismiss();
				CustomToast.showToast(GasRechargeActivity.this, "当前无网络", 1000);
			}
		}
	};
}
