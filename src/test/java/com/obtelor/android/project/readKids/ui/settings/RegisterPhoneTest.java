/*
 * Follows phone registration from the login screen's register button into RegisterPhoneActivity.
 * It runs the 60-second captcha countdown, a wrong captcha that is refused, and a correct one with
 * an invite code. The test reads the stub server's captcha for the number through
 * SettingsApi.captcha. The created user shows up in the server seed, and its password must appear
 * in the success dialog. The main looper clock is advanced by hand, so the countdown finishes at
 * once.
 */
package com.obtelor.android.project.readKids.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.ui.RegisterPhoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.ReplacementServer;
import stubserver.SettingsApi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 手机注册：从登录页进来，要验证码（60秒倒计时），验证码错被服务器拒绝，对了就注册并把账号密码交给登录页 */
@RunWith(RobolectricTestRunner.class)
public class RegisterPhoneTest {

	@Before
	public void setUp() throws Exception {
		ServiceTestHelper.reset();
	}

	@After
	public void tearDown() throws Exception {
		ServiceTestHelper.reset();
		// register_result is static, so it is reset for later tests.
		LoginActivity.register_result = LoginActivity.exception_value;
	}

	@Test
	public void registerWithCaptchaAndInviteCode() throws Exception {
		final ReplacementServer server = ServiceTestHelper.server();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_register_common).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterPhoneActivity.class.getName(), next.getComponent().getClassName());

		// The intent captured from the login screen becomes this activity's launch intent.
		Activity a = Robolectric.buildActivity(RegisterPhoneActivity.class, next).setup().get();
		// "139" plus the last eight digits of nanoTime, zero-padded, gives an 11-digit number that
		// changes each run; for example, a remainder of 1234 gives 13900001234.
		final String mobile = String.format("139%08d", System.nanoTime() % 100000000);
		text(a, R.id.phoneNumber, mobile);
		final TextView getcode = (TextView) a.findViewById(R.id.getcode);
		getcode.performClick();
		// The confirm dialog quotes the number being sent.
		SettingsTestHelper.ok(a.getString(R.string.register_center_info, mobile));
		// The button becomes disabled once the captcha request has gone out.
		ServiceTestHelper.waitFor("captcha sent", () -> !getcode.isEnabled());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second in, the label shows 59 seconds left.
		assertEquals("(59秒后)" + a.getString(R.string.register_send_replay), getcode.getText().toString());
		// Sixty more seconds take the countdown past zero, restoring the send label and
		// re-enabling the button.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(a.getString(R.string.register_send), getcode.getText().toString());
		assertTrue(getcode.isEnabled());

		String code = SettingsApi.captcha(mobile);
		// Keeps the first five characters and changes the sixth, so '0' becomes '1' and anything
		// else becomes '0'; for example, 123450 becomes 123451, which is always wrong by one
		// character.
		text(a, R.id.register_code, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
		text(a, R.id.et_register_invitecode, "teacher1");
		a.findViewById(R.id.head_right_btn).performClick();
		// The progress dialog closes once the server refuses.
		ServiceTestHelper.waitFor("refused", () -> !ShadowDialog.getLatestDialog().isShowing());
		SettingsTestHelper.waitForToast("验证码错误");

		text(a, R.id.register_code, code);
		a.findViewById(R.id.head_right_btn).performClick();
		// The seed gains a user keyed by the mobile number once registration succeeds.
		ServiceTestHelper.waitFor("registered", () -> server.seed.user(mobile) != null);
		String pwd = server.seed.user(mobile).pwd;
		SettingsTestHelper.ok("注册成功，账号：" + mobile + "，密码：" + pwd);
		// The account and password are handed to the login screen through AccountManager and the
		// static register_result.
		assertEquals(mobile, AccountManager.getInstance().getLoginName());
		assertEquals(pwd, AccountManager.getInstance().getLoginPWD());
		assertEquals(LoginActivity.register_finish, LoginActivity.register_result);
		assertTrue(a.isFinishing());
	}

	private static void text(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
