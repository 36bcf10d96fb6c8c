/*
 * Part of the local API server (see ApiServer): the requests of the wala screens (feeds, one wala and
 * its replies, posting, nearby members, a member's profile). Stands in for the same requests of the
 * app's backend. Lists are newest first and paged by from/maxnum.
 */
package apiserver;

import apiserver.ApiServer.Request;
import apiserver.ApiServer.Row;
import apiserver.ApiServer.Xml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class WalaApi {

	/** Interface of the small filters below. */
	interface Filter {
		boolean keep(Row r);
	}

	static void register(ApiServer s) {
		s.register("/api/mobile/userCommentList.xhtml", WalaApi::userCommentList);
		s.register("/api/mobile/collectCommentList.xhtml", WalaApi::collectCommentList);
		s.register("/api/mobile/receiveCommentList.xhtml", WalaApi::receiveCommentList);
		s.register("/api/mobile/mentionMe.xhtml", WalaApi::mentionMe);
		s.register("/api/mobile/nearUserCommentList.xhtml", WalaApi::nearUserCommentList);
		s.register("/api/mobile/placeCommentList.xhtml", WalaApi::placeCommentList);
		s.register("/api/mobile/comment.xhtml", WalaApi::comment);
		s.register("/api/mobile/reCommentList.xhtml", WalaApi::reCommentList);
		s.register("/api/mobile/commentAdd.xhtml", WalaApi::commentAdd);
		s.register("/api/mobile/reCommentAdd.xhtml", WalaApi::reCommentAdd);
		s.register("/api/mobile/nearUserList.xhtml", WalaApi::nearUserList);
	}

	// ---------------------------------------------------------------- wala lists

	/** The walas of memberid (a member's own list). */
	static void userCommentList(Request q, Xml x) {
		final String id = q.param("memberid");
		if (q.server.find("member", "memberid", id) == null) {
			x.error("4004", "没有该用户");
			return;
		}
		commentList(q, x, new Filter() {
			public boolean keep(Row c) {
				return c.val("memberid").equals(id);
			}
		});
	}

	/** The walas of the members the logged-in member follows. */
	static void collectCommentList(final Request q, Xml x) {
		final Row me = q.member();
		if (me == null) {
			x.error("4003", "请先登录");
			return;
		}
		commentList(q, x, new Filter() {
			public boolean keep(Row c) {
				return StartApi.isCollected(q.server, me, "member", c.val("memberid"));
			}
		});
	}

	/** The walas whose text names the logged-in member as @nickname. */
	static void mentionMe(Request q, Xml x) {
		final Row me = q.member();
		if (me == null) {
			x.error("4003", "请先登录");
			return;
		}
		commentList(q, x, new Filter() {
			public boolean keep(Row c) {
				return c.val("body").contains("@" + me.val("nickname"));
			}
		});
	}

	/** The walas posted within R metres of pointx/pointy (the app's fallback position when absent). */
	static void nearUserCommentList(Request q, Xml x) {
		final double px = q.numParam("pointx", StartApi.POINTX);
		final double py = q.numParam("pointy", StartApi.POINTY);
		final double km = q.numParam("R", 5000) / 1000;
		commentList(q, x, new Filter() {
			public boolean keep(Row c) {
				return StartApi.distance(c, px, py) <= km;
			}
		});
	}

	/** The walas about the gyms where the logged-in member has booked a class. */
	static void placeCommentList(final Request q, Xml x) {
		final Row me = q.member();
		if (me == null) {
			x.error("4003", "请先登录");
			return;
		}
		final List<String> gyms = new ArrayList<String>();
		for (Row b : q.server.rows("booking")) {
			Row sc = q.server.find("schedule", "id", b.val("sid"));
			if (b.val("memberid").equals(me.val("memberid")) && b.val("status").equals("Y") && sc != null) {
				gyms.add(sc.val("gymid"));
			}
		}
		commentList(q, x, new Filter() {
			public boolean keep(Row c) {
				return c.val("tag").equals("gym") && gyms.contains(c.val("relatedid"));
			}
		});
	}

	/** One wala. */
	static void comment(Request q, Xml x) {
		Row c = q.server.find("comment", "commentid", q.param("commentid"));
		if (c == null) {
			x.error("4004", "哇啦不存在");
			return;
		}
		x.open("commentList");
		comment(q.server, c, x);
		x.close("commentList");
	}

	/** The page of the kept comments, newest first, in <commentList>. */
	static void commentList(Request q, Xml x, Filter f) {
		List<Row> list = new ArrayList<Row>();
		for (Row c : q.server.rows("comment")) {
			if (f.keep(c)) {
				list.add(c);
			}
		}
		x.open("commentList");
		for (Row c : page(q, newestFirst(list, "commentid"))) {
			comment(q.server, c, x);
		}
		x.close("commentList");
	}

	/** One <comment>: its author, counts, pictures (one size for all three) and the wala it reships. */
	static void comment(ApiServer s, Row c, Xml x) {
		Row m = member(s, c.val("memberid"));
		x.open("comment").fields(c, "commentid", "memberid");
		x.el("nickname", m.val("nickname")).el("logo", s.fileUrl(m.val("logo")));
		x.fields(c, "body", "tag", "relatedid", "addtime");
		x.el("replycount", String.valueOf(count(s, "recomment", "commentid", c.val("commentid"))));
		x.el("transfercount", String.valueOf(count(s, "comment", "transferid", c.val("commentid"))));
		String pic = s.fileUrl(c.val("picture"));
		x.el("picture", pic).el("smallpicture", pic).el("middlepicture", pic);
		x.fields(c, "address", "pointx", "pointy");
		Row t = s.find("comment", "commentid", c.val("transferid"));
		Row tm = member(s, t == null ? "" : t.val("memberid"));
		String tpic = t == null ? "" : s.fileUrl(t.val("picture"));
		x.el("transferid", t == null ? "" : t.val("commentid")).el("transfermemberid", tm.val("memberid"));
		x.el("transfernickname", tm.val("nickname")).el("transferbody", t == null ? "" : t.val("body"));
		x.el("transferlogo", s.fileUrl(tm.val("logo"))).el("transferpicture", tpic);
		x.el("tansfersmallpicture", tpic).el("transfermiddlepicture", tpic);
		x.close("comment");
	}

	// ---------------------------------------------------------------- replies

	/** The replies to commentid. */
	static void reCommentList(Request q, Xml x) {
		final String id = q.param("commentid");
		if (q.server.find("comment", "commentid", id) == null) {
			x.error("4004", "哇啦不存在");
			return;
		}
		reCommentList(q, x, new Filter() {
			public boolean keep(Row r) {
				return r.val("commentid").equals(id);
			}
		});
	}

	/** The replies others gave to the logged-in member's walas. */
	static void receiveCommentList(final Request q, Xml x) {
		final Row me = q.member();
		if (me == null) {
			x.error("4003", "请先登录");
			return;
		}
		final String myId = me.val("memberid");
		reCommentList(q, x, new Filter() {
			public boolean keep(Row r) {
				Row c = q.server.find("comment", "commentid", r.val("commentid"));
				return c != null && c.val("memberid").equals(myId) && !r.val("memberid").equals(myId);
			}
		});
	}

	/** The page of the kept replies, newest first, in <reCommentList>. */
	static void reCommentList(Request q, Xml x, Filter f) {
		ApiServer s = q.server;
		List<Row> list = new ArrayList<Row>();
		for (Row r : s.rows("recomment")) {
			if (f.keep(r)) {
				list.add(r);
			}
		}
		x.open("reCommentList");
		for (Row r : page(q, newestFirst(list, "recommentid"))) {
			Row c = s.find("comment", "commentid", r.val("commentid"));
			Row m = member(s, r.val("memberid"));
			x.open("recomment").fields(r, "recommentid", "commentid");
			x.el("commentbody", c == null ? "" : c.val("body")).fields(r, "body", "memberid");
			x.el("nickname", m.val("nickname")).el("logo", s.fileUrl(m.val("logo")));
			x.fields(r, "addtime", "comefrom").close("recomment");
		}
		x.close("reCommentList");
	}

	// ---------------------------------------------------------------- posting

	/**
	 * A new wala of the logged-in member: tag with relatedid (a gym's id for tag gym), or a reship
	 * of transferid; pic is the photo as hex text, kept as a file of this server. The wala takes the
	 * position the member last logged in from.
	 */
	static void commentAdd(Request q, Xml x) {
		ApiServer s = q.server;
		Row me = q.member();
		String transferid = q.param("transferid");
		String body = q.param("body");
		if (me == null) {
			x.error("4003", "请先登录");
			return;
		}
		if (body.length() == 0) {
			x.error("4001", "内容不能为空");
			return;
		}
		if (transferid.length() > 0 && s.find("comment", "commentid", transferid) == null) {
			x.error("4004", "转发的哇啦不存在");
			return;
		}
		if (transferid.length() == 0 && q.param("tag").equals("gym") && s.find("gym", "id", q.param("relatedid")) == null) {
			x.error("4004", "没有该场馆");
			return;
		}
		String id = s.nextId("comment", "commentid");
		String picture = "";
		if (q.param("pic").length() > 0) {
			picture = "wala" + id + "." + (q.param("filetype").length() > 0 ? q.param("filetype") : "jpg");
			s.putFile(picture, hex(q.param("pic")));
		}
		s.add(new Row("comment").set("commentid", id, "memberid", me.val("memberid"), "tag", q.param("tag"),
				"relatedid", q.param("relatedid"), "body", body, "addtime", now(), "picture", picture, "transferid",
				transferid, "address", "", "pointx", me.val("pointx"), "pointy", me.val("pointy"), "platform",
				q.param("platform")));
		x.el("result", "true");
	}

	/** A reply of the logged-in member to commentid, or to the reply replyid under it. */
	static void reCommentAdd(Request q, Xml x) {
		ApiServer s = q.server;
		Row me = q.member();
		String commentid = q.param("commentid");
		String replyid = q.param("replyid");
		if (me == null) {
			x.error("4003", "请先登录");
			return;
		}
		if (s.find("comment", "commentid", commentid) == null) {
			x.error("4004", "哇啦不存在");
			return;
		}
		Row reply = s.find("recomment", "recommentid", replyid);
		if (replyid.length() > 0 && (reply == null || !reply.val("commentid").equals(commentid))) {
			x.error("4004", "回复不存在");
			return;
		}
		if (q.param("body").length() == 0) {
			x.error("4001", "内容不能为空");
			return;
		}
		s.add(new Row("recomment").set("recommentid", s.nextId("recomment", "recommentid"), "commentid", commentid,
				"replyid", replyid, "memberid", me.val("memberid"), "body", q.param("body"), "addtime", now(),
				"comefrom", q.param("osType")));
		x.el("result", "true");
	}

	// ---------------------------------------------------------------- members

	/** Members with a position within R metres of pointx/pointy, nearest first, with their last wala. */
	static void nearUserList(Request q, Xml x) {
		ApiServer s = q.server;
		final double px = q.numParam("pointx", StartApi.POINTX);
		final double py = q.numParam("pointy", StartApi.POINTY);
		double km = q.numParam("R", 5000) / 1000;
		List<Row> near = new ArrayList<Row>();
		for (Row m : s.rows("member")) {
			if (StartApi.distance(m, px, py) <= km) {
				near.add(m);
			}
		}
		Collections.sort(near, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				return Double.compare(StartApi.distance(a, px, py), StartApi.distance(b, px, py));
			}
		});
		for (Row m : page(q, near)) {
			List<Row> own = new ArrayList<Row>();
			for (Row c : s.rows("comment")) {
				if (c.val("memberid").equals(m.val("memberid"))) {
					own.add(c);
				}
			}
			own = newestFirst(own, "commentid");
			x.open("member").fields(m, "memberid", "nickname", "pointx", "pointy");
			x.el("logo", s.fileUrl(m.val("logo"))).el("body", own.isEmpty() ? "" : own.get(0).val("body"));
			x.close("member");
		}
	}

	// ---------------------------------------------------------------- helpers

	static Row member(ApiServer s, String id) {
		Row m = s.find("member", "memberid", id);
		return m == null ? new Row("member") : m;
	}

	static int count(ApiServer s, String kind, String key, String value) {
		int n = 0;
		for (Row r : s.rows(kind)) {
			if (value.length() > 0 && r.val(key).equals(value)) {
				n++;
			}
		}
		return n;
	}

	/** Sorted by addtime, then by the numeric id, newest first. */
	static List<Row> newestFirst(List<Row> list, final String idKey) {
		Collections.sort(list, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				int c = b.val("addtime").compareTo(a.val("addtime"));
				return c != 0 ? c : b.intVal(idKey) - a.intVal(idKey);
			}
		});
		return list;
	}

	/** The items from .. from+maxnum (10 when absent). */
	static List<Row> page(Request q, List<Row> list) {
		int from = Math.min(list.size(), Math.max(0, q.intParam("from", 0)));
		int to = Math.min(list.size(), from + Math.max(0, q.intParam("maxnum", 10)));
		return list.subList(from, to);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
