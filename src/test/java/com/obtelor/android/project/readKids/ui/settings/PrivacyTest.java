/*
 * Toggles the privacy checkbox in PrivacySettingActivity and checks that the server's
 * SettingsApi.privacy entry and the local PreferencesManager value change together. "1" goes with
 * the unticked (hidden) box and "0" with the ticked (visible) box. allowClick resets the click
 * throttle so that the first click after it counts.
 */
package com.obtelor.android.project.readKids.ui.settings;

import android.app.Activity;
import android.widget.CheckBox;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.service.PreferencesManager;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.ui.PrivacySettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.SettingsApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 隐私：点一下把相反的值发给服务器，服务器确认后勾选框和本地设置才变；连点的第二下不算 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

	@Before
	public void setUp() throws Exception {
		ServiceTestHelper.reset();
		SettingsTestHelper.login("parent2", ServiceTestHelper.PWD);
		// The throttle time carries over between tests, so it is reset before the first click.
		SettingsTestHelper.allowClick();
	}

	@After
	public void tearDown() throws Exception {
		ServiceTestHelper.reset();
	}

	@Test
	public void switchHiddenAndVisible() throws Exception {
		Activity a = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
		final CheckBox box = (CheckBox) a.findViewById(R.id.cb_privacy);
		// parent2 starts visible, with the box ticked.
		assertTrue(box.isChecked());

		box.performClick();
		// The test waits on both the box and the stored value, because the box changes only after
		// the server confirms.
		ServiceTestHelper.waitFor("hidden", () -> "1".equals(PreferencesManager.getInstance().getPrivacySetting()) && !box.isChecked());
		assertEquals("1", SettingsApi.privacy.get("parent2"));
		assertFalse(box.isChecked());

		box.performClick();
		// This click comes right after the last counted one, so it is dropped and the box stays
		// unticked.
		assertFalse(box.isChecked());

		// Resetting the throttle again lets the third click through.
		SettingsTestHelper.allowClick();
		box.performClick();
		ServiceTestHelper.waitFor("visible", () -> "0".equals(PreferencesManager.getInstance().getPrivacySetting()) && box.isChecked());
		assertEquals("0", SettingsApi.privacy.get("parent2"));
		assertTrue(box.isChecked());
	}
}
