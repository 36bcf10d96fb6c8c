/*
 * Part of the local API server (see ApiServer): the requests of one gym's screens (detail, comments,
 * following, pictures, timetable, booking). Stands in for the same requests of the app's backend.
 */
package apiserver;

import apiserver.ApiServer.Request;
import apiserver.ApiServer.Row;
import apiserver.ApiServer.Xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class GymApi {

	static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	static void register(ApiServer s) {
		s.register("/api/gym/gymDetail.xhtml", GymApi::gymDetail);
		s.register("/api/mobile/commentList.xhtml", GymApi::commentList);
		s.register("/api/mobile/isCollection.xhtml", GymApi::isCollection);
		s.register("/api/mobile/addCollection.xhtml", GymApi::addCollection);
		s.register("/api/mobile/collectDel.xhtml", GymApi::collectDel);
		s.register("/api/common/pictureList.xhtml", GymApi::pictureList);
		s.register("/api/gym/scheduleList.xhtml", GymApi::scheduleList);
		s.register("/api/gym/monthScheduleList.xhtml", GymApi::monthScheduleList);
		s.register("/api/gym/schedule.xhtml", GymApi::schedule);
		s.register("/api/gym/scheduleBooking.xhtml", GymApi::scheduleBooking);
	}

	static String today() {
		return ApiServer.date("+0");
	}

	/** 周一..周日 of a yyyy-MM-dd date. */
	static String week(String date) throws ParseException {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * One gym with its courses (courseList) and the courses on its timetable this month
	 * (monthSchedule: spId = course id, the value scheduleList takes as specialid).
	 */
	static void gymDetail(Request q, Xml x) {
		Row g = q.server.find("gym", "id", q.param("gymId"));
		if (g == null) {
			x.error("4004", "场馆不存在");
			return;
		}
		x.open("gym");
		StartApi.gym(q, g, x);
		x.open("courseList");
		for (String id : g.list("courses")) {
			Row c = q.server.find("course", "id", id);
			if (c != null) {
				x.open("course").el("id", id).el("name", c.val("name")).el("courseId", id).close("course");
			}
		}
		x.close("courseList");
		Map<String, String> month = new LinkedHashMap<String, String>();
		for (Row r : schedules(q.server, g.val("id"), "", today().substring(0, 7))) {
			month.put(r.val("courseid"), r.val("specialname"));
		}
		x.open("monthSchedule");
		for (Map.Entry<String, String> e : month.entrySet()) {
			x.open("sp").el("spId", e.getKey()).el("name", e.getValue()).close("sp");
		}
		x.close("monthSchedule");
		x.close("gym");
	}

	/** The member who wrote a comment: nickname and logo. */
	static Row author(ApiServer s, Row comment) {
		Row m = s.find("member", "memberid", comment.val("memberid"));
		return m == null ? new Row("member") : m;
	}

	static int count(ApiServer s, String kind, String key, String value) {
		int n = 0;
		for (Row r : s.rows(kind)) {
			if (r.val(key).equals(value)) {
				n++;
			}
		}
		return n;
	}

	/** The comments of a tag and relatedid, newest first, page from/maxnum, with the comment each reships. */
	static void commentList(Request q, Xml x) {
		ApiServer s = q.server;
		List<Row> list = new ArrayList<Row>();
		for (Row c : s.rows("comment")) {
			if (c.val("tag").equals(q.param("tag")) && c.val("relatedid").equals(q.param("relatedid"))) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				int c = b.val("addtime").compareTo(a.val("addtime"));
				return c != 0 ? c : b.intVal("commentid") - a.intVal("commentid");
			}
		});
		int from = Math.max(0, q.intParam("from", 0));
		int to = Math.min(list.size(), from + Math.max(0, q.intParam("maxnum", 10)));
		x.open("commentList");
		for (int i = from; i < to; i++) {
			Row c = list.get(i);
			Row m = author(s, c);
			x.open("comment").fields(c, "commentid", "memberid").el("nickname", m.val("nickname"));
			x.el("logo", s.fileUrl(m.val("logo"))).fields(c, "tag", "relatedid", "body", "addtime");
			x.el("picture", s.fileUrl(c.val("picture"))).el("smallpicture", s.fileUrl(c.val("picture")));
			x.el("replycount", String.valueOf(count(s, "recomment", "commentid", c.val("commentid"))));
			x.el("transfercount", String.valueOf(count(s, "comment", "transferid", c.val("commentid"))));
			Row t = s.find("comment", "commentid", c.val("transferid"));
			if (t != null) {
				x.el("transferid", t.val("commentid")).el("transfermemberid", t.val("memberid"));
				x.el("transfernickname", author(s, t).val("nickname")).el("transferbody", t.val("body"));
				x.el("tansfersmallpicture", s.fileUrl(t.val("picture")));
			}
			x.close("comment");
		}
		x.close("commentList");
	}

	/** What a tag's relatedid names (a gym or a member), or null. */
	static Row related(Request q) {
		if (q.param("tag").equals("gym")) {
			return q.server.find("gym", "id", q.param("relatedid"));
		} else if (q.param("tag").equals("member")) {
			return q.server.find("member", "memberid", q.param("relatedid"));
		}
		return null;
	}

	/** The member's collect row of tag and relatedid, or null. */
	static Row collect(Request q, Row m) {
		for (Row c : q.server.rows("collect")) {
			if (c.val("memberid").equals(m.val("memberid")) && c.val("tag").equals(q.param("tag"))
					&& c.val("relatedid").equals(q.param("relatedid"))) {
				return c;
			}
		}
		return null;
	}

	/** Whether the member follows the gym or member: result true/false. */
	static void isCollection(Request q, Xml x) {
		Row m = q.member();
		if (m == null) {
			x.error("4003", "请先登录");
			return;
		}
		x.el("result", collect(q, m) != null ? "true" : "false");
	}

	static void addCollection(Request q, Xml x) {
		Row m = q.member();
		if (m == null) {
			x.error("4003", "请先登录");
		} else if (related(q) == null) {
			x.error("4004", "关注的对象不存在");
		} else if (collect(q, m) != null) {
			x.error("4005", "已经关注过了");
		} else {
			q.server.add(new Row("collect").set("memberid", m.val("memberid"), "tag", q.param("tag"), "relatedid",
					q.param("relatedid")));
			x.el("result", "true");
		}
	}

	static void collectDel(Request q, Xml x) {
		Row m = q.member();
		Row c = m == null ? null : collect(q, m);
		if (m == null) {
			x.error("4003", "请先登录");
		} else if (c == null) {
			x.error("4005", "还没有关注");
		} else {
			q.server.rows("collect").remove(c);
			x.el("result", "true");
		}
	}

	/** The gym's pictures, page from/maxnum. */
	static void pictureList(Request q, Xml x) {
		List<Row> list = new ArrayList<Row>();
		for (Row p : q.server.rows("picture")) {
			if (q.param("tag").equals("gym") && p.val("gymid").equals(q.param("relatedid"))) {
				list.add(p);
			}
		}
		int from = Math.max(0, q.intParam("from", 0));
		int to = Math.min(list.size(), from + Math.max(0, q.intParam("maxnum", 30)));
		x.open("pictureList");
		for (int i = from; i < to; i++) {
			Row p = list.get(i);
			x.open("picture").fields(p, "id", "name").el("pictureUrl", q.server.fileUrl(p.val("picture")));
			x.el("smallPictureUrl", q.server.fileUrl(p.val("smallpicture"))).close("picture");
		}
		x.close("pictureList");
	}

	/**
	 * The gym's classes from today on, of one course (specialid, when given) and one month (yyyy-MM,
	 * when given), by date and start time.
	 */
	static List<Row> schedules(ApiServer s, String gymid, String specialid, String month) {
		List<Row> list = new ArrayList<Row>();
		for (Row r : s.rows("schedule")) {
			String date = ApiServer.date(r.val("date"));
			if (r.val("gymid").equals(gymid) && (specialid.length() == 0 || r.val("courseid").equals(specialid))
					&& date.compareTo(today()) >= 0 && date.startsWith(month)) {
				list.add(r);
			}
		}
		Collections.sort(list, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				return (ApiServer.date(a.val("date")) + a.val("starttime")).compareTo(
						ApiServer.date(b.val("date")) + b.val("starttime"));
			}
		});
		return list;
	}

	/** The member's card that can pay for a class of the gym on the date, or null. */
	static Row card(ApiServer s, Row member, String gymid, String date) {
		for (Row c : s.rows("card")) {
			if (c.val("memberid").equals(member.val("memberid")) && c.val("gymid").equals(gymid)
					&& usable(c, date)) {
				return c;
			}
		}
		return null;
	}

	/** Count cards (T) with times left and period cards (Y), both before their end date. */
	static boolean usable(Row card, String date) {
		boolean valid = card.val("validtime").compareTo(date) >= 0;
		if (card.val("status").equals("T")) {
			return valid && card.intVal("allTimes") > card.intVal("useTimes");
		}
		return valid && card.val("status").equals("Y");
	}

	/** The member's active booking of the class, or null. */
	static Row booking(ApiServer s, Row member, String sid) {
		for (Row b : s.rows("booking")) {
			if (b.val("memberid").equals(member.val("memberid")) && b.val("sid").equals(sid)
					&& b.val("status").equals("Y")) {
				return b;
			}
		}
		return null;
	}

	/** The fields of one class as the timetable and the booking screen read them. */
	static void classFields(Row r, Xml x) throws ParseException {
		String date = ApiServer.date(r.val("date"));
		x.fields(r, "id").el("playdate", date).el("week", week(date));
		x.fields(r, "starttime", "endtime", "specialname", "specialEnglishName", "coachename", "quantity",
				"overplus", "courseid", "gymid");
	}

	/**
	 * One <data> per day with classes (see schedules); each class says whether it can be booked
	 * (false: the gym takes no bookings, Y: the member has no card for it) and isMyBooking.
	 */
	static void scheduleList(Request q, Xml x) throws ParseException {
		ApiServer s = q.server;
		Row g = s.find("gym", "id", q.param("gymId"));
		if (g == null) {
			x.error("4004", "场馆不存在");
			return;
		}
		Row m = q.member();
		Map<String, List<Row>> days = new TreeMap<String, List<Row>>();
		for (Row r : schedules(s, g.val("id"), q.param("specialid"), q.param("date"))) {
			String date = ApiServer.date(r.val("date"));
			if (!days.containsKey(date)) {
				days.put(date, new ArrayList<Row>());
			}
			days.get(date).add(r);
		}
		x.open("dataList");
		for (Map.Entry<String, List<Row>> day : days.entrySet()) {
			x.open("data").el("week", week(day.getKey())).el("datatime", day.getKey()).open("scheduleList");
			for (Row r : day.getValue()) {
				String booking = !g.val("booking").equals("true") ? "false"
						: m != null && card(s, m, g.val("id"), day.getKey()) == null ? "Y" : "true";
				x.open("specialSchedule");
				classFields(r, x);
				x.el("booking", booking).el("isMyBooking", m != null && booking(s, m, r.val("id")) != null ? "true"
						: "false");
				x.close("specialSchedule");
			}
			x.close("scheduleList").close("data");
		}
		x.close("dataList");
	}

	/** The months with classes of the gym, after 全部课程 (value ""); none when it has no classes. */
	static void monthScheduleList(Request q, Xml x) {
		Row g = q.server.find("gym", "id", q.param("gymId"));
		if (g == null) {
			x.error("4004", "场馆不存在");
			return;
		}
		x.el("gymid", g.val("id")).el("gymname", g.val("name"));
		TreeMap<String, String> months = new TreeMap<String, String>();
		for (Row r : schedules(q.server, g.val("id"), "", "")) {
			String month = ApiServer.date(r.val("date")).substring(0, 7);
			months.put(month, Integer.parseInt(month.substring(5)) + "月");
		}
		x.open("dateList");
		if (!months.isEmpty()) {
			x.open("month").el("value", "").el("valueText", "全部课程").close("month");
		}
		for (Map.Entry<String, String> e : months.entrySet()) {
			x.open("month").el("value", e.getKey()).el("valueText", e.getValue()).close("month");
		}
		x.close("dateList");
	}

	/** A class and the member's card for it, as the booking screen shows them. */
	static void schedule(Request q, Xml x) throws ParseException {
		ApiServer s = q.server;
		Row m = q.member();
		Row r = s.find("schedule", "id", q.param("sid"));
		Row g = r == null ? null : s.find("gym", "id", r.val("gymid"));
		Row c = g == null || m == null ? null : card(s, m, g.val("id"), ApiServer.date(r.val("date")));
		if (m == null) {
			x.error("4003", "请先登录");
		} else if (g == null) {
			x.error("4004", "课程不存在");
		} else if (c == null) {
			x.error("4006", "您没有可用的健身卡");
		} else {
			classFields(r, x);
			x.el("gymname", g.val("name")).fields(g, "address");
			x.fields(c, "cardid", "cardname", "cardno", "cardType", "status", "statustext", "allTimes", "useTimes",
					"validtime");
		}
	}

	/**
	 * Books the class with the card (oid) for the member: one place less, a booking row. Booking a
	 * class twice, a full class or a card that cannot pay for it is an error.
	 */
	static void scheduleBooking(Request q, Xml x) {
		ApiServer s = q.server;
		Row m = q.member();
		Row r = s.find("schedule", "id", q.param("sid"));
		Row c = s.find("card", "cardid", q.param("oid"));
		if (m == null) {
			x.error("4003", "请先登录");
		} else if (r == null) {
			x.error("4004", "课程不存在");
		} else if (c == null || !c.val("memberid").equals(m.val("memberid"))
				|| !c.val("gymid").equals(r.val("gymid")) || !usable(c, ApiServer.date(r.val("date")))) {
			x.error("4006", "该健身卡不能预约此课程");
		} else if (!q.param("mobile").matches("1\\d{10}")) {
			x.error("4001", "手机号码不正确");
		} else if (booking(s, m, r.val("id")) != null) {
			x.error("4007", "您已预约过该课程");
		} else if (r.intVal("overplus") <= 0) {
			x.error("4008", "该课程已约满");
		} else {
			r.set("overplus", String.valueOf(r.intVal("overplus") - 1));
			s.add(new Row("booking").set("id", s.nextId("booking", "id"), "memberid", m.val("memberid"), "sid",
					r.val("id"), "cardid", c.val("cardid"), "mobile", q.param("mobile"), "quantity", "1", "status",
					"Y"));
			x.el("result", "true");
		}
	}
}
