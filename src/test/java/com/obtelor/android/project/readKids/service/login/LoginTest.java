package com.obtelor.android.project.readKids.service.login;

import android.content.Intent;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.ui.LoginActivity;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 经BeemService和ConnectionManager登录替代服务器：密码对、密码错、空账号、同账号在别处登录被挤下线 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		ServiceTestHelper.reset();
	}

	@After
	public void tearDown() throws Exception {
		ServiceTestHelper.reset();
	}

	@Test
	public void rightPasswordAuthorizesAndSetsConnectedFlags() {
		ServiceTestHelper.Events events = ServiceTestHelper.login("teacher1", ServiceTestHelper.PWD);
		assertEquals(Arrays.asList("authorized"), events.list);
		assertTrue(BeemApplication.getContext().isConnected());
		assertTrue(BeemService.hasBeemLoginSuccessed);
		assertTrue(ConnectionManager.getInstance().isConnected());
		assertEquals("teacher1@zhg.local", AccountManager.getInstance().getSelfJID());
	}

	@Test
	public void wrongPasswordGivesTheServersMessage() {
		ServiceTestHelper.Events events = ServiceTestHelper.login("teacher1", "654321");
		assertEquals(Arrays.asList("error:账号或密码错误"), events.list);
		assertFalse(BeemApplication.getContext().isConnected());
		assertFalse(BeemService.hasBeemLoginSuccessed);
	}

	@Test
	public void emptyAccountIsNeverSent() {
		// 服务器对任何错误账号都答“账号或密码错误”；空消息说明请求没有发出
		ServiceTestHelper.Events events = ServiceTestHelper.login("", ServiceTestHelper.PWD);
		assertEquals(Arrays.asList("error:"), events.list);
		assertFalse(BeemApplication.getContext().isConnected());
	}

	@Test
	public void loginElsewhereForcesLogoutToLoginActivity() throws Exception {
		ServiceTestHelper.login("teacher1", ServiceTestHelper.PWD);
		XMPPConnection other = ServiceTestHelper.client("teacher1");
		try {
			final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
			ServiceTestHelper.waitFor("LoginActivity started", new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return app.peekNextStartedActivity() != null;
				}
			});
			Intent intent = app.getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(4097, intent.getIntExtra("account_confict_key", -1));
			assertEquals(R.string.string_conflict_info, intent.getIntExtra("ERROR_MSG", -1));
			assertEquals("", AccountManager.getInstance().getLoginPWD());
			assertEquals(ServiceTestHelper.PWD, AccountManager.getInstance().getLoginPWDBAK());
			assertEquals("", AccountManager.getInstance().getSelfJID());
			assertFalse(BeemApplication.getContext().isConnected());
		} finally {
			ServiceTestHelper.disconnect(other);
		}
	}
}
