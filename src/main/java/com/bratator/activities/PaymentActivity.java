/*
 * Shows a payment screen for one of four order kinds named by the "type" extra ("gasorder",
 * "order", "seckill", "recharge"). It lets the user pick one of three mutually exclusive payment
 * check boxes, then carries out the payment. Network calls run on paymentLine threads, each
 * started with a string that selects one request. Each thread puts a code in a Message and sends
 * it to handler, which updates the views and often starts the next paymentLine. Shared fields
 * carry state between steps: price, couponid, data, showprice, orderno and no. A chosen coupon is
 * bound to the order before payment, and a wrong wallet password releases it through "nobinding".
 */
package com.bratator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratator.R;
import com.bratator.activity.useractivities.SetPayPassword1Activity;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Coupons;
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

/**
 * 
 * Description: 支付界面
 *
 */
public class PaymentActivity extends Activity implements View.OnClickListener{
	
	private TextView topcenter_txt,coupontip_txt,price_txt,parkname_txt,paymentprice_txt,showprice_txt,couponprice_txt;
	private ImageButton topleft_imgbtn;
	private CheckBox weixin_chkbtn,zhifubao_chkbtn,purse_chkbtn;
	private RelativeLayout selectcoupons_relay;
	Button makesurepayment_btn;
	Intent intent1;
	String userid,phone,paytype,parkname,orderid,orderno,parkid,time,appid,skillId;
	/**
	 * Base amount from the Intent. Every coupon deduction and reset is computed from this value,
	 * never from the text in price_txt.
	 */
	float price;
	ClearEditText inputpaymentpassword_edit;
	private List<Coupons> data = new ArrayList<Coupons>();
	private LinearLayout linear1;
	/**
	 * Gas orders above 0.1 are shown at this fraction of price. For example, 100 shows 97.00 as
	 * the price and 3.00 as the saving.
	 */
	float discount=0.97f;
	/**
	 * Wallet balance text. The "price" thread writes it, handler code 1 shows it, and the purse
	 * check in onClick reads it back from showprice_txt.
	 */
	String showprice="0.0";
	/**
	 * An empty string means no coupon is chosen. Non-empty makes every payment path bind the
	 * coupon first.
	 */
	String couponid="";//优惠券id
	AlertDialog.Builder builder=null;
	int douzinum=0;
	SharePerfermanceString share;
	SweetAlertDialog pDialog=null;
	LinearLayout showprice_layout;
	static final int REQUEST_ONE = 1;
	/**
	 * Set to true when a payment password was typed while a coupon is chosen, and to false on the
	 * no-password path. After binding succeeds (code 12), a wallet payment uses "payment" when
	 * true and "nopasspay" otherwise.
	 */
	boolean no=false;//无优惠券
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paymentconfirmation);
		builder = new AlertDialog.Builder(this);
		intent1 = getIntent();
		userid = intent1.getStringExtra(SystemConstant.USERIDNAMEExtra);
		appid = intent1.getStringExtra(SystemConstant.APPIDNAMEExtra);
		share = new SharePerfermanceString(getApplicationContext(),appid);
		phone = share.getString(SystemConstant.USERPHONENAMEExtra);
		paytype = intent1.getStringExtra("type");//payment类型
		parkname = intent1.getStringExtra("parkname");//停车场名称
		orderid = intent1.getStringExtra("orderid");//停车的订单id
		orderno = intent1.getStringExtra("orderno");//充值的orderno
		price = intent1.getFloatExtra("price", 0);//充值及其停车的价格
		System.out.println("paytype"+paytype);
		System.out.println("parkname"+parkname);
		System.out.println("orderid"+orderid);
		System.out.println("orderno"+orderno);
		System.out.println("price"+price);
		// Must run after the extras are read, because it shows parkname and price and checks
		// appid. It must also run before pDialog is used, because it creates pDialog.
		initweight();
		pDialog.setTitleText("正在加载中");
		pDialog.show();
		// Each known type sets up the price display and starts exactly one paymentLine. An unknown
		// type starts none, so the progress dialog stays up.
		if(paytype.equals("gasorder")){//加油
			if(price>0.1f){
				
				// For example, price 50 gives endprice 48.50 and clearprice 1.50, each formatted
				// to two decimals.
				float endprice=price*discount;
				float clearprice=price*(1-discount);
				DecimalFormat decimalFormat = new DecimalFormat("##0.00"); 
				couponprice_txt.setText(decimalFormat.format(clearprice));
				price_txt.setText(decimalFormat.format(endprice));
			}
			else
			{
				price_txt.setText(price+"");
			}
			selectcoupons_relay.setEnabled(false);
			// Coupons are disabled for gas orders, so only the wallet balance is fetched. Code 1
			// then dismisses the progress dialog.
			new paymentLine("price").start();//优惠券不可用，只取余额
		}
		else if(paytype.equals("order")){//停车
			parkid = intent1.getStringExtra("parkid");//获取停车场id便于获取优惠券
			// Parking orders fetch coupons first. Codes 7 and 8 from that fetch then start the
			// balance fetch.
			new paymentLine("coupons").start();//获取可用券
		}
		else if(paytype.equals("seckill")){//秒杀
			selectcoupons_relay.setEnabled(false);
			skillId = intent1.getStringExtra("skillId");
			// parkname is reassigned after initweight has already shown the Intent's value. The
			// new name is what gets passed on to the weixin and zhifubao payers.
			parkname="停车位秒杀";
			price_txt.setText(price+"");
			new paymentLine("price").start();
		}
		else if(paytype.equals("recharge")){//充值接口
			selectcoupons_relay.setEnabled(false);
			parkname_txt.setText("充值余额");
			parkname="云账户充值";
			linear1.setVisibility(LinearLayout.GONE);
			price_txt.setText(price+"");
			// The "recharge" thread replaces orderno with the order number from the server (code
			// 3). The third-party payers then use that number.
			new paymentLine("recharge").start();
		}
	}

	@Override
	public void onClick(View v) {
		// Sends the fetched coupon list to UseCouponActivity. The choice comes back through
		// onActivityResult under REQUEST_ONE.
		if(v.getId()==R.id.selectcoupons_relay){//选择优惠券
			Intent intent = new Intent(PaymentActivity.this,UseCouponActivity.class);
			intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
			intent.putParcelableArrayListExtra("coupons", (ArrayList<? extends Parcelable>) data);
			startActivityForResult(intent, REQUEST_ONE);
		}else if(v.getId()==R.id.topleft_imgbtn){
			finish();
		}
		else if(v.getId()==R.id.makesurepayment_btn){//点击支付
			// Wallet payment is refused when the displayed balance is zero or below. Otherwise the
			// server decides whether a password is needed (code 9 or 10).
			if(purse_chkbtn.isChecked()){
				if(Double.valueOf(showprice_txt.getText().toString().trim())<=0)
				Dialogs.dialog(PaymentActivity.this, "提示", "余额不足");
			else
				new paymentLine("isneedpass").start();
			}else if(weixin_chkbtn.isChecked()){//微信充值，停车，油都有
				// With no coupon, the third-party payer starts at once. With a coupon, it starts
				// only after binding succeeds (code 12).
				if(couponid.equals("")){//没有优惠券
					String payprice=price_txt.getText().toString();
					//金额转化为分为单位
					try{
						// Converts the amount to hundredths, rounded. For example, "12.5" gives
						// 1250.0 and then "1250". If parsing fails, payprice keeps the original
						// text.
						Double fen=Double.valueOf(payprice)*100;
						int roundfen=(int)Math.round(fen);
						payprice=roundfen+"";}
					catch(Exception ex){ex.getStackTrace();}
					weixin wei = new weixin(PaymentActivity.this,getApplicationContext(),
							parkname, orderno, payprice,paytype,appid);
					wei.pay();
				}else{//有优惠券
					new paymentLine("binding").start();//绑定
				}
			}else if(zhifubao_chkbtn.isChecked()){//支付宝支付，微信充值，停车，油都有
				if(couponid.equals("")){//没有优惠券
					zhifubao zhi =  new zhifubao();
					// Unlike the weixin path, the amount goes through as the displayed text
					// without conversion to hundredths.
					zhi.pay(PaymentActivity.this,parkname,parkname+"支付", price_txt.getText()
							.toString(),paytype, userid,orderno,appid);
				}else{//有优惠券
					new paymentLine("binding").start();//绑定
				}
			}else{
				CustomToast.showToast(getApplicationContext(), "请选择支付方式", 1000);
			}
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//更新优惠券选择，更新价格
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ONE) {
			switch (resultCode) {
			case RESULT_OK:
				// Reached only on RESULT_OK, where the picker supplies "couponsid" and a "coupon"
				// parcelable.
				Bundle bun = data.getExtras();
				couponid = bun.getString("couponsid");//优惠券id
				Coupons coupon=bun.getParcelable("coupon");
				String use_way = coupon.getUse_way();//优惠券使用类型
				float shouldprice=price;
				// use_way "1" subtracts a fixed amount. For example, price 20 with coupon 5 shows
				// 15.0, while coupon 25 gives -5, which is clamped to 0.0 below.
				if (use_way.equals("1")) {
					coupontip_txt.setText("-"+coupon.getCoupon_money());
					couponprice_txt.setText("-"+coupon.getCoupon_money());
					shouldprice=Float.valueOf(price)-Float.valueOf(coupon.getCoupon_money());
				} else if (use_way.equals("3")) {
					coupontip_txt.setText("-1次");
					couponprice_txt.setText("-"+price);
					shouldprice=0f;
				} else{ 
					time=coupon.getCoupon_time();
					new paymentLine("calculate").start();
				}
				coupontip_txt.setTextColor(getResources().getColor(R.color.yellow_txt));
				if(shouldprice<0){
					shouldprice=0;
				}
				price_txt.setText(shouldprice+"");

				break;
			// Cancelling drops any coupon and restores the full price.
			case RESULT_CANCELED:
				couponid="";
				coupontip_txt.setText("不使用优惠劵");
				couponprice_txt.setText("-"+0);
				price_txt.setText(price+"");
				break;
			}
		}
	}
	
	/**
	 * Runs on the "coupons" paymentLine thread and appends to data, never clearing it. It keeps
	 * only coupons whose is_used is "0" and whose available_time lies in the future.
	 */
	private void connnet(){
		Operaton operaton=new Operaton();
		String [] param_names={ "userId", "appId"};
		String jsonResult_success;
		String [] param_values ={  userid,appid };
		jsonResult_success=operaton.getDatafromService("favoList",
				"park", param_names, param_values);
		JSONObject jsonObj_success;
		try
		{
			// Any parse error is printed and leaves data as it was. The caller then reports code 8
			// if nothing was added.
			if ("f" != jsonResult_success){
				jsonObj_success = new JSONObject(jsonResult_success);					
				String flag_success=jsonObj_success.getString("flag");
				String res_success=jsonObj_success.getString("res");
				if("1".equals(res_success)&&"1".equals(flag_success)){	
					JSONArray jsonArr=jsonObj_success.getJSONArray("data");
					for(int i=0;i<jsonArr.length();i++){
						JSONObject obj = jsonArr.getJSONObject(i);
						String is_used = obj.getString("is_used");//是否已使用
						String available_time = obj.getString("available_time");//有效时间
						String get_time = obj.getString("get_time");//领取时间
						// A missing expiry falls back to the claim time, so such a coupon counts
						// as expired once that time has passed.
						if(available_time.equals("null")){//如果没活动时间
							available_time=get_time;
						}
						SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
						Date  curDate  = new  Date(System.currentTimeMillis());//获取当前时间    
						String  str  = formatter.format(curDate);        
						long diff =0L;
						// available_time is read as epoch milliseconds. Formatting and re-parsing
						// both times trims them to whole seconds. If parsing fails, diff stays 0
						// and the coupon is skipped.
						try {
							Date d1=new Date(Long.parseLong(available_time));
							Date d11 = formatter.parse(formatter.format(d1));
							diff = formatter.parse(str).getTime() - d11.getTime();
						} catch (Exception e) {
							e.printStackTrace();
						}   
						// A negative diff means the expiry is still ahead. For example, now 1000 s
						// and expiry 1060 s give -60000 ms, so the coupon is kept.
						if(is_used.equals("0")&&diff<0){//未使用并且可以使用
							String use_way = obj.getString("use_way");//优惠券使用类型
							String id=obj.getString("id");//优惠券id
							String promotion_id = obj.getString("promotion_id");//优惠活动id
							String promotion_type = obj.getString("promotion_type");//优惠类型
							String coupon_type = obj.getString("coupon_type");//优惠券类型
							String coupon_money = obj.getString("coupon_money");//优惠金额
							String coupon_time = obj.getString("coupon_time");//优惠时间
							String seckill_id = obj.getString("seckill_id");//秒杀id
							Coupons order = new Coupons();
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
					return;
				} 
			} 
			else{
				return;
			}
		}catch (JSONException e)
		{
			e.printStackTrace();		
		}
	}
	

	/**
	 * Binds the views and wires the click and check listeners. pDialog is created here, which is
	 * why onCreate shows it only after this call.
	 */
	public void initweight(){
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		topleft_imgbtn=(ImageButton)findViewById(R.id.topleft_imgbtn);
		topleft_imgbtn.setImageResource(R.drawable.topreturn);
		topcenter_txt=(TextView)findViewById(R.id.topcenter_txt);
		linear1=(LinearLayout)findViewById(R.id.linear1);
		coupontip_txt = (TextView)findViewById(R.id.coupontip_txt);
		coupontip_txt.setText("暂无优惠卷");
		couponprice_txt = (TextView)findViewById(R.id.couponprice_txt);
		price_txt = (TextView)findViewById(R.id.price_txt);
		selectcoupons_relay=(RelativeLayout)findViewById(R.id.selectcoupons_relay);
		selectcoupons_relay.setOnClickListener(this);
		TextView couponsname_txt = (TextView)findViewById(R.id.paycouponsname_txt);
		// Only the gas appid renames the coupon row label.
		if(appid.equals(SystemConstant.GASAPPID)){
			couponsname_txt.setText("可用油豆");
		}
		topcenter_txt.setText("支付");
		parkname_txt=(TextView)findViewById(R.id.parkname_txt);//停车场名
		parkname_txt.setText(parkname);
		paymentprice_txt=(TextView)findViewById(R.id.paymentprice_txt);//停车的尚需金额
		paymentprice_txt.setText(String.valueOf(price));
		showprice_txt=(TextView)findViewById(R.id.showprice_txt);
		showprice_txt.setText(showprice);
		makesurepayment_btn=(Button)findViewById(R.id.makesurepayment_btn);//确定支付
		purse_chkbtn=(CheckBox)findViewById(R.id.purse_chkbtn);//云车位钱包
		weixin_chkbtn=(CheckBox)findViewById(R.id.weixin_chkbtn);//微信
		zhifubao_chkbtn=(CheckBox)findViewById(R.id.zhifubao_chkbtn);//支付宝
		makesurepayment_btn.setOnClickListener(this);
		topleft_imgbtn.setOnClickListener(this);
		showprice_layout=(LinearLayout) findViewById(R.id.showprice_layout);
		// The three listeners keep at most one payment box checked. Unchecking the purse box
		// through another box's listener also hides the balance layout.
		purse_chkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					zhifubao_chkbtn.setChecked(false);
					weixin_chkbtn.setChecked(false);
					showprice_layout.setVisibility(LinearLayout.VISIBLE);
				}else{
					showprice_layout.setVisibility(LinearLayout.GONE);				
				}
			}				
		});
		weixin_chkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					zhifubao_chkbtn.setChecked(false);
					purse_chkbtn.setChecked(false);
				}			
			}				
		});		
		zhifubao_chkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					weixin_chkbtn.setChecked(false);
					purse_chkbtn.setChecked(false);
				}			
			}				
		});		
	}
	
	/**
	 * One background request per instance. type1 picks the branch, and the outcome goes to handler
	 * as a what code with an optional obj.
	 */
	public class paymentLine extends Thread { 
		String type1;
		public paymentLine(String type){
			type1 = type;
		}
		public void run() { 
		try{
			// If no branch sets what, it stays 0, and handleMessage has no branch for 0.
			Message msg=new Message() ;
			// With no network, only code 5 is sent and no request is made.
			if(ConnNet.isNetworkAvailable(PaymentActivity.this)){
				Operaton operaton=new Operaton();
				String jsonResult_success;
				JSONObject jsonObj_success;
				// Returns the money value of the coupon time for this park as a string in obj
				// (code 14). A server refusal gives code 15.
				if(type1.equals("calculate")){//计算
					String [] param_names={"parkId","userId","time","appId"};
					String [] param_values ={parkid,userid,time,appid};
					jsonResult_success=operaton.getDatafromService("oneHourMoney.do",
							"park", param_names, param_values);
					if ("f" != jsonResult_success){
						jsonObj_success = new JSONObject(jsonResult_success);
						String flag_success=jsonObj_success.getString("flag");
						String res_success=jsonObj_success.getString("res");
						if(flag_success.equals("1")&&res_success.equals("1")){
							String Money=jsonObj_success.getString("Money");
							msg.obj=Money;						
							msg.what=14;
						}
						else
						{
							msg.what=15;
						}
					}
				}else if(type1.equals("nobinding")){//解绑
					String [] param_names={"orderNub"};
					String [] param_values ={ orderno };
					String url="relaxBindingCoupe";
					jsonResult_success=operaton.getDatafromService(url,
							"park", param_names, param_values);
					if ("f" != jsonResult_success){
						jsonObj_success = new JSONObject(jsonResult_success);
						String flag_success=jsonObj_success.getString("flag");
						String res_success=jsonObj_success.getString("res");
						if(flag_success.equals("1")&&res_success.equals("1")){
							msg.what=16;
						}
						else
						{
							msg.what=17;
						}
					}
				}else if(type1.equals("binding")){//绑定
					String [] param_names={"coupeId","orderNub","appId"};
					String [] param_values ={couponid,orderno,appid};
					String url="bindingCoupe.do";
					jsonResult_success=operaton.getDatafromService(url,
							"park", param_names, param_values);
					if ("f" != jsonResult_success){
						jsonObj_success = new JSONObject(jsonResult_success);
						String flag_success=jsonObj_success.getString("flag");
						String res_success=jsonObj_success.getString("res");
						if(flag_success.equals("1")&&res_success.equals("1")){
							msg.what=12;
						}
						else
						{
							msg.what=13;
						}
					}
				}else if(type1.equals("isneedpass")){//是否需要支付密码
					String [] param_names={"userId","payMoney","appId"};
					String [] param_values ={ userid, price_txt.getText().toString(),appid };	
					jsonResult_success=operaton.getDatafromService("queryIsNeedPaypass.do",
							"park", param_names, param_values);
					if ("f" != jsonResult_success){
						jsonObj_success = new JSONObject(jsonResult_success);
						String flag_success=jsonObj_success.getString("flag");
						String res_success=jsonObj_success.getString("res");
						if(flag_success.equals("1")&&res_success.equals("1")){
							//余额支付不需要输入密码
							msg.what=9;
						}
						else{//需要输入密码		
							msg.what=10;
						}						
					}
					else
					{
						msg.what=6;
					}
				}else if(type1.equals("nopasspay")){//余额支付
					String [] param_names ;
					String [] param_values;
					if(paytype.equals("gasorder")){//加油	
						param_names=new String [] {"userId","payMoney","orderNu","appId"};
						param_values =new String [] { userid, price_txt.getText().toString(),orderno,appid };
						jsonResult_success=operaton.getDatafromService("yuncountNoPaypass.do",
								"gas", param_names, param_values);
					}else{//停车						
						param_names=new String [] {  "userId", "payMoney", "couponId", "orderId", "subOrder","appId" };
						param_values=new String []  {  userid, price_txt.getText().toString(),couponid,orderid,"",appid };
						jsonResult_success=operaton.getDatafromService("yuncountNoPaypass.do",
								"park", param_names, param_values);
					}					
					if ("f" != jsonResult_success){
						jsonObj_success = new JSONObject(jsonResult_success);							
						String flag_success=jsonObj_success.getString("flag");
						String res_success=jsonObj_success.getString("res");
						if ("1".equals(flag_success) && "1".equals(res_success)){
							msg.what=2;														
						}
						else{
							msg.what=11;
						}
					}
					else
					{
						msg.what=6;
					}
				}else if(type1.equals("coupons")){//返回优惠卷
					connnet();
					System.out.println(data.size());
					if(data.size()>0){								
						msg.what=7;						
					}else{
						msg.what=8;
					}						
				}else if(type1.equals("price")){
					jsonResult_success=operaton.getpriceData("chargeInfo",  userid,appid);
					if ("f" != jsonResult_success){
						jsonObj_success = new JSONObject(jsonResult_success);
						String flag_success=jsonObj_success.getString("flag");
						String res_success=jsonObj_success.getString("res");
						if("1".equals(flag_success)&&"1".equals(res_success))
						{	
							showprice=jsonObj_success.getString("data");
							msg.what=1;
						}	
						else
						{
							msg.what=6;
						}
					}
					else
					{
						msg.what=6;
					}
				}else if(type1.equals("payment")){//支付
					// inputpaymentpassword_edit exists only after the code 10 dialog has been
					// inflated, so this branch is started only from that dialog or from code 12.
					String passedit = inputpaymentpassword_edit.getText().toString().trim();						
					String jiami = phone + passedit;
					// The password is sent as the MD5 hex digest of phone followed by the typed
					// text, never as plain text.
					String pass1 = MD5.hexdigest(jiami);
					String [] param_names;
					String [] param_values;					
					if(paytype.equals("gasorder")){//加油
						param_names=new String [] {"userId","payPass","payMoney","orderNu","appId"};
						param_values =new String [] { userid, pass1,price_txt.getText().toString(),orderno,appid };
						jsonResult_success=operaton.getDatafromService("yuncountPay.do",
								"gas", param_names, param_values);						
					}else{//停车
						param_names=new String [] {  "userId","payPass", "payMoney", "couponId", "orderId", "subOrder","appId" };
						param_values=new String []  {  userid,pass1,price_txt.getText().toString(),couponid, orderid,"",appid  };
						jsonResult_success=operaton.getDatafromService("yuncountPay.do",
								"park", param_names, param_values);
					}						
					if ("f" != jsonResult_success){
						jsonObj_success = new JSONObject(jsonResult_success);							
						String flag_success=jsonObj_success.getString("flag");
						String res_success=jsonObj_success.getString("res");
						//判断是否支付成功
						if ("1".equals(flag_success) && "1".equals(res_success)){
							msg.what=2;														
						}
						else if ("0".equals(flag_success) && "1".equals(res_success)){
							msg.what=4;
						}	
					}
					else
					{
						msg.what=6;
					}
				}else if(type1.equals("recharge")){//云车币充值
					String money = String.valueOf(price);
					// This local value shadows the paytype field inside this branch only.
					String paytype = "2";
					String [] param_values = new String[]{
							userid,money,paytype,appid};
					Operaton operation = new Operaton();
					String [] param_names = new String[]{
							"userId","rechargeMoney","payType","appId"};
					String url = "recharge.do";
					jsonResult_success = operation.getDatafromService(url,"park", param_names, param_values);
					try {
						// 判断服务器返回的Object是否为空
						if (!"f".equals(jsonResult_success)) {
							jsonObj_success = new JSONObject(jsonResult_success);
							String flag_success = jsonObj_success.getString("flag");
							String res_success = jsonObj_success.getString("res");
							// 提交成功
							if ("1".equals(flag_success)&& "1".equals(res_success)) {
								JSONObject obj = jsonObj_success.getJSONObject(("rechargRec"));
								String order_no = obj.getString("order_no");	
								msg.what=3;
								msg.obj=order_no;
							} else {
								msg.what=6;
							}
						}
						else
						{
							msg.what=6;
						}
					} catch (JSONException e) {
						e.getStackTrace();
					}
				}
			}		
			else
			{
				msg.what=5;
			}
			// Handler was created on the activity's main thread, so its replies are handled there
			// rather than on this worker.
			handler.sendMessage(msg);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}}}
	
	/**
	 * Runs each paymentLine result on the main thread. Several codes chain further threads: 7 and
	 * 8 start "price", 12 starts a payment, and 4 starts "nobinding".
	 */
	Handler handler = new Handler() { 
		public void handleMessage(Message msg) { 
			 if(msg.what==1){
				 showprice_txt.setText(showprice);
				 pDialog.dismiss();
			 }
			  else if(msg.what==16||msg.what==17)
			{}
			  else if(msg.what==12){
					pDialog.dismiss();
					if(weixin_chkbtn.isChecked()){//微信
						share.put("orderno", orderno);
				    	String payprice=price_txt.getText().toString();
						//金额转化为分为单位
						try{
							Double fen=Double.valueOf(payprice)*100;
							int roundfen=(int)Math.round(fen);
							payprice=roundfen+"";}
						catch(Exception ex){ex.getStackTrace();}
						weixin wei = new weixin(PaymentActivity.this,getApplicationContext(),
								parkname, orderno, payprice,paytype,appid);
						wei.pay();
					}else if(zhifubao_chkbtn.isChecked()){//支付宝
						share.put("orderno", orderno);
						zhifubao zhi =  new zhifubao();
						zhi.pay(PaymentActivity.this,parkname,parkname+"支付", price_txt.getText()
								.toString(),paytype, userid,orderno,appid);
					}else{//余额
						if(no){
							new paymentLine("payment").start();
						}else{
							new paymentLine("nopasspay").start();
						}
					}
				}
				else if(msg.what==13){
					// Binding was refused, so the screen returns to no coupon and the full price.
					pDialog.dismiss();
					couponid="";//不可用
					coupontip_txt.setText("不使用优惠劵");
					couponprice_txt.setText("-"+0);
					price_txt.setText(price+"");
					Dialogs.dialog(PaymentActivity.this, "提示", "优惠劵不可用");
				}
				else if(msg.what==14){
					pDialog.dismiss();
					// For example, price 10 with Money "3" shows 7.0, and Money "12" is clamped to
					// 0.0.
					float discount_price=price;
					coupontip_txt.setText("-"+msg.obj);//优惠券
					couponprice_txt.setText("-"+msg.obj);
					float zijiprice=price-Float.valueOf((String)msg.obj);//优惠后价格
					coupontip_txt.setTextColor(getResources().getColor(R.color.yellow_txt));
					if(zijiprice<0){
						zijiprice=0;
					}
					price_txt.setText(zijiprice+"");
				}
				else if(msg.what==15){
					pDialog.dismiss();
					couponid="";//不可用
					Dialogs.dialog(PaymentActivity.this, "提示", "优惠劵不可用");
				}
				else if(msg.what==9){
					// Confirm dialog for paying without a password. It reuses the shared builder
					// field, so each code 9 sets new message and buttons on the same builder.
					builder.setMessage("确定支付"+price_txt.getText().toString()).setCancelable(false)
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				                pDialog.setTitleText("Loading");
				        		pDialog.show();
				                if(couponid.equals("")){//没有优惠券
				                	new paymentLine("nopasspay").start();
								}else{//有优惠券
									no=false;
									new paymentLine("binding").start();//绑定
								}
				           }
				          }).setNegativeButton("否", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				          });
					//弹出
					AlertDialog alert = builder.create();
					alert.show();
				}
				else if(msg.what==10){
					//输入支付密码的对话框
					LayoutInflater layoutInflater = LayoutInflater.from(PaymentActivity.this);
					// Password dialog for code 10. Its edit field is stored in the activity field
					// that the "payment" thread reads.
					View longinDialogView = layoutInflater.inflate(R.layout.payinputpaypassword, null);
					inputpaymentpassword_edit=(ClearEditText) longinDialogView.findViewById(R.id.inputpaymentpassword_edit);
					TextView cancel = (TextView) longinDialogView.findViewById(R.id.cancel_btn);
					Button sure = (Button) longinDialogView.findViewById(R.id.sure_btn);
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(PaymentActivity.this).setView(longinDialogView);
					final AlertDialog alert = builder.create();
					alert.show();
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							// Opens password setup only when share has "0" under the pay-password
							// key. Otherwise a toast says a password already exists.
							if(share.getString(SystemConstant.USERPAYPASSExtra).equals("0")){
								Intent intent=new Intent(PaymentActivity.this,SetPayPassword1Activity.class);
								intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
								intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
								startActivity(intent);
							}else{
								CustomToast.showToast(getApplicationContext(), "您已设置过支付密码", 1000);
							}
						 }
					});
					sure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String passedit = inputpaymentpassword_edit.getText().toString().trim();
							// An empty password keeps the dialog open and starts no request.
							if(passedit.equals("")){
								CustomToast.showToast(getApplicationContext(),"请输入密码",1000);
								return;
							}	
					        alert.dismiss();
							pDialog.setTitleText("Loading");
			        		pDialog.show();
			                if(couponid.equals("")){//没有优惠券
			                	new paymentLine("payment").start();
							}else{//有优惠券
								// no records that a password was typed, so code 12 later runs
								// "payment" rather than "nopasspay".
								no=true;
								new paymentLine("binding").start();//绑定
							}
						}
					});
				}
				else if(msg.what==11){//余额支付失败
					pDialog.dismiss();
					SweetAlertDialog failedp = new SweetAlertDialog(PaymentActivity.this,SweetAlertDialog.ERROR_TYPE);
					failedp.setTitleText("支付失败");
					failedp.show();
				}
				else if(msg.what==7){
					// The first fetched coupon is applied automatically. The user can change it
					// through the coupon picker.
					Coupons coupon=data.get(0);
					String use_way = coupon.getUse_way();//优惠券使用类型
					couponid = coupon.getId();//计算完毕后优惠券id
					float shouldpay=price;//支付钱
					if (use_way.equals("1")) {//减免
						coupontip_txt.setText("-"+coupon.getCoupon_money());
						couponprice_txt.setText("-"+coupon.getCoupon_money());
						shouldpay=Float.valueOf(price)-Float.valueOf(coupon.getCoupon_money());
					} else if (use_way.equals("3")) {//包次
						coupontip_txt.setText("-1次");
						couponprice_txt.setText("-"+price);
						shouldpay=0f;
					} else{//免费一段时间
						time=coupon.getCoupon_time();
						new paymentLine("calculate").start();
					}
					coupontip_txt.setTextColor(getResources().getColor(R.color.yellow_txt));
					if(shouldpay<0){
						shouldpay=0;
					}
				    // One decimal place. For example, 7.25 shows as "7.2" or "7.3" depending on
				    // the format's rounding, while 15 shows as "15.0".
				    DecimalFormat decimalFormat=new DecimalFormat("##0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
				    String showprice = decimalFormat.format(shouldpay);//format	返回值为String
					price_txt.setText(showprice);
					new paymentLine("price").start();
				}
				else if(msg.what==8){
					price_txt.setText(price+"");
					new paymentLine("price").start();
					// Only the parking appid gets the "no coupon" text. Any other appid gets the
					// "no oil beans" text.
					if(appid.equals(SystemConstant.TINGCHEWEIAPPID)){
						coupontip_txt.setText("暂无优惠劵");
					}else{
						coupontip_txt.setText("暂无油豆");
					}
					coupontip_txt.setTextColor(getResources().getColor(R.color.small_gray));
				}
				else if(msg.what==3){
					pDialog.dismiss();
					// orderno now holds the recharge order number that the payment buttons send to
					// the third-party payers.
					orderno=(String) msg.obj;
				}
				else if(msg.what==6)
				 {
					pDialog.dismiss();
					CustomToast.showToast(PaymentActivity.this, getApplicationContext().getString(R.string.server_tips),1000);
				 }
				else if(msg.what==2)
				 {
					pDialog.dismiss();
					 // The progress dialog is replaced by a success dialog, and its confirm button
					 // closes the activity.
					 pDialog = new SweetAlertDialog(PaymentActivity.this);
					 pDialog.setTitleText("支付完成")
					.setConfirmText("OK")
					.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					 pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					 @Override
						public void onClick(SweetAlertDialog sweetAlertDialog) 
						{
						 finish();
						}
					});
					pDialog.show();
				 }
				else if(msg.what==4)
				 {
					pDialog.dismiss();
					SweetAlertDialog failedp = new SweetAlertDialog(PaymentActivity.this,SweetAlertDialog.ERROR_TYPE);
					failedp.setTitleText("支付密码错误");
					failedp.show();
					// After a wrong password, the coupon binding made before "payment" is
					// released.
					new paymentLine("nobinding").start();
				 }
				else if(msg.what==5)
				{ 
					pDialog.dismiss();
					CustomToast.showToast(PaymentActivity.this,"当前无网络",1000);
				}			
		}		 
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pDialog!=null)
		pDialog.dismiss();
	}
	
	/**
	 * Back is always consumed and only cancels pDialog, so the top-left button is the only shown
	 * way to close the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			if(pDialog!=null)
			pDialog.cancel();	
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
