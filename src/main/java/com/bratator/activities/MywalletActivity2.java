/*
 * Shows a wallet screen and lets the user turn small-amount password-free payment on or off.
 * onCreate reads the user and app ids from the launching intent, reads the phone from
 * SharePerfermanceString, shows a progress dialog and starts childThread to fetch two server
 * results. childThread reports a code to handler2, which dismisses the dialog, shows the balance
 * on success and, unless there is no network, enables the toggle and starts a needpass "check"
 * thread. needpass threads query or change the setting and report to handler1, which keeps
 * isneedpassword and the lock/unlock icon on mianmi_txt in step. Other clicks open activities
 * carrying userid and appid, show a toast or finish.
 */
package com.bratator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.activity.useractivities.MyJifenActivity;
import com.bratator.activity.useractivities.MyYoudouActivity;
import com.bratator.activity.useractivities.SetPayPassword1Activity;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.MD5;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.CustomToast;
import com.bratator.zxing.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MywalletActivity2 extends Activity implements View.OnClickListener{
	private TextView walletscan_txt,totalcount_txt,youdou_txt,jifen_txt,recharge_txt,mianmi_txt,shop_txt,oilcard_txt ;
	private String appid,userid;
	/**
	 * Both stay "0" until childThread succeeds, and are passed on as the "oilbean" extra of
	 * MyYoudouActivity and MyJifenActivity.
	 */
	String oilbean = "0";
    String jifen = "0";
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	private EditText maxvalue_edit;
	private EditText paypassword_edit;
	Drawable lock;
	Drawable unlock;
	String phone;
	/**
	 * Set from the dialog's password field just before a "status" needpass starts; that thread
	 * then replaces it with the MD5 digest.
	 */
	private String paypass;
	/**
	 * Slot 0 holds the raw getJifen result and slot 1 the balance string; the array is sent as
	 * msg.obj with code 4368.
	 */
	private String[] data = new String[2];
	SweetAlertDialog pDialog = null;
	SharePerfermanceString share ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallet2);
		Intent intent = getIntent();
		if(null!=intent){
			userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
	 		appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		}
		share = new SharePerfermanceString(getApplicationContext(),appid);
		phone =share.getString(SystemConstant.USERPHONENAMEExtra);
		initweight();
		// pDialog is created before the thread starts because handler2 dismisses it for every
		// result code.
		pDialog =  new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("\u6b63\u5728\u52a0\u8f7d\u4e2d");
		pDialog.show();
		 new childThread().start();
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.walletscan_txt){
			Intent intent = new Intent(MywalletActivity2.this, CaptureActivity.class);
			intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
			startActivity(intent);
		}else if(v.getId()==R.id.youdou_txt){
			Intent intent = new Intent(MywalletActivity2.this, MyYoudouActivity.class);
			intent.putExtra("oilbean",oilbean);
			intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
			startActivity(intent);
		}else if(v.getId()==R.id.jifen_txt){
			Intent intent = new Intent(MywalletActivity2.this, MyJifenActivity.class);
			intent.putExtra("oilbean",jifen);
			intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
			startActivity(intent);
		}else if(v.getId()==R.id.recharge_txt){
			Intent intent = new Intent(MywalletActivity2.this, RechargeActivity.class);
			intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
			startActivity(intent);
		}else if(v.getId()==R.id.mianmi_txt){
			// canneedpassword turns true only after handler2 gets 4368 or 4096, so before the
			// first load finishes (or with no network) the toggle only shows a toast.
			if(canneedpassword){
				// When password-free is on, a yes/no dialog confirms turning it off; yes starts a
				// "status" thread with an empty value, which needpass maps to maxValue "0" and
				// configStatus "0".
				if(isneedpassword){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);   
			        builder.setMessage("\u662f\u5426\u5173\u95ed\u5c0f\u989d\u514d\u5bc6\u72b6\u6001").setCancelable(false)   
			               .setPositiveButton("\u662f", new DialogInterface.OnClickListener() {   
			                   public void onClick(DialogInterface dialog, int  id) {   
			                       dialog.cancel();  
			                       new needpass("status","").start();
			                   }   
			               }).setNegativeButton("\u5426", new DialogInterface.OnClickListener() {   
			                   public void onClick(DialogInterface dialog, int  id) {   
			                        dialog.cancel();       
					           }   
			         });   
					AlertDialog alert = builder.create();   
					alert.show();
				}else{
					// When password-free is off, a custom dialog asks for a maximum amount and the
					// pay password.
					LayoutInflater layoutInflater=LayoutInflater.from(this); 
					 View longinDialogView=layoutInflater.inflate(R.layout.setmaxvaluedialog,null);
					 maxvalue_edit = (EditText)longinDialogView.findViewById(R.id.maxvalue_edit);
					 paypassword_edit = (EditText)longinDialogView.findViewById(R.id.paypassword_edit);
					  Button cancel = ((Button)longinDialogView.findViewById(R.id.cancel_btn));
					  Button sure = ((Button)longinDialogView.findViewById(R.id.sure_btn));
					 AlertDialog.Builder builder=new AlertDialog.Builder(this).setView(longinDialogView);
					 final AlertDialog alert=builder.create();
					 alert.show();
					 cancel.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								alert.dismiss();
								   // Cancel also checks the stored USERPAYPASSExtra: "0" opens
								   // SetPayPassword1Activity, any other value shows a toast.
								   if(share.getString(SystemConstant.USERPAYPASSExtra).equals("0")){
									   Intent intent = new Intent(MywalletActivity2.this, SetPayPassword1Activity.class);
									   intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
									   intent.putExtra(SystemConstant.USERIDNAMEExtra,userid);
									   startActivity(intent);
								   }else{
									   CustomToast.showToast(getApplicationContext(), "\u60a8\u5df2\u8bbe\u7f6e\u8fc7\u652f\u4ed8\u5bc6\u7801", 1000); 
								   }
						     }
						});
					 sure.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							String value = maxvalue_edit.getText().toString().trim();
							try {
								   // The empty check runs first, so Float.valueOf never sees "".
								   // "0.05" is rejected, "0.1" is accepted, and non-numeric text
								   // such as "abc" throws and reaches the same toast in the catch.
								   if(value.equals("")||Float.valueOf(value)<0.1){
									   CustomToast.showToast(MywalletActivity2.this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u91d1\u989d", 1000); 
								   }else{
									   alert.dismiss();
									   // paypass must be set before the thread starts, because
									   // needpass reads the field.
									   paypass = paypassword_edit.getText().toString().trim();
									   new needpass("status",value).start();
								   }
							   } catch (Exception e) {
								   e.getStackTrace();
								   CustomToast.showToast(MywalletActivity2.this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u91d1\u989d", 1000);
							   }
						     }
						});
				  }
		    	}else{
		    		   CustomToast.showToast(this, "\u8bf7\u5148\u767b\u5f55", 1000);
		    	}
			}else if(v.getId()==R.id.shop_txt){
				CustomToast.showToast(getApplicationContext(), "\u6682\u672a\u5f00\u653e\uff0c\u656c\u8bf7\u671f\u5f85",1000);
			}else if(v.getId()==R.id.oilcard_txt){
				CustomToast.showToast(getApplicationContext(), "\u6682\u672a\u5f00\u653e\uff0c\u656c\u8bf7\u671f\u5f85",1000);
			}else if(v.getId()==R.id.topleft_imgbtn){
				finish();
			}
	}

	/**
	 * Looks up the views, registers this activity as their click listener, sets the title and
	 * prepares the two toggle icons.
	 */
	public  void initweight(){
		walletscan_txt = (TextView)findViewById(R.id.walletscan_txt);
		totalcount_txt = (TextView)findViewById(R.id.totalcount_txt);
		youdou_txt = (TextView)findViewById(R.id.youdou_txt);
		jifen_txt = (TextView)findViewById(R.id.jifen_txt);
		recharge_txt = (TextView)findViewById(R.id.recharge_txt);
		mianmi_txt = (TextView)findViewById(R.id.mianmi_txt);
		shop_txt = (TextView)findViewById(R.id.shop_txt);
		oilcard_txt = (TextView)findViewById(R.id.oilcard_txt);
		walletscan_txt.setOnClickListener(this);
		youdou_txt.setOnClickListener(this);
		jifen_txt.setOnClickListener(this);
		recharge_txt.setOnClickListener(this);
		mianmi_txt.setOnClickListener(this);
		shop_txt.setOnClickListener(this);
		oilcard_txt.setOnClickListener(this);
		topleft_imgbtn = (ImageButton)findViewById(R.id.topleft_imgbtn);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("\u6211\u7684\u94b1\u5305");
		jifen_txt = (TextView) findViewById(R.id.jifen_txt);
		topleft_imgbtn.setOnClickListener(this);
		// lock/unlock icons shown on the password-free toggle
		lock = getResources().getDrawable(R.drawable.lock);
		// setCompoundDrawables uses each drawable's existing bounds, so bounds are set once here
		// from the minimum size.
		lock.setBounds(0, 0, lock.getMinimumWidth(), lock.getMinimumHeight());
		unlock = getResources().getDrawable(R.drawable.unlock);
		unlock.setBounds(0, 0, unlock.getMinimumWidth(), unlock.getMinimumHeight());
		
	}

	/**
	 * isneedpassword mirrors the server state last reported to handler1; canneedpassword gates the
	 * mianmi_txt toggle.
	 */
	boolean isneedpassword =false;
	boolean canneedpassword =false;
	// 4368: balance loaded, 4096: server error, 4352: no network
	 Handler handler2 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				pDialog.dismiss();
				if(msg.what==4368){
					 String[] data = (String[]) msg.obj;
					 totalcount_txt.setText("\u00a5 "+data[1]);
					 // A server error (4096) also enables the toggle and starts the check, while
					 // no network (4352) leaves it disabled.
					 canneedpassword = true;
				     new needpass("check","").start();
					 }else if (msg.what ==4096){
					 CustomToast.showToast(MywalletActivity2.this,getApplicationContext().getString(R.string.server_tips),1000);
					 canneedpassword = true;
				     new needpass("check","").start();
				 }else if (msg.what ==4352 ){
					  CustomToast.showToast(MywalletActivity2.this,getApplicationContext().getString(R.string.UnConn_tips),1000);
				 }
			 	}
			};
	/**
	 * Runs both balance requests off the main thread and reports the outcome to handler2 only.
	 */
	public class childThread extends Thread {
		 public childThread(){

		 }
		   public void run(){
			try {
				if(ConnNet.isNetworkAvailable(MywalletActivity2.this)){
					Operaton operaton = new Operaton();
	                String[] getjifenNames={"userId","appId"};
	                String[] getjifenValues={userid,appid};
	                String jsonResult_success1 = operaton.getDatafromService("getJifen", "park", getjifenNames, getjifenValues);
					String jsonResult_success = operaton.getpriceData("chargeInfo",userid,appid);
					try {
						// Either request returning "f" yields 4096 before any JSON is parsed.
						if("f".equals(jsonResult_success)|| "f".equals(jsonResult_success1)){
							Message msg = handler1.obtainMessage();
							msg.what = 4096;
						 	handler2.sendMessage(msg);
						}else{
						     // The getJifen result is stored as it came, without parsing.
						     data[0] = jsonResult_success1;
						     jifen = jsonResult_success1;
				            JSONObject jsonObj_success = new JSONObject(jsonResult_success);
				            String flag_success = jsonObj_success.getString("flag");
				            String res_success = jsonObj_success.getString("res");
                             // Success needs both flag and res equal to "1"; then "data" becomes
                             // the balance and "oilBeans" becomes oilbean.
                             if("1".equals(flag_success)&&"1".equals(res_success)){
                            	 Message msg=handler1.obtainMessage();
								 data[1] =   jsonObj_success.getString("data");
							     oilbean = jsonObj_success.getString("oilBeans");
								 msg.obj = data;
								 msg.what=4368;
								 handler2.sendMessage(msg);
                              }else{
                            	 handler2.sendEmptyMessage(4096);
                              }
						}
	                }catch (JSONException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(4096);
					}
				}else{
					Message msg = handler1.obtainMessage();
					msg.what=4352;
					handler2.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		   }
		 }
		/***
		  * Updates the password-free state shown on mianmi_txt
		 ***/
		 Handler handler1 = new Handler(){
			 @Override
			 public void handleMessage(Message msg) {
				  // Codes 1 and 2 come from a "check" request and set the state directly; 3 comes
				  // from a successful "status" request; 4 and 6 only show toasts.
				  if(msg.what==1){
					  isneedpassword = true;
					  mianmi_txt.setCompoundDrawables(null, unlock, null, null);
				  }else if(msg.what==2){
					  isneedpassword = false;
					  mianmi_txt.setCompoundDrawables(null, lock, null, null);
				  }else if(msg.what==3){
					  if(isneedpassword){
						  isneedpassword = false;
						  mianmi_txt.setCompoundDrawables(null, lock, null, null);
					  }else{
						  isneedpassword = true;
						  mianmi_txt.setCompoundDrawables(null, unlock, null, null);
					  }
				  }else if(msg.what==4){
					   CustomToast.showToast(getApplicationContext(), "\u652f\u4ed8\u5bc6\u7801\u9519\u8bef", 1000);
				  }else if(msg.what==6){
					   CustomToast.showToast(getApplicationContext(), "\u5f53\u524d\u65e0\u7f51\u7edc", 1000);
				  }
			 	}
			}; 
		 /**
		  * type is "check" or "status"; for "status", value is the maximum amount, and empty means
		  * turning password-free off.
		  */
		 class needpass extends Thread{
				String type;
				String value;
				public  needpass(String type,String value){
					this.type = type;
					this.value = value;
				}
				public void run() {
				 super.run();
				 try {
				     Message msg = new Message();
					 if(ConnNet.isNetworkAvailable(MywalletActivity2.this)){
					  Operaton operaton = new Operaton();
					  if(type.equals("check")){
					  String[] isneeditemNames={"userId","payMoney"};
					  // The check sends payMoney "0"; flag and res both "1" map to code 1,
					  // anything else to 2.
					  String[] isneedValues={userid,"0" };
					  String jsonResult_success = operaton.getDatafromService("queryIsNeedPaypass.do","park",isneeditemNames,isneedValues);
					  if("f"!=jsonResult_success){
						  JSONObject jsonObj_success = new JSONObject(jsonResult_success);
						  String flag_success = jsonObj_success.getString("flag");
						  String res_success = jsonObj_success.getString("res");
						  if(flag_success.equals("1")&&res_success.equals("1")){
							     msg.what = 1;
								 }else{
								 msg.what = 2;
 								}
						 	}
					     }else if(type.equals("status")){
						  String[] isneeditemNames={"userId","maxValue","configStatus", "payPass","appId"};
						  String status = "1";
						  // Empty value means turning off, e.g. "" sends maxValue "0" and
						  // configStatus "0", while "5" sends maxValue "5" and configStatus "1".
						  if(value.equals("")){
							  value="0";
							  status = "0";
						  }
						  // The hash input is the phone followed by the entered password; the
						  // field is overwritten with the digest.
						  String jiami = phone+paypass;
						  paypass = MD5.hexdigest(jiami);
						  String[] isneedValues={userid,value,status,paypass,appid};
						  String jsonResult_success = operaton.getDatafromService("payNoPass.do","park",isneeditemNames,isneedValues);
						  if("f"!=jsonResult_success){
							  JSONObject jsonObj_success = new JSONObject(jsonResult_success);
							  String flag_success = jsonObj_success.getString("flag");
							  String res_success = jsonObj_success.getString("res");
							  if(flag_success.equals("1")&&res_success.equals("1")){
								     msg.what =  3;
									 }else{
									 msg.what = 4;
									 }
						   }
					     }
					    }else{
						 // No network maps to 6, which handler1 shows as a toast.
						 msg.what = 6;
					    }
				     // Sent from this worker thread; handler1 handles it on the main thread, where
				     // the view updates are allowed.
				     handler1.sendMessage(msg);
				   } catch (Exception e) {
						e.getStackTrace();
					}
				}	
				}
	
}
