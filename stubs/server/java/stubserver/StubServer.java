/*
 * Stand-in for the app's backend server, which can't be had. It answers every "*.shtml" endpoint the
 * app calls (Globle.baseUrl + path) from state kept in memory, loaded at start from data/seed.json, and
 * serves data/files/ as the static files the app builds URLs for (service and goods images, banner and
 * activity images, the activity page and the update package).
 *
 * Demo account: mobile 13800000000, password abc123.
 * Start, from the project root: java -Dport=8080 -cp <classes>:<gson.jar> stubserver.StubServer
 * (listens on 127.0.0.1; start(port, dataDir) runs it in-process, port 0 taking a free port).
 * There is no SMS gateway: each code sent is printed on the console; tests read it with lastCode().
 *
 * Every reply is one flat JSON object with responseCode ("00000" on success, "10024" for a missing or
 * unknown token) and responseMsg; lists come in "records", paged lists with "pageCount"; money is in
 * whole yuan. The handlers are split by area: Accounts, Cars, Services, Orders.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

public class StubServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** A refused request: the code and the message the app shows. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	interface Api {
		JsonObject call(Req r);
	}

	/** One request: query and form parameters merged, the server it reached and its base URL. */
	static class Req {
		final StubServer s;
		final Map<String, String> p;
		final String base;

		Req(StubServer s, Map<String, String> p, String base) {
			this.s = s;
			this.p = p;
			this.base = base;
		}

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		boolean has(String k) {
			return p.containsKey(k);
		}

		/** The user the token belongs to; the username sent beside it is not needed. */
		JsonObject user() {
			JsonObject u = s.tokens.get(p("token"));
			if (u == null) throw new Fail("10024", "登录已失效，请重新登录");
			return u;
		}
	}

	final JsonObject db;
	final Map<String, Api> routes = new HashMap<>();
	final Map<String, JsonObject> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
	private final Path files;
	private HttpServer http;

	StubServer(String dataDir) throws IOException {
		Path dir = Paths.get(dataDir == null ? "stubs/server/data" : dataDir).toAbsolutePath();
		files = dir.resolve("files").normalize();
		db = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8))
				.getAsJsonObject();
		Accounts.register(this);
		Cars.register(this);
		Services.register(this);
		Orders.register(this);
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port, dataDir null the default folder. */
	public static StubServer start(int port, String dataDir) {
		try {
			StubServer s = new StubServer(dataDir);
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.http.createContext("/", s::serve);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code sent to this mobile, for any purpose, or null. */
	public synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/** Announces another app release, as the backend's admin would: getAppVersion replies with it. */
	public synchronized void release(String versionNo, int updateType) {
		db.getAsJsonObject("version").addProperty("versionNo", versionNo);
		db.getAsJsonObject("version").addProperty("updateType", updateType);
	}

	public static void main(String[] args) {
		StubServer s = start(Integer.parseInt(System.getProperty("port", "8080")), null);
		System.out.println("Stand-in server listening on http://127.0.0.1:" + s.port() + "/");
	}

	void on(String path, Api api) {
		routes.put(path, api);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			// The raw URI is used as sent: a doubled slash ("//activity/...") would otherwise be read
			// as a host name, and the app puts [ ] ' unencoded into queries.
			String raw = ex.getRequestURI().toString();
			int q = raw.indexOf('?');
			String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/+", "/").replaceFirst("^/", "");
			Map<String, String> p = new HashMap<>();
			parse(q < 0 ? "" : raw.substring(q + 1), p);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			if (!path.endsWith(".shtml")) {
				Path f = files.resolve(path).normalize();
				String n = f.toString();
				if (!f.startsWith(files) || !Files.isRegularFile(f)) send(ex, 404, "text/plain", "not found");
				else send(ex, 200, n.endsWith(".png") ? "image/png" : n.endsWith(".html") ? "text/html; charset=UTF-8"
						: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream",
						Files.readAllBytes(f));
				return;
			}
			Api api = routes.get(path.substring(0, path.length() - 6));
			JsonObject reply;
			if (api == null) reply = obj("responseCode", "10404", "responseMsg", "接口不存在");
			else synchronized (this) {
				String host = ex.getRequestHeaders().getFirst("Host");
				reply = call(api, new Req(this, p, "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/"));
			}
			send(ex, api == null ? 404 : 200, "application/json; charset=UTF-8", GSON.toJson(reply));
		} finally {
			ex.close();
		}
	}

	static JsonObject call(Api api, Req r) {
		try {
			return api.call(r);
		} catch (Fail f) {
			return obj("responseCode", f.code, "responseMsg", f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return obj("responseCode", "10001", "responseMsg", "参数错误");
		}
	}

	private static void parse(String s, Map<String, String> p) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
	}

	// ---- helpers shared by the handler classes ----

	/** A JSON object from key, value pairs; a null value becomes "". */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v == null ? "" : v.toString()));
		}
		return o;
	}

	static JsonObject ok(Object... kv) {
		JsonObject o = obj("responseCode", "00000", "responseMsg", "成功");
		for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) o.add(e.getKey(), e.getValue());
		return o;
	}

	/** Copies the named fields of src into dst, "" for those src lacks; with no names, all of them. */
	static JsonObject put(JsonObject dst, JsonObject src, String... keys) {
		if (keys.length == 0) for (Map.Entry<String, JsonElement> e : src.entrySet()) dst.add(e.getKey(), e.getValue().deepCopy());
		for (String k : keys) dst.add(k, src.has(k) ? src.get(k).deepCopy() : new JsonPrimitive(""));
		return dst;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	static int n(JsonObject o, String k) {
		String v = s(o, k);
		return v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	/** The array under k, made empty when absent. */
	static JsonArray arr(JsonObject o, String k) {
		if (!o.has(k)) o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}

	static List<JsonObject> list(JsonObject o, String k) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : arr(o, k)) l.add(e.getAsJsonObject());
		return l;
	}

	static JsonObject find(JsonObject o, String k, String field, String value) {
		for (JsonObject x : list(o, k)) if (s(x, field).equals(value)) return x;
		return null;
	}

	static JsonObject need(JsonObject o, String what) {
		if (o == null) throw new Fail("10005", what + "不存在");
		return o;
	}

	static int toInt(String v) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new Fail("10001", "参数错误");
		}
	}

	int nextId() {
		int id = n(db, "nextId");
		db.addProperty("nextId", id + 1);
		return id;
	}

	JsonObject byMobile(String mobile) {
		return find(db, "users", "mobile", mobile);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Today's date plus some days, as yyyy-MM-dd. */
	static String day(int plus) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plus * 86400000L));
	}

	/** A reply with all the rows in its records. */
	static JsonObject records(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) a.add(o);
		return ok("records", a);
	}

	/** Puts the rows in the reply's records, one page of them if the request names a page. */
	static JsonObject page(JsonObject reply, List<JsonObject> rows, Req r) {
		String no = r.p("pageNow").isEmpty() ? r.p("pageNo") : r.p("pageNow");
		int size = no.isEmpty() || r.p("pageSize").isEmpty() ? Math.max(rows.size(), 1) : Math.max(toInt(r.p("pageSize")), 1);
		int from = no.isEmpty() ? 0 : (Math.max(toInt(no), 1) - 1) * size;
		JsonArray a = new JsonArray();
		for (int i = from; i < Math.min(rows.size(), from + size); i++) a.add(rows.get(i));
		reply.addProperty("pageCount", Math.max(1, (rows.size() + size - 1) / size));
		reply.add("records", a);
		return reply;
	}

	/** A row of the user's balance log; amount is signed. */
	static void log(JsonObject u, int amount, String status, String orderStatus, String desc, String time) {
		arr(u, "amountLog").add(obj("createTime", time, "status", status, "orderStatus", orderStatus,
				"amount", (amount > 0 ? "+" : "") + amount, "description", desc));
	}

	static void msg(JsonObject u, String title, String content, String time) {
		arr(u, "messages").add(obj("msgname", title, "msgContent", content, "createTime", time, "status", "unread"));
	}
}
