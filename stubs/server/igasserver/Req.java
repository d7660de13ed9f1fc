package igasserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The parameters of one call: the GET query and the POST form together. */
final class Req {
	final Map<String, String> p = new HashMap<>();

	Req(String query, String form) {
		for (String q : new String[] { query, form })
			if (q != null && !q.isEmpty()) for (String kv : q.split("&")) {
				int e = kv.indexOf('=');
				p.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
			}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** the value, or "" when the key was not sent */
	String s(String k) {
		return s(k, "");
	}

	String s(String k, String absent) {
		String v = p.get(k);
		return v == null ? absent : v;
	}
}
