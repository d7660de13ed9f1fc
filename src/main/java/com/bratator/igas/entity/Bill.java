/*
 * Holds one bill record's display fields as strings. Setting the time runs it through convert,
 * which reads the input as epoch milliseconds and stores "yyyy-MM-dd HH:mm:ss" text in the default
 * time zone, keeping the raw text when it is not a number.
 */
package com.bratator.igas.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Bill {
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	Date date = null;

    /** 
     * 字符串日期转换 
     * @param srcStr 源字符串 
     * @return 格式化后的时间，无法解析时返回源字符串（为null时返回空串） 
     */  
    public String convert(String srcStr)  
    {  
        // Long.parseLong throws for null or non-numeric input, and the catch then returns the
        // source text unchanged, with null mapped to an empty string; for example "abc" stays
        // "abc".
        try  
        {  
            long  srcLong=Long.parseLong(srcStr);  
            date=new Date(srcLong);  
            return df.format(date);  
        }catch (Exception e){  
            return srcStr==null?"":srcStr;  
        }  
    }
	String gasname;
		//用户头像
	String url;
		//订单号
	String id;
		//加油优惠
	String rewordtips;
		//加油时间
	String time;
		//付款状态
	String billstatus;
	
	
	public String getGasname() {
		return gasname;
	}
	public void setGasname(String gasname) {
		this.gasname = gasname;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRewordtips() {
		return rewordtips;
	}
	public void setRewordtips(String rewordtips) {
		this.rewordtips = rewordtips;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		// getTime therefore returns the formatted or fallback text, not the value passed in.
		this.time = convert(time);
	}
	public String getBillstatus() {
		return billstatus;
	}
	public void setBillstatus(String billstatus) {
		this.billstatus = billstatus;
	}
	
	
}
