package igasserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** /Park/m/park/...: rewards, cars, wallet, favourites, feedback. */
final class ParkService implements Service {
	private final State st;
	private final Random random = new Random();

	ParkService(State st) {
		this.st = st;
	}

	public Object call(String m, Req r) {
		State.User u = st.userById(r.s("userId"));
		switch (m) {
		case "firstRegReward":
			if (u == null) return Json.no();
			for (Map<String, String> c : st.coupons)
				if (u.id.equals(c.get("user_id")) && "1".equals(c.get("promotion_type"))) return Json.no();
			st.addCoupon(u.id, "1", "1", "5", "0", 30);
			return Json.ok();
		case "addCar": {
			List<State.Car> cs = st.cars(r.s("userId"));
			if (u == null || r.s("carNub").isEmpty()) return Json.no();
			for (State.Car c : cs)
				if (c.car_no.equals(r.s("carNub"))) return Json.no();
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
			for (State.Car c : st.cars(r.s("userId")))
				l.add(c.item());
			return Json.ok().with("data", l);
		}
		case "delCar":
			return Json.flag(st.cars.removeIf(c -> c.userId.equals(r.s("userId")) && c.car_no.equals(r.s("carNo"))));
		case "updateCarStatus":
			for (State.Car c : st.cars)
				if (c.id.equals(r.s("id"))) {
					c.car_status = "1".equals(r.s("status")) ? "0" : "1";
					if (c.car_status.equals("1")) for (State.Car o : st.cars(c.userId))
						if (o != c) o.car_status = "0";
					return Json.ok().with("falg", "1");
				}
			return Json.no().with("falg", "0");
		case "changeOil": {
			boolean found = false;
			for (State.Car c : st.cars)
				if (c.car_no.equals(r.s("carNub"))) {
					c.product_name = r.s("productName");
					found = true;
				}
			return Json.flag(found);
		}
		case "chargeInfo":
			if (u == null) return Json.no();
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
			if (u == null || r.s("content").trim().isEmpty()) return Json.no();
			Map<String, String> f = new LinkedHashMap<>();
			f.put("table", r.s("table"));
			f.put("user_id", r.s("userId"));
			f.put("content", r.s("content").trim());
			f.put("appId", r.s("appId"));
			f.put("add_time", String.valueOf(System.currentTimeMillis()));
			st.feedback.add(f);
			return Json.ok();
		}
		case "favoList": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> c : st.coupons) {
				if (c.get("user_id").equals(r.s("userId"))) {
					l.add(c);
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
		case "allRechargRec": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> rec : st.recharges) {
				if (rec.get("user_id").equals(r.s("userId"))) {
					l.add(rec);
				}
			}
			return Json.ok().with("data", l);
		}
		case "getJifen":
			if (u == null) {
				return "0";
			}
			return String.valueOf(u.points);
		case "queryIsNeedPaypass": {
			BigDecimal pay = money(r.s("payMoney"));
			return Json.flag(u != null && u.nopass && pay != null && pay.compareTo(u.nopassMax) <= 0);
		}
		case "payNoPass": {
			if (u == null) {
				return Json.no();
			}
			if ("0".equals(r.s("configStatus"))) {
				u.nopass = false;
				return Json.ok();
			}
			BigDecimal max = money(r.s("maxValue"));
			if (u.pay == null || !u.pay.equalsIgnoreCase(r.s("payPass"))) {
				return Json.reply("1", "0", "支付密码错误");
			}
			if (max == null || max.signum() <= 0) {
				return Json.no();
			}
			u.nopass = true;
			u.nopassMax = max;
			return Json.ok();
		}
		case "relaxBindingCoupe": {
			boolean found = false;
			for (Map<String, String> c : st.coupons) {
				if (r.s("orderNub").equals(c.get("order_no")) && "0".equals(c.get("is_used"))) {
					c.remove("order_no");
					found = true;
				}
			}
			return Json.flag(found);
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
		default:
			return null;
		}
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
