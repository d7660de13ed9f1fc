// Stand-in for the Baidu geocoding service (not served): resolves the city or district an address names from a small table.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
	// districts before cities, so the most specific name wins; bd09ll
	private static final String[] NAMES = { "玄武", "秦淮", "鼓楼", "建邺", "雨花台", "栖霞", "江宁", "浦口",
			"南京", "北京", "上海", "广州", "深圳", "杭州", "苏州", "无锡", "常州", "合肥" };
	private static final double[][] POINTS = { { 32.0545, 118.8043 }, { 32.0398, 118.8010 },
			{ 32.0724, 118.7764 }, { 32.0098, 118.7382 }, { 31.9976, 118.7859 }, { 32.1027, 118.9152 },
			{ 31.9590, 118.8464 }, { 32.0650, 118.6341 }, { 32.0647, 118.8028 }, { 39.9150, 116.4040 },
			{ 31.2363, 121.4802 }, { 23.1352, 113.2708 }, { 22.5492, 114.0643 }, { 30.2800, 120.1620 },
			{ 31.3050, 120.5920 }, { 31.4970, 120.3180 }, { 31.8170, 119.9810 }, { 31.8270, 117.2340 } };
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		LatLng found = find(option.address);
		final GeoCodeResult result = new GeoCodeResult(found != null ? found : find(option.city));
		final OnGetGeoCoderResultListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null)
					l.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	private static LatLng find(String text) {
		for (int i = 0; text != null && i < NAMES.length; i++)
			if (text.contains(NAMES[i]))
				return new LatLng(POINTS[i][0], POINTS[i][1]);
		return null;
	}

	public void destroy() {
		listener = null;
	}
}
