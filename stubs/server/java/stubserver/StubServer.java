// Stand-in for the app's backend (DataV2.ashx): a small HTTP server that computes every reply from data.json and serves www/.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Loads data.json once into in-memory lists of users, menus, classes, posts and Q&A, then serves
 * two routes on 127.0.0.1. /DataV2.ashx merges the query string with any form or multipart POST
 * body into one map, runs the "action" under the object's lock, and wraps the result in a
 * one-element JSON array. /www/ serves files from the www folder and uploads from a temporary
 * folder that stop() empties and deletes. Uploads, counters, logs and orders change only memory,
 * never data.json. startWeChat adds an HTTPS sign-in service: weChatCode issues a one-time code,
 * /sns/oauth2/access_token trades it for a token, and /sns/userinfo turns that token into a
 * profile.
 */
public class StubServer {

	private static final String APPROVED = "已通过";
	private static final int PAGE_SIZE = 10;
	private static final Map<String, String> TYPES = new HashMap<String, String>();
	static {
		TYPES.put("html", "text/html; charset=utf-8");
		TYPES.put("png", "image/png");
		TYPES.put("jpg", "image/jpeg");
		TYPES.put("mp4", "video/mp4");
		TYPES.put("3gp", "video/3gpp");
		TYPES.put("mov", "video/quicktime");
	}

	private final int port;
	private final HttpServer server;
	private final File dir;
	private final File uploadDir;
	private final JSONObject settings;
	private final String menuVersion;
	private final List<JSONObject> users, menus, classes, posts, qa;
	/** LINE_LOGS and ARTICLE_LOGS calls, in order (the request parameters). */
	public final List<JSONObject> logs = new ArrayList<JSONObject>();
	/** PAY_WX orders: prepayid and the posted data. */
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	private int nextId;
	private final SecureRandom random = new SecureRandom();
	/** WeChat's sign-in service (api.weixin.qq.com): codes and access tokens it issued, each to a user's uid. */
	private HttpsServer weChat;
	private final Map<String, String> wxCodes = new HashMap<String, String>(), wxTokens = new HashMap<String, String>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("Stub server: http://127.0.0.1:" + port + "/DataV2.ashx  files: http://127.0.0.1:" + port + "/www/");
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		if (weChat != null) weChat.stop(0);
		for (File f : uploadDir.listFiles()) f.delete();
		uploadDir.delete();
	}

	private StubServer(int port) throws IOException {
		this.port = port;
		String d = System.getProperty("stubserver.dir");
		dir = d != null ? new File(d) : new File(System.getProperty("user.dir"), "stubs/server");
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), UTF_8), Feature.OrderedField);
		settings = data.getJSONObject("settings");
		menuVersion = data.getString("menuVersion");
		users = data.getJSONArray("users").toJavaList(JSONObject.class);
		menus = data.getJSONArray("menus").toJavaList(JSONObject.class);
		classes = data.getJSONArray("classes").toJavaList(JSONObject.class);
		posts = new ArrayList<JSONObject>(data.getJSONArray("posts").toJavaList(JSONObject.class));
		qa = data.getJSONArray("qa").toJavaList(JSONObject.class);
		for (JSONObject p : posts) nextId = Math.max(nextId, p.getIntValue("DataID"));
		uploadDir = Files.createTempDirectory("stubserver-upload").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/DataV2.ashx", this::api);
		server.createContext("/www/", this::file);
	}

	/**
	 * Starts WeChat's sign-in service over HTTPS on port (443 for the app's URLs; api.weixin.qq.com must resolve here),
	 * once, with the certificate in wechat.p12.
	 */
	public synchronized void startWeChat(int port) throws Exception {
		if (weChat != null) return;
		char[] pw = settings.getString("WX_TLS_PASSWORD").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "wechat.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext tls = SSLContext.getInstance("TLS"); // the JVM's first provider (Conscrypt under Robolectric)
		tls.init(kmf.getKeyManagers(), null, null);
		weChat = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		weChat.setHttpsConfigurator(new HttpsConfigurator(tls));
		weChat.createContext("/sns/", this::weChatApi);
		weChat.start();
	}

	/** WeChat's part on the phone: the user uid agrees to sign in to the app, and WeChat hands the app this one-time code. */
	public synchronized String weChatCode(String uid) {
		String code = nonce();
		wxCodes.put(code, uid);
		return code;
	}

	private void weChatApi(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		String path = ex.getRequestURI().getPath();
		JSONObject r;
		synchronized (this) {
			if (path.equals("/sns/oauth2/access_token")) {
				String uid = wxCodes.remove(p.get("code"));
				if (!settings.getString("WX_APP_ID").equals(p.get("appid"))) r = wxErr(40013, "invalid appid");
				else if (!settings.getString("WX_APP_SECRET").equals(p.get("secret"))) r = wxErr(40125, "invalid appsecret");
				else if (uid == null || !"authorization_code".equals(p.get("grant_type"))) r = wxErr(40029, "invalid code");
				else {
					String token = nonce();
					wxTokens.put(token, uid);
					// The token never lapses and the refresh_token is not recorded, even though
					// expires_in says 7200 seconds. WeChat's own access tokens expire after that
					// time and can be renewed at /sns/oauth2/refresh_token, but this server
					// answers every path other than these two with the 40066 error below.
					r = new JSONObject(true).fluentPut("access_token", token).fluentPut("expires_in", 7200)
							.fluentPut("refresh_token", nonce()).fluentPut("openid", openid(uid)).fluentPut("scope", "snsapi_userinfo");
				}
			} else if (path.equals("/sns/userinfo")) {
				String uid = wxTokens.get(p.get("access_token"));
				if (uid == null || !openid(uid).equals(p.get("openid"))) r = wxErr(40001, "invalid credential, access_token is invalid or not latest");
				else {
					JSONObject u = user(uid);
					// WeChat's userinfo reply also carries sex, province, city, country and
					// privilege. This one gives only openid, nickname, headimgurl and unionid, and
					// it ignores any lang parameter.
					r = new JSONObject(true).fluentPut("openid", openid(uid)).fluentPut("nickname", u.getString("Name"))
							.fluentPut("headimgurl", url("http://127.0.0.1:" + port + "/www/", u.getString("HeadURL")))
							.fluentPut("unionid", "u" + md5(uid).substring(0, 27));
				}
			} else {
				r = wxErr(40066, "invalid url");
			}
		}
		send(ex, 200, "application/json; charset=utf-8", r.toJSONString().getBytes(UTF_8));
	}

	/** The user's id within this app (a WeChat openid is per app). */
	private String openid(String uid) {
		return "o" + md5(settings.getString("WX_APP_ID") + uid).substring(0, 27);
	}

	private static JSONObject wxErr(int code, String msg) {
		return new JSONObject(true).fluentPut("errcode", code).fluentPut("errmsg", msg);
	}

	private static class Part {
		String fileName;
		byte[] data;
	}

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		Map<String, Part> files = new HashMap<String, Part>();
		form(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod())) {
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct, p, files);
			else form(new String(body, UTF_8), p);
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/www/";
		JSONObject r;
		synchronized (this) {
			try {
				r = act(p.get("action"), p, files, base);
			} catch (Exception e) {
				r = err(e.toString());
			}
		}
		JSONArray out = new JSONArray();
		out.add(r);
		send(ex, 200, "application/json; charset=utf-8", out.toJSONString().getBytes(UTF_8));
	}

	private JSONObject act(String action, Map<String, String> p, Map<String, Part> files, String base) throws IOException {
		switch (action == null ? "" : action) {
		case "LOGIN": {
			JSONObject u = signed(p, "LOGIN_SALT");
			if (u == null) return err("用户名或密码错误");
			return ok(new JSONObject(true).fluentPut("uid", u.getString("uid")).fluentPut("Name", u.getString("Name")));
		}
		case "GET_MENU": {
			JSONArray list = new JSONArray();
			for (JSONObject m : menus) {
				JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(m));
				for (String k : new String[] {"MenuLink", "MenuIconOn", "MenuIconOff"}) o.put(k, url(base, m.getString(k)));
				list.add(o);
			}
			JSONArray data = new JSONArray();
			data.add(new JSONObject(true).fluentPut("Version", menuVersion).fluentPut("Data", list));
			return ok(data);
		}
		case "GET_LIB_CLASS":
			return ok(tree(base, "0", 1));
		case "GET_CIRCLE_LIST_V2": {
			String cid = p.get("ClassID");
			JSONObject me = null;
			if ("MY".equals(cid)) {
				me = signed(p, "LIST_SALT");
				if (me == null) return err("签名错误，请重新登录");
			}
			String key = p.get("key") == null ? "" : p.get("key");
			List<JSONObject> hit = new ArrayList<JSONObject>();
			for (JSONObject d : posts) {
				boolean show = me != null ? me.getString("uid").equals(d.getString("Uid"))
						: APPROVED.equals(d.getString("StatusInfo")) && inClass(d.getString("ClassID"), cid);
				if (show && d.getString("Title").contains(key)) hit.add(d);
			}
			hit.sort(Comparator.comparing((JSONObject d) -> d.getString("CreateTime") + d.getString("DataID")).reversed());
			JSONArray out = new JSONArray();
			for (JSONObject d : page(hit, p.get("page"))) out.add(circle(d, base));
			return ok(out);
		}
		case "GET_QA_LIST_V2": {
			String key = p.get("key") == null ? "" : p.get("key");
			List<JSONObject> hit = new ArrayList<JSONObject>();
			for (JSONObject q : qa) {
				if (inClass(q.getString("ClassID"), p.get("ClassID"))
						&& (q.getString("QText").contains(key) || q.getString("Atext").contains(key))) hit.add(q);
			}
			JSONArray out = new JSONArray();
			for (JSONObject q : page(hit, p.get("page"))) {
				out.add(new JSONObject(true).fluentPut("DataID", q.getString("DataID"))
						.fluentPut("QText", q.getString("QText")).fluentPut("Atext", q.getString("Atext")));
			}
			return ok(out);
		}
		case "LINE_LOGS": {
			JSONObject d = post(p.get("DataID"));
			String type = p.get("type");
			String field = "D1".equals(type) ? "DownQty" : "F1".equals(type) || "F2".equals(type) ? "ForwardQty" : null;
			if (d == null) return err("资料不存在");
			if (field == null) return err("未知的记录类型");
			d.put(field, d.getIntValue(field) + 1);
			logs.add(new JSONObject(new LinkedHashMap<String, Object>(p)));
			return ok("");
		}
		case "ARTICLE_LOGS":
			logs.add(new JSONObject(new LinkedHashMap<String, Object>(p)));
			return ok("");
		case "LINE_UPLOAD_V2":
			return upload(p, files);
		case "PAY_WX":
			return pay(p.get("data"));
		default:
			return err("unknown action");
		}
	}

	/** The user whose signature pwd == md5(uid + password + salt + ts) checks out, or null. */
	private JSONObject signed(Map<String, String> p, String saltKey) {
		JSONObject u = user(p.get("uid"));
		if (u == null) return null;
		String sign = md5(p.get("uid") + u.getString("password") + settings.getString(saltKey) + p.get("ts"));
		return sign.equalsIgnoreCase(p.get("pwd")) ? u : null;
	}

	private JSONObject user(String uid) {
		for (JSONObject u : users) if (u.getString("uid").equals(uid)) return u;
		return null;
	}

	private JSONObject post(String id) {
		for (JSONObject d : posts) if (d.getString("DataID").equals(id)) return d;
		return null;
	}

	private JSONArray tree(String base, String superClass, int depth) {
		JSONArray out = new JSONArray();
		for (JSONObject c : classes) {
			if (!superClass.equals(c.getString("SuperClass"))) continue;
			JSONObject n = new JSONObject(new LinkedHashMap<String, Object>(c));
			n.put("ImageIcon", url(base, c.getString("ImageIcon")));
			JSONArray sub = tree(base, c.getString("ClassID"), depth + 1);
			n.put("Depth", depth);
			n.put("SubCnt", sub.size());
			if (!sub.isEmpty()) n.put("SubClass", sub);
			out.add(n);
		}
		return out;
	}

	/** Whether class cls is want or lies under it; no class asked ("", "-1") means all. */
	private boolean inClass(String cls, String want) {
		if (want == null || want.isEmpty() || want.equals("-1") || want.equals("null")) return true;
		while (cls != null) {
			if (cls.equals(want)) return true;
			String up = null;
			for (JSONObject c : classes) if (c.getString("ClassID").equals(cls)) up = c.getString("SuperClass");
			cls = up;
		}
		return false;
	}

	private static List<JSONObject> page(List<JSONObject> list, String page) {
		int pg = page == null || page.isEmpty() ? 1 : Math.max(1, Integer.parseInt(page));
		int from = (pg - 1) * PAGE_SIZE;
		return from >= list.size() ? new ArrayList<JSONObject>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}

	private JSONObject circle(JSONObject d, String base) {
		JSONObject u = user(d.getString("Uid"));
		JSONArray images = new JSONArray();
		for (Object i : d.getJSONArray("Images")) {
			String s = url(base, (String) i);
			images.add(new JSONObject(true).fluentPut("ImageUrl", s).fluentPut("SmallImageUrl", s));
		}
		String type = d.getString("Type");
		// A and B titles go out URL-encoded (the list decodes them); a C title is shown as sent.
		String title = "C".equals(type) ? d.getString("Title") : URLEncoder.encode(d.getString("Title"), UTF_8);
		return new JSONObject(true).fluentPut("DataID", d.getString("DataID")).fluentPut("Type", type)
				.fluentPut("Title", title).fluentPut("CreateTime", d.getString("CreateTime"))
				.fluentPut("Author", u != null ? u.getString("Name") : d.getString("Uid"))
				.fluentPut("HeadURL", u != null ? url(base, u.getString("HeadURL")) : "")
				.fluentPut("LinkUrl", url(base, d.getString("LinkUrl"))).fluentPut("Images", images)
				.fluentPut("StatusInfo", d.getString("StatusInfo"))
				.fluentPut("ForwardQty", d.getIntValue("ForwardQty")).fluentPut("DownQty", d.getIntValue("DownQty"));
	}

	private JSONObject upload(Map<String, String> p, Map<String, Part> files) throws IOException {
		JSONObject u = signed(p, "UPLOAD_SALT");
		if (u == null) return err("签名错误，请重新登录");
		String id = String.valueOf(++nextId);
		JSONArray images = new JSONArray();
		String link = "";
		String type = "A";
		for (int i = 0; files.containsKey("file" + i); i++) {
			Part f = files.get("file" + i);
			String ext = ext(f.fileName);
			String name = "u" + id + "_" + i + (ext.isEmpty() ? "" : "." + ext);
			Files.write(new File(uploadDir, name).toPath(), f.data);
			if (i == 0 && (ext.equals("mp4") || ext.equals("3gp") || ext.equals("mov"))) {
				type = "B";
				link = "upload/" + name;
			} else {
				images.add("upload/" + name);
			}
		}
		JSONObject d = new JSONObject(true).fluentPut("DataID", id).fluentPut("ClassID", "").fluentPut("Uid", u.getString("uid"))
				.fluentPut("Type", type).fluentPut("Title", URLDecoder.decode(p.get("LineText"), UTF_8))
				.fluentPut("CreateTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
				.fluentPut("Images", images).fluentPut("LinkUrl", link).fluentPut("StatusInfo", "审核中")
				.fluentPut("ForwardQty", 0).fluentPut("DownQty", 0);
		posts.add(d);
		return ok(new JSONObject().fluentPut("DataID", id));
	}

	private JSONObject pay(String data) {
		if (data == null || data.trim().isEmpty()) return err("订单数据为空");
		JSONObject in = null;
		try {
			Object o = JSON.parse(data);
			if (o instanceof JSONObject) in = (JSONObject) o;
		} catch (Exception e) {
			// plain text order
		}
		TreeMap<String, String> f = new TreeMap<String, String>();
		f.put("appid", settings.getString("WX_APP_ID"));
		f.put("partnerid", settings.getString("PARTNER_ID"));
		f.put("prepayid", String.format("wx%s%04d", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), orders.size() + 1));
		f.put("noncestr", nonce());
		f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		f.put("package", "Sign=WXPay");
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : f.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
		String sign = md5(s + "key=" + settings.getString("PAY_KEY")).toUpperCase();
		f.remove("package");
		JSONObject w = new JSONObject(true);
		w.putAll(f);
		w.put("sign", sign);
		w.put("donemethod", in != null && in.containsKey("donemethod") ? in.getString("donemethod") : "CallBack_PaySuccess()");
		orders.add(new JSONObject(true).fluentPut("prepayid", f.get("prepayid")).fluentPut("data", data));
		return ok(w);
	}

	private void file(HttpExchange ex) throws IOException {
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/www/".length()), UTF_8);
		File f = path.startsWith("upload/") ? new File(uploadDir, path.substring(7)) : new File(dir, "www/" + path);
		if (path.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			return;
		}
		String type = TYPES.get(ext(f.getName()));
		send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private static void form(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
		}
	}

	/** Splits a multipart/form-data body at its boundary: text parts into p, file parts into files. */
	private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, Part> files) {
		String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		String s = new String(body, ISO_8859_1); // one char per byte, so indexes are byte offsets
		int i = s.indexOf(boundary);
		while (i >= 0 && !s.startsWith("--", i + boundary.length())) {
			int start = i + boundary.length() + 2;
			int next = s.indexOf("\r\n" + boundary, start);
			int h = s.indexOf("\r\n\r\n", start);
			if (next < 0 || h < 0) break;
			String head = s.substring(start, h);
			byte[] content = Arrays.copyOfRange(body, h + 4, next);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName != null) {
				Part part = new Part();
				part.fileName = fileName;
				part.data = content;
				files.put(name, part);
			} else {
				p.put(name, new String(content, UTF_8));
			}
			i = next + 2;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static String ext(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	private static String url(String base, String s) {
		return s == null || s.isEmpty() || s.startsWith("http") ? s : base + s;
	}

	private String nonce() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return String.format("%032x", new BigInteger(1, b));
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject ok(Object data) {
		return new JSONObject(true).fluentPut("State", "0").fluentPut("ErrMsg", "").fluentPut("Data", data);
	}

	private static JSONObject err(String msg) {
		return new JSONObject(true).fluentPut("State", "1").fluentPut("ErrMsg", msg);
	}
}
