/*
 * Tests the More tab and each screen it opens against the local API server: the version and menu
 * links, the push switch kept in preferences, the upgrade check and its download notification,
 * feedback, recommended apps, the help and terms pages, and the network-failure dialogs. more
 * starts the app and opens the tab. visitMore reopens the tab from the same list, which is how a
 * setting is shown to survive a new visit. dialog waits for a showing alert that is not a progress
 * dialog, and press taps a button, then idles briefly so the dismissal and follow-up work run
 * before the next assertion. The download tests find the background download by its thread name.
 */
package com.fenmerix.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer.Row;

import com.fenmerix.BaseActivity;
import com.fenmerix.R;
import com.fenmerix.ServerTestCase;
import com.fenmerix.main.BodyBuildingVenueListAct;
import com.fenmerix.util.CommHttpClientUtil;

/** The More menu (tab 3 of the gym list) and its screens, against the local API server. */
public class MoreTest extends ServerTestCase {
	/**
	 * Kept so that visitMore can tap the tab again on the same list after more has run.
	 */
	private BodyBuildingVenueListAct list;

	/**
	 * Starts the app from its launcher screen as on a phone with an SD card and GPS on, follows the
	 * splash to the gym list and taps the tab bar's tab 3.
	 */
	private MoreActivity more() throws Exception {
		list = launchApp();
		return visitMore();
	}

	/** Taps tab 3 of the gym list's tab bar. */
	private MoreActivity visitMore() {
		list.findViewById(R.id.btn_menu3).performClick();
		return follow(list, MoreActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a row and returns the Intent it started. */
	private static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity also takes the intent off Robolectric's queue, so successive taps
		// on one screen each see only their own start.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertNotNull(started);
		return started;
	}

	private static String className(Intent i) {
		return i.getComponent().getClassName();
	}

	private AlertDialog dialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the dialog's button and lets it close. */
	private void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// The short idle lets the click handler and the dismissal run before the caller asserts.
		idleFor(10);
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void menuShowsVersionAndOpensEachScreen() throws Exception {
		MoreActivity more = more();
		assertEquals("1.0", text(more, R.id.version_txt));
		assertTrue(more.findViewById(R.id.btn_menu3).isSelected());
		assertEquals(MoreAppActivity.class.getName(), className(tap(more, R.id.more_event)));
		assertEquals(MoreComplainActivity.class.getName(), className(tap(more, R.id.more_complain)));
		assertEquals(MoreHelpActivity.class.getName(), className(tap(more, R.id.more_help)));
		assertEquals(MoreAboutUsActivity.class.getName(), className(tap(more, R.id.more_about_us)));
		assertEquals(MoreAboutServiceActivity.class.getName(), className(tap(more, R.id.more_service_terms)));
	}

	@Test
	public void pushSwitchIsKeptForTheNextVisit() throws Exception {
		MoreActivity more = more();
		CheckBox push = (CheckBox) more.findViewById(R.id.more_push_status);
		assertTrue(push.isChecked());
		push.performClick();
		// Unchecking writes "0" under pushstatus at once; the screen built by visitMore must then
		// read it back as unchecked.
		assertEquals("0", more.getSharedPreferences("Gewara", 0).getString("pushstatus", null));
		more = visitMore();
		assertFalse(((CheckBox) more.findViewById(R.id.more_push_status)).isChecked());
	}

	/** The notification's texts as shown. */
	private static String[] shown(Notification n) {
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// The notification's RemoteViews are inflated into a throwaway parent so its texts can be
		// read as shown: index 0 is the title and index 1 is the progress line.
		View v = n.contentView.apply(RuntimeEnvironment.getApplication(), parent);
		return new String[] { ((TextView) v.findViewById(R.id.notice_titile)).getText().toString(),
				((TextView) v.findViewById(R.id.process_detail)).getText().toString() };
	}

	@Test
	public void upgradeDownloadsAndOffersTheInstaller() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.more_upgrade).performClick();
		press(dialog(), DialogInterface.BUTTON_NEGATIVE); // 立即升级
		final NotificationManager nm = (NotificationManager) more.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("进度0%,点击取消更新", shown(shadowOf(nm).getNotification(1))[1]);
		// The title changes once the file is complete, so waiting on it instead of a fixed delay
		// keeps the test independent of download speed.
		waitFor(() -> shown(shadowOf(nm).getNotification(1))[0].endsWith("更新完成,请点击安装"));
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("健身通更新完成,请点击安装", shown(n)[0]);
		assertEquals("进度100%,点击取消更新", shown(n)[1]);
		// The tap target must be an activity PendingIntent that views the saved file with the
		// package-archive type.
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file, read from the path in the install intent, must match the served file
		// byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/apiserver/files/app.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		more.findViewById(R.id.more_upgrade).performClick(); // a second download starts from 0
		AlertDialog again = dialog();
		synchronized (server) { // the server sends nothing until the text has been read
			press(again, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("进度0%,点击取消更新", shown(shadowOf(nm).getNotification(1))[1]);
		}
		// The test ends only once the download thread is gone, so that thread cannot run on into
		// the next test.
		waitFor(() -> !downloadRunning());
	}

	/** The download thread is waiting for the server's answer (it has cleared the cancel flag). */
	private static boolean downloadWaiting() {
		// Thread.getAllStackTraces takes a snapshot of every live thread. A downloadApp thread
		// with an execute frame from org.apache.http is inside its HTTP request.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : t.getValue()) {
				if (t.getKey().getName().equals("downloadApp") && f.getMethodName().equals("execute")
						&& f.getClassName().startsWith("org.apache.http")) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean downloadRunning() {
		// True while any thread named downloadApp is alive; the name is the only link to the
		// download.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("downloadApp")) {
				return true;
			}
		}
		return false;
	}

	/** The page at the url, as a browser fetches it. */
	private static String page(String url) throws Exception {
		// Fetches the url with java.net.URL instead of the WebView, so the content the server
		// actually serves can be checked.
		return new String(CommHttpClientUtil.read(new URL(url).openStream()), "UTF-8");
	}

	@Test
	public void downloadIsCancelledFromItsNotification() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.more_upgrade).performClick();
		AlertDialog offer = dialog();
		NotificationManager nm = (NotificationManager) more.getSystemService(Context.NOTIFICATION_SERVICE);
		synchronized (server) { // the server answers nothing until the notification has been tapped
			press(offer, DialogInterface.BUTTON_NEGATIVE);
			// Once the thread is blocked in execute, it has already cleared the cancel flag, so
			// the flag set by the tap below is the one it sees when the server answers.
			waitFor(() -> downloadWaiting());
			// send fires the notification's PendingIntent as a tap would.
			shadowOf(nm).getNotification(1).contentIntent.send();
			idleFor(10);
			assertTrue(BaseActivity.bCancleDownload);
		}
		waitFor(() -> !downloadRunning());
		idleFor(10);
		assertEquals("健身通更新", shown(shadowOf(nm).getNotification(1))[0]);
		// File.length is 0 for an empty file and for an absent one alike, so this holds as long as
		// no downloaded bytes remain.
		assertEquals(0, new File(BaseActivity.app.root + "/gewara_bodybuilding/download/FenmeRix_new.apk").length());
	}

	@Test
	public void upgradeCheckOffersANewerVersionOnly() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.more_upgrade).performClick();
		assertEquals("检测新版本中，请稍后！", ShadowToast.getTextOfLatestToast());
		AlertDialog offer = dialog();
		assertEquals("发现新版本1.1，是否立即升级？", message(offer));
		press(offer, DialogInterface.BUTTON_POSITIVE); // 以后再说
		assertFalse(offer.isShowing());
		NotificationManager nm = (NotificationManager) more.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(1));

		// With the server's row lowered to version 1.0 the installed version is current, which
		// gives the up-to-date toast. Clearing the rows next gives the no-version-info dialog.
		server.find("upgrade", "apptype", "gym").set("versionCode", "1", "versionName", "1.0");
		more.findViewById(R.id.more_upgrade).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		server.rows("upgrade").clear();
		more.findViewById(R.id.more_upgrade).performClick();
		assertEquals("没有该应用的版本信息", message(dialog()));
	}

	@Test
	public void recommendOpensTheSmsComposer() throws Exception {
		MoreActivity more = more();
		Intent sms = tap(more, R.id.more_share);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(more.getString(R.string.more_recommand_text), sms.getStringExtra("sms_body"));
	}

	@Test
	public void helpCentreShowsTheHelpPage() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.more_help).performClick();
		MoreHelpActivity help = follow(more, MoreHelpActivity.class);
		assertEquals("帮助中心", text(help, R.id.top_title));
		WebView page = (WebView) help.findViewById(R.id.service_view);
		assertEquals(server.url() + "/service.xhtml", shadowOf(page).getLastLoadedUrl());
		assertTrue(page(shadowOf(page).getLastLoadedUrl()).contains("<h2>帮助中心</h2>"));
		// No real page loads, so the progress callback is called by hand; at 100 the progress bar
		// must be hidden.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, help.findViewById(R.id.service_pb).getVisibility());
	}

	@Test
	public void feedbackIsSentWithTheAccountsEmailAndStored() throws Exception {
		MoreActivity more = more();
		login("zhangsan@example.com", "123456");
		more.findViewById(R.id.more_complain).performClick();
		MoreComplainActivity complain = follow(more, MoreComplainActivity.class);
		assertEquals("意见反馈", text(complain, R.id.top_title));
		// The email is filled in from the logged-in account, and the server stores member 1001
		// with the feedback.
		assertEquals("zhangsan@example.com", text(complain, R.id.more_complain_email));
		((EditText) complain.findViewById(R.id.more_complain_content)).setText("希望增加夜间瑜伽课");
		complain.findViewById(R.id.btn_next).performClick();
		AlertDialog done = dialog();
		assertEquals("发送成功，感谢您的反馈", message(done));
		// The first complain row is the one sent here, with the body, email and member checked one
		// by one.
		Row stored = server.rows("complain").get(0);
		assertEquals("希望增加夜间瑜伽课", stored.val("body"));
		assertEquals("zhangsan@example.com", stored.val("email"));
		assertEquals("1001", stored.val("memberid"));
		// The content box is cleared on success, before the dialog is pressed.
		assertEquals("", text(complain, R.id.more_complain_content));
		press(done, DialogInterface.BUTTON_POSITIVE);
		assertTrue(complain.isFinishing());
	}

	@Test
	public void feedbackNeedsTextAndAGoodEmail() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.more_complain).performClick();
		MoreComplainActivity complain = follow(more, MoreComplainActivity.class);
		EditText email = (EditText) complain.findViewById(R.id.more_complain_email);
		assertEquals("", email.getText().toString());
		complain.findViewById(R.id.btn_next).performClick();
		AlertDialog d = dialog();
		assertEquals("请输入反馈内容", message(d));
		press(d, DialogInterface.BUTTON_POSITIVE);
		((EditText) complain.findViewById(R.id.more_complain_content)).setText("很好用");
		complain.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入邮箱", message(d = dialog()));
		press(d, DialogInterface.BUTTON_POSITIVE);
		email.setText("lisi@example");
		complain.findViewById(R.id.btn_next).performClick();
		assertEquals("邮箱格式不正确", message(d = dialog()));
		assertEquals("", email.getText().toString());
		press(d, DialogInterface.BUTTON_POSITIVE);
		idleFor(100);
		// The idle gives any stray request time to arrive; an empty table shows that none of the
		// three refused attempts sent feedback.
		assertTrue(server.rows("complain").isEmpty());
	}

	@Test
	public void recommendedAppsAreListedAndOpened() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.more_event).performClick();
		MoreAppActivity apps = follow(more, MoreAppActivity.class);
		final ListView lv = (ListView) apps.findViewById(R.id.lvAppList);
		// The server lists two apps. Row 1 is built with getView to read its name, its size and
		// the icon that has loaded.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("健康食谱", ((TextView) row.findViewById(R.id.tvAppName)).getText().toString());
		assertEquals("2.3M", ((TextView) row.findViewById(R.id.tvAppSize)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.imgAppIcon)).getDrawable());
		// Tapping the row views the app file's url on the local server.
		lv.performItemClick(row, 1, 1);
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(server.url() + "/files/app.apk", open.getDataString());
	}

	@Test
	public void aboutUsShowsItsTextsAndRowsDialAndBrowse() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.more_about_us).performClick();
		MoreAboutUsActivity about = follow(more, MoreAboutUsActivity.class);
		assertEquals("版本：1.0", text(about, R.id.versionTxt));
		String intro = text(about, R.id.aboutGewara);
		assertTrue(intro.startsWith("\n\t本应用帮助您查找身边的健身场馆"));
		// The intro joins strings with newline and tab separators; only its start and its last two
		// paragraphs are compared.
		assertTrue(intro.endsWith("\n\n\t" + about.getString(R.string.more_account_us_content4) + "\n\n\t"
				+ about.getString(R.string.more_account_us_content5) + "\n"));
		Intent dial = tap(about, R.id.shTelRl);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-12345678", dial.getDataString());
		assertEquals("tel:400-123-4567", tap(about, R.id.qgTelRl).getDataString());
		Intent site = tap(about, R.id.internetRl);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.fitness-app.example", site.getDataString());
		assertEquals("http://m.fitness-app.example", tap(about, R.id.wapRl).getDataString());
	}

	@Test
	public void termsShowTheirPageAndKeepLinksInside() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.more_service_terms).performClick();
		MoreAboutServiceActivity terms = follow(more, MoreAboutServiceActivity.class);
		WebView page = (WebView) terms.findViewById(R.id.service_view);
		assertEquals(server.url() + "/service.xhtml", shadowOf(page).getLastLoadedUrl());
		assertTrue(page(shadowOf(page).getLastLoadedUrl()).contains("<h2>服务条款</h2>"));
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, terms.findViewById(R.id.service_pb).getVisibility());
		String link = "http://m.fitness-app.example/privacy.xhtml";
		// shouldOverrideUrlLoading returns true and the same view then loads the link, so links
		// open inside the screen.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		assertEquals(link, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aboutMenuOpensAboutUsAndTerms() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getActivityInfo throws NameNotFoundException for a screen that is not declared, so this
		// line checks the manifest before the screen is opened.
		context.getPackageManager().getActivityInfo(new ComponentName(context, MoreAboutGwActivity.class), 0);
		MoreAboutGwActivity gw = open(MoreAboutGwActivity.class, new Intent(context, MoreAboutGwActivity.class));
		assertEquals("关于", text(gw, R.id.top_title));
		assertEquals(MoreAboutUsActivity.class.getName(), className(tap(gw, R.id.more_abount_gw_us)));
		assertEquals(MoreAboutServiceActivity.class.getName(), className(tap(gw, R.id.more_abount_gw_service)));
	}

	@Test
	public void unreachableServerIsReported() throws Exception {
		MoreActivity more = more();
		// With the server stopped, the upgrade check, the app list and the feedback request each
		// fail and show their own failure dialog.
		server.stop();
		more.findViewById(R.id.more_upgrade).performClick();
		AlertDialog d = dialog();
		assertEquals("网络连接失败，是否重试？", message(d));
		press(d, DialogInterface.BUTTON_NEGATIVE);
		more.findViewById(R.id.more_event).performClick();
		follow(more, MoreAppActivity.class);
		// The app list reports its failure with a different message from the upgrade check's retry
		// prompt.
		assertEquals("请求数据失败，请稍候再试", message(d = dialog()));
		press(d, DialogInterface.BUTTON_POSITIVE);
		more.findViewById(R.id.more_complain).performClick();
		MoreComplainActivity complain = follow(more, MoreComplainActivity.class);
		((EditText) complain.findViewById(R.id.more_complain_content)).setText("很好用");
		((EditText) complain.findViewById(R.id.more_complain_email)).setText("lisi@example.com");
		complain.findViewById(R.id.btn_next).performClick();
		assertEquals("网络连接失败，是否重试？", message(dialog()));
	}
}
