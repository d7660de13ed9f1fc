// Stand-in for the Baidu map SDK's MapView (not served): a ViewGroup holding a map surface and a zoom-control child.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();
	private final View zoom;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new View(context));
		zoom = new View(context);
		addView(zoom, new LayoutParams(1, 1));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoom.setVisibility(show ? VISIBLE : GONE);
	}

	public void showScaleControl(boolean show) {
	}

	/** The real map's renderer follows its screen through these; the stand-in holds nothing to start or release. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
