/*
 * Holds one coupon record as strings and moves it between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel handle the twelve string fields in one shared order,
 * so the two lists must change together. setGet_time and setAvailable_time pass epoch-millisecond
 * text through convert, so those two fields hold display text, not raw numbers. Every other field
 * is stored as given.
 */
package com.bratator.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Coupons implements Parcelable {

  
    String id;
    String promotion_id;
    String promotion_type;
    String coupon_type;
    String coupon_money;
    String use_way;
    String is_used;
    String coupon_time;
    String seckill_id;
    String available_time;
    String get_time;
    String usedeadline;
    

	/**
	 * Each instance owns its formatter. The pattern gives 24-hour text in the device's default
	 * time zone; for example, millis 0 in UTC prints as 1970-01-01 00:00:00.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式  
    /**
     * Neither df nor date is written to the parcel, so a copy built by CREATOR gets a fresh
     * formatter from its field initializer.
     */
    Date date=null;


	/**
	 * Rebuilds a coupon by reading strings in exactly the order writeToParcel writes them, with
	 * use_way before coupon_money in both. Fields are assigned directly, so time text that is
	 * already formatted is not passed through convert again.
	 */
	public static final Parcelable.Creator<Coupons> CREATOR = new Creator<Coupons>() {
		@Override
		public Coupons createFromParcel(Parcel source) {
			Coupons coupons = new Coupons();
			coupons.id = source.readString();
			coupons.promotion_id = source.readString();
			coupons.promotion_type = source.readString();
			coupons.coupon_type = source.readString();
			coupons.use_way = source.readString();
			coupons.coupon_money = source.readString();
			coupons.coupon_time = source.readString();
			coupons.is_used = source.readString();
			coupons.seckill_id = source.readString();
			coupons.available_time = source.readString();
			coupons.get_time = source.readString();
			coupons.usedeadline = source.readString();
			return coupons;
		}

		@Override
		public Coupons[] newArray(int size) {
			return new Coupons[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the parcel layout CREATOR reads. Adding, removing or reordering a
		// field here needs the same change there.
		dest.writeString(id);
		dest.writeString(promotion_id);
		dest.writeString(promotion_type);
		dest.writeString(coupon_type);
		dest.writeString(use_way);
		dest.writeString(coupon_money);
		dest.writeString(coupon_time);
		dest.writeString(is_used);
		dest.writeString(seckill_id);
		dest.writeString(available_time);
		dest.writeString(get_time);
		dest.writeString(usedeadline);
	}
	
    /**
     * Turns an epoch-millisecond string into formatted time text. Any failure leaves the fixed
     * placeholder, so the result is never null. Failures include null input and input with a
     * decimal point, both of which make parseLong throw. Example: "86400000" formats as 1970-01-02
     * 00:00:00 in UTC.
     */
    public String convert(String str)
	{
		String times="暂无信息";
		try {
			
			// Overwrites the instance's date field on every call.
			date=new Date(Long.parseLong(str));
			 times = df.format(date);
			 
		} catch (Exception e) {
		}
		return times;
	}
    
    
	public String getUsedeadline() {
		return usedeadline;
	}
	public void setUsedeadline(String usedeadline) {
		this.usedeadline = usedeadline;
	}
	public String getGet_time() {
		return get_time;
	}
	public void setGet_time(String get_time) {
		// Stores the converted text, not the input. Passing an already formatted string fails
		// parsing and stores the placeholder instead.
		this.get_time = convert(get_time);
	}
	public String getAvailable_time() {
		return available_time;
	}
	public void setAvailable_time(String available_time) {
		// Same conversion and placeholder rule as setGet_time.
		this.available_time = convert(available_time);
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPromotion_id() {
		return promotion_id;
	}
	public void setPromotion_id(String promotion_id) {
		this.promotion_id = promotion_id;
	}
	public String getPromotion_type() {
		return promotion_type;
	}
	public void setPromotion_type(String promotion_type) {
		this.promotion_type = promotion_type;
	}
	public String getCoupon_type() {
		return coupon_type;
	}
	public void setCoupon_type(String coupon_type) {
		this.coupon_type = coupon_type;
	}
	public String getUse_way() {
		return use_way;
	}
	public void setUse_way(String use_way) {
		this.use_way = use_way;
	}
	public String getCoupon_money() {
		return coupon_money;
	}
	public void setCoupon_money(String coupon_money) {
		this.coupon_money = coupon_money;
	}
	public String getCoupon_time() {
		return coupon_time;
	}
	public void setCoupon_time(String coupon_time) {
		this.coupon_time = coupon_time;
	}
	public String getIs_used() {
		return is_used;
	}
	public void setIs_used(String is_used) {
		this.is_used = is_used;
	}
	public String getSeckill_id() {
		return seckill_id;
	}
	public void setSeckill_id(String seckill_id) {
		this.seckill_id = seckill_id;
	}

}
