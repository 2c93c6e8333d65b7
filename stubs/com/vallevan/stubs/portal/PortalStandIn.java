/*
 * Stands in for the camera portal that HttpManager talks to (VALLEVAN_VIEW_DOMAIN) and for the notice host that
 * MainActivity reads, servers that can't be had here. It keeps accounts, cameras, door sensors and their histories
 * in memory, serves on 127.0.0.1 the paths HttpManager names, and computes each reply from what it holds.
 *
 * Pointing the app at it (system properties of the app's JVM):
 *   vallevan.portal  base of every HttpManager URL, e.g. http://127.0.0.1:PORT (read once, when HttpManager loads)
 *   vallevan.notice  host the notice is read from (MainActivity + R.string.notice_url, which names NOTICE_PATH)
 * start() sets both to this server. HttpManager keeps the first value it reads, so in one JVM start the stand-in
 * before the first portal call; port 0 then reuses the port vallevan.portal already names, else any free port.
 *
 * From the command line: java com.vallevan.stubs.portal.PortalStandIn [PORT [MODEL=VERSION ...]]
 * (each MODEL=VERSION is a firmware version held for that model; MODEL is the folder under /firmware_update/).
 *
 * Paths of its own, for the door sensor's side (a device that reports to the portal):
 *   /iot/Registration_iot.php?register  user_idx, cam_idx, name, udid, mac, public_mac, model, version
 *   /iot/Registration_iot.php?event     mac, type, value, battery, update_time (UTC yyyy-MM-dd HH:mm:ss)
 */
package com.vallevan.stubs.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PortalStandIn {

	public static final String PORTAL_PROPERTY = "vallevan.portal";
	public static final String NOTICE_PROPERTY = "vallevan.notice";
	public static final String NOTICE_PATH = "/notice.txt";

	private static class User {
		String idx, id, pw, name, email;
		boolean push = true, expires, withdrawn;
	}

	private static class Camera {
		String idx, owner, name, sn, did, model, mac, history = "";
		int lamp;
	}

	private static class Sensor {
		String owner, udid, mac, publicMac, name, model, version, updateTime;
		int link, battery = 4, value = 1, push = 1;
		List<String[]> events = new ArrayList<String[]>(); // {type, value, update_time}
	}

	private final List<User> users = new ArrayList<User>();
	private final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
	private final Map<String, Sensor> sensors = new LinkedHashMap<String, Sensor>();
	private final Map<String, List<String>> firmware = new HashMap<String, List<String>>();
	private final List<String> requests = new ArrayList<String>();
	private int lastUserIdx, lastCameraIdx, noticeNumber;
	private String noticeText = "";

	private int port;
	private HttpServer server;

	public PortalStandIn(int port) {
		this.port = port;
	}

	public static void main(String[] args) throws IOException {
		PortalStandIn portal = new PortalStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		for (int i = 1; i < args.length; i++) {
			String[] mv = args[i].split("=", 2);
			portal.addFirmware(mv[0], mv[1]);
		}
		portal.start();
		System.out.println("Portal stand-in on " + portal.url() + "; run the app with -D" + PORTAL_PROPERTY + "="
				+ portal.url() + " -D" + NOTICE_PROPERTY + "=" + portal.url());
	}

	public void start() throws IOException {
		String set = System.getProperty(PORTAL_PROPERTY, "");
		if (port == 0 && set.startsWith("http://127.0.0.1:")) {
			port = Integer.parseInt(set.substring("http://127.0.0.1:".length()).replace("/", ""));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		port = server.getAddress().getPort();
		System.setProperty(PORTAL_PROPERTY, url());
		System.setProperty(NOTICE_PROPERTY, url());
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return port;
	}

	public String url() {
		return "http://127.0.0.1:" + port;
	}

	/** Every request received, oldest first, as "METHOD uri" plus " body" when there is one. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/*
	 * Seeding and the devices' side
	 */

	/** Creates an account as sign-up does and returns its useridx. */
	public synchronized String addUser(String id, String pw, String name, String email) {
		User u = new User();
		u.idx = String.valueOf(++lastUserIdx);
		u.id = id;
		u.pw = pw;
		u.name = name;
		u.email = email;
		users.add(u);
		return u.idx;
	}

	/** The login's expires flag: true sends the user to the password change. */
	public synchronized void setExpires(String id, boolean expires) {
		user(id).expires = expires;
	}

	/** The notice number the login reports (0 = none) and the text the notice path serves. */
	public synchronized void setNotice(int number, String text) {
		noticeNumber = number;
		noticeText = text;
	}

	/** A firmware version held for a model folder ("MNC-H200", "MNC-H210"; "" for the root update.php). */
	public synchronized void addFirmware(String model, String version) {
		if (!firmware.containsKey(model)) {
			firmware.put(model, new ArrayList<String>());
		}
		firmware.get(model).add(version);
	}

	/** A camera registering itself for a user (as registerCam does); returns its camera_idx, null for no such user. */
	public synchronized String registerCamera(String useridx, String name, String sn, String did, String model, String mac) {
		if (userByIdx(useridx) == null) {
			return null;
		}
		Camera c = new Camera();
		c.idx = String.valueOf(++lastCameraIdx);
		c.owner = useridx;
		c.name = name;
		c.sn = sn;
		c.did = did;
		c.model = model;
		c.mac = mac;
		cameras.put(c.idx, c);
		return c.idx;
	}

	/** A door sensor registering itself with what it got over SoftAP (user, camera, name, udid); false for no such user. */
	public synchronized boolean registerSensor(String useridx, String camIdx, String name, String udid, String mac,
			String publicMac, String model, String version) {
		if (userByIdx(useridx) == null) {
			return false;
		}
		Sensor s = new Sensor();
		s.owner = useridx;
		s.link = Integer.parseInt(camIdx);
		s.name = name;
		s.udid = udid;
		s.mac = mac;
		s.publicMac = publicMac;
		s.model = model;
		s.version = version;
		s.updateTime = now();
		sensors.put(mac, s);
		return true;
	}

	/** A sensor's report: its state (value 0 = open) and battery, at updateTime (UTC yyyy-MM-dd HH:mm:ss). */
	public synchronized boolean addSensorEvent(String mac, int type, int value, int battery, String updateTime) {
		Sensor s = sensors.get(mac);
		if (s == null) {
			return false;
		}
		s.value = value;
		s.battery = battery;
		s.updateTime = updateTime;
		s.events.add(new String[] { String.valueOf(type), String.valueOf(value), updateTime });
		return true;
	}

	/*
	 * HTTP
	 */

	private synchronized void handle(HttpExchange ex) throws IOException {
		// The raw text keeps a doubled slash (a base URL ending in "/") in the path instead of reading it as a host.
		String uri = ex.getRequestURI().toString();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(ex.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : " " + body));

		int q = uri.indexOf('?');
		String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/+", "/");
		Map<String, String> p = new HashMap<String, String>();
		String action = q < 0 ? "" : form(uri.substring(q + 1), p);
		form(body, p);

		String reply = reply(path, action, p);
		byte[] b = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (reply != null && reply.startsWith("<?xml") ? "text/xml" : "text/plain") + "; charset=UTF-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	/** Adds the k=v pairs of a query or form body to p and returns the first bare key (the action), or "". */
	private static String form(String text, Map<String, String> p) {
		String action = "";
		for (String part : text.split("&")) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				if (action.isEmpty()) action = part;
			} else {
				p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return action;
	}

	private String reply(String path, String action, Map<String, String> p) {
		if (path.equals(NOTICE_PATH)) {
			return noticeText;
		}
		if (path.startsWith("/firmware_update/") && path.endsWith("/update.php")) {
			String model = path.substring("/firmware_update/".length(), path.length() - "update.php".length());
			return newest(firmware.get(model.replace("/", "")));
		}
		String idx;
		int st;
		User u;
		Camera c;
		Sensor s;
		switch (path + "?" + action) {
		case "/iot/Registration_iot.php?login_android":
			return loginReply(p);
		case "/classes/Registration_mobile.php?register":
			return status(signup(p));
		case "/classes/account.php?find_id":
			for (User f : users) {
				if (!f.withdrawn && f.email.equalsIgnoreCase(v(p, "user_email"))) {
					return xml("root", "status", "1", "user_name", f.id);
				}
			}
			return status(3);
		case "/classes/account.php?find_pw":
			u = user(v(p, "user_id"));
			if (u == null || u.withdrawn || !u.email.equalsIgnoreCase(v(p, "user_email"))) return status(3);
			return xml("root", "status", "1", "user_no", u.idx);
		case "/classes/account.php?info":
			u = user(v(p, "user_id"));
			st = check(u, v(p, "user_pw"));
			return st != 1 ? status(st) : xml("root", "status", "1", "name", u.name, "email", u.email);
		case "/classes/account.php?modify":
			return status(modify(p));
		case "/classes/account.php?account_delete":
			u = user(v(p, "user_id"));
			st = check(u, v(p, "user_pw"));
			if (st == 1) u.withdrawn = true;
			return status(st);
		case "/classes/account.php?renewal":
			u = user(v(p, "user_name"));
			if (u == null || u.withdrawn) return status(0);
			u.expires = false;
			return status(1);
		case "/classes/Registration_mobile.php?set_push":
			u = userByIdx(v(p, "useridx"));
			if (u == null) return status(0);
			u.push = v(p, "push").equals("1");
			return status(1);
		case "/classes/Registration_mobile.php?registerCam":
			// The camera knows only the useridx it was given (QR code); an app sends the login id and password.
			u = login(v(p, "user_name"), v(p, "user_password"));
			idx = registerCamera(u != null ? u.idx : v(p, "user_name"), v(p, "name"), v(p, "sn"), v(p, "pass"), v(p, "mn"), v(p, "mac"));
			return idx == null ? status(0) : xml("root", "status", "1", "camera_no", idx);
		case "/classes/Registration_mobile.php?checkUdid":
			for (Camera f : cameras.values()) {
				if (f.sn.equals(v(p, "cam_udid")) && f.owner.equals(v(p, "useridx"))) return status(1);
			}
			return status(0);
		case "/classes/Registration_mobile.php?modifyCam":
			c = ownCamera(p, cameras.get(v(p, "no")));
			if (c == null) return status(0);
			c.name = v(p, "name");
			return status(1);
		case "/classes/Registration_mobile.php?historyCam":
			c = ownCamera(p, cameras.get(v(p, "no")));
			if (c == null) return status(0);
			c.history = v(p, "history");
			return status(1);
		case "/classes/Login_mobile.php?camInfo":
			for (Camera f : cameras.values()) {
				if (f.sn.equals(v(p, "cam_sn")) && ownCamera(p, f) != null) {
					StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><status>1</status>");
					return item(sb, f).append("</root>").toString();
				}
			}
			return status(0);
		case "/classes/Registration_mobile.php?removeCam":
			c = cameras.remove(v(p, "no"));
			if (c == null) return status(0);
			for (Sensor f : sensors.values()) {
				if (String.valueOf(f.link).equals(c.idx)) f.link = 0;
			}
			return status(1);
		case "/classes/Registration_mobile.php?set_lamp":
			for (Camera f : cameras.values()) {
				if (f.sn.equals(v(p, "sn")) && f.did.equals(v(p, "p2p_key"))) {
					f.lamp = Integer.parseInt(v(p, "lamp"));
					return xml("xml", "status", "1", "lamp", String.valueOf(f.lamp));
				}
			}
			return xml("xml", "status", "0");
		case "/iot/Registration_iot.php?check_udid":
			s = sensors.get(v(p, "mac"));
			return status(s != null && s.udid.equals(v(p, "udid")) ? 1 : 0);
		case "/iot/Registration_iot.php?history":
			s = sensors.get(v(p, "mac"));
			return s == null ? status(0) : history(s);
		case "/iot/Registration_iot.php?modify":
			s = sensors.get(v(p, "mac"));
			if (s == null) return status(0);
			// An empty or absent value leaves the field as it is; camera_idx 0 unlinks.
			if (!v(p, "camera_idx").isEmpty()) s.link = Integer.parseInt(v(p, "camera_idx"));
			if (!v(p, "name").isEmpty()) s.name = v(p, "name");
			if (!v(p, "push").isEmpty()) s.push = Integer.parseInt(v(p, "push"));
			return status(1);
		case "/iot/Registration_iot.php?delete":
			s = sensors.get(v(p, "mac"));
			if (s == null || !s.owner.equals(v(p, "useridx"))) return status(0);
			sensors.remove(s.mac);
			return status(1);
		case "/iot/Registration_iot.php?register":
			return status(registerSensor(v(p, "user_idx"), v(p, "cam_idx"), v(p, "name"), v(p, "udid"), v(p, "mac"),
					v(p, "public_mac"), v(p, "model"), v(p, "version")) ? 1 : 0);
		case "/iot/Registration_iot.php?event":
			return status(addSensorEvent(v(p, "mac"), Integer.parseInt(v(p, "type")), Integer.parseInt(v(p, "value")),
					Integer.parseInt(v(p, "battery")), v(p, "update_time")) ? 1 : 0);
		default:
			return null;
		}
	}

	private String loginReply(Map<String, String> p) {
		User u = login(v(p, "user_name"), v(p, "user_password"));
		if (u == null) {
			return status(0);
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><status>1</status>");
		tag(sb, "useridx", u.idx);
		tag(sb, "push", u.push ? "1" : "0");
		tag(sb, "notice", String.valueOf(noticeNumber));
		tag(sb, "expires", u.expires ? "1" : "0");
		// Cameras come before sensors: the app links a sensor only to cameras listed ahead of it.
		for (Camera c : cameras.values()) {
			if (c.owner.equals(u.idx)) item(sb, c);
		}
		for (Sensor s : sensors.values()) {
			if (!s.owner.equals(u.idx)) continue;
			sb.append("<iot_door>");
			tag(sb, "iot_link", String.valueOf(s.link));
			tag(sb, "iot_name", s.name);
			tag(sb, "iot_model", s.model);
			tag(sb, "iot_mac", s.mac);
			tag(sb, "iot_battery", String.valueOf(s.battery));
			tag(sb, "iot_value", String.valueOf(s.value));
			tag(sb, "iot_push", String.valueOf(s.push));
			tag(sb, "iot_version", s.version);
			tag(sb, "iot_PublicMAC", s.publicMac);
			tag(sb, "iot_last_update_time", s.updateTime);
			sb.append("</iot_door>");
		}
		return sb.append("</root>").toString();
	}

	private int signup(Map<String, String> p) {
		String id = v(p, "user_name"), pw = v(p, "user_password_new"), email = v(p, "user_email");
		if (id.length() < 6 || id.length() > 12) return 4;
		if (user(id) != null) return 0;
		if (pw.length() < 6 || pw.length() > 12 || !pw.equals(v(p, "user_password_repeat"))) return 5;
		if (email.isEmpty() || email.length() > 64) return 6;
		if (!email.contains("@") || emailTaken(email, null)) return 2;
		addUser(id, pw, v(p, "user_name2"), email);
		return 1;
	}

	private int modify(Map<String, String> p) {
		User u = user(v(p, "user_id"));
		int st = check(u, v(p, "user_pw"));
		String email = v(p, "user_email"), pwNew = v(p, "user_pw_new");
		if (st != 1) return st;
		if (!email.contains("@") || email.length() > 64) return 5;
		if (!pwNew.isEmpty() && (pwNew.length() < 6 || pwNew.length() > 12)) return 6;
		if (emailTaken(email, u)) return 7;
		u.name = v(p, "user_name");
		u.email = email;
		if (!pwNew.isEmpty()) {
			u.pw = pwNew;
			u.expires = false;
		}
		return 1;
	}

	private String history(Sensor s) {
		// Newest first, so each date's events stay together under one header.
		List<String[]> events = new ArrayList<String[]>(s.events);
		Collections.reverse(events);
		Collections.sort(events, (a, b) -> b[2].compareTo(a[2]));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><status>1</status>");
		for (String[] e : events) {
			sb.append("<item>");
			tag(sb, "type", e[0]);
			tag(sb, "value", e[1]);
			tag(sb, "update_time", e[2]);
			sb.append("</item>");
		}
		return sb.append("</root>").toString();
	}

	private static StringBuilder item(StringBuilder sb, Camera c) {
		sb.append("<item>");
		tag(sb, "camera_idx", c.idx);
		tag(sb, "camera_name", c.name);
		tag(sb, "camera_model", c.model);
		tag(sb, "camera_SN", c.sn);
		tag(sb, "camera_p2p_key", c.did);
		tag(sb, "camera_lamp", String.valueOf(c.lamp));
		tag(sb, "camera_PublicMAC", c.mac);
		tag(sb, "camera_history", c.history);
		return sb.append("</item>");
	}

	/** Codes of info, modify and account_delete: 0 no such id, 3 withdrawn, 2 wrong password, 1 ok. */
	private static int check(User u, String pw) {
		return u == null ? 0 : u.withdrawn ? 3 : !u.pw.equals(pw) ? 2 : 1;
	}

	private User user(String id) {
		for (User u : users) {
			if (u.id.equals(id)) return u;
		}
		return null;
	}

	private User userByIdx(String idx) {
		for (User u : users) {
			if (u.idx.equals(idx) && !u.withdrawn) return u;
		}
		return null;
	}

	private User login(String id, String pw) {
		User u = user(id);
		return check(u, pw) == 1 ? u : null;
	}

	private boolean emailTaken(String email, User except) {
		for (User u : users) {
			if (u != except && u.email.equalsIgnoreCase(email)) return true;
		}
		return false;
	}

	/** The camera if the request's user_name / user_password log in as its owner, else null. */
	private Camera ownCamera(Map<String, String> p, Camera c) {
		User u = login(v(p, "user_name"), v(p, "user_password"));
		return c != null && u != null && c.owner.equals(u.idx) ? c : null;
	}

	/** The highest version, compared number by number after the "-" (H200-1.3.10 is newer than H200-1.3.9); "" if none. */
	private static String newest(List<String> versions) {
		String best = "";
		for (String ver : versions == null ? Collections.<String>emptyList() : versions) {
			if (best.isEmpty() || compare(ver, best) > 0) best = ver;
		}
		return best;
	}

	private static int compare(String a, String b) {
		String[] x = a.substring(a.indexOf('-') + 1).split("\\."), y = b.substring(b.indexOf('-') + 1).split("\\.");
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			int d = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
			if (d != 0) return d;
		}
		return Integer.compare(x.length, y.length);
	}

	private static String v(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value;
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	private static String status(int status) {
		return xml("root", "status", String.valueOf(status));
	}

	private static String xml(String root, String... tagsAndValues) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">");
		for (int i = 0; i < tagsAndValues.length; i += 2) {
			tag(sb, tagsAndValues[i], tagsAndValues[i + 1]);
		}
		return sb.append("</" + root + ">").toString();
	}

	private static void tag(StringBuilder sb, String name, String value) {
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		sb.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
	}
}
