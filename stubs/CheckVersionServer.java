/*
 * Stand-in for the site's check-version server, which can't be had here. It serves
 * NetManager.checkVersion: GET <path>?action=checkversion&id=<app id>&version=<version name>,
 * and tells an older version than the latest one it is given at start to update.
 *
 * Start: java stubs/CheckVersionServer.java <port> <path> <latest version> <message> <apk url>
 * e.g.   java stubs/CheckVersionServer.java 8765 /app 1.1 "Version 1.1 is out" http://localhost:8765/site.apk
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CheckVersionServer {

	public static void main(String[] args) throws IOException {
		if (args.length != 5) {
			System.err.println("usage: CheckVersionServer <port> <path> <latest version> <message> <apk url>");
			System.exit(2);
		}
		String latest = args[2], message = args[3], apkUrl = args[4];
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext(args[1], exchange -> {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String version = query.get("version");
			if (!"checkversion".equals(query.get("action")) || isEmpty(query.get("id")) || isEmpty(version)) {
				reply(exchange, 400, -1, "expected action=checkversion with an id and a version", null);
			} else if (compareVersions(version, latest) < 0) {
				reply(exchange, 200, 1, message, apkUrl);
			} else {
				reply(exchange, 200, 0, version + " is up to date", apkUrl);
			}
		});
		server.start();
		System.out.println("check-version server on http://localhost:" + args[0] + args[1] + ", latest " + latest);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	/** Compares dotted version names part by part, numerically where both parts are numbers. */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+")
					? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static void reply(HttpExchange exchange, int code, int status, String info, String apkUrl) throws IOException {
		StringBuilder json = new StringBuilder("{\"msgstatus\":").append(status)
				.append(",\"msginfo\":\"").append(escape(info)).append('"');
		if (apkUrl != null)
			json.append(",\"apkurl\":\"").append(escape(apkUrl)).append('"');
		byte[] body = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String escape(String s) {
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.toString();
	}
}
