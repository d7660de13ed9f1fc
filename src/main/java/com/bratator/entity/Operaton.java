package com.bratator.entity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Client for the app server: posts names[i]=values[i] to /{root}/m/{service}/{method} and returns
 * the body, or the literal "f" on any failure.
 */
public class Operaton {

	/** The server's origin comes from the system property server.url; every request goes there. */
	public static String server(String url) {
		String origin = System.getProperty("server.url", "http://localhost:8080");
		if (url.indexOf("//") < 0) {
			return origin + url;
		}
		int path = url.indexOf('/', url.indexOf("//") + 2);
		if (path < 0) {
			return origin;
		}
		return origin + url.substring(path);
	}

	public String getDatafromService(String method, String service, String[] names, String[] values) {
		return getDatafromService("Park", method, service, names, values);
	}

	public String getDatafromService(String root, String method, String service, String[] names,
			String[] values) {
		return post(new DefaultHttpClient(), root, method, service, names, values);
	}

	/** The caller's client keeps its session between calls; one request at a time on it. */
	public String getDatafromService(HttpClient client, String method, String service, String[] names,
			String[] values) {
		synchronized (client) {
			return post(client, "Park", method, service, names, values);
		}
	}

	private String post(HttpClient client, String root, String method, String service, String[] names,
			String[] values) {
		try {
			HttpPost post = new HttpPost(server("/" + root + "/m/" + service + "/" + method));
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			for (int i = 0; i < names.length; i++) {
				form.add(new BasicNameValuePair(names[i], values[i] == null ? "" : values[i]));
			}
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			HttpResponse response = client.execute(post);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == 200) {
				return body;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "f";
	}

	/** A park-service call that names only the user and the app. */
	public String getpriceData(String method, String userId, String appId) {
		return getDatafromService(method, "park", new String[] { "userId", "appId" },
				new String[] { userId, appId });
	}

	public String getcarnoData(String method, String userId, String appId) {
		return getpriceData(method, userId, appId);
	}

	public String clearcarnoData(String method, String userId, String carNo, String appId) {
		return getDatafromService(method, "park", new String[] { "userId", "carNo", "appId" },
				new String[] { userId, carNo, appId });
	}

	public String getfavoriteparksData(String method, String userId, String appId) {
		return getpriceData(method, userId, appId);
	}

	/** table names where the feedback is kept ("yu_user_feedback"). */
	public String addFeedback(String table, String userId, String content, String appId) {
		return getDatafromService("addFeedback", "park",
				new String[] { "table", "userId", "content", "appId" },
				new String[] { table, userId, content, appId });
	}
}
