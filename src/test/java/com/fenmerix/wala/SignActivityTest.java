/*
 * Checks sign-up, started from the login screen, by mobile and by email: the verification-code
 * button with its countdown and resend rule, the field checks in order, a wrong code, an email
 * already in use, and the timer the screen runs each second. A finished sign-up returns result
 * code 10; handBack gives it to the login screen, which then fills the session and finishes the
 * same way a login does. The test server's mobilecheck and member tables supply the code that was
 * sent and the member that was made.
 */
package com.fenmerix.wala;

import static com.fenmerix.wala.LoginActivityTest.handBack;
import static com.fenmerix.wala.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fenmerix.GewaraAppBodyBuilding;
import com.fenmerix.R;
import com.fenmerix.ServerTestCase;
import com.fenmerix.usercenter.UserCenterActivity;

public class SignActivityTest extends ServerTestCase {

	@Test
	public void signsUpByMobileAndLogsIn() throws Exception {
		final LoginActivity login = open(LoginActivity.class, new Intent());
		// btn_next on the login screen opens the sign-up screen.
		login.findViewById(R.id.btn_next).performClick();
		final SignActivity sign = follow(login, SignActivity.class);
		final Button getKey = (Button) sign.findViewById(R.id.btnGetKey);
		type(sign, R.id.edt_mobile_number_input, "13900000009");
		getKey.performClick();
		waitFor(() -> "正通过短信获取动态验证码,请注意查收。".equals(ShadowToast.getTextOfLatestToast()));
		// After the first request, the button's label becomes a countdown that begins 重新发送5.
		waitFor(() -> getKey.getText().toString().startsWith("重新发送5"));
		Dialog sending = ShadowDialog.getLatestDialog();
		// A press during the countdown sends nothing more: the latest dialog is still the same
		// object.
		getKey.performClick();
		assertSame(sending, ShadowDialog.getLatestDialog());
		((GewaraAppBodyBuilding) sign.getApplication()).DKEY_START_TIME -= 60000; // a minute on
		// With the start time moved back 60000 ms the minute has run out, so the next tick puts
		// the label back to 获取验证码 and the button can send again.
		waitFor(() -> getKey.getText().toString().equals("获取验证码"));
		getKey.performClick();
		// The second send adds a second toast, and the code read from mobilecheck is the latest
		// one sent to this number.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		String code = server.find("mobilecheck", "mobile", "13900000009").val("code");

		type(sign, R.id.edt_dkey_number_input, code);
		type(sign, R.id.sign_nickname, "新会员");
		type(sign, R.id.sign_password, "pass99");
		// read_pact ticks the agreement, which must be ticked before sign-up goes through.
		sign.findViewById(R.id.read_pact).performClick();
		sign.findViewById(R.id.sign_up_btn).performClick();
		waitFor(() -> sign.isFinishing());
		assertEquals(10, shadowOf(sign).getResultCode());

		handBack(sign, login);
		waitFor(() -> login.isFinishing());
		Map<String, Object> session = ((GewaraAppBodyBuilding) login.getApplication()).session;
		assertEquals("新会员", session.get("nickName"));
		assertEquals("13900000009", session.get("mobile"));
		assertEquals(server.find("member", "mobile", "13900000009").val("memberid"), session.get("memberID"));
		final UserCenterActivity centre = open(UserCenterActivity.class, new Intent()); // a new member's points and balance
		final TextView points = (TextView) centre.findViewById(R.id.more_account_manager_pointvalue);
		// The user centre's figures arrive after it opens, so the test waits for the points before
		// it reads the balance.
		waitFor(() -> points.getText().toString().equals("积分: 0分"));
		assertEquals("余额: 0.00元", ((TextView) centre.findViewById(R.id.more_account_manager_balance)).getText().toString());
	}

	@Test
	public void signsUpByEmailAndLogsIn() throws Exception {
		final LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.btn_next).performClick();
		final SignActivity sign = follow(login, SignActivity.class);
		// The email form needs no verification code: email, nickname and password are enough.
		sign.findViewById(R.id.btnSignEmail).performClick();
		type(sign, R.id.sign_email, "newbie@example.com");
		type(sign, R.id.sign_nickname, "新手");
		type(sign, R.id.sign_password, "newbie1");
		sign.findViewById(R.id.read_pact).performClick();
		sign.findViewById(R.id.sign_up_btn).performClick();
		waitFor(() -> sign.isFinishing());

		handBack(sign, login);
		waitFor(() -> login.isFinishing());
		Map<String, Object> session = ((GewaraAppBodyBuilding) login.getApplication()).session;
		assertEquals("新手", session.get("nickName"));
		assertEquals(server.find("member", "email", "newbie@example.com").val("memberid"), session.get("memberID"));
	}

	@Test
	public void mobileSignUpChecksTheFieldsAndTheCode() throws Exception {
		// The sign-up screen is opened directly, without going through the login screen.
		SignActivity sign = open(SignActivity.class, new Intent());
		// Asking for a code with no mobile number is refused before any request is made.
		sign.findViewById(R.id.btnGetKey).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

		// Each case gives a mobile, a code, a nickname, a password and the expected toast; only
		// the first runs before the agreement is ticked, so it is refused on the agreement before
		// any field is checked.
		String[][] cases = { { "", "", "", "", "请先阅读服务协议" }, { "", "", "", "", "请输入手机号码" },
				{ "1390000", "", "", "", "手机号码格式不正确" }, { "13900000008", "", "", "", "请输入验证码" },
				{ "13900000008", "1234", "", "", "请输入昵称" }, { "13900000008", "1234", "a", "", "昵称格式不正确" },
				{ "13900000008", "1234", "小明", "", "请输入密码" }, { "13900000008", "1234", "小明", "12", "密码格式不正确" } };
		for (int i = 0; i < cases.length; i++) {
			// The agreement is ticked only once because each click toggles it; the remaining cases
			// then fail on the fields in order, for example seven digits failing the mobile
			// format.
			if (i == 1) {
				sign.findViewById(R.id.read_pact).performClick();
			}
			type(sign, R.id.edt_mobile_number_input, cases[i][0]);
			type(sign, R.id.edt_dkey_number_input, cases[i][1]);
			type(sign, R.id.sign_nickname, cases[i][2]);
			type(sign, R.id.sign_password, cases[i][3]);
			sign.findViewById(R.id.sign_up_btn).performClick();
			assertEquals(cases[i][4], ShadowToast.getTextOfLatestToast());
		}

		sign.findViewById(R.id.btnGetKey).performClick();
		waitFor(() -> "正通过短信获取动态验证码,请注意查收。".equals(ShadowToast.getTextOfLatestToast()));
		String code = server.find("mobilecheck", "mobile", "13900000008").val("code");
		// The code typed is always different from the one sent: 000001 if the sent code is 000000,
		// otherwise 000000.
		type(sign, R.id.edt_dkey_number_input, code.equals("000000") ? "000001" : "000000");
		type(sign, R.id.sign_password, "123456");
		sign.findViewById(R.id.sign_up_btn).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sign.isFinishing());
		// The wrong code leaves the screen open and creates no member for the number.
		assertNull(server.find("member", "mobile", "13900000008"));
	}

	@Test
	public void emailSignUpRefusesAnEmailInUse() throws Exception {
		SignActivity sign = open(SignActivity.class, new Intent());
		sign.findViewById(R.id.btnSignEmail).performClick();
		sign.findViewById(R.id.read_pact).performClick();
		String[][] cases = { { "", "请输入邮箱" }, { "zhangsan@", "邮箱格式不正确" } };
		for (String[] c : cases) {
			type(sign, R.id.sign_email, c[0]);
			sign.findViewById(R.id.sign_up_btn).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// The member count is taken first, and the email below differs only in letter case from a
		// member's existing one, so the refusal shows that the check ignores case.
		int members = server.rows("member").size();
		type(sign, R.id.sign_email, "ZhangSan@example.com");
		type(sign, R.id.sign_nickname, "另一个");
		type(sign, R.id.sign_password, "123456");
		sign.findViewById(R.id.sign_up_btn).performClick();
		waitFor(() -> "该邮箱已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sign.isFinishing());
		assertEquals(members, server.rows("member").size());
	}

	/** Closing the screen ends the timer that refreshes its code button every second. */
	@Test
	public void closingTheScreenEndsItsTimer() throws Exception {
		// The threads are noted before setup, so a new thread named Timer- afterwards is the one
		// the screen started; if none appears, timer stays null and the join fails the test.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<SignActivity> sign = Robolectric.buildActivity(SignActivity.class).setup();
		Thread timer = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Timer-")) {
				timer = t;
			}
		}
		// After the screen is destroyed, its timer thread gets up to two seconds to end, and then
		// it must no longer be alive.
		sign.pause().stop().destroy();
		timer.join(2000);
		assertFalse(timer.isAlive());
	}
}
