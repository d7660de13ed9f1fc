/*
 * Holds one user's profile and credentials as strings and passes them between Android components
 * as a Parcelable. Every field starts as an empty string, and several setters turn the literal
 * text "null" into an empty string. The sex setter also maps a code to a display character.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order. The read
 * side assigns fields directly, so restored values skip the setters' conversions.
 */
package com.bratator.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {


	/**
	 * All fourteen fields start as empty strings, so each getter returns "" until its field is
	 * set.
	 */
	String userid = "";
	String username = "";
	String nickname = "";
	String userpass = "";
	String userphone = "";
	String parkid = "";
	String token = "";
	String usersex = "";
	String userbirth = "";
	String userRole = "";
	String home_address = "";
	String userpaypass = "";
	String userimg_s = "";
	String userimg_l = "";

	public User() {
	}

	public String getUserimg_s() {
		return userimg_s;
	}

	public void setUserimg_s(String userimg_s) {
		this.userimg_s = userimg_s;
	}

	public String getUserimg_l() {
		return userimg_l;
	}

	public void setUserimg_l(String userimg_l) {
		this.userimg_l = userimg_l;
	}

	public String getUserpaypass() {
		return userpaypass;
	}

	public void setUserpaypass(String userpaypass) {
		// The argument must be non-null because equals is called on it; the text "null" is stored
		// as an empty string.
		this.userpaypass = userpaypass.equals("null") ? "" : userpaypass;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getHomeaddress() {
		return home_address;
	}

	public void setHomeaddress(String homeaddress) {
		// Backs getHomeaddress and writes home_address; as with the other checked setters, "null"
		// becomes "" and a null argument throws NullPointerException.
		this.home_address = homeaddress.equals("null") ? "" : homeaddress;
	}

	public String getUsersex() {
		return usersex;
	}

	public void setUsersex(String usersex) {
		// Maps "null" to "", "1" to 男, and any other value, for example "0" or "", to 女. The
		// getter then returns that character, not the original code.
		this.usersex = usersex.equals("null") ? "" : (usersex.equals("1") ? "男"
				: "女");
	}

	public String getUserbirth() {
		return userbirth;
	}

	public void setUserbirth(String userbirth) {
		this.userbirth = userbirth.equals("null") ? "" : userbirth;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname.equals("null") ? "" : nickname;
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
		this.username = username.equals("null") ? "" : username;

	}

	public String getUserpass() {
		return userpass;
	}

	public void setUserpass(String userpass) {
		this.userpass = userpass;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getParkid() {
		return parkid;
	}

	public void setParkid(String parkid) {
		this.parkid = parkid;
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the fields is a file descriptor, so no special contents flag
		// applies.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Fields are written in this exact order and createFromParcel reads them back in the same
		// order; adding or moving a field means changing both lists in step.
		dest.writeString(userid);
		dest.writeString(username);
		dest.writeString(nickname);
		dest.writeString(userpass);
		dest.writeString(userphone);
		dest.writeString(parkid);
		dest.writeString(token);
		dest.writeString(usersex);
		dest.writeString(userbirth);
		dest.writeString(userRole);
		dest.writeString(home_address);
		dest.writeString(userpaypass);
		dest.writeString(userimg_s);
		dest.writeString(userimg_l);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			// Assigns fields directly instead of through the setters, so a stored sex character or
			// an empty address comes back unchanged rather than being mapped again.
			User user = new User();
			user.userid = source.readString();
			user.username = source.readString();
			user.nickname = source.readString();
			user.userpass = source.readString();
			user.userphone = source.readString();
			user.parkid = source.readString();
			user.token = source.readString();
			user.usersex = source.readString();
			user.userbirth = source.readString();
			user.userRole = source.readString();
			user.home_address = source.readString();
			user.userpaypass = source.readString();
			user.userimg_s = source.readString();
			user.userimg_l = source.readString();
			return user;
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

}
