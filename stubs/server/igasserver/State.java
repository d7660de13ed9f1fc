package igasserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The server's data, in memory; seeded from the files in data/. Tests read it through the public members. */
public final class State {
	public static final class User {
		public String id, phone, pwd, pay, token = "", user_name = "", nick_name = "", sex = "", birthday = "",
				home_address = "", lng = "", lat = "", img_s = "", img_l = "";
		public BigDecimal balance = BigDecimal.ZERO;
		public int beans, points;
		/** small-amount password-free payment: on, and up to maxValue yuan */
		public boolean noPass;
		public BigDecimal maxValue = BigDecimal.ZERO;
	}

	public static final class Car {
		public String id, userId, title, car_no, car_status, product_name;

		Map<String, String> item() {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("id", id);
			m.put("title", title);
			m.put("car_no", car_no);
			m.put("car_status", car_status);
			m.put("product_name", product_name);
			return m;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private int seq;
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, String> codes = new HashMap<>();
	/** phones whose code was checked, until the password is set */
	public final Set<String> verified = new HashSet<>();
	/** userId → login messages {content = token, add_time} */
	public final Map<String, List<Map<String, String>>> logins = new HashMap<>();
	public final List<Car> cars = new ArrayList<>();
	/** {id, user_id, promotion_id, promotion_type, coupon_type, use_way, coupon_money, coupon_time, seckill_id, is_used, get_time, available_time} */
	public final List<Map<String, String>> coupons = new ArrayList<>();
	/** {order_no, user_id, recharge_money, pay_type, is_scuess, recharge_time} */
	public final List<Map<String, String>> recharges = new ArrayList<>();
	/** userId/date → shake draws that day */
	public final Map<String, Integer> draws = new HashMap<>();
	/** {user_id, auth_type, img_l, is_check} */
	public final List<Map<String, String>> auths = new ArrayList<>();
	/** {id, user_id, gas_id, corporation_name, img_l, is_check, up_time} */
	public final List<Map<String, String>> bills = new ArrayList<>();
	/** {user_id, station_id, add_time} */
	public final List<Map<String, String>> favs = new ArrayList<>();
	public final List<Map<String, String>> feedback = new ArrayList<>();
	/** image path → bytes; served at the path and at path/160, /260, /460 */
	public final Map<String, byte[]> images = new HashMap<>();
	/** oil-bean rules [{bean, price}] (data/oilbean_rules.json) */
	public final List<Object> rules = new ArrayList<>();
	/** messages, newest first: system {id, user_id "", msg_user_type "1", content, add_time}; a user's car-park entries
	 * {id, user_id, msg_user_type "2", msg_status, add_time, content [{in_time, in_type}]} (data/messages.json) */
	public final List<Map<String, Object>> messages = new ArrayList<>();
	/** station id → station fields (§6.1 names, plus city, province and guns [{box_name, gun_name, product_name}]; data/stations.json) */
	public final Map<String, Map<String, Object>> stations = new LinkedHashMap<>();
	/** gas orders {id, order_no, user_id, gas_id, gas_name, gas_addr, corporation_name, order_type, gun, order_money, pay_money, pay_oil_bean, pay_status, shared, add_time} */
	public final List<Map<String, String>> orders = new ArrayList<>();
	/** parking orders, prepaid stays and flash-sale grabs {id, order_no, user_id, park_id, in_time, out_time, pay_money, seckill_id, pay_status, add_time} */
	public final List<Map<String, String>> parkOrders = new ArrayList<>();
	/** car park id → {id, park_name, park_addr, hour_price, park_price} (data/parks.json) */
	public final Map<String, Map<String, Object>> parks = new LinkedHashMap<>();
	/** flash-sale items (data/seckill.json); park_count runs down as they are grabbed */
	public final List<Map<String, Object>> seckills = new ArrayList<>();
	/** flash-sale item id → the users who grabbed it */
	public final Map<String, List<String>> takers = new HashMap<>();
	/** union prices [{province, product_name, product_price}] (data/union_prices.json) */
	public final List<Object> unionPrices = new ArrayList<>();
	/** reviews, reports and replies {id, station_id, user_id, parent_id, content, comment_star, station_service,
	 * station_quality, station_enviroment, good_type, status, comment_type (1 review or reply, 2 report), add_time} */
	public final List<Map<String, String>> comments = new ArrayList<>();
	/** the cooperating cities, named without 市 (data/cities.json) */
	public final List<String> cities = new ArrayList<>();
	/** the place search's places {uid, name, address, lat, lng} (data/places.json) */
	public final List<Map<String, String>> places = new ArrayList<>();
	/** userId → the day (yyyy-MM-dd) of the user's last sign-in */
	public final Map<String, String> signs = new HashMap<>();
	/** appId → the newest version of the app {versionCode, versionName, content, url} (data/versions.json) */
	public final Map<String, Map<String, String>> versions = new HashMap<>();
	/** url path → a published package of the app (read while served, outside the state's lock) */
	public final Map<String, byte[]> packages = new ConcurrentHashMap<>();

	State() {
		Object r = load("oilbean_rules.json");
		if (r != null) {
			rules.addAll((List<?>) r);
		}
		Object s = load("stations.json");
		if (s != null) {
			for (Object o : (List<?>) s) {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) o;
				stations.put((String) m.get("id"), m);
			}
		}
		Object p = load("parks.json");
		if (p != null) {
			for (Object o : (List<?>) p) {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) o;
				parks.put((String) m.get("id"), m);
			}
		}
		Object k = load("seckill.json");
		if (k != null) {
			for (Object o : (List<?>) k) {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) o;
				seckills.add(m);
			}
		}
		Object u = load("union_prices.json");
		if (u != null) {
			unionPrices.addAll((List<?>) u);
		}
		Object cs = load("cities.json");
		if (cs != null) {
			for (Object c : (List<?>) cs) {
				cities.add((String) c);
			}
		}
		Object ps = load("places.json");
		if (ps != null) {
			for (Object o : (List<?>) ps) {
				@SuppressWarnings("unchecked")
				Map<String, String> m = (Map<String, String>) o;
				places.add(m);
			}
		}
		Object vs = load("versions.json");
		if (vs != null) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) vs).entrySet()) {
				@SuppressWarnings("unchecked")
				Map<String, String> m = (Map<String, String>) e.getValue();
				versions.put((String) e.getKey(), m);
			}
		}
		Object us = load("users.json");
		if (us != null) {
			for (Object o : (List<?>) us) {
				seed((Map<?, ?>) o);
			}
		}
		Object ms = load("messages.json");
		if (ms != null) {
			for (Object o : (List<?>) ms) {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
				Object phone = m.remove("phone");
				m.put("id", id());
				m.put("user_id", phone == null ? "" : user((String) phone).id);
				messages.add(m);
			}
		}
	}

	/** page pageIndex (from 1) of countPerPage (default 10) items */
	static <T> List<T> page(List<T> all, Req r) {
		int n = Integer.parseInt(r.s("countPerPage", "10"));
		int from = (Integer.parseInt(r.s("pageIndex", "1")) - 1) * n;
		if (from < 0 || from >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + n)));
	}

	/** a seeded user (data/users.json): passwords in the clear there, stored as the app sends them, MD5(phone + password) */
	private void seed(Map<?, ?> m) {
		String phone = (String) m.get("phone");
		User u = addUser(phone, md5(phone + m.get("password")));
		u.pay = md5(phone + m.get("pay_password"));
		u.nick_name = (String) m.get("nick_name");
		u.user_name = (String) m.get("user_name");
		u.sex = (String) m.get("sex");
		u.balance = new BigDecimal((String) m.get("balance"));
		u.beans = Integer.parseInt((String) m.get("beans"));
		u.points = Integer.parseInt((String) m.get("points"));
		for (Object station : (List<?>) m.get("favs")) {
			Map<String, String> f = new LinkedHashMap<>();
			f.put("user_id", u.id);
			f.put("station_id", (String) station);
			f.put("add_time", String.valueOf(System.currentTimeMillis()));
			favs.add(f);
		}
	}

	/** lowercase hex MD5, as the app's MD5 util writes it */
	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** data/<name> from the directory in system property server.data (default stubs/server/data), else the class path */
	static Object load(String name) {
		try {
			Path p = Paths.get(System.getProperty("server.data", "stubs/server/data"), name);
			if (Files.exists(p)) {
				return Json.parse(Files.readString(p));
			}
			try (InputStream in = State.class.getResourceAsStream("/data/" + name)) {
				return in == null ? null : Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	String id() {
		return String.valueOf(++seq);
	}

	public synchronized String code(String phone) {
		return codes.get(phone);
	}

	synchronized String newCode(String phone) {
		String c = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, c);
		System.out.println("[igas server] verification code for " + phone + ": " + c);
		return c;
	}

	public synchronized User user(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userById(String id) {
		return users.get(id);
	}

	User addUser(String phone, String pwd) {
		User u = new User();
		u.id = id();
		u.phone = phone;
		u.pwd = pwd;
		users.put(u.id, u);
		return u;
	}

	/** a new token for the user and a login message carrying it */
	String login(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		Map<String, String> m = new LinkedHashMap<>();
		m.put("content", u.token);
		m.put("add_time", String.valueOf(System.currentTimeMillis()));
		logins.computeIfAbsent(u.id, k -> new ArrayList<>()).add(m);
		return u.token;
	}

	public synchronized List<Car> cars(String userId) {
		List<Car> l = new ArrayList<>();
		for (Car c : cars) {
			if (c.userId.equals(userId)) {
				l.add(c);
			}
		}
		return l;
	}

	public Map<String, String> addCoupon(String userId, String promotionType, String useWay, String money, String time, int days) {
		long now = System.currentTimeMillis();
		Map<String, String> c = new LinkedHashMap<>();
		c.put("id", id());
		c.put("user_id", userId);
		c.put("promotion_id", promotionType);
		c.put("promotion_type", promotionType);
		c.put("coupon_type", "1");
		c.put("use_way", useWay);
		c.put("coupon_money", money);
		c.put("coupon_time", time);
		c.put("seckill_id", "");
		c.put("is_used", "0");
		c.put("get_time", String.valueOf(now));
		c.put("available_time", String.valueOf(now + days * 86400000L));
		coupons.add(c);
		return c;
	}

	/** the payment provider's notice that a recharge was paid: the record succeeds and the balance grows */
	public synchronized void recharged(String orderNo) {
		for (Map<String, String> rec : recharges) {
			if (rec.get("order_no").equals(orderNo) && "0".equals(rec.get("is_scuess"))) {
				rec.put("is_scuess", "1");
				User u = users.get(rec.get("user_id"));
				u.balance = u.balance.add(new BigDecimal(rec.get("recharge_money")));
			}
		}
	}

	private static final Pattern SIZED = Pattern.compile("(.+)/(160|260|460)");

	synchronized byte[] image(String path) {
		byte[] b = images.get(path);
		Matcher m = SIZED.matcher(path);
		return b == null && m.matches() ? images.get(m.group(1)) : b;
	}

	/** the first item whose key has the value, or null */
	static Map<String, String> find(List<Map<String, String>> l, String key, String value) {
		for (Map<String, String> m : l) {
			if (value.equals(m.get(key))) {
				return m;
			}
		}
		return null;
	}

	/** the items whose key has the value, in order */
	static List<Map<String, String>> all(List<Map<String, String>> l, String key, String value) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> m : l) {
			if (value.equals(m.get(key))) {
				found.add(m);
			}
		}
		return found;
	}

	/**
	 * Pays the user's unpaid order from the balance, with the oil beans the order was set to use and the coupon given
	 * or bound to it (then used); null when paid, else why not.
	 */
	String pay(User u, Map<String, String> order, String payMoney, String couponId) {
		if (u == null || order == null || !u.id.equals(order.get("user_id")) || "1".equals(order.get("pay_status"))) {
			return "订单不存在或已支付";
		}
		BigDecimal money;
		try {
			money = new BigDecimal(payMoney);
		} catch (NumberFormatException e) {
			return "支付金额有误";
		}
		int beans = new BigDecimal(order.getOrDefault("pay_oil_bean", "0")).intValue();
		if (u.balance.compareTo(money) < 0) {
			return "余额不足";
		}
		if (u.beans < beans) {
			return "油豆不足";
		}
		u.balance = u.balance.subtract(money);
		u.beans -= beans;
		order.put("pay_money", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
		order.put("pay_status", "1");
		for (Map<String, String> c : coupons) {
			if ("0".equals(c.get("is_used")) && (c.get("id").equals(couponId) || order.get("order_no").equals(c.get("order_no")))) {
				c.put("is_used", "1");
				c.put("order_no", order.get("order_no"));
			}
		}
		return null;
	}

	/** the pay password is right: the app sends MD5(phone + password), as it was set */
	static boolean payPass(User u, String payPass) {
		return u != null && u.pay != null && u.pay.equalsIgnoreCase(payPass);
	}

	/** the user pays this much without the pay password */
	static boolean noPass(User u, String payMoney) {
		try {
			return u != null && u.noPass && new BigDecimal(payMoney).compareTo(u.maxValue) <= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** a newer version of the app for the appId, its package served at /download/igas-<name>.apk */
	public synchronized void publish(String appId, int code, String name, String content, byte[] apk) {
		Map<String, String> v = new LinkedHashMap<>();
		v.put("versionCode", String.valueOf(code));
		v.put("versionName", name);
		v.put("content", content);
		v.put("url", "/download/igas-" + name + ".apk");
		versions.put(appId, v);
		packages.put(v.get("url"), apk);
	}

	/** great-circle distance in metres */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
