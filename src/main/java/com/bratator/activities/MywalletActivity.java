/*
 * Shows the signed-in user's wallet: a balance, a points figure, and a switch for password-free
 * small payments. onCreate reads the user id and app id from the launching intent and the phone
 * number from preferences, binds the views, shows a progress dialog and starts childThread.
 * childThread fetches points and charge info, then posts a result code to handler2. handler2 fills
 * the text views and starts needpass("check"), whose result reaches handler1 and sets the switch
 * image. Tapping the switch row runs needpass("status") after a confirm or input dialog. Network
 * calls run on worker threads, and views are changed only inside the two handlers.
 */
package com.bratator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.activity.useractivities.MyYoudouActivity;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.MD5;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class MywalletActivity extends Activity implements View.OnClickListener {

	private ImageButton topleft_imgbtn;
	private RelativeLayout ralay1, ralay2, ralay3,isneedpass_relay;
	private TextView topcenter_txt, acount_txt, jifen_txt,coupontips_txt;
	/**
	 * paypass is read from the amount dialog and later overwritten in needpass with its MD5
	 * digest, so after a status request it holds the hash.
	 */
	private String userid, appid,paypass;
	private ImageView isneedpass_txt;

	/**
	 * Stays "0" until a successful chargeInfo reply sets it from "oilBeans"; it is passed to
	 * MyYoudouActivity when the third row is tapped.
	 */
	String oilbean = "0";
	/**
	 * data[0] holds the raw getJifen reply and data[1] the "data" field of the chargeInfo reply;
	 * the same array is sent to handler2 as msg.obj.
	 */
	private String[] data=new String[2];
	
	/**dialog相关**/
	private EditText maxvalue_edit,paypassword_edit;
	/** 等待弹出窗口 **/
	SweetAlertDialog pDialog = null;

	private String  phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallet);
		// 获取登录后传过来的登录状态。判断当前用户是否登录
		Intent intent = getIntent();
		if (intent != null) {
			userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
			appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		}
		// Preferences are opened under the app id, so the phone number read here belongs to that
		// app's stored login.
		SharePerfermanceString share =new SharePerfermanceString(getApplicationContext(), appid);
		phone=share.getString(SystemConstant.USERPHONENAMEExtra);
		initweight();
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("正在加载中");
		// The dialog is shown before the thread starts, so each dismiss in handler2 closes a
		// dialog that is already visible.
		pDialog.show();
		new childThread().start();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ralay4){
			// canneedpassword turns true only when handler2 gets code 4368 or 4096; before that,
			// or after a no-network result, a tap shows the login toast.
			if(canneedpassword){
				// When password-free mode is on, confirming sends an empty value, which needpass
				// turns into maxValue "0" and configStatus "0".
				if(isneedpassword){
					AlertDialog.Builder builder = new AlertDialog.Builder(MywalletActivity.this);
					builder.setMessage("是否关闭小额免密状态")
							.setCancelable(false)
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									new needpass("status","").start();
								}
							})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}else{
					LayoutInflater layoutInflater = LayoutInflater.from(MywalletActivity.this);
					View longinDialogView = layoutInflater.inflate(R.layout.setmaxvaluedialog, null);
					maxvalue_edit=(EditText) longinDialogView.findViewById(R.id.maxvalue_edit);
					paypassword_edit=(EditText) longinDialogView.findViewById(R.id.paypassword_edit);
					Button cancel=(Button) longinDialogView.findViewById(R.id.cancel_btn);
					Button sure=(Button) longinDialogView.findViewById(R.id.sure_btn);
					AlertDialog.Builder builder = new AlertDialog.Builder(MywalletActivity.this).setView(longinDialogView);
					final AlertDialog alert = builder.create();
					alert.show();
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					sure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String value=maxvalue_edit.getText().toString().trim();
							try{
							// The amount must parse as a float of at least 0.1, so "0.05" is
							// rejected and "5" accepted; non-numeric text makes Float.valueOf
							// throw, which lands in the catch and shows the same toast.
							if(value.equals("")||Float.valueOf(value)<0.1){
								CustomToast.showToast(MywalletActivity.this, "请输入正确的金额", 1000);
							}else{
								alert.dismiss();
								paypass=paypassword_edit.getText().toString().trim();
								new needpass("status",value).start();
							}
							}catch (Exception e){
								e.getStackTrace();
								CustomToast.showToast(MywalletActivity.this, "请输入正确的金额", 1000);
							}
						}
					});
				}
			}else{
				CustomToast.showToast(this, "请先登录", 1000);
			}
		}
		else if (v.getId() == R.id.ralay1) {
			Intent intent = new Intent(this, RechargeActivity.class);
			intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
			startActivity(intent);
		}else if(v.getId() == R.id.ralay2){
		}
		else if (v.getId() == R.id.ralay3) {
			Intent intent=null;
			// The gas app opens the bean screen with the current oilbean count; every other app
			// opens the coupon list.
			if(appid.equals(SystemConstant.GASAPPID)){
				intent = new Intent(this,MyYoudouActivity.class);
				intent.putExtra("oilbean", oilbean);
			}else{
				intent = new Intent(this,CouponsActivity.class);
			}
			intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
			startActivity(intent);
		} else if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}
	}

	public void initweight() {
		isneedpass_txt=(ImageView) findViewById(R.id.isneedpass_txt);
		isneedpass_relay=(RelativeLayout) findViewById(R.id.ralay4);
		isneedpass_relay.setOnClickListener(this);
		coupontips_txt=(TextView) findViewById(R.id.coupontips_txt);
		// Only the gas app relabels the third row; other apps keep the layout's text.
		if(appid.equals(SystemConstant.GASAPPID)){
			coupontips_txt.setText("油豆");
		}
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("我的钱包");
		acount_txt = (TextView) findViewById(R.id.acount_txt);
		jifen_txt = (TextView) findViewById(R.id.jifen_txt);
		topleft_imgbtn.setOnClickListener(this);
		ralay1 = (RelativeLayout) findViewById(R.id.ralay1);
		ralay1.setOnClickListener(this);
		ralay2 = (RelativeLayout) findViewById(R.id.ralay2);
		ralay2.setOnClickListener(this);
		ralay3 = (RelativeLayout) findViewById(R.id.ralay3);
		ralay3.setOnClickListener(this);
	}

	public class childThread extends Thread {
		public childThread() {
		}

		public void run() {

			try {
				boolean isconnected = ConnNet.isNetworkAvailable(MywalletActivity.this);
				if (isconnected) {
					Operaton operaton = new Operaton();
					String[] params={"userId","appId"};
					String[] values={userid,appid};
					// The two requests run one after the other, and a reply of "f" from Operaton
					// counts as failure for either.
					String jsonResult_success1=operaton.getDatafromService("getJifen", "park", params, values);			
					
					String jsonResult_success = operaton.getpriceData(
							"chargeInfo", userid, appid);
					try {
						// If either request failed, code 4096 goes to handler2. The message comes
						// from handler1, but sendMessage retargets it, so handler2 handles it.
						if ("f".equals(jsonResult_success) || "f".equals(jsonResult_success1)) {
							Message msg = handler1.obtainMessage();
							msg.what = 4096;
							handler2.sendMessage(msg);
							return;
						} else {
							// The points reply is stored as raw text, unparsed, and shown as is.
							data[0]=jsonResult_success1;
								
									JSONObject jsonObj_success = new JSONObject(
											jsonResult_success);
									String flag_success = jsonObj_success
											.getString("flag");
									String res_success = jsonObj_success
											.getString("res");
									// Success needs both flag and res to be "1"; any other pair, a
									// missing key or bad JSON ends in code 4096.
									if (("1".equals(flag_success))
											&& ("1".equals(res_success))) {
										Message msg = handler1.obtainMessage();
										data[1]=jsonObj_success.getString("data");
										// oilbean is written on this worker thread and read later
										// by onClick on the main thread.
										oilbean=jsonObj_success.getString("oilBeans");
										msg.obj = data;
										msg.what = 4368;
										handler2.sendMessage(msg);
									} else {
										handler2.sendEmptyMessage(4096);
									}
								
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(4096);
					}
				} else {
					Message msg = handler1.obtainMessage();
					msg.what = 4352;
					handler2.sendMessage(msg);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed first, whatever the result code.
			pDialog.dismiss();
			switch (msg.what) {
			case 4368:// 查询成功
				String[] str=(String[]) msg.obj;
				acount_txt.setText(str[1]);
				jifen_txt.setText(str[0]);
				// The switch is enabled even after a failed query (4096), but not after a
				// no-network result (4352), which skips the check.
				canneedpassword=true;
				// The switch state is queried only once the wallet query has finished, so at most
				// one check runs after start-up.
				new needpass("check","").start();
				break;
			case 4096:// 查询异常
				CustomToast.showToast(MywalletActivity.this, getApplicationContext()
						.getString(R.string.server_tips), 1000);
				canneedpassword=true;
				new needpass("check","").start();
				break;
			case 4352:
				CustomToast.showToast(MywalletActivity.this,
						getApplicationContext().getString(R.string.UnConn_tips),
						1000);
				break;
			default:
				break;
			}
		}
	};
	/**是否小额免密**/
	boolean isneedpassword=false;
	/**是否能获取状态**/
	boolean canneedpassword=false;
	class needpass extends Thread{
		String type;
		String value;
		public needpass(String type,String value){
			this.type=type;
			this.value=value;
		}
		@Override
		public void run() {
			super.run();
			try {
				// msg.what stays 0 when the service replies "f", and handler1 ignores code 0.
				Message msg = new Message();
				boolean isconnected = ConnNet.isNetworkAvailable(MywalletActivity.this);
				if(isconnected){
					Operaton operaton = new Operaton();
					//获取状态
					if(type.equals("check")){
						String[] params={"userId","payMoney"};
						String[] values={userid,"0"};
						String jsonResult_success = operaton.getDatafromService("queryIsNeedPaypass.do", "park", params, values);
						if("f" != jsonResult_success){
							JSONObject jsonObj_success = new JSONObject(jsonResult_success);
							String flag_success = jsonObj_success.getString("flag");
							String res_success = jsonObj_success.getString("res");
							// Both fields "1" means password-free mode is on (code 1); anything
							// else means off (code 2).
							if (("1".equals(flag_success)) && ("1".equals(res_success))) {
								msg.what=1;
							}else{
								msg.what=2;
							}
						}
					}
					//设定状态
					else if(type.equals("status")){
						String status="1";
						String[] params={"userId","maxValue","configStatus","payPass","appId"};
						// An empty value means turning the feature off, sending maxValue "0" and
						// configStatus "0"; otherwise status "1" is sent with the entered amount.
						if(value.equals("")){
							value="0";
							status="0";
						}
						// The phone number and the password are joined and sent as one MD5 hex
						// digest, so the service receives the hash, never the typed password.
						String jiami=phone+paypass;
						paypass= MD5.hexdigest(jiami);
						String[] values={userid,value,status,paypass,appid};
						String jsonResult_success = operaton.getDatafromService("payNoPass.do", "park", params, values);
						if("f" != jsonResult_success){
							JSONObject jsonObj_success = new JSONObject(jsonResult_success);
							String flag_success = jsonObj_success.getString("flag");
							String res_success = jsonObj_success.getString("res");
							if (("1".equals(flag_success)) && ("1".equals(res_success))) {
								msg.what=3;
							}else{
								msg.what=4;
							}
						}
					}
				}else{
					// Code 6 reports no network; a message is sent on every path that finishes
					// without an exception.
					msg.what=6;
				}
				handler1.sendMessage(msg);
			}catch (Exception e){
				e.getStackTrace();
			}
		}
	}
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				isneedpassword=true;
				isneedpass_txt.setBackgroundResource(R.drawable.on);
			} else if(msg.what == 2){
				isneedpassword=false;
				isneedpass_txt.setBackgroundResource(R.drawable.off);
			}else if(msg.what==3){
				// On success the state is flipped locally instead of queried again, so it depends
				// on isneedpassword matching the service before the request.
				if(isneedpassword){
					isneedpassword=false;
					isneedpass_txt.setBackgroundResource(R.drawable.off);
				}else {
					isneedpassword=true;
					isneedpass_txt.setBackgroundResource(R.drawable.on);
				}

			}else if(msg.what == 4){
				// Code 4 covers any rejected status change, and it is always shown as a wrong
				// payment password.
				CustomToast.showToast(getApplicationContext(), "支付密码错误",
						1000);
			}else if (msg.what == 6) {
				CustomToast.showToast(getApplicationContext(), "当前无网络",
						1000);
			}
		}
	};
}
