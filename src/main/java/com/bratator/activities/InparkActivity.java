/*
 * Displays the entry record of a scanned parking session, passed in as the "scanpark" parcelable,
 * with a stay-time counter that ticks each second. initweight seeds the day, hour, minute and
 * second fields from the entry time, and the runnable then advances them on the main-thread
 * handler until onDestroy removes it. The prepay button starts a worker that first asks the server
 * whether this entry time was already prepaid. handler1 turns that answer into a dialog, or into a
 * second worker that creates the advance-payment order and, on success, opens PaymentActivity with
 * that order's details. The scan-out button opens the QR capture screen instead.
 */
package com.bratator.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.Order;
import com.bratator.entity.ScanInOutPark;
import com.bratator.entity.SystemConstant;
import com.bratator.weights.CustomToast;
import com.bratator.weights.Dialogs;
import com.bratator.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//停车扫码 入场信息
public class InparkActivity extends Activity implements View.OnClickListener{

	private ImageButton topleft_imgbtn; //返回按钮
	private TextView topcenter_txt;   //标题
	/**
	 * Set in onCreate, falling back to a new empty ScanInOutPark when the extra is absent.
	 */
	ScanInOutPark park;
	TextView payprice_txt, inparkname_txt , inparkadd_txt, inparkprice_txt, inintime_txt , inport_txt;
	Button prematurepay_btn ,scanout_btn;  //提前支付  扫码出库
	TextView staytime_txt; //停留时长
	/**
	 * Filled by the payprepare worker from the server reply and read by handler1 when it builds
	 * the payment intent.
	 */
	Order order = new Order();
	/**
	 * true means the price standard text is collapsed to one ellipsized line.
	 */
	boolean flag =true;  //判断 TextView 内容的展开或折叠
	String userid; private String appid; //加载
	private int TIME = 1000; //计时器
	Handler handler = new Handler();
	private ImageView totalwords_imgview; 
	//计时器  停留时长
	long diffSeconds,diffMinutes,diffHours,diffDays;
	Runnable runnable = new Runnable() {
		
		public void run() {
 			try {
				// Reposted before the update, so the once-a-second loop keeps going even if the
				// lines below throw.
				handler.postDelayed(this, TIME);
				diffSeconds++;
				if (diffSeconds >= 60)
	            {
	                diffSeconds = 0;
	                diffMinutes++;
	            }
	            if (diffMinutes >= 60)
	            {
	                diffMinutes = 0;
	                diffHours++;
	            }
	            if (diffHours >= 24)
	            {
	            	diffHours = 0;
	            	diffDays++;
	            }
	            staytime_txt.setText(diffDays+"天"+diffHours + "小时" + diffMinutes 
	            		+ "分" + diffSeconds + "秒");
			} catch (Exception e) {
				e.printStackTrace();
			}
 		}
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.admission_info);
		Intent intent = getIntent();
		if(intent != null){
			userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
		}
		appid = SystemConstant.TINGCHEWEIAPPID;
		park = intent.getParcelableExtra("scanpark");
		if(park == null){
			park = new ScanInOutPark();
		}
		initweight();
		topleft_imgbtn.setOnClickListener(this);
		// The first tick fires one second after creation; after that the runnable reschedules
		// itself.
		handler.postDelayed(runnable, TIME);//每秒执行一次runnable
	}

	@Override
	protected void onDestroy() {
		// Without this the self-reposting runnable would keep firing after the screen is gone.
		handler.removeCallbacks(runnable);//离开页面，停止计时
		super.onDestroy();
	}
	
	//提前支付  成功，重复支付时
	Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message codes from childthread: 1 order created, 2 server refused, 3 server
			// unreachable, 4 no network, 5 already prepaid, 6 not yet prepaid. A JSON parse error
			// leaves what at 0, which matches no branch, so nothing is shown.
			if(msg.what ==1){
				Intent intent = new Intent(InparkActivity.this,PaymentActivity.class);
				intent.putExtra("type", "order");
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				intent.putExtra("parkid",order.getParkid() );
				intent.putExtra("parkname", order.getParkName());
				intent.putExtra("orderno", order.getOrder_no());
				intent.putExtra("orderid", order.getOrderid());
				System.out.println(order.getPrice());
				// A JSON null read with getString comes back as the text "null", which
				// Float.valueOf cannot parse, so it is turned into zero first.
				if(order.getPrice().equals("null")){
					order.setPrice("0.0");
				}
				intent.putExtra("price", Float.valueOf(order.getPrice()));
				startActivity(intent);
				InparkActivity.this.finish();
			}else if(msg.what ==2){
			}else if(msg.what == 5){
				Dialogs.dialog(InparkActivity.this, "提示", "您已提前支付，请勿重复操作");
			}else if(msg.what == 6){
				// The order-creating request is sent only after the server reports no earlier
				// prepayment, so prepaying is a check-then-pay sequence of two workers.
				new InparkActivity.childthread("payprepare").start();
			}else if(msg.what == 3){
				CustomToast.showToast(getApplicationContext(), "连接服务器失败", 1000);
			}else if(msg.what ==4){
				CustomToast.showToast(getApplicationContext(),"当前无网络", 1000);
			}
		}
	};


	//按钮事件点击
	public void onClick(View view) {
		if(view.getId() == R.id.prematurepay_btn){   //提前支付  只能进行一次
			new InparkActivity.childthread("ispayprepare").start();
		}else if(view.getId() == R.id.topleft_imgbtn){
			finish();
		}else if(view.getId() == R.id.scanout_btn){ //扫码出库页面
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
			startActivity(intent);
			// This screen is finished as the scanner opens, so backing out of the scanner does not
			// return here.
			InparkActivity.this.finish();
		}else if(view.getId() == R.id.totalwords_imgview){
			// The expanded state shows up to four lines with no ellipsis; collapsing restores one
			// ellipsized line.
			if(flag){  //是否展开消费标准
				flag = false;
				inparkprice_txt.setEllipsize(null);
				inparkprice_txt.setSingleLine(flag);
				inparkprice_txt.setLines(4);
				totalwords_imgview.setImageResource(R.drawable.arrow_up);
			}else{
				flag = true;
				inparkprice_txt.setEllipsize(TextUtils.TruncateAt.END);
				inparkprice_txt.setSingleLine(flag);//设置单行显示
				totalwords_imgview.setImageResource(R.drawable.arrow_down);
			}
		}
	}
	
	//初始化控件
	public void initweight(){
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		staytime_txt = (TextView) findViewById(R.id.staytime_txt);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String now = df.format(new Date());
		// Elapsed time is the gap between the entry time and now, split into parts. Entry 10:00:00
		// and now 11:02:05 on the same day give 3,725,000 ms, which is 0 days, 1 hour, 2 minutes
		// and 5 seconds.
		try {
			Date d1 = df.parse(park.getIntime());//开始时间
			// Formatting now and parsing it back drops its milliseconds, so both ends are whole
			// seconds.
			Date d2 = df.parse(now);//结束时间
			long diff = d2.getTime() - d1.getTime();//这样得到的差值是毫秒级别
			diffSeconds = diff / 1000 % 60;
            diffMinutes = diff / (60 * 1000) % 60;
            diffHours = diff / (60 * 60 * 1000) % 24;
            diffDays = diff / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			// If the entry time can't be parsed, the counters stay at zero and the timer counts up
			// from there.
			e.printStackTrace();
		}
		payprice_txt = (TextView) findViewById(R.id.payprice_txt);
		payprice_txt.setText(park.getPrice());
		topcenter_txt.setText("入场信息");
		inparkname_txt = (TextView) findViewById(R.id.inparkname_txt);
		inparkname_txt.setText(park.getParkname());
		inparkadd_txt = (TextView) findViewById(R.id.inparkadd_txt);
		inparkadd_txt.setText(park.getParkaddress());
		inparkprice_txt = (TextView) findViewById(R.id.inparkprice_txt);
		inparkprice_txt.setText(park.getParkprice());
		inintime_txt = (TextView) findViewById(R.id.inintime_txt);
		inintime_txt.setText(park.getIntime());
		inport_txt = (TextView) findViewById(R.id.inport_txt);
		inport_txt.setText(park.getPorkid());
		scanout_btn = (Button) findViewById(R.id.scanout_btn);
		scanout_btn.setOnClickListener(this);
		prematurepay_btn = (Button) findViewById(R.id.prematurepay_btn);
		prematurepay_btn.setOnClickListener(this);
		totalwords_imgview = (ImageView) findViewById(R.id.totalwords_imgview);
		totalwords_imgview.setOnClickListener(this);
	}
	
	//提前支付  提前出行时间
	@SuppressLint("SimpleDateFormat") 
	class childthread extends Thread{
		/**
		 * Either "payprepare" or "ispayprepare"; any other value sends a message with code 0.
		 */
		String  type;
		
		public childthread(String threadType){
			this.type = threadType;
		}
		public void run() {
			try {
				Message msg = new Message();
				// The network check runs first; without a connection no request is made and code 4
				// is sent.
				if(ConnNet.isNetworkAvailable(InparkActivity.this)){
					Operaton operation = new Operaton();
				if(type.equals("payprepare")){
					String[] params = {"parkId","userId","MyInTime","advanceOutTime","appId"};
				    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				    String now = formatter.format(curDate);
				    // The current time is sent as the advance exit time, alongside the stored
				    // entry time.
				    String[] values = {park.getParkid(),userid, park.getIntime(),now, appid};
					String jsonResult_success = operation.getDatafromService("pay/advancPay", "park", params, values);
					// The reply "f" is treated as a failed call (code 3).
					if(!"f".equals(jsonResult_success)){
						try {
							JSONObject jsonObj_success = new JSONObject(jsonResult_success);
							String res_success = jsonObj_success.getString("res");
							String flag_success = jsonObj_success.getString("flag");
							// Success needs both res and flag to be "1"; the myOrder fields are
							// then copied into order for handler1 to read.
							if(res_success.equals("1") && flag_success.equals("1")){
								JSONObject obj = jsonObj_success.getJSONObject("myOrder");
								String id = obj.getString("id");
								String park_id = obj.getString("park_id");
								String order_no = obj.getString("order_no");
								String pay_money = obj.getString("pay_money");
								order.setOrder_no(order_no);
								order.setOrderid(id);
								order.setPrice(pay_money);
								order.setParkid(park_id);
								order.setParkName(park.getParkname());
								msg.what = 1;
							}else{
								msg.what = 2;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else{
						msg.what = 3;
					}
				}else if(type.equals("ispayprepare")){
					String[] params = {"inTime","appId"};
					// Only the entry time and the app id are sent to identify the session.
					String[] values = {park.getIntime(),appid};
					String jsonResult_success = operation.getDatafromService("queryAdvance.do", "park", params, values);
					if(!"f".equals(jsonResult_success)){
						try {
							JSONObject jsonObj_success = new JSONObject(jsonResult_success);
							String res_success = jsonObj_success.getString("res");
							String flag_success = jsonObj_success.getString("flag");
							// Both being "1" means a prepayment already exists (code 5); anything
							// else leads on to the payment step (code 6).
							if(res_success.equals("1") && flag_success.equals("1")){
								msg.what = 5;
							}else{
								msg.what = 6;
							}
						} catch (JSONException e) {
							e.getStackTrace();
						}
					}else{
						msg.what = 3;
					}
				}
				}else{
					msg.what = 4;
				}
				// handler1 was created on the main thread, so its handleMessage does the UI work
				// this worker thread can't.
				handler1.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
