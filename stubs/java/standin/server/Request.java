/*
 * Stand-in for the maker's server, the YouTube Data API and the Twitter API: part of the small
 * local server that answers the app on this machine instead of those three services.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP exchange: the parameters of the query string and of a form body merged into one map
 * (the app sends its generic parameters in the query and the POST fields in the body), plus the
 * ways to answer. Text answers get the absolute URLs of the data ("http://localhost:18765")
 * pointed at the port this server really listens on, so the same data serves any port.
 */
final class Request {

	private final HttpExchange exchange;
	private final String path;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final int port;
	private int status;

	Request(HttpExchange exchange, int port) throws IOException {
		this.exchange = exchange;
		this.port = port;
		this.path = exchange.getRequestURI().getRawPath();
		parseForm(exchange.getRequestURI().getRawQuery());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(getMethod()) && (contentType == null || contentType.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
			parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		}
	}

	String getMethod() {
		return exchange.getRequestMethod().toUpperCase();
	}

	/** The raw (still percent-encoded) path; path segments used as ids are plain digits or names. */
	String getPath() {
		return path;
	}

	String param(String name) {
		return params.get(name);
	}

	String param(String name, String def) {
		String value = params.get(name);
		return value == null ? def : value;
	}

	/** A missing or unreadable number gives def, as a lenient server would. */
	long longParam(String name, long def) {
		String value = params.get(name);
		if (value == null) {
			return def;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	int getStatus() {
		return status;
	}

	void sendJson(int status, Object body) throws IOException {
		sendText(status, "application/json; charset=utf-8", Json.write(body));
	}

	void sendText(int status, String contentType, String body) throws IOException {
		sendBytes(status, contentType, pointAtThisPort(body).getBytes(StandardCharsets.UTF_8));
	}

	void sendBytes(int status, String contentType, byte[] body) throws IOException {
		this.status = status;
		exchange.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equals(getMethod());
		exchange.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
		OutputStream out = exchange.getResponseBody();
		if (!head) {
			out.write(body);
		}
		out.close();
	}

	void redirect(String location, String htmlBody) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		sendText(302, "text/html; charset=utf-8", htmlBody);
	}

	String pointAtThisPort(String text) {
		if (port == StandInServer.DEFAULT_PORT) {
			return text;
		}
		return text.replace(StandInServer.DATA_BASE_URL, "http://localhost:" + port);
	}

	private void parseForm(String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
