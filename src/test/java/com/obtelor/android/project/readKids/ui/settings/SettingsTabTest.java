/*
 * Opens ContactList logged in as office, switches to the settings tab, and checks where each
 * settings row leads and what logout does. setUp clicks child 4 of ll_tabs and idles the main
 * looper so the tab's views exist before the lookups. open clicks a row, checks which class the
 * next started intent targets, and returns that intent so callers can check its extras.
 */
package com.obtelor.android.project.readKids.ui.settings;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.ui.AllSettingFunction;
import com.obtelor.android.project.readKids.ui.ChangedPwdActivity;
import com.obtelor.android.project.readKids.ui.ClearHistroyActivity;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.ui.PrivacySettingActivity;
import com.obtelor.android.project.readKids.ui.SyncHistoryActivity;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设置页签：各行打开对应页面；退出登录确认后断开、清密码、回到不自动登录的登录页 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
	private ContactList host;

	@Before
	public void setUp() throws Exception {
		ServiceTestHelper.reset();
		SettingsTestHelper.login("office", ServiceTestHelper.PWD);
		host = Robolectric.buildActivity(ContactList.class).setup().get();
		((ViewGroup) host.findViewById(R.id.ll_tabs)).getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() throws Exception {
		ServiceTestHelper.reset();
	}

	@Test
	public void rowsOpenTheirScreens() {
		assertEquals(ZHGUtils.getVersionName(host), ((TextView) host.findViewById(R.id.txt_app_version)).getText().toString());
		// The contact row sends type 0 and the notification row sends 1; the default of 9 matches
		// neither, so a missing extra fails.
		assertEquals(0, open(R.id.cotact_linearlayout, AllSettingFunction.class).getByteExtra(AllSettingFunction.INTENT_FLAG_TYPE, (byte) 9));
		assertEquals(1, open(R.id.notification_linearlayout, AllSettingFunction.class).getByteExtra(AllSettingFunction.INTENT_FLAG_TYPE, (byte) 9));
		open(R.id.ll_changed_pwd, ChangedPwdActivity.class);
		open(R.id.ll_privacy, PrivacySettingActivity.class);
		open(R.id.ll_clear_histroy, ClearHistroyActivity.class);
		open(R.id.ll_synchistory, SyncHistoryActivity.class);
	}

	@Test
	public void logoutReturnsToLogin() {
		host.findViewById(R.id.tv_login_out).performClick();
		SettingsTestHelper.ok(host.getString(R.string.string_sure_logout));
		Intent login = shadowOf(host).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The default of true makes a missing extra fail; the login screen is told not to log back
		// in.
		assertFalse(login.getBooleanExtra("allowAutoLogin", true));
		assertTrue(host.isFinishing());
		// After logout the connection is closed and both the password and the self JID are
		// emptied.
		assertFalse(ConnectionManager.getInstance().isConnected());
		assertEquals("", AccountManager.getInstance().getLoginPWD());
		assertEquals("", AccountManager.getInstance().getSelfJID());
	}

	private Intent open(int row, Class<?> screen) {
		host.findViewById(row).performClick();
		// Each click queues one started intent, and reading it here consumes that intent.
		Intent it = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}
}
