/*
 * Carries one user comment on a station, with an overall star value and per-aspect ratings, for
 * display in a list and for passing between Android components as a Parcelable. The add_time
 * setter turns an epoch-millisecond string into "yyyy-MM-dd HH:mm:ss" text. writeToParcel and
 * CREATOR copy the thirteen string fields in the same fixed order. The Drawable avatar is not
 * written, so it is null after unparceling.
 */
package com.bratator.igas.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserComment implements Parcelable {
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	Date date = null;

    /** 
     * 字符串日期转换 
     * @param srcStr 源字符串 
     * @return 格式化后的时间，无法解析时返回"暂无信息" 
     */  
    public String convert(String srcStr)  
    {  
        try  
        {  
            // Any failure, including null, empty or non-numeric text, yields the placeholder
            // "暂无信息" instead of the input. For example "1500000000000" becomes a date string in
            // the default time zone, while "" becomes the placeholder.
            long  srcLong=Long.parseLong(srcStr);  
            date=new Date(srcLong);  
            return df.format(date);  
        }catch (Exception e){  
            return "暂无信息";  
        }  
    }
	private String id;
	private String userid;
	private String username;
	
	private String userimg;
	/**
	 * An image held only in memory beside the userimg string; it is not part of the parcel.
	 */
	private Drawable userImage;
	private String content;
	private String  add_time;
	/**
	 * Kept as text; the adapter parses it with Float.valueOf and shows 0 stars when that fails.
	 */
	private String  comment_star;
	private String status;
	private String comment_type;
	
	private String  good_type;
	private String  station_service;
	private String  station_quality;
	private String  station_enviroment;
	
	public String getGood_type() {
		return good_type;
	}
	public void setGood_type(String good_type) {
		this.good_type = good_type;
	}
	public String getStation_service() {
		return station_service;
	}
	public void setStation_service(String station_service) {
		this.station_service = station_service;
	}
	public String getStation_quality() {
		return station_quality;
	}
	public void setStation_quality(String station_quality) {
		this.station_quality = station_quality;
	}
	public String getStation_enviroment() {
		return station_enviroment;
	}
	public void setStation_enviroment(String station_enviroment) {
		this.station_enviroment = station_enviroment;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserimg() {
		return userimg;
	}
	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}
	public Drawable getUserImage() {
		return userImage;
	}
	public void setUserImage(Drawable userImage) {
		this.userImage = userImage;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		// Stores the converted text, so getAdd_time returns the formatted date or the placeholder,
		// never the raw milliseconds.
		this.add_time = convert(add_time);
	}
	public String getComment_star() {
		return comment_star;
	}
	public void setComment_star(String comment_star) {
		this.comment_star = comment_star;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getComment_type() {
		return comment_type;
	}
	public void setComment_type(String comment_type) {
		this.comment_type = comment_type;
	}
	
	public UserComment() {
		super();
	}
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 // The write order here must equal the read order in createFromParcel. A field added or
		 // moved in only one of them shifts every later value into the wrong member.
		 dest.writeString(id);
		 dest.writeString(userid);
		 dest.writeString(username);
		 dest.writeString(userimg);
		 dest.writeString(content);
		 dest.writeString(add_time);
		 dest.writeString(comment_star);
		 dest.writeString(status);
		 dest.writeString(comment_type);
		 
		 dest.writeString(good_type);
		 dest.writeString(station_service);
		 dest.writeString(station_quality);
		 dest.writeString(station_enviroment);
	}
	
	
	public static final Parcelable.Creator<UserComment> CREATOR = 
		      new Parcelable.Creator<UserComment>() {

		 @Override
		 public UserComment createFromParcel(Parcel source) {
		  UserComment userComment=new UserComment();
		  userComment.id=source.readString();
		  userComment.userid=source.readString();
		  userComment.username= source.readString(); 
		  userComment.userimg =source.readString();
		  userComment.content= source.readString();
		  // Assigned directly rather than through setAdd_time, so the already formatted text is
		  // not parsed again, which would replace it with the placeholder.
		  userComment.add_time=source.readString(); 
		  userComment.comment_star= source.readString();
		  userComment.status = source.readString();
		  userComment.comment_type = source.readString();
		  
		  userComment.good_type = source.readString();
		  userComment.station_service = source.readString();
		  userComment.station_quality = source.readString();
		  userComment.station_enviroment = source.readString();
		  return userComment;
		 }

		 @Override
		 public UserComment[] newArray(int size) {
		  return new UserComment[size];
		 }
		    };

}
