package igasserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** /Park/m/upload/uploadImg: keeps a posted picture (imgType 2 avatar, 3 bill, 4 driving licence, 5 vehicle licence) and serves it at its path. */
final class UploadService implements Service {
	private final State st;

	UploadService(State st) {
		this.st = st;
	}

	public Object call(String m, Req r) {
		if (!m.equals("uploadImg")) {
			return null;
		}
		State.User u = st.userById(r.s("userId"));
		String type = r.s("imgType"), id = st.id(), path = "/upload/" + id + ".jpg";
		if (u == null || r.file == null || !type.matches("[2-5]")) {
			return Json.no();
		}
		st.images.put(path, r.file);
		Map<String, String> a = new LinkedHashMap<>();
		a.put("id", id);
		a.put("user_id", u.id);
		a.put("img_l", path);
		a.put("is_check", "0");
		if (type.equals("2")) {
			u.img_s = u.img_l = path;
		} else if (type.equals("3")) {
			a.put("gas_id", r.s("gasId"));
			a.put("corporation_name", r.s("gasName"));
			a.put("up_time", String.valueOf(System.currentTimeMillis()));
			st.bills.add(a);
		} else {
			// the licence replaces the one of its kind; authList calls them auth_type 2 and 3
			a.put("auth_type", type.equals("4") ? "2" : "3");
			st.auths.removeIf(x -> x.get("user_id").equals(u.id) && x.get("auth_type").equals(a.get("auth_type")));
			st.auths.add(a);
		}
		return Json.ok().with("path", path);
	}
}
