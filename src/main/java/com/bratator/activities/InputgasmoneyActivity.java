/*
 * Lets the user pay for fuel at one gas station: pick or type a pump gun, enter an amount,
 * optionally apply a discount and a coupon, then pay from an in-app account, WeChat or Alipay.
 * onCreate starts the hasgun thread; its result reaches handler, which shows the gun picker or the
 * manual gun field and then starts a "coupons" paymentLine. Tapping the pay button runs setdata
 * and the updateorder thread, and handler then branches on the checked payment box. Every network
 * step runs on a worker thread and posts a Message code back to handler or paymenthandler. Those
 * threads read the amount, coupon and order fields at run time.
 */
package com.bratator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Coupons;
import com.bratator.entity.Gas;
import com.bratator.entity.GasOrder;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.paymentwei.weixin;
import com.bratator.paymentzhi.zhifubao;
import com.bratator.utils.MD5;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;
import com.bratator.weights.Dialogs;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputgasmoneyActivity extends Activity implements OnClickListener{
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	private EditText inputgunnum_edit;//输入油枪号
	private Button ml_bn_pay;
	private EditText mp_et_money;//输入金额
	private TextView mp_tv_money;//显示确认金额
	private LinearLayout mp_ll_choice,mp_ll_write,mp_ll_youdou;
	private CheckBox zhifubao_chkbtn,yunzhanghu_chkbtn,weixin_chkbtn;
	private TextView youdounumber_txt,selectgun_txt;
	/**
	 * Id of the coupon applied to this payment; the empty string means none, and several branches
	 * test for it to choose between binding the coupon first and paying directly.
	 */
	String couponid="";
	ClearEditText inputpaymentpassword_edit;
	SweetAlertDialog sd;
	Button makesurepayment_btn;
	SweetAlertDialog pDialog = null;
	AlertDialog.Builder builder=null;
	/**
	 * Set just before a "binding" request and read in paymenthandler code 12: true sends the
	 * password "payment" request, false sends "nopasspay".
	 */
	boolean no=false;
	SharePerfermanceString share;
	String paytype="";
	ImageView updown_img;
	String userid;
	String appid;
	//是否选择油枪
	boolean ischosegun=true;
	//优惠
	boolean isyouhui=true;
	//是否显示微信渠道
	boolean isshowweixin=false;
	/**
	 * Amount of the applied coupon as a string, kept equal to lastcoupinmoney; "0" means no coupon
	 * is deducted in noyouhui and detailyouhui.
	 */
	String youdou="0";
	/**
	 * Replaced in onCreate by the "order" extra; its order number and station id go into every
	 * server request.
	 */
	GasOrder order=new GasOrder();
	private LinearLayout weixinlayout;
	/**
	 * Index into gases chosen in the gun dialog; setdata reads it when ischosegun is true.
	 */
	int selectindex=0;
	
	/**
	 * Multiplier used when the discount box is checked: an entry of 100 becomes 97.00 in
	 * detailyouhui.
	 */
	float discount=(float) 0.97;
	//实际支付金额
	String paymoney="0";
	/**
	 * Filled only by hasgun; the dialog titles, gunid and selectindex all index into this list.
	 */
	List<Gas> gases=new ArrayList<Gas>();
	String gunid="1";
	//存放上一笔优惠的金额
	String lastcoupinmoney="0";
	/**
	 * Request code for UseCouponActivity; onActivityResult handles only this code.
	 */
	static final int REQUEST_ONE=1;//申明一个请求
	/**
	 * Usable coupons gathered by connnet and passed to UseCouponActivity; a non-empty list makes
	 * the "coupons" request post code 7 instead of 8.
	 */
	private List<Coupons> data = new ArrayList<Coupons>();
	
	/**
	 * The intent extras are read before initweight because initweight puts order.getGas_name() in
	 * the title bar. The progress dialog shown here stays up until handler receives the hasgun
	 * result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.manualpay1);
		builder = new AlertDialog.Builder(this);
		share=new SharePerfermanceString(getApplicationContext(),appid);
		Intent intent=getIntent();
		if(intent!=null){
			userid=intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
			appid=intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
			order=intent.getParcelableExtra("order");
		}
		initweight();
		sd=new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE); 
		 sd.setTitleText("数据加载中"); 
		 sd.show();
		 new hasgun().start();
	}
	/**
	 * Applies or clears the coupon picked in UseCouponActivity. The payable amount has the
	 * previous coupon added back before the new one is subtracted, so coupons never stack.
	 */
	protected void onActivityResult( int requestCode, int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case REQUEST_ONE:
				// Every amount stored in paymoney here is formatted with two decimals, for example
				// 90 becomes "90.00".
				DecimalFormat    df   = new DecimalFormat("##0.00");
				switch ( resultCode )
				{
					case RESULT_OK:
						Bundle bun = data.getExtras();
						// A coupon is not applied while the amount field is empty.
						if(mp_et_money.getText().toString().trim().equals("")){
							CustomToast.showToast(getApplicationContext(), "请先输入金额", 1000);
						}else{ 
							// Adds back the coupon already deducted: with paymoney "90.00" and a
							// previous 10 coupon, paymoney returns to "100.00".
							if(!couponid.equals("")){
								//清空之前的优惠
								Float tempprice1=Float.valueOf(paymoney)+Float.valueOf(lastcoupinmoney);
								paymoney=df.format(tempprice1);
							}
							Coupons coupon=bun.getParcelable("coupon");
							Float tempprice=(float) 0.0;
							try{
								// The coupon is accepted only if the amount is strictly larger
								// than its value; for example 100.00 with a 5 coupon becomes
								// "95.00", while a 100 coupon on 100.00 is refused and only the
								// label changes.
								if(Float.valueOf(paymoney)>Float.valueOf(coupon.getCoupon_money())){
									couponid=bun.getString("couponsid");
									lastcoupinmoney=coupon.getCoupon_money();
									youdou=coupon.getCoupon_money();
									
									tempprice=Float.valueOf(paymoney)-Float.valueOf(coupon.getCoupon_money());
									paymoney=df.format(tempprice);
									youdounumber_txt.setText(coupon.getCoupon_money());
									ml_bn_pay.setText(paymoney+"元确认买单");
									mp_tv_money.setText("¥"+paymoney);
								}else{
									youdounumber_txt.setText("支付金额需大于油豆");
								}
							}catch(Exception e){
								e.getStackTrace();
							}
							
						}
						break;
					// Cancelling the coupon screen drops any applied coupon: its value is added
					// back, for example "90.00" plus 10 gives "100.00", and both coupon amounts go
					// back to "0".
					case RESULT_CANCELED:
						couponid="";
						Float tempprice1=Float.valueOf(paymoney)+Float.valueOf(lastcoupinmoney);
						paymoney=df.format(tempprice1);
						youdou=lastcoupinmoney="0";
						youdounumber_txt.setText("有可用优惠劵");
						ml_bn_pay.setText(paymoney+"元确认买单");
						mp_tv_money.setText("¥"+paymoney);
					
						break;
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Binds the views and listeners. The pay button starts disabled and is enabled either by
	 * handler once the gun query returns or by the amount watcher once an amount is typed.
	 */
	public void initweight(){
		topleft_imgbtn=(ImageButton) findViewById(R.id.topleft_imgbtn);
		topleft_imgbtn.setOnClickListener(this);
		topcenter_txt=(TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText(order.getGas_name());
		topcenter_txt.setMaxEms(6);
		topcenter_txt.setEllipsize(TextUtils.TruncateAt.END);
		
		inputgunnum_edit=(EditText) findViewById(R.id.inputgunnum_edit);
		ml_bn_pay=(Button) findViewById(R.id.ml_bn_pay);
		ml_bn_pay.setEnabled(false);
		ml_bn_pay.setOnClickListener(this);
		mp_et_money=(EditText) findViewById(R.id.mp_et_money);
		mp_et_money.addTextChangedListener(textWatcher);
		
		mp_ll_choice=(LinearLayout) findViewById(R.id.mp_ll_choice);
		mp_ll_choice.setOnClickListener(this);
		
		mp_ll_write=(LinearLayout) findViewById(R.id.mp_ll_write);
		selectgun_txt=(TextView) findViewById(R.id.selectgun_txt);
		updown_img=(ImageView) findViewById(R.id.updown_img);
			
		weixinlayout=(LinearLayout) findViewById(R.id.weixinlayout);
		mp_ll_youdou=(LinearLayout) findViewById(R.id.mp_ll_youdou);
		mp_ll_youdou.setOnClickListener(this);
		youdounumber_txt=(TextView) findViewById(R.id.youdounumber_txt);
		mp_tv_money=(TextView) findViewById(R.id.mp_tv_money);
		
		CheckBox youhui_chkbtn=(CheckBox) findViewById(R.id.youhui_chkbtn);
		LinearLayout mp_ll_paychoice=(LinearLayout) findViewById(R.id.mp_ll_paychoice);
		mp_ll_paychoice.setOnClickListener(this);
		// Checking the discount box recomputes with the 0.97 factor; unchecking recomputes without
		// it. Both keep the coupon deduction, and both branches call into the same functions the
		// amount watcher uses.
		youhui_chkbtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String input=mp_et_money.getText().toString().trim();
				if(isChecked){
					isyouhui=true;
					// With an empty amount nothing is recomputed when checking; unchecking still
					// calls noyouhui with the empty input.
					if(!input.equals("")){
						detailyouhui(input);
					}
				}else{
					isyouhui=false;
					noyouhui(input);
				}
			}
		});
		
		zhifubao_chkbtn=(CheckBox) findViewById(R.id.zhifubao_chkbtn);
		yunzhanghu_chkbtn=(CheckBox) findViewById(R.id.yunzhanghu_chkbtn);
		weixin_chkbtn=(CheckBox) findViewById(R.id.weixin_chkbtn);
		
		// Each payment box unchecks the other two when it becomes checked; unchecking does
		// nothing, so zero or one box is checked at any time.
		zhifubao_chkbtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					yunzhanghu_chkbtn.setChecked(false);
					weixin_chkbtn.setChecked(false);
					
				}
				}
		});
		yunzhanghu_chkbtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					zhifubao_chkbtn.setChecked(false);
					weixin_chkbtn.setChecked(false);
				}
				}
		});
		
		weixin_chkbtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					yunzhanghu_chkbtn.setChecked(false);
					zhifubao_chkbtn.setChecked(false);
				}
				
			}
		});
		
	}
	/**
	 * Computes the payable amount without the discount, minus the coupon value when one is
	 * applied, and writes it to the button, the confirm label and paymoney.
	 */
	public void noyouhui(final String input){
		// Without a coupon the typed text is used as is, so paymoney holds the raw input such as
		// "100".
		if(youdou.equals("0")){
			ml_bn_pay.setText(input+"元确认买单");
			mp_tv_money.setText("¥"+input);
			paymoney=input;
		}else {
			Float tempprice=(float) 0.0;
			try
			{
				// Input 100 with a coupon of 10 gives 90.0; an input equal to the coupon gives
				// 0.0.
				if(Float.valueOf(input)>=Float.valueOf(youdou))
				{
					tempprice=Float.valueOf(input)-Float.valueOf(youdou);
				}else
				{
					//清空优惠劵id
					couponid="";
					youdou=lastcoupinmoney="0";
					tempprice=Float.valueOf(input);
					youdounumber_txt.setText("支付金额需超过油豆");
				}
			}catch(Exception e){
				tempprice=(float) 0.0;
				e.getStackTrace();
			}
			DecimalFormat    df   = new DecimalFormat("##0.00");
			ml_bn_pay.setText(df.format(tempprice)+"元确认买单");
			mp_tv_money.setText("¥"+df.format(tempprice));
			// Unlike the labels, which show "90.00", paymoney keeps the float's own text, such as
			// "90.0".
			paymoney=""+tempprice;
		}
		
	}
	
	/**
	 * Computes the payable amount with the discount factor, then subtracts the applied coupon, and
	 * writes the two-decimal result to the labels and paymoney.
	 */
	private void detailyouhui(String input) {
		try{
			float price=Float.valueOf(input);
			float endprice=price*discount;
			float yh=price*(1-discount);
			DecimalFormat    df   = new DecimalFormat("##0.00");   
			// Example: input 100 gives 97.0 after the discount, and a coupon of 10 leaves 87.00.
			if(!youdou.equals("0"))
			{
				//当勾选优惠时,判读实际金额是否小于优惠金额
				float douzi=0;
				try{
					douzi=Float.valueOf(youdou);
				}catch(Exception e){
					douzi=0;
					e.getStackTrace(); 
				}
				// The coupon is compared against the amount after the discount; if it is larger,
				// it is dropped and the discounted amount is kept.
				if(endprice>=douzi){
					endprice=endprice-douzi;
				}else{
					couponid="";
					youdou=lastcoupinmoney="0";
					youdounumber_txt.setText("支付金额需超过油豆");
				}
			}
			ml_bn_pay.setText(df.format(endprice)+"元确认买单");
			mp_tv_money.setText("¥"+df.format(endprice));
			paymoney=df.format(endprice);
		}catch(Exception e){
			ml_bn_pay.setText("去支付");
			mp_tv_money.setText("¥ 0.0");
			paymoney="0.0";
			ml_bn_pay.setEnabled(false);
			e.getStackTrace();
		}
		
		
	}
	/**
	 * Receives the results of paymentLine threads on the main thread. Codes 7 and 8 come from the
	 * coupon query; 9 and 10 come from the password check; 12 and 13 from coupon binding; 2, 4 and
	 * 11 from payment; 5 and 6 report no network or a server failure.
	 */
	Handler paymenthandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Every code first dismisses the progress dialog sd; codes 16 and 17, and a Message
			// left at code 0, do nothing more than this.
			if(sd!=null)sd.dismiss();
			if(msg.what==16){
				
			}else if(msg.what==17){
				
			}else if(msg.what==12){
				if(pDialog!=null)pDialog.dismiss();
				
				if(weixin_chkbtn.isChecked()){
					//开启微信支付
					share.put("orderno", order.getOrder_no());
					String price=paymoney;
					try
					{
						// The WeChat call takes the amount times 100, rounded: "87.00" becomes
						// "8700"; if parsing fails, the unconverted string is passed.
						price=Math.round(Double.valueOf(price)*100)+"";
					} catch (Exception e)
					{e.getStackTrace();}
					weixin wei = new weixin(InputgasmoneyActivity.this,getApplicationContext(),order.getGas_name(),order.getOrder_no(),price,paytype,appid);
					wei.pay();
				}else if(zhifubao_chkbtn.isChecked()){
					//开启支付宝支付
					share.put("orderno", order.getOrder_no());
					 zhifubao zhi = new zhifubao();
					 zhi.pay(InputgasmoneyActivity.this,order.getGas_name(), order.getGas_name()+"支付",paymoney,paytype,userid,order.getOrder_no(),appid);
				}else{
					if(no){
						new paymentLine("payment").start();
                    }else{
                    	new paymentLine("nopasspay").start();
                    	}
				}
			}else if(msg.what==13){
				if(pDialog!=null)pDialog.dismiss();
				couponid="";
				paymoney=new DecimalFormat("##0.00").format(Float.valueOf(paymoney)+Float.valueOf(lastcoupinmoney));
				youdou=lastcoupinmoney="0";
				ml_bn_pay.setText(paymoney+"元确认买单");
				mp_tv_money.setText("¥"+paymoney);
				Dialogs.dialog(InputgasmoneyActivity.this, "提示", "油豆暂不可用");
			}else if(msg.what==9){
			     builder.setMessage("确定支付"+paymoney)
			               .setCancelable(false)
			               .setPositiveButton("是", new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                        dialog.cancel();
			                        pDialog = new SweetAlertDialog(InputgasmoneyActivity.this, SweetAlertDialog.PROGRESS_TYPE);      	
			                 		pDialog.setTitleText("");
			                 		pDialog.show();
			                 		if(couponid.equals("")){
					                        	new paymentLine("nopasspay").start();
			                 		}else{
			                 			no=false;
			                			new paymentLine("binding").start();
			                 		}
			                   }
			               })
			               .setNegativeButton("否", new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                        dialog.cancel();
			                   }
			               });
			     AlertDialog alert = builder.create();
			     alert.show();
			}else if(msg.what==10){
				LayoutInflater layoutInflater = LayoutInflater.from(InputgasmoneyActivity.this);
				View longinDialogView=layoutInflater.inflate(R.layout.payinputpaypassword, null);
				inputpaymentpassword_edit=(ClearEditText) longinDialogView.findViewById(R.id.inputpaymentpassword_edit);
				Button cancel=(Button) longinDialogView.findViewById(R.id.cancel_btn);
				Button sure=(Button) longinDialogView.findViewById(R.id.sure_btn);
				AlertDialog.Builder builder = new AlertDialog.Builder(InputgasmoneyActivity.this).setView(longinDialogView);
				final AlertDialog alert =builder.create();
				alert.show();
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					alert.dismiss();
					}
				});
				sure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(inputpaymentpassword_edit.getText().toString().trim().equals("")){
								CustomToast.showToast(getApplicationContext(), "请输入密码", 1000);
						}else{
							alert.dismiss();

                            pDialog = new SweetAlertDialog(InputgasmoneyActivity.this, SweetAlertDialog.PROGRESS_TYPE);      	
           	         		pDialog.setTitleText("");
           	         		pDialog.show();

   	                 		if(couponid.equals("")){
		                        	new paymentLine("payment").start();
   	                 		}else{
   	                 			no=true;
	                			new paymentLine("binding").start();
   	                 		}
                            
						}
					}
				});
			}else if(msg.what==11){
				// Code 11 carries the server's "msg" text, shown as the error title.
				pDialog.dismiss();
				new SweetAlertDialog(InputgasmoneyActivity.this,SweetAlertDialog.ERROR_TYPE)
                        .setTitleText((String)msg.obj)
                        .show();
			}else if(msg.what==7){
				//存在有优惠劵时显示提示
				mp_ll_youdou.setEnabled(true);
				youdounumber_txt.setText("有可用油豆");
				youdounumber_txt.setTextColor(getResources().getColor(R.color.red));
			}
			else if(msg.what==8)
				{
					mp_ll_youdou.setEnabled(false);
					youdounumber_txt.setText("暂无可用油豆");
			}
			else if(msg.what==3){
				pDialog.dismiss();
				order.setOrder_no((String) msg.obj);
			}else if(msg.what==6){
				if(pDialog!=null)pDialog.dismiss();
				CustomToast.showToast(InputgasmoneyActivity.this, getApplicationContext().getString(R.string.server_tips), 1000);
			}else if(msg.what==2){
				// Payment succeeded; confirming the success dialog closes this screen.
				pDialog.dismiss();
				pDialog = new SweetAlertDialog(InputgasmoneyActivity.this);
        	 		pDialog.setTitleText("支付完成")
        	     		.setConfirmText("OK")
        	     			.changeAlertType(SweetAlertDialog.SUCCESS_TYPE); 			
        	 		pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                         @Override
                         public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                         }
                     });
        	 		pDialog.show();
			}else if(msg.what==4){
				pDialog.dismiss();
				new SweetAlertDialog(InputgasmoneyActivity.this,SweetAlertDialog.ERROR_TYPE)
                .setTitleText((String)msg.obj)
                .show();
				new paymentLine("nobinding").start();
			}else if(msg.what==5){
				if(pDialog!=null)pDialog.dismiss();
				CustomToast.showToast(InputgasmoneyActivity.this, "当前无网络", 1000);
			}
		};
	};
	
	/**
	 * Worker thread that performs one server request chosen by the type string and posts one code
	 * to paymenthandler. Unknown types post code 0, and any exception, including a JSON parse
	 * error, posts nothing, which leaves any open progress dialog showing.
	 */
	public class paymentLine extends Thread{
    	String type1;
    	public paymentLine(String type) {
			type1=type;
		}
    	public void run() {
    		try {
    			Message msg = new Message();
    			if (ConnNet.isNetworkAvailable(InputgasmoneyActivity.this)) {
    				Operaton operaton = new Operaton();
    				if (type1.equals("nobinding")) {
    					String[] params = { "orderNub","appId"};
    					String[] values = { order.getOrder_no(),appid};
    					String jsonResult_success = operaton.getDatafromService("relaxBindingCoupe", "park", params, values);
    					// When the server call returns "f" for "nobinding", no code is set and
    					// code 0 is posted.
    					if ("f" != jsonResult_success) {
    						JSONObject jsonObj_success = new JSONObject(jsonResult_success);
    						String flag_success = jsonObj_success.getString("flag");
    						String res_success = jsonObj_success.getString("res");
    						if (flag_success.equals("1") && res_success.equals("1"))
    							msg.what = 16;
    						else
    							msg.what = 17;
    					}
    				}else if (type1.equals("binding")) {
    					// Binds couponid to the current order; success needs both "flag" and "res"
    					// to equal "1".
    					String[] params = { "coupeId","orderNub","appId"};
    					String[] values = { couponid,order.getOrder_no(),appid};
    					String jsonResult_success = operaton.getDatafromService("bindingCoupe.do", "park", params, values);
    					if ("f" != jsonResult_success) {
    						JSONObject jsonObj_success = new JSONObject(jsonResult_success);
    						String flag_success = jsonObj_success.getString("flag");
    						String res_success = jsonObj_success.getString("res");
    						if (flag_success.equals("1") && res_success.equals("1"))
    							msg.what = 12;
    						else
    							msg.what = 13;
    					}else{
    						msg.what = 6;
    					}
    				}else if (type1.equals("isneedpass")) {
    					// Asks whether the current paymoney can be paid without a password; code 9
    					// means no password is needed, and any other JSON answer means one is
    					// needed.
    					String[] params = { "userId","payMoney","appId"};
    					String[] values = { userid,paymoney,appid};
    					String jsonResult_success = operaton.getDatafromService("queryIsNeedPaypass.do", "park", params, values);
    					if ("f" != jsonResult_success) {
    						JSONObject jsonObj_success = new JSONObject(jsonResult_success);
    						String flag_success = jsonObj_success.getString("flag");
    						String res_success = jsonObj_success.getString("res");
    						if (flag_success.equals("1") && res_success.equals("1"))
    							msg.what = 9;
    						else
    							msg.what = 10;
    					}else{
    						msg.what = 6;
    					}
    				}else if (type1.equals("nopasspay")) {
    					// Charges the account without a password; a refusal carries the server's
    					// "msg" into code 11.
    					String[] params = { "userId","payMoney","orderNu","appId"};
    					String[] values = {userid,paymoney,order.getOrder_no(),appid};
    					String jsonResult_success = operaton.getDatafromService("yuncountNoPaypass.do", "gas", params, values);
    					if ("f" != jsonResult_success) {
    						JSONObject jsonObj_success = new JSONObject(jsonResult_success);
    						String flag_success = jsonObj_success.getString("flag");
    						String res_success = jsonObj_success.getString("res");
    						if ("1".equals(flag_success) && "1".equals(res_success)) {
    							msg.what = 2;
    						}else{
    							String msg_success = jsonObj_success.getString("msg");
    							msg.obj=msg_success;
    							msg.what = 11;
    						}
    					}else{
    						msg.what = 6;
    					}
    				}else if (type1.equals("coupons")) {
    					// connnet runs on this worker thread, and its entries are counted after it
    					// returns to choose code 7 or 8.
    					connnet();
    					System.out.println(data.size());
    					if(data.size()>0){
    						msg.what = 7;
    					}else{
    						msg.what = 8;
        				}
    				}else if (type1.equals("payment")) {
    					// Reads the password from the dialog field, so this type is only started
    					// after code 10 has created that field.
    					String passedit=inputpaymentpassword_edit.getText().toString().trim();
    					// The MD5 hex digest is taken over the stored phone number followed by the
    					// entered password.
    					String pass1=MD5.hexdigest(share.getString(SystemConstant.USERPHONENAMEExtra)+passedit);
    					String[] params = { "userId","payPass","payMoney","orderNu","appId"};
    					String[] values = {userid,pass1,paymoney,order.getOrder_no(),appid};
    					String jsonResult_success = operaton.getDatafromService("yuncountPay.do", "gas", params, values);
    					if ("f" != jsonResult_success) {
    						JSONObject jsonObj_success = new JSONObject(jsonResult_success);
    						String flag_success = jsonObj_success.getString("flag");
    						String res_success = jsonObj_success.getString("res");
    						if ("1".equals(flag_success) && "1".equals(res_success)) {
    							msg.what = 2;
    						}else if("0".equals(flag_success) && "1".equals(res_success)){
    							String msg_success = jsonObj_success.getString("msg");
    							msg.obj=msg_success;
    							msg.what = 4;
    						}else{
    							msg.what = 6;
        					}
    					}else{
    						msg.what = 6;
    					}
    				}
    			}else{
    				msg.what = 5;
    			}
    			paymenthandler.sendMessage(msg);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
	/**
	 * Receives the hasgun and updateorder results on the main thread. It always dismisses sd and
	 * re-enables the pay button first, then handles codes 1 to 6.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			sd.dismiss();
			ml_bn_pay.setEnabled(true);
			// The station has guns: the picker row is shown, the first gun is preselected, and the
			// coupon query starts behind a new progress dialog.
			if(msg.what==1){
				mp_ll_choice.setVisibility(View.VISIBLE);
				mp_ll_write.setVisibility(View.GONE);
				ischosegun=true;
				gunid=gases.get(0).getGun_name();
				selectgun_txt.setText(gases.get(0).getGun_name()+"号油枪"+gases.get(0).getProduct_name()+"号汽油");
				sd=new SweetAlertDialog(InputgasmoneyActivity.this,SweetAlertDialog.PROGRESS_TYPE); 
				sd.setTitleText("请稍后"); 
				sd.show();
				new paymentLine("coupons").start();
			}else if(msg.what==2){
				ischosegun=false;
				mp_ll_choice.setVisibility(View.GONE);
				mp_ll_write.setVisibility(View.VISIBLE);
				sd=new SweetAlertDialog(InputgasmoneyActivity.this,SweetAlertDialog.PROGRESS_TYPE); 
				sd.setTitleText("请稍后"); 
				sd.show();
				new paymentLine("coupons").start();
			}else if(msg.what==5){
				// The account route first asks whether a password is needed and continues in
				// paymenthandler code 9 or 10.
				if(yunzhanghu_chkbtn.isChecked()){
					//查看是否需要免密支付
					new paymentLine("isneedpass").start();
				}else if(weixin_chkbtn.isChecked()){
					// With a coupon, WeChat and Alipay wait for a successful binding, which
					// paymenthandler code 12 follows by starting the same payment call.
					if(couponid.equals("")){
						String price=paymoney;
						try
						{
							price=Math.round(Double.valueOf(price)*100)+"";
						} catch (Exception e)
						{e.getStackTrace();}
						//开启微信支付
						weixin wei = new weixin(InputgasmoneyActivity.this,getApplicationContext(),order.getGas_name(),order.getOrder_no(),price,paytype,appid);
						wei.pay();
					}else{
						//进行优惠绑定
						new paymentLine("binding").start();
					}
				}else if(zhifubao_chkbtn.isChecked()){
					if(couponid.equals("")){
						//开启支付宝支付
						zhifubao zhi = new zhifubao();
						 zhi.pay(InputgasmoneyActivity.this,order.getGas_name(), order.getGas_name()+"支付",paymoney,paytype,userid,order.getOrder_no(),appid);
					}else{
						new paymentLine("binding").start();
					}
				}
			}else if(msg.what==6){
				sd.changeAlertType(SweetAlertDialog.WARNING_TYPE); 
				sd.setTitleText("没有此油枪"); 
				sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                       sd.dismiss();
                    }
                });
				sd.show();
			}else if(msg.what==3){
				CustomToast.showToast(InputgasmoneyActivity.this, getApplicationContext().getString(R.string.server_tips), 1000);
			}else if(msg.what==4){
				CustomToast.showToast(InputgasmoneyActivity.this, getApplicationContext().getString(R.string.UnConn_tips), 1000);
			}
		};
	};
	/**
	 * Copies the payable amount into the order and sets gunid from the picked list entry, or from
	 * the typed field when there is no list. It must run before updateorder reads gunid.
	 */
	private void setdata(){
		order.setPay_money(paymoney);
		if(ischosegun)
		{
			// An empty list keeps whatever gunid was already set.
			if(gases.size()>0)
			{
				gunid=gases.get(selectindex).getGun_name();
			}
		}else
		{
			gunid=inputgunnum_edit.getText().toString().trim();
		}
		}
    /**
     * Worker thread that sends the gun, station, amount and order number to the server and posts
     * code 5 on success, 6 on failure, or 4 with no network to handler.
     */
    public class updateorder extends Thread{
    	public void run() {
    		try {
    			Message msg = new Message();
    			if (ConnNet.isNetworkAvailable(InputgasmoneyActivity.this)) {
    				Operaton operaton = new Operaton();
    				String[] params = { "gunId","stationId","orderMoney","orderNub","appId"};
    				// paymoney is read when the thread runs, so it carries the coupon and discount
    				// deductions computed on screen.
    				String[] values = {gunid,order.getGas_id(),paymoney,order.getOrder_no(),appid};
    				String jsonResult_success = operaton.getDatafromService("updateOrderPlay2.do", "gas", params, values);
    				try {
    					if (!"f".equals(jsonResult_success)) {
    						JSONObject jsonObj_success = new JSONObject(jsonResult_success);
    						String flag_success = jsonObj_success.getString("flag");
    						String res_success = jsonObj_success.getString("res");
    						if ("1".equals(flag_success) && "1".equals(res_success)) {
    							msg.what = 5;
    						}else {
    							msg.what = 6;
    						}
    					}else {
    						msg.what = 6;
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}else{
    				msg.what = 4;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Worker thread that loads the station's guns into gases and posts 1 if any arrived, 2 if none
     * or the server refused, 3 if the call failed, or 4 with no network.
     */
    public class hasgun extends Thread{
    	public void run() {
    		try {
    			Message msg = new Message();
    			if (ConnNet.isNetworkAvailable(InputgasmoneyActivity.this)) {
    				Operaton operaton = new Operaton();
    				String[] params = { "gasStationId","appId"};
    				String[] values = {order.getGas_id(),appid};
    				String jsonResult_success = operaton.getDatafromService("getAllGunByStationId.do", "park", params, values);
    					try {
    						if (!"f".equals(jsonResult_success)) {
    							JSONObject jsonObj_success = new JSONObject(jsonResult_success);
    							String flag_success = jsonObj_success.getString("flag");
    							String res_success = jsonObj_success.getString("res");
    							if ("1".equals(flag_success) && "1".equals(res_success)) {
    								JSONArray data=jsonObj_success.getJSONArray("data");
    								// Each entry needs "box_name", "gun_name" and "product_name";
    								// a missing key throws and jumps to the catch, leaving the
    								// Message at code 0.
    								for(int i=0;i<data.length();i++){
    									JSONObject obj=data.getJSONObject(i);
    									String box_name=obj.getString("box_name");
    									String gun_name=obj.getString("gun_name");
    									String product_name=obj.getString("product_name");
    									
    									Gas gas=new Gas();
    									gas.setBox_name(box_name);
    									gas.setGun_name(gun_name);
    									gas.setGun_name(gun_name);
    									gas.setProduct_name(product_name);
    									gases.add(gas);
    								}
    								// A successful reply with an empty array is treated like a
    								// refusal, so the manual gun field appears.
    								msg.what = gases.size() > 0 ? 1 : 2;
    							}else{
    								msg.what = 2;
    							}
    						}else {
    							msg.what = 3;
    						}
    					} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}else{
    				msg.what = 4;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Runs on a paymentLine thread and appends usable coupons from the "favoList" reply to data. A
     * coupon is kept only if "is_used" is "0" and its available time lies in the future.
     */
    private void connnet() {
    	Operaton operaton=new Operaton();
		String[] params=new String[]{"userId","appId"};
		String[] values=new String[]{userid,appid};
		String jsonResult_success=operaton.getDatafromService("favoList", "park", params, values);
		try {
			if ("f" != jsonResult_success){
				JSONObject jsonObj_success=new JSONObject(jsonResult_success);
				String flag_success=jsonObj_success.getString("flag");
				String res_success=jsonObj_success.getString("res");
				if("1".equals(res_success) && "1".equals(flag_success)){
					JSONArray jsonArr=jsonObj_success.getJSONArray("data");
					for (int i = 0; i< jsonArr.length(); i++) {
			            JSONObject obj = jsonArr.getJSONObject(i);

			            	String is_used=obj.getString("is_used");
			            	String available_time=obj.getString("available_time");
			            	String get_time=obj.getString("get_time");
			            	// The literal text "null" means no available time was given, so the
			            	// time the coupon was received is used in its place.
			            	if (available_time.equals("null")) {
								available_time=get_time;
							}
			            	//==0没使用
			            	
			            	
			            	//判断是否在可用时间内
			            	SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			            	Date curDate=new Date(System.currentTimeMillis());
			            	String str=formatter.format(curDate);
			            	long diff = 0;
			            	 try 
							{
			            		// The time is parsed as epoch milliseconds, then formatted and
			            		// parsed again, so both sides are compared at whole-second
			            		// precision. diff is the current time minus that time, and a
			            		// negative value means the time has not yet passed.
			            		Date d1 = new Date(Long.parseLong(available_time));//可用时间
			            		
			            		Date d11=formatter.parse(formatter.format(d1));
			            		diff=formatter.parse(str).getTime()-d11.getTime();
						       }
							 catch (Exception e)
							{
								e.printStackTrace();
						    }
			            	 
			            	 if(is_used.equals("0")&&diff<0)
			            	 {
			            		String use_way=obj.getString("use_way");
					            String id=obj.getString("id");
					            String promotion_id=obj.getString("promotion_id");
					            String promotion_type=obj.getString("promotion_type");
					            String coupon_type=obj.getString("coupon_type");
					            String coupon_money=obj.getString("coupon_money");
					            String coupon_time=obj.getString("coupon_time");
					            String seckill_id=obj.getString("seckill_id");
			            	 
			            	 
			                //通过这个key值得到相应的数据
			                	Coupons order=new Coupons();
			                	order.setGet_time(get_time);
			                	order.setAvailable_time(available_time);
			                	order.setCoupon_money(coupon_money);
			                	order.setCoupon_time(coupon_time);
			                	order.setCoupon_type(coupon_type);
			                	order.setSeckill_id(seckill_id);
			                	order.setId(id);
			                	order.setIs_used(is_used);
			                	order.setPromotion_id(promotion_id);
			                	order.setPromotion_type(promotion_type);
			                	order.setUse_way(use_way);
			                	data.add(order);
			            	 }
			        }
				}
				
			}
		} catch (JSONException e){
			e.printStackTrace();
		}
	}
   //输入金额
    private TextWatcher textWatcher = new TextWatcher() {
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
			// Recomputes the payable amount on every edit; clearing the field resets the labels
			// and disables the pay button.
			String input=mp_et_money.getText().toString().trim();
			if(input.equals("")){
				ml_bn_pay.setText("去买单");
				mp_tv_money.setText("¥0.0");
				ml_bn_pay.setEnabled(false);
			}else{
				// The discount flag decides which calculation runs; both keep the applied coupon
				// deduction.
				if(isyouhui){
					detailyouhui(input);
				}else{
					noyouhui(input);
				}
				ml_bn_pay.setEnabled(true);
			}
		}
	};
	/**
	 * Dispatches clicks for the pay button, the gun picker row, the back button, the coupon row
	 * and the payment-channel toggle.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ml_bn_pay){
			String inputgun=inputgunnum_edit.getText().toString().trim();
			String price=mp_et_money.getText().toString().trim();
			// The typed gun number is required only when there is no gun list to pick from.
			if (!ischosegun && inputgun.equals("")) {
				CustomToast.showToast(getApplicationContext(), "请输入油枪号", 1000);
			}else if (price.equals("")) {
				CustomToast.showToast(getApplicationContext(), "请输入金额", 1000);
			}else {
    			// setdata runs before the payment-box check, so the order amount and gunid are
    			// updated even when no box is checked.
    			setdata();
    			if (!yunzhanghu_chkbtn.isChecked() && !weixin_chkbtn.isChecked() && !zhifubao_chkbtn.isChecked()) {
    				CustomToast.showToast(getApplicationContext(), "请选择支付方式", 1000);
    			}else {
					// The pay button is disabled until handler re-enables it on the updateorder
					// result, which prevents a second order update in the meantime.
					ml_bn_pay.setEnabled(false);
					new updateorder().start();
				}
			}
		}else if(v.getId()==R.id.mp_ll_choice){
			//选择油枪
			int size=gases.size();
			final String[] guntitles=new String[size];
			for(int i=0;i<size;i++){
				//组装选项
				String title=gases.get(i).getGun_name()+"号油枪,"+gases.get(i).getProduct_name()+"号汽油";
				guntitles[i]=title;
			}
			Dialog alertDialog = new AlertDialog.Builder(this)
			.setTitle("选择正确的油枪号和油品")
			.setIcon(R.drawable.app_logo_58px)
			.setItems(guntitles,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectgun_txt.setText(guntitles[which]);
					// Only the label and index change here; gunid is taken from this index later,
					// in setdata.
					selectindex=which;
				}
			})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
				}
			})
			.create();
			alertDialog.show();
		
			
		}
		else if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		} else if (v.getId() == R.id.ml_bn_pay) {
			if (mp_et_money.getText().toString().trim().equals("")) {
				Dialogs.dialog(InputgasmoneyActivity.this, "提示", "请输入金额");
			} else {
				sd.changeAlertType(SweetAlertDialog.PROGRESS_TYPE); 
				sd.setTitleText("请稍候"); 
				sd.show();
				new updateorder().start();
				
			}
		} else if (v.getId() == R.id.mp_ll_youdou) {
			Intent intent = new Intent(InputgasmoneyActivity.this,
					UseCouponActivity.class);
			// The current coupon list is sent along, and the chosen coupon comes back through
			// onActivityResult with REQUEST_ONE.
			intent.putParcelableArrayListExtra("coupons", (ArrayList<? extends Parcelable>) data);
			intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
			startActivityForResult(intent,REQUEST_ONE);
		}else if (v.getId() == R.id.mp_ll_paychoice) {
			//展开或收起支付渠道并切换箭头
			if(isshowweixin){
				isshowweixin=false;
				weixinlayout.setVisibility(View.GONE);
				updown_img.setImageResource(R.drawable.arrow_down);
			}else{
				isshowweixin=true;
				weixinlayout.setVisibility(View.VISIBLE);
				updown_img.setImageResource(R.drawable.arrow_up);
			}
		}

	}
}
