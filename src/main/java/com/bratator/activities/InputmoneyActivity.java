/*
 * Lets the user type a fuel payment amount for an order passed in as the "order" parcelable,
 * previewing the discounted total while typing. The text watcher keeps paymoney in step with the
 * field. The pay button shows a progress dialog and starts updateorder, which sends that amount
 * with the order number to the server on a worker thread. The handler, created on the main thread,
 * dismisses the dialog and then either opens PaymentActivity with the order details or turns the
 * dialog into a warning.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.Order;
import com.bratator.entity.SystemConstant;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;
import com.bratator.weights.Dialogs;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

//手动输入支付金额
public class InputmoneyActivity extends Activity implements View.OnClickListener{

	private ImageButton topleft_imgbtn; //返回按钮
	private TextView topcenter_txt;   //标题
	private TextView gasno_txt; //油枪号
	private TextView gasstationname; //加油站名称
	private TextView gasid; //加油站编号
	private ClearEditText inputpaymoney_edit; //输入金额
	private TextView cutmoney_txt;   //减免金额
	private Button paymoney_btn; //支付按钮
	/**
	 * Read directly by initweight for the station name and id, so the extra has to be present.
	 */
	private Order order;
	/**
	 * Entered amount before discount, with two decimals; null until a number is typed and again
	 * after non-numeric input.
	 */
	String paymoney;
	String productName; //传过来的油号
	String userid,appid;  //加载
	/**
	 * Fraction actually charged in the preview: typing 100 shows 97.00 to pay and -3.00 off.
	 */
	float discount = 0.97f;  //折扣
	SweetAlertDialog sd; //等待框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.manualpay);
		Intent intent = getIntent();
		if(intent != null){
			userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
			appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
			order = intent.getParcelableExtra("order");
			productName = intent.getStringExtra("productName");
		}
		initweight();
		
	}

	//点击事件 返回、支付按钮
	public void onClick(View view) {
		if(view.getId() == R.id.topleft_imgbtn){
			finish();
		}else if(view.getId() == R.id.paymoney_btn){
			if(inputpaymoney_edit.getText().toString().trim().equals("")){
				Dialogs.dialog(this, "提示", "请输入金额");
			}else{
				// The same dialog may have been switched to a warning by an earlier failure, so
				// its type and title are reset before reuse.
				sd.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
				sd.setTitleText("请稍候");
				sd.show();
				new InputmoneyActivity.updateorder().start();
			}
		}
	}
	
	//初始化控件
	public void initweight(){
		// Built here so that it exists before the pay button can be clicked.
		sd = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topleft_imgbtn.setOnClickListener(this);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("输入支付金额");
		paymoney_btn = (Button) findViewById(R.id.paymoney_btn);
		paymoney_btn.setOnClickListener(this);
		gasstationname = (TextView) findViewById(R.id.gasstationname);
		gasstationname.setText(order.getParkName());
		gasno_txt = (TextView) findViewById(R.id.gasno_txt);
		gasno_txt.setText(productName+"#");
		gasid = (TextView) findViewById(R.id.gasid);
		gasid.setText(order.getParkid());
		inputpaymoney_edit = (ClearEditText) findViewById(R.id.inputpaymoney_edit);
		inputpaymoney_edit.addTextChangedListener(textWatcher);
		cutmoney_txt = (TextView) findViewById(R.id.cutmoney_txt);
	}
	
	//输入金额监听
	private TextWatcher  textWatcher=new TextWatcher() {
	    		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String input = inputpaymoney_edit.getText().toString().trim();
				// Clearing the field leaves the last preview and paymoney unchanged.
				if(input.equals("")){
					
				}else{
					try {
						// Non-numeric text makes Float.valueOf throw, which resets the button
						// label and the discount text and clears paymoney.
						float price = Float.valueOf(input);
						float endprice = price * discount;
						float clearprice = price * (1-discount);
						DecimalFormat decimalFormat = new DecimalFormat("##0.00");
						cutmoney_txt.setText("-"+decimalFormat.format(clearprice) +"元");
						paymoney_btn.setText("实际支付"+decimalFormat.format(endprice) +"元");
						// The server gets the undiscounted amount: typing 50 stores "50.00" here
						// while the button shows 48.50.
						paymoney = decimalFormat.format(price);
					} catch (Exception e) {
						paymoney_btn.setText("去支付");
						cutmoney_txt.setText("-0.00元");
						paymoney = null;
						e.getStackTrace();
					}
				}
			}
		};
		
		//生成加油订单线程
		public class updateorder extends Thread{

			@Override
			public void run() {
				try {
					Message msg = new Message();
					if(ConnNet.isNetworkAvailable(InputmoneyActivity.this)){
						Operaton operaton = new Operaton();
						String[] params = {"orderMoney","orderNub","appId"};
						String[] values = {paymoney,order.getOrder_no(),appid};
						String jsonResult = operaton.getDatafromService("updateOrderPlay1.do", "gas", params, values);
						try {
							// Both an "f" reply and a non-success reply give code 6; a JSON parse
							// error leaves code 0, which the handler answers only by closing the
							// dialog.
							if(!("f".equals(jsonResult))){
								JSONObject jsonObj_success;
								jsonObj_success = new JSONObject(jsonResult);
								String flag_success = jsonObj_success.getString("flag");
								String res_success = jsonObj_success.getString("res");
								if("1".equals(flag_success) && "1".equals(res_success)){
									msg.what = 5;
								}else{
									msg.what = 6;
								}
							}else{
								msg.what = 6;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						msg.what = 4;
					}
					// handler is a field initialised when the activity is constructed, so it
					// exists before this thread starts.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	
		//生成加油订单线程的返回数据
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Dismissed for every code, including 0 from a failed parse.
				sd.dismiss();
				if(msg.what == 5){
					// The price passed on is the raw typed amount, not the discounted one;
					// unparsable text is sent as 0.
					String price = inputpaymoney_edit.getText().toString().trim();
					Intent intent = new Intent(InputmoneyActivity.this,PaymentActivity.class);
					intent.putExtra("type", "gasorder");
					intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					intent.putExtra("parkid",order.getParkid() );
					intent.putExtra("parkname", order.getParkName());
					intent.putExtra("orderno", order.getOrder_no());
					intent.putExtra("orderid", order.getOrderid());
					try {
						intent.putExtra("price", Float.valueOf(price));
					} catch (Exception e) {
						intent.putExtra("price", 0.0f);
						e.getStackTrace();
					}
					startActivity(intent);
					InputmoneyActivity.this.finish();
				}else if(msg.what == 6){
					sd.changeAlertType(SweetAlertDialog.WARNING_TYPE);
		    		// Every code-6 outcome, whether an "f" reply or a non-success flag, gets this
		    		// same title.
		    		sd.setTitleText("没有此油枪");
		    		sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sd.dismiss();
						}
					});
					sd.show();
				}else if(msg.what == 3){
					CustomToast.showToast(InputmoneyActivity.this, getApplicationContext().getString(R.string.server_tips),1000);
				}else if(msg.what == 4){
					CustomToast.showToast(InputmoneyActivity.this, getApplicationContext().getString(R.string.UnConn_tips),1000);
				}
			}
			
		};
	
		
}
