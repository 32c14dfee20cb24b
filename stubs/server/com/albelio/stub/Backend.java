// Stand-in for the app's HTTPS backend (port 8080), which can't be had here: a small working replacement.
// It serves every route the app calls by its controller and action (Index/x, Orange2/x), whatever the host
// and prefix, and computes each answer from an in-memory store and the request. Devices, positions, trips,
// fines, update.txt and the first accounts come from stubs/data.txt; SMS codes are printed on the console.
// A device's service end time is paid service: 0 (expired) unless a test calls setServiceEnd.
package com.albelio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
	static class Account { int clientid, prov, fails, devid; String mobile, username, password, question, answer, mail; boolean limited; }
	static class Car { int id, clientid, devid, carbrand; String carno, engineno, vincode, buytime = "", certime = "", baotime = "", carmode; }
	static class Device { int devid, bound; String ccid, version; long endtime; }
	static class Lend { int devid, owner, lendto; String mobile, lendtoname; long start, end; }
	static class Alarm { int id, devid, week, hour, minute; }

	static final List<Account> accounts = new ArrayList<>();
	static final List<Car> cars = new ArrayList<>();
	static final Map<Integer, Device> devices = new HashMap<>();
	static final List<Lend> lends = new ArrayList<>();
	static final List<Alarm> alarms = new ArrayList<>();
	public static final List<String> suggestions = new ArrayList<>();
	static final Map<String, String> codes = new HashMap<>();
	static final Map<Integer, String[]> positions = new HashMap<>();
	static final List<String[]> traces = new ArrayList<>();
	static final List<String[]> fines = new ArrayList<>();
	static String update = "";
	static int nextId = 1;
	static final Random random = new Random();
	static HttpServer server;

	public static synchronized void start(int port) throws Exception {
		if (server != null) return;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.data", "stubs/data.txt")))) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
				case "account":
					Account a = register(f[1], f[3], f[4], f[5]);
					a.username = f[2]; a.mail = f[6]; a.prov = Integer.parseInt(f[7]);
					break;
				case "car":
					Car c = new Car(); c.id = nextId++; c.clientid = Integer.parseInt(f[1]); c.devid = Integer.parseInt(f[2]);
					c.carbrand = Integer.parseInt(f[3]); c.carno = f[4]; c.engineno = f[5]; c.vincode = f[6]; c.carmode = f[7];
					cars.add(c);
					if (c.devid > 0 && account(c.clientid).devid == 0) account(c.clientid).devid = c.devid;
					break;
				case "device":
					Device d = new Device(); d.devid = Integer.parseInt(f[1]); d.ccid = f[2]; d.version = f[3];
					devices.put(d.devid, d);
					break;
				case "pos": positions.put(Integer.parseInt(f[1]), new String[]{f[2], f[3]}); break;
				case "trace": traces.add(f); break;
				case "fine": fines.add(f); break;
				case "update": update = f[1]; break;
			}
		}
		for (Car c : cars) if (c.devid > 0 && devices.containsKey(c.devid)) devices.get(c.devid).bound = c.clientid;
		char[] pw = "changeit".toCharArray(); // the build's own key (pom.xml: keytool); the JVM trusts it
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "target/stub.p12")))) { ks.load(in, pw); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server = https;
		server.createContext("/", Backend::handle);
		server.start();
	}

	/** The paid service end of a device (unix seconds): only a test's own call sets it. */
	public static synchronized void setServiceEnd(int devid, long endtime) { devices.get(devid).endtime = endtime; }

	/** The last code "sent by SMS" to a mobile. */
	public static synchronized String lastCode(String mobile) { return codes.get(mobile); }

	/** A trip the car's device reports: times in unix seconds, length in metres. */
	public static synchronized void addTrace(int devid, long start, long end, String from, String to, int metres) {
		traces.add(new String[]{"trace", "" + devid, "" + start, "" + end, from, to, "" + metres});
	}

	static Account register(String mobile, String password, String question, String answer) {
		Account a = new Account(); a.clientid = nextId++; a.mobile = mobile; a.password = password;
		a.question = question; a.answer = answer; a.username = mobile; accounts.add(a);
		return a;
	}

	static Account account(int clientid) {
		for (Account a : accounts) if (a.clientid == clientid) return a;
		return null;
	}

	static Account byName(String name) {
		for (Account a : accounts) if (name != null && (name.equals(a.username) || name.equals(a.mobile))) return a;
		return null;
	}

	static Car car(int id) {
		for (Car c : cars) if (c.id == id) return c;
		return null;
	}

	static String sendCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[backend] SMS to " + mobile + ": " + code);
		return code;
	}

	static boolean codeOk(String mobile, String code) {
		return code != null && !code.isEmpty() && code.equals(codes.get(mobile));
	}

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			in.transferTo(body);
			parse(body.toString("UTF-8"), p);
			String type = "application/json; charset=utf-8", out;
			if (path.endsWith("/update.txt")) {
				type = "text/plain; charset=utf-8";
				out = update;
			} else {
				List<String> seg = new ArrayList<>();
				for (String s : path.split("/")) if (!s.isEmpty()) seg.add(URLDecoder.decode(s, "UTF-8"));
				int i = Math.max(seg.indexOf("Index"), seg.indexOf("Orange2"));
				String action = i >= 0 && i + 1 < seg.size() ? seg.get(i + 1) : "";
				for (int k = i + 2; k + 1 < seg.size(); k += 2) p.put(seg.get(k), seg.get(k + 1));
				synchronized (Backend.class) {
					out = route(action, p);
				}
				if (out.startsWith("<")) type = "text/html; charset=utf-8";
			}
			byte[] b = out.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, b.length);
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	static void parse(String q, Map<String, String> p) throws Exception {
		if (q == null) return;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	static int num(Map<String, String> p, String k) {
		try { return Integer.parseInt(p.get(k)); } catch (Exception e) { return 0; }
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String ok(Object... kv) {
		Map<String, Object> m = obj("status", 1);
		m.putAll(obj(kv));
		return json(m);
	}

	static String fail(Object... kv) {
		Map<String, Object> m = obj("status", 0);
		m.putAll(obj(kv));
		return json(m);
	}

	static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return sb.append('}').toString();
		}
		if (o instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object x : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(x));
			return sb.append(']').toString();
		}
		if (o instanceof Number) return o.toString();
		String s = String.valueOf(o);
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	static Map<String, Object> carJson(Car c, Account a, int type) {
		return obj("id", c.id, "clientid", c.clientid, "devid", c.devid, "carbrand", c.carbrand, "carno", c.carno,
				"engineno", c.engineno, "vincode", c.vincode, "buytime", c.buytime, "certime", c.certime,
				"baotime", c.baotime, "mobile", a == null ? "" : a.mobile, "carmode", c.carmode, "type", type);
	}

	static void fillCar(Car c, Map<String, String> p) {
		c.carno = p.get("carno"); c.engineno = p.get("engineno"); c.vincode = p.get("vincode"); c.carmode = p.get("mode");
		c.carbrand = num(p, "brand"); c.buytime = p.get("buytime"); c.certime = p.get("certime"); c.baotime = p.get("baotime");
	}

	static String page(String title, String text) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>" + text + "</p></body></html>";
	}

	static String route(String action, Map<String, String> p) {
		Account a;
		Car c;
		Device d;
		int devid = num(p, "devid");
		switch (action) {
			case "clientlogin": {
				a = byName(p.get("username"));
				if (a == null || a.password == null || a.limited) return fail("error", a != null && a.limited ? 1 : 0);
				if (!a.password.equals(p.get("password"))) {
					if (++a.fails >= 5) a.limited = true;
					return fail("error", a.limited ? 1 : 0);
				}
				a.fails = 0;
				Car cur = null;
				for (Car x : cars) if (a.devid > 0 && x.devid == a.devid) cur = x;
				d = devices.get(a.devid);
				return ok("clientid", a.clientid, "mobile", a.mobile, "devnumber", a.devid > 0 ? "" + a.devid : "",
						"endtime", d == null ? 0 : d.endtime, "limit", p.get("limit"), "prov", a.prov, "devid", a.devid,
						"carno", cur == null ? "" : cur.carno, "carbrand", cur == null ? 0 : cur.carbrand);
			}
			case "clearlockcode":
				a = byName(p.get("mobile"));
				if (a == null || byName(p.get("username")) != a) return fail();
				sendCode(a.mobile);
				return ok();
			case "clearlockdirect":
				a = byName(p.get("mobile"));
				if (a == null || byName(p.get("username")) != a) return fail();
				if (p.containsKey("vcode") && !codeOk(a.mobile, p.get("vcode"))) return fail();
				a.limited = false; a.fails = 0;
				return ok();
			case "clientband": {
				a = account(num(p, "clientid"));
				d = devices.get(devid);
				c = car(num(p, "id"));
				if (d == null || !d.ccid.equals(p.get("ccid"))) return fail("error", 1);
				if (a == null) return fail("error", 2);
				if (d.bound > 0) return fail("error", 3);
				if (c == null || c.clientid != a.clientid) return fail("error", 0);
				c.devid = devid; d.bound = a.clientid; a.devid = devid;
				return ok("devid", devid);
			}
			case "clientcaradd":
				if (account(num(p, "clientid")) == null) return fail();
				c = new Car(); c.id = nextId++; c.clientid = num(p, "clientid");
				fillCar(c, p);
				cars.add(c);
				return ok("id", c.id);
			case "clientcaredit":
				c = car(num(p, "id"));
				if (c == null || c.clientid != num(p, "clientid")) return fail();
				fillCar(c, p);
				return ok();
			case "clientcardelvcode":
				c = car(num(p, "id"));
				if (c == null || c.clientid != num(p, "clientid")) return fail();
				sendCode(account(c.clientid).mobile);
				return ok();
			case "clientcardel":
				c = car(num(p, "id"));
				if (c == null || c.clientid != num(p, "clientid")) return fail();
				a = account(c.clientid);
				if (c.devid > 0) {
					if (!codeOk(a.mobile, p.get("verfiycode"))) return fail();
					if (devices.containsKey(c.devid)) devices.get(c.devid).bound = 0;
					if (a.devid == c.devid) a.devid = 0;
				}
				cars.remove(c);
				return ok();
			case "clientccidquery":
				a = account(num(p, "clientid"));
				for (Device x : devices.values())
					if (a != null && x.ccid.equals(p.get("ccid"))) { a.devid = x.devid; return ok("devid", x.devid); }
				return fail();
			case "clientdevsel":
				a = byName(p.get("mobile"));
				if (a == null) return fail();
				for (Car x : cars) if (x.devid == devid && x.devid > 0 && x.clientid == a.clientid) { a.devid = devid; return ok(); }
				for (Lend l : lends) if (l.devid == devid && l.lendto == a.clientid) { a.devid = devid; return ok(); }
				return fail();
			case "servicetimeget":
				d = devices.get(devid);
				return d == null ? fail() : ok("endtime", d.endtime);
			case "devinfo":
				d = devices.get(devid);
				return d == null ? fail() : ok("version", d.version, "endtime", "" + d.endtime, "ccid", d.ccid);
			case "regverifycode":
				a = byName(p.get("mobile"));
				if (p.get("mobile") == null || p.get("mobile").isEmpty()) return fail("msg", "请输入手机号码");
				if (a != null && a.password != null) return fail("msg", "手机号码已注册");
				sendCode(p.get("mobile"));
				return ok("msg", "验证码已发送");
			case "verifycode":
			case "pwdgetvcode":
				if (p.get("mobile") == null || p.get("mobile").isEmpty()) return fail();
				if (action.equals("pwdgetvcode") && byName(p.get("mobile")) == null) return fail();
				sendCode(p.get("mobile"));
				return ok();
			case "clientreg":
				a = byName(p.get("mobile"));
				if (!p.containsKey("password")) {
					if (a != null && a.password != null) return fail();
					if (a == null) a = register(p.get("mobile"), null, null, null);
					return ok("clientid", a.clientid);
				}
				if (!codeOk(p.get("mobile"), p.get("verifycode")) || (a != null && a.password != null)) return fail();
				if (a == null) a = register(p.get("mobile"), null, null, null);
				a.password = p.get("password"); a.question = p.get("question"); a.answer = p.get("answer");
				return ok("clientid", a.clientid);
			case "clientforgetverify":
				return byName(p.get("mobile")) != null && codeOk(p.get("mobile"), p.get("verifycode")) ? ok() : fail();
			case "clientforgetpwd":
				a = byName(p.get("mobile"));
				if (a == null || p.get("password") == null || p.get("password").isEmpty()) return fail();
				if (!codeOk(a.mobile, p.get("vcode")) && !String.valueOf(p.get("vcode")).equals(a.answer)) return fail();
				a.password = p.get("password");
				return ok();
			case "clientmodify":
				a = byName(p.get("username"));
				if (a == null || a.password == null || !a.password.equals(p.get("password"))) return fail();
				a.password = p.get("passwordnew");
				return ok();
			case "clientsuggest":
				if (account(num(p, "clientid")) == null || p.get("suggest") == null) return fail();
				suggestions.add(p.get("suggest"));
				return ok();
			case "devalarmget": {
				List<Object> data = new ArrayList<>();
				for (Alarm x : alarms)
					if (x.devid == devid) data.add(obj("id", x.id, "devid", x.devid, "week", x.week, "hour", x.hour, "minute", x.minute));
				return data.isEmpty() ? ok() : ok("data", data);
			}
			case "devalarmadd": {
				Alarm x = new Alarm(); x.id = nextId++; x.devid = devid;
				x.week = num(p, "week"); x.hour = num(p, "hour"); x.minute = num(p, "minute");
				if (x.week == 0) return fail();
				alarms.add(x);
				return ok("id", x.id);
			}
			case "devalarmedit":
			case "devalarmdel":
				for (Alarm x : alarms)
					if (x.id == num(p, "id") && x.devid == devid) {
						if (action.equals("devalarmdel")) alarms.remove(x);
						else { x.week = num(p, "week"); x.hour = num(p, "hour"); x.minute = num(p, "minute"); }
						return ok();
					}
				return fail();
			case "forget":
			case "usernamemail":
				a = null;
				for (Account x : accounts)
					if (action.equals("forget") ? x.mobile.equals(p.get("mobile")) : p.get("useremail") != null && p.get("useremail").equals(x.mail)) a = x;
				if (a == null || (p.containsKey("pwdanswer") && !p.get("pwdanswer").equals(a.answer))) return fail();
				System.out.println("[backend] reset request for " + a.mobile);
				return ok();
			case "pwdprotectquest":
				for (Account x : accounts)
					if (x.question != null && (x.mobile.equals(p.get("mobile")) || (p.get("mail") != null && p.get("mail").equals(x.mail))))
						return ok("quest", x.question);
				return fail();
			case "pwdprotectanswer":
				a = byName(p.get("mobile"));
				return a != null && a.answer != null && a.answer.equals(p.get("pwdanswer")) ? ok() : fail();
			case "clientcarget": {
				a = account(num(p, "clientid"));
				if (a == null) return fail();
				List<Object> data = new ArrayList<>();
				for (Car x : cars) if (x.clientid == a.clientid) data.add(carJson(x, a, 0));
				for (Lend l : lends)
					if (l.lendto == a.clientid)
						for (Car x : cars) if (x.devid == l.devid) data.add(carJson(x, account(x.clientid), 1));
				return ok("data", data);
			}
			case "clientlendcarget": {
				List<Object> data = new ArrayList<>();
				for (Lend l : lends)
					if (l.devid == devid && l.owner == num(p, "clientid"))
						data.add(obj("mobile", l.mobile, "lendtoname", l.lendtoname, "starttime", l.start, "endtime", l.end, "lendto", l.lendto));
				return data.isEmpty() ? fail() : ok("data", data);
			}
			case "lendcartoclient": {
				boolean owns = false;
				for (Car x : cars) owns |= devid > 0 && x.devid == devid && x.clientid == num(p, "clientid");
				if (!owns) return fail();
				Lend l = new Lend(); l.devid = devid; l.owner = num(p, "clientid"); l.mobile = p.get("mobile");
				l.lendtoname = p.get("lendtoname"); l.start = num(p, "start"); l.end = num(p, "end");
				a = byName(l.mobile);
				l.lendto = a == null ? 0 : a.clientid;
				lends.add(l);
				return ok();
			}
			case "lendcartoclientdel":
				for (Lend l : lends)
					if (l.devid == devid && l.owner == num(p, "clientid") && l.lendto == num(p, "lendto")) { lends.remove(l); return ok(); }
				return fail();
			case "getlastpos": {
				String[] pos = positions.get(devid);
				return pos == null ? fail() : ok("time", pos[0], "data", pos[1]);
			}
			case "carinfoget":
				for (Car x : cars)
					if (devid > 0 && x.devid == devid) return ok("carinfo", obj("carno", x.carno, "vincode", x.vincode, "engineno", x.engineno));
				return fail();
			case "certaindevtrace": {
				SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
				String want = day.format(new Date(Long.parseLong(p.getOrDefault("date", "0")) * 1000));
				List<Object> data = new ArrayList<>();
				for (String[] t : traces)
					if (Integer.parseInt(t[1]) == devid && day.format(new Date(Long.parseLong(t[2]) * 1000)).equals(want))
						data.add(obj("starttime", Long.parseLong(t[2]), "endtime", Long.parseLong(t[3]),
								"start", obj("addr", t[4]), "end", obj("addr", t[5])));
				return data.isEmpty() ? fail() : ok("trace", data);
			}
			case "roadmapinfo": {
				long len = 0;
				for (String[] t : traces)
					if (Integer.parseInt(t[1]) == devid && Long.parseLong(t[2]) >= num(p, "start") && Long.parseLong(t[3]) <= num(p, "end"))
						len += Long.parseLong(t[6]);
				return ok("long", len);
			}
			case "weizhangquery": {
				List<Object> list = new ArrayList<>();
				for (String[] f : fines)
					if (Integer.parseInt(f[1]) == devid)
						list.add(obj("address", f[2], "time", f[3], "price", f[4], "content", f[5], "score", f[6], "legalnum", f[7]));
				long now = System.currentTimeMillis() / 1000;
				boolean known = false;
				for (Car x : cars) known |= devid > 0 && x.devid == devid;
				return json(known ? obj("status", 0, "time", now, "result", obj("list", list)) : obj("status", 1, "time", now));
			}
			case "posmap": {
				String[] pos = positions.get(devid);
				return page("posmap", pos == null ? "无位置" : pos[1]);
			}
			case "roadmap":
				return page("roadmap", "轨迹 " + devid + " " + p.get("start") + "-" + p.get("end"));
			default:
				return fail();
		}
	}
}
