package com.bridanor.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement of the app's own backend, its update server and its push server, which can't be had
 * here: one small HTTP server on 127.0.0.1 and a free port (com.sun.net.httpserver), speaking the
 * app's wire protocol (form POST, the "para" field as Base64 JSON when encrypted; answers
 * {"code","errmsg","mdata","sdata"}). It does the real work and keeps what earlier calls stored:
 * users and their MD5 passwords, the login challenge, sessions, tokens, SMS codes per phone (which
 * {@link #smsCode} hands to the caller, as a phone would receive them), third-party accounts, the
 * version record with its APK bytes (Range requests answered), the push user records and the
 * feedback sent ({@link #feedbacks}).
 * Tests and runs point Constant.ECSERVER, UPDATESERVER and PUSHSERVER at {@link #baseUrl()}.
 * {@link #main} starts it on its own.
 */
public class BackendServer {

	/** One account: a phone user, or a third-party (WeChat/QQ) account that may be bound to one. */
	static class User {
		String code;
		String md5Password;
		String name;
		String token;
		String authType;
		User boundTo;
	}

	private final HttpServer server;
	private final Map<String, User> users = new ConcurrentHashMap<String, User>();
	/** session id -> random challenge ("" when none) */
	private final Map<String, String> randoms = new ConcurrentHashMap<String, String>();
	/** session id -> code of the account logged in on it */
	private final Map<String, String> sessionUsers = new ConcurrentHashMap<String, String>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private final List<Map<String, String>> pushRecords = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	private volatile JsonObject version;
	private volatile byte[] apk;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	public BackendServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
	}

	public static BackendServer start() throws IOException {
		BackendServer backend = new BackendServer();
		backend.server.start();
		return backend;
	}

	public void stop() {
		server.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		BackendServer backend = start();
		if (args.length >= 3) {
			backend.addUser(args[0], args[1], args[2]);
		}
		System.out.println("backend replacement at " + backend.baseUrl());
	}

	// ---- what a caller (a test, a run) can set and read -------------------------------------

	/** A registered user, as the registration endpoint would store it. */
	public void addUser(String phone, String password, String name) {
		User user = new User();
		user.code = phone;
		user.md5Password = md5(password);
		user.name = name;
		users.put(phone, user);
	}

	/** The SMS code last sent to this phone, or null. */
	public String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public boolean isRegistered(String phone) {
		User user = users.get(phone);
		return user != null && user.authType == null;
	}

	/** The version record the update server offers; its url serves the APK bytes. */
	public void setVersion(String newversion, String supportversion, String updatemsg, String apkName, byte[] apkBytes) {
		JsonObject record = new JsonObject();
		record.addProperty("url", baseUrl() + "/apk/" + newversion + "/" + apkName);
		record.addProperty("newversion", newversion);
		record.addProperty("supportversion", supportversion);
		record.addProperty("updatemsg", updatemsg);
		version = record;
		apk = apkBytes;
	}

	public List<Map<String, String>> pushRecords() {
		return Collections.unmodifiableList(pushRecords);
	}

	/** Each feedback sent (type, phone, content), oldest first. */
	public List<Map<String, String>> feedbacks() {
		return Collections.unmodifiableList(feedbacks);
	}

	/** How many requests reached this path. */
	public int calls(String path) {
		return Collections.frequency(calls, path);
	}

	// ---- protocol ---------------------------------------------------------------------------

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		calls.add(path);
		if (path.startsWith("/apk/")) {
			serveApk(exchange);
			return;
		}
		Map<String, String> params = readParams(exchange);
		String session = cookieSession(exchange);
		String endpoint = path.substring(path.lastIndexOf('/') + 1);
		JsonObject payload = new JsonObject();
		String refusal;
		switch (endpoint) {
		case "access.do":
			session = newSession();
			payload.addProperty("sessionid", session);
			payload.addProperty("key", Long.toHexString(random.nextLong()));
			refusal = null;
			break;
		case "getRandom.do":
			if (session == null || !randoms.containsKey(session)) {
				session = newSession();
			}
			String challenge = String.valueOf(100000 + random.nextInt(900000));
			randoms.put(session, challenge);
			payload.addProperty("sessionid", session);
			payload.addProperty("random", challenge);
			refusal = null;
			break;
		case "loginAjax.do":
			refusal = login(session, params, payload);
			break;
		case "autologin2.do":
			refusal = autologin(params, payload);
			break;
		case "sendMobileDataAjax2.do":
			refusal = sendSms(params.get("mobile"), "2".equals(params.get("type")) ? Boolean.TRUE : Boolean.FALSE);
			payload.addProperty("sessionid", session == null ? newSession() : session);
			break;
		case "sendMobileDataAjax3.do":
			refusal = sendSms(params.get("mobile"), null);
			User known = users.get(String.valueOf(params.get("mobile")));
			if (known != null && known.authType == null) {
				payload.addProperty("user", known.name);
			}
			break;
		case "validateSms.do":
			refusal = checkSms(params.get("mobile"), params.get("sms"), false);
			break;
		case "resetPwAjax.do":
			refusal = resetPassword(params);
			break;
		case "registerAjax.do":
			refusal = register(params, null);
			break;
		case "wechatAuth.do":
			refusal = thirdPartyAuth(params, payload);
			break;
		case "wechatRegister.do":
			refusal = register(params, session);
			if (refusal == null) {
				User user = users.get(params.get("userCode"));
				issueToken(user);
				payload.add("ub", userBlock(user, loginSession(user)));
			}
			break;
		case "wechatBindmobile.do":
			refusal = bindMobile(session, params, payload);
			break;
		case "exitAjax.do":
		case "exit.do":
			refusal = logout(params);
			break;
		case "keeponSession.do":
			if (session == null || !randoms.containsKey(session)) {
				payload.addProperty("sessionid", newSession());
				answer(exchange, "-2", "会话已过期", payload);
				return;
			}
			payload.addProperty("sessionid", session);
			refusal = null;
			break;
		case "appVersion.do":
			JsonArray versions = new JsonArray();
			if (version != null) {
				versions.add(version);
			}
			answer(exchange, "1", "", versions);
			return;
		case "feedbackAjax.do":
			String content = params.get("content");
			refusal = content == null || content.trim().isEmpty() ? "请输入反馈内容" : null;
			if (refusal == null) {
				feedbacks.add(new HashMap<String, String>(params));
			}
			break;
		case "saveUserinfo.do":
			pushRecords.add(new HashMap<String, String>(params));
			refusal = null;
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		if (refusal != null) {
			answer(exchange, "0", refusal, new JsonObject());
		} else {
			answer(exchange, "1", "", payload);
		}
	}

	private String login(String session, Map<String, String> params, JsonObject payload) {
		String challenge = session == null ? null : randoms.get(session);
		User user = users.get(String.valueOf(params.get("username")));
		if (challenge == null || challenge.isEmpty()) {
			return "请重新登录";
		}
		randoms.put(session, "");
		if (user == null || user.authType != null || !md5(user.md5Password + challenge).equals(params.get("password"))) {
			return "登录名或密码不正确";
		}
		issueToken(user);
		sessionUsers.put(session, user.code);
		payload.addProperty("sessionid", session);
		payload.addProperty("username", user.code);
		payload.addProperty("tokenId", user.token);
		payload.addProperty("name", user.name);
		payload.addProperty("userMobile", user.code);
		payload.addProperty("userPhoto", "");
		payload.addProperty("erpurl", "");
		payload.add("ub", userBlock(user, session));
		return null;
	}

	private String autologin(Map<String, String> params, JsonObject payload) {
		User user = users.get(String.valueOf(params.get("userid")));
		String password = params.get("password");
		String token = params.get("tokenid");
		if (user == null || !(user.md5Password.equals(password) || (user.token != null && user.token.equals(token)))) {
			return "自动登录失败";
		}
		issueToken(user);
		payload.add("ub", userBlock(user, loginSession(user)));
		payload.addProperty("tabflag", "0");
		payload.addProperty("erpurl", "");
		if (user.authType != null) {
			payload.addProperty("ok", user.boundTo == null ? "0" : "1");
			payload.addProperty("authType", user.authType);
		}
		return null;
	}

	private String sendSms(String phone, Boolean mustBeRegistered) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return "手机号码不正确";
		}
		if (mustBeRegistered != null && mustBeRegistered != isRegistered(phone)) {
			return mustBeRegistered ? "该手机号未注册" : "该手机号已注册";
		}
		// No text message goes out: the code is only kept here, for checkSms and smsCode to read,
		// while a verification service would text it to the phone.
		smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return null;
	}

	private String checkSms(String phone, String sms, boolean use) {
		String code = phone == null ? null : smsCodes.get(phone);
		if (code == null || !code.equals(sms)) {
			return "验证码不正确";
		}
		if (use) {
			smsCodes.remove(phone);
		}
		return null;
	}

	private String resetPassword(Map<String, String> params) {
		String phone = params.get("userCode");
		String password = params.get("password");
		if (!isRegistered(phone)) {
			return "该手机号未注册";
		}
		if (password == null || password.trim().length() < 6) {
			return "密码不少于6位";
		}
		String refusal = checkSms(phone, params.get("sms"), true);
		if (refusal == null) {
			User user = users.get(phone);
			user.md5Password = md5(password);
			user.token = null;
		}
		return refusal;
	}

	/** A new phone user; with a third-party session, that account is bound to it. */
	private String register(Map<String, String> params, String session) {
		String phone = params.get("userCode");
		if (phone == null || users.containsKey(phone)) {
			return "该手机号已注册";
		}
		if (params.get("userPassword") == null || params.get("userPassword").trim().length() < 6) {
			return "密码不少于6位";
		}
		String refusal = checkSms(phone, params.get("sms"), true);
		if (refusal != null) {
			return refusal;
		}
		addUser(phone, params.get("userPassword"), params.get("userName"));
		User third = session == null ? null : users.get(String.valueOf(sessionUsers.get(session)));
		if (third != null && third.authType != null) {
			third.boundTo = users.get(phone);
		}
		return null;
	}

	/** A WeChat (wx) or QQ account: answers the phone user it is bound to, else itself. */
	private String thirdPartyAuth(Map<String, String> params, JsonObject payload) {
		String usid = params.get("usid");
		if (usid == null || usid.isEmpty() || params.get("accessToken") == null) {
			return "授权信息不完整";
		}
		String code = params.get("platformName") + "_" + usid;
		User third = users.get(code);
		if (third == null) {
			third = new User();
			third.code = code;
			third.md5Password = md5(UUID.randomUUID().toString());
			third.name = params.get("userName");
			third.authType = "qq".equals(params.get("platformName")) ? "2" : "1";
			users.put(code, third);
		}
		User user = third.boundTo != null ? third.boundTo : third;
		payload.addProperty("userid", user.code);
		payload.addProperty("password", user.md5Password);
		return null;
	}

	private String bindMobile(String session, Map<String, String> params, JsonObject payload) {
		User third = session == null ? null : users.get(String.valueOf(sessionUsers.get(session)));
		String phone = params.get("userCode");
		if (third == null || third.authType == null) {
			return "请先登录第三方账号";
		}
		if (!isRegistered(phone)) {
			return "该手机号未注册";
		}
		String refusal = checkSms(phone, params.get("sms"), true);
		if (refusal == null) {
			User user = users.get(phone);
			third.boundTo = user;
			payload.addProperty("userid", user.code);
			payload.addProperty("password", user.md5Password);
		}
		return refusal;
	}

	private String logout(Map<String, String> params) {
		String token = params.containsKey("tokenId") ? params.get("tokenId") : params.get("tokenid");
		for (User user : users.values()) {
			if (token != null && token.equals(user.token)) {
				user.token = null;
				return null;
			}
		}
		return "用户未登录";
	}

	private void issueToken(User user) {
		if (user.token == null) {
			user.token = UUID.randomUUID().toString().replace("-", "");
		}
	}

	private String newSession() {
		String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		randoms.put(session, "");
		return session;
	}

	private String loginSession(User user) {
		String session = newSession();
		sessionUsers.put(session, user.code);
		return session;
	}

	private JsonObject userBlock(User user, String session) {
		JsonObject ub = new JsonObject();
		ub.addProperty("userCode", user.code);
		ub.addProperty("operatorCode", user.code);
		ub.addProperty("tokenId", user.token);
		ub.addProperty("companyCode", "");
		ub.addProperty("sessionId", session);
		ub.addProperty("name", user.name);
		ub.addProperty("userName", user.name);
		ub.addProperty("userPassword", user.md5Password);
		ub.addProperty("userType", user.authType == null ? "1" : "3");
		ub.addProperty("companyName", "");
		ub.addProperty("operatorUser", user.name);
		ub.addProperty("memberCode", user.code);
		ub.addProperty("roleCode", "member");
		ub.addProperty("orgCode", "");
		ub.addProperty("memberCompany", "");
		return ub;
	}

	private void answer(HttpExchange exchange, String code, String errmsg, JsonElement payload) throws IOException {
		String text = gson.toJson(payload);
		JsonObject body = new JsonObject();
		body.addProperty("code", code);
		body.addProperty("errmsg", errmsg);
		body.addProperty("mdata", text);
		body.addProperty("sdata", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
		byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The APK bytes of the version record; "Range: bytes=a-b" gives 206 and that part. */
	private void serveApk(HttpExchange exchange) throws IOException {
		byte[] bytes = apk;
		if (bytes == null || version == null || !exchange.getRequestURI().toString().equals(
				version.get("url").getAsString().substring(baseUrl().length()))) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		int from = 0;
		int to = bytes.length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] parts = range.substring(6).split("-", -1);
			from = Integer.parseInt(parts[0].trim());
			if (parts.length > 1 && !parts[1].trim().isEmpty()) {
				to = Math.min(to, Integer.parseInt(parts[1].trim()));
			}
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		int length = to - from + 1;
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes, from, length);
		out.close();
	}

	private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		String form = body.toString("UTF-8");
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		if (params.size() == 1 && params.get("para") != null) {
			String json = new String(Base64.getDecoder().decode(params.get("para")), StandardCharsets.UTF_8);
			params.clear();
			for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
				params.put(entry.getKey(), entry.getValue().isJsonNull() ? null : entry.getValue().getAsString());
			}
		}
		return params;
	}

	private static String cookieSession(HttpExchange exchange) {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie == null) {
			return null;
		}
		for (String part : cookie.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && "JSESSIONID".equals(kv[0])) {
				return kv[1];
			}
		}
		return null;
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
