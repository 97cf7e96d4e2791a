// Stand-in backend (stubs/server): the stub server's in-memory store, loaded from seed.json on the class path.
// Ids are numeric strings; media paths are relative to the server's base URL. Class photos and the attendance
// records are laid out from the seed around today when the store loads; uploads live here too.
package server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
	public static class School { public String id, name, pic, motto; }
	public static class Clazz { public String id, name, motto; }
	/** kind: leader, teacher, child or parent; accounts have username and password. */
	public static class Person {
		public String id, kind, name, sex, birth, mobile = "", pic = "", work, introduce, attention, childId, relation;
		public String username, password, pRight = "1", roles = "";
		public List<String> photos = new ArrayList<>();
	}
	public static class Mark { public String userId, createTime; }
	public static class Comment { public String id, userId, name, message, createTime; }
	public static class Post {
		public String id, classId, publisherId, publisherName, flowType = "3", createTime, message = "", audio = "", movie = "", moviePic = "", videoTime = "";
		public List<String> pics = new ArrayList<>();
		public List<Mark> praises = new ArrayList<>(), shares = new ArrayList<>();
		public List<Comment> comments = new ArrayList<>();
	}
	public static class Message {
		public String id, fromId, fromName, toId, toName, message = "", messageType = "", picture = "", video = "", videoTime = "", createTime, classId = "";
		public int flowType = 3;
		public boolean read;
	}
	public static class MsgType { public String id, messageType; }
	public static class Meal { public String type, value; }
	public static class Plan { public String beginTime, endTime, value, apm; }
	/** Movie categories, movies, lesson types, lessons and class photos. */
	public static class Item { public String id, typeId, name, pic, url, createTime = ""; }
	/** One child's attendance on one day: status 0 in, 1 left, 2 sick, 3 personal leave; times HH:mm or "". */
	public static class Attendance { public String childId, date, inTime = "", outTime = "", time = ""; public int status; }
	public static class Advice { public String userId, schoolId, contact, advise; }
	public static class PushBinding { public String userType, userId, baiduId, baiduChannel, device; }

	public int latestVersion;
	public String updateApk, lessonHeader;
	public School school;
	public Clazz clazz;
	public List<Person> persons = new ArrayList<>();
	public List<Post> posts = new ArrayList<>();
	public List<MsgType> messageTypes = new ArrayList<>();
	public List<Message> messages = new ArrayList<>();
	public List<List<Meal>> meals = new ArrayList<>();
	public List<List<Plan>> plans = new ArrayList<>();
	public List<Item> movieTypes = new ArrayList<>(), movies = new ArrayList<>(), lessonTypes = new ArrayList<>(), lessons = new ArrayList<>();
	public List<Item> photos = new ArrayList<>();
	public List<Attendance> attendance = new ArrayList<>();
	public List<Advice> advices = new ArrayList<>();
	public List<PushBinding> pushBindings = new ArrayList<>();
	/** Uploaded files by their path ("upload/<n>.<ext>"). */
	public Map<String, byte[]> uploads = new HashMap<>();
	public int seq = 1000;

	// seed only: laid out into photos and attendance
	private ClassPhotos classPhotos;
	private List<AttendanceDays> attendanceDays;
	private static class ClassPhotos { int count; List<String> pics; }
	private static class AttendanceDays { String childId; int[] statuses; }

	public static Store load() {
		try (InputStreamReader r = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
			Store s = new Gson().fromJson(r, Store.class);
			s.lay();
			return s;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void lay() {
		int n = 0;
		for (Post p : posts) {
			p.id = String.valueOf(++n);
			if (p.classId == null) p.classId = clazz.id;
			if (p.publisherName == null) p.publisherName = person(p.publisherId).name;
			for (Comment c : p.comments) {
				c.id = String.valueOf(++seq);
				if (c.name == null) c.name = person(c.userId).name;
			}
		}
		n = 0;
		for (Message m : messages) {
			m.id = String.valueOf(++n);
			if (m.fromName == null) m.fromName = person(m.fromId).name;
			if (m.toName == null) m.toName = person(m.toId).name;
		}
		for (int i = 0; i < classPhotos.count; i++) {
			Item it = new Item();
			it.id = String.valueOf(i + 1);
			it.pic = classPhotos.pics.get(i % classPhotos.pics.size());
			photos.add(it);
		}
		LocalDate today = LocalDate.now();
		for (AttendanceDays d : attendanceDays) {
			for (int i = 0; i < d.statuses.length; i++) {
				if (d.statuses[i] < 0) continue;
				Attendance a = new Attendance();
				a.childId = d.childId;
				a.date = today.minusDays(d.statuses.length - 1 - i).toString();
				a.status = d.statuses[i];
				if (a.status <= 1) a.inTime = a.time = "08:0" + i;
				if (a.status == 1) a.outTime = a.time = "17:3" + i;
				attendance.add(a);
			}
		}
		classPhotos = null;
		attendanceDays = null;
	}

	public String nextId() {
		return String.valueOf(++seq);
	}

	public Person person(String id) {
		for (Person p : persons) if (p.id.equals(id)) return p;
		return null;
	}

	public Person account(String username) {
		for (Person p : persons) if (username.equals(p.username)) return p;
		return null;
	}

	public List<Person> kind(String kind) {
		List<Person> l = new ArrayList<>();
		for (Person p : persons) if (p.kind.equals(kind)) l.add(p);
		return l;
	}

	public Post post(String id) {
		for (Post p : posts) if (p.id.equals(id)) return p;
		return null;
	}

	public Attendance attendance(String childId, String date) {
		for (Attendance a : attendance) if (a.childId.equals(childId) && a.date.equals(date)) return a;
		return null;
	}
}
