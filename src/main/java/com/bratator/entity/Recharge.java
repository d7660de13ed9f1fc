/*
 * Plain record for one recharge, with all values kept as Strings. setRecharge_time stores a
 * "yyyy-MM-dd HH:mm:ss" string made from an epoch-millisecond value rather than the raw value.
 */
package com.bratator.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Recharge {
	String recharge_money;
	String recharge_time;
	String is_scuess;
	String pay_type;
	SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Date date=null;

	/**
	 * This has no fallback: non-numeric or null text throws NumberFormatException out to the
	 * caller of setRecharge_time, and no time is stored.
	 */
	public String convert(String timeText) {
		date= new Date(Long.parseLong(timeText));
		return df.format(date);
	}

	public String getRecharge_money() {
		return recharge_money;
	}
	public void setRecharge_money(String recharge_money) {
		this.recharge_money = recharge_money;
	}
	public String getRecharge_time() {
		return recharge_time;
	}
	public void setRecharge_time(String recharge_time) {

		this.recharge_time = convert(recharge_time);
	}
	public String getIs_scuess() {
		return is_scuess;
	}
	public void setIs_scuess(String is_scuess) {
		this.is_scuess = is_scuess;
	}



	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}


}
