/*
 * Wraps a Baidu LocationClient to get a single position fix. getMyLocatonInfo creates the client,
 * registers the inner listener, applies the options and starts it. When a result arrives, the
 * listener draws it on the map if one was given and stores the city, address, latitude and
 * longitude in fields. If the object was built with a TextView, it also shows the city and saves
 * those values to shared preferences, then it stops the client. The getters return those fields,
 * which stay null or zero until the callback has run.
 */
package com.bratator.igas.entity;

import android.content.Context;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.bratator.entity.ConnNet;
import com.bratator.entity.SystemConstant;
import com.bratator.utils.SharePerfermanceString;

//****************************************************************************
//说明：获取位置信息，在百度地图上标识位置，需要LBS
//****************************************************************************
public class MyLocation_simple   {
	
	public LocationClient mLocationClient = null;// 定位相关
	public BDLocationListener myListener = new MyLocationListener();
 	private BaiduMap mbaidumap;        //百度地图对象
	private Context context;
	private String cityname;                  //当前城市名字
	private String addrStr;
	private double ewt;
	private double ejt;
	private TextView changCityAddress;
	private SharePerfermanceString share;

	
	public MyLocation_simple(Context context){
		this.context = context;
	}
	
	/**
	 * Only this constructor sets the TextView and creates share, so the preference writes in the
	 * listener happen only for objects built here.
	 */
	public MyLocation_simple(Context context,TextView txtAddress){
		this.context = context;
		this.changCityAddress = txtAddress;
		share=new SharePerfermanceString(context, SystemConstant.TINGCHEWEIAPPID);
	}
	
	//定位结果显示在传入的百度地图上
	public MyLocation_simple(Context context,BaiduMap mbaidumap){
		this.context = context;
		this.mbaidumap = mbaidumap;
	}
	
	/**
	 * Order matters: onCreate must build the client and register the listener before initLocation
	 * sets options on it and start runs.
	 */
	public void getMyLocatonInfo(){
		 onCreate();
		 initLocation();// 初始化定位参数
		 mLocationClient.start();
	}
	
	public void onCreate() {
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(myListener);
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 定位模式：高精度
		option.setCoorType("bd09ll");// 返回值：百度经纬度 还有gcj02(国测局经纬度)和bd09(百度墨卡托坐标)
		// With a span of 0 the client locates once rather than on a timer; the listener also stops
		// the client after its first result.
		int span = 0;
		option.setScanSpan(span);// 多长时间定位一次
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 设置打开Gps
		option.setLocationNotify(true);// 设置定位SDK位置改变时定位
		option.setIgnoreKillProcess(false);// 设置定位SDK不会退出时定位
		option.SetIgnoreCacheException(false);// 设置收集cache定制日志
		mLocationClient.setLocOption(option);
	}
	
	// 定位到自己位置的监听函数
	public class MyLocationListener implements  BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 有地图对象时在地图上显示位置
			if (mbaidumap != null) {
				showMyLocationInBaiDuMap(mbaidumap,location);
			}
			cityname = location.getCity();                  //当前城市名
			addrStr  = location.getAddrStr();
			ewt      =  location.getLatitude();
			ejt      =  location.getLongitude();
			
			
			//无网络时默认是南京市
			if (changCityAddress!=null) {
				// Without network the label shows Nanjing, and a fixed Nanjing address and
				// coordinates are saved instead of the received fix, under the same four keys.
				boolean flag = ConnNet.isNetworkAvailable(context);
				if (flag) {
					changCityAddress.setText("你当前所在的地址："+cityname);
					share.put("addrStr", addrStr);
					share.put("changCityName", cityname);
					share.put("wd", String.valueOf(ewt));
					share.put("jd", String.valueOf(ejt));
				}else{
					changCityAddress.setText("你当前所在的地址：南京市");
					share.put("addrStr", "南京市雨花台区");
					share.put("changCityName", "南京市");
					share.put("wd", "32.0");
					share.put("jd", "118.77");
				}
			}

			// Stopping here ends the session after one result; calling getMyLocatonInfo again
			// builds a new client for a fresh fix.
			mLocationClient.stop();
		}
	}
	
	//获取纬度
	public double getEwt(){
		return ewt;
	}
	
	//获取经度
	public double getEjt(){
		return ejt;
	}
	
	public String getCityName(){
		return cityname;
	}
	
	//  将定位到的位置在地图上显示
	public void showMyLocationInBaiDuMap(BaiduMap mbaidumap,BDLocation location) {
		// 开启定位图层
		mbaidumap.setMyLocationEnabled(true);
		// The accuracy circle uses the fix radius, and the heading is always set to 100.
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius()).direction(100)
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mbaidumap.setMyLocationData(locData);
		

		// NORMAL mode keeps the map view where it is; true enables direction, and null keeps the
		// SDK's default marker icon.
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null);// 设置定位图层配置信息
		mbaidumap.setMyLocationConfigeration(config);
	}

}
