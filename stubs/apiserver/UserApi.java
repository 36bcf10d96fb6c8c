/*
 * Part of the local API server (see ApiServer): the user centre's requests (a member's details, the
 * avatar upload, the member's cards, bookings and cancelling one). Stands in for the same requests
 * of the app's backend.
 */
package apiserver;

import apiserver.ApiServer.Request;
import apiserver.ApiServer.Row;
import apiserver.ApiServer.Xml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class UserApi {

	static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	static void register(ApiServer s) {
		s.register("/api/mobile/memberInfo.xhtml", UserApi::memberInfo);
		s.register("/api/common/updateMemberInfo.xhtml", UserApi::updateMemberInfo);
		s.register("/api/gym/openCardList.xhtml", UserApi::openCardList);
		s.register("/api/gym/getMyCourseBooking.xhtml", UserApi::myCourseBooking);
		s.register("/api/gym/cancelBooking.xhtml", UserApi::cancelBooking);
	}

	/**
	 * The member named by memberid, else by nickname, else the signed-in one. E-mail, mobile, points
	 * and balance only for the member's own request; iscollect = 1 when the signed-in member follows
	 * this one.
	 */
	static void memberInfo(Request q, Xml x) {
		ApiServer s = q.server;
		Row viewer = q.member();
		Row m = q.param("memberid").length() > 0 ? s.find("member", "memberid", q.param("memberid"))
				: q.param("nickname").length() > 0 ? s.find("member", "nickname", q.param("nickname")) : viewer;
		if (m == null) {
			x.error("4004", "该用户不存在");
			return;
		}
		boolean own = m == viewer;
		x.open("member").fields(m, "memberid", "nickname", "sex", "cityname", "citycode", "birthday");
		x.el("logo", s.fileUrl(m.val("logo")));
		x.el("iscollect", StartApi.isCollected(s, viewer, "member", m.val("memberid")) ? "1" : "0");
		if (own) {
			x.fields(m, "email", "mobile", "pointvalue", "banlance");
		}
		x.close("member");
	}

	/** logoHex (hex of the picture's bytes, filetype jpg or png) becomes the signed-in member's logo. */
	static void updateMemberInfo(Request q, Xml x) {
		Row m = q.member();
		if (m == null) {
			x.error("4003", "请先登录");
			return;
		}
		String hex = q.param("logoHex");
		String type = q.param("filetype");
		if (hex.length() == 0 || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")
				|| !(type.equals("jpg") || type.equals("png"))) {
			x.error("4001", "头像数据有误");
			return;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		// A new name per upload, so a picture cached under the old URL is not shown for the new one.
		String name = "logo" + m.val("memberid") + "_" + System.currentTimeMillis() + "." + type;
		q.server.putFile(name, bytes);
		m.set("logo", name);
		x.el("result", "true");
	}

	/** The signed-in member's cards with their gym's name, page from/maxnum. */
	static void openCardList(Request q, Xml x) {
		Row m = q.member();
		if (m == null) {
			x.error("4003", "请先登录");
			return;
		}
		List<Row> cards = new ArrayList<Row>();
		for (Row c : q.server.rows("card")) {
			if (c.val("memberid").equals(m.val("memberid"))) {
				cards.add(c);
			}
		}
		int from = Math.max(0, q.intParam("from", 0));
		int to = Math.min(cards.size(), from + Math.max(0, q.intParam("maxnum", 100)));
		x.open("cardList");
		for (int i = from; i < to; i++) {
			Row c = cards.get(i);
			Row gym = q.server.find("gym", "id", c.val("gymid"));
			x.open("card").fields(c, "cardid", "cardno", "cardname");
			x.el("gymname", gym == null ? "" : gym.val("name"));
			x.fields(c, "status", "statustext", "remark", "begintime", "validtime", "cardType", "useTimes", "allTimes");
			x.close("card");
		}
		x.close("cardList");
	}

	/** A booking's class time: yyyy-MM-dd HH:mm of its schedule's date and start (or end) time. */
	static String when(Row schedule, String time) {
		return ApiServer.date(schedule.val("date")) + " " + schedule.val(time);
	}

	/** All the signed-in member's bookings (active and cancelled), by class time. */
	static void myCourseBooking(Request q, Xml x) throws Exception {
		final ApiServer s = q.server;
		Row m = q.member();
		if (m == null) {
			x.error("4003", "请先登录");
			return;
		}
		List<Row> bookings = new ArrayList<Row>();
		for (Row b : s.rows("booking")) {
			if (b.val("memberid").equals(m.val("memberid")) && s.find("schedule", "id", b.val("sid")) != null) {
				bookings.add(b);
			}
		}
		Collections.sort(bookings, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				return when(s.find("schedule", "id", a.val("sid")), "starttime")
						.compareTo(when(s.find("schedule", "id", b.val("sid")), "starttime"));
			}
		});
		x.open("courseBookingList");
		for (Row b : bookings) {
			Row sc = s.find("schedule", "id", b.val("sid"));
			Row gym = s.find("gym", "id", sc.val("gymid"));
			String date = ApiServer.date(sc.val("date"));
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			x.open("courseBooking").el("id", b.val("id")).el("playdate", date);
			x.el("week", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
			x.fields(sc, "specialname", "starttime", "endtime").fields(b, "quantity", "status");
			x.el("gymname", gym == null ? "" : gym.val("name")).el("gymid", sc.val("gymid"));
			x.el("address", gym == null ? "" : gym.val("address")).el("coachname", sc.val("coachename"));
			x.close("courseBooking");
		}
		x.close("courseBookingList");
	}

	/** Cancels the signed-in member's active booking cid before its class starts and frees its places. */
	static void cancelBooking(Request q, Xml x) throws Exception {
		Row m = q.member();
		if (m == null) {
			x.error("4003", "请先登录");
			return;
		}
		Row b = q.server.find("booking", "id", q.param("cid"));
		if (b == null || !b.val("memberid").equals(m.val("memberid"))) {
			x.error("4004", "该预约不存在");
			return;
		}
		if (!b.val("status").equals("Y")) {
			x.error("4005", "该预约已取消");
			return;
		}
		Row sc = q.server.find("schedule", "id", b.val("sid"));
		if (sc != null && !new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(when(sc, "starttime")).after(new Date())) {
			x.error("4006", "已过取消时间");
			return;
		}
		b.set("status", "N");
		if (sc != null) {
			sc.set("overplus", String.valueOf(sc.intVal("overplus") + b.intVal("quantity")));
		}
		x.el("result", "true");
	}
}
