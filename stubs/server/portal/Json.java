package portal;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the replacement server that stands in for the portal API, which can't be had here.
 * A tiny JSON writer: maps (key order kept), collections, integers and strings. Never floats or booleans.
 */
final class Json {
	private Json() {
	}

	/** An ordered JSON object from key, value pairs. */
	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return m;
	}

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				str(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object x : (Collection<?>) v) {
				if (!first) sb.append(',');
				first = false;
				write(sb, x);
			}
			sb.append(']');
		} else if (v instanceof Integer || v instanceof Long) {
			sb.append(v);
		} else {
			str(sb, v == null ? "" : v.toString());
		}
	}

	private static void str(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
		}
		sb.append('"');
	}
}
