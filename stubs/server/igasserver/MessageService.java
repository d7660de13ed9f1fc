package igasserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** /Park/m/message/...: login messages (the app's single-login check), system messages, the user's car-park messages. */
final class MessageService implements Service {
	private final State st;

	MessageService(State st) {
		this.st = st;
	}

	public Object call(String m, Req r) {
		switch (m) {
		case "getUserLoginMsg": {
			long t = 0;
			try {
				if (!r.s("queryTime").isEmpty()) {
					t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.s("queryTime")).getTime();
				}
			} catch (ParseException e) {
			}
			List<Map<String, String>> all = st.logins.getOrDefault(r.s("userId"), new ArrayList<>()), l = new ArrayList<>();
			for (Map<String, String> x : all) {
				if (Long.parseLong(x.get("add_time")) >= t) {
					l.add(x);
				}
			}
			if (l.isEmpty()) {
				return Json.no().with("msg", "");
			}
			return Json.ok().with("msg", all.get(all.size() - 1).get("add_time")).with("data", l);
		}
		case "getUserSysMsg":
		case "getUserMsg": {
			// system messages have no user; the list comes under "msg" for system messages, "data" for the user's
			String user = m.equals("getUserMsg") ? r.s("userId") : "";
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : st.messages) {
				if (x.get("user_id").equals(user)) {
					l.add(x);
				}
			}
			return Json.ok().with(user.isEmpty() ? "msg" : "data", State.page(l, r));
		}
		case "updateMsgStatus":
			for (Map<String, Object> x : st.messages) {
				if (x.get("id").equals(r.s("msgId"))) {
					x.put("msg_status", "1");
					return Json.ok();
				}
			}
			return Json.no();
		default:
			return null;
		}
	}
}
