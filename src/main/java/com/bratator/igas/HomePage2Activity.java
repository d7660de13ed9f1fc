/*
 * Drives the app's main map screen. It centers a Baidu map on the user's location fix, checks
 * whether the resolved city is a partner city, and then loads nearby stations from the app server
 * for a partner city or from Baidu's nearby-place search otherwise. These steps run on worker
 * threads (CooperCityThread, the thread in getGasStationInfo, and geibaidu). The threads write the
 * shared gasStations field and post codes to temphandler and mhandler, and mhandler code 291 turns
 * that field into the station list, the swipe cards in mJazzy and one map marker per station.
 * Marker index, card index and list order stay aligned because addOverLays builds the markers and
 * refreshes the card adapter from the same list, while lastindex tracks the marker showing the red
 * icon. A side menu, a right slide-in list with filter and sort spinners, a payable-only switch,
 * and search or city-picker results all lead back into the same load path.
 */
package com.bratator.igas;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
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
import com.bratator.ResideMenu.view.ResideMenuInfo;
import com.bratator.ResideMenu.view.ResideMenuItem;
import com.bratator.ResideMenu.view.ResideMenuMiddle;
import com.bratator.activities.FeedbackActivity;
import com.bratator.activities.H5PageActivity;
import com.bratator.activities.IllegalqueryActivity;
import com.bratator.activities.InputmoneyForpayActivity;
import com.bratator.activities.MycarActivity;
import com.bratator.activities.MywalletActivity2;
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
import com.bratator.utils.JazzyViewPager;
import com.bratator.utils.JsonUtils;
import com.bratator.utils.SharePerfermanceString;
import com.bratator.utils.SortByCount;
import com.bratator.utils.SortByDistance;
import com.bratator.utils.SortByPrice;
import com.bratator.utils.Xmlfrominter;
import com.bratator.utils.ZoomControl;
import com.bratator.weight.SlideSwitch2;
import com.bratator.weights.CustomToast;
import com.bratator.zxing.CaptureActivity;
import com.mibetra.igas.adapter.ChoseGasforPayAdapter;
import com.mibetra.igas.adapter.HomepageBottomAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Station lists reach the UI through the gasStations field rather than through msg.obj, so the
 * value of that field when a handler runs decides what is drawn.
 */
@SuppressLint("NewApi")
public class HomePage2Activity extends FragmentActivity implements View.OnClickListener{
	private ResideMenu resideMenu;
	private ImageButton opennavigation_imgview;
	private TextView topcenter_txt,rechargeText;
	private ImageButton topright_imgbtn;
	private ImageView position_me,onTime_traffic;
	private MapView mapView; 
	private RelativeLayout rightSlideMenu;
	/**
	 * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
	 * sends the user to the home screen.
	 */
	private long mExitTime;
	/**
	 * Kept in step with the side menu by menuListener; onKeyDown reads it to decide whether back
	 * closes the menu or acts on the map screen.
	 */
	private boolean is_closed = true;
	/**
	 * Set only by initlogin from the stored phone number, and checked by nearly every click
	 * handler before opening a user-specific screen.
	 */
	private boolean islogin = false;
	private TextView gasStationListText;
	/**
	 * Key handed to UMServiceFactory when mController is created below.
	 */
	public final static String DESCRIPTOR = "com.umeng.share";
	private ResideMenuInfo info;
	private ResideMenuItem itemfeedback;
	private ResideMenuItem itemrecommend;
	private ResideMenuItem itemmycar;
	private ResideMenuItem itemset;
	private ResideMenuItem itemfunction;
	private ResideMenuMiddle middle;
	private TextView scanpaymoney_txt;
	private JazzyViewPager mJazzy;
	Animation animinbottom,animoutbottom;
	AsyncImageLoader good_imageAsy=new AsyncImageLoader();
	private RelativeLayout buttombar,blackRL;
	private Spinner autoTv_left,autoTv_right;
	private ListView gasInfoList;
	private ImageView find_singleGasStation;
	/**
	 * Preference store keyed by the app id; onActivityResult reads fallback city coordinates and
	 * name from it when the city picker returns no coordinates.
	 */
	SharePerfermanceString share;
	
	AlertDialog alert;
	User user=new User();
	/**
	 * Header title: a masked phone number once logged in, otherwise the login prompt.
	 */
	private String usertitle="请登录/注册";
	String userid;
	private String appid;
	
	/**
	 * Filled by the updateorder worker thread and read by handler for code 4, which passes it to
	 * the payment screen.
	 */
	private GasOrder gasorder=new GasOrder();
	private String gasStaionName="";
	
	String imgurl;
	String jt=null;
	String wt=null;
	
	/**
	 * Progress dialog for the payable-only switch; onResume also dismisses it in case it was left
	 * showing.
	 */
	SweetAlertDialog pDialog=null;

	private ZoomControl zoomcontrol;
	/**
	 * Latitude of the current search center; jd below is its longitude. Both start at these
	 * defaults and are replaced by the location fix, a search result or a city pick.
	 */
	double wd = 32.052984;
	double jd = 118.804616;
	private InitNavi initNavi;
	private BitmapDescriptor bitmap;
	private BitmapDescriptor bitmap1;
	private BaiduMap mbaidumap;
	private Marker marker;
	InfoWindow mInfoWindow;
	/**
	 * Stations currently shown. Worker threads replace the list object outright, while search
	 * results clear and refill it in place.
	 */
	List<GasStation> gasStations=new ArrayList<GasStation>();
	List<GasStation> cooperationStations=null;
	/**
	 * Holds at most ten stations, the nearest from the first server load, and is appended to
	 * rather than replaced. It feeds the payment dialog, and handler code 4 indexes into it by row
	 * position.
	 */
	List<GasStation> nearbygas=new ArrayList<GasStation>();
	GasInfoListAdapter gasAdapter;
	
	/**
	 * Built in the same order as the list passed to addOverLays, so markers.get(i) belongs to card
	 * i and list station i.
	 */
	private List<Marker> markers=new ArrayList<Marker>();
	HomepageBottomAdapter myadapter;
	/**
	 * The user's own longitude from the fix, and mywd below is the latitude; both stay 0.0 until
	 * the first fix arrives.
	 */
	double myjd;
	double mywd;
	/**
	 * True while the traffic layer is off, so the next tap turns it on.
	 */
	private boolean trafficFlag=true; 
    /**
     * Current city name with any trailing 市 removed; CooperCityThread compares it with the
     * server's city names.
     */
    String city = "南京";
	/**
	 * True when the current city matched the server list. Map panning uses it to choose between
	 * the app server and Baidu search.
	 */
	private boolean corpereation=false;
	
	 private UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
	 /**
	  * Order matters here. SDKInitializer.initialize runs before setContentView so the MapView in
	  * the layout can be built. setUpMenu creates the views and menu items that setListener and
	  * initlogin use, and dingwei must create locationClient before start is called. Without
	  * network, neither the update check nor location runs, so no station load starts from here.
	  */
	 @Override  
	    protected void onCreate(Bundle savedInstanceState) {    
	        super.onCreate(savedInstanceState);  
	        SDKInitializer.initialize(getApplicationContext());
	        share=new SharePerfermanceString(getApplicationContext(), SystemConstant.GASAPPID);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);  
	        setContentView(R.layout.homepage1);  
	
	        animinbottom = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
	        animoutbottom = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
	        mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
	        buttombar =(RelativeLayout) findViewById(R.id.buttombar);
	        mJazzy.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
			mJazzy.setFadeEnabled(true);
			mJazzy.setPageMargin(30);
			
			// The pager adds and removes page views as cards are created and dropped. Both
			// callbacks use that moment to center the map on the current card's station and move
			// the red highlight, which relies on card index matching marker index.
			mJazzy.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
				
				public void onChildViewRemoved(View arg0, View arg1) {
					System.out.println("remove");
                    int num =	mJazzy.getCurrentItem();
                    // Only a removal while the first card is current is handled; removals on other
                    // cards leave the map and highlight unchanged.
                    if(num==0)
                    {
                    	// Pages exist only after mhandler 291 has set myadapter, so myadapter is
                    	// not null here.
                    	GasStation gas=myadapter.getData(0);	  	
    	              if(gas!=null)
    	              {  	
    	            	  // Coordinates are stored as strings; Double.valueOf throws
    	            	  // NumberFormatException if one is not numeric.
    	            	  double jd=Double.valueOf(gas.getLng());
    	            	  double wd=Double.valueOf(gas.getLat());
    	            	  InitMapCenterPoint(mbaidumap, wd, jd);
    	            	  
    	            	  // The previous red marker is turned green before the current one turns
    	            	  // red; lastindex then points at the new red marker.
    	            	  markers.get(lastindex).setIcon(bitmap);
    					  markers.get(0).setIcon(bitmap1);
    		              lastindex=0;  
    	              }
                    }
				}
				
				public void onChildViewAdded(View arg0, View arg1) {
					// num is the card now current. For example, swiping to card 3 centers the map
					// on station 3 and turns markers.get(3) red.
					int num =	mJazzy.getCurrentItem();
	              GasStation gas=myadapter.getData(num);	  	
	              if(gas!=null)
	              {  	
	            	  double jd=Double.valueOf(gas.getLng());
	            	  double wd=Double.valueOf(gas.getLat());
	            	  InitMapCenterPoint(mbaidumap, wd, jd);
	            	  
	            	  markers.get(lastindex).setIcon(bitmap);
					  markers.get(num).setIcon(bitmap1);
		              lastindex=num;  
	              }		
									
				}
			});
	        
	        // initNavi is later handed to the card adapter together with the user's coordinates.
	        initNavi=new InitNavi(this);
	        // Shared progress dialog shown during city checks and Baidu searches; temphandler and
	        // handler dismiss it.
	        sw=new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
	        mapView = (MapView) findViewById(R.id.bmapView);
	        mbaidumap = mapView.getMap();
	        // The map is centered on the default wd/jd until a fix or a picked city replaces them.
	        InitMapCenterPoint(mbaidumap, wd, jd);
	        zoomcontrol = (ZoomControl) findViewById(R.id.hp_zc_zoom);
	        zoomcontrol.setMapView(mapView);
	        mapView.showZoomControls(false);
	        mapView.showScaleControl(false);
	        mapView.removeViewAt(1);
	        mbaidumap.setMapType(
	        BaiduMap.MAP_TYPE_NORMAL);
	                   
			// Starting zoom is 15; picking a different city later sets zoom 12.
			mbaidumap.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(15).build()));	
			// Green marks an unselected station and red marks the one matching the current card.
			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gas_station_green);
			bitmap1=BitmapDescriptorFactory
			 .fromResource(R.drawable.gas_station_red);
			
			appid=SystemConstant.GASAPPID;
	        setUpMenu(); 
	        setListener();
	        initlogin(); 
	        initBaiduMap();
	       
	        boolean flag=ConnNet.isNetworkAvailable(HomePage2Activity.this) ;
         if(flag)
         {
        	 UpdateManager manager = new UpdateManager(this,appid);
	        manager.checkUpdate();  
        	 dingwei();
        	 locationClient.start();
         }		
		else {
			    CustomToast.showToast(getApplicationContext(), getResources().getString(R.string.UnConn_tips), 1000);
		} 
	            
	}
	LocationClient locationClient;
	/**
	 * Configures a single high-accuracy fix in bd09ll coordinates with address lookup, because the
	 * callback reads city and province. The listener stops the client after the first non-null
	 * result and starts the partner-city check with isfirst true.
	 */
	public void dingwei()
	{
		locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
	    option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
	    int span=0;
	    option.setScanSpan(span);//设置发起定位请求的间隔时间
	    option.setIsNeedAddress(true);
	    option.setOpenGps(true);//使用gps
	    option.setLocationNotify(true);//设置是否当GPS有效时按照1S1次频率输出GPS结果
	    option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位SDK的进程
	    option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() 
		 {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location is ignored without stopping the client, so nothing loads until a
				// usable fix arrives.
				if (location != null) {
					// Both the own-position fields and the search center take the fix, so the
					// first station load in temphandler uses it.
					myjd = location.getLongitude();
					jd = myjd;
					mywd = location.getLatitude();
					wd = mywd;
					city = location.getCity(); 
					
					String province=location.getProvince();
					
					// Province is saved under key "province" in the private "province" preference
					// file; commit writes it synchronously.
					SharedPreferences pref = getSharedPreferences("province",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("province", province);
					editor.commit();
					
					// The trailing "市" is stripped so the name matches the partner-city names
					// compared in CooperCityThread and the default value. "南京市" becomes "南京".
					if(city!=null&&city.endsWith("市"))
					{
						city=city.substring(0, city.length()-1);
					}
					showMyLocationInBaiDuMap(mbaidumap, location);
					InitMapCenterPoint(mbaidumap, mywd, myjd);
					// The client is stopped before the city check starts, so a second callback
					// cannot trigger another load.
					locationClient.stop();
					// isfirst true makes temphandler call getGasStationInfo with first set, which
					// also fills nearbygas.
					new CooperCityThread(true).start();
				}

			}
		});
	}
	/**
	 * Shows the my-location layer at the fix, using the fix's accuracy radius and a fixed
	 * direction of 100. The configuration uses NORMAL mode, has direction enabled and passes a
	 * null descriptor, which gives the default icon.
	 */
	public void showMyLocationInBaiDuMap(BaiduMap mbaidumap,BDLocation location) 
	{
	    mbaidumap.setMyLocationEnabled(true);
	    MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
	            // 方向，顺时针0-360
	            .direction(100).latitude(location.getLatitude())
	            .longitude(location.getLongitude()).build();
	    mbaidumap.setMyLocationData(locData);
	    MyLocationConfiguration config=new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
	    mbaidumap.setMyLocationConfigeration(config);
	}
	/**
	 * initlogin reruns on every return, so the header and the login checks reflect a login or
	 * logout done in another activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(pDialog!=null)
		{
			pDialog.dismiss();
		}
		initlogin();
	}
	/**
	 * Login is inferred only from a stored phone of exactly 11 characters; anything else,
	 * including an empty string, shows the login prompt. For 12345678901 the title is 123****8901:
	 * substring(3) has 8 characters, so the prefix is the first 3, and substring(7) supplies the
	 * last 4.
	 */
	private void initlogin() {
		getinfo();
		String phone=user.getUserphone();
		if(!phone.equals("")&&phone.length()==11)
		{
			usertitle=phone.substring(0, phone.length()-(phone.substring(3).length()))+"****"+phone.substring(7);
			
			
			islogin=true;
			userid=user.getUserid();
			// myadapter is null until the first station load.
			if(myadapter!=null)
			{
				myadapter.setuserid(userid);
			}
			
			info.setYoupin("you");
			info.setTitle(usertitle);
			info.setIcon(user.getUserimg_s());
			info.setuserid(userid);
			info.setappid(appid);
			info.ischeck();
		}
		else {
			islogin=false;
			info.setYoupin("");
			info.setTitle("请登录/注册");
			info.setIcon(R.drawable.user2x);
			info.setnoSignin("签到");
		}
	}
	/**
	 * appid is set in onCreate before initlogin first runs, so this reads the same store as the
	 * share field, keyed by SystemConstant.GASAPPID.
	 */
	public void getinfo()
	{
		SharePerfermanceString share=new SharePerfermanceString(getApplicationContext(), appid);
		user.setUserphone(share.getString(SystemConstant.USERPHONENAMEExtra));
		user.setUserid(share.getString(SystemConstant.USERIDNAMEExtra));
		user.setUserimg_s(share.getString(SystemConstant.USERIMGSMALLExtra));
	}
	/**
	 * Lists nearbygas in a dialog. Tapping a row while logged in shows sw and starts updateorder
	 * with the station id and row position; handler later reads nearbygas at that same position,
	 * so the list must not change in between.
	 */
	public void creatlistDialog()
	{
		 View view = LayoutInflater.from(this).inflate(R.layout.chosegaslist_dialog,null);
		 TextView gasnumber_txt=(TextView) view.findViewById(R.id.gasnumber_txt);
		 gasnumber_txt.setText(nearbygas.size()+"");
		 ImageView dismissdialog_img=(ImageView) view.findViewById(R.id.dismissdialog_img);
		 ListView gaslist=(ListView) view.findViewById(R.id.gaslist);
		 ChoseGasforPayAdapter adapter=new ChoseGasforPayAdapter(getApplicationContext(), nearbygas);
		 gaslist.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view);
	    alert = builder.create();
	    alert.setCanceledOnTouchOutside(true);
	    alert.show();
	    dismissdialog_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alert.dismiss();
			}
		});
	    gaslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(islogin)
				{
					// The title is cleared because sw is shared and may still carry the loading
					// title from a city change.
					sw.setTitleText("");
					sw.show();	
			    	new updateorder(nearbygas.get(arg2).getId(), arg2).start();  		
				}
				else {
					Intent intent = new Intent(HomePage2Activity.this,
							UserLoginActivity.class);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Wires the middle panel of the side menu: two radio groups that update the panel's checked
	 * state, and six buttons that open screens.
	 */
	public void middleclick()
	{
		RadioGroup group1=middle.getgroup1();
		RadioGroup group2=middle.getgroup2();
		
		RadioButton order=middle.getbutton1();
		RadioButton message=middle.getbutton2();
		RadioButton homepage=middle.getbutton3();
		RadioButton wallet=middle.getbutton4();
		RadioButton oilcharge=middle.getbutton5();
		RadioButton bill=middle.getbutton6();
		
		group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck reports checkedId -1, and findViewById returns null for it, so the
				// null check skips that case.
				RadioButton check=(RadioButton) middle.findViewById(checkedId);
				if(check!=null)
				{
					if(check.isChecked())
					{
						middle.setchecked(2);
					}
				}
			}
		});
		
		group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton check=(RadioButton) middle.findViewById(checkedId);
				if(check!=null)
				{
					if(check.isChecked())
					{
						middle.setchecked(1);
					}
				}
			}
		});
		// Order, message, wallet and bill open their screen with userid and appid only when
		// islogin is set. Otherwise they open UserLoginActivity, and onResume rereads the login
		// state on return.
		order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(islogin)
				{
					Intent intent =new Intent();
					intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					intent.setClass(getApplicationContext(),OrderActivity.class);
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(HomePage2Activity.this,
							UserLoginActivity.class);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
			}
		});
		
		message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(islogin)
				{
					Intent intent =new Intent();
					intent.setClass(getApplicationContext(),MyActivity.class);
					intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(HomePage2Activity.this,
							UserLoginActivity.class);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
			}
		});
		
		// Only closes the side menu, since this activity is itself the home screen.
		homepage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					resideMenu.closeMenu();
		}
		});
		
		wallet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(islogin)
				{
					Intent intent = new Intent(HomePage2Activity.this,MywalletActivity2.class);
					intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(HomePage2Activity.this,
							UserLoginActivity.class);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
			}
		});
		
		// Opens without a login check and passes no user data.
		oilcharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomePage2Activity.this,IllegalqueryActivity.class);
				startActivity(intent);
			}
		});
		
		bill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(islogin)
				{
					Intent intent =new Intent(HomePage2Activity.this,AddBillActivity.class);
					intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(HomePage2Activity.this,
							UserLoginActivity.class);
					intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Single dispatcher for the views registered with this in setUpMenu and setListener.
	 * changecity_img is matched by id and every other branch by reference; a view matching no
	 * branch does nothing.
	 */
	public void onClick(View view) {
		if(view.getId()==R.id.changecity_img)
		{
			city_selector();
		}
		else if (view == scanpaymoney_txt) {
			if(islogin)
			{
				Intent intent = new Intent(HomePage2Activity.this, CaptureActivity.class); 
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
		        startActivity(intent); 
			}
			else {
				 Intent intent = new Intent(HomePage2Activity.this,
						 UserLoginActivity.class);
				 intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
		         startActivity(intent);
			}
		} 
		else if (view == gasStationListText) {
			// Slides in the right station list and the dimming layer blackRL. A tap on blackRL or
			// the back key slides them out again.
			Animation animin=AnimationUtils.loadAnimation(this, R.anim.refresh_push_right_in);
			Animation animout=AnimationUtils.loadAnimation(this, R.anim.refresh_push_left_in);
			rightSlideMenu.setVisibility(View.VISIBLE);
			rightSlideMenu.startAnimation(animout);
			blackRL.setVisibility(View.VISIBLE);
			blackRL.startAnimation(animin);
		} else if (view == itemset) {
			Intent intent = new Intent();
			intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
			intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
			intent.setClass(getApplicationContext(), SettingActivity.class);
			startActivity(intent);
		} else if (view == itemmycar) {
			if (islogin) {
				Intent intent = new Intent(HomePage2Activity.this,
						MycarActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				startActivity(intent);
			} else {
				Intent intent = new Intent(HomePage2Activity.this,
						UserLoginActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}

		} 
		else if(view ==itemrecommend)
		{
			// Logged-out users share with an empty user id.
			ShareItem shareItem=new ShareItem(islogin?userid:"",HomePage2Activity.this,appid,mController);
			shareItem.setconstant(
					"人人加油为您服务",
					"人人加油拿油豆",
					"http://www.gasapp.example/weixin/downloadsite/gasindex.html",
					R.drawable.app_logo_1024px, "", "app");
			shareItem.share();
		}
		else if(view ==itemfeedback)
		{
			if (islogin) {
				Intent intent = new Intent(HomePage2Activity.this,
						FeedbackActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				startActivity(intent);
			} else {
				Intent intent = new Intent(HomePage2Activity.this,
						UserLoginActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}
		}else if (view == itemfunction) {
			String url = "https://www.gasapp.example/weixin/FunctionIntroductionForS/FunctionIntroForUser.html";
			Intent intent = new Intent();
			intent.putExtra(SystemConstant.H5TITLENAMEExtra, "功能介绍");
			intent.putExtra(SystemConstant.H5URLNAMEExtra, url);
			intent.setClass(this, H5PageActivity.class);
			startActivity(intent);

		} else if (view == info) {
			Intent intent = new Intent();
			if (islogin) {
				intent.setClass(HomePage2Activity.this, UserInfoActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				startActivity(intent);
			} else {
				intent.setClass(HomePage2Activity.this, UserLoginActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}
		} 
		else if(view ==topright_imgbtn)
		{
			Intent intent = new Intent(HomePage2Activity.this,
					SearchActivity.class);
			// Sends the city and own coordinates; the result returns as requestCode 2 in
			// onActivityResult.
			intent.putExtra("city", city);
			intent.putExtra("myjd", myjd);
			intent.putExtra("mywd", mywd);
			startActivityForResult(intent, 2);
		}
		else if(view ==position_me)
		{
			// If the card adapter has no own location yet, it receives the current fix. The map is
			// re-centered either way, on (0.0, 0.0) if no fix has arrived.
			if(myadapter!=null&&!myadapter.mylocation())
			{
				 myadapter.setmylocation(initNavi,mywd,myjd);	
			}
			InitMapCenterPoint(mbaidumap, mywd, myjd);
		}
		else if(view ==onTime_traffic)
		{
			// trafficFlag flips on each tap, and the icon shows the state just applied.
			if(trafficFlag)
			{
				onTime_traffic.setImageResource(R.drawable.traffic_display);
				mbaidumap.setTrafficEnabled(true);
				trafficFlag=false;
			}else{
				onTime_traffic.setImageResource(R.drawable.traffic_hide);
				mbaidumap.setTrafficEnabled(false);
				trafficFlag=true;
			}

		}
		else if(view ==rechargeText)
		{
			if (islogin) {
				Intent intent = new Intent(HomePage2Activity.this,
						  MywalletActivity2.class);
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}
			else {
				Intent intent = new Intent(HomePage2Activity.this,
						UserLoginActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}
		}
	}
	/**
	 * The picked city comes back as requestCode 1 in onActivityResult.
	 */
	public void city_selector() {

		Intent intent = new Intent(this, LetterSortActivity.class);
		intent.putExtra("type", "changecity");
		startActivityForResult(intent, 1);
	}
	/**
	 * Handles search results (code 2) and city picks (code 1); any result other than RESULT_OK
	 * returns early and changes nothing.
	 */
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 2) {
			 // Markers are cleared at once; the 291 handler or a new fetch redraws them.
			 mbaidumap.clear();
			List<GasStation> foundStations = data.getParcelableArrayListExtra("pointslist");
			// Defaults to true when the extra is missing.
			boolean iscorperation=data.getBooleanExtra("iscorperation", true);
			System.out.println("iscorperation:"+iscorperation);
			jt = data.getStringExtra("jd");
			wt = data.getStringExtra("wd");					
			// The list is cleared and refilled in place, so holders of the same list object see
			// the new stations.
			if (gasStations != null) {
				gasStations.clear();													 
			}
			else {
				gasStations = new ArrayList<GasStation>();
			}
			
			if (foundStations != null) {
				if(foundStations.size()>0)
				{
					System.out.println("size:"+foundStations.size());
					gasStations.addAll(foundStations);
				}
			}
			// A failed parse is swallowed and keeps the old center. wd is assigned before jd, so a
			// bad jd string still moves wd. A latitude of 0.1 or less falls back to the user's own
			// fix; for example wt "0.0" gives wd 0.0, and the center becomes mywd/myjd.
			if(wt!=null)
			{
				try {
					wd=Double.valueOf(wt);
					jd=Double.valueOf(jt);
					if(wd<=0.1){
						wd=mywd;
						jd=myjd;
					}
			      } catch (Exception e) {
					e.getStackTrace();					
			      }		
			}
			// A partner result with no stations triggers a server fetch around jt/wt. Any other
			// result goes straight to mhandler 291, which draws the search results.
			if(iscorperation)
			{
				if (gasStations.size() <= 0) {
					
					float zoom=mbaidumap.getMapStatus().zoom;
					getGasStationInfo(false,20, jt, wt);
					
				} else {
					Message msg = new Message();
					msg.what = 291;
					msg.obj = gasStations;
					mhandler.sendMessage(msg);
				}
			}
			else {
				Message msg = new Message();
				msg.what = 291;
				msg.obj = gasStations;
				mhandler.sendMessage(msg);
			} 
		}
		else if (requestCode == 1) {
			// The picker is opened from the side-menu header, so the menu is closed on return.
			if(resideMenu!=null)
			{
				resideMenu.closeMenu();
			}
			wt = data.getStringExtra("wd");
			jt = data.getStringExtra("jd");
			String add=data.getStringExtra("address");
			// With no coordinates in the result, the last picked city saved in share is used
			// instead.
			if(wt==null)
			{
				wt=share.getString("wd");
				jt=share.getString("jd");
				add=share.getString("changCityName");
			}
			
		      try {
				wd=Double.valueOf(wt);
				jd=Double.valueOf(jt);
		      } catch (Exception e) {
				e.getStackTrace();
			   } 
		   
			// Only a change of city reloads. The map zooms to 12, sw shows the loading title, and
			// the partner check reruns with isfirst false, which then loads around jt/wt.
			if(add!=null)
			{
			if(!add.equals(city))
			{
				city=add;
				mbaidumap.setMapStatus(MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder().zoom(12).build()));
				sw.setTitleText("加载中");
				sw.show();
				new CooperCityThread(false).start();
			}
			}
			
		}    			 				          
	} 
	private void foundDevice() {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(400);

		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.start();
	}

	

	/**
	 * Keeps is_closed in step with the side menu's state for onKeyDown.
	 */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
			is_closed = false;
		}

		@Override
		public void closeMenu() {
			is_closed = true;
		}
	};
	SweetAlertDialog sw;
	/**
	 * Finds the header, list and map controls, builds the side menu with five left items, the
	 * middle radio panel and the user header, and wires the switch and spinners. setListener
	 * attaches the remaining click handlers to views found here, so it must run after this.
	 */
	private void setUpMenu() {
		topcenter_txt = (TextView) findViewById(R.id.topcenter_txt);
		topcenter_txt.setText("人人加油");

		topright_imgbtn=(ImageButton)findViewById(R.id.topright_imgbtn);
		topright_imgbtn.setImageResource(R.drawable.fang_da_jing2x);
	    topright_imgbtn.setVisibility(View.VISIBLE);
	    
		scanpaymoney_txt = (TextView) findViewById(R.id.scanpaymoney_txt);
		scanpaymoney_txt.setOnClickListener(this);

		opennavigation_imgview = (ImageButton) findViewById(R.id.topleft_imgbtn);
		opennavigation_imgview.setImageResource(R.drawable.sidebar);
		
		gasStationListText = (TextView) findViewById(R.id.gasStationList);
		rechargeText=(TextView) findViewById(R.id.recharge);

		 // Swiping opens the menu from the left only.
		 resideMenu = new ResideMenu(this,SystemConstant.GASAPPID);
		resideMenu.setBackground(R.color.gas_background);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		resideMenu.setScaleValue(0.6f);
		resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);

		// create menu items;
		itemset = new ResideMenuItem(this, R.drawable.setting, "设置", appid);
		itemmycar = new ResideMenuItem(this, R.drawable.my_car_icon, "我的爱车",
				appid);
		itemrecommend=new ResideMenuItem(this,R.drawable.recommend,"邀请好友", appid);
		itemfeedback=new ResideMenuItem(this,R.drawable.opinion,"意见反馈", appid);
		itemfunction=new ResideMenuItem(this,R.drawable.outline_map_icon,"功能介绍", appid);

		resideMenu.addMenuItem(itemmycar, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemrecommend, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemfeedback, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemfunction, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemset, ResideMenu.DIRECTION_LEFT);
		
		middle=new ResideMenuMiddle(getApplicationContext());
		middleclick();
		
		// info is created here, and initlogin writes the login state into it, so initlogin must
		// run after this method.
		info = new ResideMenuInfo(HomePage2Activity.this,this, R.drawable.user_head,
				usertitle, appid);
		ImageView changecity_img=info.changecity_img;
		changecity_img.setOnClickListener(this);
		changecity_img.setVisibility(View.VISIBLE);
		 
		SlideSwitch2 quanorhezuo=(SlideSwitch2) findViewById(R.id.quanorhezuo);
		// On true, after 1000 ms under a progress dialog, only stations with gas_status "1" stay
		// in the list, cards and markers. On false the full gasStations list is restored the same
		// way. Both cases do nothing while no stations are loaded.
		quanorhezuo.setOnChangeListener(new SlideSwitch2.OnChangeListener() {
			
			@Override
			public void onChange(SlideSwitch2 sw, boolean state) {
				if(state)
				{
					if(gasStations!=null&&gasStations.size()>0)
					{
						// The map is cleared immediately, so the old markers disappear during the
						// delay.
						mbaidumap.clear();
						pDialog=new SweetAlertDialog(HomePage2Activity.this,SweetAlertDialog.PROGRESS_TYPE);
						pDialog.setTitleText("显示可支付加油站");
						pDialog.show();		
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
	
								@Override
								public void run() {
									getGasCooperationStation();
									pDialog.dismiss();
								}
						}, 1000l);
					}
				}
				else {
					if(gasStations!=null&&gasStations.size()>0)
					{
					pDialog=new SweetAlertDialog(HomePage2Activity.this,SweetAlertDialog.PROGRESS_TYPE);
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
				      }, 1000l);
					}
				}
			}
		});
		 
		autoTv_left=(Spinner) findViewById(R.id.autoTv_left);
		autoTv_right=(Spinner) findViewById(R.id.autoTv_right);
		// Maps spinner position to a product code. For example, position 2 calls shaixuanoil(92),
		// which keeps stations selling 92 or 93. Only the right-hand list changes; markers and
		// cards keep the full set. The size check also skips selection callbacks that arrive
		// before any station has loaded.
		autoTv_left.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(gasStations!=null&&gasStations.size()>0)
				{
					List<GasStation> temp=new ArrayList<GasStation>();
				switch (position) {
				case 0:
					temp=shaixuanoil(1);
					gasAdapter.resetlist(temp);
 			        gasAdapter.notifyDataSetChanged();	
					break;
				case 1:
					temp=shaixuanoil(0);
					gasAdapter.resetlist(temp);
 			        gasAdapter.notifyDataSetChanged();					
					break;
				case 2:
					temp=shaixuanoil(92);
					gasAdapter.resetlist(temp);
 			        gasAdapter.notifyDataSetChanged();						
					break;
				case 3:
					temp=shaixuanoil(95);
					gasAdapter.resetlist(temp);
 			        gasAdapter.notifyDataSetChanged();					
					break;
				case 4:
					temp=shaixuanoil(98);
					gasAdapter.resetlist(temp);
 			        gasAdapter.notifyDataSetChanged();					
					break;
				case 5:
					temp=shaixuanoil(90);
					gasAdapter.resetlist(temp);
 			        gasAdapter.notifyDataSetChanged();					
					break;
				default:
					break;
				}
				}					
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// Positions 0 to 2 sort a copy by price, distance or comment count; 3 and 4 filter by
		// corporation id 100 and 109 through shaixuangas. As with the left spinner, only the list
		// adapter changes.
		autoTv_right.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(gasStations!=null&&gasStations.size()>0)
				{
					// Sorting options 0–2 sort this copy of gasStations for the list; the markers and
					// cards keep gasStations' order.
					List<GasStation> temp=new ArrayList<GasStation>(gasStations);
				switch (position) {
				case 0:
					gasAdapter.resetlist(temp);
					SortByPrice sortprice=new SortByPrice();
					Collections.sort(temp, sortprice);
			        gasAdapter.notifyDataSetChanged();	
					break;
				case 1:
					gasAdapter.resetlist(temp);
					SortByDistance sortdistance=new SortByDistance();
					Collections.sort(temp, sortdistance);
 			        gasAdapter.notifyDataSetChanged();					
					break;
				case 2:
					gasAdapter.resetlist(temp);
					SortByCount sortcount=new SortByCount();
					Collections.sort(temp, sortcount);
 			        gasAdapter.notifyDataSetChanged();						
					break;
				case 3:
					temp=shaixuangas(100);
					gasAdapter.resetlist(temp);
 			        gasAdapter.notifyDataSetChanged();					
					break;
				case 4:
					temp=shaixuangas(109);
 			        gasAdapter.resetlist(temp);
 			        gasAdapter.notifyDataSetChanged();					
					break;
				default:
					break;
				}
				}	
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		// Adapters are set after the listeners, so any selection callback they cause finds the
		// listeners in place.
		initDataOfSpinner();
		rightSlideMenu=(RelativeLayout) findViewById(R.id.rightSlideMenu);
		WindowManager windowManager = getWindowManager();   
		Display display = windowManager.getDefaultDisplay();  
		// The right panel takes 560/750 of the screen width. On a 1080-pixel screen, 1080*560/750
		// = 806.4, truncated to 806.
		int w=display.getWidth()*560/750;
		
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)rightSlideMenu.getLayoutParams();
		lp.width=w;
		rightSlideMenu.setLayoutParams(lp);
		blackRL=(RelativeLayout) findViewById(R.id.hp_rl_black);			
		gasInfoList=(ListView) findViewById(R.id.gasInfoList);
		setGasInfoListItemLisenter(gasInfoList);
		position_me=(ImageView)findViewById(R.id.position_me);
		onTime_traffic=(ImageView) findViewById(R.id.onTime_traffic);
	}
	/**
	 * Filters gasStations by product name. Code 1 keeps all stations, 92 also accepts 93, 95 also
	 * accepts 97, and any other code must match exactly (0 for diesel, per the spinner label). The
	 * break after the first matching product adds each station at most once, and the original
	 * order is kept.
	 */
	private List<GasStation> shaixuanoil(int type)
	{
		 List<GasStation> temp=new ArrayList<GasStation>();
		 if(type==1)
		 {
			 temp.addAll(gasStations);
		 }else {
			 for(int i=0;i<gasStations.size();i++)
			 {
			 List<Gas> tempgas=gasStations.get(i).getGas();
			 // A station with an empty product list matches only the keep-all code 1.
			 if(tempgas.size()>0)
			 {
			  for(int j=0;j<tempgas.size();j++)
			  {
				  String productname=tempgas.get(j).getProduct_name();
				  if(type==92)
				  {
					  if(productname.equals(type+"")||productname.equals("93"))
					  {
						  temp.add(gasStations.get(i));
						  break;
					  }
				  }
				  else if(type==95)
				  {
					  if(productname.equals(type+"")||productname.equals("97"))
					  {
						  temp.add(gasStations.get(i));
						  break;
					  }
				  }
				  else 
				  {
					  if(productname.equals(type+""))
					  {
						  temp.add(gasStations.get(i));
						  break;
					  }
				  }
			  }
			 }
			 }
		 }
		 return temp;
	}
	/**
	 * Keeps stations whose corporation id string equals id; 1 keeps all of them. Order is
	 * preserved.
	 */
	private List<GasStation> shaixuangas(int id)
	{
		List<GasStation> temp=new ArrayList<GasStation>();
		 if(id==1)
		 {
			 temp.addAll(gasStations);
		 }else {
			 for(int i=0;i<gasStations.size();i++)
			 {
				 if(gasStations.get(i).getCorporation_id().equals(id+""))
				 {
					 temp.add(gasStations.get(i));
				 }				 
			 }
		 }
		return temp;
	}
	/**
	 * getItemAtPosition returns the station shown in that row after any filter or sort, not the
	 * one at the same index in gasStations.
	 */
	public void setGasInfoListItemLisenter(ListView gasInfoList)
	{
		gasInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				GasStation gasStation=(GasStation) arg0.getItemAtPosition(arg2);
				Intent intent = new Intent(HomePage2Activity.this, GasStationDetailsActivity.class);
				intent.putExtra("gasstaion", gasStation);
				intent.putExtra("type", "");
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra,appid);
				startActivity(intent);

			}
		});
	}
	/**
	 * Index in markers of the red marker; addOverLays resets it to 0 because old indices no longer
	 * apply.
	 */
	int lastindex=0;


	/**
	 * Wires map clicks, marker clicks and the end of pans. Marker clicks sync the card pager, and
	 * pans reload stations around the new center.
	 */
	public void initBaiduMap()
	{
		mbaidumap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				mbaidumap.hideInfoWindow();
				return true;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
			    // A tap on empty map clears the red highlight and swaps the cards back for the
			    // bottom bar. It does nothing while no markers exist.
			    if (markers.size() > 0) {
					
					markers.get(lastindex)
					.setIcon(bitmap);
					mbaidumap.hideInfoWindow();
					if(buttombar.getVisibility()==View.GONE)
					{
						buttombar.startAnimation(animinbottom);
						mJazzy.startAnimation(animoutbottom);	
						buttombar.setVisibility(View.VISIBLE);
						mJazzy.setVisibility(View.GONE);
					}			    				    
			    	
		        }
			}
		});
		mbaidumap
		.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				LatLng latlng = marker.getPosition();
				Bundle extraInof = marker.getExtraInfo();// 得到marker的标签
				GasStation gasStation = (GasStation) extraInof.getParcelable("gasInfoIndex");// 对应的加油站信息
				int index = extraInof.getInt("index");
				// The index stored in the marker's bundle by addOverLays selects the matching
				// card, so the highlight and the pager agree.
				markers.get(lastindex).setIcon(bitmap);
				marker.setIcon(bitmap1);
				lastindex=index;										
				// The cards replace the bottom bar the first time a marker is tapped.
				if(mJazzy.getVisibility()==View.GONE)
				{
					buttombar.setVisibility(View.GONE);
					mJazzy.setVisibility(View.VISIBLE);
					buttombar.startAnimation(animoutbottom);
					mJazzy.startAnimation(animinbottom);
				}				
				mJazzy.setCurrentItem(index, true);
				InitMapCenterPoint(mbaidumap, latlng.latitude, latlng.longitude);
				return true;// 覆盖物点击事件已处理
			}
		});
		mbaidumap
		.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				
			}
		});
	    mbaidumap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener(){
	        LatLng startPoint;
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {				
				// The target at gesture start is remembered so the end of the gesture can measure
				// how far the center moved.
				startPoint=arg0.target;
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Each reload checks the network first; without it a toast is shown and nothing is
				// fetched.
				boolean flag=ConnNet.isNetworkAvailable(HomePage2Activity.this);
				if(flag)
				{
					 
					 // These locals hide the jt/wt fields, which keep the last search or city
					 // value.
					 String wt=String.valueOf(arg0.target.latitude);
	                 String jt=String.valueOf(arg0.target.longitude);
					 // Only a move of more than 20 m reloads, so changes that keep the target
					 // within 20 m, such as most zooms, fetch nothing. For example, a 15 m pan
					 // keeps the current stations.
					 int distance=(int) DistanceUtil.getDistance(startPoint,arg0.target);   
					 int radius=0;
					 float zoom=mbaidumap.getMapStatus().zoom;
					  System.out.println(zoom);
					  System.out.println(distance);
					 if(distance>20)
					 {
						// Partner city: the app server is queried without a progress dialog.
						// Otherwise sw is shown and geibaidu runs, and temphandler dismisses sw
						// when it reports.
						if(corpereation)
						{
							getGasStationInfo(false,radius, jt, wt);
						}else {
							sw.show();
							new geibaidu("加油站",jt,wt).start();							
						}
					 }
				}
				else{
					Toast.makeText(getApplicationContext(),
							"当前网络中断...", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
				
			}
		});
	}
	/**
	 * Adds one own-location marker that is not tracked in markers; the next addOverLays clear
	 * removes it.
	 */
	public void setMarker(BaiduMap mbaidumap,double wd,double jd)
	{
		LatLng point = new LatLng(wd, jd);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.mylocation);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		mbaidumap.addOverlay(option);
	}
	/**
	 * Fetches stations on a new thread. On success it sorts them nearest first, replaces
	 * gasStations and posts 291. An empty or refused answer posts 292. When first is set,
	 * nearbygas is also filled.
	 */
	public void getGasStationInfo(final boolean first,final int ra,final String jd,final String wd) {
		new Thread(new Runnable() {
			
			@SuppressWarnings("unused")
			@Override
			public void run() {
				// The query carries km=1 with the jd (lng) and wd (lat) strings passed in, which
				// hide the fields of the same names.
				String httpUrl = "https://www.gasapp.example/Park/m/gas/getNearGasInfo.do?km="+"1"+"&lng="+jd+"&lat="+wd;
				String result = JsonUtils.request(httpUrl);
				try {
					JSONObject obj = new JSONObject(result);
					String res = obj.getString("res");
					String flag = obj.getString("flag");
					// Both res and flag must be "1"; anything else posts 292.
					if (res.equals("1") && flag.equals("1")) {
						JSONArray array = obj.getJSONArray("data");
						Message msg = new Message();
						// gasStations is replaced from this worker thread, and the 291 handler
						// later reads the field.
						gasStations = JsonUtils
								.getGasStationInfos(array, myjd, mywd);
						if(gasStations.size()!=0)
						{							
							msg.what = 291;
							SortByDistance sortdistance=new SortByDistance();
							Collections.sort(gasStations, sortdistance);
							msg.obj = gasStations;
							// Up to the ten nearest stations are appended. For example, 14 results
							// add indices 0 to 9, and 6 results add all six.
							if(first){
                             if(gasStations.size()<=10)
                             {
                            	 nearbygas.addAll(gasStations);
                             }else {
                            	 for(int i=0;i<10;i++)
                                 {
                            		 nearbygas.add(gasStations.get(i));
                                 }
                             }							
							}
						}							
						else
						{
							msg.what = 292;
						}
						mhandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 292;
						mhandler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Rebuilds the payable subset from gasStations each call and pushes it to the list and cards.
	 * Markers are redrawn only when the subset is non-empty; the switch handler has already
	 * cleared the map, so an empty subset leaves no markers.
	 */
	public void getGasCooperationStation()
	{
		GasStation gasStation = new GasStation();
		cooperationStations=new ArrayList<GasStation>();			
		for (int i = 0; i < gasStations.size(); i++) {
			gasStation = gasStations.get(i);
			if ("1".equals(gasStation.getGas_status())) {
				cooperationStations.add(gasStation);
			}
		}
		gasAdapter.resetlist(cooperationStations);
 	    gasAdapter.notifyDataSetChanged();
 	    myadapter.refresh(cooperationStations);
		myadapter.notifyDataSetChanged();
		if(cooperationStations.size()>0)
		{
			addOverLays(cooperationStations);
		}
	}
	/**
	 * Moves only the map center; the zoom level is kept.
	 */
	public void InitMapCenterPoint(BaiduMap mbaidumap, double wd, double jd) {
		LatLng cenpt = new LatLng(wd, jd);
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mbaidumap.setMapStatus(mMapStatusUpdate);
	}
	/**
	 * Redraws one green marker per station, with bundle index i and the station. It then refreshes
	 * the card adapter with the same list and shows card 0. It requires a non-empty list and an
	 * existing myadapter.
	 */
	private void addOverLays(List<GasStation> gasStations) {
		// 避免重影，清空地图
		marker = null;
		mbaidumap.clear();
		markers.clear();
		lastindex=0;
		for (int i = 0; i < gasStations.size(); i++) {
			GasStation gasStation = gasStations.get(i);
			LatLng latLng = new LatLng(Double.valueOf(gasStation.getLat()
					.toString()),
					Double.valueOf(gasStation.getLng().toString()));
			OverlayOptions options = new MarkerOptions()
					.position(latLng).icon(
							bitmap).zIndex(5);
			marker = (Marker) (mbaidumap.addOverlay(options));
			Bundle b = new Bundle();
			b.putInt("index", i);
			b.putParcelable("gasInfoIndex", gasStation);
			marker.setExtraInfo(b);
			markers.add(marker);
		}
		LatLng latlng=new LatLng(Double.valueOf(gasStations.get(0).getLat()),Double.valueOf(gasStations.get(0).getLng()));
		
		
			// When the cards are visible (bottom bar hidden), marker 0 turns red to match card 0,
			// which is selected just below.
			if(buttombar.getVisibility()==View.GONE)
			{
				markers.get(lastindex).setIcon(bitmap1);
			}
		
		myadapter.refresh(gasStations);
        myadapter.notifyDataSetChanged();
        if(gasStations.size()>0)
        {
            mJazzy.setCurrentItem(0, true);
        }
	}
	/**
	 * Registers the shared click handler on views created in setUpMenu, and adds the middle panel
	 * and header to the side menu.
	 */
	private void setListener() {
		resideMenu.addMenuMiddle(middle);
		resideMenu.addMenuInfo(info);
		itemset.setOnClickListener(this);
		itemmycar.setOnClickListener(this);
		itemfunction.setOnClickListener(this);
		itemrecommend.setOnClickListener(this);
		itemfeedback.setOnClickListener(this);
		info.setOnClickListener(this);
		gasStationListText.setOnClickListener(this);
		rechargeText.setOnClickListener(this);
		position_me.setOnClickListener(this);
		topright_imgbtn.setOnClickListener(this);
		onTime_traffic.setOnClickListener(this);	
		// A tap on the dimming layer slides the right panel out, the same as the back key does.
		blackRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (rightSlideMenu.getVisibility() == View.VISIBLE) {
					Animation anim = AnimationUtils.loadAnimation(
							HomePage2Activity.this, R.anim.refresh_push_right_out);
					Animation animout = AnimationUtils.loadAnimation(HomePage2Activity.this,
							R.anim.refresh_push_left_out);
					rightSlideMenu.setVisibility(View.GONE);
					rightSlideMenu.startAnimation(anim);
					blackRL.setVisibility(View.GONE);
					blackRL.startAnimation(animout);
				}
			}
		});
		opennavigation_imgview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});
		
	}
	/**
	 * The six left entries line up with cases 0 to 5 of the left spinner listener, and the three
	 * right entries with cases 0 to 2.
	 */
	public void initDataOfSpinner()
	{
		String[] strs_gasQuality = new String[]{"所有加油站","0#柴油","92#(93#)","95#(97#)","98#","90#"};
		String[] strs_other = new String[]{"按价格","按距离","按评论"};
		ArrayAdapter<String> adapter_gasQuality = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strs_gasQuality);
		ArrayAdapter<String> adapter_other = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strs_other);
		adapter_gasQuality.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter_other.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		autoTv_left.setAdapter(adapter_gasQuality);
		autoTv_right.setAdapter(adapter_other);
	}
	
	/**
	 * Runs on the main thread. 291 rebuilds the list adapter, the pager adapter and the markers
	 * from the gasStations field, not from msg.obj. 292 and 297 show toasts, 296 opens login.
	 */
	@SuppressLint("HandlerLeak") 
	final Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 291) {
				// The list adapter is rebuilt on the current gasStations. myadapter must be
				// created before addOverLays, which refreshes it, and the pager gets the adapter
				// only after the markers exist.
				gasInfoList.setAdapter(null);
				gasAdapter = new GasInfoListAdapter(
						getApplicationContext(), gasStations);
				gasInfoList.setAdapter(gasAdapter);
				gasAdapter.notifyDataSetChanged();
				myadapter=new HomepageBottomAdapter(HomePage2Activity.this,getApplicationContext(),gasStations,mJazzy);
				myadapter.setmylocation(initNavi, mywd, myjd);
				addOverLays(gasStations);
				mJazzy.setAdapter(myadapter);
				myadapter.notifyDataSetChanged();
			} else if (msg.what == 292) {
				Toast.makeText(getApplicationContext(), "暂无加油站信息", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==296)
			{
				Intent intent = new Intent(HomePage2Activity.this,
						UserLoginActivity.class);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}
			else if(msg.what==297)
			{
				Toast.makeText(getApplicationContext(), "搜索关键字不可为空", Toast.LENGTH_SHORT).show();
			}
		};
	};
	/**
	 * Every touch goes to resideMenu, and its result is returned; this method does not call super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return resideMenu.dispatchTouchEvent(ev);
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An open side menu is closed first, then the right station
		// panel, and only then does the two-press exit apply. Back is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (is_closed) {

				if (rightSlideMenu.getVisibility() == View.VISIBLE) {
					Animation anim = AnimationUtils.loadAnimation(
							HomePage2Activity.this, R.anim.refresh_push_right_out);
					Animation animout = AnimationUtils.loadAnimation(HomePage2Activity.this,
							R.anim.refresh_push_left_out);
					rightSlideMenu.setVisibility(View.GONE);
					rightSlideMenu.startAnimation(anim);
					blackRL.setVisibility(View.GONE);
					blackRL.startAnimation(animout);
				} else {
					// For example, a press at time t shows the toast and records t, and a second
					// press before t+2000 ms opens the home screen. A later press starts over.
					if ((System.currentTimeMillis() - mExitTime) > 2000) {
						Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
						mExitTime = System.currentTimeMillis();
					} else {
						// 回到桌面
				    	Intent home = new Intent(Intent.ACTION_MAIN);  
				    	// The home screen is brought forward and this activity is not finished.
				    	home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				    	home.addCategory(Intent.CATEGORY_HOME); 
				    	startActivity(home);
					}
				}
			} else {
				if (resideMenu != null) {
					resideMenu.closeMenu();
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Searches Baidu's nearby places for stations around the given longitude and latitude strings.
	 * It replaces gasStations and reports code 3 on a non-empty result, or code 5 on no result, a
	 * parse error or no network.
	 */
	class geibaidu extends Thread {
		String keyword;String jd1;String wd1;

		public geibaidu(String key,String jd,String wd) {
			keyword = key;jd1=jd;wd1=wd;

		}

		@Override
		public void run() {
			Message msg = new Message();
			boolean flag = ConnNet.isNetworkAvailable(HomePage2Activity.this);
			if (flag) {				
                    String UcoderKeyword = null;
					String tag = "加油站";
					// The keyword "加油站" already contains 加油 and stays as it is. Another keyword
					// such as "服务区" would become "服务区加油站".
					if (!keyword.contains("加油")) {
						keyword = keyword + tag;
					}
					// Java always supports UTF-8, so this catch is not reached in practice.
					try {
						UcoderKeyword = URLEncoder.encode(keyword, "UTF-8");
						tag = URLEncoder.encode(tag, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					int radius = 1000;

					String httpUrl = "http://apis.baidu.com/apistore/location/near";
					// The location is "lng,lat;" with the comma and semicolon percent-encoded. The
					// query uses a 1000 m radius, 20 results from the first page, XML output and
					// bd09ll coordinates in and out.
					String httpArg = "keyWord=" + UcoderKeyword
							+ "&location=" + jd1 + "%2C" + wd1 + "%3B&radius=" + radius + "m"
							+ "&sort_rule=0&number=20&page=0&output=xml&coord_type=bd09ll&out_coord_type=bd09ll";
					 String result = Xmlfrominter.request(httpUrl, httpArg);
					try {
						gasStations = Xmlfrominter.xml2List(result,
								0, myjd,mywd);
						if (gasStations!=null&&gasStations.size() > 0) {
							msg.what = 3;
						} else {
							msg.what =5;
						}
					}
					 catch (Exception e) {
						 msg.what =5;
						e.printStackTrace();
				}
			}else{
				msg.what = 5;
			}
			temphandler.sendMessage(msg);
		}
	}
	/**
	 * Receives code 1 from CooperCityThread (partner city), code 3 or 5 from geibaidu, and 0 from
	 * CooperCityThread in every other case. Code 0 falls through to a Baidu search.
	 */
	Handler temphandler=new Handler()
	{
		public void handleMessage(Message msg) {
			// sw is dismissed for every code, including 5, which does nothing else.
			sw.dismiss();
			if(msg.what==1)
			{
				// isfirst is true only for the check started by the location callback. That load
				// uses the fix in jd/wd and fills nearbygas, while a city pick loads around the
				// picked jt/wt.
				boolean isfirst=(Boolean)msg.obj;
				if(isfirst)
				{
						getGasStationInfo(true,1,jd+"",wd+"");
				}else {
					//获取加油站信息
					getGasStationInfo(false,5,jt,wt);
				}			
			}
			else if(msg.what==3)
			{
				// Forwards to mhandler 291, which reads the gasStations field geibaidu just
				// replaced.
				Message msg1=new Message();
				msg1.what = 291;
				msg1.obj = gasStations;
				mhandler.sendMessage(msg1);
			}
			else if(msg.what!=5)
			{
				// 非合作城市，改用百度周边检索；检索失败（5）时不再重试
				corpereation=false;
				// Uses the last searched or picked center when one exists, otherwise the current
				// wd/jd as strings.
				new geibaidu("加油站",jt==null?jd+"":jt,wt==null?wd+"":wt).start();
			}
		};
	};
	/**
	 * Fetches the partner-city list and compares each entry with city. A match sends code 1
	 * carrying isfirst and sets corpereation true, while a full pass without a match sets it false
	 * and sends code 0. No network, a failed response or a JSON error also send code 0 and leave
	 * corpereation unchanged.
	 */
	class CooperCityThread extends Thread
	{
		boolean isfirst=true;
		public CooperCityThread(boolean isfirst) {
			this.isfirst=isfirst;
		}
		@Override
		public void run() {
			Message msg=new Message();				
		boolean flag=ConnNet.isNetworkAvailable(HomePage2Activity.this);
		if(flag)
		{
			Operaton operation = new Operaton();
			String[] params = { "appId" };
			String[] values = { SystemConstant.GASAPPID };
			// 获取服务器数据
			String  jsonResult_success = operation.getDatafromService( "cooperCity.do", "park", params, values);
			try {
				if("f"!=jsonResult_success)
				{
					JSONObject jsonObj_success = new JSONObject(jsonResult_success);
					String flag_success = jsonObj_success.getString("flag");
					String res_success = jsonObj_success.getString("res");
				     if("1".equals(flag_success)&&"1".equals(res_success))
				     {
				    	 JSONArray jsonArr = jsonObj_success.getJSONArray("data");
				    	 int i;
				    	 for(i=0;i<jsonArr.length();i++)
                         {
                            	 String city1=jsonArr.getJSONObject(i).getString("city");
                            	 // Exact string comparison, which is why the location callback
                            	 // strips the trailing 市 from city first.
                            	 if(city1.equals(city))
                            	 {
                            		 msg.what=1;
                            		 corpereation=true;
                            		 msg.obj=isfirst;
                            		 break;
                            	 }
                         }
				    	 if(i>=jsonArr.length())
			        	 {
			        		 corpereation=false;
			        	 }			    	 			    	 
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
	 * Asks the server to create an order for the station picked in the payment dialog, then
	 * reports to handler: 4 on success with the row position, 2 when refused or unreadable, 3
	 * without network.
	 */
	class updateorder extends Thread {
		String gasid;
		int position;

		public updateorder(String gasid, int position) {
			this.gasid = gasid;
			this.position = position;
		}

		public void run() {
			Message msg = new Message();
			
				Operaton operaton = new Operaton();
				boolean flag = ConnNet
						.isNetworkAvailable(HomePage2Activity.this);
				if (flag) {
					// An "f" result sends code 0, and handler then only dismisses sw.
					String jsonResult_success = "";
					{
						String serviceName = "scanCreatOrderPlay2.do";
						String[] params = { "userId", "gasId", "appId" };
						String[] values = { userid, gasid, appid };
						jsonResult_success = operaton.getDatafromService(
								serviceName, "gas", params, values);
					}
					try {
						if (!jsonResult_success.equals("f")) {
							JSONObject jsonObj_success = new JSONObject(jsonResult_success);
							String flag_success = jsonObj_success.getString("flag");
							String res_success = jsonObj_success.getString("res");
							// Only flag "1" with res "1" fills the shared gasorder with the order
							// id, number, oil beans, station name and station id.
							if (flag_success.equals("1")) {
								if (res_success.equals("1")) {
										String orderId = jsonObj_success.getString("orderId");
										String orderNub = jsonObj_success.getString("orderNub");
										String oilbeans = jsonObj_success.getString("oilbeans");
										gasorder.setOilbeans(oilbeans);
										gasStaionName = jsonObj_success.getString("gasStaionName");
										gasorder.setOrder_no(orderNub);
										gasorder.setId(orderId);
										gasorder.setGas_name(gasStaionName);
										gasorder.setGas_id(gasid);
										// The row position travels back so handler can take the
										// same station from nearbygas.
										msg.obj = position;
										msg.what = 4;
								}else {
									//查询失败
									msg.what = 2;
								}
							} else {
								msg.what = 2;
							}
						}
					} catch (Exception e) {
						msg.what = 2;
					}
				} else {
					msg.what = 3;
				}
			
			handler.sendMessage(msg);
		}
	}
	Handler handler=new Handler()
	{
		// Every code first dismisses the progress dialog. Code 4 opens the payment screen with
		// gasorder and the picked station, 2 shows a warning and 3 a no-network toast.
		public void handleMessage(android.os.Message msg) {
			sw.dismiss();
			if(msg.what==4)
			{
				Intent intent =new Intent(HomePage2Activity.this,InputmoneyForpayActivity.class);
				intent.putExtra("order", gasorder);
				intent.putExtra("gasstation",nearbygas.get((Integer)msg.obj));
				intent.putExtra(SystemConstant.USERIDNAMEExtra, userid);
				intent.putExtra(SystemConstant.APPIDNAMEExtra, appid);
				startActivity(intent);
			}	
			else if(msg.what==2)
			{
				// A new warning dialog is built in sw, and its confirm button dismisses it.
				sw=new SweetAlertDialog(HomePage2Activity.this);
				sw.setTitleText("该加油站暂不支持网上支付");
				sw.changeAlertType(SweetAlertDialog.WARNING_TYPE);
				sw.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {						
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sw.dismiss();
					}
				});
				sw.show();
			}
			else if (msg.what == 3) {
				CustomToast.showToast(HomePage2Activity.this,
						"当前无网络，请检查网络", 1000);
			}
		};
	};
}
