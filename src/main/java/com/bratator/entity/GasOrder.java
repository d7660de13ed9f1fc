/*
 * Holds one order record as strings and moves it between Android components as a Parcelable.
 * writeToParcel and CREATOR share one field order for the ten strings, so both must change
 * together. setAdd_time passes its input through convert, which formats epoch milliseconds and
 * otherwise keeps the text it was given.
 */
package com.bratator.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GasOrder implements Parcelable {

	String id;
	String gas_id;
	String gas_name;
	String gas_addr;
	String order_type;
	String add_time;
	String pay_money;
	String pay_status;
	String order_no;
	String oilbeans;
	
	/**
	 * The formatter and date belong to each instance and are not parceled, so a copy from CREATOR
	 * gets its own fresh formatter.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
	Date date = null;

	/**
	 * Reads the ten strings in the order writeToParcel writes them. add_time is assigned directly,
	 * so it is not converted a second time.
	 */
	public static final Parcelable.Creator<GasOrder> CREATOR = new Creator<GasOrder>() {
		@Override
		public GasOrder createFromParcel(Parcel source) {
			GasOrder gasOrder = new GasOrder();
			gasOrder.id = source.readString();
			gasOrder.gas_id = source.readString();
			gasOrder.gas_name = source.readString();
			gasOrder.gas_addr = source.readString();
			gasOrder.order_type = source.readString();
			gasOrder.add_time = source.readString();
			gasOrder.pay_money = source.readString();
			gasOrder.pay_status = source.readString();
			gasOrder.order_no = source.readString();
			gasOrder.oilbeans = source.readString();
			return gasOrder;
		}

		@Override
		public GasOrder[] newArray(int size) {
			return new GasOrder[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout CREATOR reads; keep the two lists in step.
		dest.writeString(id);
		dest.writeString(gas_id);
		dest.writeString(gas_name);
		dest.writeString(gas_addr);
		dest.writeString(order_type);
		dest.writeString(add_time);
		dest.writeString(pay_money);
		dest.writeString(pay_status);
		dest.writeString(order_no);
		dest.writeString(oilbeans);
	}
	
	/**
	 * Formats an epoch-millisecond string as yyyy-MM-dd HH:mm:ss text. Unlike Coupons.convert,
	 * text that fails to parse comes back unchanged. Examples: "0" gives 1970-01-01 00:00:00 in
	 * UTC, and "abc" gives "abc". null gives an empty string, because the catch returns only
	 * non-null input.
	 */
	public String convert(String str) {
		String times="";
		try {
			date = new Date(Long.parseLong(str));
			times = df.format(date);
		} catch (Exception e) {
			if(str!=null){
				return str;
			}			
		}
		return times;
	}

	public String getOilbeans() {
		return oilbeans;
	}

	public void setOilbeans(String oilbeans) {
		this.oilbeans = oilbeans;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGas_id() {
		return gas_id;
	}

	public void setGas_id(String gas_id) {
		this.gas_id = gas_id;
	}

	public String getGas_name() {
		return gas_name;
	}

	public void setGas_name(String gas_name) {
		this.gas_name = gas_name;
	}

	public String getGas_addr() {
		return gas_addr;
	}

	public void setGas_addr(String gas_addr) {
		this.gas_addr = gas_addr;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		// Stores the converted text. An already formatted value fails parsing and falls back to
		// itself, so it is kept unchanged.
		this.add_time = convert(add_time);
	}

	public String getPay_money() {
		return pay_money;
	}

	public void setPay_money(String pay_money) {
		this.pay_money = pay_money;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

}
