package com.bratator.entity;

/** A city's centre: latitude (wd) and longitude (jd), bd09ll, as text. */
public class ChangCity_lat_lng {
	private String wd;
	private String jd;

	public String getWd() {
		return wd;
	}

	public void setWd(String wd) {
		this.wd = wd;
	}

	public String getJd() {
		return jd;
	}

	public void setJd(String jd) {
		this.jd = jd;
	}
}
