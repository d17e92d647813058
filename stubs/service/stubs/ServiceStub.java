// Stand-in for the picture-message service (/kx/app/*.jsp and the pictures under /kx/) and for the
// analytics endpoint (/analyticsApi/dailyLog.do). It listens on 127.0.0.1 as the HTTP proxy that
// http.proxyHost/http.proxyPort name, answers by path whatever the host, and computes every answer
// from stubs/data/service.json and from what earlier calls changed.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStub {
	private static final int PAGE = 30;
	private static final File ROOT = new File("stubs");

	/** Query strings of the analytics records received, in order. */
	public final List<String> analytics = Collections.synchronizedList(new ArrayList<String>());
	/** Feedback texts received, in order. */
	public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
	/** The last registration code "sent" to each number by the SMS gateway stand-in. */
	public final Map<String, String> codes = new HashMap<String, String>();

	private final JSONObject data;
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final Map<String, Set<Integer>> favs = new HashMap<String, Set<Integer>>();
	private final Map<String, JSONObject> settings = new HashMap<String, JSONObject>();
	private final Map<String, String> activated = new HashMap<String, String>();
	private final Map<String, JSONArray> mateLog = new HashMap<String, JSONArray>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public ServiceStub() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File(ROOT, "data/service.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray all = data.getJSONArray("messages");
		for (int i = 0; i < all.length(); i++) messages.add(all.getJSONObject(i));
		JSONObject logs = data.getJSONObject("mateLog");
		for (java.util.Iterator<String> it = logs.keys(); it.hasNext();) {
			String mobile = it.next();
			mateLog.put(mobile, logs.getJSONArray(mobile));
		}
	}

	/** Starts the service on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it. */
	public static ServiceStub start() throws Exception {
		ServiceStub stub = new ServiceStub();
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			if (path.equals("/analyticsApi/dailyLog.do")) {
				analytics.add(ex.getRequestURI().getRawQuery());
				send(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/kx/app/")) {
				JSONArray out;
				synchronized (this) {
					out = answer(path.substring("/kx/app/".length()), q, new String(body, "GBK"));
				}
				send(ex, 200, new JSONObject().put("DATA", out).toString().getBytes("GBK"));
			} else {
				File file = new File(new File(ROOT, "files"), path.substring("/kx/".length()));
				if (path.startsWith("/kx/") && !path.contains("..") && file.isFile()) {
					send(ex, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(ex, 404, new byte[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, new byte[0]);
			} catch (Exception ignored) {
			}
		}
	}

	private JSONArray answer(String page, Map<String, String> q, String body) throws JSONException {
		String uid = q.getOrDefault("uid", "");
		switch (page) {
		case "default.jsp":
			return defaults(uid);
		case "list.jsp":
			return listed(uid, byMode(q.get("mode"), q.get("key")), q.get("p"));
		case "getkeyword.jsp": {
			String text = q.getOrDefault("content", "");
			if (text.startsWith("*")) text = text.substring(1);
			JSONArray found = new JSONArray();
			JSONArray keys = data.getJSONArray("keywords");
			for (int i = 0; i < keys.length(); i++) {
				JSONObject k = keys.getJSONObject(i);
				if (text.contains(k.getString("KEYWORD")))
					found.put(new JSONObject().put("ID", k.getInt("ID")).put("MMSID", "0")
							.put("KEYWORD", k.getString("KEYWORD")));
			}
			return new JSONArray().put(result(0)).put(new JSONObject().put("KEYWORDS", found));
		}
		case "getmms.jsp":
			return listed(uid, holding(keyword(q.get("id"))), q.get("p"));
		case "fav_edit.jsp": {
			int sid = Integer.parseInt(q.getOrDefault("sid", "-1"));
			if (message(sid) == null) return new JSONArray().put(result(1));
			Set<Integer> mine = favs.computeIfAbsent(uid, k -> new HashSet<Integer>());
			if ("del".equals(q.get("mode"))) mine.remove(sid);
			else mine.add(sid);
			return new JSONArray().put(result(0));
		}
		case "set_edit.jsp":
			if ("cutlog".equals(q.get("mode"))) {
				mateLog.remove(q.getOrDefault("mobile", ""));
			} else {
				settings.put(uid, new JSONObject(body).getJSONArray("DATA").getJSONObject(0)
						.getJSONArray("MEMBERSET").getJSONObject(0));
			}
			return new JSONArray().put(result(0));
		case "mate.jsp": {
			JSONArray log = mateLog.getOrDefault(q.getOrDefault("mobile", ""), new JSONArray());
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; i < log.length(); i++) rows.add(log.getJSONObject(i));
			return new JSONArray().put(result(0)).put(new JSONObject().put("COUNT", rows.size()))
					.put(new JSONObject().put("MATE", new JSONArray(page(rows, q.get("p")))));
		}
		case "reg.jsp":
			return register(uid, q.getOrDefault("mobile", ""), q.get("mode"), q.get("regcode"));
		case "feedback.jsp": {
			JSONArray parts = new JSONObject(body).getJSONArray("DATA").getJSONObject(0).getJSONArray("MESSAGE");
			for (int i = 0; i < parts.length(); i++) {
				if (parts.getJSONObject(i).has("DETAIL")) {
					feedback.add(parts.getJSONObject(i).getString("DETAIL"));
					return new JSONArray().put(result(0));
				}
			}
			return new JSONArray().put(result(1));
		}
		default:
			return new JSONArray().put(result(404));
		}
	}

	private JSONArray defaults(String uid) throws JSONException {
		JSONArray out = new JSONArray();
		List<JSONObject> newest = new ArrayList<JSONObject>(messages);
		newest.sort((a, b) -> b.optInt("ID") - a.optInt("ID"));
		List<JSONObject> hot = new ArrayList<JSONObject>(messages);
		hot.sort((a, b) -> b.optInt("FWCOUNT") - a.optInt("FWCOUNT"));
		JSONArray list = new JSONArray();
		for (JSONObject m : newest.subList(0, data.getInt("newestCount"))) list.put(entry(uid, m, "NEWSMS"));
		for (JSONObject m : hot.subList(0, data.getInt("hotCount"))) list.put(entry(uid, m, "HOTSMS"));
		for (Integer id : favs.getOrDefault(uid, Collections.<Integer>emptySet())) list.put(entry(uid, message(id), "FAV"));
		out.put(new JSONObject().put("MESSAGE", list));
		JSONArray tags = new JSONArray();
		JSONArray hotTags = data.getJSONArray("hotTags");
		for (int i = 0; i < hotTags.length(); i++) tags.put(new JSONObject().put("KEYWORD", hotTags.getString(i)));
		out.put(new JSONObject().put("HOTTAG", tags));
		out.put(new JSONObject().put("CATEGORY", data.getJSONArray("categories")));
		JSONObject set = settings.getOrDefault(uid, data.getJSONObject("defaultSettings"));
		out.put(new JSONObject().put("MEMBERSET", new JSONArray().put(set)));
		out.put(new JSONObject().put("VERSIONID", data.getInt("versionId")));
		// Nobody has paid for the charged service here.
		out.put(new JSONObject().put("ISCHR", 0));
		String mobile = activated.get(uid);
		out.put(new JSONObject().put("ISREG", mobile == null ? 0 : 2).put("MOBILE", mobile == null ? "" : mobile));
		return out;
	}

	private JSONArray register(String uid, String mobile, String mode, String code) throws JSONException {
		if ("reg".equals(mode)) {
			if (!data.getJSONArray("subscribed").toString().contains("\"" + mobile + "\""))
				return new JSONArray().put(result(0).put("ISREG", 0));
			// Unlike a real registration service, this stub sends no SMS: the six-digit code is
			// only printed and kept in codes, where a test reads it.
			String fresh = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, fresh);
			System.out.println("SMS gateway stand-in: code " + fresh + " sent to " + mobile);
			return new JSONArray().put(result(0).put("ISREG", 1));
		}
		if (code != null && code.equals(codes.get(mobile))) {
			activated.put(uid, mobile);
			return new JSONArray().put(result(0).put("ISREG", 2));
		}
		return new JSONArray().put(result(0).put("ISREG", 0));
	}

	private List<JSONObject> byMode(String mode, String key) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : messages) {
			if ("search".equals(mode) ? m.optString("TITLE").contains(key) || m.optString("DETAIL").contains(key)
					: m.optString("CATID").equals(key))
				found.add(m);
		}
		if ("cat".equals(mode)) found.sort((a, b) -> b.optInt("ID") - a.optInt("ID"));
		else if ("catbyhot".equals(mode)) found.sort((a, b) -> b.optInt("FWCOUNT") - a.optInt("FWCOUNT"));
		else if ("catbyrnd".equals(mode)) Collections.shuffle(found, random);
		return found;
	}

	private String keyword(String id) throws JSONException {
		JSONArray keys = data.getJSONArray("keywords");
		for (int i = 0; i < keys.length(); i++) {
			if (String.valueOf(keys.getJSONObject(i).getInt("ID")).equals(id)) return keys.getJSONObject(i).getString("KEYWORD");
		}
		return null;
	}

	private List<JSONObject> holding(String word) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : messages) {
			if (word != null && (m.optString("TITLE").contains(word) || m.optString("DETAIL").contains(word))) found.add(m);
		}
		return found;
	}

	private JSONArray listed(String uid, List<JSONObject> found, String p) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject m : page(found, p)) list.put(entry(uid, m, "LIST"));
		return new JSONArray().put(new JSONObject().put("COUNT", found.size()))
				.put(new JSONObject().put("MESSAGE", list)).put(result(0));
	}

	private static <T> List<T> page(List<T> rows, String p) {
		int from = (Math.max(1, p == null ? 1 : Integer.parseInt(p)) - 1) * PAGE;
		return from >= rows.size() ? Collections.<T>emptyList() : rows.subList(from, Math.min(rows.size(), from + PAGE));
	}

	private JSONObject entry(String uid, JSONObject m, String type) throws JSONException {
		return new JSONObject(m.toString()).put("CAT", category(m.getString("CATID"))).put("TYPE", type)
				.put("ISFAV", favs.getOrDefault(uid, Collections.<Integer>emptySet()).contains(m.getInt("ID")) ? 1 : 0);
	}

	private String category(String id) throws JSONException {
		JSONArray cats = data.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.getJSONObject(i).getString("PLUG").equals(id)) return cats.getJSONObject(i).getString("CAT");
		}
		return "";
	}

	private JSONObject message(int id) {
		for (JSONObject m : messages) {
			if (m.optInt("ID") == id) return m;
		}
		return null;
	}

	private static JSONObject result(int code) throws JSONException {
		return new JSONObject().put("RESULT", code);
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "GBK"));
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
