// Stand-in for the Baidu location SDK's BDLocation (not served): one bd09ll fix with its address.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String city, province, addrStr;

	BDLocation(double latitude, double longitude, String city, String province, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.province = province;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public float getRadius() {
		return 40f;
	}
}
