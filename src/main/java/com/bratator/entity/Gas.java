/*
 * Carries one gun's four text fields between Android components as a Parcelable. writeToParcel
 * writes box_name, gun_name, product_name and gas_price in that order. CREATOR reads them back in
 * the same order into a fresh Gas, so any change to one list must be made to the other.
 */
package com.bratator.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** One gun of a station: tank, gun, oil grade and price per litre (yuan), all as text. */
public class Gas implements Parcelable {
	String box_name, gun_name, product_name, gas_price;

	public static final Parcelable.Creator<Gas> CREATOR = new Creator<Gas>() {
		@Override
		public Gas createFromParcel(Parcel source) {
			Gas gas = new Gas();
			// Reads must follow writeToParcel's order exactly; swapping two reads would silently
			// exchange, for example, the gun name and the oil grade.
			gas.box_name = source.readString();
			gas.gun_name = source.readString();
			gas.product_name = source.readString();
			gas.gas_price = source.readString();
			return gas;
		}

		@Override
		public Gas[] newArray(int size) {
			return new Gas[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are among the flattened fields, hence 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(box_name);
		dest.writeString(gun_name);
		dest.writeString(product_name);
		dest.writeString(gas_price);
	}

	public String getBox_name() {
		return box_name;
	}

	public void setBox_name(String box_name) {
		this.box_name = box_name;
	}

	public String getGun_name() {
		return gun_name;
	}

	public void setGun_name(String gun_name) {
		this.gun_name = gun_name;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getGas_price() {
		return gas_price;
	}

	public void setGas_price(String gas_price) {
		this.gas_price = gas_price;
	}
}
