// Stand-in for the Baidu geocoding service (not served): resolves the option's city, and a district of it that the address names, from a small table.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
	// cities, then districts as {district, its city}; bd09ll
	private static final String[] CITIES = { "南京", "北京", "上海", "广州", "深圳", "杭州", "苏州", "无锡", "常州", "合肥" };
	private static final double[][] CITY_POINTS = { { 32.0647, 118.8028 }, { 39.9150, 116.4040 },
			{ 31.2363, 121.4802 }, { 23.1352, 113.2708 }, { 22.5492, 114.0643 }, { 30.2800, 120.1620 },
			{ 31.3050, 120.5920 }, { 31.4970, 120.3180 }, { 31.8170, 119.9810 }, { 31.8270, 117.2340 } };
	private static final String[][] DISTRICTS = { { "玄武", "南京" }, { "秦淮", "南京" }, { "鼓楼", "南京" },
			{ "建邺", "南京" }, { "雨花台", "南京" }, { "栖霞", "南京" }, { "江宁", "南京" }, { "浦口", "南京" },
			{ "姑苏", "苏州" }, { "吴中", "苏州" } };
	private static final double[][] DISTRICT_POINTS = { { 32.0545, 118.8043 }, { 32.0398, 118.8010 },
			{ 32.0724, 118.7764 }, { 32.0098, 118.7382 }, { 31.9976, 118.7859 }, { 32.1027, 118.9152 },
			{ 31.9590, 118.8464 }, { 32.0650, 118.6341 }, { 31.3117, 120.6195 }, { 31.2710, 120.6280 } };
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult(find(option.city, option.address));
		final OnGetGeoCoderResultListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null)
					l.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	/** The option's city, then a district of that city named in the address; null for an unknown city. */
	private static LatLng find(String city, String address) {
		for (int c = 0; city != null && c < CITIES.length; c++) {
			if (city.contains(CITIES[c])) {
				for (int d = 0; address != null && d < DISTRICTS.length; d++) {
					if (DISTRICTS[d][1].equals(CITIES[c]) && address.contains(DISTRICTS[d][0])) {
						return new LatLng(DISTRICT_POINTS[d][0], DISTRICT_POINTS[d][1]);
					}
				}
				return new LatLng(CITY_POINTS[c][0], CITY_POINTS[c][1]);
			}
		}
		return null;
	}

	public void destroy() {
		listener = null;
	}
}
