/*
 * Holds one station record as a Parcelable: ids, coordinates, names, ratings, facility flags,
 * prices and a list of Gas entries. Most fields start with string defaults such as "0" or "",
 * which a parceled copy replaces with whatever was written, including null. writeToParcel and
 * CREATOR share one field order, ending with the Gas list. setComment_count and setGas_price map
 * the text "null" to "0", and setAddtime formats epoch milliseconds through convert. equals treats
 * two stations as the same when their coordinates match or their names match.
 */
package com.bratator.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GasStation implements Parcelable{

	private String id;
	/**
	 * Coordinates are kept as text, and equals compares them as strings, so "30.0" and "30" count
	 * as different.
	 */
	private String lat;
	private String lng;

	/**
	 * gas_name and corporation_id are public, so outside code can change them without going
	 * through the setters.
	 */
	public String gas_name = "";
	String gas_addr = "";

	public String corporation_id = "";

	String corporation_name = "";

	String comment_star = "0";
	String station_service = "0.0";
	String station_quality = "0.0";
	String station_enviroment = "0.0";

	String img_l;
	String img_s;

	String tel;
	String has_market = "0";
	String has_wc = "0";
	String how_busy = "0";
	String price = "0";
	/**
	 * Starts as an empty list. CREATOR and setGas replace the list object rather than fill it.
	 */
	List<Gas> gas = new ArrayList<Gas>();
	String gasStore;
	String gas_status = "0";
	String has_oil_card = "0";
	String has_union_pay = "0";
	String has_oil_card_load = "0";
	String has_oil_card_recharge = "0";
	String has_vat_invoice = "0";
	String comment_count = "0";
	String gas_price = "0";
	String distance = "0";
	String addtime;
	String discount = "";
	
	/**
	 * Reads fields in the exact order writeToParcel writes them. addtime sits between price and
	 * gas_status, not where it is declared, and the Gas list comes last.
	 */
	public static final Parcelable.Creator<GasStation> CREATOR = new Creator<GasStation>() {
		@Override
		public GasStation createFromParcel(Parcel source) {
			GasStation gasstation = new GasStation();
			gasstation.id = source.readString();
			gasstation.lat = source.readString();
			gasstation.lng = source.readString();
			gasstation.gas_name = source.readString();
			gasstation.gas_addr = source.readString();
			gasstation.corporation_id = source.readString();
			gasstation.corporation_name = source.readString();
			gasstation.comment_star = source.readString();
			gasstation.station_service = source.readString();
			gasstation.station_quality = source.readString();
			gasstation.station_enviroment = source.readString();
			gasstation.img_l = source.readString();
			gasstation.img_s = source.readString();
			gasstation.tel = source.readString();
			gasstation.has_market = source.readString();
			gasstation.has_wc = source.readString();
			gasstation.how_busy = source.readString();
			gasstation.price = source.readString();
			gasstation.addtime = source.readString();
			gasstation.gas_status = source.readString();
			gasstation.has_oil_card = source.readString();
			gasstation.has_union_pay = source.readString();
			gasstation.comment_count = source.readString();
			gasstation.gas_price = source.readString();
			gasstation.distance = source.readString();
			gasstation.has_oil_card_load = source.readString();
			gasstation.has_oil_card_recharge = source.readString();
			gasstation.has_vat_invoice = source.readString();
			gasstation.discount=source.readString();
			// readArrayList rebuilds the elements with Gas's class loader. A list written as null
			// comes back null, replacing the empty default.
			gasstation.gas=source.readArrayList(Gas.class.getClassLoader());
			return gasstation;
		}

		@Override
		public GasStation[] newArray(int size) {
			return new GasStation[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout CREATOR reads; keep both lists in step when fields
		// change.
		dest.writeString(id);
		dest.writeString(lat);
		dest.writeString(lng);
		dest.writeString(gas_name);
		dest.writeString(gas_addr);
		dest.writeString(corporation_id);
		dest.writeString(corporation_name);
		dest.writeString(comment_star);
		dest.writeString(station_service);
		dest.writeString(station_quality);
		dest.writeString(station_enviroment);
		dest.writeString(img_l);
		dest.writeString(img_s);
		dest.writeString(tel);
		dest.writeString(has_market);
		dest.writeString(has_wc);
		dest.writeString(how_busy);
		dest.writeString(price);
		dest.writeString(addtime);
		dest.writeString(gas_status);
		dest.writeString(has_oil_card);
		dest.writeString(has_union_pay);
		dest.writeString(comment_count);
		dest.writeString(gas_price);
		dest.writeString(distance);
		dest.writeString(has_oil_card_load);
		dest.writeString(has_oil_card_recharge);
		dest.writeString(has_vat_invoice);
		dest.writeString(discount);
		// Written after all strings, matching the read order in CREATOR.
		dest.writeList(gas);
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}
	
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		// Turns the literal text "null" into "0" and keeps any other text, including the empty
		// string. A Java null argument throws NullPointerException from equals, so callers must
		// pass non-null.
		this.comment_count = comment_count.equals("null") ? "0" : comment_count;
	}

	public String getGas_price() {
		return gas_price;
	}

	public void setGas_price(String gas_price) {
		// Same rule as setComment_count: "null" becomes "0", and a Java null argument throws.
		this.gas_price = gas_price.equals("null") ? "0" : gas_price;
	}

	public String getGas_status() {
		return gas_status;
	}

	public void setGas_status(String gas_status) {
		this.gas_status = gas_status;
	}

	public String getHas_oil_card() {
		return has_oil_card;
	}

	public void setHas_oil_card(String has_oil_card) {
		this.has_oil_card = has_oil_card;
	}

	public String getHas_union_pay() {
		return has_union_pay;
	}

	public void setHas_union_pay(String has_union_pay) {
		this.has_union_pay = has_union_pay;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGasStore() {
		return gasStore;
	}

	public void setGasStore(String gasStore) {
		this.gasStore = gasStore;
	}

	public String getHas_oil_card_load() {
		return has_oil_card_load;
	}

	public void setHas_oil_card_load(String has_oil_card_load) {
		this.has_oil_card_load = has_oil_card_load;
	}

	public String getHas_oil_card_recharge() {
		return has_oil_card_recharge;
	}

	public void setHas_oil_card_recharge(String has_oil_card_recharge) {
		this.has_oil_card_recharge = has_oil_card_recharge;
	}

	public String getHas_vat_invoice() {
		return has_vat_invoice;
	}

	public void setHas_vat_invoice(String has_vat_invoice) {
		this.has_vat_invoice = has_vat_invoice;
	}

	/**
	 * df and date belong to each instance, and convert overwrites date on every call.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
	Date date = null;

	/**
	 * Formats an epoch-millisecond string. Input that fails to parse is returned unchanged, and
	 * null gives "". Examples: "0" gives 1970-01-01 00:00:00 in UTC, and "2.5" is returned as
	 * "2.5".
	 */
	public String convert(String str) {
		String times = "";
		try {

			date = new Date(Long.parseLong(str));
			times = df.format(date);

		} catch (Exception e) {
			if (str != null) {
				return str;
			}
		}
		return times;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		// addtime holds display text after this call. Values arriving through CREATOR skip convert
		// and are kept as parceled.
		this.addtime = convert(addtime);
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getCorporation_id() {
		return corporation_id;
	}

	public void setCorporation_id(String corporation_id) {
		this.corporation_id = corporation_id;
	}

	public String getCorporation_name() {
		return corporation_name;
	}

	public void setCorporation_name(String corporation_name) {
		this.corporation_name = corporation_name;
	}

	public String getComment_star() {
		return comment_star;
	}

	public void setComment_star(String comment_star) {
		this.comment_star = comment_star;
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

	public String getImg_l() {
		return img_l;
	}

	public void setImg_l(String img_l) {
		this.img_l = img_l;
	}

	public String getImg_s() {
		return img_s;
	}

	public void setImg_s(String img_s) {
		this.img_s = img_s;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getHas_market() {
		return has_market;
	}

	public void setHas_market(String has_market) {
		this.has_market = has_market;
	}

	public String getHas_wc() {
		return has_wc;
	}

	public void setHas_wc(String has_wc) {
		this.has_wc = has_wc;
	}

	public String getHow_busy() {
		return how_busy;
	}

	public void setHow_busy(String how_busy) {
		this.how_busy = how_busy;
	}

	public List<Gas> getGas() {
		return gas;
	}

	public void setGas(List<Gas> gas) {
		// Keeps the caller's list object, so later changes to that list show through getGas.
		this.gas = gas;
	}
	

	@Override
	public boolean equals(Object obj) {
		boolean flag = false;
		if (this == obj) {
			flag = true;
		} else if (obj instanceof GasStation) {
			GasStation gasstation = (GasStation) obj;
			// On this object, lat must be non-null, lng too when the lats match, and gas_name when
			// the coordinates do not match; otherwise a NullPointerException follows. The other
			// station's fields are only arguments, so a null there just fails the test.
			if ((lat.equals(gasstation.lat) && lng.equals(gasstation.lng))
					|| gas_name.equals(gasstation.gas_name)) {
				flag = true;
			}
		}
		return flag;
	}

}
