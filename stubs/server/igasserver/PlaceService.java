package igasserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * /apistore/location/near: the third-party place search the app falls back on outside the
 * cooperating cities. keyWord (its 加油站/加油 ending ignored) is looked for in the places' names and
 * addresses within radius ("1000m") of location ("lng,lat;"); the answer is XML, nearest first.
 */
final class PlaceService implements Service {
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>";
	private final State st;

	PlaceService(State st) {
		this.st = st;
	}

	public Object call(String m, Req r) {
		if (!m.equals("near")) {
			return null;
		}
		double lat, lng, radius;
		try {
			String[] at = r.s("location").replace(";", "").split(",");
			lng = Double.parseDouble(at[0]);
			lat = Double.parseDouble(at[1]);
			radius = Double.parseDouble(r.s("radius", "1000m").replace("m", ""));
		} catch (RuntimeException e) {
			return XML + "<status>1</status><message>bad location</message></result>";
		}
		String key = r.s("keyWord").replace("加油站", "").replace("加油", "").trim();
		List<Object[]> found = new ArrayList<>();
		for (Map<String, String> p : st.places) {
			double d = State.metres(lat, lng, Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")));
			if (d <= radius && (p.get("name").contains(key) || p.get("address").contains(key))) {
				found.add(new Object[] { p, d });
			}
		}
		found.sort(Comparator.comparingDouble(f -> (Double) f[1]));
		int number = Integer.parseInt(r.s("number", "20"));
		int from = Math.min(found.size(), Integer.parseInt(r.s("page", "0")) * number);
		StringBuilder b = new StringBuilder(XML + "<status>0</status>");
		b.append("<total>").append(found.size()).append("</total>");
		for (Object[] f : found.subList(from, Math.min(found.size(), from + number))) {
			@SuppressWarnings("unchecked")
			Map<String, String> p = (Map<String, String>) f[0];
			b.append("<poi><uid>").append(p.get("uid")).append("</uid><name>").append(p.get("name"));
			b.append("</name><address>").append(p.get("address")).append("</address><location><lat>");
			b.append(p.get("lat")).append("</lat><lng>").append(p.get("lng")).append("</lng></location><distance>");
			b.append(Math.round((Double) f[1])).append("</distance></poi>");
		}
		return b.append("</result>").toString();
	}
}
