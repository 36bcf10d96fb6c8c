/*
 * Checks posting a wala from the composer that 我的哇啦's 发表 tab opens: an empty post, a post with a
 * camera photo, and a post synced to Sina after authorisation in the sync settings. Posts land on
 * the test server, whose comment row records in platform which services the wala was sent to. The
 * Sina sync is read from OAuthService.pushed, a static list of arrays holding the service, the
 * parameter map and the token of each push. The first test then follows the new wala into its
 * detail and its full-size picture.
 */
package com.fenmerix.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cangol.oauth1.OAuthService;
import com.cangol.oauth1.OAuthToken;
import com.cangol.oauth1.SinaOAuthService;
import com.fenmerix.R;
import com.fenmerix.more.AuthorizeActivity;
import com.fenmerix.usercenter.SyncSettingActivity;

public class SendWalaActivityTest extends WalaTestCase {

	/** 我的哇啦's 发表 tab, and the composer its post button opens. */
	private SendWalaActivity compose(AboutWalasActivity walas) throws Exception {
		walas.findViewById(R.id.about_wala_top_txt).performClick();
		choose(R.id.my_wala);
		((TabHost) walas.findViewById(R.id.tabHost)).setCurrentTab(2);
		walas.findViewById(R.id.send_wala_btn).performClick();
		SendWalaActivity send = follow(walas, SendWalaActivity.class);
		// Half a second passes before the composer is handed back to the test.
		Thread.sleep(500);
		return send;
	}

	/**
	 * A blank text is refused; a photo from the camera goes with the post (synced nowhere, as sync is
	 * off), which then leads my walas;
	 * its detail shows the picture, served by the server, and opens it full size.
	 */
	@Test
	public void postWithPhotoLeadsMyWalasAndItsPictureOpensBig() throws Exception {
		// The camera path needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("zhangsan@example.com", "123456");
		AboutWalasActivity walas = walas();
		final SendWalaActivity send = compose(walas);
		assertEquals("发表哇啦", text(send, R.id.top_title));
		// Posting with no text is refused with a toast, and nothing is sent.
		send.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		send.findViewById(R.id.send_wala_camera).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// Item 0 of the photo menu starts image capture for a result, and EXTRA_OUTPUT names the
		// file the photo is to be written to.
		IntentForResult camera = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		// The test stands in for the camera: it copies a PNG to that path and then reports
		// RESULT_OK with no data, so the composer's photo is whatever sits at the output path.
		Files.copy(new File("stubs/apiserver/files/red.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(send).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, send.findViewById(R.id.send_wala_pic).getVisibility());
		((EditText) send.findViewById(R.id.send_wala_content)).setText("练完腿了，上图");
		send.findViewById(R.id.btn_next).performClick();
		waitFor(() -> send.isFinishing());
		finished(walas, send);
		// With sync off, both services are recorded as 0 in the platform field.
		assertEquals("{\"sina\":\"0\",\"qq\":\"0\"}", server.find("comment", "body", "练完腿了，上图").val("platform")); // sync off

		final ListView mine = (ListView) walas.findViewById(R.id.mywala_listView);
		// 我的哇啦 had four walas, so five means the post arrived, and row 0 shows it as the newest.
		waitFor(() -> mine.getAdapter().getCount() == 5);
		View first = row(mine, 0);
		assertEquals("练完腿了，上图", text(first, R.id.comment_item2_info));
		assertEquals(View.VISIBLE, first.findViewById(R.id.comment_item2_pic).getVisibility());
		mine.performItemClick(first, 1, 1);
		final WalaDetailActivity detail = follow(walas, WalaDetailActivity.class);
		// The detail screen loads its picture after it opens, so the image is waited for before
		// the click.
		waitFor(() -> detail.findViewById(R.id.wala_detail_image).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.wala_detail_image).performClick();
		final ShowBigImageActivity big = follow(detail, ShowBigImageActivity.class);
		assertTrue(big.getIntent().getStringExtra("imgpath").endsWith(".jpg"));
		waitFor(() -> big.findViewById(R.id.pic).getVisibility() == View.VISIBLE);
		// img_no stays hidden once the picture has loaded from the server.
		assertEquals(View.GONE, big.findViewById(R.id.img_no).getVisibility());
	}

	/** Sync switched on through Sina's authorisation sends the wala to Sina as the authorised user. */
	@Test
	public void syncedWalaGoesToSinaAsTheAuthorisedUser() throws Exception {
		// pushed is static, so it is cleared first to keep entries from earlier tests from
		// counting.
		OAuthService.pushed.clear();
		login("zhangsan@example.com", "123456");
		SendWalaActivity send = compose(walas());
		send.findViewById(R.id.cb_sync).performClick();
		SyncSettingActivity sync = follow(send, SyncSettingActivity.class);
		// checkBox1 in the sync settings starts Sina's authorisation screen.
		sync.findViewById(R.id.checkBox1).performClick();
		final AuthorizeActivity authorize = follow(sync, AuthorizeActivity.class);
		final WebView page = (WebView) authorize.findViewById(R.id.authorize);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The token is read back from the loaded URL and returned in the callback with verifier
		// v42, which makes the pushing token's user id uid_v42.
		String token = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("oauth_token");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"snsoauth://callback?oauth_token=" + token + "&oauth_verifier=v42");
		waitFor(() -> authorize.isFinishing());

		((EditText) send.findViewById(R.id.send_wala_content)).setText("今天练了一小时");
		send.findViewById(R.id.btn_next).performClick();
		// The push to Sina happens after the post, off the test's thread, so the test waits for
		// the first entry.
		waitFor(() -> !OAuthService.pushed.isEmpty());
		Object[] push = OAuthService.pushed.get(0);
		assertTrue(push[0] instanceof SinaOAuthService);
		// The status sent to Sina puts a fixed lead-in before the typed text.
		assertEquals("我的娱乐革命就是在 @示例账号  “哇啦一下”：今天练了一小时", ((HashMap<?, ?>) push[1]).get("status"));
		assertEquals("uid_v42", ((OAuthToken) push[2]).getUserId());
	}
}
