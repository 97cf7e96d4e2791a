// Stand-in backend (stubs/server): a small working server in place of the app's /app/... backend, on the JDK's
// com.sun.net.httpserver with Gson. Tests and the start run it in-process on a free 127.0.0.1 port; every reply is
// computed from the in-memory Store (seed.json) and the request, and posts change the store. It also serves the
// seed's media files (/media/...) and the uploaded ones (/upload/...). Unreplied paths answer 404.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import server.Store.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Object LOCK = new Object();
	private static HttpServer server;
	private static String base;
	private static volatile Store store;
	private static final byte[] DOWN = {};
	private static final Map<String, byte[]> fixed = new java.util.concurrent.ConcurrentHashMap<>();

	/** Starts the server once per JVM (class loader), sets the system property base_url and returns the base URL. */
	public static synchronized String start() {
		if (server == null) {
			try {
				if (store == null) store = Store.load();
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", ex -> {
				try {
					handle(ex);
				} catch (Throwable t) {
					t.printStackTrace();
					send(ex, 500, "text/plain", new byte[0]);
				} finally {
					ex.close();
				}
			});
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		System.setProperty("base_url", base);
		return base;
	}

	/** Reloads the store from the seed. */
	public static void reset() {
		synchronized (LOCK) {
			store = Store.load();
		}
		fixed.clear();
	}

	/** Until reset(): the endpoint (its path after /app/, e.g. "homeland/MainPage.action") answers this body, or 500 where body is null (a failing backend). */
	public static void answer(String endpoint, String body) {
		fixed.put(endpoint, body == null ? DOWN : body.getBytes(StandardCharsets.UTF_8));
	}

	/** The live store (read it, or change it, under lock()). */
	public static Store store() {
		return store;
	}

	public static Object lock() {
		return LOCK;
	}

	/** The latest app version; an app whose versionCode is lower is offered the update. */
	public static void setLatestVersion(int version) {
		store.latestVersion = version;
	}

	public static String baseUrl() {
		return base;
	}

	/** A stored relative path as a URL on this server; "" stays "". */
	public static String url(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
		return base + "/" + path;
	}

	// ---------------------------------------------------------------- HTTP

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		if ((path.startsWith("/media/") || path.startsWith("/upload/")) && !path.contains("..")) {
			byte[] data;
			synchronized (LOCK) {
				data = store.uploads.get(path.substring(1));
			}
			if (data == null && path.startsWith("/media/")) data = resource(path);
			send(ex, data == null ? 404 : 200, type(path), data == null ? new byte[0] : data);
			return;
		}
		byte[] f = path.startsWith("/app/") ? fixed.get(path.substring(5)) : null;
		if (f != null) {
			send(ex, f == DOWN ? 500 : 200, "text/plain; charset=utf-8", f);
			return;
		}
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		Map<String, Part> files = new HashMap<>();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.startsWith("multipart/form-data")) {
			for (Part p : multipart(body, ct)) {
				if (p.filename != null) files.put(p.name, p);
				else q.putIfAbsent(p.name, new String(p.data, StandardCharsets.UTF_8));
			}
		} else if (ct.startsWith("application/x-www-form-urlencoded")) {
			query(new String(body, StandardCharsets.UTF_8)).forEach(q::putIfAbsent);
		}
		Object r = null;
		if (path.startsWith("/app/")) {
			synchronized (LOCK) {
				r = route(path.substring(5), q, files);
			}
		}
		if (r == null) send(ex, 404, "text/plain", new byte[0]);
		else if (r instanceof String s) send(ex, 200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private static byte[] resource(String path) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream(path)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private static String type(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		return switch (ext) {
			case "png" -> "image/png";
			case "jpg", "jpeg" -> "image/jpeg";
			case "wav" -> "audio/wav";
			case "amr" -> "audio/amr";
			case "mp4" -> "video/mp4";
			case "html" -> "text/html; charset=utf-8";
			case "apk" -> "application/vnd.android.package-archive";
			default -> "application/octet-stream";
		};
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			q.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static final class Part {
		String name, filename;
		byte[] data;
	}

	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** multipart/form-data: the parts by name, with filename for file parts. */
	private static List<Part> multipart(byte[] body, String ct) {
		List<Part> parts = new ArrayList<>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!bm.find()) return parts;
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(data, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(data, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
			Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
			if (n.find()) {
				Part p = new Part();
				p.name = n.group(1);
				p.filename = f.find() ? f.group(1) : null;
				p.data = Arrays.copyOfRange(data, headEnd + 4, next);
				parts.add(p);
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	/** A parameter; absent and "null" read as "". */
	private static String p(Map<String, String> q, String k) {
		String v = q.get(k);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	private static long num(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static String now(String pattern) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}

	private static <T> List<Object> map(Collection<T> l, Function<T, Object> f) {
		List<Object> r = new ArrayList<>();
		for (T t : l) r.add(f.apply(t));
		return r;
	}

	/** Newest first, ids below cursor (all when cursor is ""), at most size; hasNext 0 while older ones remain. */
	private static <T> Map<String, Object> cursorPage(List<T> all, Function<T, String> id, String cursor, int size, Function<T, Object> json) {
		List<T> l = new ArrayList<>(all);
		l.sort(Comparator.comparingLong((T t) -> num(id.apply(t), 0)).reversed());
		if (!cursor.isEmpty()) l.removeIf(t -> num(id.apply(t), 0) >= num(cursor, Long.MAX_VALUE));
		return m("count", all.size(), "hasNext", l.size() > size ? 0 : 1, "list", map(l.subList(0, Math.min(size, l.size())), json));
	}

	/** Page number paging (page 1-based). */
	private static <T> List<Object> page(List<T> all, Map<String, String> q, int dfltSize, Function<T, Object> json) {
		int size = (int) Math.max(1, num(p(q, "pageSize"), dfltSize)), from = (int) Math.max(0, (num(p(q, "page"), 1) - 1) * size);
		return map(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())), json);
	}

	private static Person who(Store st, String id) {
		Person p = st.person(id);
		if (p == null) {
			p = new Person();
			p.id = id;
			p.kind = p.name = p.sex = p.birth = "";
		}
		return p;
	}

	private static String mobile(Store st, Person x) {
		if (!"child".equals(x.kind)) return x.mobile;
		for (Person p : st.kind("parent")) if (x.id.equals(p.childId)) return p.mobile;
		return "";
	}

	private static String save(Store st, Part f) {
		String name = f.filename == null ? "" : f.filename;
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "bin";
		String path = "upload/" + st.nextId() + "." + ext;
		st.uploads.put(path, f.data);
		return path;
	}

	private static Mark mark(String userId) {
		Mark k = new Mark();
		k.userId = userId;
		k.createTime = now("yyyy-MM-dd HH:mm");
		return k;
	}

	private static boolean marked(List<Mark> l, String userId) {
		for (Mark k : l) if (k.userId.equals(userId)) return true;
		return false;
	}

	private static int todayStatus(Store st, String childId) {
		Attendance a = st.attendance(childId, LocalDate.now().toString());
		return a == null ? -1 : a.status;
	}

	// ---------------------------------------------------------------- endpoints

	private static Object route(String name, Map<String, String> q, Map<String, Part> files) {
		Store st = store;
		switch (name) {
			case "user/CheckUser.action": {
				Person u = st.account(p(q, "userName"));
				if (u == null || !u.password.equals(p(q, "passWord"))) return "-1";
				Person c = "parent".equals(u.kind) ? st.person(u.childId) : null;
				return m("type", c != null ? "2" : "1", "userId", u.id, "name", u.name, "pic", url(u.pic),
						"schoolId", st.school.id, "schoolName", st.school.name, "schoolPic", url(st.school.pic), "classId", st.clazz.id,
						"childId", c == null ? "" : c.id, "childName", c == null ? "" : c.name, "childPic", c == null ? "" : url(c.pic),
						"pRight", u.pRight, "roles", u.roles, "username", u.username);
			}
			case "user/checkVersionUpdate.action":
				return m("download_link", num(p(q, "version"), 0) < st.latestVersion ? url(st.updateApk) : "");
			case "set/UserMobile.action": {
				Person u = st.person(p(q, "userId"));
				return u == null ? "" : u.mobile;
			}
			case "set/UpdatePassWord.action": {
				Person u = st.person(p(q, "userId"));
				if (u == null || u.username == null || p(q, "newPassWord").isEmpty()) return "-1";
				u.password = p(q, "newPassWord");
				return "0";
			}
			case "set/SubmitAdvise.action": {
				Advice a = new Advice();
				a.userId = p(q, "userId");
				a.schoolId = p(q, "schoolId");
				a.contact = p(q, "contact");
				a.advise = p(q, "advise");
				st.advices.add(a);
				return "0";
			}
			case "UploadUserPic.servlet": {
				Person u = st.person(p(q, "userId"));
				if (u == null || files.get("file") == null) return m("pic", "");
				u.pic = save(st, files.get("file"));
				return m("pic", url(u.pic));
			}
			case "weibo/ClassWeibo.action": {
				String uid = p(q, "userId"), cid = p(q, "classId");
				boolean mine = "1".equals(p(q, "flag"));
				List<Post> l = new ArrayList<>();
				for (Post x : st.posts) if ((cid.isEmpty() || cid.equals(x.classId)) && (!mine || uid.equals(x.publisherId))) l.add(x);
				return cursorPage(l, x -> x.id, p(q, "weiboId"), (int) num(p(q, "pageSize"), 20), x -> post(st, x, uid));
			}
			case "weibo/PraiseClassWeibo.action": {
				Post x = st.post(p(q, "weiboId"));
				String uid = p(q, "userId");
				if (x == null || uid.isEmpty() || marked(x.praises, uid)) return "-1";
				x.praises.add(mark(uid));
				return "0";
			}
			case "weibo/DeletePraise.action": {
				Post x = st.post(p(q, "weiboId"));
				String uid = p(q, "userId");
				return x != null && x.praises.removeIf(k -> k.userId.equals(uid)) ? "0" : "-1";
			}
			case "weibo/ShareClassWeibo.action": {
				Post x = st.post(p(q, "weiboId"));
				if (x == null) return "-1";
				x.shares.add(mark(p(q, "userId")));
				return "0";
			}
			case "weibo/CommentWeibo.action": {
				Post x = st.post(p(q, "weiboId"));
				if (x == null || p(q, "message").isEmpty()) return "-1";
				Comment c = new Comment();
				c.id = st.nextId();
				c.userId = p(q, "userId");
				c.name = p(q, "name").isEmpty() ? who(st, c.userId).name : p(q, "name");
				c.message = p(q, "message");
				c.createTime = now("yyyy-MM-dd HH:mm");
				x.comments.add(c);
				return "0";
			}
			case "weibo/CommentList.action": {
				Post x = st.post(p(q, "weiboId"));
				if (x == null) x = new Post();
				Map<String, Object> r = cursorPage(x.comments, c -> c.id, p(q, "commentId"), (int) num(p(q, "pageSize"), 20),
						c -> m("id", c.id, "commentPic", url(who(st, c.userId).pic), "commentUser", c.name, "createTime", c.createTime, "message", c.message));
				r.put("commentNum", x.comments.size());
				r.put("praiseNum", x.praises.size());
				r.put("shareNum", x.shares.size());
				return r;
			}
			case "weibo/PraiseUserList.action":
			case "weibo/ShareUserList.action": {
				Post x = st.post(p(q, "weiboId"));
				List<Mark> l = x == null ? List.of() : name.startsWith("weibo/Praise") ? x.praises : x.shares;
				return m("count", l.size(), "list", map(l, k -> {
					Person u = who(st, k.userId);
					return m("id", u.id, "name", u.name, "pic", url(u.pic), "relation", u.relation != null ? u.relation : u.work,
							"createTime", k.createTime, "userType", "parent".equals(u.kind) ? 2 : 1);
				}));
			}
			case "PublishClassWeibo.servlet": {
				Post x = new Post();
				x.id = st.nextId();
				x.classId = p(q, "classId").isEmpty() ? st.clazz.id : p(q, "classId");
				x.publisherId = p(q, "userId");
				x.publisherName = p(q, "name").isEmpty() ? who(st, x.publisherId).name : p(q, "name");
				x.message = p(q, "message");
				x.flowType = p(q, "flowType").isEmpty() ? "3" : p(q, "flowType");
				x.createTime = now("yyyy-MM-dd HH:mm");
				for (int i = 1; files.containsKey("file" + i); i++) x.pics.add(save(st, files.get("file" + i)));
				Part f = files.get("file");
				if (f != null && x.flowType.equals("1")) x.movie = save(st, f);
				if (f != null && x.flowType.equals("2")) x.audio = save(st, f);
				st.posts.add(x);
				return "0";
			}
			case "homeland/MainPage.action": {
				boolean parent = "2".equals(p(q, "userType"));
				String own = parent ? p(q, "childId") : p(q, "userId");
				Person me = who(st, own);
				List<Message> l = new ArrayList<>(st.messages);
				l.sort(Comparator.comparingLong((Message x) -> num(x.id, 0)).reversed());
				Map<String, Message> last = new LinkedHashMap<>();
				for (Message x : l) {
					if (own.equals(x.fromId)) last.putIfAbsent(x.toId, x);
					else if (own.equals(x.toId)) last.putIfAbsent(x.fromId, x);
				}
				List<Object> newList = new ArrayList<>(), oldList = new ArrayList<>();
				last.forEach((other, x) -> {
					int unread = 0;
					for (Message y : st.messages) if (other.equals(y.fromId) && own.equals(y.toId) && !y.read) unread++;
					(unread > 0 ? newList : oldList).add(message(st, x, unread));
				});
				return m("pic", url(me.pic), "name", me.name, "sex", me.sex, "birth", me.birth, "className", st.clazz.name,
						"status", parent ? todayStatus(st, own) : -1, "childId", parent ? own : "", "classSign", st.clazz.motto,
						"newList", newList, "oldList", oldList);
			}
			case "homeland/MessageType.action":
				return m("list", st.messageTypes);
			case "homeland/BothHistoryMessage.action":
			case "homeland/BothNewMessage.action": {
				String a = p(q, "userId1"), b = p(q, "userId2"), cursor = p(q, "messageId");
				List<Message> l = new ArrayList<>();
				for (Message x : st.messages) {
					boolean mine = b.isEmpty() ? a.equals(x.fromId) || a.equals(x.toId)
							: a.equals(x.fromId) && b.equals(x.toId) || b.equals(x.fromId) && a.equals(x.toId);
					if (mine) l.add(x);
				}
				Function<Message, Object> json = x -> {
					if (a.equals(x.toId)) x.read = true;
					return message(st, x, 0);
				};
				if (name.contains("History")) return cursorPage(l, x -> x.id, cursor, (int) num(p(q, "pageSize"), 20), json);
				// newer than messageId (excluded), newest first; nothing for "" (the history load brings those)
				l.removeIf(x -> cursor.isEmpty() || num(x.id, 0) <= num(cursor, Long.MAX_VALUE));
				l.sort(Comparator.comparingLong((Message x) -> num(x.id, 0)).reversed());
				return m("count", l.size(), "hasNext", 1, "list", map(l, json));
			}
			case "PublishHomeLand.servlet": {
				Message x = newMessage(st, q, files.get("file"));
				x.fromId = p(q, "fromId");
				x.fromName = p(q, "fromName");
				x.toId = p(q, "toId");
				x.toName = p(q, "toName").isEmpty() ? who(st, x.toId).name : p(q, "toName");
				if (x.fromId.isEmpty() || x.toId.isEmpty()) return "";
				st.messages.add(x);
				return x.id;
			}
			case "Notification.servlet": {
				Set<String> to = new LinkedHashSet<>();
				if (!p(q, "classId").isEmpty()) for (Person c : st.kind("child")) to.add(c.id);
				for (String key : new String[] {"childIds", "leaderIds", "teacherIds"})
					for (String id : p(q, key).split(",")) if (!id.trim().isEmpty() && !id.trim().equals("null")) to.add(id.trim());
				to.remove(p(q, "userId"));
				Message proto = newMessage(st, q, files.get("file"));
				String lastId = "";
				for (String id : to) {
					Message x = newMessage(st, q, null);
					x.picture = proto.picture;
					x.video = proto.video;
					x.fromId = p(q, "userId");
					x.fromName = p(q, "name");
					x.toId = id;
					x.toName = who(st, id).name;
					x.classId = p(q, "classId");
					st.messages.add(x);
					lastId = x.id;
				}
				return lastId;
			}
			case "homeland/CheckNewMessage.action": {
				String own = "2".equals(p(q, "userType")) ? p(q, "childId") : p(q, "userId");
				for (Message x : st.messages) if (own.equals(x.toId) && !x.read) return "1";
				return "0";
			}
			case "homeland/WeekList.action": {
				LocalDate today = LocalDate.now();
				LocalDate start = LocalDate.of(today.getMonthValue() >= 9 ? today.getYear() : today.getYear() - 1, 9, 1).with(DayOfWeek.MONDAY);
				int current = (int) ChronoUnit.WEEKS.between(start, today.with(DayOfWeek.MONDAY)) + 1;
				int week = p(q, "week").isEmpty() ? current : (int) Math.max(1, num(p(q, "week"), current));
				LocalDate monday = start.plusWeeks(week - 1);
				String[] names = {"周一", "周二", "周三", "周四", "周五"};
				List<Object> days = new ArrayList<>();
				for (int i = 0; i < names.length; i++) {
					LocalDate d = monday.plusDays(i);
					days.add(m("name", names[i], "date", d.toString(), "current_day", d.equals(today) ? "true" : "false", "coloum", String.valueOf(i + 1)));
				}
				return m("current_week", week, "date", monday + " ~ " + monday.plusDays(4), "list", days);
			}
			case "homeland/MealList.action":
			case "homeland/TeachPlan.action": {
				List<?> templates = name.endsWith("MealList.action") ? st.meals : st.plans;
				long day = (Math.max(1, num(p(q, "week"), 1)) - 1) * 5 + Math.max(1, num(p(q, "coloum"), 1)) - 1;
				return m("list", templates.get((int) (day % templates.size())));
			}
			case "homeland/StudentBook.action":
			case "book/BookPerson.action":
				return m("leader", map(st.kind("leader"), x -> contact(st, x)), "teacher", map(st.kind("teacher"), x -> contact(st, x)),
						"child", map(st.kind("child"), x -> contact(st, x)));
			case "attendance/AttendanceList.action": {
				boolean parent = "2".equals(p(q, "userType"));
				String childId = p(q, "childId");
				LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
				List<Person> kids = st.kind("child");
				List<List<Object>> weeks = new ArrayList<>();
				for (int w = 0; w < 4; w++) {
					List<Object> days = new ArrayList<>();
					for (int i = 0; i < (w == 0 ? today.getDayOfWeek().getValue() : 7); i++) {
						LocalDate d = monday.minusWeeks(w).plusDays(i);
						String day = d.format(DateTimeFormatter.ofPattern("MM-dd"));
						if (parent) {
							Attendance a = st.attendance(childId, d.toString());
							days.add(m("status0", a == null ? "" : a.inTime, "status1", a == null ? "" : a.outTime,
									"otherStatus", a != null && a.status >= 2 ? String.valueOf(a.status) : "0", "day", day));
						} else {
							int[] c = new int[4];
							for (Person k : kids) {
								Attendance a = st.attendance(k.id, d.toString());
								if (a != null && a.status >= 0 && a.status <= 3) c[a.status]++;
							}
							days.add(m("status0", c[0], "status1", c[1], "status2", c[2], "status3", c[3], "day", day));
						}
					}
					weeks.add(days);
				}
				return m("count", String.valueOf(kids.size()), "currentDay", today.getDayOfWeek().getValue(), "current", weeks.get(0),
						"presentOne", weeks.get(1), "presentTwo", weeks.get(2), "presentThree", weeks.get(3), "allAttendance", weeks);
			}
			case "attendance/UpAttendance.action": {
				String today = LocalDate.now().toString(), time = now("HH:mm");
				for (String e : p(q, "attendance").split(":")) {
					String[] kv = e.split(",");
					if (kv.length != 2 || st.person(kv[0].trim()) == null) continue;
					int s = (int) num(kv[1], -9);
					Attendance a = st.attendance(kv[0].trim(), today);
					if (s == -1 && a != null) st.attendance.remove(a);
					if (s < 0 || s > 3) continue;
					if (a == null) {
						a = new Attendance();
						a.childId = kv[0].trim();
						a.date = today;
						st.attendance.add(a);
					}
					a.status = s;
					a.time = time;
					if (s == 0) a.inTime = time;
					if (s == 1) a.outTime = time;
				}
				return "0";
			}
			case "book/BookPersonDetail.action": {
				Person x = who(st, p(q, "userId"));
				List<Object> pics = new ArrayList<>();
				for (int i = 0; i < Math.min(4, x.photos.size()); i++) pics.add(m("id", String.valueOf(i + 1), "pic", url(x.photos.get(i))));
				String mobile = mobile(st, x).isEmpty() ? "null" : mobile(st, x);
				if ("child".equals(x.kind)) {
					List<Object> parents = new ArrayList<>();
					for (Person p : st.kind("parent"))
						if (x.id.equals(p.childId)) parents.add(m("parentId", p.id, "name", p.name, "mobile", p.mobile, "pic", url(p.pic)));
					return m("childName", x.name, "sex", x.sex, "birth", x.birth, "classSign", st.clazz.motto, "attention", x.attention,
							"status", String.valueOf(todayStatus(st, x.id)), "mobile", mobile, "class", st.clazz.name, "list", pics, "parentList", parents);
				}
				return m("teacherName", x.name, "sex", x.sex, "birth", x.birth, "classSign", st.clazz.motto, "school", st.school.name,
						"work", x.work, "introduce", x.introduce, "mobile", mobile, "schoolSign", st.school.motto, "class", st.clazz.name, "list", pics);
			}
			case "book/MorePic.action":
				return m("count", st.photos.size(), "list", page(st.photos, q, 60, x -> m("id", x.id, "pic", url(x.pic))));
			case "movie/MovieTypeList.action":
				return m("count", String.valueOf(st.movieTypes.size()),
						"list", page(st.movieTypes, q, 10, x -> m("id", x.id, "typeName", x.name, "createTime", x.createTime)));
			case "movie/MovieList.action": {
				List<Item> l = new ArrayList<>();
				for (Item x : st.movies) if (x.typeId.equals(p(q, "movieTypeId"))) l.add(x);
				return m("count", String.valueOf(l.size()),
						"list", page(l, q, 10, x -> m("id", x.id, "movieName", x.name, "movieUrl", url(x.url), "createTime", x.createTime)));
			}
			case "plesson/ParentLessonType.action":
				return m("count", String.valueOf(st.lessonTypes.size()), "pic", url(st.lessonHeader),
						"list", page(st.lessonTypes, q, 10, x -> m("id", x.id, "lessonTypeId", x.id, "title", x.name)));
			case "plesson/ParentLesson.action": {
				List<Item> l = new ArrayList<>();
				for (Item x : st.lessons) if (x.typeId.equals(p(q, "lessonTypeId"))) l.add(x);
				return m("count", String.valueOf(l.size()),
						"list", page(l, q, 10, x -> m("id", x.id, "title", x.name, "pic", url(x.pic), "htmlUrl", url(x.url))));
			}
			case "baidu/SaveBaiduUser.action": {
				st.pushBindings.removeIf(b -> b.userId.equals(p(q, "userId")));
				PushBinding b = new PushBinding();
				b.userType = p(q, "userType");
				b.userId = p(q, "userId");
				b.baiduId = p(q, "baiduId");
				b.baiduChannel = p(q, "baiduChannel");
				b.device = p(q, "device");
				st.pushBindings.add(b);
				return "0";
			}
			default:
				return null;
		}
	}

	private static Map<String, Object> post(Store st, Post x, String userId) {
		boolean commented = false;
		for (Comment c : x.comments) commented |= c.userId.equals(userId);
		return m("id", x.id, "publisherId", x.publisherId, "publisherName", x.publisherName, "publisherPic", url(who(st, x.publisherId).pic),
				"createTime", x.createTime, "message", x.message, "flowType", x.flowType, "classId", x.classId,
				"pic", String.join(",", map(x.pics, StubServer::url).toArray(new String[0])), "praise", x.praises.size(),
				"praiseType", marked(x.praises, userId) ? 1 : 0, "commentType", commented ? 1 : 0, "commentNum", x.comments.size(),
				"height", "", "width", "", "video", url(x.audio), "moviePic", url(x.moviePic), "videoTime", x.videoTime, "movie", url(x.movie));
	}

	private static Message newMessage(Store st, Map<String, String> q, Part file) {
		Message x = new Message();
		x.id = st.nextId();
		x.messageType = p(q, "messageType");
		x.flowType = (int) num(p(q, "flowType"), 3);
		x.message = p(q, "message");
		x.createTime = now("yyyy-MM-dd HH:mm");
		if (file != null && x.flowType == 0) x.picture = save(st, file);
		if (file != null && x.flowType == 2) x.video = save(st, file);
		return x;
	}

	private static Map<String, Object> message(Store st, Message x, int unread) {
		return m("id", x.id, "message", x.message, "fromId", x.fromId, "fromName", x.fromName, "fromPic", url(who(st, x.fromId).pic),
				"toId", x.toId, "toName", x.toName, "toPic", url(who(st, x.toId).pic), "flowType", x.flowType, "messageType", x.messageType,
				"picture", url(x.picture), "video", url(x.video), "videoTime", x.videoTime, "createTime", x.createTime, "isSend", true,
				"classId", x.classId, "unRead", unread);
	}

	private static Map<String, Object> contact(Store st, Person x) {
		Attendance a = "child".equals(x.kind) ? st.attendance(x.id, LocalDate.now().toString()) : null;
		return m("userId", x.id, "name", x.name, "pic", url(x.pic), "mobile", mobile(st, x), "userType", "child".equals(x.kind) ? "3" : "1",
				"statusTime", a == null ? "" : a.time, "status", a == null ? -1 : a.status);
	}
}
