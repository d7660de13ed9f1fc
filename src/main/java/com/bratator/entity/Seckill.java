/*
 * Parcelable record for one seckill offer and the order linked to it, with all sixteen data fields
 * held as Strings. setStart_time and setEnd_time run their input through convert, which formats
 * epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone. start_date and end_date
 * are stored as given. writeToParcel and CREATOR move the same sixteen fields in the same order,
 * and the reader assigns them directly, so times cross the parcel already formatted and are not
 * converted again. df, date and length stay out of the parcel.
 */
package com.bratator.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Seckill implements Parcelable {

	String id;
	String park_id;
	String park_name;
	String park_addr;
	String price;
	String use_way;
	String seckilldetail;
	String start_time;
	String end_time;
	String status;
	String start_date;
	String end_date;
	String park_count;
	String availavle_time;
	String orderid;
	String orderno;
	int length;
	/**
	 * Each instance has its own formatter, which uses the device's default time zone and locale.
	 */
	SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Date date=null;

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A field added to one side must
	 * be added at the same position on the other, or every later field is shifted.
	 */
	public static final Parcelable.Creator<Seckill> CREATOR = new Creator<Seckill>() {

		@Override
		public Seckill createFromParcel(Parcel source) {
			Seckill seckill = new Seckill();
			seckill.id=source.readString();
			seckill.park_id=source.readString();
			seckill.park_name=source.readString();
			seckill.park_addr=source.readString();
			seckill.price=source.readString();
			seckill.use_way=source.readString();
			seckill.seckilldetail=source.readString();
			seckill.start_time=source.readString();
			seckill.end_time=source.readString();
			seckill.status=source.readString();
			seckill.start_date=source.readString();
			seckill.end_date=source.readString();
			seckill.park_count=source.readString();
			seckill.availavle_time=source.readString();
			seckill.orderid=source.readString();
			seckill.orderno=source.readString();
			return seckill;
		}

		@Override
		public Seckill[] newArray(int size) {
			return new Seckill[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match createFromParcel field for field, all sixteen of them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(park_id);
		dest.writeString(park_name);
		dest.writeString(park_addr);
		dest.writeString(price);
		dest.writeString(use_way);
		dest.writeString(seckilldetail);

		dest.writeString(start_time);
		dest.writeString(end_time);

		dest.writeString(status);
		dest.writeString(start_date);
		dest.writeString(end_date);
		dest.writeString(park_count);
		dest.writeString(availavle_time);
		dest.writeString(orderid);
		dest.writeString(orderno);

	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Unlike Order.convert, this has no fallback: null throws at length(), and non-numeric text
	 * throws NumberFormatException out to the setter's caller, leaving the field unchanged.
	 */
	public String convert(String timeText) {
		length=timeText.length();
		date= new Date(Long.parseLong(timeText));
		return df.format(date);
	}
	public String getPark_id() {
		return park_id;
	}
	public void setPark_id(String park_id) {
		this.park_id = park_id;
	}
	public String getPark_name() {
		return park_name;
	}
	public void setPark_name(String park_name) {
		this.park_name = park_name;
	}
	public String getPark_addr() {
		return park_addr;
	}
	public void setPark_addr(String park_addr) {
		this.park_addr = park_addr;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getUse_way() {
		return use_way;
	}
	public void setUse_way(String use_way) {
		this.use_way = use_way;
	}
	public String getSeckilldetail() {
		return seckilldetail;
	}
	public void setSeckilldetail(String seckilldetail) {
		this.seckilldetail = seckilldetail;
	}
	public String getStart_time() {
		return start_time;
	}
	/**
	 * The input must be an epoch-millisecond string, for example "0". Text that is already
	 * formatted makes convert throw.
	 */
	public void setStart_time(String start_time) {
		this.start_time = convert(start_time);
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = convert(end_time);
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStart_date() {
		return start_date;
	}
	/**
	 * Stored as received, with no conversion, unlike start_time.
	 */
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public String getPark_count() {
		return park_count;
	}
	public void setPark_count(String park_count) {
		this.park_count = park_count;
	}
	public String getAvailavle_time() {
		return availavle_time;
	}
	public void setAvailavle_time(String availavle_time) {
		this.availavle_time = availavle_time;
	}
}
