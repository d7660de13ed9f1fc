package com.bratator.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.bratator.entity.ChangCity_lat_lng;
import com.bratator.entity.Operaton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** GETs a full URL of the app server; returns the body, or null on failure. */
public class JsonUtils {

	/** The cities' centres ([{city, wd, jd}], the asset 1.txt) by city name. */
	public static Map<String, ChangCity_lat_lng> json2List_Assert_changcity_lat_lng(InputStream in)
			throws Exception {
		JSONArray cities = new JSONArray(read(in));
		Map<String, ChangCity_lat_lng> map = new HashMap<String, ChangCity_lat_lng>();
		for (int i = 0; i < cities.length(); i++) {
			JSONObject o = cities.getJSONObject(i);
			ChangCity_lat_lng c = new ChangCity_lat_lng();
			c.setWd(o.getString("wd"));
			c.setJd(o.getString("jd"));
			map.put(o.getString("city"), c);
		}
		return map;
	}

	public static String request(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(Operaton.server(url))
					.openConnection();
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
		return out.toString("UTF-8");
	}
}
