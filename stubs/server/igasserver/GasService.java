package igasserver;

import java.math.BigDecimal;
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
}
