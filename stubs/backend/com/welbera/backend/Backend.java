package com.welbera.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend server (no real one can be had here). One small HTTP server
 * answers every host the app names: the JVM's http.proxyHost/http.proxyPort point the app's
 * unchanged URLs at it. It keeps its data in memory, seeded from stubs/backend-data.json, checks
 * and stores what the app sends, and answers in the reply shapes the app parses.
 * Servlet calls are routed by serviceName and medthodName, other calls by path.
 */
public class Backend {

	/** One request: its host, path, method, query and form parameters, and uploaded files. */
	public static class Request {
		public String host, path, method;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public int intParam(String name) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}

	/** Answers a request with a String, JSONObject, JSONArray or byte[] (an image). */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** Thrown by a handler to answer with an HTTP error status. */
	public static class Status extends RuntimeException {
		final int code;

		public Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Marks one kind of record paid, given its whole trade number. */
	public interface PaidHandler {
		void paid(String tradeNo) throws Exception;
	}

	private static Backend running;
	private final Map<String, PaidHandler> paidHandlers = new HashMap<String, PaidHandler>();
	public final JSONObject data;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final HttpServer server;
	private final byte[] placeholder;

	public Backend(int port) throws Exception {
		data = new JSONObject(new String(readAll(Backend.class.getResourceAsStream("/backend-data.json")), StandardCharsets.UTF_8));
		placeholder = readAll(Backend.class.getResourceAsStream("/placeholder.png"));
		AccountRoutes.register(this);
		PayRoutes.register(this);
		PropertyRoutes.register(this);
		FeesRoutes.register(this);
		ParkingRoutes.register(this);
		ShopRoutes.register(this);
		OrderRoutes.register(this);
		GroupRoutes.register(this);
		CourierRoutes.register(this);
		MerchantRoutes.register(this);
		ShellRoutes.register(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Starts one backend for this JVM (or returns the running one) and points http:// at it. */
	public static synchronized Backend start() throws Exception {
		if (running == null) {
			running = new Backend(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(running.port()));
		}
		return running;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Servlet route: serviceName and medthodName. */
	public void route(String service, String method, Handler handler) {
		routes.put(service + "." + method, handler);
	}

	/** Route by host and path, e.g. "www.data-host.example/app/wuye_data.json". */
	public void path(String hostAndPath, Handler handler) {
		routes.put(hostAndPath, handler);
	}

	/** What a paid trade number with this prefix ("" for none) marks paid. */
	public void onPaid(String prefix, PaidHandler handler) {
		paidHandlers.put(prefix, handler);
	}

	/** A payment notice: the trade is paid. False when nothing has that trade number's prefix. */
	public synchronized boolean paid(String tradeNo) throws Exception {
		String prefix = tradeNo.replaceAll("\\d.*$", "");
		PaidHandler handler = paidHandlers.get(prefix);
		if (handler == null) {
			return false;
		}
		handler.paid(tradeNo);
		return true;
	}

	/** The seed data's array under key, created empty if missing. */
	public synchronized JSONArray table(String key) {
		JSONArray array = data.optJSONArray(key);
		if (array == null) {
			array = new JSONArray();
			try {
				data.put(key, array);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return array;
	}

	/** The first object of table whose field equals value, or null. */
	public synchronized JSONObject find(String table, String field, Object value) {
		JSONArray array = table(table);
		for (int i = 0; i < array.length(); i++) {
			JSONObject row = array.optJSONObject(i);
			if (row != null && String.valueOf(value).equals(row.optString(field))) {
				return row;
			}
		}
		return null;
	}

	/** The usual {code, message} reply. */
	public static JSONObject reply(String code, String message) {
		try {
			return new JSONObject().put("code", code).put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The rows of a table, as a list. */
	public static List<JSONObject> rows(JSONArray table) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < table.length(); i++) {
			rows.add(table.optJSONObject(i));
		}
		return rows;
	}

	/** The rows of page gotoPage (from 1) of pageSize rows; all of them without a pageSize. */
	public static List<JSONObject> page(List<JSONObject> rows, Request r) {
		if (r.intParam("pageSize") <= 0) {
			return rows;
		}
		int from = Math.max(0, (r.intParam("gotoPage") - 1) * r.intParam("pageSize"));
		return rows.subList(Math.min(from, rows.size()), Math.min(from + r.intParam("pageSize"), rows.size()));
	}

	/** Rounded to the fen. */
	public static double money(double value) {
		return Math.round(value * 100) / 100.0;
	}

	/** Distance in km between two "lng,lat" points (infinite when either is malformed). */
	public static double km(String a, String b) {
		try {
			String[] p = a.split(","), q = b.split(",");
			double lat1 = Math.toRadians(Double.parseDouble(p[1])), lat2 = Math.toRadians(Double.parseDouble(q[1]));
			double dLng = Math.toRadians(Double.parseDouble(q[0]) - Double.parseDouble(p[0]));
			double x = dLng * Math.cos((lat1 + lat2) / 2), y = lat2 - lat1;
			return Math.sqrt(x * x + y * y) * 6371;
		} catch (RuntimeException e) {
			return Double.POSITIVE_INFINITY;
		}
	}

	/** The next free integer for field in table. */
	public synchronized int nextId(String table, String field) {
		int max = 0;
		JSONArray array = table(table);
		for (int i = 0; i < array.length(); i++) {
			max = Math.max(max, array.optJSONObject(i).optInt(field));
		}
		return max + 1;
	}

	private void serve(HttpExchange exchange) {
		int status = 200;
		byte[] body;
		String type = "text/plain; charset=utf-8";
		try {
			Request request = parse(exchange);
			Handler handler = routes.get(request.params.containsKey("serviceName")
					? request.param("serviceName") + "." + request.param("medthodName")
					: request.host + request.path);
			if (handler == null && request.path.matches("(?i).*\\.(png|jpe?g|gif)$")) {
				handler = r -> placeholder;
			}
			if (handler == null) {
				throw new Status(404, "no route for " + request.host + request.path);
			}
			Object reply;
			synchronized (this) {
				reply = handler.handle(request);
			}
			if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = "image/png";
			} else {
				body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
				if (reply instanceof JSONObject || reply instanceof JSONArray) {
					type = "application/json; charset=utf-8";
				}
			}
		} catch (Status e) {
			status = e.code;
			body = e.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private static Request parse(HttpExchange exchange) throws Exception {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestURI().getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
		}
		request.host = host == null ? "" : host.replaceAll(":\\d+$", "");
		decodeForm(exchange.getRequestURI().getRawQuery(), request.params);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), request);
		} else if (body.length > 0) {
			decodeForm(new String(body, StandardCharsets.UTF_8), request.params);
		}
		return request;
	}

	private static void decodeForm(String form, Map<String, String> into) throws Exception {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (file.find()) {
				request.files.put(name.group(1), bytes);
				request.fileNames.put(name.group(1), new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Runs the backend on the given port (default 8099) until the process is stopped. */
	public static void main(String[] args) throws Exception {
		Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("Backend stand-in listening on 127.0.0.1:" + backend.port()
				+ " (use it as the app's HTTP proxy)");
	}
}
