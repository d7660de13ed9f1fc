package com.bratator.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;

/** The map's own + and - buttons: each zooms the map one level, within the map's levels 3 to 19. */
public class ZoomControl extends LinearLayout implements View.OnClickListener {
	private BaiduMap map;
	private final Button zoomin, zoomout;

	public ZoomControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		zoomin = new Button(context);
		zoomin.setText("+");
		zoomout = new Button(context);
		zoomout.setText("-");
		addView(zoomin);
		addView(zoomout);
		zoomin.setOnClickListener(this);
		zoomout.setOnClickListener(this);
	}

	public void setMapView(MapView mapView) {
		map = mapView.getMap();
	}

	@Override
	public void onClick(View v) {
		float zoom = map.getMapStatus().zoom + (v == zoomin ? 1 : -1);
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.zoom(Math.max(3, Math.min(19, zoom))).build()));
	}
}
