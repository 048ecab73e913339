/*
 * Checks that a login attempt with an empty account name never reaches the server: the only
 * recorded event is an error with empty text, and the application reports no connection.
 * ServiceTestHelper.reset runs before and after the test, so no login state carries over between
 * tests.
 */
package com.obtelor.android.project.readKids.service.login;

import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** 经BeemService和ConnectionManager登录替代服务器：空账号不发出（密码对、错和被挤下线经登录页走，见LoginScreenTest） */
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
	public void emptyAccountIsNeverSent() {
		// 服务器对任何错误账号都答“账号或密码错误”；空消息说明请求没有发出
		ServiceTestHelper.Events events = ServiceTestHelper.login("", ServiceTestHelper.PWD);
		// An empty message after "error:" is what tells this case apart from a request the server
		// rejected.
		assertEquals(Arrays.asList("error:"), events.list);
		assertFalse(BeemApplication.getContext().isConnected());
	}
}
