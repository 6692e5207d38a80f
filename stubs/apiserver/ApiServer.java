// Stand-in for the property manager's API server, the servlets behind Globe.BASE_URL
// (".../api/<method>"). The app posts form fields to /api/<method> (multipart with a "file" part for
// send_multi_media and update_resident_photo) and reads JSON: "code":1 on success, otherwise -1 with
// "error_text" (RzBaseActivity/RzBaseFragment toast -1). Uploads and the pages of data.json are
// served under /files/. The manager's side: POST /operator/reply (incident_id, text),
// /operator/status (incident_id, status; 100 = done opens the rating) and /operator/notice (title,
// content). Starting data: /apiserver/data.json on the class path; relative URLs in it are answered
// against this server. Each instance keeps its own state in memory.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** data.json */
	static class Data {
		List<Resident> residents;
		List<Service> services;
		List<Notice> notices;
		Version version;
		String about_url;
		int max_answer_satisfy_minute;
		Map<String, String> pages;
	}

	static class Resident {
		String user_id, mobile, nickname, lable, birthday, genre, photo;
		List<House> houses;
		/** 已清除红点的公告 */
		transient Set<Integer> peeked = new HashSet<Integer>();
		/** 已读的公告 */
		transient Set<Integer> read = new HashSet<Integer>();
	}

	static class House {
		int house_id;
		String area, buildin_name, unit, room_number;
	}

	static class Service {
		int id;
		String label, image_url, color;
	}

	static class Notice {
		int notice_id;
		String title, date, content;
	}

	static class Version {
		String name, url, detail;
	}

	/** 报事：状态 0 新建, 1 已确认, 2 已委派, 100 已完成, -1 已取消 */
	static class Incident {
		int id, house_id, status;
		String user_id, date, is_satisfy = "";
		List<Msg> conversation = new ArrayList<Msg>();
	}

	/** talker_type 1 业主, 2 管家; media_type 1 文字, 2 图片, 3 语音 */
	static class Msg {
		int talker_type, media_type;
		String date, text, media_url, duration;
	}

	/** 预约单, keys as HistoryOrderVo */
	static class Order {
		int id;
		String ts, business_type, projectName, buildingName, unit, roomNumber;
		transient String user_id;
	}

	static class Upload {
		String name;
		byte[] data;
	}

	/** A refused request: answered as code -1 with this text. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String text) {
			super(text);
		}
	}

	private final HttpServer server;
	private final ExecutorService pool;
	private final Data data;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** mobile -> last code sent */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** ym_device_token -> bound resident */
	private final Map<String, Resident> tokens = new HashMap<String, Resident>();
	private final List<Incident> incidents = new ArrayList<Incident>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<String> feedback = new ArrayList<String>();
	private final Random random = new Random();
	private int fileCount = 0;

	private ApiServer(int port) throws IOException {
		try (Reader in = new InputStreamReader(ApiServer.class.getResourceAsStream("/apiserver/data.json"), UTF_8)) {
			data = GSON.fromJson(in, Data.class);
		}
		for (Map.Entry<String, String> e : data.pages.entrySet()) {
			files.put(e.getKey(), e.getValue().getBytes(UTF_8));
		}
		// 服务图标：按 color 生成纯色 png, 存为 image_url 指向的文件
		for (Service s : data.services) {
			if (s.color != null && s.image_url != null && s.image_url.startsWith("/files/")) {
				files.put(s.image_url.substring(7), icon(s.color));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.start();
	}

	/** port 0 picks a free port. */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/api/";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}

	/************** 测试读取 ****************/

	public synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	public synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	/** The incident as incident_history_detail answers it, plus house_id; null if unknown. */
	public synchronized Map<String, Object> incident(int id) {
		try {
			Incident inc = incident(null, id + "");
			Map<String, Object> m = detail(inc);
			m.put("house_id", inc.house_id);
			return m;
		} catch (Fail f) {
			return null;
		}
	}

	/************** HTTP ****************/

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				byte[] b;
				synchronized (this) {
					b = files.get(path.substring(7));
				}
				if (b == null) {
					send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
				} else {
					send(ex, 200, contentType(path), b);
				}
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> p = new HashMap<String, String>();
			Upload up = null;
			Matcher mb = type == null ? null : Pattern.compile("(?i)multipart/form-data.*boundary=\"?([^\";]+)").matcher(type);
			if (mb != null && mb.find()) {
				up = multipart(body, mb.group(1), p);
			} else {
				form(new String(body, UTF_8), p);
			}
			Map<String, Object> reply = null;
			synchronized (this) {
				try {
					if (path.startsWith("/api/")) {
						reply = api(path.substring(5), p, up);
					} else if (path.startsWith("/operator/")) {
						reply = operator(path.substring(10), p);
					}
				} catch (Fail f) {
					reply = new LinkedHashMap<String, Object>();
					reply.put("code", -1);
					reply.put("error_text", f.getMessage());
				}
			}
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".mp3")) return "audio/mpeg";
		if (p.endsWith(".amr")) return "audio/amr";
		if (p.endsWith(".html")) return "text/html; charset=UTF-8";
		return "application/octet-stream";
	}

	private static void form(String body, Map<String, String> p) {
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
	}

	/** Text parts go into p; the part named "file" is returned. */
	private static Upload multipart(byte[] body, String boundary, Map<String, String> p) {
		String s = new String(body, ISO_8859_1);
		String delim = "--" + boundary;
		Upload up = null;
		int i = s.indexOf(delim);
		while (i >= 0 && !s.startsWith("--", i + delim.length())) {
			int next = s.indexOf("\r\n" + delim, i + delim.length());
			if (next < 0) {
				break;
			}
			String part = s.substring(i + delim.length() + 2, next);
			int h = part.indexOf("\r\n\r\n");
			if (h >= 0) {
				String head = part.substring(0, h);
				byte[] content = part.substring(h + 4).getBytes(ISO_8859_1);
				String name = attr(head, "name");
				String fileName = attr(head, "filename");
				if (fileName != null && "file".equals(name)) {
					up = new Upload();
					up.name = fileName;
					up.data = content;
				} else if (name != null && fileName == null) {
					p.put(name, new String(content, UTF_8));
				}
			}
			i = next + 2;
		}
		return up;
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	/************** 接口 ****************/

	private Map<String, Object> api(String method, Map<String, String> p, Upload up) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 1);
		switch (method) {
		case "life_check_version":
			boolean newer = compareVersion(p.get("version"), data.version.name) < 0;
			m.put("may_update", newer);
			if (newer) {
				m.put("url", abs(data.version.url));
				m.put("version_detail", data.version.detail);
			}
			return m;
		case "sms_code": {
			Resident r = byMobile(p.get("mobile"));
			String code = String.format("%04d", random.nextInt(10000));
			smsCodes.put(r.mobile, code);
			m.put("sms_code", code);
			return m;
		}
		case "bind_user": {
			// The code sent to this mobile must come back with the binding.
			Resident r = byMobile(p.get("mobile"));
			if (!smsCodes.containsKey(r.mobile)) {
				throw new Fail("请先获取验证码");
			}
			if (!smsCodes.get(r.mobile).equals(p.get("sms_code"))) {
				throw new Fail("验证码输入错误");
			}
			if (p.get("ym_device_token") != null) {
				tokens.put(p.get("ym_device_token"), r);
			}
			m.put("user_id", r.user_id);
			m.put("nickname", r.nickname);
			m.put("photo", abs(r.photo));
			m.put("lable", r.lable);
			m.put("birthday", r.birthday);
			m.put("genre", r.genre);
			m.put("house_list", houses(r));
			return m;
		}
		case "cancel_user":
			tokens.remove(p.get("ym_device_token"));
			return m;
		case "list_reservation_service": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Service s : data.services) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("id", s.id);
				o.put("label", s.label);
				o.put("image_url", abs(s.image_url));
				list.add(o);
			}
			m.put("reservation_list", list);
			return m;
		}
		case "about_us":
			m.put("url", abs(data.about_url));
			return m;
		case "send_comment":
			if (p.get("content") == null || p.get("content").isEmpty()) {
				throw new Fail("反馈内容为空");
			}
			feedback.add(p.get("content"));
			return m;
		}
		Resident r = null;
		for (Resident x : data.residents) {
			if (x.user_id.equals(p.get("user_id"))) {
				r = x;
			}
		}
		if (r == null) {
			throw new Fail("用户不存在，请重新绑定手机号");
		}
		switch (method) {
		case "list_house":
			m.put("house_list", houses(r));
			return m;
		case "obtain_recent_incident": {
			Incident last = null;
			for (Incident inc : incidents) {
				if (inc.user_id.equals(r.user_id)) {
					last = inc;
				}
			}
			if (last != null) {
				m = detail(last);
			} else {
				m.put("incident_id", "");
				m.put("status", 0);
				m.put("max_answer_satisfy_minute", data.max_answer_satisfy_minute);
				m.put("conversation_list", new ArrayList<Object>());
			}
			m.put("unfinished_count", unfinished(r));
			return m;
		}
		case "incident_history_detail":
			return detail(incident(r, p.get("id")));
		case "list_incident_history": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			int start = startId(p.get("start_id"));
			for (int i = incidents.size() - 1; i >= 0 && list.size() < count(p); i--) {
				Incident inc = incidents.get(i);
				if (inc.user_id.equals(r.user_id) && inc.id < start) {
					Msg first = inc.conversation.get(0);
					Map<String, Object> b = new LinkedHashMap<String, Object>();
					b.put("id", inc.id);
					b.put("date", inc.date);
					b.put("summary_media_type", first.media_type);
					b.put("summary", first.media_type == 1 ? first.text : "");
					b.put("is_satisfy", inc.is_satisfy);
					b.put("status", inc.status);
					list.add(b);
				}
			}
			m.put("unfinished_count", unfinished(r));
			m.put("incident_list", list);
			return m;
		}
		case "send_text": {
			String text = p.get("content");
			if (text == null || text.trim().isEmpty()) {
				throw new Fail("发送信息不能为空");
			}
			Incident inc = target(r, p);
			say(inc, 1, 1).text = text;
			m.put("incident_id", inc.id + "");
			return m;
		}
		case "send_multi_media": {
			if (up == null) {
				throw new Fail("文件上传失败");
			}
			boolean voice = "2".equals(p.get("type"));
			if (!voice && !"1".equals(p.get("type"))) {
				throw new Fail("不支持的类型");
			}
			Incident inc = target(r, p);
			Msg msg = say(inc, 1, voice ? 3 : 2);
			msg.media_url = store(up);
			if (voice) {
				msg.duration = p.get("duration");
			}
			m.put("incident_id", inc.id + "");
			return m;
		}
		case "update_resident_photo":
			if (up == null) {
				throw new Fail("图片上传失败");
			}
			r.photo = store(up);
			m.put("url", abs(r.photo));
			return m;
		case "answer_satisfy": {
			Incident inc = incident(r, p.get("incident_id"));
			if (inc.status != 100) {
				throw new Fail("该召唤还未完成");
			}
			inc.is_satisfy = p.get("is_satisfy");
			return m;
		}
		case "new_list_notice":
			m.put("not_peek_count", notPeeked(r));
			m.put("notice_list", notices(null, 10));
			return m;
		case "notice_list":
			m.put("not_peek_count", notPeeked(r));
			m.put("notice_list", notices(p.get("start_date"), count(p)));
			return m;
		case "user_peek_notice_service":
			for (Notice n : data.notices) {
				r.peeked.add(n.notice_id);
			}
			return m;
		case "guanjia_card_content_service":
			m.put("card_content", notice(p.get("notice_id")).content);
			return m;
		case "resident_read_notice":
			r.read.add(notice(p.get("notice_id")).notice_id);
			return m;
		case "ask_reservation_service": {
			Service s = null;
			for (Service x : data.services) {
				if ((x.id + "").equals(p.get("id"))) {
					s = x;
				}
			}
			if (s == null) {
				throw new Fail("该服务不存在");
			}
			House h = house(r, p.get("house_id"));
			Order o = new Order();
			o.id = orders.size() + 1;
			o.user_id = r.user_id;
			o.ts = now();
			o.business_type = s.label;
			o.projectName = h.area;
			o.buildingName = h.buildin_name;
			o.unit = h.unit;
			o.roomNumber = h.room_number;
			orders.add(o);
			return m;
		}
		case "reservation_order_list": {
			List<Order> list = new ArrayList<Order>();
			int start = startId(p.get("start_id"));
			for (int i = orders.size() - 1; i >= 0 && list.size() < count(p); i--) {
				Order o = orders.get(i);
				if (o.user_id.equals(r.user_id) && o.id < start) {
					list.add(o);
				}
			}
			m.put("info_list", list);
			return m;
		}
		case "nickname_modify":
			if (p.get("nickname") == null || p.get("nickname").isEmpty()) {
				throw new Fail("昵称不能为空");
			}
			r.nickname = p.get("nickname");
			return m;
		}
		return null;
	}

	/************** 管家 ****************/

	private Map<String, Object> operator(String method, Map<String, String> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 1);
		switch (method) {
		case "reply": {
			Incident inc = incident(null, p.get("incident_id"));
			if (p.get("text") == null || p.get("text").isEmpty()) {
				throw new Fail("回复不能为空");
			}
			say(inc, 2, 1).text = p.get("text");
			m.put("incident_id", inc.id + "");
			return m;
		}
		case "status": {
			Incident inc = incident(null, p.get("incident_id"));
			inc.status = number(p.get("status"), "状态");
			m.put("incident_id", inc.id + "");
			m.put("status", inc.status);
			return m;
		}
		case "notice": {
			if (p.get("title") == null || p.get("title").isEmpty()) {
				throw new Fail("标题不能为空");
			}
			Notice n = new Notice();
			for (Notice x : data.notices) {
				n.notice_id = Math.max(n.notice_id, x.notice_id);
			}
			n.notice_id++;
			n.title = p.get("title");
			n.content = p.get("content") == null ? "" : p.get("content");
			n.date = now();
			data.notices.add(n);
			m.put("notice_id", n.notice_id);
			return m;
		}
		}
		return null;
	}

	/************** 数据 ****************/

	private Resident byMobile(String mobile) {
		for (Resident r : data.residents) {
			if (r.mobile.equals(mobile)) {
				return r;
			}
		}
		throw new Fail("该手机号未在物业登记");
	}

	private static List<Map<String, Object>> houses(Resident r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (House h : r.houses) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("house_id", h.house_id);
			o.put("area", h.area);
			o.put("buildin_name", h.buildin_name);
			o.put("room_number", h.room_number);
			list.add(o);
		}
		return list;
	}

	private static House house(Resident r, String id) {
		for (House h : r.houses) {
			if ((h.house_id + "").equals(id)) {
				return h;
			}
		}
		throw new Fail("房屋不存在");
	}

	/** r null: any resident's incident (operator side). */
	private Incident incident(Resident r, String id) {
		for (Incident inc : incidents) {
			if ((inc.id + "").equals(id) && (r == null || inc.user_id.equals(r.user_id))) {
				return inc;
			}
		}
		throw new Fail("该事儿不存在");
	}

	/** is_next "true" starts an incident for house_id, otherwise the open incident_id. */
	private Incident target(Resident r, Map<String, String> p) {
		if ("true".equals(p.get("is_next"))) {
			Incident inc = new Incident();
			inc.house_id = house(r, p.get("house_id")).house_id;
			inc.id = incidents.size() + 1;
			inc.user_id = r.user_id;
			inc.date = now();
			incidents.add(inc);
			return inc;
		}
		Incident inc = incident(r, p.get("incident_id"));
		if (inc.status == 100 || inc.status == -1) {
			throw new Fail("该召唤已结束。");
		}
		return inc;
	}

	/** Adds a message dated now to the conversation. */
	private static Msg say(Incident inc, int talker, int media) {
		Msg msg = new Msg();
		msg.talker_type = talker;
		msg.media_type = media;
		msg.date = now();
		inc.conversation.add(msg);
		return msg;
	}

	private Map<String, Object> detail(Incident inc) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 1);
		m.put("incident_id", inc.id + "");
		m.put("status", inc.status);
		m.put("is_satisfy", inc.is_satisfy);
		m.put("max_answer_satisfy_minute", data.max_answer_satisfy_minute);
		List<Msg> list = new ArrayList<Msg>();
		for (Msg msg : inc.conversation) {
			Msg c = GSON.fromJson(GSON.toJson(msg), Msg.class);
			c.media_url = abs(msg.media_url);
			list.add(c);
		}
		m.put("conversation_list", list);
		return m;
	}

	private int unfinished(Resident r) {
		int n = 0;
		for (Incident inc : incidents) {
			if (inc.user_id.equals(r.user_id) && inc.status != 100 && inc.status != -1) {
				n++;
			}
		}
		return n;
	}

	private Notice notice(String id) {
		for (Notice n : data.notices) {
			if ((n.notice_id + "").equals(id)) {
				return n;
			}
		}
		throw new Fail("该公告不存在");
	}

	private int notPeeked(Resident r) {
		int n = 0;
		for (Notice x : data.notices) {
			if (!r.peeked.contains(x.notice_id) && !r.read.contains(x.notice_id)) {
				n++;
			}
		}
		return n;
	}

	/** Newest first, dated before startDate when one is given. */
	private List<Map<String, Object>> notices(String startDate, int max) {
		List<Notice> all = new ArrayList<Notice>(data.notices);
		all.sort(Comparator.comparing((Notice n) -> n.date).thenComparing(n -> n.notice_id).reversed());
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Notice n : all) {
			if (list.size() < max && (startDate == null || startDate.isEmpty() || n.date.compareTo(startDate) < 0)) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("notice_id", n.notice_id);
				o.put("title", n.title);
				o.put("date", n.date);
				list.add(o);
			}
		}
		return list;
	}

	/** Keeps an upload under /files/ and returns its path. */
	private String store(Upload up) {
		String ext = up.name.lastIndexOf('.') < 0 ? "" : up.name.substring(up.name.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
		String name = "upload_" + (++fileCount) + ext;
		files.put(name, up.data);
		return "/files/" + name;
	}

	private String abs(String url) {
		return url != null && url.startsWith("/") ? "http://127.0.0.1:" + getPort() + url : url;
	}

	private static int count(Map<String, String> p) {
		String c = p.get("max_record_count");
		return c == null || c.isEmpty() ? 10 : number(c, "max_record_count");
	}

	private static int startId(String s) {
		return s == null || s.isEmpty() ? Integer.MAX_VALUE : number(s, "start_id");
	}

	private static int number(String s, String what) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			throw new Fail(what + "有误");
		}
	}

	/** "1.0" < "1.1" < "1.10"; a missing version counts as oldest. */
	private static int compareVersion(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
			int v = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
			if (u != v) {
				return u < v ? -1 : 1;
			}
		}
		return 0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 96x96 png of one colour, e.g. "#4CAF50". */
	private static byte[] icon(String color) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(color.substring(1), 16);
		for (int x = 0; x < 96; x++) {
			for (int y = 0; y < 96; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
