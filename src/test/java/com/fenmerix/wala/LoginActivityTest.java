/*
 * Checks the login screen against the test server: login with account and password, the
 * remember-password box, the field checks done before any request, the server's error dialog, and
 * sign-in through Sina, QQ and Taobao via their authorisation screens. A successful login finishes
 * the screen with result code 10 and fills the application's session map with the member's id,
 * encoded id, nickname and state; assertLoggedInAs checks this for the third-party routes.
 * handBack and type are static so that the sign-up tests can reuse them.
 */
package com.fenmerix.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer.Row;

import com.fenmerix.GewaraAppBodyBuilding;
import com.fenmerix.R;
import com.fenmerix.ServerTestCase;
import com.fenmerix.more.AuthorizeActivity;
import com.fenmerix.more.AuthorizeTaoBaoActivity;
import com.tencent.tauth.TAuthView;

public class LoginActivityTest extends ServerTestCase {

	@Test
	public void logsInWithAccountAndPassword() throws Exception {
		// The login screen is opened with an empty intent, as if started from nowhere in
		// particular.
		final LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.login_account, "zhangsan@example.com");
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// The login goes through the server, so the screen finishes only after the answer arrives;
		// the assertions must wait for that.
		waitFor(() -> login.isFinishing());

		assertEquals(10, shadowOf(login).getResultCode());
		Map<String, Object> session = ((GewaraAppBodyBuilding) login.getApplication()).session;
		// The expected encoding is computed by the server from member row 1001, so the session
		// must hold the same value the server would produce.
		assertEquals(server.memberEncode(server.find("member", "memberid", "1001")), session.get("memberEncode"));
		assertEquals("1001", session.get("memberID"));
		assertEquals(1, session.get("user_state"));
		assertEquals("13800000001", session.get("mobile"));
		assertEquals("小张", session.get("nickName"));
		// The first broadcast the application sent is login_success; the test checks only index 0.
		assertEquals("login_success", shadowOf(login.getApplication()).getBroadcastIntents().get(0).getAction());
		// The auto-login flag is read from the same preferences file, Gewara, that prefs opens.
		assertTrue(prefs(login).getBoolean("SP_AUTO_LOGIN", false));
	}

	@Test
	public void remembersThePasswordOnlyWhenTicked() throws Exception {
		// After a login with the box left as it starts, the next login screen is prefilled with
		// both the account and the password.
		login("lisi@example.com", "abc123");
		LoginActivity next = open(LoginActivity.class, new Intent());
		assertEquals("lisi@example.com", text(next, R.id.login_account));
		assertEquals("abc123", text(next, R.id.login_password));

		((CheckBox) next.findViewById(R.id.cb_recordpwd)).performClick();
		// Clicking the box unticks it, so this login must drop the saved password: the third
		// screen keeps only the account, and SP_USERPWD is removed from preferences.
		next.findViewById(R.id.login_btn).performClick();
		waitFor(() -> next.isFinishing());
		LoginActivity third = open(LoginActivity.class, new Intent());
		assertFalse(((CheckBox) third.findViewById(R.id.cb_recordpwd)).isChecked());
		assertEquals("lisi@example.com", text(third, R.id.login_account));
		assertEquals("", text(third, R.id.login_password));
		assertNull(prefs(third).getString("SP_USERPWD", null));
	}

	@Test
	public void checksTheFieldsInOrderAndShowsTheServersError() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		// Each case gives an account, a password and the expected toast, and each passes the
		// checks that come before its own; a password of one space counts as none, while 12 3
		// counts as badly formed.
		String[][] cases = { { "", "123456", "请输入帐号" }, { "zhangsan", "123456", "帐号格式不正确" },
				{ "13800000001", " ", "请输入密码" }, { "13800000001", "12 3", "密码格式不正确" } };
		for (String[] c : cases) {
			type(login, R.id.login_account, c[0]);
			type(login, R.id.login_password, c[1]);
			login.findViewById(R.id.login_btn).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// The field named by the message gets an animation; clearing it stops the next case
			// from passing on the previous animation.
			int field = c[2].contains("帐号") ? R.id.login_account : R.id.login_password;
			assertNotNull(login.findViewById(field).getAnimation());
			login.findViewById(field).clearAnimation();
		}

		// The account is still the mobile number from the last case, so a wrong password passes
		// every local check and reaches the server.
		type(login, R.id.login_password, "654322");
		login.findViewById(R.id.login_btn).performClick();
		// A ProgressDialog is an AlertDialog too, so the wait skips the progress dialog until the
		// error dialog appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户名或密码错误", shadowOf(dialog).getMessage().toString());
		assertFalse(login.isFinishing());
		assertNotEquals(1, ((GewaraAppBodyBuilding) login.getApplication()).session.get("user_state"));
	}

	@Test
	public void logsInThroughSina() throws Exception {
		final LoginActivity login = open(LoginActivity.class, new Intent());
		// The Sina button opens AuthorizeActivity, whose WebView loads the authorize page with a
		// request token.
		login.findViewById(R.id.imgLogin3rd_sina).performClick();
		final AuthorizeActivity auth = follow(login, AuthorizeActivity.class);
		final WebView web = (WebView) auth.findViewById(R.id.authorize);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.t.sina.com.cn/oauth/authorize?oauth_token="));

		// The test plays the provider's redirect to the callback with verifier V; the stored user
		// id then becomes uid_V, and that becomes the new member's sourceid.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "snsoauth://callback?oauth_token=x&oauth_verifier=V");
		waitFor(() -> auth.isFinishing());
		SharedPreferences sp = prefs(auth);
		assertTrue(sp.getBoolean("sync_sina", false));
		assertNotNull(sp.getString("AccessToken1", null));
		assertNotNull(sp.getString("AccessSecret1", null));
		assertEquals("uid_V", sp.getString("AccessUserId1", null));

		// The authorisation screen's result is passed to the login screen, which logs in as the
		// member the server created with source sina.
		handBack(auth, login);
		waitFor(() -> login.isFinishing());
		Row member = server.find("member", "sourceid", "uid_V");
		assertEquals("sina", member.val("source"));
		assertLoggedInAs(login, member);
	}

	@Test
	public void logsInThroughQQ() throws Exception {
		final LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.imgLogin3rd_qq).performClick();
		// QQ goes through TAuthView and needs no callback from the test; the member's sourceid is
		// openid_token_ followed by the app's tencent_app_id string.
		follow(login, TAuthView.class);
		waitFor(() -> login.isFinishing());

		Row member = server.find("member", "source", "tencent");
		assertEquals("openid_token_" + login.getString(R.string.tencent_app_id), member.val("sourceid"));
		assertLoggedInAs(login, member);
	}

	@Test
	public void logsInThroughTaobaoAsTheSameMemberEachTime() throws Exception {
		// The memberid from the first round is kept, so the second round must log in as the same
		// member and not create a new one.
		String memberid = null;
		for (int i = 0; i < 2; i++) {
			final LoginActivity login = open(LoginActivity.class, new Intent());
			login.findViewById(R.id.imgLogin3rd_taobao).performClick();
			final AuthorizeTaoBaoActivity auth = follow(login, AuthorizeTaoBaoActivity.class);
			final WebView web = (WebView) auth.findViewById(R.id.authorize);
			waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
			// The finished page's URL carries the token, user id 42 and nick in its fragment, and
			// the authorisation screen finishes at once, without any wait.
			shadowOf(web).getWebViewClient().onPageFinished(web,
					"https://oauth.taobao.com/oauth2#access_token=t&taobao_user_id=42&taobao_user_nick=nick");
			assertTrue(auth.isFinishing());

			handBack(auth, login);
			waitFor(() -> login.isFinishing());
			Row member = server.find("member", "sourceid", "42");
			assertEquals("taobao", member.val("source"));
			assertLoggedInAs(login, member);
			assertTrue(memberid == null || memberid.equals(member.val("memberid")));
			memberid = member.val("memberid");
		}
	}

	/**
	 * Shared by the third-party logins: result code 10, session state 1, the member's id, encoding
	 * and nickname, and the static isTDLogin flag set to true.
	 */
	private void assertLoggedInAs(LoginActivity login, Row member) {
		assertEquals(10, shadowOf(login).getResultCode());
		Map<String, Object> session = ((GewaraAppBodyBuilding) login.getApplication()).session;
		assertEquals(1, session.get("user_state"));
		assertEquals(member.val("memberid"), session.get("memberID"));
		assertEquals(server.memberEncode(member), session.get("memberEncode"));
		assertEquals(member.val("nickname"), session.get("nickName"));
		assertTrue(LoginActivity.isTDLogin);
	}

	/** Gives the result the finished screen set to the screen that started it. */
	static void handBack(Activity from, Activity to) {
		// The finished screen's own start intent, result code and result data are handed to the
		// other screen, so its onActivityResult runs as if the first screen had returned to it.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/**
	 * Replaces an EditText's whole text; the sign-up tests use it too.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs(Activity a) {
		// Mode 0 is private; the file name must match the one the app writes, or every preference
		// check reads defaults.
		return a.getSharedPreferences("Gewara", 0);
	}
}
