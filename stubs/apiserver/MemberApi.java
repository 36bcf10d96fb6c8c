/*
 * Part of the local API server (see ApiServer): the sign-up requests (check code by SMS, sign-up by
 * mobile and by e-mail) and the third-party login. Stands in for the same requests of the app's
 * backend. The SMS is not sent: the check code is kept in a "mobilecheck" row per mobile (read it with
 * server.find("mobilecheck", "mobile", m).val("code")) and printed on the server's console.
 */
package apiserver;

import apiserver.ApiServer.Request;
import apiserver.ApiServer.Row;
import apiserver.ApiServer.Xml;

import java.util.Arrays;
import java.util.Random;

class MemberApi {

	private static final Random RANDOM = new Random();

	static void register(ApiServer s) {
		s.register("/api/common/sendMobileCheck.xhtml", MemberApi::sendMobileCheck);
		s.register("/api/common/mobileRegister.xhtml", MemberApi::mobileRegister);
		s.register("/api/mobile/savereg.xhtml", MemberApi::savereg);
		s.register("/api/common/openMemberLogin.xhtml", MemberApi::openMemberLogin);
	}

	/** A new six-digit check code for the mobile, in place of any earlier one. */
	static void sendMobileCheck(Request q, Xml x) {
		String mobile = q.param("mobile");
		if (!mobile.matches("1\\d{10}")) {
			x.error("4001", "手机号码格式不正确");
			return;
		}
		if (q.server.find("member", "mobile", mobile) != null) {
			x.error("4006", "该手机号已注册");
			return;
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		Row check = q.server.find("mobilecheck", "mobile", mobile);
		if (check == null) {
			check = q.server.add(new Row("mobilecheck").set("mobile", mobile));
		}
		check.set("code", code);
		System.out.println("SMS to " + mobile + ": 验证码 " + code);
		x.el("result", "true");
	}

	/** The member: the code sent to the mobile must match dynamicNumber; the code is used up. */
	static void mobileRegister(Request q, Xml x) {
		String mobile = q.param("mobile");
		Row check = q.server.find("mobilecheck", "mobile", mobile);
		if (check == null || !check.val("code").equals(q.param("dynamicNumber"))) {
			x.error("4007", "验证码错误");
			return;
		}
		if (q.server.find("member", "mobile", mobile) != null) {
			x.error("4006", "该手机号已注册");
			return;
		}
		if (!newMember(q, x, "mobile", mobile)) {
			return;
		}
		q.server.rows("mobilecheck").remove(check);
		x.el("result", "true");
	}

	/** The member by e-mail; an e-mail in use is an error. */
	static void savereg(Request q, Xml x) {
		String email = q.param("email");
		for (Row r : q.server.rows("member")) {
			if (r.val("email").equalsIgnoreCase(email)) {
				x.error("4006", "该邮箱已注册");
				return;
			}
		}
		if (newMember(q, x, "email", email)) {
			x.el("result", "true");
		}
	}

	/** Adds a member with the login field, nickname, password and position; false (and the error) when one is blank. */
	private static boolean newMember(Request q, Xml x, String loginKey, String login) {
		if (login.length() == 0 || q.param("nickname").length() == 0 || q.param("password").length() == 0) {
			x.error("4001", "请填写完整的注册信息");
			return false;
		}
		q.server.add(new Row("member").set("memberid", q.server.nextId("member", "memberid"), loginKey, login,
				"password", q.param("password"), "nickname", q.param("nickname"), "citycode", q.param("citycode"),
				"pointx", q.param("pointx"), "pointy", q.param("pointy"), "pointvalue", "0", "banlance", "0.00"));
		return true;
	}

	/** The member bound to the source's user id, made at its first login; the reply is the login reply's fields. */
	static void openMemberLogin(Request q, Xml x) {
		String source = q.param("source");
		String userid = q.param("userid");
		if (!Arrays.asList("sina", "tencent", "taobao").contains(source) || userid.length() == 0) {
			x.error("4001", "不支持的登录来源");
			return;
		}
		Row m = null;
		for (Row r : q.server.rows("member")) {
			if (r.val("source").equals(source) && r.val("sourceid").equals(userid)) {
				m = r;
			}
		}
		if (m == null) {
			String id = q.server.nextId("member", "memberid");
			m = q.server.add(new Row("member").set("memberid", id, "source", source, "sourceid", userid,
					"nickname", source + "_" + id, "pointvalue", "0", "banlance", "0.00"));
		}
		x.el("memberEncode", q.server.memberEncode(m));
		x.fields(m, "memberid", "mobile", "nickname", "email");
	}
}
