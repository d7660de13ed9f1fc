/*
 * Shows one seckill offer passed in the intent and drives its claim flow. onCreate fills the views
 * from the Seckill object and starts a "zhongjiang" childthread to fetch winner phone numbers.
 * handler1 shows those numbers masked and then starts a "flash" thread, which compares the offer's
 * start and end with the server's time and reports whether the sale is upcoming, running or over.
 * For codes 3 and 6 a TimerTextView counts down from times; when it stops it signals handler2,
 * whose flashmiaosha runs "flash" again. Tapping miaosha_relay while logged in runs a "miaosha"
 * thread, and success opens PaymentActivity with the order data.
 */
package com.bratator.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratator.R;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Operaton;
import com.bratator.entity.Seckill;
import com.bratator.entity.SystemConstant;
import com.bratator.weights.CustomToast;
import com.bratator.weights.Dialogs;
import com.bratator.weights.MarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeckillActivity extends Activity implements View.OnClickListener{
	private ImageButton topleft_imgbtn;
	/**
	 * Static so that the static flashmiaosha can reach an activity through this view's context;
	 * each initweight call overwrites it.
	 */
	private  static RelativeLayout miaosha_relay;
	private ImageView miaosha1_imgview,miaosha_imgview;
	private TimerTextView lefttime_txt;//剩余时间倒计时
	private TextView lefttimetail_txt;
	
	/**
	 * Updated in place by the worker threads (id, order fields, times, count). It is set to null
	 * when the "flash" reply shows the sale has ended.
	 */
	private Seckill seckill;//传入的秒杀对象
	private MarqueeTextView zhongjiangdate_txt; //中奖用户
	/**
	 * Filled by the "zhongjiang" thread and read by handler1 after code 1.
	 */
	private List<String> seckilluser = new ArrayList<String>();
	private TextView seckillparkname_txt, seckillparkaddress_txt,
			seckillparknum_txt, seckillparkprice_txt,seckillstaytimes_txt; 
	/**
	 * Countdown as days, hours, minutes and seconds. The "flash" thread writes it before posting
	 * code 3 or 6, and setTimes copies it into lefttime_txt.
	 */
	long[] times = new long[4]; 

	String userid,appid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.seckill);

		Intent intent = getIntent();
		userid = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
		appid = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
		// initweight dereferences this right away, so the intent must carry the "seckill" extra.
		seckill = intent.getParcelableExtra("seckill");
		
		initweight();
		new childthread("zhongjiang").start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.miaosha_relay) {
			// Only a non-empty user id starts the claim request; otherwise a login prompt dialog
			// is shown.
			if (userid != null && !userid.equals("")) {
				new childthread("miaosha").start();
			}else {
				Dialogs.dialog(SeckillActivity.this, "提示", "请先登录再秒杀");	
			}
		} else if (v.getId() == R.id.topleft_imgbtn) {
			finish();
		}
	}

	public void initweight() {
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);

		lefttime_txt = (TimerTextView) findViewById(R.id.lefttime_txt);
		miaosha_imgview = (ImageView) findViewById(R.id.miaosha_imgview);
		miaosha1_imgview = (ImageView) findViewById(R.id.miaosha1_imgview);
		lefttimetail_txt = (TextView) findViewById(R.id.lefttimetail_txt);
		seckillparkname_txt = (TextView) findViewById(R.id.seckillparkname_txt);
		seckillparkaddress_txt = (TextView) findViewById(R.id.seckillparkaddress_txt);
		seckillparknum_txt = (TextView) findViewById(R.id.seckillparknum_txt);
		seckillparkprice_txt = (TextView) findViewById(R.id.seckillparkprice_txt);
		seckillstaytimes_txt = (TextView) findViewById(R.id.seckillstaytimes_txt);
		miaosha_relay = (RelativeLayout) findViewById(R.id.miaosha_relay);
		seckillstaytimes_txt.setText(seckill.getSeckilldetail());//获取秒杀的配置详情
		seckillparkname_txt.setText(seckill.getPark_name());
		seckillparkaddress_txt.setText(seckill.getPark_addr());
		seckillparknum_txt.setText(seckill.getPark_count());
		seckillparkprice_txt.setText(seckill.getPrice());
		try {
			// A park count of zero or less disables the button and shows the game-over image. A
			// count that is not a number leaves the button as it is.
			if (Integer.valueOf(seckill.getPark_count()) > 0) {
			} else {
				miaosha_relay.setEnabled(false);
				miaosha_imgview.setVisibility(View.GONE);
				miaosha1_imgview.setImageResource(R.drawable.gameover);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		zhongjiangdate_txt = (MarqueeTextView) findViewById(R.id.zhongjiangdate_txt);
		
		// Swaps the finger image on press and release. Returning false lets the click still reach
		// onClick.
		miaosha_relay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					miaosha_imgview.setImageResource(R.drawable.fingerlong);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					miaosha_imgview.setImageResource(R.drawable.fingershort2);
				}
				return false;
			}

		});
		topleft_imgbtn.setOnClickListener(this);
		miaosha_relay.setOnClickListener(this);

	}

	/**
	 * Runs on the main thread and turns each childthread code into view changes: 1 winners, 2 no
	 * winners, 3 upcoming, 4 no network, 5 server message, 6 running, 7 ended, 8 claimed, 9 chance
	 * used, 10 sold out.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				zhongjiangdate_txt.setVisibility(View.VISIBLE);
				String str = "中奖用户：";
				for (int i = 0; i < seckilluser.size(); i++) {
					String phone = seckilluser.get(i);
					// Only 11-character numbers are shown. Each keeps its first three and last
					// four characters with "****" between, so 13812345678 becomes 138****5678.
					if (phone.length() == 11) {
						// lt is 3 here because the string is 11 long: 11 minus the 8 characters
						// after index 3.
						int lt = phone.length() - phone.substring(3).length();
						str = str + phone.substring(0, lt)
								+ "****" + phone.substring(7);
						str = str + "  ";
					}
				}
				zhongjiangdate_txt.setText(str);
				// With winners here, or without them under code 2 below, the flash request
				// follows, so the sale state loads after the winner list.
				new childthread("flash").start();
			} else if (msg.what == 3) {// 即将开始  
				lefttimetail_txt.setText("即将开始：剩余");
				// times must already be set by the "flash" thread. beginRun ticks at once, and
				// that first tick already subtracts a second, so times of 0,0,0,5 first show
				// 0天00:00:04.
				lefttime_txt.setTimes(times);
				lefttime_txt.beginRun();
				miaosha_relay.setEnabled(false); 
			} else if (msg.what == 6) {//进行中
				lefttimetail_txt.setText("正在进行：剩余");
				lefttime_txt.setTimes(times);
				lefttime_txt.beginRun();
				miaosha_relay.setEnabled(true);
				miaosha_imgview.setVisibility(View.VISIBLE);
				miaosha1_imgview.setImageResource(R.drawable.miaoshaclick);
			} else if (msg.what == 7) {//结束
				miaosha_relay.setEnabled(false);
				miaosha_imgview.setVisibility(View.GONE);
				miaosha1_imgview.setImageResource(R.drawable.gameover);
			}
			// 秒杀成功
			else if (msg.what == 8) {
				Intent intent = new Intent(SeckillActivity.this,PaymentActivity.class);
				intent.putExtra("type","seckill");
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				try {
					// The price goes in as a float when it parses; otherwise the string "0.0" is
					// put under the same key.
					intent.putExtra("price",Float.valueOf(seckill.getPrice()));
				} catch (Exception e) {
					intent.putExtra("price", "0.0");
				}
				intent.putExtra("parkname",seckill.getPark_name());
				intent.putExtra("skillId",seckill.getId());
				intent.putExtra("orderid",seckill.getOrderid());
				intent.putExtra("orderno",seckill.getOrderno());
				SeckillActivity.this.startActivity(intent);
			}
			// 每人一次机会
			else if (msg.what == 9) {
				Dialogs.dialog(SeckillActivity.this, "提示", "每人只有一次秒杀机会");
				miaosha_relay.setEnabled(false);
				miaosha_imgview.setVisibility(View.GONE);
				miaosha1_imgview.setImageResource(R.drawable.gameover);

			}
			// 已经被秒光了
			else if (msg.what == 10) {
				Dialogs.dialog(SeckillActivity.this, "提示", "秒杀劵已经被秒光了，您来晚了一步");
				miaosha_relay.setEnabled(false);
				miaosha_imgview.setVisibility(View.GONE);
				miaosha1_imgview.setImageResource(R.drawable.gameover);
			}

			else if (msg.what == 2) {
				new childthread("flash").start();
			}else if (msg.what == 5) {
				CustomToast.showToast(SeckillActivity.this, "服务器正在升级中...",1000);
			}else if (msg.what==4){  //当前无网络
				zhongjiangdate_txt.setVisibility(View.GONE);
				CustomToast.showToast(SeckillActivity.this, "当前无网络", 1000); 
			}
		}
	};

	/**
	 * type selects one of three requests. Each run builds its own Message, and every result goes
	 * to handler1.
	 */
	class childthread extends Thread {
		String type;

		public childthread(String type1) {
			type = type1;
		}

		@Override
		public void run() {
			try {
				// what starts at 0; if parsing fails the 0 reaches handler1, where no branch
				// matches it.
				Message msg = new Message();
				if (ConnNet.isNetworkAvailable(SeckillActivity.this)) {
					Operaton operation = new Operaton();
					if (type.equals("zhongjiang")) {
						String[] params = { "userId", "appId" };
						String[] values = new String[] { userid, appid };
						String jsonResult_success = operation.getDatafromService("secSkillResult", "park", params, values);
						if ("f" != jsonResult_success) {
							try {
								JSONObject jsonObj_success = new JSONObject(jsonResult_success);
								String flag_success = jsonObj_success.getString("flag");
								String res_success = jsonObj_success.getString("res");
								if (flag_success.equals("1")&& res_success.equals("1")) {
									JSONArray jsonArr = jsonObj_success.getJSONArray("data");
									for (int i = 0; i < jsonArr.length(); i++) {
										JSONObject obj = jsonArr.getJSONObject(i);
										String phone = obj.getString("phone");
										seckilluser.add(phone);
									}
									msg.what = 1;
								} else {
									msg.what = 2;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if (type.equals("miaosha")) {
						String[] params = { "userId", "skillId", "appId" };
						String[] values = new String[] { userid,seckill.getId(), appid };
						String jsonResult_success = operation.getDatafromService("secSkill",
								"park", params, values);
						if ("f" != jsonResult_success) {
							try {
								JSONObject jsonObj_success = new JSONObject(jsonResult_success);
								String flag_success = jsonObj_success.getString("flag");
								String res_success = jsonObj_success.getString("res");
								// Flag "3" means the user's one chance is used (code 9); any other
								// unsuccessful reply is treated as sold out (code 10).
								if (flag_success.equals("1")&& res_success.equals("1")) {
									JSONArray jsonArr = jsonObj_success.getJSONArray("data");
									// Each entry overwrites the order fields, so the last entry's
									// order id and number are what code 8 passes to the payment
									// screen.
									for (int i = 0; i < jsonArr.length(); i++) {
										JSONObject obj = jsonArr.getJSONObject(i);
										String order_id = obj.getString("order_id");//秒杀成功后，跳到支付页面需要的参数
										String order_no = obj.getString("order_no");
										seckill.setOrderid(order_id);
										seckill.setOrderno(order_no);
									}
									msg.what = 8;
								} else if (flag_success.equals("3")) {
									msg.what = 9;
								} else {
									msg.what = 10;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if (type.equals("flash")) {
						String[] params = { "userId", "appId" };
						String[] values = new String[] { userid, appid };
						String jsonResult_success = operation.getDatafromService("secSkillParkList", "park", params, values);
						if ("f" != jsonResult_success) {
							try {
								JSONObject jsonObj_success = new JSONObject(jsonResult_success);
								String flag_success = jsonObj_success.getString("flag");
								String res_success = jsonObj_success.getString("res");
								if (flag_success.equals("1")&& res_success.equals("1")) {
									// The server's current time, not the device clock, is compared
									// with each entry's start and end to decide the sale state.
									String SecSkillTime=jsonObj_success.getString("SecSkillTime");
									JSONArray jsonArr = jsonObj_success.getJSONArray("data");
									for (int i = 0; i < jsonArr.length(); i++) {
										JSONObject obj = jsonArr.getJSONObject(i);
										String start_time = obj.getString("start_time");
										String end_time = obj.getString("end_time");
										seckill.setStart_time(start_time);
										seckill.setEnd_time(end_time);
										SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date d1 = df.parse(seckill.getStart_time());
										Date d2 = df.parse(seckill.getEnd_time());
										Date d3 = df.parse(SecSkillTime);
										// After the end the seckill is cleared and code 7 is set
										// below. Before the start the countdown runs to the start
										// (code 3); otherwise it runs to the end (code 6).
										if (d3.getTime() > d2.getTime()) {
											seckill = null;  //已结束
										}else{
											long diff;
											if (d3.getTime() < d1.getTime()) {  //即将开始
												diff = d1.getTime() - d3.getTime(); 
												msg.obj="ready";
												msg.what = 3;
											}
											else {
												msg.obj="start";       //进行中
												diff = d2.getTime() - d3.getTime();	
												msg.what = 6;
											}
											// Splits the millisecond gap into fields; for example,
											// 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
											// second.
											long diffSeconds = diff / 1000 % 60;  
											long diffMinutes = diff / (60 * 1000) % 60;  
											long diffHours = diff / (60 * 60 * 1000) % 24;  
											long diffDays = diff / (24 * 60 * 60 * 1000);
											times[0]=diffDays;
											times[1]=diffHours;
											times[2]=diffMinutes;
											times[3]=diffSeconds;
											String status = obj.getString("status");
											String park_count = obj.getString("park_count");
											seckill.setPark_count(park_count);
											seckill.setStart_time(start_time);
											seckill.setStatus(status);
											seckill.setEnd_time(end_time);
											seckill.setId(obj.getString("id"));
										}
									}
									// A null seckill after the loop means an entry had ended, and
									// this replaces any 3 or 6 set earlier.
									if (seckill == null) {
										msg.what = 7;    //结束
									}
								}else if (flag_success.equals("0")) {
									msg.what = 7;    //结束
								}else {
									msg.what = 5;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
				} else {
					msg.what = 4;
				}
				// Sent for every path that reaches it, including the no-network code 4.
				handler1.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//计时结束后刷新秒杀信息
	static Handler handler2 = new Handler(){  
        public void handleMessage(Message msg){  
        	if (msg.what == 1) {
        		flashmiaosha();
        	}
        }  ;
    };  
	/**
	 * A countdown label from the layout, which initweight casts to this type. It posts itself as a
	 * Runnable once a second while run is true.
	 */
	public static class TimerTextView extends TextView implements Runnable{   
        //天、时、分、秒变量，初始为0   
        private long mday;   
        private long mhour;   
        private long mmin;   
        private long msecond;
       //开始运行标志位  
         private boolean run=false;   
         public TimerTextView(Context context,AttributeSet attrs) {  
             super(context,attrs);  
         }  
         //设置天时分秒
         public void setTimes(long[] times){  
             mday=times[0];  
             mhour=times[1];  
             mmin=times[2];  
             msecond=times[3];  
         }    
         /*  
          * 时分秒自动减一 
          * */ 
         private void ComputeTime(){  
        	 msecond--;  
             if (msecond < 0) {  
            	 mmin--;  
            	 msecond = 59;  
            	 if(mmin<0){  
            		 mmin=59;  
            	 	 mhour--;  
            	 	 if(mhour<0){  
            	 		 mhour=23;  
            	 		mday--;
            	 	 }  
            	 }
             }  
         }  
         //判断是否运行  
         public boolean isRun(){  
             return run;  
         }  
         //开始运行计时器  
         public void beginRun(){  
             run=true;  
             this.run();   
         }  
         //停止运行  
         public void stopRun(){  
             run=false;  
         }  
           
         @Override  
         public void run() {  
             if(run) {  
                 this.ComputeTime();     
                 String day = String.valueOf(mday);  
                 String hour = String.valueOf(mhour);  
                 String min = String.valueOf(mmin);  
                 String second = String.valueOf(msecond);    
                 //如果天时分秒均为0，取消运行。  
                 if(mday==0 && mhour==0 && mmin==0 && msecond==0) {  
                     this.stopRun();  
                 }    
                 //显示时分秒，不足两位补0    
                 if(0 >= mhour){  
                	 hour="00";  
                 }else if(mhour>0 && mhour<=9){  
                     hour = "0" + hour;  
                 }  
                 if(0 >= mmin){  
                    min="00";  
                 }else if(mmin>0 && mmin<=9){  
                     min = "0" + min;  
                 }  
                 if(0 >= msecond){  
                	 second="00";  
                 }else if(msecond>0 && msecond<=9){  
                     second = "0" + second;  
                 }    
                 //将四个变量拼在一个字符串中显示
                 String strTime = day + "天" + hour + ":" + min + ":" + second ;   
                 this.setText(strTime);    
                 //一秒钟执行一次  
                 this.postDelayed(this, 1000);
             }else{  //时间到了，
            	 Message msg=new Message();
            	 msg.what=1;
            	 handler2.sendMessage(msg);
            	 removeCallbacks(this);
             }
         }     
     };  
     
		
     /**
      * Starts a "flash" thread through the activity behind miaosha_relay, which initweight must
      * have set.
      */
     public static void flashmiaosha() {
    		// Creating an inner childthread needs an enclosing activity, so the view's context is
    		// cast to one.
    		SeckillActivity s = (SeckillActivity) miaosha_relay.getContext();
    		s.new  childthread("flash").start();
    	}
}
