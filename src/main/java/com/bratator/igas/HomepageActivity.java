/*
 * Runs the home screen of a fuel-station finder built on a Baidu map, with a side menu, a sliding
 * station list and scan-to-pay. onCreate sets up the map and starts a one-shot location request.
 * The location callback stores the device position and city, then starts CooperCityThread.
 * temphandler uses that thread's answer to load stations either from the app server
 * (getGasStationInfo) or from a Baidu keyword search (geibaidu). Both loaders write the shared
 * gasStations field on a worker thread and then post code 291 to mhandler, which rebuilds the list
 * adapter and calls addOverLays to draw markers. Marker taps open an info window whose report and
 * pay actions start more worker threads; their results come back to mhandler and handler on the
 * main thread.
 */
package com.bratator.igas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.bratator.ResideMenu.view.ResideMenu;
import com.bratator.ResideMenu.view.ResideMenu.OnMenuListener;
import com.bratator.ResideMenu.view.ResideMenuInfo;
import com.bratator.ResideMenu.view.ResideMenuItem;
import com.bratator.ResideMenu.view.ResideMenuMiddle;
import com.bratator.activities.FeedbackActivity;
import com.bratator.activities.H5PageActivity;
import com.bratator.activities.IllegalqueryActivity;
import com.bratator.activities.InputmoneyForpayActivity;
import com.bratator.activities.MycarActivity;
import com.bratator.activities.MywalletActivity;
import com.bratator.activities.OrderActivity;
import com.bratator.activities.SettingActivity;
import com.bratator.activity.useractivities.UserInfoActivity;
import com.bratator.activity.useractivities.UserLoginActivity;
import com.bratator.changcity.LetterSortActivity;
import com.bratator.entity.ConnNet;
import com.bratator.entity.Gas;
import com.bratator.entity.GasOrder;
import com.bratator.entity.GasStation;
import com.bratator.entity.Operaton;
import com.bratator.entity.SystemConstant;
import com.bratator.entity.User;
import com.bratator.message.MyActivity;
import com.bratator.navi.InitNavi;
import com.bratator.share.ShareItem;
import com.bratator.updatesoft.UpdateManager;
import com.bratator.utils.AsyncImageLoader;
import com.bratator.utils.AsyncImageLoader.ImageCallback;
import com.bratator.utils.JsonUtils;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.utils.SortByCount;
import com.bratator.utils.SortByDistance;
import com.bratator.utils.SortByPrice;
import com.bratator.utils.Xmlfrominter;
import com.bratator.utils.ZoomControl;
import com.bratator.weight.SlideSwitch2;
import com.bratator.weight.SlideSwitch2.OnChangeListener;
import com.bratator.weights.CustomToast;
import com.mibetra.igas.adapter.ChoseGasforPayAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the clicks dispatched in onClick, and OnCheckedChangeListener for
 * the checkboxes of the report dialog built in creatDialog. The inner thread classes and the
 * handlers exchange results through this activity's fields, so a thread writes a field before it
 * posts the message that makes a handler read it.
 */
public class HomepageActivity extends FragmentActivity implements OnClickListener, OnCheckedChangeListener {
	private MapView mapView;
	private BaiduMap mbaidumap;
	/**
	 * Created in dingwei, so onCreate must call dingwei before locationClient.start().
	 */
	LocationClient locationClient;
	private ZoomControl zoomcontrol;
	/**
	 * Set by menuListener. onKeyDown reads it to decide whether back closes the side menu or acts
	 * on the screen behind it.
	 */
	private boolean is_closed = true;
	
	private ImageView position_me;// 我的位置
	private ImageView onTime_traffic;// 实时路况
	/**
	 * True while the traffic layer is hidden; the next tap on onTime_traffic shows it and flips
	 * this to false.
	 */
	private boolean trafficFlag = true;

	private TextView scanpaymoney_txt;
	private TextView rechargeText;// 充值
	private TextView gasStationListText;// 加油站列表
	/**
	 * Set by initlogin from the stored phone number. Order, wallet, car, feedback, report and pay
	 * actions check it and open the login screen when it is false.
	 */
	private boolean islogin = false;
	private String appid;
	/**
	 * Refilled from shared preferences by getinfo on every initlogin call, which runs both in
	 * onCreate and in onResume.
	 */
	User user = new User();
	/**
	 * Passed to ResideMenuInfo when setUpMenu builds it. After a login is detected, initlogin
	 * replaces it with the masked phone number.
	 */
	private String usertitle = "请登录/注册";
	
	private RelativeLayout blackRL;
	/**
	 * Time of the last back press that showed the exit toast. onKeyDown measures the next press
	 * against it.
	 */
	private long mExitTime;// 退出时间;

	/**
	 * Shared by creatlistDialog and creatDialog. mhandler's 293 and 294 branches dismiss whichever
	 * dialog was assigned here last.
	 */
	AlertDialog alert;
	/**
	 * Assigned only in initlogin's logged-in branch. Until a login is detected it keeps its
	 * default value.
	 */
	String userid;
	/**
	 * Rebound each time initInfoWindowView inflates a window, so mhandler's 293 branch writes into
	 * the most recently built info window.
	 */
	private TextView gasBusyText;// 加油站人流量
	private TextView gasStoreText;// 加油站库存

	CheckBox green_state_checkBox;
	CheckBox orange_state_checkBox;
	CheckBox red_state_checkBox;
	CheckBox checkBox_92_93;
	CheckBox checkBox_95_97;
	CheckBox checkBox_98;
	CheckBox zero_checkBox;// 0号柴油
	CheckBox checkBox_90;

	/**
	 * Created in onCreate as a progress dialog. It is shown while CooperCityThread, geibaidu or
	 * updateorder run, and dismissed by handler and temphandler.
	 */
	SweetAlertDialog sw;

	private InitNavi initNavi;

	private ImageView find_singleGasStation;// 找加油站图标

	private ImageButton opennavigation_imgview;// 开启侧滑菜单

	private ImageButton topright_imgbtn;// 查询

	/**
	 * 拼盘表格
	 */
	private ListView gasInfoList;
	/**
	 * Created only when mhandler handles 291. Later the switch and spinner listeners change its
	 * contents through resetlist.
	 */
	GasInfoListAdapter gasAdapter;
	String imgurl;

	/**
	 * jt and wt hold the query centre as text, with longitude in jt and latitude in wt. jd and wd
	 * are the same centre as doubles. myjd and mywd hold the device position and are written only
	 * by the location callback.
	 */
	String jt;

	String wt;

	double jd;
	double wd;
	double myjd;
	double mywd;

	/**
	 * Progress dialog for the info window's pay action and for the switch between all and
	 * cooperating stations. onResume and handler dismiss it when it is non-null.
	 */
	SweetAlertDialog pDialog = null;
	// 加载所有加油站信息
	List<GasStation> gasStations = null;
	/**
	 * Stations whose gas_status is "1", rebuilt by getGasCooperationStation every time the switch
	 * is turned on.
	 */
	List<GasStation> cooperationStations = null;
	/**
	 * Feeds the scan-to-pay dialog. It is appended to only by getGasStationInfo calls made with
	 * isfirst true, and receives at most ten stations per call.
	 */
	List<GasStation> nearbygas = new ArrayList<GasStation>();
	/**
	 * Filled by addOverLays in the same order as the list it draws. A marker's position in this
	 * list equals the "index" stored in its extra info, and lastindex names the highlighted one.
	 */
	private List<Marker> markers = new ArrayList<Marker>();

	/**
	 * "1", "2" or "3" from the busy checkboxes, or "" when none is ticked. sendMyReport sends it
	 * as commentStar.
	 */
	private String busyState = "";
	/**
	 * Set by sendMyReport to the fuel strings joined in a fixed order and sent as content;
	 * mhandler shows it after a successful report.
	 */
	private String comment = "";
	/**
	 * Each fuel string is either "" or a list of fuel numbers that ends in a comma, so they can be
	 * joined without separators.
	 */
	private String gas_92_93 = "";
	private String gas_95_97 = "";
	private String gas_0 = "";
	private String gas_98 = "";
	private String gas_90 = "";

	private TextView topcenter_txt;

	/**
	 * Default until the first location fix or a city choice replaces it. CooperCityThread compares
	 * it with the cooperating-city names, so it is kept without a trailing "市".
	 */
	String city = "南京";// 首次定位获取城市信息，之后定位，都是之前的定位信息
	/**
	 * The left spinner filters by fuel and the right one sorts or filters by corporation.
	 * initDataOfSpinner fills both with labels.
	 */
	private Spinner autoTv_left;
	private Spinner autoTv_right;

	private RelativeLayout rightSlideMenu;// 拼盘侧滑的整体RelativeLayout

	/**
	 * Set by CooperCityThread: true when the current city is in the server's cooperating list. A
	 * finished map pan reads it to choose between the server query and the Baidu search.
	 */
	private boolean corpereation = false;

	// 分享功能的配置
	public static final String DESCRIPTOR = "com.umeng.share";

	/**
	 * updateorder fills this on its worker thread before posting code 4. handler then passes it as
	 * the "order" extra.
	 */
	private GasOrder gasorder = new GasOrder();
	private GasStation paygas;// 下单的加油站，随订单传给缴费界面
	private String gasStaionName = "";

	/**
	 * Loads station images for the info windows; loadDrawable may return a drawable at once or
	 * deliver it later through the callback.
	 */
	AsyncImageLoader good_imageAsy = new AsyncImageLoader();

	// 获取UMassengerController的实例对象
	private UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);

	// 我的旁边的图标
	private ResideMenuItem itemset;
	/**
	 * The menu items and info view are matched by identity in onClick, since each one registers
	 * this activity as its listener in setListener.
	 */
	private ResideMenuItem itemmycar;
	private ResideMenuItem itemillgalquery;
	private ResideMenuItem itemfeedback;
	private ResideMenuItem itemrecommend;
	private ResideMenuItem itemfunction;
	private ResideMenuInfo info;
	private ResideMenuMiddle middle;// 中间的空白界面
	
	private ResideMenu resideMenu;

	/**
	 * Receives the result of updateorder: 4 opens the amount-entry screen with the order just
	 * filled into gasorder, 2 means the station cannot take online payment, 3 means no network. If
	 * the server answered "f", what stays 0 and only the dialogs are dismissed: sw of the list,
	 * pDialog of the popup's pay.
	 */
	Handler handler = new Handler() {// 获取订单id的handler

		@Override
		public void handleMessage(Message msg) {
			// Both dialogs are closed first, so whatever the result code, the progress indicator
			// of the list path or the popup path goes away.
			sw.dismiss();
			if (pDialog != null)
				pDialog.dismiss();
			// The amount-entry screen gets the order, the station chosen in paygas, and the user
			// and app ids as extras.
			if (msg.what == 4) {// 扫码缴费，一键扫码跳转页面
				Intent intent = new Intent(HomepageActivity.this, InputmoneyForpayActivity.class);
				intent.putExtra("order", gasorder);// 传递订单实体
				intent.putExtra("gasstation", paygas);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			} else if (msg.what == 2) {
				sw = new SweetAlertDialog(HomepageActivity.this);
				sw.setTitleText("该加油站暂不支持网上支付");
				sw.changeAlertType(SweetAlertDialog.WARNING_TYPE);
				sw.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sw.dismiss();
					}
				});
				sw.show();

			} else if (msg.what == 3) {
				CustomToast.showToast(HomepageActivity.this, "当前无网络，请检查网络", 1000);
			}
		}
	};

	/**
	 * Receives results from CooperCityThread (1, or 0 by default) and from geibaidu (3 or 5).
	 */
	Handler temphandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sw.dismiss();
			if (msg.what == 1) {// 该城市下有合作加油站
				// msg.obj carries CooperCityThread's isfirst. For the first load, the query uses
				// the located centre jd/wd and fills nearbygas. After a city change, it uses the
				// chosen centre jt/wt.
				if ((Boolean) msg.obj) {
					getGasStationInfo(true, 1, jd + "", wd + "");
				} else {
					getGasStationInfo(false, 5, jt, wt);
				}
			} else if (msg.what == 3) {// 百度加载后

				// Code 3 means geibaidu filled gasStations with results. It is forwarded as 291 so
				// mhandler draws them like server results.
				Message msg1 = new Message();
				msg1.what = 291;
				msg1.obj = gasStations;
				mhandler.sendMessage(msg1);
			} else if (msg.what == 5) {// 百度加载后
			} else {
				corpereation = false;
				new geibaidu("加油站", jt, wt).start();// 向百度请求数据
			}
		}
	};
	/**
	 * Index into markers of the red, highlighted marker. addOverLays resets it to 0 because it
	 * highlights the first station.
	 */
	int lastindex = 0;
	/**
	 * Handles the same result codes as handler but closes only pDialog. Its code 2 reports a
	 * missing fuel and does not offer online payment.
	 */
	Handler handler1 = new Handler() {// 获取订单id的handler
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			if (msg.what == 4) {// 扫码缴费，一键扫码跳转页面
				Intent intent = new Intent(HomepageActivity.this, InputmoneyForpayActivity.class);
				intent.putExtra("order", gasorder);// 传递订单实体
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			} else if (msg.what == 2) {
				pDialog = new SweetAlertDialog(HomepageActivity.this);
				pDialog.setTitleText("油不存在");
				pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
				pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						pDialog.dismiss();
					}
				});
				pDialog.show();
			} else if (msg.what == 3) {
				CustomToast.showToast(HomepageActivity.this, "当前无网络，请检查网络", 1000);
			}
		}
	};

	/**
	 * Written by sendMyReport's worker thread from the server reply before it posts 293. mhandler
	 * shows the bean count, or the points count when the bean value is "null".
	 */
	String reportMoney = "0";
	String reportJifen = "0";
	String reportBean = "0";

	/**
	 * Result codes: 291 shows a station list, 292 means none were found, 293 is a successful
	 * report, 294 means the daily report limit was reached, 296 asks for login and 297 rejects an
	 * empty search keyword.
	 */
	final Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {// 加油站信息展示
				// The adapter is rebuilt from the gasStations field, while the markers use the
				// list in msg.obj. Every poster shown here sends that same field, so both views
				// show one list.
				gasInfoList.setAdapter(null);
				gasAdapter = new GasInfoListAdapter(getApplicationContext(), gasStations);
				gasInfoList.setAdapter(gasAdapter);
				gasAdapter.notifyDataSetChanged();

				@SuppressWarnings("unchecked")
				List<GasStation> gasStations = (List<GasStation>) msg.obj;
				addOverLays(gasStations);
			} else if (msg.what == 292) {
				Toast.makeText(getApplicationContext(), "暂无加油站信息", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 293) {// 调用上报服务后返回数据
				System.out.println("busyState-------" + busyState);
				// Maps the busy level just reported onto the open info window: 1 free, 2 fairly
				// busy, 3 busy; an empty busyState leaves the text unchanged.
				if (busyState.equals("1")) {
					gasBusyText.setText("空闲");
				} else if (busyState.equals("2")) {
					gasBusyText.setText("较忙");
				} else if (busyState.equals("3")) {
					gasBusyText.setText("繁忙");
				}
				if (comment != null && !comment.equals("")) {
					// Only text containing ",没" is rewritten. A report such as "92,93," is shown
					// unchanged.
					gasStoreText.setText(comment.replace(",没", "#汽油售罄"));
				}
				alert.dismiss();
				SweetAlertDialog sd = new SweetAlertDialog(HomepageActivity.this, SweetAlertDialog.SUCCESS_TYPE);
				String titlestr = "上报成功";
				// Android's JSONObject.getString returns a JSON null as the text "null". In that
				// case the reward is reported in points instead of beans.
				if (!reportBean.trim().equals("null")) {
					titlestr += ",系统奖励您" + reportBean + "个油豆";
				} else {
					titlestr += ",系统奖励您" + reportJifen + "个积分";
				}
				sd.setTitleText(titlestr);
				sd.show();
			} else if (msg.what == 294) {
				alert.dismiss();
				SweetAlertDialog sd = new SweetAlertDialog(HomepageActivity.this, SweetAlertDialog.WARNING_TYPE);
				String titlestr = "您今日已达到上报限数";
				sd.setTitleText(titlestr);
				sd.show();
			} else if (msg.what == 296) {// 未登录状态下点击延伸框
				Intent intent = new Intent(HomepageActivity.this, UserLoginActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			} else if (msg.what == 297) {
				Toast.makeText(getApplicationContext(), "搜索关键字不可为空", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// SDKInitializer must run before setContentView inflates the MapView, and
		// requestWindowFeature must come before setContentView as well.
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		// The field share is needed later by onActivityResult's city fallback, so it is created
		// here, before any result can arrive.
		share = new SharePerfermanceString(getApplicationContext(), SystemConstant.GASAPPID);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homepage);

		sw = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.bmapView);
		mbaidumap = mapView.getMap();
		// zoomcontrol
		zoomcontrol = (ZoomControl) findViewById(R.id.hp_zc_zoom);
		zoomcontrol.setMapView(mapView);
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
		mbaidumap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Sets the starting zoom. Later recentring through InitMapCenterPoint changes only the
		// target, and a city change sets zoom 12.
		mbaidumap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build()));
		// Green is the normal marker icon and red the highlighted one. Both must exist before the
		// location callback can lead to addOverLays.
		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gas_station_green);
		bitmap1 = BitmapDescriptorFactory.fromResource(R.drawable.gas_station_red);
		// dingwei registers the listener and the options; start only begins the request, and the
		// fix arrives later in onReceiveLocation.
		dingwei();
		locationClient.start();

		appid = SystemConstant.GASAPPID;

		// setUpMenu finds the views and builds the menu objects that setListener and initlogin
		// then use, so these three calls must stay in this order.
		setUpMenu();
		setListener();// 侧滑中图标的监听
		//检查更新
		UpdateManager manager = new UpdateManager(this, appid);
		manager.checkUpdate();
		initlogin();// 登录信息的初始化
	}

	/**
	 * 定位、获取当前所在城市信息
	 */
	public void dingwei() {
		// 实例化定位对象
		locationClient = new LocationClient(getApplicationContext());
		// 定位参数设置
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		int span = 0;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间，0表示只定位一次
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
		option.setIgnoreKillProcess(false);// 可选，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false);// 可选，设置是否收集Crash信息，默认收集
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// Both the device position and the query centre are set from this fix, so the
					// first server load and the first Baidu search are centred on the user.
					myjd = location.getLongitude();
					jd = myjd;// 初始的经纬度也是现在经纬度
					mywd = location.getLatitude();
					wd = mywd;
					jt = String.valueOf(jd);// 非合作城市的首次加载也以此为中心
					wt = String.valueOf(wd);
					city = location.getCity();
					String province = location.getProvince();
					Log.e("=============>>>>省份", "" + province);
					// The province is saved under "province" in the "province" preferences file
					// for other screens; this activity does not read it back.
					SharedPreferences pref = getSharedPreferences("province", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("province", province);
					editor.commit();
					// For example, "南京市" becomes "南京", so it matches the names compared in the
					// CooperCityThread.
					if (city != null && city.endsWith("市")) {
						city = city.substring(0, city.length() - 1);
					}
					System.out.println("定位：" + city);

					// 将地图移到当前经纬度
					showMyLocationInBaiDuMap(mbaidumap, location);
					// Stopping here keeps later fixes from re-running initBaiduMap and starting
					// another CooperCityThread.
					locationClient.stop();
					initBaiduMap();
					// isfirst true makes the eventual server load fill nearbygas for scan-to-pay.
					new CooperCityThread(true).start();
				}
			}
		});
	}

	/**
	 * Turns on the my-location layer and places the device dot with the fix's accuracy radius. The
	 * heading is fixed at 100 degrees, and NORMAL mode keeps the map from following the dot.
	 */
	public void showMyLocationInBaiDuMap(BaiduMap mbaidumap, BDLocation location) {
		// 开启定位图层
		mbaidumap.setMyLocationEnabled(true);
		MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
		mbaidumap.setMyLocationData(locData);
		MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
				null);
		mbaidumap.setMyLocationConfigeration(config);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(pDialog!=null)
		pDialog.dismiss();
		initlogin();
	}

	/**
	 * Treats the user as logged in only when the stored phone has exactly 11 characters. The title
	 * masks the middle digits: for "13812345678", 11 − 8 = 3 keeps "138", then "****", then
	 * substring(7) gives "5678".
	 */
	private void initlogin() {
		getinfo();// 从sp中获取相关的登录信息
		String phone = user.getUserphone();
		if (phone.equals("") || phone.length() != 11) {// 表示未登录状
			islogin = false;
			// The logged-out branch resets the menu header so a logout on another screen is
			// reflected here.
			info.setTitle("请登录/注册");
			info.setIcon(R.drawable.user2x);
			info.setnoSignin("签到");
		} else {
			// 表示登录状
			usertitle = phone.substring(0, phone.length() - (phone.substring(3)).length()) + "****"
					+ phone.substring(7);
			islogin = true;// 是否登录的标志
			userid = user.getUserid();
			info.setTitle(usertitle);
			info.setIcon(user.getUserimg_s());
			info.setuserid(userid);
			info.setappid(appid);
			// The logged-in branch hands the ids to the menu header so it can check today's
			// sign-in state itself.
			info.ischeck();// 是否签到
		}
	}

	/**
	 * Reads phone, user id and small avatar from a preferences store keyed by appid, which
	 * onCreate sets before initlogin first runs.
	 */
	public void getinfo() {
		SharePerfermanceString share = new SharePerfermanceString(getApplicationContext(), appid);
		user.setUserphone(share.getString(SystemConstant.USERPHONENAMEExtra));
		user.setUserid(share.getString(SystemConstant.USERIDNAMEExtra));
		user.setUserimg_s(share.getString(SystemConstant.USERIMGSMALLExtra));
	}

	/**
	 * 扫码加油附近的加油站信息
	 */
	public void creatlistDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.chosegaslist_dialog, null);
		TextView gasnumber_txt = (TextView) view.findViewById(R.id.gasnumber_txt);
		gasnumber_txt.setText(nearbygas.size() + "");
		ImageView dismissdialog_img = (ImageView) view.findViewById(R.id.dismissdialog_img);
		ListView gaslist = (ListView) view.findViewById(R.id.gaslist);

		ChoseGasforPayAdapter adapter = new ChoseGasforPayAdapter(getApplicationContext(), nearbygas);
		gaslist.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
		alert = builder.create();
		// Touching outside closes the dialog, and so does the close icon; neither starts an order.
		alert.setCanceledOnTouchOutside(true);
		alert.show();

		dismissdialog_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		gaslist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (islogin) {// 该用户已经登录
					sw.setTitleText("");
					sw.show();
					paygas = nearbygas.get(position);
					new updateorder(nearbygas.get(position).getId()).start();
				} else {// 用户未登录
					Intent intent = new Intent(HomepageActivity.this, UserLoginActivity.class);// 登录界面
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 中间位置的点击事件
	 */
	public void middleclick() {

		RadioGroup group1 = middle.getgroup1();
		RadioGroup group2 = middle.getgroup2();

		RadioButton order = middle.getbutton1();
		RadioButton message = middle.getbutton2();
		RadioButton homepage = middle.getbutton3();
		RadioButton wallet = middle.getbutton4();
		RadioButton oilcharge = middle.getbutton5();
		RadioButton bill = middle.getbutton6();

		group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton check = (RadioButton) middle.findViewById(checkedId);
				if (check != null && check.isChecked()) {
					middle.setchecked(2);
				}
			}
		});

		group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton check = (RadioButton) middle.findViewById(checkedId);
				if (check != null && check.isChecked()) {
					middle.setchecked(1);
				}
			}
		});

		// Order, message, wallet and bill use the same rule: if logged in, open the screen with
		// user and app ids; if not, open login with the app id only.
		order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin) {
					Intent intent = new Intent();
					intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					intent.setClass(getApplicationContext(), OrderActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomepageActivity.this, UserLoginActivity.class);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
			}
		});

		message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MyActivity.class);
					intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomepageActivity.this, UserLoginActivity.class);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
			}
		});

		homepage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The home button only closes the side menu, since this activity is the home
				// screen.
				resideMenu.closeMenu();
			}
		});

		wallet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin) {
					Intent intent = new Intent(HomepageActivity.this, MywalletActivity.class);
					intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomepageActivity.this, UserLoginActivity.class);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
			}
		});

		oilcharge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomToast.showToast(getApplicationContext(), "暂未开放", 1000);
			}
		});

		bill.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin) {
					Intent intent = new Intent(HomepageActivity.this, AddBillActivity.class);
					intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomepageActivity.this, UserLoginActivity.class);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 点击事件 按钮监听
	 * 1.一键扫码
	 * 2.切换城市
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.changecity_img) {
			city_selector();// 跳转到选择城市的页面

		} else if (v == scanpaymoney_txt) {// 扫码直接缴费
			// Scan-to-pay needs nearbygas, which is empty until a first load with isfirst true
			// succeeds.
			if (nearbygas.size() > 0)
				creatlistDialog();
			else
				CustomToast.showToast(getApplicationContext(), "您附近暂无加油站", 1000);
		} else if (v == gasStationListText) {// 加油站列表

			// Slides in the list panel with a dim overlay behind it. Tapping the overlay or
			// pressing back plays the matching out-animations and hides both.
			Animation animin = AnimationUtils.loadAnimation(this, R.anim.refresh_push_right_in);
			Animation animout = AnimationUtils.loadAnimation(this, R.anim.refresh_push_left_in);
			rightSlideMenu.setVisibility(View.VISIBLE);
			rightSlideMenu.startAnimation(animout);
			blackRL.setVisibility(View.VISIBLE);
			blackRL.startAnimation(animin);

		} else if (v == itemset) {// 设置界面

			Intent intent = new Intent();
			intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
			intent.setClass(getApplicationContext(), SettingActivity.class);
			startActivity(intent);

		} else if (v == itemmycar) {// 爱车界面
			if (islogin) {
				Intent intent = new Intent(this, MycarActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserLoginActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}
		} else if (v == itemillgalquery) {// 违章查询
			Intent intent = new Intent(this, IllegalqueryActivity.class);
			startActivity(intent);
		} else if (v == itemrecommend) {// 邀请好友
			// Sharing works while logged out as well; the user id is then passed as an empty
			// string.
			ShareItem shareItem = new ShareItem(islogin ? userid : "", this, appid, mController);
			shareItem.setconstant("人人加油为您服务", "人人加油拿油豆",
					"http://www.gasapp.example/weixin/downloadsite/gasindex.html", R.drawable.app_logo_1024px, "", "app");
			shareItem.share();
		} else if (v == itemfeedback) {// 意见反馈
			if (islogin) {
				Intent intent = new Intent(this, FeedbackActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserLoginActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}

		} else if (v == itemfunction) {// 功能介绍
			String url = "https://www.gasapp.example/weixin/FunctionIntroductionForS/FunctionIntroForUser.html";
			Intent intent = new Intent();
			intent.putExtra(SystemConstant.H5TITLENAMEExtra, "功能介绍");
			intent.putExtra(SystemConstant.H5URLNAMEExtra, url);
			intent.setClass(this, H5PageActivity.class);
			startActivity(intent);
		} else if (v == info) {// 登录注册
			Intent intent = new Intent();
			if (islogin) {
				intent.setClass(this, UserInfoActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				startActivity(intent);
			} else {
				intent.setClass(this, UserLoginActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}
		} else if (v == topright_imgbtn) {// 查询附近
			// Request code 2 routes the search result to the first branch of onActivityResult,
			// which redraws the map with the found stations.
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("city", city);
			intent.putExtra("myjd", myjd);
			intent.putExtra("mywd", mywd);
			startActivityForResult(intent, 2);

		} else if (v == position_me) {// 定位我当前的位置
			// If nearbygas is still empty, the reload is treated as a first load, so that
			// scan-to-pay gets stations around the device.
			if (nearbygas.size() <= 0)
				getGasStationInfo(true, 1, String.valueOf(myjd), String.valueOf(mywd));
			else {
				getGasStationInfo(false, 5, String.valueOf(myjd), String.valueOf(mywd));
			}
			InitMapCenterPoint(mbaidumap, mywd, myjd);
		} else if (v == onTime_traffic) {// 是页面显示实时的交通状况
			// Each tap flips both the map's traffic layer and the icon, so trafficFlag always
			// predicts the next action.
			if (trafficFlag) {
				onTime_traffic.setImageResource(R.drawable.traffic_display);
				mbaidumap.setTrafficEnabled(true);
				trafficFlag = false;
			} else {
				onTime_traffic.setImageResource(R.drawable.traffic_hide);
				mbaidumap.setTrafficEnabled(false);
				trafficFlag = true;
			}
		} else if (v == rechargeText) {// 直接跳转到充值页面
			if (islogin) {
				Intent intent = new Intent(HomepageActivity.this, MywalletActivity.class);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			} else {
				Intent intent = new Intent(HomepageActivity.this, UserLoginActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}
		}
	}

	/**
	 * 行政区域修改
	 */
	public void city_selector() { // 行政区域选择
		Intent intent = new Intent(this, LetterSortActivity.class);
		intent.putExtra("type", "changecity");
		startActivityForResult(intent, 1);
	}

	// 根据修改后的行政区域来进行加油站展示
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				mbaidumap.clear();
				// The found stations replace the contents of gasStations in place, and the adapter
				// is rebuilt from them when 291 is handled.
				List<GasStation> foundStations = data.getParcelableArrayListExtra("pointslist");

				boolean iscorperation = data.getBooleanExtra("iscorperation", true);
				System.out.println("iscorperation:" + iscorperation);
				jt = data.getStringExtra("jd");
				wt = data.getStringExtra("wd");
				if (gasStations != null) {
					gasStations.clear();
				} else
					gasStations = new ArrayList<GasStation>();// 重新获取一次所有加油站信息
				if (foundStations != null && foundStations.size() > 0) {// 可支付加油站
					System.out.println("size:" + foundStations.size());
					gasStations.addAll(foundStations);
				}
				if (wt != null) {
					try {
						wd = Double.valueOf(wt);
						jd = Double.valueOf(jt);
						// A latitude of 0.1 or less is taken as "no location", and the map falls
						// back to the device position. If parsing throws, jd and wd keep their
						// previous values.
						if (wd <= 0.1) {
							wd = mywd;
							jd = myjd;
						}
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
				// When all stations were requested but none came back, the server is queried
				// around jt/wt. Otherwise the returned list is drawn directly.
				if (iscorperation) {// 全部加油站
					if (gasStations.size() <= 0) {
						float zoom = mbaidumap.getMapStatus().zoom;
						InitMapCenterPoint(mbaidumap, wd, jd);
						getGasStationInfo(false, 20, jt, wt);
					} else {
						InitMapCenterPoint(mbaidumap, wd, jd);
						Message msg = new Message();
						msg.what = 291;
						msg.obj = gasStations;
						mhandler.sendMessage(msg);
					}
				} else {//可直接支付加油站
					InitMapCenterPoint(mbaidumap, wd, jd);
					Message msg = new Message();
					msg.what = 291;
					msg.obj = gasStations;
					mhandler.sendMessage(msg);
				}
			} else if (requestCode == 1) {// 经纬度转化城市名
				if (resideMenu != null) {
					resideMenu.closeMenu();
				}
				wt = data.getStringExtra("wd");
				jt = data.getStringExtra("jd");
				String add = data.getStringExtra("address");
				// Without coordinates in the result, the last chosen city is read from preferences
				// keys "wd", "jd" and "changCityName".
				if (wt == null) {
					wt = share.getString("wd");
					jt = share.getString("jd");
					add = share.getString("changCityName");
				}
				try {
					wd = Double.valueOf(wt);
					jd = Double.valueOf(jt);
				} catch (Exception e) {
					e.getStackTrace();
				}

				if (add != null) {
					// Only a different city triggers a reload. CooperCityThread(false) then leads
					// temphandler to query around the new jt/wt.
					if (!add.equals(city)) {
						city = add;
						InitMapCenterPoint(mbaidumap, wd, jd);
						mbaidumap.setMapStatus(MapStatusUpdateFactory
								.newMapStatus(new MapStatus.Builder().zoom(12).build()));
						sw.setTitleText("加载中");
						sw.show();
						new CooperCityThread(false).start();
					}
				}
			}
		}
	}

	/**
	 * 设置侧滑
	 */
	private void setUpMenu() {

		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("人人加油");
		topright_imgbtn = (ImageButton) findViewById(R.id.topright_imgbtn);
		topright_imgbtn.setImageResource(R.drawable.fang_da_jing2x);
		topright_imgbtn.setVisibility(View.VISIBLE);

		scanpaymoney_txt = (TextView) findViewById(R.id.scanpaymoney_txt);// 扫码缴费
		scanpaymoney_txt.setOnClickListener(this);

		opennavigation_imgview = (ImageButton) findViewById(R.id.topleft_imgbtn);
		opennavigation_imgview.setImageResource(R.drawable.sidebar);

		gasStationListText = (TextView) findViewById(R.id.gasStationList);
		rechargeText = (TextView) findViewById(R.id.recharge);

		// attach to current activity;
		resideMenu = new ResideMenu(this, SystemConstant.GASAPPID);
		resideMenu.setBackground(R.drawable.bg);
		resideMenu.attachToActivity(this);

		// 设置菜单监听
		resideMenu.setMenuListener(menuListener);
		// 设置滑动比例
		resideMenu.setScaleValue(0.6f);
		// 设置禁止滑动的方向，right是禁止向左滑动，left是禁止向右滑动
		resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);

		itemset = new ResideMenuItem(this, R.drawable.nav_set, "设置", appid);// 设置
		itemmycar = new ResideMenuItem(this, R.drawable.nav_car, "我的爱车", appid);// 添加我的爱車
		itemillgalquery = new ResideMenuItem(this, R.drawable.nav_illegal, "违章查询", appid);
		itemrecommend = new ResideMenuItem(this, R.drawable.share_position, "邀请好友", appid);// 推荐给好友
		itemfeedback = new ResideMenuItem(this, R.drawable.nav_view, "意见反馈", appid);
		itemfunction = new ResideMenuItem(this, R.drawable.nav_park, "功能介绍", appid);

		resideMenu.addMenuItem(itemillgalquery, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemmycar, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemrecommend, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemfeedback, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemfunction, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemset, ResideMenu.DIRECTION_LEFT);

		middle = new ResideMenuMiddle(getApplicationContext());
		middleclick();
		// 里面包含图片和姓名
		info = new ResideMenuInfo(this, this, R.drawable.user_head, usertitle, appid);// 定义当前录的个人信息

		ImageView changecity_img = info.changecity_img;// 切换城市图标
		changecity_img.setOnClickListener(this);
		changecity_img.setVisibility(View.VISIBLE);

		// 切换全部、合作加油站
		SlideSwitch2 quanorhezuo = (SlideSwitch2) findViewById(R.id.quanorhezuo);
		quanorhezuo.setOnChangeListener(new OnChangeListener() {

			@Override
			public void onChange(SlideSwitch2 sw, boolean state) {
				// Switching on shows only stations with gas_status "1", and switching off restores
				// the full list. Both run after a 1000 ms delay under a progress dialog and do
				// nothing while no stations are loaded.
				if (state) {
					if (gasStations != null && gasStations.size() > 0) {
						// The map is cleared before filtering, so if no station is cooperating the
						// map stays empty while the list shows an empty adapter.
						mbaidumap.clear();
						pDialog = new SweetAlertDialog(HomepageActivity.this, SweetAlertDialog.PROGRESS_TYPE);
						pDialog.setTitleText("显示可支付加油站");
						pDialog.show();

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								getGasCooperationStation();
								pDialog.dismiss();
							}
						}, 1000);
					}
				} else {
					if (gasStations != null && gasStations.size() > 0) {
						pDialog = new SweetAlertDialog(HomepageActivity.this, SweetAlertDialog.PROGRESS_TYPE);
						pDialog.setTitleText("显示全部加油站");
						pDialog.show();

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								gasAdapter.resetlist(gasStations);
								gasAdapter.notifyDataSetChanged();
								addOverLays(gasStations);
								pDialog.dismiss();
							}
						}, 1000);
					}
				}
			}
		});

		autoTv_left = (Spinner) findViewById(R.id.autoTv_left);
		autoTv_right = (Spinner) findViewById(R.id.autoTv_right);

		autoTv_left.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the labels in initDataOfSpinner. 0 shows all stations, 1 diesel
				// "0", 2 "92" or "93", 3 "95" or "97", 4 "98" and 5 "90". Selections before any
				// stations are loaded do nothing.
				if (gasStations != null && gasStations.size() > 0) {
					List<GasStation> temp = new ArrayList<GasStation>();
					switch (position) {
					case 0:
						temp = shaixuanoil(1);
						gasAdapter.resetlist(temp);
						gasAdapter.notifyDataSetChanged();
						break;
					case 1:
						temp = shaixuanoil(0);
						gasAdapter.resetlist(temp);
						gasAdapter.notifyDataSetChanged();
						break;
					case 2:
						temp = shaixuanoil(92);
						gasAdapter.resetlist(temp);
						gasAdapter.notifyDataSetChanged();
						break;
					case 3:
						temp = shaixuanoil(95);
						gasAdapter.resetlist(temp);
						gasAdapter.notifyDataSetChanged();
						break;
					case 4:
						temp = shaixuanoil(98);
						gasAdapter.resetlist(temp);
						gasAdapter.notifyDataSetChanged();
						break;
					case 5:
						temp = shaixuanoil(90);
						gasAdapter.resetlist(temp);
						gasAdapter.notifyDataSetChanged();
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		autoTv_right.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (gasStations != null && gasStations.size() > 0) {
					List<GasStation> temp = new ArrayList<GasStation>();
					switch (position) {
					case 0:
						// The sort cases give the adapter gasStations itself and then sort that
						// list in place, so the notify shows the new order and later filters see
						// it too.
						gasAdapter.resetlist(gasStations);
						SortByPrice sortprice = new SortByPrice();
						Collections.sort(gasStations, sortprice);
						gasAdapter.notifyDataSetChanged();
						break;
					case 1:
						gasAdapter.resetlist(gasStations);
						SortByDistance sortdistance = new SortByDistance();
						Collections.sort(gasStations, sortdistance);
						gasAdapter.notifyDataSetChanged();
						break;
					case 2:
						gasAdapter.resetlist(gasStations);
						SortByCount sortcount = new SortByCount();
						Collections.sort(gasStations, sortcount);
						gasAdapter.notifyDataSetChanged();
						break;
					case 3:
						// 100 and 109 are the corporation ids that initInfoWindowView also uses to
						// choose the brand icon.
						temp = shaixuangas(100);
						gasAdapter.resetlist(temp);
						gasAdapter.notifyDataSetChanged();
						break;
					case 4:
						temp = shaixuangas(109);
						gasAdapter.resetlist(temp);
						gasAdapter.notifyDataSetChanged();
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		initDataOfSpinner();

		rightSlideMenu = (RelativeLayout) findViewById(R.id.rightSlideMenu);

		blackRL = (RelativeLayout) findViewById(R.id.hp_rl_black);

		gasInfoList = (ListView) findViewById(R.id.gasInfoList);
		setGasInfoListItemLisenter(gasInfoList);

		position_me = (ImageView) findViewById(R.id.position_me);
		onTime_traffic = (ImageView) findViewById(R.id.onTime_traffic);

	}

	/**
	 * @param type
	 *            各种油类筛选
	 * @return 筛选后的加油站列表以及信息
	 */
	private List<GasStation> shaixuanoil(int type) {
		List<GasStation> temp = new ArrayList<GasStation>();
		if (type == 1) {
			temp.addAll(gasStations);
		} else {
			for (int i = 0; i < gasStations.size(); i++) {
				List<Gas> tempgas = gasStations.get(i).getGas();
				if (tempgas.size() > 0) {
					for (int j = 0; j < tempgas.size(); j++) {
						String productname = tempgas.get(j).getProduct_name();
						if (type == 92) {
							if (productname.equals("" + type) || productname.equals("93")) {
								temp.add(gasStations.get(i));
								break;
							}
						} else if (type == 95) {
							if (productname.equals("" + type) || productname.equals("97")) {
								temp.add(gasStations.get(i));
								break;
							}
						} else if (productname.equals("" + type)) {
							temp.add(gasStations.get(i));
							break;
						}
					}
				}
			}
		}

		return temp;
	}

	/**
	 * Compares corporation_id as text, so 100 keeps stations whose id is exactly "100". An id of 1
	 * copies every station.
	 */
	private List<GasStation> shaixuangas(int id) {
		List<GasStation> temp = new ArrayList<GasStation>();
		if (id == 1) {
			temp.addAll(gasStations);
		} else {
			for (int i = 0; i < gasStations.size(); i++) {
				if (gasStations.get(i).getCorporation_id().equals(id + "")) {
					temp.add(gasStations.get(i));
				}
			}
		}
		return temp;
	}

	/**
	 * listview条目点击事件
	 */
	public void setGasInfoListItemLisenter(ListView gasInfoList) {
		gasInfoList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转到加油站详情界面
				GasStation station = (GasStation) parent.getItemAtPosition(position);
				Intent intent = new Intent(HomepageActivity.this, GasStationDetailsActivity.class);
				intent.putExtra("gasstaion", station);
				intent.putExtra("type", "");
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}
		});
	}

	/**
	 * Registers the map's click, marker and pan listeners. It is called from the location
	 * callback, so these listeners exist only after the first fix.
	 */
	public void initBaiduMap() {
		// 设置地图点击的监听器
		mbaidumap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				mbaidumap.hideInfoWindow();
				return true;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				// A map tap restores the highlighted marker to the normal icon and closes the
				// window. The guard avoids indexing an empty markers list.
				if (!markers.isEmpty()) {
					markers.get(lastindex).setIcon(bitmap);
				}
				mbaidumap.hideInfoWindow();
			}
		});
		mbaidumap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				LatLng latlng = marker.getPosition();
				// "index" and "gasInfoIndex" are the extras written by addOverLays. The icons are
				// swapped only when a different marker is tapped, so tapping the highlighted one
				// just reopens its window.
				Bundle extraInof = marker.getExtraInfo();
				GasStation gasStation = (GasStation) extraInof.getParcelable("gasInfoIndex");
				int index = extraInof.getInt("index");
				if (lastindex != index) {
					markers.get(lastindex).setIcon(bitmap);
					marker.setIcon(bitmap1);
					lastindex = index;
				}
				View view = initInfoWindowView(gasStation);
				InitMapCenterPoint(mbaidumap, latlng.latitude, latlng.longitude);
				// The window is offset by -47 on y from the marker position.
				mInfoWindow = new InfoWindow(view, latlng, -47);
				mbaidumap.showInfoWindow(mInfoWindow);
				return true;
			}
		});

		mbaidumap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {

			}
		});
		mbaidumap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			LatLng startPoint;

			public void onMapStatusChange(MapStatus mapStatus) {
			}

			// Reloads only after a pan of more than 10000 metres between the start and end
			// centres. A 12 km drag reloads, a 3 km drag does not. The local wt and jt shadow the
			// fields, so panning never changes the stored query centre.
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				boolean flag = ConnNet.isNetworkAvailable(HomepageActivity.this);
				if (flag) {
					String wt = String.valueOf(mapStatus.target.latitude);
					String jt = String.valueOf(mapStatus.target.longitude);
					InitMapCenterPoint(mbaidumap, mapStatus.target.latitude, mapStatus.target.longitude);
					int distance = (int) DistanceUtil.getDistance(startPoint, mapStatus.target);
					int raduis = 0;
					float zoom = mbaidumap.getMapStatus().zoom;
					System.out.println(zoom);
					System.out.println(distance);
					if (distance > 10000) {
						mbaidumap.clear();
						// In a cooperating city the server is queried around the new centre;
						// elsewhere the Baidu search runs and temphandler forwards its results.
						if (corpereation) {
							getGasStationInfo(false, raduis, String.valueOf(jt), String.valueOf(wt));
						} else {
							sw.show();
							new geibaidu("加油站", jt, wt).start();// 向百度请求数据
						}
					}
				} else
					Toast.makeText(getApplicationContext(), "当前网络中断...", Toast.LENGTH_SHORT).show();

			}

			public void onMapStatusChangeStart(MapStatus mapStatus) {
				startPoint = mapStatus.target;
			}
		});

	}

	// 标注地图中心点，用于标注自己的位
	public void setMarker(BaiduMap mbaidumap, double wd, double jd) {
		LatLng point = new LatLng(wd, jd);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.blue_dot);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		mbaidumap.addOverlay(option);
	}

	/**
	 * The checkbox fields are rebound to this dialog's views, which onCheckedChanged compares
	 * against. busyState and the fuel strings are reset here, as the new boxes start unticked.
	 */
	public void creatDialog(final GasStation gasStation) {
		busyState = "";
		gas_92_93 = gas_95_97 = gas_0 = gas_98 = gas_90 = "";
		View view = LayoutInflater.from(this).inflate(R.layout.my_dialog_view, null);
		Button reportGetReward = (Button) view.findViewById(R.id.reportGetReward);
		green_state_checkBox = (CheckBox) view.findViewById(R.id.green_state_checkBox);
		orange_state_checkBox = (CheckBox) view.findViewById(R.id.orange_state_checkBox);
		red_state_checkBox = (CheckBox) view.findViewById(R.id.red_state_checkBox);
		checkBox_92_93 = (CheckBox) view.findViewById(R.id.checkBox_92_93);
		checkBox_95_97 = (CheckBox) view.findViewById(R.id.checkBox_95_97);
		checkBox_98 = (CheckBox) view.findViewById(R.id.checkBox_98);
		zero_checkBox = (CheckBox) view.findViewById(R.id.zero_checkBox);
		checkBox_90 = (CheckBox) view.findViewById(R.id.checkBox_90);

		green_state_checkBox.setOnCheckedChangeListener(this);
		orange_state_checkBox.setOnCheckedChangeListener(this);
		red_state_checkBox.setOnCheckedChangeListener(this);
		checkBox_92_93.setOnCheckedChangeListener(this);
		checkBox_95_97.setOnCheckedChangeListener(this);
		checkBox_98.setOnCheckedChangeListener(this);
		zero_checkBox.setOnCheckedChangeListener(this);
		checkBox_90.setOnCheckedChangeListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
		alert = builder.create();
		// Results of the report come back through mhandler 293 or 294, which dismiss this dialog
		// through the alert field.
		alert.show();

		reportGetReward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMyReport(gasStation);
			}
		});
	}

	/**
	 * 繁忙程度以及汽油信息
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (buttonView == green_state_checkBox) {
			if (isChecked) {
				green_state_checkBox.setButtonDrawable(R.drawable.red_dot);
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
		} else if (buttonView == checkBox_92_93) {
			// Each fuel box stores its fuel numbers with a trailing comma, so sendMyReport can
			// concatenate them directly.
			if (isChecked) {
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
	 * marker is the last marker added by addOverLays. bitmap and bitmap1 are the normal and
	 * highlighted icons built in onCreate.
	 */
	private Marker marker;
	private BitmapDescriptor bitmap;
	private BitmapDescriptor bitmap1;

	/**
	 * 加油站详情
	 */
	InfoWindow mInfoWindow;

	/**
	 * Created in onCreate with the app id as its key; read by onActivityResult when the city
	 * screen returns no coordinates.
	 */
	SharePerfermanceString share;

	/**
	 * Builds the popup for one station and wires its actions. It also rebinds gasBusyText and
	 * gasStoreText, so a later report updates this window. A new InitNavi is made on each call for
	 * the navigate action.
	 */
	public View initInfoWindowView(final GasStation gasStation) {
		initNavi = new InitNavi(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(R.layout.infowindow_view, null);// 加油站列表
		// Returning true consumes every touch on the popup, so touches on it do not reach the map
		// underneath.
		convertView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		LinearLayout reportText = (LinearLayout) convertView.findViewById(R.id.report);// 上报
		LinearLayout sheshiLL = (LinearLayout) convertView.findViewById(R.id.iw_ll_sheshi);// 设施
		LinearLayout payText = (LinearLayout) convertView.findViewById(R.id.pay);// 直接缴费

		ImageView pic_gas = (ImageView) convertView.findViewById(R.id.pic_gas);// 油站图
		// The image URL gets "/260" appended. A drawable returned at once is set directly,
		// otherwise the callback sets it when it arrives.
		Drawable contentImage = good_imageAsy.loadDrawable(this.getApplicationContext(),
				gasStation.getImg_s() + "/" + 260, pic_gas, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						if (imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		if (contentImage != null)
			pic_gas.setImageDrawable(contentImage);

		TextView gasNameText = (TextView) convertView.findViewById(R.id.gasName);// 名称
		ImageView cooIV = (ImageView) convertView.findViewById(R.id.iv_iv_coo);// 合作
		ImageView shiyouIV = (ImageView) convertView.findViewById(R.id.iv_iv_shiyou);// 石油
		ImageView shihuaIV = (ImageView) convertView.findViewById(R.id.iv_iv_shihua);// 石化

		ImageView delIV = (ImageView) convertView.findViewById(R.id.iv_iv_del);// 删除泡泡
		gasBusyText = (TextView) convertView.findViewById(R.id.gasBusy);// 繁忙程度
		gasStoreText = (TextView) convertView.findViewById(R.id.gasStore);// 库存情况
		TextView gasDistancesText = (TextView) convertView.findViewById(R.id.gasDistances);// 距离
		TextView gasAddressText = (TextView) convertView.findViewById(R.id.gasAddress);// 地址
		TextView gas_NaviText = (TextView) convertView.findViewById(R.id.gas_Navi);// 导航

		ImageView gas_rechange = (ImageView) convertView.findViewById(R.id.gas_card_chongzhi);// 可以充值
		ImageView gas_quancun = (ImageView) convertView.findViewById(R.id.gas_card_quancun);// 可以圈存
		ImageView gas_shopping = (ImageView) convertView.findViewById(R.id.gas_shopping);// 有商场
		ImageView gas_toilet = (ImageView) convertView.findViewById(R.id.gas_toilet);// 有厕所
		ImageView gas_invoice = (ImageView) convertView.findViewById(R.id.gas_invoice);// 开发票
		ImageView gas_yinlian = (ImageView) convertView.findViewById(R.id.gas_yinlian);// 支持银联
		ImageView gas_card = (ImageView) convertView.findViewById(R.id.gas_card_load);// 油卡

		gasDistancesText.setText(gasStation.getDistance() + "km");
		gasNameText.setText(gasStation.getGas_name());
		gasAddressText.setText("地址 ：" + gasStation.getGas_addr());

		// Each facility icon appears only when its flag is exactly "1". A null flag is safe
		// because the literal is the receiver of equals.
		if ("1".equals(gasStation.getHas_market())) {// 有商店
			gas_shopping.setVisibility(View.VISIBLE);
		}
		if ("1".equals(gasStation.getHas_wc())) {// 有厕所
			gas_toilet.setVisibility(View.VISIBLE);
		}

		if ("1".equals(gasStation.getHas_oil_card())) {// 有油卡
			gas_card.setVisibility(View.VISIBLE);
		}

		if ("1".equals(gasStation.getHas_oil_card_recharge())) {// 油卡充值
			gas_quancun.setVisibility(View.VISIBLE);
		}

		if ("1".equals(gasStation.getHas_oil_card_load())) {// 加油站圈存
			gas_rechange.setVisibility(View.VISIBLE);
		}
		if ("1".equals(gasStation.getHas_union_pay())) {// 银联
			gas_yinlian.setVisibility(View.VISIBLE);
		}
		// Corporation ids 109 and 100 each show one brand icon and hide the other; any other id
		// leaves the layout's defaults.
		if ("109".equals(gasStation.getCorporation_id())) {
			shihuaIV.setVisibility(View.VISIBLE);
			shiyouIV.setVisibility(View.GONE);
		}
		if ("100".equals(gasStation.getCorporation_id())) {
			shiyouIV.setVisibility(View.VISIBLE);
			shihuaIV.setVisibility(View.GONE);
		}
		if ("1".equals(gasStation.getGas_status())) {
			cooIV.setVisibility(View.VISIBLE);
		}
		// Only the first comma-separated entry of how_busy is shown. For example, "2,1,3" shows
		// the label for 2.
		String howBusy = gasStation.getHow_busy();
		if (howBusy != null && !howBusy.equals("")) {
			String newhowBusy = howBusy.split(",")[0];
			if (newhowBusy.equals("1")) {
				gasBusyText.setText("空闲");
			} else if (newhowBusy.equals("2")) {
				gasBusyText.setText("较忙");
			} else if (newhowBusy.equals("3")) {
				gasBusyText.setText("繁忙");
			}
		}

		String gasStore = gasStation.getGasStore();
		// Null, "" or "null" counts as enough stock. Otherwise the first entry is shown with
		// "#汽油售罄" appended unless it already ends with it. "92,95" shows "92#汽油售罄", while ",95"
		// has an empty first entry and shows the updating text.
		if (gasStore != null && !gasStore.equals("") && !gasStore.equals("null")) {
			String newgasStore = gasStore.split(",")[0];
			if (!newgasStore.equals("")) {
				if (newgasStore.endsWith("#汽油售罄")) {
					gasStoreText.setText(newgasStore);
				} else
					gasStoreText.setText(newgasStore + "#汽油售罄");
			} else
				gasStoreText.setText("更新中...");

		} else
			gasStoreText.setText("充足");

		gasNameText.setOnClickListener(new OnClickListener() {// 详情
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomepageActivity.this, GasStationDetailsActivity.class);
				intent.putExtra("gasstaion", gasStation);
				intent.putExtra("type", "");
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}
		});
		sheshiLL.setOnClickListener(new OnClickListener() {// 设施

			@Override
			public void onClick(View v) {
				View layout = getLayoutInflater().inflate(R.layout.detailstip_dialog, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(HomepageActivity.this);
				builder.setView(layout);
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}
		});
		gas_NaviText.setOnClickListener(new OnClickListener() {// 导航
			@Override
			public void onClick(View v) {
				initNavi.routeplanToNavi(gasStation, mywd, myjd);
			}
		});

		reportText.setOnClickListener(new OnClickListener() {// 上报
			@Override
			public void onClick(View v) {
				creatDialog(gasStation);
			}
		});

		delIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mbaidumap.hideInfoWindow();
			}
		});
		payText.setOnClickListener(new OnClickListener() {// 直接缴费

			@Override
			public void onClick(View v) {
				if (islogin) {// 该用户已经登录
					// updateorder reports to handler, which dismisses this pDialog.
					pDialog = new SweetAlertDialog(HomepageActivity.this, SweetAlertDialog.PROGRESS_TYPE);
					pDialog.setTitleText("请稍后");
					pDialog.show();
					// paygas must be set before the thread starts, because handler passes it to
					// the amount-entry screen on code 4.
					paygas = gasStation;
					new updateorder(gasStation.getId()).start();// 调用接口，获取Id，跳转扫码缴费界面
				} else {// 用户未登录
					Intent intent = new Intent(HomepageActivity.this, UserLoginActivity.class);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Builds comment in the fixed order 92/93, 95/97, 0, 98, 90. With 92/93 and 98 ticked it is
	 * "92,93,98,". At least a busy level or one fuel is required. If the call or the parsing
	 * throws, no message is posted and the dialog stays open.
	 */
	public void sendMyReport(final GasStation gasStation) {
		comment = gas_92_93 + gas_95_97 + gas_0 + gas_98 + gas_90;
		if (comment.length() == 0 && busyState.length() == 0) {
			Toast.makeText(this, "请输入上报内容", Toast.LENGTH_SHORT).show();
		} else {
			System.out.println(comment);
			// Needs both the login flag and a non-empty user id; otherwise mhandler 296 opens the
			// login screen.
			if (islogin && !userid.equals("")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						System.out.println("sendMyReport-------------");
						String httpUrl = "https://www.gasapp.example/Park/m/gas/insertPingFeng.do?commentType=2&gasStationId="
								+ gasStation.getId()
								+ "&content="
								+ comment
								+ "&commentStar="
								+ busyState
								+ "&" + "userId=" + userid + "&appId=" + appid;

						String result = JsonUtils.request(httpUrl);
						System.out.println("result-------------" + result);
						try {
							JSONObject obj = new JSONObject(result);
							String res = obj.getString("res");
							String flag = obj.getString("flag");
							Message msg = new Message();
							// Only res and flag both "1" count as success, and the reward fields
							// are stored before 293 is posted. Any other reply is shown as the
							// daily-limit message.
							if (res.equals("1") && flag.equals("1")) {
								reportMoney = obj.getString("money");
								reportJifen = obj.getString("jifen");
								reportBean = obj.getString("bean");
								msg.what = 293;
							} else {
								msg.what = 294;
							}

							mhandler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				Message msg = new Message();
				msg.what = 296;
				mhandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 加油站信息
	 */
	public void getGasStationInfo(final boolean isfirst, final int distance, final String longitude,
			final String latitude) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String httpUrl = "https://www.gasapp.example/Park/m/gas/getNearGasInfo.do?km=20&lng=" + longitude
						+ "&lat=" + latitude;

				final String result = JsonUtils.request(httpUrl);
				try {
					JSONObject obj = new JSONObject(result);
					final String res = obj.getString("res");
					final String flag = obj.getString("flag");
					if (res.equals("1") && flag.equals("1")) {
						JSONArray array = obj.getJSONArray("data");
						Message msg = new Message();
						// The device position is passed to the parser along with the data.
						// gasStations is assigned here, before the message is sent, because
						// mhandler reads the field itself.
						gasStations = JsonUtils.getGasStationInfos(array, myjd, mywd);
						if (gasStations.size() != 0) {
							msg.what = 291;
							SortByDistance sortdistance = new SortByDistance();
							Collections.sort(gasStations, sortdistance);
							msg.obj = gasStations;
							// A first load appends the nearest stations to nearbygas, at most ten.
							// For example, 25 results add the first 10 and 6 results add all 6.
							if (isfirst) {
								if (gasStations.size() <= 10)
									nearbygas.addAll(gasStations);
								else {
									for (int i = 0; i < 10; i++) {
										nearbygas.add(gasStations.get(i));
									}
								}
							}
						} else {
							msg.what = 292;
						}
						mhandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 292;
						mhandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Keeps the stations whose gas_status is "1", in their current order. The list panel is reset
	 * even when none match, but markers are redrawn only when some do.
	 */
	public void getGasCooperationStation() {

		GasStation gasStation = new GasStation();
		cooperationStations = new ArrayList<GasStation>();
		for (int i = 0; i < gasStations.size(); i++) {
			gasStation = gasStations.get(i);
			if ("1".equals(gasStation.getGas_status())) {
				cooperationStations.add(gasStation);
			}
		}

		gasAdapter.resetlist(cooperationStations);
		gasAdapter.notifyDataSetChanged();
		if (cooperationStations.size() > 0) {
			addOverLays(cooperationStations);
		}
	}

	/**
	 * 将地图中心移到指定经纬度
	 */
	public void InitMapCenterPoint(BaiduMap mbaidumap, double wd, double jd) {// 重新设置地图中心位置
		LatLng cenpt = new LatLng(wd, jd);// 设定中心点坐标
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// 改变地图状态
		mbaidumap.setMapStatus(mMapStatusUpdate);

	}

	/**
	 * Clears the map, including any info window, and the markers list, then adds one green marker
	 * per station with its index and station as extra info. A non-empty list then highlights,
	 * centres and opens the first station. Lists arrive sorted by distance from getGasStationInfo,
	 * so that is normally the nearest station.
	 */
	private void addOverLays(List<GasStation> gasStations) {
		marker = null;
		mbaidumap.clear();
		markers.clear();
		lastindex = 0;
		for (int i = 0; i < gasStations.size(); i++) {
			GasStation gasStation = gasStations.get(i);
			LatLng latLng = new LatLng(Double.valueOf(gasStation.getLat().toString()), Double.valueOf(gasStation
					.getLng().toString()));
			OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(5);
			marker = (Marker) (mbaidumap.addOverlay(options));// 在地图上添加该点
			Bundle b = new Bundle();
			b.putInt("index", i);
			b.putParcelable("gasInfoIndex", gasStation);
			marker.setExtraInfo(b);
			markers.add(marker);
		}
		// 没有加油站时不显示信息窗
		if (gasStations.size() == 0) {
			return;
		}
		LatLng latlng = new LatLng(Double.valueOf(gasStations.get(0).getLat()), Double.valueOf(gasStations.get(0)
				.getLng()));
		View view = initInfoWindowView(gasStations.get(0));

		markers.get(lastindex).setIcon(bitmap1);
		InitMapCenterPoint(mbaidumap, latlng.latitude, latlng.longitude);

		mInfoWindow = new InfoWindow(view, latlng, -47);
		mbaidumap.showInfoWindow(mInfoWindow);
	}

	/**
	 * 设置点击事件
	 */
	private void setListener() {
		resideMenu.addMenuMiddle(middle);
		resideMenu.addMenuInfo(info);

		itemset.setOnClickListener(this);
		itemmycar.setOnClickListener(this);
		itemillgalquery.setOnClickListener(this);
		itemfunction.setOnClickListener(this);
		itemrecommend.setOnClickListener(this);
		itemfeedback.setOnClickListener(this);
		info.setOnClickListener(this);

		gasStationListText.setOnClickListener(this);
		rechargeText.setOnClickListener(this);

		position_me.setOnClickListener(this);
		topright_imgbtn.setOnClickListener(this);
		onTime_traffic.setOnClickListener(this);

		blackRL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the list panel and overlay only while the panel is visible, and plays the
				// out-animations used by onKeyDown as well.
				if (rightSlideMenu.getVisibility() == View.VISIBLE) {
					Animation anim = AnimationUtils.loadAnimation(HomepageActivity.this,
							R.anim.refresh_push_right_out);
					Animation animout = AnimationUtils.loadAnimation(HomepageActivity.this, R.anim.refresh_push_left_out);
					rightSlideMenu.setVisibility(View.GONE);
					rightSlideMenu.startAnimation(anim);

					blackRL.setVisibility(View.GONE);
					blackRL.startAnimation(animout);
				}

			}
		});

		opennavigation_imgview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});

	}

	/**
	 * The label order must match the switch positions in the spinner listeners of setUpMenu: fuel
	 * filters on the left, sorts and the two corporations on the right.
	 */
	public void initDataOfSpinner() {

		String[] strs_gasQuality = new String[] { "所有加油站", "0#柴油", "92#(93#)", "95#(97#)", "98#", "90#" };
		String[] strs_other = new String[] { "按价格", "按距离", "按评论", "中国石油", "中国石化" };
		ArrayAdapter<String> adapter_gasQuality = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, strs_gasQuality);
		ArrayAdapter<String> adapter_other = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				strs_other);
		adapter_gasQuality.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter_other.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		autoTv_left.setAdapter(adapter_gasQuality);
		autoTv_right.setAdapter(adapter_other);
	}

	/**
	 * Every touch event is handed to resideMenu, and its return value becomes this activity's
	 * result.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return resideMenu.dispatchTouchEvent(ev);
	}

	/***
	 * is_closed为true时侧滑菜单关闭，is_closed为false时侧滑菜单打开
	 */
	private OnMenuListener menuListener = new OnMenuListener() {
		@Override
		public void openMenu() {
			is_closed = false;
			opennavigation_imgview.setVisibility(View.INVISIBLE);
		}

		@Override
		public void closeMenu() {
			is_closed = true;
			opennavigation_imgview.setVisibility(View.VISIBLE);

		}
	};

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 当返回键按下的时候进入
			if (is_closed) {
				if (rightSlideMenu.getVisibility() == View.VISIBLE) {
					Animation anim = AnimationUtils.loadAnimation(HomepageActivity.this,
							R.anim.refresh_push_right_out);
					Animation animout = AnimationUtils.loadAnimation(HomepageActivity.this, R.anim.refresh_push_left_out);
					rightSlideMenu.setVisibility(View.GONE);
					rightSlideMenu.startAnimation(anim);

					blackRL.setVisibility(View.GONE);
					blackRL.startAnimation(animout);
				} else if (System.currentTimeMillis() - mExitTime > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			} else {
				if (resideMenu != null) {
					resideMenu.closeMenu();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);// 通过父类来实现按钮功能
	}

	/**
	 * 利用百度地图的api接口，根据关键词搜索附近地址
	 */
	class geibaidu extends Thread {
		String keyword;
		String jd1;
		String wd1;

		public geibaidu(String key, String jt, String wd) {
			keyword = key;
			jd1 = jt;
			wd1 = wd;
		}

		@Override
		public void run() {
			Message msg = new Message();
			if (ConnNet.isNetworkAvailable(HomepageActivity.this)) {
				String UcoderKeyword = null;
				String tag = "加油站";
				// A keyword without "加油" gets "加油站" appended, so the search always targets fuel
				// stations.
				if (!keyword.contains("加油")) {
					keyword = keyword + tag;
				}
				try {
					UcoderKeyword = URLEncoder.encode(keyword, "UTF-8");
					URLEncoder.encode(tag, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				int radius = 1000;
				String httpUrl = "http://apis.baidu.com/apistore/location/near";
				// The location is longitude then latitude, joined by an encoded comma and followed
				// by an encoded semicolon. The search covers 1000 m and returns at most 20 results
				// in bd09ll coordinates, the same system as the location fix.
				String httpArg = "keyWord=" + UcoderKeyword + "&location=" + jd1 + "%2C" + wd1 + "%3B&radius=" + radius
						+ "m&sort_rule=0&number=20&page=0&output=xml&coord_type=bd09ll&out_coord_type=bd09ll";
				String result = Xmlfrominter.request(httpUrl, httpArg);
				try {
					// Replaces the shared gasStations field on this thread; temphandler later
					// forwards that same field as 291.
					gasStations = Xmlfrominter.xml2List(result, 0, myjd, mywd);// 加载百度加油站信息
					if (gasStations != null && gasStations.size() > 0) {
						msg.what = 3;
					} else {
						msg.what = 5;
					}
				} catch (Exception e) {
					msg.what = 5;
					e.printStackTrace();
				}
			} else {
				msg.what = 5;
			}
			temphandler.sendMessage(msg);
		}
	}

	/**
	 * Asks the server for the cooperating cities and checks whether the current city is among
	 * them. The reply goes to temphandler, which chooses the station source from it.
	 */
	class CooperCityThread extends Thread {

		boolean isfirst = false;

		public CooperCityThread(boolean isfirst) {
			this.isfirst = isfirst;
		}

		@Override
		public void run() {
			// what stays 0 unless a match is found. temphandler treats 0 as "not cooperating" and
			// starts the Baidu search.
			Message msg = new Message();
			if (ConnNet.isNetworkAvailable(HomepageActivity.this)) {
				Operaton operation = new Operaton();
				String[] params = { "appId" };
				String[] values = { SystemConstant.GASAPPID };

				String jsonResult_success = operation.getDatafromService("cooperCity.do", "park", params, values);
				try {
					if ("f" != jsonResult_success) {

						JSONObject jsonObj_success = new JSONObject(jsonResult_success);
						String flag_success = jsonObj_success.getString("flag");
						String res_success = jsonObj_success.getString("res");
						if ("1".equals(flag_success) && "1".equals(res_success)) {
							JSONArray jsonArr = jsonObj_success.getJSONArray("data");
							int i = 0;
							// The counter lives outside the loop, so after the loop i equals the
							// array length exactly when no city matched. For data ["上海","南京"] and
							// city "南京", the loop stops at i = 1 with code 1.
							for (i = 0; i < jsonArr.length(); i++) {
								String city1 = jsonArr.getJSONObject(i).getString("city");
								if (city1.equals(city)) {
									msg.what = 1;
									corpereation = true;
									// isfirst rides in msg.obj, so temphandler can tell the first
									// load from a city change.
									msg.obj = isfirst;
									break;
								}
							}

							if (i >= jsonArr.length())
								corpereation = false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			temphandler.sendMessage(msg);
		}

	}

	/**
	 * Asks the server to create a scan-to-pay order for one station, using the logged-in user and
	 * app ids. Its result goes to handler: 4 with gasorder filled, 2 for a refusal or any
	 * exception, 3 without network.
	 */
	class updateorder extends Thread {
		String gasid;

		public updateorder(String gasid) {
			this.gasid = gasid;
		}

		@Override
		public void run() {
			Message msg = new Message();
			Operaton operaton = new Operaton();
			if (ConnNet.isNetworkAvailable(HomepageActivity.this)) {
				String[] params = { "userId", "gasId", "appId" };
				String[] values = { userid, gasid, appid };
				String jsonResult_success = operaton.getDatafromService("scanCreatOrderPlay2.do", "gas", params, values);
				try {
					if (!jsonResult_success.equals("f")) {
						JSONObject jsonObj_success = new JSONObject(jsonResult_success);
						String flag_success = jsonObj_success.getString("flag");
						String res_success = jsonObj_success.getString("res");
						if (flag_success.equals("1") && res_success.equals("1")) {
							String orderId = jsonObj_success.getString("orderId");
							String orderNub = jsonObj_success.getString("orderNub");
							String oilbeans = jsonObj_success.getString("oilbeans");
							// All order fields are set before what becomes 4, so handler always
							// passes a complete order to the amount-entry screen.
							gasorder.setOilbeans(oilbeans);
							gasStaionName = jsonObj_success.getString("gasStaionName");
							gasorder.setOrder_no(orderNub);
							gasorder.setId(orderId);
							gasorder.setGas_name(gasStaionName);
							gasorder.setGas_id(gasid);
							msg.what = 4;
						} else {
							msg.what = 2;
						}

					}
				} catch (Exception e) {
					// Missing keys or a reply that is not JSON land here, and the user sees the
					// "cannot pay online" warning.
					msg.what = 2;
				}
			} else {
				msg.what = 3;
			}
			handler.sendMessage(msg);
		}
	}
}
