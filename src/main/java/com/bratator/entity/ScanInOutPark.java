/*
 * Carries the seven text fields of a scanned park entry between components as a Parcelable.
 * writeToParcel writes intime, parkid, parkname, parkaddress, parkprice, porkid and price in that
 * order. CREATOR rebuilds a new object by reading them back in that same order, so any added field
 * must be written and read at the same position in both.
 */
package com.bratator.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A car park's entry as its scanned code tells it: park, entry time ("yyyy-MM-dd HH:mm:ss"), gate, tariff, price. */
public class ScanInOutPark implements Parcelable {
	String intime, parkid, parkname, parkaddress, parkprice, porkid, price;

	public static final Parcelable.Creator<ScanInOutPark> CREATOR = new Creator<ScanInOutPark>() {
		@Override
		public ScanInOutPark createFromParcel(Parcel source) {
			ScanInOutPark park = new ScanInOutPark();
			// Each read takes the next string in write order; dropping or moving one read shifts
			// every later field into the wrong member.
			park.intime = source.readString();
			park.parkid = source.readString();
			park.parkname = source.readString();
			park.parkaddress = source.readString();
			park.parkprice = source.readString();
			park.porkid = source.readString();
			park.price = source.readString();
			return park;
		}

		@Override
		public ScanInOutPark[] newArray(int size) {
			// The array comes back filled with nulls; the framework fills it.
			return new ScanInOutPark[size];
		}
	};

	@Override
	public int describeContents() {
		// Only strings are written and no file descriptors, hence 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the contract that createFromParcel's reads depend on.
		dest.writeString(intime);
		dest.writeString(parkid);
		dest.writeString(parkname);
		dest.writeString(parkaddress);
		dest.writeString(parkprice);
		dest.writeString(porkid);
		dest.writeString(price);
	}

	public String getIntime() {
		return intime;
	}

	public void setIntime(String intime) {
		this.intime = intime;
	}

	public String getParkid() {
		return parkid;
	}

	public void setParkid(String parkid) {
		this.parkid = parkid;
	}

	public String getParkname() {
		return parkname;
	}

	public void setParkname(String parkname) {
		this.parkname = parkname;
	}

	public String getParkaddress() {
		return parkaddress;
	}

	public void setParkaddress(String parkaddress) {
		this.parkaddress = parkaddress;
	}

	public String getParkprice() {
		return parkprice;
	}

	public void setParkprice(String parkprice) {
		this.parkprice = parkprice;
	}

	public String getPorkid() {
		return porkid;
	}

	public void setPorkid(String porkid) {
		this.porkid = porkid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
