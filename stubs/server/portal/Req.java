package portal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

/**
 * Part of the replacement server that stands in for the portal API, which can't be had here.
 * One parsed request: query (UTF-8, '+' as space, empty pairs skipped), form fields (urlencoded or
 * multipart/form-data), uploaded files and the login cookie f8c3b_winduser.
 */
final class Req {
	static final class Upload {
		String mime;
		byte[] data;
	}

	final String method, path;
	final Map<String, String> query = new LinkedHashMap<>();
	final Map<String, String> form = new LinkedHashMap<>();
	final Map<String, Upload> files = new LinkedHashMap<>();
	String token = "";
	/** The logged-in user (from the cookie only), 0 when none. */
	int uid;
	/** Whether the request came over HTTPS. */
	final boolean secure;

	Req(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		secure = ex instanceof HttpsExchange;
		path = ex.getRequestURI().getRawPath();
		parse(ex.getRequestURI().getRawQuery(), query);
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					int eq = c.indexOf('=');
					if (eq > 0 && c.substring(0, eq).trim().equals("f8c3b_winduser")) token = c.substring(eq + 1).trim();
				}
			}
		}
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		ct = ct == null ? "" : ct;
		if (ct.toLowerCase().startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
			if (m.find()) multipart(body, m.group(1));
		} else if (body.length > 0) {
			parse(new String(body, StandardCharsets.ISO_8859_1), form);
		}
	}

	/** A parameter from the query, else from the form; "" when absent. */
	String p(String k) {
		String v = query.get(k);
		if (v == null) v = form.get(k);
		return v == null ? "" : v;
	}

	int i(String k) {
		return Store.toInt(p(k));
	}

	boolean has(String k) {
		return query.containsKey(k) || form.containsKey(k);
	}

	int page() {
		return Math.max(1, i("page"));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void parse(String s, Map<String, String> into) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!k.isEmpty()) into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** Percent-decoding to UTF-8 that keeps a malformed escape as it is. */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && hex(s, i + 1) >= 0) {
				out.write(hex(s, i + 1));
				i += 2;
			} else if (c < 256) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(String s, int i) {
		if (i + 1 >= s.length()) return -1;
		int a = Character.digit(s.charAt(i), 16), b = Character.digit(s.charAt(i + 1), 16);
		return a < 0 || b < 0 ? -1 : a * 16 + b;
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			if (start + 1 < body.length && body[start] == '\r') start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int end = next >= 2 && body[next - 2] == '\r' ? next - 2 : next;
			int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (hEnd >= 0 && hEnd + 4 <= end) {
				String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
				String name = attr(headers, "name"), filename = attr(headers, "filename");
				byte[] data = Arrays.copyOfRange(body, hEnd + 4, end);
				if (name != null && filename != null) {
					Upload u = new Upload();
					u.data = data;
					Matcher m = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
					u.mime = m.find() ? m.group(1) : "";
					if (data.length > 0) files.put(name, u);
				} else if (name != null) {
					form.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
