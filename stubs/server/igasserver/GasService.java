package igasserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** /Park/m/gas/...: stations, comments, gas orders. */
final class GasService implements Service {
	/** reports one user may send a day */
	private static final int REPORTS_A_DAY = 3;
	private final State st;

	GasService(State st) {
		this.st = st;
	}

	public Object call(String m, Req r) {
		switch (m) {
		case "scanCreatOrderPlay2": {
			State.User u = st.userById(r.s("userId"));
			Map<String, Object> s = st.stations.get(r.s("gasId"));
			if (u == null || s == null || !"1".equals(s.get("gas_status"))) {
				return Json.reply("1", "0", "该加油站暂不支持网上支付");
			}
			Map<String, String> o = new LinkedHashMap<>();
			o.put("id", st.id());
			o.put("order_no", "G" + System.currentTimeMillis() + o.get("id"));
			o.put("user_id", u.id);
			o.put("gas_id", (String) s.get("id"));
			o.put("gas_name", (String) s.get("gas_name"));
			o.put("gas_addr", (String) s.get("gas_addr"));
			o.put("corporation_name", (String) s.get("corporation_name"));
			o.put("order_type", "1");
			o.put("gun", "");
			o.put("order_money", "0");
			o.put("pay_money", "0");
			o.put("pay_oil_bean", "0");
			o.put("pay_status", "0");
			o.put("shared", "0");
			o.put("add_time", String.valueOf(System.currentTimeMillis()));
			st.orders.add(o);
			return Json.ok().with("orderId", o.get("id")).with("orderNub", o.get("order_no"))
					.with("gasStaionName", o.get("gas_name")).with("oilbeans", String.valueOf(u.beans));
		}
		case "updateOrderPlay1": {
			Map<String, String> o = State.find(st.orders, "order_no", r.s("orderNub"));
			if (o == null || "1".equals(o.get("pay_status")) || !amount(r.s("orderMoney"))) {
				return Json.no();
			}
			o.put("order_money", r.s("orderMoney"));
			return Json.ok();
		}
		case "updateOrderPlay2": {
			Map<String, String> o = State.find(st.orders, "order_no", r.s("orderNub"));
			Map<String, Object> s = st.stations.get(r.s("stationId"));
			boolean gun = false;
			if (s != null && s.get("guns") != null) {
				for (Object g : (List<?>) s.get("guns")) {
					gun |= r.s("gunId").equals(((Map<?, ?>) g).get("gun_name"));
				}
			}
			if (o == null || !gun || !o.get("gas_id").equals(r.s("stationId")) || "1".equals(o.get("pay_status"))
					|| !amount(r.s("orderMoney"))) {
				return Json.reply("1", "0", "没有此油枪");
			}
			o.put("gun", r.s("gunId"));
			o.put("order_money", r.s("orderMoney"));
			o.put("pay_money", r.s("payMoney", r.s("orderMoney")));
			o.put("pay_oil_bean", r.s("payOilBean", "0"));
			return Json.ok();
		}
		case "yuncountPay": {
			State.User u = st.userById(r.s("userId"));
			if (!State.payPass(u, r.s("payPass"))) {
				return Json.reply("1", "0", "支付密码错误");
			}
			return paid(st.pay(u, State.find(st.orders, "order_no", r.s("orderNu")), r.s("payMoney"), ""));
		}
		case "yuncountNoPaypass": {
			State.User u = st.userById(r.s("userId"));
			if (!State.noPass(u, r.s("payMoney"))) {
				return Json.reply("1", "0", "请输入支付密码");
			}
			return paid(st.pay(u, State.find(st.orders, "order_no", r.s("orderNu")), r.s("payMoney"), ""));
		}
		case "getOrderList": {
			List<Map<String, String>> mine = new ArrayList<>();
			for (Map<String, String> o : st.orders) {
				if (o.get("user_id").equals(r.s("userId")) && "1".equals(o.get("pay_status"))) {
					mine.add(0, o);
				}
			}
			int size = Integer.parseInt(r.s("countPerPage", "10"));
			int from = Math.min((Integer.parseInt(r.s("pageIndex", "1")) - 1) * size, mine.size());
			return Json.ok().with("data", new ArrayList<>(mine.subList(from, Math.min(from + size, mine.size()))));
		}
		case "getStationDetail": {
			Map<String, Object> s = st.stations.get(r.s("gasStationId"));
			if (s == null) {
				return Json.no();
			}
			List<Object> gas = new ArrayList<>();
			for (Object o : (List<?>) s.get("gas")) {
				Map<?, ?> g = (Map<?, ?>) o;
				gas.add(new Json.Obj().with("gas_name", g.get("product_name")).with("gas_price", g.get("gas_price")));
			}
			Json.Obj live = new Json.Obj().with("how_busy", s.get("how_busy")).with("last_comment", s.get("last_comment"));
			return Json.ok().with("station", List.of(live)).with("gas", gas);
		}
		case "getUnionGasPrice": {
			List<Object> l = new ArrayList<>();
			for (Object o : st.unionPrices) {
				if (r.s("paovince").equals(((Map<?, ?>) o).get("province"))) {
					l.add(o);
				}
			}
			return Json.ok().with("data", l);
		}
		case "insertPingFeng":
			if ("2".equals(r.s("commentType"))) {
				return report(r);
			}
			return Json.flag(add(r, "", "", "", "") != null);
		case "insertPingFeng_V2":
			return Json.flag(add(r, "", r.s("stationService"), r.s("stationQuality"), r.s("stationEnviroment")) != null);
		case "queryStationPingFeng":
			return Json.ok().with("commentInfo", items(reviews(r.s("gasStationId"), "")));
		case "queryStationPingFeng_v3": {
			String id = r.s("gasStationId");
			List<Map<String, String>> l = reviews(id, r.s("commentLv"));
			int size = num(r.s("countPerPage"), 10);
			int from = Math.max(0, (num(r.s("pageIndex"), 1) - 1) * size);
			return Json.ok().with("count", String.valueOf(reviews(id, "").size()))
					.with("top", String.valueOf(reviews(id, "1").size()))
					.with("mid", String.valueOf(reviews(id, "2").size()))
					.with("low", String.valueOf(reviews(id, "3").size()))
					.with("commentInfo", items(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()))));
		}
		case "queryReplyAndComment": {
			Map<String, String> c = comment(r.s("gasStationId"), r.s("commentId"));
			if (c == null) {
				return Json.no();
			}
			List<Map<String, String>> l = new ArrayList<>();
			l.add(c);
			for (Map<String, String> x : st.comments) {
				if (c.get("id").equals(x.get("parent_id"))) {
					l.add(x);
				}
			}
			return Json.ok().with("commentInfo", items(l));
		}
		case "replyComment":
			return Json.flag(add(r, r.s("commentId"), "", "", "") != null);
		case "getNearGasInfo": {
			// the stations within km of (lng, lat), nearest first, each with its distance in km
			double km = Double.parseDouble(r.s("km", "0"));
			double lng = Double.parseDouble(r.s("lng", "0"));
			double lat = Double.parseDouble(r.s("lat", "0"));
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> s : st.stations.values()) {
				double d = State.metres(lat, lng, Double.parseDouble((String) s.get("lat")), Double.parseDouble((String) s.get("lng"))) / 1000;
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

	/** a positive amount of yuan */
	static boolean amount(String s) {
		try {
			return new BigDecimal(s).signum() > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** the reply to a payment: paid, or refused with the reason */
	static Json.Obj paid(String refusal) {
		if (refusal == null) {
			return Json.ok();
		}
		return Json.reply("1", "0", refusal);
	}

	private static int num(String s, int absent) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return absent;
		}
	}

	/** a station's reviews, newest first, of one level ("1" four or five stars, "2" three, "3" fewer; "" all) */
	private List<Map<String, String>> reviews(String station, String level) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> c : st.comments) {
			if (c.get("station_id").equals(station) && c.get("comment_type").equals("1") && c.get("parent_id").isEmpty()
					&& (level.isEmpty() || level.equals(c.get("good_type")))) {
				l.add(0, c);
			}
		}
		return l;
	}

	private Map<String, String> comment(String station, String id) {
		for (Map<String, String> c : st.comments) {
			if (c.get("id").equals(id) && c.get("station_id").equals(station) && c.get("parent_id").isEmpty()) {
				return c;
			}
		}
		return null;
	}

	/** the comments as the lists read them, with the writer's name and avatar ("" for a guest) */
	private List<Object> items(List<Map<String, String>> cs) {
		List<Object> l = new ArrayList<>();
		for (Map<String, String> c : cs) {
			State.User u = st.userById(c.get("user_id"));
			Json.Obj o = new Json.Obj();
			o.putAll(c);
			l.add(o.with("nick_name", u == null ? "" : u.nick_name).with("img_s", u == null ? "" : u.img_s));
		}
		return l;
	}

	/**
	 * Stores a review of the station (parent "") or a reply to one of its reviews, and brings the station's
	 * stars, scores and comment count up to date; null when the text is empty, the stars are not a number
	 * or the station or the review is unknown.
	 */
	private Map<String, String> add(Req r, String parent, String service, String quality, String enviroment) {
		Map<String, Object> s = st.stations.get(r.s("gasStationId"));
		int star = parent.isEmpty() ? num(r.s("commentStar"), -1) : 0;
		if (s == null || r.s("content").trim().isEmpty() || star < 0 || star > 5
				|| !parent.isEmpty() && comment(r.s("gasStationId"), parent) == null) {
			return null;
		}
		Map<String, String> c = addComment(r.s("gasStationId"), r.s("userId"), "1", r.s("content").trim());
		c.put("parent_id", parent);
		if (parent.isEmpty()) {
			c.put("comment_star", String.valueOf(star));
			c.put("good_type", star >= 4 ? "1" : star == 3 ? "2" : "3");
			c.put("station_service", service);
			c.put("station_quality", quality);
			c.put("station_enviroment", enviroment);
			List<Map<String, String>> all = reviews(r.s("gasStationId"), "");
			s.put("comment_count", String.valueOf(all.size()));
			for (String k : new String[] { "comment_star", "station_service", "station_quality", "station_enviroment" }) {
				average(s, k, all);
			}
		}
		return c;
	}

	/** the station's value under k becomes the rounded average of the reviews that gave one */
	private static void average(Map<String, Object> s, String k, List<Map<String, String>> all) {
		int sum = 0;
		int n = 0;
		for (Map<String, String> c : all) {
			if (!c.get(k).isEmpty()) {
				sum += num(c.get(k), 0);
				n++;
			}
		}
		if (n > 0) {
			s.put(k, String.valueOf(Math.round((float) sum / n)));
		}
	}

	private Map<String, String> addComment(String station, String userId, String type, String content) {
		Map<String, String> c = new LinkedHashMap<>();
		c.put("id", st.id());
		c.put("station_id", station);
		c.put("user_id", userId);
		c.put("parent_id", "");
		c.put("content", content);
		for (String k : new String[] { "comment_star", "station_service", "station_quality", "station_enviroment", "good_type" }) {
			c.put(k, "");
		}
		c.put("status", "1");
		c.put("comment_type", type);
		c.put("add_time", String.valueOf(System.currentTimeMillis()));
		st.comments.add(c);
		return c;
	}

	/** a report of how busy the station is and which grades are sold out, rewarded with an oil bean */
	private Object report(Req r) {
		State.User u = st.userById(r.s("userId"));
		Map<String, Object> s = st.stations.get(r.s("gasStationId"));
		if (u == null || s == null || r.s("content").isEmpty() && r.s("commentStar").isEmpty()) {
			return Json.no();
		}
		long today = System.currentTimeMillis() / 86400000L;
		int sent = 0;
		for (Map<String, String> c : st.comments) {
			if (c.get("user_id").equals(u.id) && c.get("comment_type").equals("2")
					&& Long.parseLong(c.get("add_time")) / 86400000L == today) {
				sent++;
			}
		}
		if (sent >= REPORTS_A_DAY) {
			return Json.no();
		}
		Map<String, String> c = addComment(r.s("gasStationId"), u.id, "2", r.s("content"));
		c.put("comment_star", r.s("commentStar"));
		if (!r.s("commentStar").isEmpty()) {
			s.put("how_busy", r.s("commentStar"));
		}
		s.put("last_comment", r.s("content"));
		u.beans++;
		return Json.ok().with("money", "0").with("jifen", "0").with("bean", "1");
	}
}
