/*
 * Lists a user's successful recharge records. onCreate reads the user and app ids from the
 * launching intent, shows a progress dialog and starts a paymentLine thread. That thread queries
 * the service, keeps the matching records in data and posts a result code to handler. handler runs
 * on the main thread, closes the dialog and then binds data to the list through RechargeAdapter,
 * swaps the list for the empty view, or shows a no-network toast.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.Recharge;
import com.bratator.entity.RechargeAdapter;
import com.bratator.entity.SystemConstant;
import com.bratator.weights.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's recharge records. The list is fetched on a background thread and the result
 * reaches handler, which updates the views on the main thread.
 */
public class RechargeListActivity extends Activity {
	/**
	 * Read from the intent in onCreate. Either may be null if the extra is absent, and both are
	 * sent to the service as they are.
	 */
	private String userid;
	private String appid;
	
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	
	private ListView recharge_list;
	/**
	 * Filled by paymentLine on the background thread and read by handler only after the message
	 * sent once filling is done, so the adapter gets the finished list.
	 */
	private List<Recharge> data = new ArrayList<Recharge>();
	private RechargeAdapter rdapter;
	private RelativeLayout nodata;
	
	/**
	 * Created in initweight, so initweight must run before any use of it.
	 */
	SweetAlertDialog pDialog=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rechargelist);
		
		Intent intent  =  this .getIntent();
		if(intent!=null){
			this.userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
			this.appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		}
		
		// Must run before the listener and dialog calls below, since it assigns topleft_imgbtn and
		// pDialog.
		initweight();
		
		topleft_imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		
		});
		pDialog.setTitleText("正在加载中");
		pDialog.show();
		// The progress dialog stays up until handler gets a message.
		new paymentLine().start();
	}

	public void initweight(){
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topcenter_txt =(TextView)findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("充值记录");
		recharge_list = (ListView)findViewById(R.id.recharge_list);
		nodata = (RelativeLayout)findViewById(R.id.nodata);
		
	}
	
	/**
	 * The network call and JSON parsing run here, off the main thread; this thread touches no
	 * views and reports only through handler.
	 */
	public class paymentLine extends Thread{
		public void run() {
			try {
				Message msg = new Message();
				if(ConnNet.isNetworkAvailable(RechargeListActivity.this)){
					Operaton operation = new Operaton();
					String[] params = {
							"userId","appId"};
					String[] values = new String[2];
					values[0]=userid;
					values[1]=appid;
					// userId and appId are paired by index with the two arrays above.
					String jsonResult_success = operation.getDatafromService("allRechargRec.do", "park", params, values);
					try {
						if("f" != jsonResult_success){
							JSONObject jsonObj_success = new JSONObject(jsonResult_success);
							String flag_success = jsonObj_success.getString("flag");
							String res_success = jsonObj_success.getString("res");
							
							// The data array is read only when both flag and res are "1"; any
							// other pair gives code 2, the empty state.
							if("1".equals(flag_success)&&"1".equals(res_success)){
								JSONArray jsonArr = jsonObj_success.getJSONArray("data");
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject obj = jsonArr.getJSONObject(i);
									String is_scuess = obj.getString("is_scuess");
									// Failed recharges are dropped. A reply with three entries,
									// one of them with is_scuess "1", yields one row and code 1;
									// if none match, code 2.
									if(is_scuess.equals("1")){
										Recharge recharge = new Recharge();
										String recharge_money = obj.getString("recharge_money");
										String recharge_time = obj.getString("recharge_time");
										String pay_type = obj.getString("pay_type");
										
										recharge.setIs_scuess(is_scuess);
										recharge.setPay_type(pay_type);
										recharge.setRecharge_money(recharge_money);
										recharge.setRecharge_time(recharge_time);
										data.add(recharge);
									}
								}
								if(data.size()>0){
									msg.what = 1;
								}else{
									msg.what = 2;
								}
								
							}else{
								msg.what = 2;
							}
						}else{
							msg.what = 2;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// Code 4: no network was found, so no request is made.
					msg.what = 4;
				}
				handler.sendMessage(msg);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Codes: 1 shows the list, 2 hides it and shows nodata, 4 shows a toast; any other code only
	 * closes the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog closes whatever the outcome.
			pDialog.dismiss();
			if(msg.what==1){
				rdapter = new RechargeAdapter(getApplicationContext(),data);
				recharge_list.setAdapter(rdapter);
				
			}else if(msg.what==2){
				recharge_list.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
			}else if (msg.what==4){  //当前无网络
				CustomToast.showToast(RechargeListActivity.this, "当前无网络", 1000); 
			}
		}
	};
}
