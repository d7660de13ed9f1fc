package igasserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** /Park/m/park/...: rewards, cars, wallet, favourites, feedback. */
final class ParkService implements Service {
	static final int SIGN_POINTS = 5;
	private final State st;
	private final Random random = new Random();

	ParkService(State st) {
		this.st = st;
	}

	public Object call(String m, Req r) {
		State.User u = st.userById(r.s("userId"));
		switch (m) {
		case "firstRegReward":
			if (u == null) {
				return Json.no();
			}
			for (Map<String, String> c : st.coupons) {
				if (u.id.equals(c.get("user_id")) && "1".equals(c.get("promotion_type"))) {
					return Json.no();
				}
			}
			st.addCoupon(u.id, "1", "1", "5", "0", 30);
			return Json.ok();
		case "addCar": {
			List<State.Car> cs = st.cars(r.s("userId"));
			if (u == null || r.s("carNub").isEmpty()) {
				return Json.no();
			}
			for (State.Car c : cs) {
				if (c.car_no.equals(r.s("carNub"))) {
					return Json.no();
				}
			}
			State.Car c = new State.Car();
			c.id = st.id();
			c.userId = u.id;
			c.title = "我的爱车";
			c.car_no = r.s("carNub");
			c.car_status = cs.isEmpty() ? "1" : "0";
			c.product_name = r.s("productName");
			st.cars.add(c);
			return Json.ok();
		}
		case "getCarInfoByUid": {
			List<Object> l = new ArrayList<>();
			for (State.Car c : st.cars(r.s("userId"))) {
				l.add(c.item());
			}
			return Json.ok().with("data", l);
		}
		case "delCar":
			return Json.flag(st.cars.removeIf(c -> c.userId.equals(r.s("userId")) && c.car_no.equals(r.s("carNo"))));
		case "updateCarStatus":
			for (State.Car c : st.cars) {
				if (c.id.equals(r.s("id"))) {
					c.car_status = "1".equals(r.s("status")) ? "0" : "1";
					if (c.car_status.equals("1")) {
						for (State.Car o : st.cars(c.userId)) {
							if (o != c) {
								o.car_status = "0";
							}
						}
					}
					return Json.ok();
				}
			}
			return Json.no();
		case "changeOil": {
			boolean found = false;
			for (State.Car c : st.cars) {
				if (c.car_no.equals(r.s("carNub"))) {
					c.product_name = r.s("productName");
					found = true;
				}
			}
			return Json.flag(found);
		}
		case "chargeInfo":
			if (u == null) {
				return Json.no();
			}
			return Json.ok().with("data", u.balance.setScale(2, RoundingMode.HALF_UP).toPlainString())
					.with("oilBeans", String.valueOf(u.beans));
		case "getParksByUid": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> f : st.favs) {
				Map<String, Object> s = st.stations.get(f.get("station_id"));
				if (f.get("user_id").equals(r.s("userId")) && s != null) {
					s = new LinkedHashMap<>(s);
					s.put("add_time", f.get("add_time"));
					l.add(s);
				}
			}
			return Json.ok().with("data", l);
		}
		case "addFeedback": {
			if (u == null || r.s("content").trim().isEmpty()) {
				return Json.no();
			}
			Map<String, String> f = new LinkedHashMap<>();
			f.put("table", r.s("table"));
			f.put("user_id", r.s("userId"));
			f.put("content", r.s("content").trim());
			f.put("appId", r.s("appId"));
			f.put("add_time", String.valueOf(System.currentTimeMillis()));
			st.feedback.add(f);
			return Json.ok();
		}
		case "yuncountPay":
			if (!State.payPass(u, r.s("payPass"))) {
				return Json.reply("1", "0", "支付密码错误");
			}
			return parkPaid(u, r);
		case "yuncountNoPaypass":
			if (!State.noPass(u, r.s("payMoney"))) {
				return Json.reply("1", "0", "请输入支付密码");
			}
			return parkPaid(u, r);
		case "bindingCoupe": {
			Map<String, String> c = State.find(st.coupons, "id", r.s("coupeId"));
			Map<String, String> o = State.find(st.orders, "order_no", r.s("orderNub"));
			if (o == null) {
				o = State.find(st.parkOrders, "order_no", r.s("orderNub"));
			}
			if (c == null || o == null || !c.get("user_id").equals(o.get("user_id")) || !"0".equals(c.get("is_used"))
					|| Long.parseLong(c.get("available_time")) < System.currentTimeMillis()
					|| !c.getOrDefault("order_no", "").isEmpty() && !c.get("order_no").equals(r.s("orderNub"))) {
				return Json.no();
			}
			c.put("order_no", r.s("orderNub"));
			return Json.ok();
		}
		case "relaxBindingCoupe":
			for (Map<String, String> c : st.coupons) {
				if ("0".equals(c.get("is_used")) && r.s("orderNub").equals(c.get("order_no"))) {
					c.put("order_no", "");
				}
			}
			return Json.ok();
		case "oneHourMoney": {
			Map<String, Object> p = st.parks.get(r.s("parkId"));
			if (p == null || !GasService.amount(r.s("time"))) {
				return Json.no();
			}
			BigDecimal money = new BigDecimal(r.s("time")).multiply(new BigDecimal((String) p.get("hour_price")));
			return Json.ok().with("Money", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
		}
		case "getAllGunByStationId": {
			Map<String, Object> s = st.stations.get(r.s("gasStationId"));
			if (s == null || s.get("guns") == null || ((List<?>) s.get("guns")).isEmpty()) {
				return Json.no();
			}
			return Json.ok().with("data", s.get("guns"));
		}
		case "getDiscount": {
			Map<String, Object> s = st.stations.get(r.s("gasId"));
			if (s == null) {
				return Json.no();
			}
			return Json.ok().with("discunt", new Json.Obj().with("discount", s.get("discount")));
		}
		case "secSkillParkList":
			if (st.seckills.isEmpty()) {
				return Json.no();
			}
			return Json.ok().with("SecSkillTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.with("data", st.seckills);
		case "secSkill": {
			Map<String, Object> k = null;
			for (Map<String, Object> i : st.seckills) {
				if (i.get("id").equals(r.s("skillId"))) {
					k = i;
				}
			}
			if (u == null || k == null) {
				return Json.no();
			}
			List<String> takers = st.takers.computeIfAbsent((String) k.get("id"), x -> new ArrayList<>());
			if (takers.contains(u.id)) {
				return Json.reply("1", "3", "每人只有一次秒杀机会");
			}
			long now = System.currentTimeMillis();
			int count = Integer.parseInt((String) k.get("park_count"));
			if (count <= 0 || now < Long.parseLong((String) k.get("start_time")) || now > Long.parseLong((String) k.get("end_time"))) {
				return Json.reply("1", "0", "已秒光");
			}
			k.put("park_count", String.valueOf(count - 1));
			takers.add(u.id);
			Map<String, String> o = parkOrder(u, (String) k.get("park_id"), "", "", (String) k.get("price"));
			o.put("seckill_id", (String) k.get("id"));
			List<Object> data = new ArrayList<>();
			data.add(new Json.Obj().with("order_id", o.get("id")).with("order_no", o.get("order_no")));
			return Json.ok().with("data", data);
		}
		case "secSkillResult": {
			List<Object> data = new ArrayList<>();
			for (List<String> takers : st.takers.values()) {
				for (String id : takers) {
					data.add(new Json.Obj().with("phone", st.userById(id).phone));
				}
			}
			return Json.ok().with("data", data);
		}
		case "pay/advancPay": {
			Map<String, Object> p = st.parks.get(r.s("parkId"));
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long stay;
			try {
				stay = f.parse(r.s("advanceOutTime")).getTime() - f.parse(r.s("MyInTime")).getTime();
			} catch (ParseException e) {
				return Json.no();
			}
			if (u == null || p == null || stay < 0) {
				return Json.no();
			}
			long hours = Math.max(1, (stay + 3599999) / 3600000);
			BigDecimal money = new BigDecimal((String) p.get("hour_price")).multiply(BigDecimal.valueOf(hours));
			Map<String, String> o = parkOrder(u, r.s("parkId"), r.s("MyInTime"), r.s("advanceOutTime"),
					money.setScale(2, RoundingMode.HALF_UP).toPlainString());
			return Json.ok().with("myOrder", new Json.Obj().with("id", o.get("id")).with("park_id", o.get("park_id"))
					.with("order_no", o.get("order_no")).with("pay_money", o.get("pay_money")));
		}
		case "queryAdvance":
			for (Map<String, String> o : st.parkOrders) {
				if (o.get("in_time").equals(r.s("inTime")) && "1".equals(o.get("pay_status"))) {
					return Json.ok();
				}
			}
			return Json.no();
		case "deleteSomeOrderForS": {
			List<String> ids = new ArrayList<>();
			for (String id : r.s("orderId").replaceAll("[\\[\\]\\s]", "").split(",")) {
				ids.add(id);
			}
			return Json.flag(st.orders.removeIf(o -> ids.contains(o.get("id"))));
		}
		case "renrenfengXiang": {
			if (u == null) {
				return Json.no();
			}
			LocalDate today = LocalDate.now();
			for (Map<String, String> c : st.coupons) {
				if (u.id.equals(c.get("user_id")) && "5".equals(c.get("promotion_type")) && today.equals(
						Instant.ofEpochMilli(Long.parseLong(c.get("get_time"))).atZone(ZoneId.systemDefault()).toLocalDate())) {
					return Json.no();
				}
			}
			return Json.ok().with("data", st.addCoupon(u.id, "5", "1", "5", "0", 30));
		}
		case "doFenxiang":
			for (int i = st.orders.size() - 1; i >= 0 && u != null; i--) {
				Map<String, String> o = st.orders.get(i);
				if (u.id.equals(o.get("user_id")) && "1".equals(o.get("pay_status")) && "0".equals(o.get("shared"))) {
					o.put("shared", "1");
					u.beans += 5;
					return Json.ok().with("data", "5");
				}
			}
			return Json.no().with("data", "0");
		case "delUserPark":
			return Json.flag(st.favs.removeIf(f -> f.get("user_id").equals(r.s("userId")) && f.get("station_id").equals(r.s("parkId"))));
		case "favoList":
			return Json.ok().with("data", State.all(st.coupons, "user_id", r.s("userId")));
		case "cooperCity": {
			List<Object> l = new ArrayList<>();
			for (String c : st.cities) {
				l.add(new Json.Obj().with("city", c));
			}
			return Json.ok().with("data", l);
		}
		case "queryGasByKey": {
			List<Object> l = new ArrayList<>();
			String key = r.s("key").trim();
			for (Map<String, Object> s : st.stations.values()) {
				boolean named = s.get("gas_name").toString().contains(key) || s.get("gas_addr").toString().contains(key);
				if (!key.isEmpty() && r.s("city").equals(s.get("city")) && named) {
					l.add(s);
				}
			}
			return Json.ok().with("data", l);
		}
		case "recharge": {
			BigDecimal money = money(r.s("rechargeMoney"));
			if (u == null || money == null || money.signum() <= 0) {
				return Json.no();
			}
			Map<String, String> rec = new LinkedHashMap<>();
			rec.put("order_no", "CZ" + System.currentTimeMillis() + st.id());
			rec.put("user_id", u.id);
			rec.put("recharge_money", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
			rec.put("pay_type", r.s("payType"));
			rec.put("is_scuess", "0");
			rec.put("recharge_time", String.valueOf(System.currentTimeMillis()));
			st.recharges.add(rec);
			return Json.ok().with("rechargRec", rec);
		}
		case "allRechargRec":
			return Json.ok().with("data", State.all(st.recharges, "user_id", r.s("userId")));
		case "getJifen":
			if (u == null) {
				return "0";
			}
			return String.valueOf(u.points);
		case "queryIsNeedPaypass":
			return Json.flag(State.noPass(u, r.s("payMoney")));
		case "payNoPass": {
			if (u == null) {
				return Json.no();
			}
			if ("0".equals(r.s("configStatus"))) {
				u.noPass = false;
				return Json.ok();
			}
			BigDecimal max = money(r.s("maxValue"));
			if (!State.payPass(u, r.s("payPass"))) {
				return Json.reply("1", "0", "支付密码错误");
			}
			if (max == null || max.signum() <= 0) {
				return Json.no();
			}
			u.noPass = true;
			u.maxValue = max;
			return Json.ok();
		}
		case "doYaoYY": {
			if (u == null) {
				return Json.no();
			}
			String day = u.id + "/" + LocalDate.now();
			int n = st.draws.getOrDefault(day, 0);
			if (n >= 3) {
				return Json.reply("1", "2", "今天三次摇奖机会已经用完啦");
			}
			st.draws.put(day, n + 1);
			if (random.nextBoolean()) {
				int points = 1 + random.nextInt(10);
				u.points += points;
				return Json.ok().with("jifen", String.valueOf(points)).with("parkJuan", "0");
			}
			String money = String.valueOf(1 + random.nextInt(5));
			st.addCoupon(u.id, "2", "1", money, "0", 30);
			return Json.ok().with("jifen", "0").with("parkJuan", money);
		}
		case "sign": {
			// one sign-in a day, worth SIGN_POINTS points
			String today = LocalDate.now().toString();
			if (u == null) {
				return Json.no();
			}
			if (today.equals(st.signs.get(u.id))) {
				return Json.reply("1", "2", "今天已经签到过了");
			}
			st.signs.put(u.id, today);
			u.points += SIGN_POINTS;
			return Json.ok().with("jifen", String.valueOf(SIGN_POINTS));
		}
		case "isSign":
			return LocalDate.now().toString().equals(st.signs.get(r.s("userId"))) ? "1" : "0";
		case "checkVersion": {
			// the newest version of the app for the appId: {versionCode, versionName, content, url}
			Map<String, String> v = st.versions.get(r.s("appId"));
			if (v == null) {
				return Json.no();
			}
			Json.Obj o = Json.ok();
			o.putAll(v);
			return o;
		}
		default:
			return null;
		}
	}

	/** pays a parking order or a flash-sale grab; a paid grab brings the item's coupon */
	private Object parkPaid(State.User u, Req r) {
		Map<String, String> o = State.find(st.parkOrders, "id", r.s("orderId"));
		String refusal = st.pay(u, o, r.s("payMoney"), r.s("couponId"));
		if (refusal == null && !o.get("seckill_id").isEmpty()) {
			for (Map<String, Object> k : st.seckills) {
				if (k.get("id").equals(o.get("seckill_id"))) {
					st.addCoupon(u.id, "3", (String) k.get("use_way"), "0", "0",
							Integer.parseInt((String) k.get("availavle_time"))).put("seckill_id", o.get("seckill_id"));
				}
			}
		}
		return GasService.paid(refusal);
	}

	/** a new unpaid parking order */
	private Map<String, String> parkOrder(State.User u, String parkId, String in, String out, String money) {
		Map<String, String> o = new LinkedHashMap<>();
		o.put("id", st.id());
		o.put("order_no", "P" + System.currentTimeMillis() + o.get("id"));
		o.put("user_id", u.id);
		o.put("park_id", parkId);
		o.put("in_time", in);
		o.put("out_time", out);
		o.put("pay_money", money);
		o.put("seckill_id", "");
		o.put("pay_status", "0");
		o.put("add_time", String.valueOf(System.currentTimeMillis()));
		st.parkOrders.add(o);
		return o;
	}

	/** the amount, or null when the text is no number */
	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
