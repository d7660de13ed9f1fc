/*
 * Runs a fuel-payment screen: the user picks or types a pump gun, enters an amount, may spend oil
 * beans, and pays through one of three checkboxes. onCreate loads the bean-tier rules from
 * preferences, reads the order and station from the intent, and starts the hasgun and getdiscount
 * threads, whose results reach the UI through handler. Every edit of the amount recomputes
 * paymoney (beans deducted first, then multiplied by discount). The pay button runs setdata,
 * starts the chosen payment path, and always starts updateorder as well. The account path runs
 * paymentLine threads that report to paymenthandler; after success the button reads "晒单" and the
 * next click shares instead of paying.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.bratator.R;
import com.bratator.activity.useractivities.SetPayPassword1Activity;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Coupons;
import com.bratator.entity.Gas;
import com.bratator.entity.GasOrder;
import com.bratator.entity.GasStation;
import com.bratator.entity.Operaton;
import com.bratator.entity.Rule_oil_bean;
import com.bratator.entity.SortByPriceforRule;
import com.bratator.entity.SystemConstant;
import com.bratator.paymentwei.weixin;
import com.bratator.paymentzhi.zhifubao;
import com.bratator.share.ShareItem;
import com.bratator.utils.MD5;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.ClearEditText;
import com.bratator.weights.CustomToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputmoneyForpayActivity extends Activity implements View.OnClickListener
{
	static final int REQUEST_ONE = 1;
	private ImageButton topleft_imgbtn;
	private TextView topcenter_txt;
	private EditText inputgunnum_edit;
	private EditText mp_et_money;// 手动输入金额
	
	private TextView mp_tv_money;//实际金额
	private TextView selectgun_txt;
	
	private LinearLayout mp_ll_choice;// 选择油枪号
	private LinearLayout mp_ll_write;// 输入油枪号
	private Button ml_bn_pay;// 去买单
	Button makesurepayment_btn;
	
	private List<Coupons> data = new ArrayList<Coupons>();
	SweetAlertDialog pDialog = null;
	
	AlertDialog.Builder builder =null;
	ClearEditText  inputpaymentpassword_edit;
	boolean no = false;
	String paytype ="";
	/**
	 * True while the server gun list is shown, false when the user must type a gun number; setdata
	 * uses it to choose where gunid comes from.
	 */
	boolean ischosegun = true;
	/**
	 * Follows the bean checkbox and decides whether textWatcher calls detailyouhui or noyouhui.
	 */
	boolean isyouhui = true;//包含油豆或橙币
	/**
	 * Number of beans deducted in the latest calculation; updateorder sends it as payOilBean, and
	 * noyouhui resets it to 0.
	 */
	int youhuiprice = 0;//油豆或橙子数
	/**
	 * Tracks whether weixinlayout is expanded; each click on mp_ll_paychoice flips it along with
	 * the arrow image.
	 */
	boolean isshowweixin = false;
	private CheckBox yunzhanghu_chkbtn;
	private CheckBox weixin_chkbtn;
	private LinearLayout weixinlayout;
	ImageView updown_img;
	private CheckBox zhifubao_chkbtn;
	String youdoutips = "";
	/**
	 * Replaced by the "order" parcelable in onCreate; setdata later writes pay_money into it and
	 * paymenthandler message 3 writes order_no.
	 */
	GasOrder order = new GasOrder();
	

	SharePerfermanceString share;
	/**
	 * Index into gases picked in the gun dialog; the default 0 matches the first gun that handler
	 * message 1 shows.
	 */
	int selectindex = 0;
	/**
	 * Multiplier applied to the amount the user enters, e.g. 100 becomes 97.00 at 0.97. It stays
	 * 0.97 until handler message 7 parses discountstr, and goes back to 0.97 if that parse fails.
	 */
	float  discount = 0.97f;
	
	/**
	 * Written on the getdiscount worker thread and parsed on the main thread once message 7
	 * arrives, so it is only read after the thread has finished writing it.
	 */
	String  discountstr="0.97";
	
	String userid;
	String appid;
	GasStation gas;
	String phone;
	/**
	 * Final payable amount as a "##0.00" string, set by getdiscountprice and noyouhui. setdata,
	 * paymentLine, updateorder and the weixin cent conversion all read it, so it must be
	 * recomputed before any payment starts.
	 */
	String  paymoney ="0";
	/**
	 * Filled by the hasgun thread, then read on the main thread after handler message 1 or 2.
	 */
	List<Gas> gases = new ArrayList<Gas>();
	String gunid = "1";
	
	/**
	 * Holds the loading dialog from onCreate at first; the account payment path later replaces it
	 * with a "请稍候" wait dialog.
	 */
	SweetAlertDialog  sd ; 
	
	 /**
	  * Bean rules as (price threshold, bean cap) pairs. getyouxiaoyoudou walks them assuming
	  * ascending price, which is why they are sorted once they are loaded.
	  */
	 List<Rule_oil_bean>  oils = new ArrayList<Rule_oil_bean>() ;
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.manualpay2);
			 builder = new AlertDialog.Builder(this);
			 
			share = new SharePerfermanceString(this.getApplicationContext(),appid);
			
			share.getString(SystemConstant.OILBEANExtra);
			String  rule_oil_bean  = share.getString(SystemConstant.OILBEANJSONExtra);
			phone  = share.getString(SystemConstant.USERPHONENAMEExtra);
			try
	    	{
				 // The preference holds a JSON array of objects with string fields "bean" and
				 // "price". A missing or malformed value lands in the catch; entries added before
				 // the failing one are kept.
				 JSONArray  arr  = new JSONArray(rule_oil_bean);
				if(arr!=null)
				{
					for(int i =0;i<arr.length();i++)
					{
						JSONObject objoil = arr.getJSONObject(i);
						Rule_oil_bean oil = new Rule_oil_bean();
						oil.setBean(objoil.getString("bean"));
						oil.setPrice(objoil.getString("price"));
						oils.add(oil);
					}
				}
			} 
	    	catch (Exception e)
			{
				e.getStackTrace();
			}
			 SortByPriceforRule  sortprice = new SortByPriceforRule();
			 Collections.sort(oils, sortprice);
			Intent  intent = this.getIntent();
			 
			// order and gas must be loaded here, before initweight, because initweight reads both.
			if (intent != null)
			{
				userid  = intent.getStringExtra(SystemConstant.USERIDNAMEExtra);
				appid  = intent.getStringExtra(SystemConstant.APPIDNAMEExtra);
				order = intent.getParcelableExtra("order");
				gas = intent.getParcelableExtra("gasstation");
			}
			
			
			initweight();
			 // Shown until the first handler message arrives; handler dismisses it and enables the
			 // pay button.
			 sd = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
			sd.setTitleText("数据加载中");
			sd.show();
			// The two requests run at the same time, so their messages can reach handler in either
			// order.
			new hasgun().start();
			new getdiscount().start();
		}
		
		@Override
		protected void onResume()
		{
			
			super.onResume();
			System.out.println("resume");
			// A preference flag "success" switches the button to share mode; it is reset to false
			// so the switch happens only once for each time the flag is set.
			if(share.getBoolean("success"))
			{
				ml_bn_pay.setEnabled(true);
				ml_bn_pay.setClickable(true);
				ml_bn_pay.setText("晒单");
				share.putBoolean("success", false);
			}
		}
		public  void initweight()
		{
			
			
			
			// Shows the station's best saving per litre, in 毛 (tenths of a yuan). The highest fuel
			// price is multiplied by (1 - station discount) and by 10; e.g. max 7.50 at 0.97 gives
			// 0.03*7.5*10 = 2.25. This uses gas.getDiscount(), not the discount field.
			TextView  discount_txt =(TextView)findViewById(R.id.discount_txt);
			if(gas.getGas()!=null&& gas.getGas().size()>0)
			{
				 
				try
				{
					    float maxprice =0;
						for(int i = 0;i<gas.getGas().size();i++)
						{
							float  price  = Float.valueOf(gas.getGas().get(i).getGas_price());
							if(price>maxprice)
							{
								maxprice = price;
							}
							
						}
						
						float disdisplay = Float.valueOf(gas.getDiscount());
						float  disvalue = (1-disdisplay)*maxprice*10;
						DecimalFormat  decimalFormat   = new DecimalFormat("##0.00");
						discount_txt.setText("人人加油最高优惠："+decimalFormat.format(disvalue)+"毛/升");
				} 
				catch (Exception e)
				{
					// Any price or discount that is not a number ends up here and shows 0.
					discount_txt.setText("人人加油最高优惠："+0+"毛/升");
					e.getStackTrace();
				}
				
			}
			else
			{
				discount_txt.setText("人人加油最高优惠："+0+"毛/升");
			}
			
			
			
		  TextView  youdounumber_txt =(TextView)findViewById(R.id.youdounumber_txt);
		   youdoutips = "（共有"+order.getOilbeans()+"个油豆）";
		  youdounumber_txt.setText(youdoutips);
			topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);
			topleft_imgbtn.setOnClickListener(this);
			topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
			topcenter_txt.setText(order.getGas_name());
			topcenter_txt.setMaxEms(6); 
        	topcenter_txt.setEllipsize(TextUtils.TruncateAt.END);
			inputgunnum_edit = (EditText) findViewById(R.id.inputgunnum_edit);
			
			ml_bn_pay = (Button) findViewById(R.id.ml_bn_pay);
			// Stays disabled until an amount is typed (textWatcher) or a handler message arrives.
			ml_bn_pay.setEnabled(false);
			ml_bn_pay.setOnClickListener(this);
			
			mp_et_money = (EditText) findViewById(R.id.mp_et_money);
			mp_et_money.addTextChangedListener(textWatcher);
			mp_ll_choice = (LinearLayout) findViewById(R.id.mp_ll_choice);
			mp_ll_choice.setOnClickListener(this);
			mp_ll_write = (LinearLayout) findViewById(R.id.mp_ll_write);
			
			updown_img = (ImageView)findViewById(R.id.updown_img);
			weixinlayout = (LinearLayout)findViewById(R.id.weixinlayout);
			
			selectgun_txt =(TextView)findViewById(R.id.selectgun_txt);
			mp_tv_money =(TextView)findViewById(R.id.mp_tv_money);
			LinearLayout  mp_ll_paychoice = (LinearLayout)findViewById(R.id.mp_ll_paychoice);
			mp_ll_paychoice.setOnClickListener(this);
			CheckBox  youdou_chkbtn = (CheckBox)findViewById(R.id.youdou_chkbtn);
			// Checking recomputes with beans only when an amount exists. Unchecking always calls
			// noyouhui, which swallows the parse error on empty text.
			youdou_chkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					String input = mp_et_money.getText().toString().trim();
					if (isChecked) 
					{
						 isyouhui = true;
						 if(!input.equals(""))
						 {
							 detailyouhui(input);
						 }
					}
					else
					{
						isyouhui = false;
						noyouhui();
					}
					
				}
			});
			zhifubao_chkbtn =(CheckBox)findViewById(R.id.zhifubao_chkbtn);
			yunzhanghu_chkbtn =(CheckBox)findViewById(R.id.yunzhanghu_chkbtn);
			weixin_chkbtn =(CheckBox)findViewById(R.id.weixin_chkbtn);
			
			// The three payment checkboxes act as radio buttons: checking one clears the other
			// two. Unchecking can leave none checked, and onClick rejects that case.
			zhifubao_chkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{	
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					if (isChecked) 
					{
						 yunzhanghu_chkbtn.setChecked(false);
						 weixin_chkbtn.setChecked(false);
							
					}
				}
			});
			yunzhanghu_chkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{	
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					if (isChecked) 
					{
						 zhifubao_chkbtn.setChecked(false);
						 weixin_chkbtn.setChecked(false);
							
					}
				}
			});
			weixin_chkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					if (isChecked) 
					{
						 yunzhanghu_chkbtn.setChecked(false);
						 zhifubao_chkbtn.setChecked(false);
							
					}
				}
			});
			
		
		}
		
		/**
		 * 获取有效优惠的油豆
		 * @param price 输入的金额
		 */
		private int  getyouxiaoyoudou(float price)
		{
			// Finds the bean cap from the first tier whose price is above the amount and takes the
			// previous tier's bean count. An amount below the first tier gives 0, and an amount at
			// or above every tier uses the last tier. The result is the smaller of that cap and
			// the user's bean balance. Example: tiers (50,2),(100,5),(200,10), amount 120: the
			// scan stops at 200, the cap is 5, a balance of 3 returns 3. An empty tier list or a
			// non-numeric value ends in the catch and returns 0.
			System.out.println("oils size"+oils.size());
			int douzinum = 0;
			try
			{
				 int maxdouzi = 0;
				 int douzi = Float.valueOf(order.getOilbeans()).intValue();
				 int i = 0;
				 for(;i<oils.size();i++)
				 {
					 Float p=Float.valueOf(oils.get(i).getPrice());
					 Float.valueOf(oils.get(i).getBean()).intValue();
					 if(price<p)
					 {
						 if(i==0)
						 {
							 return 0;
						 }
						 else
						 {
							 maxdouzi = Float.valueOf(oils.get(i-1).getBean()).intValue();
							 break;
						 }
					 }
				 }
				 if(i>=oils.size())
				 {
					 maxdouzi = Float.valueOf(oils.get(i-1).getBean()).intValue();
				 }
				 if(douzi<maxdouzi)
				 {
					 douzinum = douzi;
				 }
				 else
				 {
					 douzinum = maxdouzi;
				 }
				 
			} 
			catch (Exception e)
			{
				e.getStackTrace();
			}
			
			return douzinum;
		}
		
		/**
		 * 获取折扣金额
		 * @param price 输入的金额
		 */
		private String  getdiscountprice(float price)
		{
			// Besides returning the formatted amount, it stores the same string in paymoney; e.g.
			// 117*0.97 is formatted as "113.49". The fallback after the catch returns the
			// undiscounted price and leaves paymoney untouched.
			DecimalFormat decimalFormat = new DecimalFormat("##0.00");
			try
			{
				 float endprice = price*discount;
				 float disvalue  = price*(1-discount);
				 paymoney = decimalFormat.format(endprice);
				 return decimalFormat.format(endprice);
			} 
			catch (Exception e)
			{
				e.getStackTrace();
			}
			
			return decimalFormat.format((price));
		}
		/**
		 * 使用设置油豆或橙子优惠
		 * @param input
		 */
		private void detailyouhui(String input)
		{
			try
			{
				// Each bean is worth one yuan and is taken off before the discount. Example: input
				// "120" with 3 usable beans gives 117, then 117*0.97 = 113.49 on the button and
				// the ¥ label.
				float  price = Float.valueOf(input);
				int  num = getyouxiaoyoudou(price);
				price = price - num;
				
				youhuiprice = num;
				// The "可抵扣" label is only shown and set when beans apply; with 0 beans it keeps
				// whatever it showed before.
				if(num>0)
				{
					String str1 = "可抵扣"+num+"个油豆";
					TextView  useyoudounumber_txt = (TextView)findViewById(R.id.useyoudounumber_txt);
					useyoudounumber_txt.setVisibility(View.VISIBLE);
					useyoudounumber_txt.setText(str1);
				}
				
				
				String str = getdiscountprice(price);
		    	ml_bn_pay.setText(str+"元确认买单");
		    	 
		    	mp_tv_money.setText("¥"+str);
			} 
			catch (Exception e)
			{
				// Reached when the text cannot be parsed as a float, e.g. a lone ".".
				CustomToast.showToast(this.getApplicationContext(), "请输入有效金额", 1000);
				e.getStackTrace();
			}
			
			
		}
		/**
		 * 不使用设置油豆或橙子优惠
		 */
		public void  noyouhui()
		{
			
			try
			{
				// Uses the raw text with no bean deduction, so 120 at 0.97 gives "116.40". Empty
				// or non-numeric text throws and is swallowed, which leaves the labels and
				// paymoney at their previous values.
				DecimalFormat decimalFormat = new DecimalFormat("##0.00");
				Float endprice  =0f;
				youhuiprice = 0;
				endprice = Float.valueOf(mp_et_money.getText().toString().trim())*discount;
				paymoney = decimalFormat.format(endprice);
				
				ml_bn_pay.setText(paymoney+"元确认买单");
		    	 
		    	 
		    	mp_tv_money.setText("¥"+paymoney);
		    	
			} 
			catch (Exception e)
			{
				e.getStackTrace();
			}
		
			
		}
		
		/**
		 * Created with the activity on the main thread, so all view updates below run there. It
		 * receives hasgun (1, 2, 3, 4), getdiscount (3, 4, 7) and updateorder (0, 4, 6); a JSON
		 * parse failure in hasgun or getdiscount also arrives as 0.
		 */
		Handler handler = new Handler()
		{
		
			@Override
			public void handleMessage(Message msg)
			{
				
				// 订单更新的回复(0、6)不关云账户支付的等待框，也不放开买单按钮，由paymenthandler处理
				if (msg.what != 0 && msg.what != 6 || !yunzhanghu_chkbtn.isChecked())
				{
					sd.dismiss();
					
					ml_bn_pay.setEnabled(true);
				}
				
				if (msg.what == 1)
				{
					
					mp_ll_choice.setVisibility(View.VISIBLE);
					mp_ll_write.setVisibility(View.GONE);
					ischosegun = true;
					// The first gun is shown by default, which matches selectindex 0 in setdata.
					gunid = gases.get(0).getGun_name();
					selectgun_txt.setText(gases.get(0).getGun_name()+"号油枪"+gases.get(0).getProduct_name()+"号汽油");
				}

				else if (msg.what == 2)
				{
					ischosegun = false;
					mp_ll_choice.setVisibility(View.GONE);
					mp_ll_write.setVisibility(View.VISIBLE);
				}
				else if(msg.what==5||msg.what==6)
				{
					
				} 
				else if(msg.what==7)// 获取折扣
				{
					
					try
					{
						// Only later calculations use the new discount; an amount already shown
						// keeps its old value until the text changes again.
						discount  = Float.valueOf(discountstr);
					} 
					catch (Exception e)
					{
						discount =0.97f;
						e.getStackTrace();
					}
				} 
				else if (msg.what == 3)// 服务器出了问题
				{
					CustomToast.showToast(InputmoneyForpayActivity.this,
							getApplicationContext().getString(R.string.server_tips), 1000);
				}
				else if(msg.what==4)
				{
					CustomToast.showToast(InputmoneyForpayActivity.this,
							getApplicationContext().getString(R.string.UnConn_tips), 1000);
				}

			}
		};
		
		/**
		 * Umeng social service passed to ShareItem when the button is in share mode.
		 */
		private UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		public static final String DESCRIPTOR = "com.umeng.share";
		
		/**
		 * Receives paymentLine results on the main thread. 9 means password-free payment is
		 * allowed, 10 means a password is needed, 2 is success, 4 and 11 carry a server message in
		 * msg.obj, 6 is a server error and 5 means no network; 3 stores an order number from
		 * msg.obj.
		 */
		Handler paymenthandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				// Every result re-enables the pay button that onClick disabled and closes the wait
				// dialog, so a failed attempt can be retried.
				ml_bn_pay.setEnabled(true);
				ml_bn_pay.setClickable(true);
				if (sd != null)
				{
					sd.dismiss();
				}
				if (msg.what == 9)// 不需要密码，有免密金额，则返回9，询问用户是否要使用免密支付
				{

					// Reuses the activity-wide builder; "是" starts the password-free request with
					// paymoney as it stands now.
					builder.setMessage("确定支付"+paymoney)
							.setCancelable(false)
							.setPositiveButton("是",
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.cancel();
											 
											pDialog =new SweetAlertDialog(InputmoneyForpayActivity.this,SweetAlertDialog.PROGRESS_TYPE);
											pDialog.setTitleText("");
											pDialog.show();
											new paymentLine("nopasspay").start();

										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener()
									{

										public void onClick(DialogInterface dialog, int id)
										{
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else if (msg.what == 10)// 不存在免密   输入支付密码
				{
					System.out.println("不存在免密");
					LayoutInflater layoutInflater = LayoutInflater.from(InputmoneyForpayActivity.this);
					  // This branch uses a local builder that shadows the field; the password view
					  // is kept in a field because the "payment" thread reads it.
					  final   View longinDialogView = layoutInflater.inflate(R.layout.payinputpaypassword, null);
					  inputpaymentpassword_edit  = (ClearEditText)longinDialogView.findViewById(R.id.inputpaymentpassword_edit);
					TextView  cancel = (TextView)longinDialogView.findViewById(R.id.cancel_btn);
					
					Button  sure = (Button)longinDialogView.findViewById(R.id.sure_btn);
					AlertDialog.Builder builder = new AlertDialog.Builder(InputmoneyForpayActivity.this).setView(longinDialogView);
					final AlertDialog alert = builder.create();
					alert.show();
					cancel.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							alert.dismiss();
							
							// Cancel sends the user to set a pay password only when the stored
							// flag equals "0"; otherwise it just reports that one exists.
							if (share.getString(SystemConstant.USERPAYPASSExtra).equals("0"))
							{

								Intent intent = new Intent(InputmoneyForpayActivity.this,
										SetPayPassword1Activity.class);
								intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
								intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
								startActivity(intent);
							}
							else
							{
								CustomToast.showToast(getApplicationContext(), "您已设置过支付密码", 1000);
							}
						}
					});
					sure.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							// An empty password keeps the dialog open; a non-empty one closes it
							// and starts the "payment" thread.
							if(inputpaymentpassword_edit.getText().toString().trim().equals(""))
							{
								CustomToast.showToast(getApplicationContext(), "请输入密码", 1000);
							}
							else
							{
								alert.dismiss();
								pDialog =new SweetAlertDialog(InputmoneyForpayActivity.this,SweetAlertDialog.PROGRESS_TYPE);
								pDialog.setTitleText("");
								pDialog.show();
								new paymentLine("payment").start();
							}
						}
					});
				}
				else if(msg.what ==11)
				{
					pDialog.dismiss();
					 ml_bn_pay.setEnabled(true);
					ml_bn_pay.setClickable(true);
					SweetAlertDialog sd = new SweetAlertDialog(InputmoneyForpayActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText((String)msg.obj);
					sd.show();
				}
				else if(msg.what==3)//获取   订单号
				{
					
					
					pDialog.dismiss();
					String orderno = (String)msg.obj;
					order.setOrder_no(orderno);
				}	
				else if(msg.what==6)//服务器出了问题
				{
					pDialog.dismiss();
					
					CustomToast.showToast(InputmoneyForpayActivity.this,
							getApplicationContext().getString(R.string.server_tips), 1000);
				}
				else if(msg.what == 2)//支付成功
				{
					pDialog.dismiss();
					// On confirm the button text becomes "晒单", which turns the next button click
					// into a share.
					pDialog = new SweetAlertDialog(InputmoneyForpayActivity.this);
					pDialog.setTitleText("支付完成")
							.setConfirmText("OK")
							.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog)
						{
							ml_bn_pay.setText("晒单");
							pDialog.dismiss();
						}
					});
					pDialog.show();
				}
				else if(msg.what==4)
				{
					pDialog.dismiss();
					
					SweetAlertDialog sd = new SweetAlertDialog(InputmoneyForpayActivity.this, SweetAlertDialog.ERROR_TYPE);
					sd.setTitleText((String)msg.obj);
					sd.show();
				}
				else if(msg.what==5)
				{
					// Message 5 can come from the "isneedpass" request, which shows only sd, so
					// pDialog may still be null here.
					if (pDialog != null)
						pDialog.dismiss();
					
					CustomToast.showToast(InputmoneyForpayActivity.this,
							"当前无网络", 1000);
				}
			}
		};

		/**
		 * Runs one payment request chosen by type1: "isneedpass" asks whether password-free
		 * payment applies, "nopasspay" pays without a password, and "payment" pays with the hashed
		 * password. The resulting code goes to paymenthandler; any other type sends what 0.
		 */
		public class paymentLine extends Thread
		{
			String  type1;
			public paymentLine(String type)
			{
				type1 = type;
			}
			@Override
			public void run()
			{
				try
				{
					Message msg = new Message();
					if (!ConnNet.isNetworkAvailable(InputmoneyForpayActivity.this))
					{
						msg.what = 5;
					}
					else
					{
						Operaton operaton = new Operaton();
						
						if (type1.equals("isneedpass"))
						{
							String[] params = { "userId", "payMoney","appId" };
							String[] values = { userid,paymoney,appid };
							String jsonResult_success = operaton.getDatafromService(
									"queryIsNeedPaypass.do", "park", params, values);
							if ("f" == jsonResult_success)
							{
								msg.what = 10;
							}
							else
							{
								// Both "flag" and "res" must equal "1" for password-free payment
								// (9); any other combination asks for a password (10).
								JSONObject jsonObj_success = new JSONObject(
										jsonResult_success);
								String flag_success = jsonObj_success.getString("flag");
								String res_success = jsonObj_success.getString("res");
								
								if (flag_success.equals("1")
										&& res_success.equals("1"))// 可免密支付
								{
									msg.what = 9;
								}
								else
								{
									msg.what = 10;
								}
							}
						}
						else if(type1.equals("nopasspay"))
						{
							String[] params = { "userId", "payMoney", "orderNu" ,"appId"};
							String[] values = {userid,paymoney,order.getOrder_no(),appid};
							String jsonResult_success = operaton.getDatafromService(
									"yuncountNoPaypass.do", "gas", params, values);
							if ("f" == jsonResult_success)
							{
								msg.what = 6;
							}
							else
							{
								JSONObject jsonObj_success = new JSONObject(
										jsonResult_success);
								String flag_success = jsonObj_success.getString("flag");
								String res_success = jsonObj_success.getString("res");
								
								// "flag" and "res" both "1" means the payment went through;
								// otherwise the server's "msg" text is shown through code 11.
								if ("1".equals(flag_success)
										&& "1".equals(res_success))// 支付成功
								{
									msg.what = 2;
								}
								else
								{
									String  msg_success = jsonObj_success
											.getString("msg");
									
									msg.obj = msg_success;
									msg.what = 11;
								}
							}
						}
						else if(type1.equals("payment"))
						{
							// The hash is MD5 over the phone string followed by the typed
							// password, so the same password gives a different digest for each
							// phone.
							String passedit =   inputpaymentpassword_edit.getText().toString().trim();
							String  jiami= phone+passedit;
							String pass1 = MD5.hexdigest(jiami);
							String[] params = { "userId", "payPass" ,"payMoney", "orderNu" ,"appId"};
							
							System.out.println(userid);
							System.out.println(paymoney);
							System.out.println(order.getOrder_no());
							String[] values = {userid,pass1,paymoney,order.getOrder_no(),appid};
							String jsonResult_success = operaton.getDatafromService(
									 "yuncountPay.do", "gas", params, values);
							if ("f" == jsonResult_success)
							{
								msg.what = 6;
							}
							else
							{
								JSONObject jsonObj_success = new JSONObject(
										jsonResult_success);
								String flag_success = jsonObj_success.getString("flag");
								String res_success = jsonObj_success.getString("res");
								 // "1"/"1" is success (2). "0"/"1" is a rejection whose server
								 // text is shown (4). Every other pair is treated as a server
								 // error (6).
								 if("1".equals(flag_success)&&"1".equals(res_success))//支付完成
								{
									msg.what = 2;
								}
								 else if("0".equals(flag_success)&&"1".equals(res_success))
								 {
									String  msg_success = jsonObj_success
											.getString("msg");
									msg.obj = msg_success;
									msg.what = 4;
								 } 
								 else
								{
									msg.what = 6;
								}
							}
						}
					}
					paymenthandler.sendMessage(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Reports the order details to the server: chosen gun, station, paymoney, the raw typed
		 * amount as orderMoney, order number and beans used. A reply of "f" sends 6; any other
		 * parsed reply leaves what at 0, which the handler only uses to close dialogs unless the
		 * account checkbox is checked.
		 */
		public  class  updateorder extends Thread
		{
			@Override
			public void run()
			{
				try
				{
					Message msg = new Message();
					if (!ConnNet.isNetworkAvailable(InputmoneyForpayActivity.this))
					{
						msg.what = 4;
					}
					else
					{
						Operaton operaton = new Operaton();
						String inputprice = mp_et_money.getText().toString().trim();
						String[]  params ={"gunId","stationId","payMoney", "orderMoney","orderNub","appId","payOilBean"};
						String[] values = {gunid,order.getGas_id(),paymoney,inputprice,order.getOrder_no(),appid,youhuiprice+""};
						String jsonResult_success = operaton.getDatafromService("updateOrderPlay2.do", "gas", params, values);
						try
						{
							if ("f".equals(jsonResult_success))
							{
								msg.what = 6;
							}
							else
							{
								JSONObject jsonObj_success = new JSONObject(
										jsonResult_success);
								String flag_success = jsonObj_success.getString("flag");
								String res_success = jsonObj_success.getString("res");
								 if("1".equals(flag_success))
								{
									 "1".equals(res_success);
								}
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					handler.sendMessage(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		
		
		/**
		 * Loads the station's guns into gases. A successful reply with at least one entry sends 1
		 * (choose from a list); an empty list or a failure flag sends 2 (manual entry); "f" sends
		 * 3.
		 */
		public class hasgun extends Thread
		{
			@Override
			public void run()
			{
				try
				{
					Message msg = new Message();
					if (!ConnNet.isNetworkAvailable(InputmoneyForpayActivity.this))
					{
						msg.what =4;
					}
					else
					{
						Operaton operaton = new Operaton();
						String[] params = { "gasStationId", "appId" };
						String[] values = { order.getGas_id(),appid };
						String jsonResult_success = operaton.getDatafromService(
								"getAllGunByStationId.do", "park", params, values);
						try
						{
							if ("f".equals(jsonResult_success))
							{
								msg.what = 3;
							}
							else
							{
								JSONObject jsonObj_success = new JSONObject(
										jsonResult_success);
								String flag_success = jsonObj_success.getString("flag");
								String res_success = jsonObj_success.getString("res");
								if ("1".equals(flag_success)
										&& "1".equals(res_success))// 请求成功
								{
									JSONArray data = jsonObj_success.getJSONArray("data");
									for (int i = 0; i < data.length(); i++)
									{
										JSONObject obj = data.getJSONObject(i);
										String box_name = obj.getString("box_name");// 罐的名字
										String gun_name = obj.getString("gun_name");// 油枪号
										String product_name = obj.getString("product_name");// 油品名称
										// This local gas shadows the station field of the same
										// name; only the gun fields are filled.
										Gas gas = new Gas();
										gas.setBox_name(box_name);
										gas.setGun_name(gun_name);
										gas.setProduct_name(product_name);
										gases.add(gas);
									}

									msg.what = gases.size() > 0 ? 1 : 2;
								}
								else
								{
									msg.what = 2;
								}
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					handler.sendMessage(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Reads the "discount" string inside the "discunt" object into discountstr. Success and
		 * failure both send 7, so on failure the handler re-parses the previous discountstr.
		 */
		public class getdiscount extends Thread
		{
			@Override
			public void run()
			{
				try
				{
					Message msg = new Message();
					if (!ConnNet.isNetworkAvailable(InputmoneyForpayActivity.this))
					{
						msg.what =4;
					}
					else
					{
						Operaton operaton = new Operaton();
						String[] params = { "gasId", "appId" };
						String[] values = { order.getGas_id(),appid };
						String jsonResult_success = operaton.getDatafromService(
								"getDiscount.do", "park", params, values);
						try
						{
							if ("f".equals(jsonResult_success))
							{
								msg.what = 3;
							}
							else
							{
								JSONObject jsonObj_success = new JSONObject(
										jsonResult_success);
								String flag_success = jsonObj_success.getString("flag");
								String res_success = jsonObj_success.getString("res");
								if ("1".equals(flag_success)
										&& "1".equals(res_success))// 请求成功
								{
									JSONObject discunt = jsonObj_success.getJSONObject("discunt");
									discountstr  = discunt.getString("discount");
									msg.what = 7;
								}
								else
								{
									msg.what = 7;
								}
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					handler.sendMessage(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * 设置支付
		 */
		private  void setdata()
		{
		 // Must run right before a payment so the order carries the latest paymoney. In list mode
		 // with no guns loaded, gunid keeps its previous value ("1" at start).
		 order.setPay_money(paymoney);
		 if(ischosegun)
		 {
			 if(gases.size()>0)
			 {
				 gunid =gases.get(selectindex).getGun_name();
			 }
		 }
		 else
		 {
			 gunid = inputgunnum_edit.getText().toString().trim();
		 }
		}
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.ml_bn_pay)
			{
				// Button text "晒单" marks a finished payment; clicking then shares instead of
				// paying again.
				if(ml_bn_pay.getText().equals("晒单"))
				{
					ShareItem  thridlogin = new ShareItem(userid,this,appid,mController);
					thridlogin.setconstant("我刚刚使用人人加油为爱车加油节省了好多钱，好东西不能独享", "人人加油", "http://www.app.example/weixin/downloadsite/gasindex.html", 
							R.drawable.shareaorder, "", "order");
					thridlogin.share();
				}
				else
				{
					String inputgun = inputgunnum_edit.getText().toString().trim();
					String inputprice = mp_et_money.getText().toString().trim();
					// Checks run in order: a gun number (manual mode only), then an amount, then a
					// payment method; the first that fails shows its toast and nothing is sent.
					if (!ischosegun&&inputgun.equals(""))
					{
						CustomToast.showToast(this.getApplicationContext(), "请输入油枪号", 1000);
					}
					else if(inputprice.equals(""))
					{
						
						CustomToast.showToast(this.getApplicationContext(), "请输入金额", 1000);
					}
					else if(!yunzhanghu_chkbtn.isChecked()&&!weixin_chkbtn.isChecked()&&!zhifubao_chkbtn.isChecked())
					{
						CustomToast.showToast(this.getApplicationContext(), "请选择支付方式", 1000);
					}
					else
					{
						// Disabled so a second tap cannot start another payment; paymenthandler,
						// handler or the payment classes enable it again.
						ml_bn_pay.setEnabled(false);
						ml_bn_pay.setClickable(false);
						
						setdata();
						if(yunzhanghu_chkbtn.isChecked())
						{
							sd = new SweetAlertDialog(this);
							sd.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
							sd.setTitleText("请稍候");
							sd.show();
							
							new  paymentLine("isneedpass").start();
							
						}
						else if(weixin_chkbtn.isChecked())
						{
							String  priceweixin = paymoney;
							try
							{
								// Converts yuan to integer cents, e.g. "113.49" gives 11349;
								// Math.round absorbs the floating error of the multiplication. If
								// parsing fails, the yuan string is passed on unchanged.
								double price1 = Double.valueOf(priceweixin)*100;
								int price2 = (int)Math.round(price1);
								priceweixin = price2+"";
							} 
							catch (Exception e)
							{
								e.getStackTrace();
							}
							weixin  wei = new weixin(this,getApplicationContext(),order.getGas_name(),order.getOrder_no(),priceweixin,paytype,appid);
							wei.pay();
						}
						else if(zhifubao_chkbtn.isChecked())
						{
							zhifubao  zhi = new zhifubao();
							// The button is handed over so zhifubao can act on it after its
							// payment flow.
							zhi.setbtn(ml_bn_pay);
							zhi.pay(this, order.getGas_name(), order.getGas_name()+"支付", paymoney, paytype, userid, order.getOrder_no(),appid);
						}
						
						// Started for every payment method, at the same time as the payment
						// request, and reads the same order number and paymoney.
						new updateorder().start();
					}
					
				}
			}
			else if (v.getId() == R.id.mp_ll_choice)
			{
				int size = gases.size();
				// Titles follow gases order, so the index which picked in the dialog is the index
				// setdata uses; with no guns the list is empty.
				final String[] guntitles = new String[size];
				for (int i = 0; i < size; i++)
				{
					String  title = gases.get(i).getGun_name()+"号油枪,"+gases.get(i).getProduct_name()+"号汽油";
					guntitles[i] = title;
				}
				Dialog alertDialog = new AlertDialog.Builder(this).setTitle("选择正确的油枪号和油品")
						.setIcon(R.drawable.app_logo_58px).setItems(guntitles, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								selectgun_txt.setText(guntitles[which]);
								selectindex = which;
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).create();
				alertDialog.show();
			}
			else if (v.getId() == R.id.topleft_imgbtn)
			{
				finish();
			} 
			else if(v.getId()==R.id.mp_ll_paychoice)
			{
				if(isshowweixin)
				{
					isshowweixin = false;
					
					weixinlayout.setVisibility(View.GONE);
					updown_img.setImageResource(R.drawable.arrow_down);
				}
				else
				{
					isshowweixin = true;
					weixinlayout.setVisibility(View.VISIBLE);
					updown_img.setImageResource(R.drawable.arrow_up);
				}
			}

		}
		
		private TextWatcher textWatcher = new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Every edit recomputes the payable amount in the current bean mode. Non-empty
				// text enables paying even if it fails to parse; empty text resets the button,
				// shows ¥0.0 and disables it.
				String input = mp_et_money.getText().toString().trim();
				if (!input.equals(""))
				{
					if(isyouhui)
						detailyouhui(input);
					else
						noyouhui();
					
					 
					ml_bn_pay.setEnabled(true);
				}
				else
				{
					ml_bn_pay.setText("去买单");
					
					mp_tv_money.setText("¥"+0.0);
					ml_bn_pay.setEnabled(false);
				}
			}
		};
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Back first closes a visible pDialog and only finishes the activity when none is
				// showing; returning true consumes the key.
				if(pDialog!=null&&pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				else
					finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
