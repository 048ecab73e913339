/*
 * Each test opens a cmsMenu settings dialog over the connected channel, changes its controls,
 * saves, and then reopens the dialog to check the new value. Covered areas: recording and LED
 * switches, power and reboot, video bitrate and its limit, picture orientation, infrared, alarm
 * push, motion detection, email, scheduled tasks and work days, version and firmware update, AP
 * mode, and factory reset. Some tests enter values that must be rejected without a write. A few
 * use read() on raw parameter blocks to confirm what actually reached the device.
 */
package com.cms.iermu.cms;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.cms.iermu.baidu.DevSettingWebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设备参数：读出显示，修改后写入设备，再读一次看到新值 */
@RunWith(RobolectricTestRunner.class)
public class DevParamsTest extends CamBase {

	@Test
	public void recordingAndLed() {
		// The two switches are independent: both are turned off, then each is reread as off.
		cmsMenu.getRecOnOff(c, ctrl, dev, stream, token);
		AlertDialog d = dialog("录像设置");
		one(d, Switch.class).setChecked(false);
		okSaved(d);
		cmsMenu.getLedOnOff(c, ctrl, dev, stream, token);
		d = dialog("指示灯设置");
		one(d, Switch.class).setChecked(false);
		okSaved(d);
		cmsMenu.getRecOnOff(c, ctrl, dev, stream, token);
		assertFalse(one(dialog("录像设置"), Switch.class).isChecked());
		cmsMenu.getLedOnOff(c, ctrl, dev, stream, token);
		assertFalse(one(dialog("指示灯设置"), Switch.class).isChecked());
	}

	@Test
	public void powerRebootAndPowerSchedule() {
		cmsMenu.getDevOnOff(c, ctrl, dev, stream, token, null, h);
		AlertDialog d = dialog("设备开关机");
		one(d, Switch.class).setChecked(false);
		okSaved(d);
		assertEquals(2, got.get(0).what);		// 调用方刷新设备列表
		cmsMenu.getDevOnOff(c, ctrl, dev, stream, token, null, h);
		d = dialog("设备开关机");
		assertFalse(one(d, Switch.class).isChecked());
		// The schedule button on the power dialog opens the task-schedule dialog; the reboot
		// button only raises a toast.
		click(d, "定时开机");
		dialog("定时任务");
		click(d, "重启设备");
		toast("设备正在重启，请稍候");
	}

	@Test
	public void codecStreamLimitDirectionAndInfrared() {
		cmsMenu.getCodecParams(c, ctrl, dev, stream, token);
		AlertDialog d = dialog("视频设置");
		// 501 is just over the 50 to 500 range, so OK only shows a toast and the dialog is opened
		// again. The lower bound, 50, is then accepted.
		one(d, EditText.class).setText("501");
		ok(d);
		toast("码流范围为 50～500");		// 不写入
		cmsMenu.getCodecParams(c, ctrl, dev, stream, token);
		d = dialog("视频设置");
		one(d, EditText.class).setText("50");
		one(d, Switch.class).setChecked(false);
		okSaved(d);
		cmsMenu.getCodecParams(c, ctrl, dev, stream, token);
		d = dialog("视频设置");
		assertFalse(one(d, Switch.class).isChecked());
		assertEquals("50", one(d, EditText.class).getText().toString());
		// "Default" only resets the field to 400; nothing is saved.
		click(d, "默认");
		assertEquals("400", one(d, EditText.class).getText().toString());

		click(d, "限制码流");
		AlertDialog l = dialog("限制码流");
		// 800 is saved and read back from the limit dialog even though it is above the 500 bitrate
		// bound, so the two inputs are checked separately.
		one(l, EditText.class).setText("800");
		okSaved(l);
		click(d, "限制码流");
		assertEquals("800", one(dialog("限制码流"), EditText.class).getText().toString());

		click(d, "画面方向");
		AlertDialog v = dialog("画面方向");
		// Picks the second orientation option; after reopening it must be the only one of the
		// first two that is checked.
		all(v, RadioButton.class).get(1).setChecked(true);
		okSaved(v);
		click(d, "画面方向");
		List<RadioButton> rb = all(dialog("画面方向"), RadioButton.class);
		assertTrue(!rb.get(0).isChecked() && rb.get(1).isChecked());

		cmsMenu.getInfraredParams(c, ctrl, dev, stream, token);
		d = dialog("夜视设置");
		rb = all(d, RadioButton.class);		// 室内 室外 | 自动 关闭红外 开启红外
		rb.get(1).setChecked(true);
		// Picks outdoor and infrared on; the reread also checks that auto is no longer selected.
		rb.get(4).setChecked(true);
		okSaved(d);
		cmsMenu.getInfraredParams(c, ctrl, dev, stream, token);
		rb = all(dialog("夜视设置"), RadioButton.class);
		assertTrue(!rb.get(0).isChecked() && rb.get(1).isChecked() && !rb.get(2).isChecked() && rb.get(4).isChecked());
	}

	@Test
	public void alarmPushOnAndOff() throws Exception {
		// Grants phone-state access and sets a subscriber id, so the app can read this phone's SIM
		// identity when it registers for push.
		shadowOf(c.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(c.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");		// 本机的 SIM 卡
		// Turns push on, then off. Each pass expects the switch to show the opposite of the value
		// about to be set, so the first pass also shows the default off.
		for (boolean on : new boolean[] {true, false}) {
			cmsMenu.getPushParams(c, ctrl, dev, stream, token);
			AlertDialog d = dialog("报警推送");
			final Switch alm = view(d, "enableAlmOn");
			await(() -> alm.getVisibility() == View.VISIBLE);		// 百度推送绑定之后
			assertEquals("推送通道已连接", text(d, "tv_alarm_ch_status"));
			assertEquals(!on, alm.isChecked());
			alm.setChecked(on);
			okSaved(d);		// 本机登记到设备的推送列表（或从中去掉），再设移动侦测
			// Byte 0 of block 43 must be 0x81 after turning on and 0 after turning off.
			assertEquals((byte) (on ? 0x81 : 0), read(43)[0]);
		}
		cmsMenu.getPushParams(c, ctrl, dev, stream, token);
		assertFalse(((Switch) view(dialog("报警推送"), "enableAlmOn")).isChecked());
	}

	@Test
	public void motionAndEmail() throws Exception {
		cmsMenu.getPushParams(c, ctrl, dev, stream, token);
		AlertDialog d = dialog("报警推送");
		click(d, "移动侦测");
		AlertDialog m = dialog("移动侦测");
		Spinner sp = one(m, Spinner.class);
		// The selection is delivered by calling the listener directly with position 2, and
		// reopening must show position 2 selected.
		sp.getOnItemSelectedListener().onItemSelected(sp, null, 2, 2);
		one(m, CheckBox.class).setChecked(true);
		okSaved(m);
		click(d, "移动侦测");
		m = dialog("移动侦测");
		assertEquals(2, one(m, Spinner.class).getSelectedItemPosition());
		assertTrue(one(m, CheckBox.class).isChecked());

		click(m, "邮件设置");
		AlertDialog e = dialog("邮件设置");
		((CheckBox) view(e, "ck_ad")).setChecked(true);
		((EditText) view(e, "cms_email_to")).setText("dad@163.com");		// 发件人、用户名、SMTP 随收件人填好
		((EditText) view(e, "cms_pwd")).setText("secret");
		((EditText) view(e, "cms_mail_port")).setText("465");
		// Only recipient, password and port are typed; the check below expects the sender,
		// username and SMTP fields to be filled from the recipient.
		okSaved(e);
		click(m, "邮件设置");
		e = dialog("邮件设置");
		// Fields are joined in this order: recipient, sender, username, SMTP host, password, port.
		assertEquals("dad@163.com dad@163.com dad@163.com smtp.163.com secret 465", text(e, "cms_email_to") + " " + text(e, "cms_email_send")
				+ " " + text(e, "cms_username") + " " + text(e, "cms_email_smtp") + " " + text(e, "cms_pwd") + " " + text(e, "cms_mail_port"));
	}

	@Test
	public void emailBadPortRejected() throws Exception {
		cmsMenu.getEmailParams(c, ctrl, dev, stream, token);
		AlertDialog e = dialog("邮件设置");
		((EditText) view(e, "cms_mail_port")).setText("abc");
		// "abc" is not a number, so OK only raises an error toast; the device block is read
		// afterwards to show nothing was written.
		ok(e);
		toast("输入有误");		// 不写入：端口仍是 25
		assertEquals(25, read(12)[177]);
	}

	@Test
	public void clearTasksShowsNoTaskTip() {
		cmsMenu.getTaskSchedule(c, ctrl, dev, stream, token);
		AlertDialog d = dialog("定时任务");
		addTask(d, 0, 2);
		// Clearing every task hides the list and shows the no-task tip in its place.
		click(d, "清空");
		assertEquals(View.VISIBLE, view(d, "tvTip").getVisibility());
		assertEquals(View.GONE, view(d, "lstAlminfo").getVisibility());
	}

	@Test
	public void taskSchedule() {
		cmsMenu.getTaskSchedule(c, ctrl, dev, stream, token);
		AlertDialog d = dialog("定时任务");
		addTask(d, 0, 2);		// 每天 录像 08:00-18:00
		addTask(d, 1, 1);		// 工作日 报警
		// The third call repeats the first task's day type and task with overlapping hours, so it
		// is refused. The second has the same hours but a different day type and task, and is
		// accepted.
		addTask(d, 0, 2);		// 同类时段重叠：不加
		toast("时间有误或与其他时段冲突");
		ListView l = view(d, "lstAlminfo");
		assertEquals(2, l.getAdapter().getCount());
		// Newly added tasks start checked.
		assertTrue(rowCheck(l, 0).isChecked() && rowCheck(l, 1).isChecked());
		okSaved(d);
		cmsMenu.getTaskSchedule(c, ctrl, dev, stream, token);
		l = view(dialog("定时任务"), "lstAlminfo");
		// Each row text is the index, the time range, the day type and the task name, with the
		// last two on indented lines.
		assertEquals("1、08:00:00-18:00:00\n      每天\n      定时录像", rowText(l, 0));
		assertEquals("2、08:00:00-18:00:00\n      工作日\n      定时报警", rowText(l, 1));
		assertTrue(rowCheck(l, 0).isChecked() && rowCheck(l, 1).isChecked());
	}

	@Test
	public void workDays() {
		cmsMenu.getTaskSchedule(c, ctrl, dev, stream, token);
		AlertDialog d = dialog("定时任务");
		addTask(d, 0, 2);
		okSaved(d);
		cmsMenu.getTaskSchedule(c, ctrl, dev, stream, token);
		AlertDialog t = workDays(dialog("定时任务"));
		all(t, CheckBox.class).get(0).setChecked(false);		// 周一不上班，周六上班
		all(t, CheckBox.class).get(5).setChecked(true);
		click(t, "保存工作日");
		toast("保存成功");
		cmsMenu.getTaskSchedule(c, ctrl, dev, stream, token);
		d = dialog("定时任务");
		// Saving work days leaves the existing task unchanged.
		assertEquals("1、08:00:00-18:00:00\n      每天\n      定时录像", rowText(view(d, "lstAlminfo"), 0));
		List<CheckBox> days = all(workDays(d), CheckBox.class);
		assertTrue(!days.get(0).isChecked() && days.get(5).isChecked());
	}

	/** 添加时段，日期选工作日，点编辑，显出七个工作日勾选框 */
	AlertDialog workDays(AlertDialog d) {
		// The task editor is opened only to reach the work-day picker and is left open; it is
		// never confirmed.
		click(d, "添加");
		final AlertDialog t = dialog("定时开机");
		((Spinner) view(t, "spDay")).setSelection(1);
		// Day option 1 is work days. The edit button appears only after that selection is handled,
		// so the test waits for it.
		await(() -> view(t, "btnEditFilename").getVisibility() == View.VISIBLE);
		view(t, "btnEditFilename").performClick();
		assertEquals(7, all(t, CheckBox.class).size());
		return t;
	}

	void addTask(AlertDialog d, int day, int task) {
		click(d, "添加");
		final AlertDialog t = dialog("定时开机");
		((Spinner) view(t, "spDay")).setSelection(day);
		((Spinner) view(t, "spTask")).setSelection(task);
		ok(t);
		// Returns once the editor closes. That also happens when a task is refused, as the overlap
		// case in taskSchedule shows.
		await(() -> !t.isShowing());
	}

	@Test
	public void versionDebugInfoAndFirmwareUpdate() {
		cmsMenu.getDevVersion(c, ctrl, dev, stream, token);
		AlertDialog d = dialog("设备信息");
		assertTrue(message(d).startsWith("系统版本：1.05\n编译日期：2015-6-1\n"));
		assertTrue(message(d).endsWith("设备号：" + dev + "\n"));
		// Neutral opens the debug info dialog and negative opens firmware update; confirming the
		// update leads to a second dialog saying the device is upgrading.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(message(dialog("调试信息")).startsWith("系统版本：1.05_1\nWifi SSID：CMS-WIFI\nWi-Fi信号强度：80\n"));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ok(dialog("固件升级"));
		assertEquals("设备正在升级，请稍候", message(dialog("固件升级")));
	}

	@Test
	public void apModeFactoryResetAndUnregister() {
		// Confirming AP mode posts one message to h and starts DevSettingWebPageActivity with the
		// device id and name as extras.
		cmsMenu.toDevApMode(c, ctrl, dev, stream, token, "客厅", null, h, 2);
		AlertDialog d = dialog("客厅");
		assertEquals("将打开设备设置页，请先连接设备的热点", message(d));
		ok(d);
		await(() -> got.size() == 1);
		Intent it = shadowOf(c).getNextStartedActivity();
		assertEquals(DevSettingWebPageActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(dev + " 客厅", it.getStringExtra("NATID") + " " + it.getStringExtra("DEVICE_NAME"));

		cmsMenu.toFactoryMode(c, ctrl, dev, stream, token, "客厅", null, h, 1);		// 云端状态不是 2：只重启
		ok(dialog("客厅"));
		ok(dialog("注销设备"));
		toast("设备正在重启，请稍候");
		cmsMenu.toFactoryMode(c, ctrl, dev, stream, token, "客厅", null, h, 2);
		ok(dialog("客厅"));
		ok(dialog("注销设备"));
		toast("注销成功");
		// got now holds the AP-mode message plus two more, and the last one has what 2.
		assertEquals(3, got.size());
		assertEquals(2, got.get(2).what);
	}
}
