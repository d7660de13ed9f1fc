package igasserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The parameters of one call: the GET query and the POST form together. */
final class Req {
	final Map<String, String> p = new HashMap<>();
	/** the file part of a multipart/form-data body */
	byte[] file;
	private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(; filename=)?");

	Req(String query, String form) {
		for (String q : new String[] { query, form }) {
			if (q != null && !q.isEmpty()) {
				for (String kv : q.split("&")) {
					int e = kv.indexOf('=');
					p.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
				}
			}
		}
	}

	/** reads the fields and the file of a multipart/form-data body */
	void parts(String type, byte[] body) {
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + type.substring(type.indexOf("boundary=") + 9))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher m = PART.matcher(end < 0 ? "" : part.substring(0, end));
			if (!m.find()) {
				continue;
			}
			byte[] v = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (m.group(2) != null) {
				file = v;
			} else {
				p.put(m.group(1), new String(v, StandardCharsets.UTF_8));
			}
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
