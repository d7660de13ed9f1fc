/*
 * Turns the app server's replies and the city asset into objects. request sends a GET to the URL
 * with its origin swapped by Operaton.server, and body reads the reply through read, which
 * MyCityDBHelper and FileActions also use. The two parsers each walk a JSONArray item by item: one
 * builds a map of city centres, the other builds GasStation rows with a computed distance.
 */
package com.bratator.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bratator.entity.ChangCity_lat_lng;
import com.bratator.entity.Gas;
import com.bratator.entity.GasStation;
import com.bratator.entity.Operaton;

/** GETs a full URL of the app server; returns the body, or null on failure. Parses the server's station lists. */
public class JsonUtils {

	/** The cities' centres ([{city, wd, jd}], the asset 1.txt) by city name. */
	public static Map<String, ChangCity_lat_lng> json2List_Assert_changcity_lat_lng(InputStream in)
			throws Exception {
		// A city without city, wd or jd makes getString throw, so the whole map fails rather than
		// skipping that item.
		JSONArray cities = new JSONArray(read(in));
		Map<String, ChangCity_lat_lng> map = new HashMap<String, ChangCity_lat_lng>();
		for (int i = 0; i < cities.length(); i++) {
			JSONObject o = cities.getJSONObject(i);
			ChangCity_lat_lng c = new ChangCity_lat_lng();
			c.setWd(o.getString("wd"));
			c.setJd(o.getString("jd"));
			// If a city name appears twice, the later item replaces the earlier one.
			map.put(o.getString("city"), c);
		}
		return map;
	}

	public static String request(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Operaton.server(url))
					.openConnection();
			// A connect or read that takes over 10 s throws, and the catch turns that into null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			return body(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The UTF-8 body of an answered request, or null unless the status is 200. */
	static String body(HttpURLConnection connection) throws IOException {
		// getResponseCode is what sends the request, and any status other than 200 yields null
		// without reading the reply.
		if (connection.getResponseCode() != 200) {
			return null;
		}
		return read(connection.getInputStream());
	}

	/** The stream's text (UTF-8), closing it. */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Decoding happens once, after all bytes are collected, so a multibyte character split
		// across two 4096-byte reads still comes out whole.
		return out.toString("UTF-8");
	}

	/** One station per item of getNearGasInfo.do's data, with its distance in km (two decimals) from (myLng, myLat). */
	public static List<GasStation> getGasStationInfos(JSONArray data, double myLng, double myLat) throws JSONException {
		List<GasStation> list = new ArrayList<GasStation>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			GasStation g = new GasStation();
			// Only id, lat and lng are required here. Other fields fall back to "" or "0" when
			// absent.
			g.setId(o.getString("id"));
			g.setLat(o.getString("lat"));
			g.setLng(o.getString("lng"));
			g.setGas_name(o.optString("gas_name"));
			g.setGas_addr(o.optString("gas_addr"));
			g.setCorporation_id(o.optString("corporation_id"));
			g.setCorporation_name(o.optString("corporation_name"));
			g.setComment_star(o.optString("comment_star", "0"));
			g.setComment_count(o.optString("comment_count", "0"));
			g.setStation_service(o.optString("station_service"));
			g.setStation_quality(o.optString("station_quality"));
			g.setStation_enviroment(o.optString("station_enviroment"));
			g.setImg_l(o.optString("img_l"));
			g.setImg_s(o.optString("img_s"));
			g.setTel(o.optString("tel"));
			g.setHas_market(o.optString("has_market", "0"));
			g.setHas_wc(o.optString("has_wc", "0"));
			g.setHas_union_pay(o.optString("has_union_pay", "0"));
			g.setHas_oil_card(o.optString("has_oil_card", "0"));
			g.setHas_oil_card_load(o.optString("has_oil_card_load", "0"));
			g.setHas_oil_card_recharge(o.optString("has_oil_card_recharge", "0"));
			g.setHas_vat_invoice(o.optString("has_vat_invoice", "0"));
			g.setHow_busy(o.optString("how_busy", "0"));
			g.setPrice(o.optString("price", "0"));
			g.setGas_status(o.optString("gas_status", "0"));
			g.setGas_price(o.optString("gas_price", "0"));
			g.setAddtime(o.optString("addtime"));
			g.setDiscount(o.optString("discount"));
			g.setGasStore(o.optString("last_comment"));
			// DistanceUtil returns metres. For example, 1234.5 m gives 1.2345 km, then
			// round(123.45) = 123, so 1.23. A lat or lng that isn't numeric throws
			// NumberFormatException.
			double km = DistanceUtil.getDistance(new LatLng(myLat, myLng),
					new LatLng(Double.parseDouble(g.getLat()), Double.parseDouble(g.getLng()))) / 1000;
			g.setDistance(String.valueOf(Math.round(km * 100) / 100.0));
			List<Gas> gases = new ArrayList<Gas>();
			// A station without a gas array gets an empty list, not null.
			JSONArray a = o.optJSONArray("gas");
			for (int k = 0; a != null && k < a.length(); k++) {
				Gas gas = new Gas();
				gas.setProduct_name(a.getJSONObject(k).getString("product_name"));
				gas.setGas_price(a.getJSONObject(k).getString("gas_price"));
				gases.add(gas);
			}
			g.setGas(gases);
			list.add(g);
		}
		return list;
	}
}
