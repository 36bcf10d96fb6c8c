/*
 * Part of the local API server (see ApiServer): the requests of the More menu (feedback, recommended
 * apps). Stands in for the same requests of the app's backend.
 */
package apiserver;

import apiserver.ApiServer.Request;
import apiserver.ApiServer.Row;
import apiserver.ApiServer.Xml;

class MoreApi {

	static void register(ApiServer s) {
		s.register("/api/mobile/addComplain.xhtml", MoreApi::addComplain);
		s.register("/api/common/otherAppList.xhtml", MoreApi::otherAppList);
	}

	/**
	 * Stores a feedback: its text, e-mail and the member whose account that e-mail is (none when it
	 * is no member's).
	 */
	static void addComplain(Request q, Xml x) {
		String body = q.param("body");
		String email = q.param("email");
		if (body.length() == 0) {
			x.error("4001", "反馈内容不能为空");
			return;
		}
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			x.error("4001", "邮箱格式不正确");
			return;
		}
		String memberid = "";
		for (Row m : q.server.rows("member")) {
			if (m.val("email").equalsIgnoreCase(email)) {
				memberid = m.val("memberid");
			}
		}
		q.server.add(new Row("complain").set("id", q.server.nextId("complain", "id"), "memberid", memberid, "email",
				email, "body", body, "tag", q.param("tag"), "apptype", q.param("apptype"), "phonetype",
				q.param("phonetype"), "addtime", String.valueOf(System.currentTimeMillis())));
		x.el("result", "true");
	}

	/** The recommended apps of the app type; logo and appurl are served by this server. */
	static void otherAppList(Request q, Xml x) {
		x.open("appinfoList");
		for (Row r : q.server.rows("app")) {
			if (StartApi.matches(r, "apptype", q.param("apptype"))) {
				x.open("appinfo").el("name", r.val("name")).el("logo", q.server.fileUrl(r.val("logo")));
				x.el("appversion", r.val("appversion")).el("appurl", q.server.fileUrl(r.val("appurl")));
				x.el("appsize", r.val("appsize")).close("appinfo");
			}
		}
		x.close("appinfoList");
	}
}
