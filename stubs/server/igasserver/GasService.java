package igasserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** /Park/m/gas/...: stations, comments, gas orders. */
final class GasService implements Service {
	private final State st;

	GasService(State st) {
		this.st = st;
	}

	public Object call(String m, Req r) {
		switch (m) {
		case "getNearGasInfo": {
			// the stations within km of (lng, lat), nearest first, each with its distance in km
			double km = Double.parseDouble(r.s("km", "0"));
			double lng = Double.parseDouble(r.s("lng", "0"));
			double lat = Double.parseDouble(r.s("lat", "0"));
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> s : st.stations.values()) {
				double d = distance(lat, lng, Double.parseDouble((String) s.get("lat")), Double.parseDouble((String) s.get("lng")));
				if (d <= km) {
					Map<String, Object> g = new LinkedHashMap<>(s);
					g.remove("guns");
					g.put("distance", String.valueOf(Math.round(d * 100) / 100.0));
					l.add(g);
				}
			}
			l.sort((a, b) -> Double.compare(Double.parseDouble((String) a.get("distance")), Double.parseDouble((String) b.get("distance"))));
			return Json.ok().with("data", l);
		}
		default:
			return null;
		}
	}

	/** great-circle distance in km */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dp = Math.toRadians(lat2 - lat1);
		double dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
