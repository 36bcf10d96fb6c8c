/*
 * Part of the local API server (see ApiServer): the requests that the start (splash, auto-login,
 * upgrade check) and the gym list make. Stands in for the same requests of the app's backend.
 */
package apiserver;

import apiserver.ApiServer.Request;
import apiserver.ApiServer.Row;
import apiserver.ApiServer.Xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class StartApi {

	/** The app's fallback position (People's Square, Shanghai): pointx = longitude, pointy = latitude. */
	static final double POINTX = 121.47494494915009;
	static final double POINTY = 31.234914894041356;
	/** type=near: gyms within this many kilometres of pointx/pointy. */
	static final double NEAR_KM = 3;

	static void register(ApiServer s) {
		s.register("/api/mobile/loginImg.xhtml", StartApi::loginImg);
		s.register("/api/mobile/insOpenCount.xhtml", StartApi::insOpenCount);
		s.register("/api/mobile/login.xhtml", StartApi::login);
		s.register("/api/mobile/upGrade.xhtml", StartApi::upGrade);
		s.register("/api/gym/searchGym.xhtml", StartApi::searchGym);
		s.register("/api/gym/getMyCourseBooking.xhtml?type=bookingCount", StartApi::bookingCount);
		s.register("/api/mobile/county.xhtml", StartApi::county);
		s.register("/api/mobile/subwayList.xhtml", StartApi::subwayList);
		s.register("/api/common/phoneAdvertList.xhtml", StartApi::phoneAdvertList);
	}

	/** A row value equal to the parameter, or any value when the parameter is blank. */
	static boolean matches(Row r, String key, String param) {
		return param.length() == 0 || r.val(key).equals(param);
	}

	/** Start-up image for the city and app type: <imgsrc>URL</imgsrc>, empty when there is none. */
	static void loginImg(Request q, Xml x) {
		String src = "";
		for (Row r : q.server.rows("startimg")) {
			if (matches(r, "citycode", q.param("citycode")) && matches(r, "apptype", q.param("apptype"))) {
				src = q.server.fileUrl(r.val("imgsrc"));
				break;
			}
		}
		x.el("imgsrc", src);
	}

	/** Counts an open of the app: one "open" row per request. */
	static void insOpenCount(Request q, Xml x) {
		if (q.param("deviceid").length() == 0) {
			x.error("4001", "缺少设备号");
			return;
		}
		q.server.add(new Row("open").set("deviceid", q.param("deviceid"), "flag", q.param("flag"), "appSource",
				q.param("appSource"), "osType", q.param("osType"), "citycode", q.param("citycode"), "apptype",
				q.param("apptype"), "time", String.valueOf(System.currentTimeMillis())));
		x.el("result", "true");
	}

	/** username is a member's e-mail or mobile; the password must match. */
	static void login(Request q, Xml x) {
		String user = q.param("username");
		String password = q.param("password");
		if (user.length() == 0 || password.length() == 0) {
			x.error("4001", "用户名和密码不能为空");
			return;
		}
		Row m = null;
		for (Row r : q.server.rows("member")) {
			if (r.val("email").equalsIgnoreCase(user) || r.val("mobile").equals(user)) {
				m = r;
				break;
			}
		}
		if (m == null || !m.val("password").equals(password)) {
			x.error("4005", "用户名或密码错误");
			return;
		}
		double px = q.numParam("pointx", 0);
		double py = q.numParam("pointy", 0);
		if (px != 0 && py != 0) {
			m.set("pointx", q.param("pointx"), "pointy", q.param("pointy"));
		}
		x.el("memberEncode", q.server.memberEncode(m));
		x.fields(m, "memberid", "mobile", "nickname", "email");
	}

	/** The latest release of the app type; upgradeUrl is served by this server. */
	static void upGrade(Request q, Xml x) {
		Row r = null;
		for (Row u : q.server.rows("upgrade")) {
			if (u.val("apptype").equals(q.param("apptype"))) {
				r = u;
			}
		}
		if (r == null) {
			x.error("4004", "没有该应用的版本信息");
			return;
		}
		x.fields(r, "versionCode", "versionName");
		x.el("upgradeUrl", q.server.fileUrl(r.val("file")));
		x.fields(r, "foceversion", "specificversion");
	}

	/** Kilometres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Distance of a gym from a point; gyms without coordinates are infinitely far. */
	static double distance(Row gym, double px, double py) {
		try {
			return distance(py, px, Double.parseDouble(gym.val("pointy")), Double.parseDouble(gym.val("pointx")));
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	static boolean isCollected(ApiServer s, Row member, String tag, String relatedid) {
		if (member == null) {
			return false;
		}
		for (Row c : s.rows("collect")) {
			if (c.val("memberid").equals(member.val("memberid")) && c.val("tag").equals(tag)
					&& c.val("relatedid").equals(relatedid)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the gym offers the course or sub-course (a course also matches through its sub-courses). */
	static boolean hasCourse(ApiServer s, Row gym, String courseId) {
		for (String c : gym.list("courses")) {
			Row course = s.find("course", "id", c);
			if (c.equals(courseId) || (course != null && course.val("parent").equals(courseId))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gyms of the city filtered by type (all, near, region+countycode, subway+lineId,
	 * brand+brandname, collect = the member's followed gyms), coursetype and gymname (part of the
	 * name), sorted as the app's comparators sort (followed first, then bookable, then orderField:
	 * clickedtimes desc, distance asc or mark desc), then the page from/maxnum.
	 */
	static void searchGym(Request q, Xml x) {
		final ApiServer s = q.server;
		final Row member = q.member();
		String type = q.param("type");
		if (!Arrays.asList("", "all", "near", "region", "subway", "brand", "collect").contains(type)) {
			x.error("4002", "不支持的查询类型：" + type);
			return;
		}
		if (type.equals("collect") && member == null) {
			x.error("4003", "请先登录");
			return;
		}
		final double px = q.numParam("pointx", POINTX);
		final double py = q.numParam("pointy", POINTY);
		String coursetype = q.param("coursetype");
		String gymname = q.param("gymname").toLowerCase();
		List<Row> gyms = new ArrayList<Row>();
		for (Row g : s.rows("gym")) {
			boolean ok = matches(g, "citycode", q.param("citycode"))
					&& (coursetype.length() == 0 || hasCourse(s, g, coursetype))
					&& g.val("name").toLowerCase().contains(gymname);
			if (type.equals("near")) {
				ok = ok && distance(g, px, py) <= NEAR_KM;
			} else if (type.equals("region")) {
				ok = ok && g.val("countycode").equals(q.param("countycode"));
			} else if (type.equals("subway")) {
				ok = ok && g.list("lines").contains(q.param("lineId"));
			} else if (type.equals("brand")) {
				ok = ok && g.val("brand").equals(q.param("brandname"));
			} else if (type.equals("collect")) {
				ok = ok && isCollected(s, member, "gym", g.val("id"));
			}
			if (ok) {
				gyms.add(g);
			}
		}
		final String order = q.param("orderField");
		Collections.sort(gyms, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				int c = Boolean.compare(isCollected(s, member, "gym", b.val("id")),
						isCollected(s, member, "gym", a.val("id")));
				if (c == 0) {
					c = Boolean.compare(b.val("booking").equals("true"), a.val("booking").equals("true"));
				}
				if (c == 0 && order.equals("distance")) {
					c = Double.compare(distance(a, px, py), distance(b, px, py));
				} else if (c == 0 && order.equals("mark")) {
					c = Double.compare(Double.parseDouble(b.val("generalmark")), Double.parseDouble(a.val("generalmark")));
				} else if (c == 0) {
					c = b.intVal("clickedtimes") - a.intVal("clickedtimes");
				}
				return c;
			}
		});
		int from = Math.max(0, q.intParam("from", 0));
		int to = Math.min(gyms.size(), from + Math.max(0, q.intParam("maxnum", 10)));
		x.open("gymList");
		for (int i = from; i < to; i++) {
			x.open("gym");
			gym(q, gyms.get(i), x);
			x.close("gym");
		}
		x.close("gymList");
	}

	/** The fields of one gym as list and detail replies share them (no courseList). */
	static void gym(Request q, Row g, Xml x) {
		ApiServer s = q.server;
		int collected = 0;
		for (Row c : s.rows("collect")) {
			if (c.val("tag").equals("gym") && c.val("relatedid").equals(g.val("id"))) {
				collected++;
			}
		}
		x.fields(g, "id", "name", "generalmark");
		x.el("logo", s.fileUrl(g.val("logo")));
		x.fields(g, "pointx", "pointy", "address");
		x.el("collectedtimes", String.valueOf(collected));
		x.el("clickedtimes", String.valueOf(g.intVal("clickedtimes")));
		x.el("booking", g.val("booking").equals("true") ? "true" : "false");
		x.fields(g, "contactphone", "content", "shortContent");
		x.el("isCollected", isCollected(s, q.member(), "gym", g.val("id")) ? "true" : "false");
	}

	/** type=bookingCount: the member's active bookings (status Y). */
	static void bookingCount(Request q, Xml x) {
		Row member = q.member();
		if (member == null) {
			x.error("4003", "请先登录");
			return;
		}
		int n = 0;
		for (Row b : q.server.rows("booking")) {
			if (b.val("memberid").equals(member.val("memberid")) && b.val("status").equals("Y")) {
				n++;
			}
		}
		x.el("bookingCount", String.valueOf(n));
	}

	/** Districts of the city. */
	static void county(Request q, Xml x) {
		for (Row r : q.server.rows("county")) {
			if (matches(r, "citycode", q.param("citycode"))) {
				x.open("county").fields(r, "countycode", "briefname").close("county");
			}
		}
	}

	/** Subway lines of the city. */
	static void subwayList(Request q, Xml x) {
		x.open("subwayList");
		for (Row r : q.server.rows("subway")) {
			if (matches(r, "citycode", q.param("citycode"))) {
				x.open("subway").fields(r, "subwayid", "subwayname").close("subway");
			}
		}
		x.close("subwayList");
	}

	/** Adverts of the city and app type; advlogo and link are served by this server. */
	static void phoneAdvertList(Request q, Xml x) {
		x.open("advertList");
		for (Row r : q.server.rows("advert")) {
			if (matches(r, "citycode", q.param("citycode")) && matches(r, "apptype", q.param("apptype"))) {
				x.open("advert").el("title", r.val("title"));
				x.el("advlogo", q.server.fileUrl(r.val("advlogo")));
				x.el("link", q.server.fileUrl(r.val("link"))).close("advert");
			}
		}
		x.close("advertList");
	}
}
