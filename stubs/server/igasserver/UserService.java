/*
 * Dispatches each user-account call by method name against the shared State: a sent code is kept
 * per phone, a matching check marks that phone verified, and user_setPassword uses up that mark;
 * login compares the password hash ignoring case and returns the token, profile and car count;
 * profile edits go through upd, which answers Json.no when no user was found; unknown names give
 * null.
 */
package igasserver;

import java.util.function.Consumer;

/** /Park/m/user/...: accounts, codes, login, profile. */
final class UserService implements Service {
	private final State st;

	UserService(State st) {
		this.st = st;
	}

	private static boolean same(String hash, String sent) {
		return hash != null && hash.equalsIgnoreCase(sent);
	}

	private static Object upd(State.User u, Consumer<State.User> f) {
		if (u == null) {
			return Json.no();
		}
		f.accept(u);
		return Json.ok();
	}

	public Object call(String m, Req r) {
		State.User u = st.userById(r.s("userId"));
		switch (m) {
		case "checkMobile":
			return Json.ok().with("flag", st.user(r.s("phone")) != null ? "1" : "0");
		case "sendValiCode":
		case "sendValiCodeChangeP":
		case "sendValiCodeForThird":
			st.newCode(r.s("phone"));
			return Json.ok();
		case "checkValiCode":
		case "checkValiCodeForThird":
			if (!r.s("code").equals(st.codes.get(r.s("phone")))) {
				return Json.no();
			}
			st.verified.add(r.s("phone"));
			return Json.ok();
		case "reg":
			if (st.user(r.s("phone")) != null) {
				return Json.no();
			}
			st.addUser(r.s("phone"), r.s("pwd"));
			return Json.ok();
		case "user_doLogin": {
			State.User x = st.user(r.s("phoneNumber"));
			if (x == null || !same(x.pwd, r.s("pwdMd5"))) {
				return Json.reply("0", "0", "用户名或密码错误");
			}
			st.login(x);
			int cars = st.cars(x.id).size();
			Json.Obj d = new Json.Obj().with("birthday", x.birthday).with("id", x.id).with("phone", x.phone)
					.with("user_name", x.user_name).with("nick_name", x.nick_name).with("home_address", x.home_address)
					.with("sex", x.sex.isEmpty() ? "null" : x.sex).with("pay_pass", x.pay != null ? "1" : "0").with("img_s", x.img_s).with("img_l", x.img_l);
			return Json.ok().with("tocken", x.token).with("data", d).with("ruleOilBean", st.rules)
					.with("myCarNub", cars == 0 ? "" : String.valueOf(cars));
		}
		case "user_checkToken":
			return Json.flag(u != null && !u.token.isEmpty() && u.token.equals(r.s("tocken")));
		case "user_logout":
			if (u == null || u.token.isEmpty() || !u.token.equals(r.s("tocken"))) {
				return Json.no();
			}
			u.token = "";
			return Json.ok();
		case "user_setPassword":
			return upd(st.verified.remove(r.s("phone")) ? st.user(r.s("phone")) : null, x -> x.pwd = r.s("pass"));
		case "changePass":
			return upd(u != null && same(u.pwd, r.s("oldPass")) ? u : null, x -> x.pwd = r.s("newPass"));
		case "user_setPayPassword":
			return upd(u, x -> x.pay = r.s("pass"));
		case "changePayPass":
			return upd(u != null && same(u.pay, r.s("oldPass")) ? u : null, x -> x.pay = r.s("newPass"));
		case "changePhone_V2":
			if (u == null || !same(u.pwd, r.s("oldpass")) || u.pay != null && !same(u.pay, r.s("oldpaypass"))
					|| st.user(r.s("phone")) != null) return Json.no();
			u.phone = r.s("phone");
			u.pwd = r.s("pass");
			if (u.pay != null) {
				u.pay = r.s("paypass");
			}
			return Json.ok();
		case "changeUsername":
			return upd(u, x -> x.user_name = r.s("username"));
		case "changeNikename":
			return upd(u, x -> x.nick_name = r.s("nikename"));
		case "changeSex":
			return upd(u, x -> x.sex = r.s("sex"));
		case "changeBirthday":
			return upd(u, x -> x.birthday = r.s("birthday"));
		case "changeAddress":
			return upd(u, x -> x.home_address = r.s("address"));
		case "changeAddress_V2":
			return upd(u, x -> {
				x.home_address = r.s("address");
				x.lng = r.s("lng");
				x.lat = r.s("lat");
			});
		case "changeAllInfo":
			return upd(u, x -> {
				x.user_name = r.s("name", x.user_name);
				x.nick_name = r.s("nikeName", x.nick_name);
				x.birthday = r.s("birthday", x.birthday);
				x.sex = r.s("sex", x.sex);
			});
		case "corpRegStatus":
			return upd(st.user(r.s("phone")), x -> x.user_name = r.s("userName", x.user_name));
		case "authList":
			return Json.ok().with("data", State.all(st.auths, "user_id", r.s("userId")));
		case "getSelectedCar":
			for (State.Car c : st.cars(r.s("userId"))) {
				if ("1".equals(c.car_status)) {
					return Json.ok().with("data", c.item());
				}
			}
			return Json.no();
		default:
			return null;
		}
	}
}
