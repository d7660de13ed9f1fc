/*
 * Shows one saved location on a map. onCreate reads the "Geocoder" double array from the intent,
 * centers the map on it at zoom 17 and adds a marker with a label window that shows at once. It
 * then writes both numbers as strings into the "token" preferences. The resume, pause and destroy
 * callbacks are forwarded to the MapView, as the map SDK needs.
 */
package com.bratator.activity.useractivities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bratator.R;

public class MyHomeAddressLocationActivity extends Activity{
	private MapView mapView;
	private BaiduMap mbaidumap;
	private double wd,jd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myhome_address_location);
		Intent intent = this.getIntent();
		// getExtras and the array must both be present, and the array must have at least two
		// elements. Element 0 becomes LatLng's first (latitude) argument and element 1 its second.
		double[]  douArr = intent.getExtras().getDoubleArray("Geocoder");
		wd = douArr[0];
		jd = douArr[1];
		TextView title = (TextView) this.findViewById(R.id.topcenter_txt);
		title.setText("家庭地址定位");
		ImageButton back = (ImageButton) this.findViewById(R.id.topleft_imgbtn);
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				MyHomeAddressLocationActivity.this.finish();
			}
		});
		mapView=(MapView) this.findViewById(R.id.bmapView);
		mbaidumap= mapView.getMap();
		mbaidumap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		InitMapCenterPoint(mbaidumap, wd, jd);
		setMarker(mapView, mbaidumap, wd, jd);
		SharedPreferences mySharedPreferences = this.getSharedPreferences(
				"token", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// String.valueOf keeps the full double text, so 39.9 is stored as "39.9" and must be
		// parsed back with Double.parseDouble.
		editor.putString("myhome_jd", String.valueOf(jd));
		editor.putString("myhome_wd", String.valueOf(wd));
		editor.commit();
	}
	/**
	 * The status is built from a target and a zoom level and applied immediately, with no
	 * animation.
	 */
	public void InitMapCenterPoint(BaiduMap mbaidumap, double wd, double jd) {
		LatLng cenpt = new LatLng(wd, jd);
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(17).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mbaidumap.setMapStatus(mMapStatusUpdate);
	}
	/**
	 * The point is built in the same argument order as InitMapCenterPoint, so the marker lands on
	 * the map's center.
	 */
	public void setMarker(MapView mv, BaiduMap mbaidumap,double wd, double jd){
		LatLng point = new LatLng(wd,jd);
		//构建Marker图标 
		BitmapDescriptor bitmap = BitmapDescriptorFactory 
			.fromResource(R.drawable.main_icon_nearby); 
		//构建MarkerOption，用于在地图上添加Marker 
		OverlayOptions option = new MarkerOptions() 
			.position(point) 
			.icon(bitmap); 
		//在地图上添加Marker，并显示
		final Marker  marker = (Marker) mbaidumap.addOverlay(option);
		//创建InfoWindow展示的view
		Button InfoWindowButton=new Button(MyHomeAddressLocationActivity.this);
		InfoWindowButton.setText("我的家");
		InfoWindowButton.setTextColor(Color.parseColor("#000000"));
		InfoWindowButton.setBackgroundResource(R.drawable.box);
		// An alpha of 0.4 makes the label partly see-through. setHeight and setWidth take pixels,
		// and setTextSize takes sp.
		InfoWindowButton.setAlpha((float) 0.4);
		InfoWindowButton.setHeight(10);
		InfoWindowButton.setWidth(30);
		InfoWindowButton.setTextSize(12);
		//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
		InfoWindow mInfoWindow = new InfoWindow(InfoWindowButton, point, -47);

		//显示InfoWindow
        mbaidumap.showInfoWindow(mInfoWindow);
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has no lifecycle of its own, so each activity callback is passed on to it
		// after the super call.
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

}
