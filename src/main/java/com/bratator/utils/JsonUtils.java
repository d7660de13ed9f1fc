package com.bratator.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.bratator.entity.Operaton;

/** GETs a full URL of the app server; returns the body, or null on failure. */
public class JsonUtils {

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
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
