package igasserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Tiny JSON writer and reader (numbers and literals are read as text), and the reply envelope. */
final class Json {
	static final class Obj extends LinkedHashMap<String, Object> {
		Obj with(String k, Object v) {
			put(k, v);
			return this;
		}
	}

	static Obj reply(String res, String flag, String msg) {
		return new Obj().with("res", res).with("flag", flag).with("msg", msg);
	}

	static Obj ok() {
		return reply("1", "1", "成功");
	}

	static Obj no() {
		return reply("1", "0", "失败");
	}

	static Obj flag(boolean ok) {
		return ok ? ok() : no();
	}

	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	private static void write(Object o, StringBuilder b) {
		String sep = "";
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			for (Object e : (Collection<?>) o) {
				b.append(sep);
				write(e, b);
				sep = ",";
			}
			b.append(']');
		} else {
			// Every scalar, numbers and booleans included, is written as a quoted string and null
			// as an empty string, where standard JSON leaves them unquoted.
			b.append('"');
			for (char c : (o == null ? "" : o.toString()).toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String s) {
		return new Json(s).value();
	}

	private char next() {
		while (Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return s.charAt(i);
	}

	private Object value() {
		char c = next();
		if (c == '{' || c == '[') {
			boolean obj = c == '{';
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			i++;
			while (next() != (obj ? '}' : ']')) {
				if (obj) {
					String k = (String) value();
					next();
					i++;
					m.put(k, value());
				} else {
					l.add(value());
				}
				if (next() == ',') {
					i++;
				}
			}
			i++;
			return obj ? m : l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (i++; (c = s.charAt(i++)) != '"';) {
				if (c != '\\') {
					b.append(c);
				} else if ((c = s.charAt(i++)) == 'u') {
					b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
				} else {
					b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c);
				}
			}
			return b.toString();
		}
		int st = i;
		while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
			i++;
		}
		String t = s.substring(st, i);
		return t.equals("null") ? null : t;
	}
}
