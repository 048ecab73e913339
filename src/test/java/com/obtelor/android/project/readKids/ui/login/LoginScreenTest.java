/*
 * Robolectric tests of the login screen, run against the test server that ServiceTestHelper
 * provides. setUp clears helper state, checks that the app's launcher intent points at
 * LoginActivity and builds that activity. clickLogin fills in the fields and builds the LoginAnim
 * screen that login started. It waits until that screen finishes or an UpdateDialog shows, then
 * hands the result back to LoginActivity, so the next started activity shows how login ended. Each
 * test reads its outcome from Robolectric's queues of started activities and services and from the
 * latest toast or dialog. tearDown puts the shared update flag back and resets again.
 */
package com.obtelor.android.project.readKids.ui.login;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.service.*;
import com.obtelor.android.project.readKids.ui.*;
import com.obtelor.android.project.readKids.view.UpdateDialog;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 登录页：启动即登录页、空输入、密码对/错、服务器提示更新后下载安装包、被挤下线回到登录页 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
	/**
	 * Robolectric's application; shadowOf(app) records activities and services started from any
	 * context, which several tests read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		ServiceTestHelper.reset();
		ServiceTestHelper.server();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Guards the premise of every test: launching the app lands on this login screen.
		assertEquals(LoginActivity.class.getName(), main.getComponent().getClassName());
		login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// offeredUpdateDownloadsTheApk sets this flag on the shared server seed. If it stayed "1",
		// a later clickLogin would stop at the update dialog instead of finishing LoginAnim.
		ServiceTestHelper.server().seed.config.updateFlag = "0";
		ServiceTestHelper.reset();
	}

	/**
	 * Fills both fields and clicks without waiting; validation of empty input happens inside the
	 * click, so its toast can be checked right after.
	 */
	private void type(String account, String pwd) {
		((EditText) login.findViewById(R.id.account_username)).setText(account);
		((EditText) login.findViewById(R.id.account_password)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** 填账号密码点登录，跑起LoginAnim，等它结束（或弹出更新框） */
	private void clickLogin(String account, String pwd) {
		type(account, pwd);
		// Pops the intent LoginActivity started, which is expected to be LoginAnim, so it can be
		// built by hand.
		Intent anim = shadowOf(login).getNextStartedActivity();
		LoginAnim a = Robolectric.buildActivity(LoginAnim.class, anim).setup().get();
		// Either condition ends the wait: an offered update shows the dialog while LoginAnim is
		// still running.
		ServiceTestHelper.waitFor("login anim", () -> a.isFinishing() || ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		// Only a finished LoginAnim has a result; receiveResult delivers it to LoginActivity as if
		// the screen had returned.
		if (a.isFinishing())
			shadowOf(login).receiveResult(anim, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	@Test
	public void emptyAccountOrPasswordIsRefused() {
		// Two cases, an empty password and an empty account; each must toast the input error and
		// start nothing.
		for (String[] in : new String[][] { { "teacher1", "" }, { "", "123456" } }) {
			type(in[0], in[1]);
			assertEquals(login.getString(R.string.login_input_error), ShadowToast.getTextOfLatestToast());
			// Null means the click did not start LoginAnim.
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void rightPasswordOpensContactList() {
		clickLogin("teacher1", ServiceTestHelper.PWD);
		assertEquals(ContactList.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordStaysWithTheServersMessage() {
		clickLogin("teacher1", "654321");
		// The toast carries the server's own wrong-credentials text rather than a local string
		// resource.
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void offeredUpdateDownloadsTheApk() throws Exception {
		// Set before logging in, so the server offers an update during this login.
		ServiceTestHelper.server().seed.config.updateFlag = "1";
		clickLogin("teacher1", ServiceTestHelper.PWD);
		UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
		assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString());
		// Drains services started during login, so the next getNextStartedService is the one the
		// OK click starts.
		while (shadowOf(app).getNextStartedService() != null)
			;
		dialog.findViewById(R.id.umeng_update_id_ok).performClick();
		// Runs the work posted by the click before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(APKDownloadService.class.getName(), download.getComponent().getClassName());
		// Robolectric does not run started services by itself; the service is created and given
		// one start command (flags 0, startId 1).
		Robolectric.buildService(APKDownloadService.class, download).create().startCommand(0, 1);
		// peek leaves the intent queued, so the next line can still take it.
		ServiceTestHelper.waitFor("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The bytes served at the download URL must equal the file the installer intent points at.
		try (InputStream in = new URL(download.getStringExtra(APKDownloadService.DOWNLOAD_URL)).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		}
	}

	@Test
	public void loginElsewhereShowsTheLoginScreenWithItsMessage() throws Exception {
		// teacher1 logs in through the app; a second client for the same account then connects,
		// which is what forces the app's session out.
		ServiceTestHelper.login("teacher1", ServiceTestHelper.PWD);
		XMPPConnection other = ServiceTestHelper.client("teacher1");
		try {
			// The app starts an activity when it is forced out; the intent is taken from the queue
			// and built as a new LoginActivity.
			ServiceTestHelper.waitFor("forced out", () -> shadowOf(app).peekNextStartedActivity() != null);
			Intent intent = shadowOf(app).getNextStartedActivity();
			LoginActivity again = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			// The new login screen shows the conflict message in a dialog and keeps the saved
			// password in its field.
			assertEquals(again.getString(R.string.string_conflict_info), shadowOf(dialog).getMessage().toString());
			assertEquals(ServiceTestHelper.PWD, ((EditText) again.findViewById(R.id.account_password)).getText().toString());
			// 不再自动登录
			assertNull(shadowOf(again).getNextStartedActivity());
		} finally {
			// Runs even when an assertion fails, so the second session does not stay connected for
			// the next test.
			ServiceTestHelper.disconnect(other);
		}
	}
}
