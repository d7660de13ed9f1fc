/*
 * Shows one gas station as a marker on a Baidu map. onCreate initializes the map SDK, reads the
 * station from the launching intent, parses its latitude and longitude, centers the map there at a
 * fixed zoom and adds a red station icon. The activity passes its resume, pause and destroy events
 * on to the MapView. Both the back button and the hardware back key close it.
 */
package com.bratator.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bratator.entity.GasStation;
import com.bratator.igas.R;

public class GasStationAddressLocationActivity extends Activity {
	private MapView mapView;
	private BaiduMap mbaidumap;  
    private double wd;
    private double jd; 
    GasStation gasStation;     
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK has to be initialized before setContentView inflates the layout that holds
		// the MapView.
		SDKInitializer.initialize(getApplicationContext());
		   // Android requires window features to be requested before setContentView.
		   requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.gasstation_address_location);
			Intent intent=getIntent();
			Bundle bundle = intent.getExtras();
			// The intent extras must hold a GasStation parcelable under "GasStationDetails".
			// Without extras, bundle is null and the lookup throws.
			gasStation = (GasStation) bundle.getParcelable("GasStationDetails");
			// wd holds the latitude and jd the longitude, the order in which LatLng takes them
			// below.
			wd=Double.valueOf(gasStation.getLat());
			jd=Double.valueOf(gasStation.getLng());
			TextView title =(TextView)findViewById(R.id.topcenter_txt);  
			title.setText("加油站定位");
			ImageButton back=(ImageButton)findViewById(R.id.topleft_imgbtn);
			back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					GasStationAddressLocationActivity.this.finish();
				}
				
			});
			mapView = (MapView) findViewById(R.id.bmapView);  
	        mbaidumap = mapView.getMap();  
	        mbaidumap.setMapType(BaiduMap.MAP_TYPE_NORMAL);  
	        InitMapCenterPoint(mbaidumap, wd, jd);
	        setMarker(mbaidumap, wd, jd);
	}
	
	  /** 
     * 初始化地图中心点位置 
     */  
    public void InitMapCenterPoint(BaiduMap mbaidumap,double wd,double jd) {  

        LatLng cenpt = new LatLng(wd, jd);  

        // At zoom 17 the map is close enough to show the streets around the station.
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(17)  
                .build();  

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory  
                .newMapStatus(mMapStatus);  
        // The map jumps to the new status; the camera move is not animated.
        mbaidumap.setMapStatus(mMapStatusUpdate);  
    } 
    
    public void setMarker(BaiduMap mbaidumap,double wd,double jd){
    	LatLng point = new LatLng(wd, jd);  
    	// The marker icon comes from a drawable resource, and the point sits at the same
    	// coordinates as the map center.
    	BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gas_station_red);
    	OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        //在地图上添加Marker，并显示。
    	mbaidumap.addOverlay(option);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The MapView does not follow the activity lifecycle on its own, so resume, pause and
        // destroy are forwarded here.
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
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        switch (keyCode) {  
        // Returning true consumes the back key after finishing. Every other key goes to the
        // default handling.
        case KeyEvent.KEYCODE_BACK:  
            finish();  
            return true;  
        default:  
            return super.onKeyDown(keyCode, event);  
        }  

    }  
}
