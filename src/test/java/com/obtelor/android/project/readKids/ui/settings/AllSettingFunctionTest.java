/*
 * Drives the settings screen in its contact mode and its notification mode, and checks that each
 * change lands in the default SharedPreferences under the asserted keys. It also checks that the
 * change is still there when the screen is launched again. Each test starts a fresh activity
 * through open, passing the mode byte as the type extra. Text entry in a dialog is confirmed
 * through SettingsTestHelper.ok. The ringtone choice is simulated by feeding results back against
 * the captured picker intent.
 */
package com.obtelor.android.project.readKids.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.ui.AllSettingFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 联系人设置（自动离开、离开留言）和消息提醒（振动、提示音）存进默认设置，再打开时还在 */
@RunWith(RobolectricTestRunner.class)
public class AllSettingFunctionTest {
	/**
	 * The preferences are read after each click, so every assertion sees what the screen has just
	 * written.
	 */
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void contactPreferencesKept() {
		Activity a = open(AllSettingFunction.INTENT_FLAG_CONTACT);
		CheckBox away = (CheckBox) a.findViewById(R.id.away_chk_title_checkbox);
		// On a fresh preference file, auto-away starts ticked.
		assertTrue(away.isChecked());
		a.findViewById(R.id.leaveword_linearlayout).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("上课中，稍后回复");
		// ok finds the dialog by its message text, so this expects the leave-word dialog to carry
		// an empty message.
		SettingsTestHelper.ok("");
		assertEquals("上课中，稍后回复", sp.getString("auto_away_msg", ""));

		away.performClick();
		// The default of true means that a key which was never written fails this check.
		assertFalse(sp.getBoolean("use_auto_away", true));
		// Clearing the latest dialog here means the null check below can only see a dialog opened
		// by the next click.
		ShadowAlertDialog.reset();
		a.findViewById(R.id.leaveword_linearlayout).performClick();
		// With auto-away unticked, the leave-word row opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A second launch reads the stored false, so the setting outlived the first activity.
		assertFalse(((CheckBox) open(AllSettingFunction.INTENT_FLAG_CONTACT).findViewById(R.id.away_chk_title_checkbox)).isChecked());
	}

	@Test
	public void notificationPreferencesKept() {
		Activity a = open(AllSettingFunction.INTENT_FLAG_NOTIFY);
		CheckBox vibrate = (CheckBox) a.findViewById(R.id.notification_preferences);
		// Vibration starts ticked.
		assertTrue(vibrate.isChecked());
		vibrate.performClick();
		assertFalse(sp.getBoolean("notification_vibrate", true));

		a.findViewById(R.id.notification_snd).performClick();
		// The picker is started for a result, and the captured intent is what receiveResult uses
		// to route the reply back to the screen.
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri sound = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		assertEquals(sound.toString(), sp.getString("notification_sound", null));
		// A result without the picked-URI extra is expected to store an empty string rather than
		// drop the key; the null default would expose a dropped key.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent());
		assertEquals("", sp.getString("notification_sound", null));
		assertFalse(((CheckBox) open(AllSettingFunction.INTENT_FLAG_NOTIFY).findViewById(R.id.notification_preferences)).isChecked());
	}

	private static Activity open(byte type) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), AllSettingFunction.class);
		it.putExtra(AllSettingFunction.INTENT_FLAG_TYPE, type);
		// setup takes the activity through create, start and resume, so its views are bound before
		// the test reads them.
		return Robolectric.buildActivity(AllSettingFunction.class, it).setup().get();
	}
}
