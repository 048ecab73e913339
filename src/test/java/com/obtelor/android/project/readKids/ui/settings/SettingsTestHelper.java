/*
 * Shared steps for the settings tests. The dialog and toast waits poll through
 * ServiceTestHelper.waitFor against the latest shadow dialog or toast, so a step can wait for UI
 * that background work posts later. allowClick resets the click throttle that ViewUtils keeps in a
 * static field.
 */
package com.obtelor.android.project.readKids.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.utils.ViewUtils;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;


import static org.robolectric.Shadows.shadowOf;

/** 设置各页测试共用：带设置接口的替代服务器、按对话框按钮、等提示、放开防连点 */
class SettingsTestHelper {

	/**
	 * Forwards straight to ServiceTestHelper.login.
	 */
	static void login(String account, String pwd) {
		ServiceTestHelper.login(account, pwd);
	}

	/** 等到显示着这段话的对话框，按它的按钮 */
	static void press(final String message, int which) {
		ServiceTestHelper.waitFor("dialog " + message, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a null message into the text "null", so only that exact
				// string would match a dialog with no message.
				return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		// Once the wait succeeds, the latest dialog is the matched one; idling then runs the work
		// posted by the click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void ok(String message) {
		press(message, DialogInterface.BUTTON_POSITIVE);
	}

	static void waitForToast(final String text) {
		ServiceTestHelper.waitFor("toast " + text, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Only the newest toast is compared, so an earlier toast with the same text does
				// not count.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** ViewUtils 的上次点击时间跨测试留着，复位后第一下不算连点 */
	static void allowClick() throws Exception {
		// The private static field is reached by reflection, so its name must match exactly.
		Field f = ViewUtils.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		// A negative time puts the last click before any real clock reading, so the next click is
		// not taken as a repeat.
		f.setLong(null, -1000);
	}
}
