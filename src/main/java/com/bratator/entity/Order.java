/*
 * Parcelable record for one order, with every field kept as a String. The in, out and order time
 * setters pass their input through convert, which turns a millisecond timestamp into "yyyy-MM-dd
 * HH:mm:ss" text in the default time zone or keeps text that does not parse. writeToParcel and
 * CREATOR move the ten data fields in the same fixed order, and the reader assigns them directly.
 * Times therefore cross the parcel already formatted and are not converted a second time. df, date
 * and length are not parcelled.
 */
package com.bratator.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Order implements Parcelable {
	String ParkName;
	String InTime;
	String OutTime;
	String Price;
	String pay_status;
	String ordertime;
	String ordertype;
    String parkid;
    String orderid;
	String order_no;
	int length;
	/**
	 * Each instance has its own formatter, which uses the device's default time zone and locale.
	 */
	SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	Date date=null;

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	/**
	 * Fields are read in the exact order writeToParcel writes them. A field added to one side must
	 * be added at the same position on the other, or every later field is shifted.
	 */
	public static final Parcelable.Creator<Order> CREATOR = new Creator<Order>(){

	    @Override
	    public Order createFromParcel(Parcel source) {
			Order order=new Order();
			order.ParkName=source.readString();
			order.InTime=source.readString();
	        order.OutTime=source.readString();
			order.Price=source.readString();
			order.pay_status=source.readString();
			order.ordertime=source.readString();
			order.ordertype=source.readString();
			order.parkid=source.readString();
			order.orderid=source.readString();
			order.order_no=source.readString();
			return order;
	    }
	 
	    @Override
	    public Order[] newArray(int size) {
	        return new Order[size];
	    }
	 
	};
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ParkName);
		dest.writeString(InTime);
		dest.writeString(OutTime);
		dest.writeString(Price);
		dest.writeString(pay_status);
		dest.writeString(ordertime);
		dest.writeString(ordertype);
		dest.writeString(parkid);
		dest.writeString(orderid);
		dest.writeString(order_no);
	}
	/**
	 * Parses the text as epoch milliseconds and formats it with df. For example, "abc" fails to
	 * parse and is returned unchanged, and null fails at length() and gives "".
	 */
	public String convert(String timeText) {
		try{
			length=timeText.length();
			date= new Date(Long.parseLong(timeText));

		}catch(Exception e)
		{
			// Any failure, whether null input or a non-numeric string, returns the raw text, or ""
			// for null, instead of throwing.
			return  (timeText==null)?"":timeText;
		}

		return df.format(date);
	}
	public String getParkid() {
		return parkid;
	}
	public void setParkid(String parkid) {
		this.parkid = parkid;
	}

	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		// Text that is already formatted is stored unchanged, because it fails Long.parseLong and
		// convert then returns it as it is.
		this.ordertime=convert(ordertime);
	}
	public String getOrdertype() {
		return ordertype;
	}
	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}
	public String getParkName() {
		return ParkName;
	}
	public void setParkName(String parkName) {
		ParkName = parkName;
	}
	public String getInTime() {
		return InTime;
	}
	public void setInTime(String inTime) {
		InTime =convert(inTime);
	}
	public String getOutTime() {
		return OutTime;
	}
	public void setOutTime(String outTime) {
		OutTime=convert(outTime);
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getPay_status() {
		return pay_status;
	}
	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}
}
