package igasserver;

import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** /Park/m/park/...: rewards, cars, wallet, favourites, feedback. */
final class ParkService implements Service {
	static final int SIGN_POINTS = 5;
	private final State st;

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
}
