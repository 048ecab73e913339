/*
 * Seeds alarm rows straight into the app's local SQLite database, then drives the alarm-history
 * dialog through listing, opening a row, deleting a checked row and refreshing. The test expects
 * only rows whose natid matches this test's device, newest first.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.cms.iermu.baidu.push.AlarmActivity;
import com.cms.iermu.database.WebCamCamerasDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 本地库里的报警记录：列出、打开一条、删除选中、刷新 */
@RunWith(RobolectricTestRunner.class)
public class AlarmHistoryTest extends CamBase {
	/**
	 * Second handle on the database the dialog reads, so rows can be added while the dialog is
	 * open.
	 */
	SQLiteDatabase db;

	/**
	 * Every row gets the same room and event text; only the time and device id vary.
	 */
	void alarm(String time, String natid) {
		db.execSQL("insert into " + WebCamCamerasDb.TABLE_ALM_INFO + " (alm_time, dvr_name, alm_event, natid) values (?, ?, ?, ?)",
				new Object[]{time, "客厅", "移动侦测", natid});
	}

	@Test
	public void listOpenDeleteSelectedAndRefresh() {
		WebCamCamerasDb cams = new WebCamCamerasDb(c);
		cams.open();		// 建表
		cams.close();
		db = c.openOrCreateDatabase("webcam_cameras.db", 0, null);
		alarm("2015-06-01 10:00:00", dev);
		alarm("2015-06-02 09:30:00", dev);
		alarm("2015-06-03 08:00:00", "1");		// 别的设备
		cmsMenu.viewAlminfo(c, dev);
		final AlertDialog d = dialog("报警推送");
		ListView l = view(d, "lstAlminfo");
		// Two of the three rows carry dev and the third carries "1", so a count of 2 shows the
		// list is filtered by device. Row 0 holds the June 2 alarm, so the order is newest first.
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("1、2015-06-02 09:30:00", rowText(l, 0));
		// Position 1 is the older June 1 alarm, whose time, event and room must arrive as extras.
		l.performItemClick(null, 1, 1);
		Intent it = shadowOf(c).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2015-06-01 10:00:00 移动侦测 客厅", it.getStringExtra("alarmtime") + " " + it.getStringExtra("type") + " " + it.getStringExtra("dvrname"));
		rowCheck(l, 1).setChecked(true);
		click(d, "删除");
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("1、2015-06-02 09:30:00", rowText(l, 0));
		// The June 4 row is added directly, so it only shows up after Refresh, at the top.
		alarm("2015-06-04 07:00:00", dev);
		click(d, "刷新");
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("1、2015-06-04 07:00:00", rowText(l, 0));
		d.dismiss();		// 关掉时 viewAlminfo 关它的库
		await(() -> !d.isShowing());
		db.close();
	}
}
