/*
 * Shows one gas station's details, lets the user pay or report conditions there, and keeps them
 * current. onCreate reads the station from the launching intent, builds the views and a five-page
 * price pager, then starts two background loads. One loads area market prices and the other loads
 * station details, and each fills shared lists or station fields before posting a code to
 * mhandler, which updates the views on the main thread. The report dialog and the order thread
 * post their results to the same handler. Ticking a checkbox in the report dialog records the
 * choice in string fields that the report request reads.
 */
package com.bratator.igas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.mapapi.SDKInitializer;
import com.bratator.activities.InputmoneyForpayActivity;
import com.bratator.activity.useractivities.UserLoginActivity;
import com.bratator.comment.CommentListActivity;
import com.bratator.entity.ConnNet;
import com.bratator.entity.GasOrder;
import com.bratator.entity.GasStation;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.igas.entity.MyLocation_simple;
import com.bratator.igas.entity.MyViewPageAdapter;
import com.bratator.navi.InitNavi;
import com.bratator.utils.JsonUtils;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.weights.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own click and checked-change listener, so onClick and onCheckedChanged tell
 * their sources apart by view identity or id.
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class GasStationDetailsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView topcenter, gasNameText,  location_gasAddressText, gasStoreText, Navi_gasNameText;
	private ImageButton topleft_imgbtn;
	private ImageView shopping_view, toilet_view, yinlian_view,oilcard_view,recharge_view,quancun_view;
	private TextView marketPrice_98, marketPrice_0, marketPrice_90, guapaiPrice_0, guapaiPrice_90, guapaiPrice_98, renrenPrice_0, renrenPrice_90, renrenPrice_98;
	private TextView oilTV,oilTV_0, oilTV_90, oilTV_95, oilTV_98;
	private TextView marketPrice, marketPrice_95, guapaiPrice, guapaiPrice_95, renrenPrice, renrenPrice_95, gasBusyText;
	private TextView fuwu_txt,zhiliang_txt,huanjing_txt;
	private InitNavi initNavi;
	private ViewPager mPager;
	private List<View> listViews;// Tab页面列表
	private List<View> dots;//小圆点图标
	private RatingBar room_ratingbar;
	private LinearLayout paymoneyLL,tips_layout,commentLL;
	private RelativeLayout invoiceRL;
	private MyLocation_simple ms;
	private ImageView payIV;
	private TextView payTV,reportTV;
	private String appid;
	// The report dialog opened by creatDialog; the 293 and 294 handler branches dismiss it once
	// the report request answers.
	AlertDialog alert;

	// These boxes are looked up again each time the report dialog is built, so they always refer
	// to the dialog now open.
	CheckBox green_state_checkBox, orange_state_checkBox, red_state_checkBox, zero_checkBox, checkBox_90, checkBox_92_93, checkBox_95_97, checkBox_98;

	/** 我的加油站信息 */
	GasStation gasStation;
	// Holds the most recently created instance and is set in onCreate.
	public static GasStationDetailsActivity mGasStationDetails;
	// Reused for the order progress dialog and for the order-failure dialog in the handler.
	SweetAlertDialog pDialog = null;
	boolean favorite = false;//收藏
	// Filled by the order thread on success and sent to the payment screen from handler branch 4.
	private GasOrder gasorder = new GasOrder();
	private SharedPreferences pref;
	private String province;
	private String gasStaionName = "";
	// Market prices as name/price maps, added to by the updateMarkerPrice thread and read by
	// handler branch 112.
	private List<Map<String, String>> oils = new ArrayList<Map<String,String>>();
	// Posted station prices in the same form, added to by the getGuapaiPrice thread and read by
	// handler branch 113.
	private List<Map<String, String>> guapaioils = new ArrayList<Map<String,String>>();

	// Each worker thread posts one message code here, so all view changes run on the main thread.
	// The code 4 means an order was created, 2 an order failed, 3 no network, 293 a report was
	// accepted, 294 a report was refused, 296 login is needed, 112 market prices arrived and 113
	// station details arrived. A message whose what stayed 0 matches no branch and changes
	// nothing.
	final Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			// The intent carries the station, the filled order, the user id and the app id to the
			// amount-entry screen.
			if(msg.what == 4) {//订单创建成功，进入支付
				Intent intent = new Intent(GasStationDetailsActivity.this,InputmoneyForpayActivity.class);
				intent.putExtra("gasstation", gasStation);
				intent.putExtra("order", gasorder);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}else if(msg.what == 2) {
				pDialog = new SweetAlertDialog(GasStationDetailsActivity.this);
				pDialog.setTitleText("油不存在");
				pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);

				pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						pDialog.dismiss();
					}
				});
				pDialog.show();
			}else if(msg.what == 3) {
				CustomToast.showToast(GasStationDetailsActivity.this, "当前无网络，请检查网络", 1000);
			}//上报的信息
			else if (msg.what == 293)
			{
				//判断忙碌状态
				if (busyState.equals("1"))
				{
					// busyState holds the choice that was just reported, "1" to "3", taken from
					// the dialog checkboxes.
					gasBusyText.setText("空闲");
				}
				else if (busyState.equals("2"))
				{
					gasBusyText.setText("较忙");
				}
				else if (busyState.equals("3"))
				{
					gasBusyText.setText("繁忙");
				}

				//输出兹在库存
				if (comment != null && !comment.equals(""))
				{
					// comment is the comma list of grades sent with the report, for example
					// "92,93,98,", so the text shown is that list followed by the sold-out note.
					gasStoreText.setText(comment + "#汽油售罄");
				}
				else
				{
					gasStoreText.setText("充足");
				}


				alert.dismiss();
				SweetAlertDialog sd = new SweetAlertDialog(GasStationDetailsActivity.this, SweetAlertDialog.SUCCESS_TYPE);
				String titlestr = "上报成功";
				// reportBean and the other reward fields hold whatever strings the report thread
				// stored. org.json returns a JSON null as the text "null", and in that case the
				// points reward is shown instead of the bean reward.
				if (!reportBean.trim().equals("null"))
				{
					titlestr += ",系统奖励您" + reportBean + "个油豆";
				}
				else
				{
					titlestr += ",系统奖励您" + reportJifen + "个积分";
				}
				sd.setTitleText(titlestr);
				sd.show();
			}
			else if (msg.what == 294)
			{
				alert.dismiss();
				SweetAlertDialog sd = new SweetAlertDialog(GasStationDetailsActivity.this, SweetAlertDialog.WARNING_TYPE);
				String titlestr = "您今日已达到上报限数";
				sd.setTitleText(titlestr);
				sd.show();
			}
			else if (msg.what == 296)
			{
				Intent login = new Intent(GasStationDetailsActivity.this, UserLoginActivity.class);
				login.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(login);
			}
			else if (msg.what == 112)
			{
				// A grade name of "92" or "93" goes to the same slot, as does "95" or "97". Names
				// that match no slot are ignored, and a later entry with the same name overwrites
				// an earlier one.
				for (int i = 0; i < oils.size(); i++) {
					Map<String, String> map = oils.get(i);
					String name = map.get("name");
					String price = map.get("price");
					if(name.equals("92") || name.equals("93")) {
						marketPrice.setText("￥"+price);
					}
					if(name.equals("95") || name.equals("97")) {
						marketPrice_95.setText("￥"+price);
					}
					if(name.equals("0")) {
						marketPrice_0.setText("￥"+price);
					}
					if(name.equals("98")) {
						marketPrice_98.setText("￥"+price);
					}
					if(name.equals("90")) {
						marketPrice_90.setText("￥"+price);
					}
				}
			}
			else if (msg.what == 113)
			{
				//设置繁忙状态
				String howBusy=gasStation.getHow_busy();
				if(howBusy!=null&&!howBusy.equals("")){
					// how_busy may hold several comma-separated values, and only the first is
					// shown; "2,1,3" gives the "较忙" text. A value other than 1, 2 or 3 leaves the
					// text unchanged.
					String newhowBusy = howBusy.split(",")[0];
					if (newhowBusy.equals("1")) {
						gasBusyText.setText("空闲");
					} else if (newhowBusy.equals("2")) {
						gasBusyText.setText("较忙");
					} else if (newhowBusy.equals("3")) {
						gasBusyText.setText("繁忙");
					}
				}
				//设置库存
				String gasStore = gasStation.getGasStore();
				if (gasStore != null && !gasStore.equals("")&&!gasStore.equals("null")) {
					// Only the part before the first comma is shown. "92,93" shows "92#汽油售罄",
					// while ",92" gives an empty first part and shows "充足".
					String newgasStore = gasStore.split(",")[0];
					if (!newgasStore.equals("")) {
						gasStoreText.setText(newgasStore
								+ "#汽油售罄");
					} else {
						gasStoreText.setText("充足");
					}
				} else {
					gasStoreText.setText("充足");
				}
				for (int i = 0; i < guapaioils.size(); i++) {
					Map<String, String> map = guapaioils.get(i);
					String name = map.get("name");
					String price = map.get("price");
					if(name.equals("92") || name.equals("93")) {
						guapaiPrice.setText("￥"+price);
						// The second price is the posted price times 0.97, computed as a double
						// and shown unrounded. A posted price of "8" shows about 7.76, and a
						// non-numeric price throws NumberFormatException here.
						float price1 = Float.parseFloat(price);
						renrenPrice.setText("￥"+(price1 * 0.97));
					}
					if(name.equals("95") || name.equals("97")) {
						guapaiPrice_95.setText("￥"+price);
						float price1 = Float.parseFloat(price);
						renrenPrice_95.setText("￥"+(price1 * 0.97));
					}
					if(name.equals("0")) {
						guapaiPrice_0.setText("￥"+price);
						float price1 = Float.parseFloat(price);
						renrenPrice_0.setText("￥"+(price1 * 0.97));
					}
					if(name.equals("98")) {
						guapaiPrice_98.setText("￥"+price);
						float price1 = Float.parseFloat(price);
						renrenPrice_98.setText("￥"+(price1 * 0.97));
					}
					if(name.equals("90")) {
						guapaiPrice_90.setText("￥"+price);
						float price1 = Float.parseFloat(price);
						renrenPrice_90.setText("￥"+(price1 * 0.97));
					}
				}
			}
		};
	};
	//上报奖励
	String reportMoney="0";
	// The reward strings are written by the report thread just before it posts 293, and the 293
	// branch reads them after that.
	String reportJifen="0";
	String reportBean="0";
	// Read from preferences in initData and again in onResume when still empty. An empty value
	// sends payment, invoices and reports to the login screen.
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The map SDK is initialized with the application context before any location or layout
		// work that may use it.
		SDKInitializer.initialize(getApplicationContext());
		
		ms = new MyLocation_simple(getApplicationContext());		
		//初始化定位信息
		ms.getMyLocatonInfo();
		
		// requestWindowFeature must come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化要显示的加油站的信息
		mGasStationDetails = this;
		appid=SystemConstant.GASAPPID;
		
		setContentView(R.layout.gasstation_details2);

		// The order matters. initData loads gasStation, which findViews reads right away, and
		// bindViews needs the views found before it. The price loads run last because their
		// handler branches write to TextViews made in InitViewPager.
		initData();// 初始化数据

		findViews();// 绑定控件

		InitViewPager();

		bindViews();// 绑定数据

		setListener();//监听

		updateMarkerPrice();
		getGuapaiPrice();
	}
	@Override
	protected void onResume() {
		super.onResume();

		//获取userid
		if (userid == null || userid.equals(""))
		{
			// When the login screen was opened from here, returning to this screen picks up the
			// stored user id, so a new tap can proceed without restarting the activity.
			SharePerfermanceString share = new SharePerfermanceString(getApplicationContext(),appid);
			userid = share.getString(SystemConstant.USERIDNAMEExtra);
		}
	}
	/**
	 * 初始化数据
	 */
	private void initData() {

		// 获取userid
		SharePerfermanceString share = new SharePerfermanceString(this,SystemConstant.GASAPPID);
		userid = share.getString(SystemConstant.USERIDNAMEExtra);
		
		System.out.println("userid+" + userid);

		String type = getIntent().getStringExtra("type");

		// The station comes from the intent extra named "gasstaion". Many later calls use it
		// directly, so this screen expects that extra to be present.
		gasStation = (GasStation) getIntent().getParcelableExtra("gasstaion");

		// The saved province is sent to the market price request and defaults to an empty string.
		pref=getSharedPreferences("province", MODE_PRIVATE);
		province=pref.getString("province", "");

		initNavi = new InitNavi(this);
	}

	/**
	 * 使用findViewById()方法把布局文件中相应的View取出
	 */
	private void findViews() {
		topcenter = (TextView) findViewById(R.id.topcenter_txt);
		topcenter.setText("加油站详情");
		topleft_imgbtn = (ImageButton) findViewById(R.id.topleft_imgbtn);

		gasNameText = (TextView) findViewById(R.id.gasName);
		// Text comes straight from the station object, so null fields leave these views empty.
		gasNameText.setText(gasStation.getGas_name());
		huanjing_txt= (TextView) findViewById(R.id.huanjing_txt);
		huanjing_txt.setText(gasStation.getStation_enviroment());
		fuwu_txt= (TextView) findViewById(R.id.fuwu_txt);
		fuwu_txt.setText(gasStation.getStation_service());
		zhiliang_txt= (TextView) findViewById(R.id.zhiliang_txt);
		zhiliang_txt.setText(gasStation.getStation_quality());

		room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
		tips_layout= (LinearLayout) findViewById(R.id.tips_layout);
		shopping_view = (ImageView) findViewById(R.id.shopping_view);
		toilet_view = (ImageView) findViewById(R.id.toilet_view);
		yinlian_view = (ImageView) findViewById(R.id.yinlian_view);
		oilcard_view = (ImageView) findViewById(R.id.oilcard_view);
		recharge_view = (ImageView) findViewById(R.id.recharge_view);
		quancun_view = (ImageView) findViewById(R.id.quancun_view);

		location_gasAddressText = (TextView) findViewById(R.id.location);
		Navi_gasNameText = (TextView) findViewById(R.id.Navi);
		location_gasAddressText.setText(gasStation.getGas_addr());
		commentLL = (LinearLayout) findViewById(R.id.gd_ll_comment);
		paymoneyLL = (LinearLayout) findViewById(R.id.gd_ll_paymoney);
		payIV = (ImageView) findViewById(R.id.gd_iv_pay);
		payTV = (TextView) findViewById(R.id.gd_tv_pay);
		reportTV = (TextView) findViewById(R.id.gd_tv_report);
		invoiceRL = (RelativeLayout) findViewById(R.id.gd_rl_invoice);

		gasBusyText = (TextView) findViewById(R.id.gd_tv_busy);
		gasStoreText = (TextView) findViewById(R.id.gd_tv_store);
	}

	/**
	 * 初始化Tab"加油"的ViewPager标签
	 */
	@SuppressLint("InflateParams")
	private void InitViewPager() {

		mPager = (ViewPager) findViewById(R.id.vPager);
		dots = new ArrayList<View>();
		//取得小圆点的图标
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		dots.add(findViewById(R.id.v_dot3));
		dots.add(findViewById(R.id.v_dot4));

		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setVisibility(View.VISIBLE);
		}
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// Each inflated page has the same child ids, so the price fields are found per page below.
		// The labels set here decide which grade each page shows.
		View page92 = mInflater.inflate(R.layout.oil_92, null);
		View page95 = mInflater.inflate(R.layout.oil_90, null);
		View page90 = mInflater.inflate(R.layout.oil_95, null);
		View page98 = mInflater.inflate(R.layout.oil_0, null);
		View page0 = mInflater.inflate(R.layout.oil_98, null);

		// Handler branches 112 and 113 write to these page-specific fields, so each grade's prices
		// appear on its own page.
		marketPrice = (TextView) page92.findViewById(R.id.marketPrice);
		guapaiPrice = (TextView) page92.findViewById(R.id.guapaiprice);
		renrenPrice = (TextView) page92.findViewById(R.id.renrenprice);
		oilTV = (TextView) page92.findViewById(R.id.oilTV);
		oilTV.setText("92#");

		marketPrice_95 = (TextView) page95.findViewById(R.id.marketPrice);
		guapaiPrice_95 = (TextView) page95.findViewById(R.id.guapaiprice);
		renrenPrice_95 = (TextView) page95.findViewById(R.id.renrenprice);
		oilTV_95 = (TextView) page95.findViewById(R.id.oilTV);
		oilTV_95.setText("95#");

		marketPrice_90 = (TextView) page90.findViewById(R.id.marketPrice);
		guapaiPrice_90 = (TextView) page90.findViewById(R.id.guapaiprice);
		renrenPrice_90 = (TextView) page90.findViewById(R.id.renrenprice);
		oilTV_90 = (TextView) page90.findViewById(R.id.oilTV);
		oilTV_90.setText("90#");

		marketPrice_98 = (TextView) page98.findViewById(R.id.marketPrice);
		guapaiPrice_98 = (TextView) page98.findViewById(R.id.guapaiprice);
		renrenPrice_98 = (TextView) page98.findViewById(R.id.renrenprice);
		oilTV_98 = (TextView) page98.findViewById(R.id.oilTV);
		oilTV_98.setText("98#");

		marketPrice_0 = (TextView) page0.findViewById(R.id.marketPrice);
		guapaiPrice_0 = (TextView) page0.findViewById(R.id.guapaiprice);
		renrenPrice_0 = (TextView) page0.findViewById(R.id.renrenprice);
		oilTV_0 = (TextView) page0.findViewById(R.id.oilTV);
		oilTV_0.setText("0#");

		// The order of the pages in the pager matches dots 0 to 4, which MyPageChangeListener
		// updates by position.
		listViews.add(page92);
		listViews.add(page95);
		listViews.add(page90);
		listViews.add(page98);
		listViews.add(page0);

		MyViewPageAdapter myadpter = new MyViewPageAdapter(listViews);
		mPager.setAdapter(myadpter);
		mPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 *绑定数据和刷新页面
	 */
	private void bindViews() {

		// Each feature icon becomes visible only when its flag is exactly "1". The first four
		// checks call equals on the field, while the last two compare from "1" and so accept null.
		if (gasStation.getHas_market().equals("1")) {
			shopping_view.setVisibility(View.VISIBLE);
		}

		if (gasStation.getHas_wc().equals("1")) {
			toilet_view.setVisibility(View.VISIBLE);
		}
		if (gasStation.getHas_union_pay().equals("1")) {
			yinlian_view.setVisibility(View.VISIBLE);
		}
		if (gasStation.getHas_oil_card().equals("1")) {
			oilcard_view.setVisibility(View.VISIBLE);
		}
		if ("1".equals(gasStation.getHas_oil_card_load()) ){
			recharge_view.setVisibility(View.VISIBLE);
		}
		if ("1".equals(gasStation.getHas_oil_card_recharge())){
			quancun_view.setVisibility(View.VISIBLE);
		}

		//加油站是否可用
		if(gasStation.getGas_status().equals("1")) {
			// Only a station whose status is "1" gets a clickable payment area with the red icon
			// and text. Any other status disables the area and greys it.
			paymoneyLL.setEnabled(true);
			payIV.setImageResource(R.drawable.pay_icon);
			payTV.setTextColor(Color.RED);
		}else{
			paymoneyLL.setEnabled(false);
			payIV.setImageResource(R.drawable.pay_icon_grey);
			payTV.setTextColor(Color.GRAY);
		}

		//加油站星级评价
		try {
			// A whole-number rating such as "4" gives four stars. Non-numeric text such as "4.5",
			// or a null value, throws here and the rating falls back to 0.
			int num = Integer.valueOf(gasStation.getComment_star());
			room_ratingbar.setRating((float) num);
		} catch (Exception e) {
			room_ratingbar.setRating(0);
			e.getStackTrace();
		}

	}
	private void setListener() {
		topleft_imgbtn.setOnClickListener(this);
		tips_layout.setOnClickListener(this);
		Navi_gasNameText.setOnClickListener(this);
		paymoneyLL.setOnClickListener(this);
		reportTV.setOnClickListener(this);
		invoiceRL.setOnClickListener(this);
		commentLL.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// finish() does not return, so the switch below still runs. The back button's id matches
		// no case there.
		if (v == topleft_imgbtn ) {

			finish();
		}
		switch (v.getId()) {
		case R.id.Navi:
			//路径规划
			initNavi.routeplanToNavi(gasStation,ms);
			break;
		case R.id.tips_layout:
			//弹窗
			LayoutInflater factorynotice = LayoutInflater.from(GasStationDetailsActivity.this);
			final View longinDialogView = factorynotice.inflate(R.layout.detailstip_dialog, null);
			AlertDialog.Builder  builder = new AlertDialog.Builder(GasStationDetailsActivity.this).setView(longinDialogView);
			// This local dialog only shows the tip layout. It is separate from the field alert
			// that the report branches dismiss.
			AlertDialog alert=builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
			break;
		case R.id.gd_tv_report://手动上报
			creatDialog(gasStation);
			break;
		case R.id.gd_rl_invoice://生成发票
			// An invoice needs a logged-in user. Without a user id the login screen opens with the
			// app id so the user can sign in first.
			if (userid == null || userid.equals(""))
			{
				Intent intent = new Intent(GasStationDetailsActivity.this, UserLoginActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}
			else
			{
				Intent intent=new Intent(GasStationDetailsActivity.this,AddBillActivity.class);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}
			break;
			case R.id.gd_ll_comment://点评，相关评论
				Intent intent=new Intent(GasStationDetailsActivity.this,CommentListActivity.class);
				intent.putExtra("gasId", gasStation.getId());
				startActivity(intent);
				break;
			case R.id.gd_ll_paymoney: //创建订单并支付
			// Creating an order also needs a user id. The progress dialog is shown before the
			// thread starts, and the thread ends by posting code 4, 2 or 3 to the handler.
			if (userid == null || userid.equals("")) {
				Intent login = new Intent(GasStationDetailsActivity.this, UserLoginActivity.class);
				login.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(login);
			}else{
				pDialog = new SweetAlertDialog(GasStationDetailsActivity.this,SweetAlertDialog.PROGRESS_TYPE);
				pDialog.setTitleText("请稍后");
				pDialog.show();
				new updateorder().start();
			}

			break;
		default:
			break;
		}
	}
	// Posts 113 only when both flag and res are 1. On an "f" result or bad JSON the message keeps
	// what 0 and the handler ignores it.
	private void getGuapaiPrice() {
	new Thread(new Runnable() {

		@Override
		public void run() {

			Message msg = new Message();
			String[] param = {"gasStationId", "appId"};
			String value[] = {gasStation.getId(),appid};
			Operaton op = new Operaton();
			String result = op.getDatafromService("Park", "getStationDetail.do",
					"gas", param, value);

			// A result of "f" is the request helper's failure marker and is only logged.
			if (result.equals("f")) {
				Log.e("---------->>>>连接", "服务器连接失败");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(result);
					int res = jsonObj.getInt("res");
					if (jsonObj.getInt("flag") == 1) {// 请求到了数据
						if (res == 1) {// json成功解析到数据
							//设置忙碌情况
							JSONArray jsonArr = jsonObj.getJSONArray("station");
							// Each entry in station overwrites how_busy and the store text, so the
							// last entry's values are the ones handler 113 shows.
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject obj = jsonArr.getJSONObject(i);
								String howbusy = obj.getString("how_busy");
								gasStation.setHow_busy(howbusy);
								Log.e("===========>>>>>howbusy", howbusy);
								Log.e("==========>>>结果1", gasStation.getHow_busy());
								String gasStore = obj.getString("last_comment");
								gasStation.setGasStore(gasStore);
							}
							// Every posted price is added to guapaioils, which handler 113 then
							// reads on the main thread after this message arrives.
							JSONArray json = jsonObj.getJSONArray("gas");
							for (int j = 0; j < json.length(); j++) {
								JSONObject obj = json.getJSONObject(j);
								String name = obj.getString("gas_name");
								String price = obj.getString("gas_price");
								Map<String, String> oil = new HashMap<String, String>();
								oil.put("name", name);
								oil.put("price", price);
								guapaioils.add(oil);
							}
							msg.what = 113;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The message is sent whether or not loading worked, with what left at 0 on failure.
			mhandler.sendMessage(msg);
			}
		}).start();

	}

	//更新标记油价
	private void updateMarkerPrice() {
		// Posts 112 for the union price list of the saved province.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();
				// The parameter name is sent exactly as written here.
				String[] param = {"paovince"};
				String value[] = {province};
				Operaton op = new Operaton();
				String result = op.getDatafromService("Park", "getUnionGasPrice.do",
						"gas", param, value);
				if (result.equals("f")) {
					Log.e("---------->>>>连接", "服务器连接失败");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result);
						int res = jsonObj.getInt("res");
						if (jsonObj.getInt("flag") == 1) {// 请求到了数据
							if (res == 1) {// json成功解析到数据
								JSONArray jsonArr = jsonObj.getJSONArray("data");
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject obj = jsonArr.getJSONObject(i);
									String name = obj.getString("product_name");
									String price = obj.getString("product_price");
									Map<String, String> oil = new HashMap<String, String>();
									oil.put("name", name);
									oil.put("price", price);
									oils.add(oil);
									// what is set inside the loop, so an empty data array leaves
									// it at 0 and the handler does nothing.
									msg.what = 112;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mhandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 手动加弹窗
	 * @param gasStation 选择的对象
	 */
	private void creatDialog(final GasStation gasStation)
	{
		// The busy choice and the grade strings are reset for each new dialog, whose boxes all
		// start unticked.
		busyState = "";
		gas_92_93 = gas_95_97 = gas_0 = gas_98 = gas_90 = "";

		// A new view is inflated for every dialog, so each report starts from fresh checkboxes,
		// matching the reset fields above.
		final LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.my_dialog_view, null);
		Button reportGetReward = (Button) view.findViewById(R.id.reportGetReward);
		green_state_checkBox = (CheckBox) view.findViewById(R.id.green_state_checkBox);
		orange_state_checkBox = (CheckBox) view.findViewById(R.id.orange_state_checkBox);
		red_state_checkBox = (CheckBox) view.findViewById(R.id.red_state_checkBox);

		checkBox_92_93 = (CheckBox) view.findViewById(R.id.checkBox_92_93);
		checkBox_95_97 = (CheckBox) view.findViewById(R.id.checkBox_95_97);
		checkBox_98 = (CheckBox) view.findViewById(R.id.checkBox_98);
		zero_checkBox = (CheckBox) view.findViewById(R.id.zero_checkBox);
		checkBox_90 = (CheckBox) view.findViewById(R.id.checkBox_90);

		// This activity listens to all eight boxes, and onCheckedChanged turns each tick into a
		// value in busyState or one of the grade fields.
		green_state_checkBox.setOnCheckedChangeListener(this);
		orange_state_checkBox.setOnCheckedChangeListener(this);
		red_state_checkBox.setOnCheckedChangeListener(this);

		checkBox_92_93.setOnCheckedChangeListener(this);
		checkBox_95_97.setOnCheckedChangeListener(this);
		checkBox_98.setOnCheckedChangeListener(this);
		zero_checkBox.setOnCheckedChangeListener(this);
		checkBox_90.setOnCheckedChangeListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
		// The field keeps the dialog so the handler can dismiss it after the request answers.
		alert = builder.create();
		alert.show();

		reportGetReward.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendMyReport(gasStation);
			}
		});
	}

	// comment is rebuilt from the grade fields on each submit and read again by handler 293. The
	// grade fields are set and cleared by onCheckedChanged.
	private String comment = "";
	private String busyState = "";
	private String gas_92_93 = "";
	private String gas_95_97 = "";
	private String gas_0 = "";
	private String gas_98 = "";
	private String gas_90 = "";
	/**
	 * 发送上报信息
	 */
	private void sendMyReport(final GasStation gasStation)
	{
		// The grades are joined in a fixed order no matter which was ticked first. Ticking 98 and
		// then 92/93 gives "92,93,98,".
		comment = gas_92_93 + gas_95_97 + gas_0 + gas_98 + gas_90;
		// A report needs at least a busy level or one sold-out grade, and nothing is sent
		// otherwise.
		if (comment.length() == 0 && busyState.length() == 0){
			Toast.makeText(this, "请输入上报内容", Toast.LENGTH_SHORT).show();
		}
		else{
			System.out.println(comment);
			//发送
			if (!userid.equals("")){
				// The request runs off the main thread, and its result comes back to the main
				// thread only through handler codes 293 and 294.
				new Thread(new Runnable() {
					@Override
					public void run()
					{
						System.out.println("sendMyReport-------------");
						// The grade list goes in content and the busy level in commentStar, both
						// joined into the query string as they are.
						String httpUrl = "https://www.parking-app.example/Park/m/gas/insertPingFeng.do?commentType=2" +
											"&gasStationId=" +
											 gasStation.getId() + "&content=" + comment
										+ "&commentStar=" + busyState
										+ "&userId=" + userid
										+ "&appId=" + appid;
						// The response must be JSON with string res and flag fields. A parse
						// failure is only printed, so no message is posted and the dialog stays
						// open.
						String result = JsonUtils.request(httpUrl);
						System.out.println("result-------------" + result);
						try {
							JSONObject obj = new JSONObject(result);
							String res = obj.getString("res");
							String flag = obj.getString("flag");
							//调用上报成功
							Message msg = new Message();
							// The reward strings are stored before the message is sent, so handler
							// 293 reads values that are already set.
							if (res.equals("1") && flag.equals("1")){
								reportMoney = obj.getString("money");
								reportJifen = obj.getString("jifen");
								reportBean = obj.getString("bean");
								msg.what = 293;
							}
							else{
								msg.what = 294;
							}
							mhandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else{
				// With no user id, code 296 opens the login screen through the handler.
				Message msg = new Message();
				msg.what = 296;
				mhandler.sendMessage(msg);

			}
		}

	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The three busy boxes work as a single choice. Ticking one unticks the other two, which
		// clears the choice and greys the box.
		if (buttonView == green_state_checkBox) {
			if (isChecked) {
				green_state_checkBox.setButtonDrawable(R.drawable.red_dot);
				// Unticking a sibling calls this method again with isChecked false, and that sets
				// busyState to "". The new level is therefore assigned only after both siblings
				// are unticked, so it is not wiped out.
				orange_state_checkBox.setChecked(false);
				red_state_checkBox.setChecked(false);
				busyState = "1";
			} else {
				busyState = "";
				green_state_checkBox.setButtonDrawable(R.drawable.check_gray);
			}
		} else if (buttonView == orange_state_checkBox) {
			if (isChecked) {
				orange_state_checkBox.setButtonDrawable(R.drawable.red_dot);
				green_state_checkBox.setChecked(false);
				red_state_checkBox.setChecked(false);
				busyState = "2";
			} else {
				busyState = "";
				orange_state_checkBox.setButtonDrawable(R.drawable.check_gray);
			}
		} else if (buttonView == red_state_checkBox) {
			if (isChecked) {
				red_state_checkBox.setButtonDrawable(R.drawable.red_dot);
				orange_state_checkBox.setChecked(false);
				green_state_checkBox.setChecked(false);
				busyState = "3";
			} else {
				busyState = "";
				red_state_checkBox.setButtonDrawable(R.drawable.check_gray);
			}
		}
		
		else if (buttonView == checkBox_92_93) {
			if (isChecked) {
				// Each grade adds its own piece with a trailing comma, and the pieces join into
				// comment in sendMyReport. Unticking a box clears only that box's piece.
				gas_92_93 = "92,93,";
				checkBox_92_93.setButtonDrawable(R.drawable.default1);
			} else {
				gas_92_93 = "";
				checkBox_92_93.setButtonDrawable(R.drawable.setto_default);
			}

		} else if (buttonView == checkBox_95_97) {
			if (isChecked) {
				gas_95_97 = "95,97,";
				checkBox_95_97.setButtonDrawable(R.drawable.default1);
			} else {
				gas_95_97 = "";
				checkBox_95_97.setButtonDrawable(R.drawable.setto_default);
			}

		} else if (buttonView == checkBox_98) {
			if (isChecked) {
				gas_98 = "98,";
				checkBox_98.setButtonDrawable(R.drawable.default1);
			} else {
				gas_98 = "";
				checkBox_98.setButtonDrawable(R.drawable.setto_default);
			}

		} else if (buttonView == zero_checkBox) {
			if (isChecked) {
				gas_0 = "0,";
				zero_checkBox.setButtonDrawable(R.drawable.default1);
			} else {
				gas_0 = "";
				zero_checkBox.setButtonDrawable(R.drawable.setto_default);
			}

		} else if (buttonView == checkBox_90) {
			if (isChecked) {
				gas_90 = "90,";
				checkBox_90.setButtonDrawable(R.drawable.default1);
			} else {
				gas_90 = "";
				checkBox_90.setButtonDrawable(R.drawable.setto_default);
			}
		}
	}
	/**
	 * Tab页切换事件处理
	 *
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/** 保存老的位置信息 */
		private int oldPosition = 0;

		/**
		 * oldPosition starts at 0, matching the first page shown. Each selection restores the old
		 * dot and marks the new one, so exactly one dot is grey after any page change.
		 */
		@Override
		public void onPageSelected(int position) {

			// 原来的点恢复为白色
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_white);

			// 当前的点设为灰色
			dots.get(position).setBackgroundResource(R.drawable.dot_grey);

			// 记录新的位置
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

    // Requests a new order for this user and station and posts 4 on success, 2 on refusal or a
    // parse error, and 3 when there is no network.
    class updateorder extends Thread {
        public void run() {
        	pDialog.dismiss();
    		Message msg = new Message();
    		Operaton operaton = new Operaton();
    		// The network check runs before any request, so being offline gives code 3 without a
    		// call to the server.
    		if (ConnNet.isNetworkAvailable(GasStationDetailsActivity.this)) {
    			String[] params = {"userId","gasId","appId"};
    			String values[] = {userid,gasStation.getId(),appid};
    			String jsonResult_success = operaton.getDatafromService("scanCreatOrderPlay2.do", "gas",
    					params, values);
    			try {
    				// A result of "f" skips parsing, so what stays 0 and the handler shows
    				// nothing.
    				if (!jsonResult_success.equals("f")) {
    					JSONObject jsonObj_success = new JSONObject(jsonResult_success);
    					String flag_success = jsonObj_success.getString("flag");
    					String res_success = jsonObj_success.getString("res");
    					if (flag_success.equals("1") && res_success.equals("1")) {

    						// The order id, order number, station name and beans from the response
    						// go into gasorder, along with this station's id, before code 4 sends
    						// it to the payment screen.
    						String orderid = jsonObj_success.getString("orderId");
    						String ordernub = jsonObj_success.getString("orderNub");
    						gasStaionName = jsonObj_success.getString("gasStaionName");
    						String oilbeans = jsonObj_success.getString("oilbeans");
    						gasorder.setOilbeans(oilbeans);
    						gasorder.setOrder_no(ordernub);
    						gasorder.setId(orderid);
    						gasorder.setGas_name(gasStaionName);
    						gasorder.setGas_id(gasStation.getId());
    						msg.what = 4;
    					} else {
    						msg.what = 2;
    					}
    				}
    			} catch (Exception e) {
    				// Any exception, such as a missing JSON field, is treated the same as a
    				// refused order.
    				msg.what = 2;
    			}
    		}else {
    			msg.what = 3;
    		}
    		// Only one message is sent per order attempt, on whichever path was taken.
    		mhandler.sendMessage(msg);
        }
    }
}
