/*
 * Submits rejected inputs to ChangedPwdActivity one rule at a time, then submits a valid change
 * and proves the server took it by logging in again. submit fills the three fields and clicks the
 * button; each outcome is read from the latest toast. setUp logs parent3 in with the shared
 * password. tearDown writes that password back into the server seed so later tests can still log
 * in as parent3.
 */
package com.obtelor.android.project.readKids.ui.settings;

import android.app.Activity;
import android.widget.EditText;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.ChangedPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** 修改密码：原密码要对、两次一致、6到15位；服务器改好后登录要用新密码 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	/**
	 * Seven characters, which is inside 6 to 15.
	 */
	private static final String NEW = "abc123!";

	@Before
	public void setUp() throws Exception {
		ServiceTestHelper.reset();
		SettingsTestHelper.login("parent3", ServiceTestHelper.PWD);
	}

	@After
	public void tearDown() throws Exception {
		ServiceTestHelper.reset();
		// Puts the seed user's password back after the change.
		ServiceTestHelper.server().seed.user("parent3").pwd = ServiceTestHelper.PWD;
	}

	@Test
	public void checksThenServerChangesPassword() throws Exception {
		Activity a = Robolectric.buildActivity(ChangedPwdActivity.class).setup().get();
		// A wrong old password is rejected first.
		submit(a, "654321", NEW, NEW);
		SettingsTestHelper.waitForToast(a.getString(R.string.settings_change_pwd_olderror));
		// The confirm field differs from the new password by one character.
		submit(a, ServiceTestHelper.PWD, NEW, "abc124!");
		SettingsTestHelper.waitForToast(a.getString(R.string.settings_change_pwd_confirmerror));
		// Five characters is one below the minimum.
		submit(a, ServiceTestHelper.PWD, "abc12", "abc12");
		SettingsTestHelper.waitForToast(a.getString(R.string.settings_change_pwd_match));
		// An empty new password gets its own message, separate from the length message.
		submit(a, ServiceTestHelper.PWD, "", "");
		SettingsTestHelper.waitForToast(a.getString(R.string.settings_change_pwd_newerror));

		submit(a, ServiceTestHelper.PWD, NEW, NEW);
		SettingsTestHelper.waitForToast(a.getString(R.string.settings_change_pwd_success));
		// On success the screen finishes, and the session keeps the new password.
		assertEquals(true, a.isFinishing());
		assertEquals(NEW, AccountManager.getInstance().getLoginPWD());

		// Dropping the session makes each login below a fresh attempt against the server.
		ServiceTestHelper.reset();
		// The old password is now refused, and the server's error appears as the only entry.
		assertEquals(Arrays.asList("error:账号或密码错误"), ServiceTestHelper.login("parent3", ServiceTestHelper.PWD).list);
		ServiceTestHelper.reset();
		assertEquals(Arrays.asList("authorized"), ServiceTestHelper.login("parent3", NEW).list);
	}

	private static void submit(Activity a, String old, String pwd, String confirm) {
		((EditText) a.findViewById(R.id.edit_old_pwd)).setText(old);
		((EditText) a.findViewById(R.id.edit_new_pwd)).setText(pwd);
		((EditText) a.findViewById(R.id.edit_confirm_pwd)).setText(confirm);
		a.findViewById(R.id.btn_changed_pwd).performClick();
	}
}
