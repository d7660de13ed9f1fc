package igasserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** /web/m/gas/...: the certification status, the uploaded bills. */
final class WebGasService implements Service {
	private final State st;

	WebGasService(State st) {
		this.st = st;
	}

	public Object call(String m, Req r) {
		switch (m) {
		case "getAuthStatus": {
			// "1" certified once a licence is approved, "0" under review, "2" all rejected, "" none sent
			boolean any = false, ok = false, review = false;
			for (Map<String, String> a : st.auths) {
				if (a.get("user_id").equals(r.s("userId"))) {
					any = true;
					ok |= a.get("is_check").equals("1");
					review |= a.get("is_check").equals("0");
				}
			}
			return Json.ok().with("authStatu", ok ? "1" : review ? "0" : any ? "2" : "");
		}
		case "invoList": {
			// the user's bills, newest first, a page at a time
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> b : st.bills) {
				if (b.get("user_id").equals(r.s("userId"))) {
					l.add(0, b);
				}
			}
			return Json.ok().with("data", State.page(l, r));
		}
		default:
			return null;
		}
	}
}
