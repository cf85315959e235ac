// Stand-in for the app's own server (cztsrv, http://203.0.113.10:8090/cztsrv/api/...) and its image
// upload host (http://upload.example/up.ios): a small working replacement for runs and tests.
package com.brimerex.safetyx.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The stand-in server: form POSTs at /cztsrv/api/&lt;path&gt; (sign checked when sent), image uploads
 * at /up.ios and files at /files/&lt;name&gt;, on 127.0.0.1. Every API answer is HTTP 200 JSON with
 * "code" ("2000" on success), "msg" and "rst" shaped as the caller reads it. The handlers live by
 * area in Account, Devices, Bills, Pay and GlobalFlow; all work on {@link #state()}.
 */
public class StandInServer {

	/** A refusal: answered with its code and msg and the route's empty rst. */
	static class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	interface Api {
		JsonObject call(Map<String, String> p);
	}

	/** Empty rst shapes: what a caller's parser accepts in a refusal. */
	static final JsonElement OBJ = new JsonObject(), ARR = new JsonArray(), STR = new JsonPrimitive("");

	private static final String API = "/cztsrv/api/";

	private final int requestedPort;
	private final State state;
	private final Map<String, Api> routes = new HashMap<>();
	private final Map<String, JsonElement> shapes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private ExecutorService executor;

	public StandInServer(int port) {
		this.requestedPort = port;
		this.state = load();
		Account.register(this);
		Devices.register(this);
		Bills.register(this);
		Pay.register(this);
		GlobalFlow.register(this);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
		s.start();
		System.out.println("Stand-in server at " + s.baseUrl());
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::serve);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int getPort() {
		return server != null ? server.getAddress().getPort() : requestedPort;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public State state() {
		return state;
	}

	/** The latest verify code "sent" to the mobile, or null. */
	public String lastSmsCode(String mobile) {
		synchronized (state) {
			return state.smsCodes.get(mobile);
		}
	}

	/** Adds the handler of POST /cztsrv/api/path; shape is its rst when it refuses. */
	void route(String path, JsonElement shape, Api api) {
		routes.put(path, api);
		shapes.put(path, shape);
	}

	private static State load() {
		try {
			InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("data.json");
			if (in == null) {
				in = Files.newInputStream(new File("stubs/server/data.json").toPath());
			}
			try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				State s = new Gson().fromJson(r, State.class);
				s.settle();
				return s;
			}
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server: cannot read data.json", e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith(API)) {
				Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
				p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
				send(ex, 200, "application/json;charset=UTF-8", api(path.substring(API.length()), p).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/up.ios")) {
				send(ex, 200, "application/json;charset=UTF-8", upload(parseForm(ex.getRequestURI().getRawQuery()), body).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/")) {
				byte[] file = file(path.substring("/files/".length()));
				if (file == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(path), file);
				}
			} else {
				send(ex, 200, "application/json;charset=UTF-8", refusal("4004", "unknown api", OBJ).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 200, "application/json;charset=UTF-8", refusal("5000", "服务器错误", OBJ).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject api(String path, Map<String, String> p) {
		Api api = routes.get(path);
		if (api == null) {
			return refusal("4004", "unknown api", OBJ);
		}
		if (p.containsKey("sign") && !p.get("sign").equalsIgnoreCase(sign(p))) {
			return refusal("4001", "签名错误", shapes.get(path));
		}
		synchronized (state) {
			try {
				return api.call(p);
			} catch (Refusal r) {
				return refusal(r.code, r.getMessage(), shapes.get(path));
			} catch (RuntimeException e) {
				e.printStackTrace();
				return refusal("5000", "服务器错误", shapes.get(path));
			}
		}
	}

	/** Stores an uploaded image; both callers sign only reqTime. */
	private JsonObject upload(Map<String, String> q, byte[] body) {
		JsonObject reply = new JsonObject();
		Map<String, String> signed = new TreeMap<>();
		signed.put("reqTime", q.getOrDefault("reqTime", ""));
		signed.put("sign", q.getOrDefault("sign", ""));
		if (q.containsKey("sign") && !q.get("sign").equalsIgnoreCase(sign(signed))) {
			reply.addProperty("errno", 4001);
			reply.addProperty("msg", "签名错误");
			reply.add("rst", new JsonArray());
			return reply;
		}
		if (body.length == 0) {
			reply.addProperty("errno", 4000);
			reply.addProperty("msg", "没有文件内容");
			reply.add("rst", new JsonArray());
			return reply;
		}
		String ext = q.getOrDefault("ext", "png").replaceAll("[^A-Za-z0-9]", "");
		String name;
		synchronized (state) {
			name = "upload" + (state.uploads.size() + 1) + "." + (ext.isEmpty() ? "png" : ext);
			state.uploads.put(name, body);
		}
		JsonArray rst = new JsonArray();
		rst.add(URLEncoder.encode(fileUrl(name), StandardCharsets.UTF_8));
		reply.addProperty("errno", 0);
		reply.add("rst", rst);
		return reply;
	}

	/** An uploaded file, else files/&lt;name&gt; from the classpath, else stubs/server/files/&lt;name&gt;. */
	private byte[] file(String name) throws IOException {
		if (!name.matches("[A-Za-z0-9._-]+")) {
			return null;
		}
		synchronized (state) {
			if (state.uploads.containsKey(name)) {
				return state.uploads.get(name);
			}
		}
		try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("files/" + name)) {
			if (in != null) {
				return in.readAllBytes();
			}
		}
		File f = new File("stubs/server/files", name);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".wav")) return "audio/wav";
		if (p.endsWith(".mp3")) return "audio/mpeg";
		if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseForm(String s) {
		Map<String, String> p = new HashMap<>();
		if (s == null || s.isEmpty()) {
			return p;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return p;
	}

	/** Lowercase MD5 hex of all params but sign, sorted by name, joined as name=value with '&'. */
	static String sign(Map<String, String> p) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
			if (e.getKey().equals("sign")) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		return md5(sb.toString());
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- helpers for the handlers ----

	/** The URL this server serves a file name at (a full URL is kept as it is). */
	String fileUrl(String name) {
		if (name == null || name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) {
			return name == null ? "" : name;
		}
		return filesBase() + name;
	}

	/** Where this server serves files: base URL + "/files/". */
	String filesBase() {
		return baseUrl() + "/files/";
	}

	/** Four random digits. */
	String newCode() {
		return String.format("%04d", random.nextInt(10000));
	}

	static JsonObject ok(JsonElement rst) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "2000");
		o.addProperty("msg", "成功");
		o.add("rst", rst);
		return o;
	}

	private static JsonObject refusal(String code, String msg, JsonElement shape) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		o.add("rst", shape.deepCopy());
		return o;
	}

	static Refusal refuse(String code, String msg) {
		return new Refusal(code, msg);
	}

	/** A JSON object from name, value pairs (String, Number, Boolean or JsonElement values). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add((String) kv[i], (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty((String) kv[i], (Boolean) v);
			} else {
				o.addProperty((String) kv[i], v == null ? "" : v.toString());
			}
		}
		return o;
	}

	/** The param, or a refusal when it is missing or empty. */
	static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.trim().isEmpty()) {
			throw refuse("4000", "缺少参数" + name);
		}
		return v.trim();
	}

	static int intParam(Map<String, String> p, String name, int def) {
		String v = p.get(name);
		if (v == null || v.trim().isEmpty()) {
			return def;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw refuse("4000", "参数错误" + name);
		}
	}

	/** The user named by the userId param, or a refusal. */
	State.User user(Map<String, String> p) {
		State.User u = state.userById(need(p, "userId"));
		if (u == null) {
			throw refuse("4005", "用户不存在");
		}
		return u;
	}

	/** {"num": all rows, "list": page p (from 1) of each rows}. */
	static JsonObject page(List<JsonObject> rows, Map<String, String> p) {
		int each = Math.max(1, intParam(p, "each", 10));
		int from = (Math.max(1, intParam(p, "p", 1)) - 1) * each;
		JsonArray list = new JsonArray();
		for (int i = from; i < rows.size() && i < from + each; i++) {
			list.add(rows.get(i));
		}
		return obj("num", rows.size(), "list", list);
	}

	static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	static BigDecimal money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP);
	}

	static String now() {
		return format(new Date());
	}

	static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	/** A "yyyy-MM-dd HH:mm:ss" time, or null. */
	static Date parseTime(String s) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setLenient(false);
			return s == null ? null : f.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** A copy of items, newest first by the "yyyy-MM-dd HH:mm:ss" time each has (later added first on a tie). */
	static <T> List<T> newestFirst(List<T> items, Function<T, String> time) {
		List<T> l = new ArrayList<>(items);
		Collections.reverse(l);
		l.sort(Comparator.comparing(time).reversed());
		return l;
	}
}
