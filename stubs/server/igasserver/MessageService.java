package igasserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** /Park/m/message/...: login messages (the app's single-login check). */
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
				if (!r.s("queryTime").isEmpty()) t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.s("queryTime")).getTime();
			} catch (ParseException e) {
			}
			List<Map<String, String>> all = st.logins.getOrDefault(r.s("userId"), new ArrayList<>()), l = new ArrayList<>();
			for (Map<String, String> x : all)
				if (Long.parseLong(x.get("add_time")) >= t) l.add(x);
			if (l.isEmpty()) return Json.no().with("msg", "");
			return Json.ok().with("msg", all.get(all.size() - 1).get("add_time")).with("data", l);
		}
		default:
			return null;
		}
	}
}
