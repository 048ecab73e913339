/*
 * Exercises cmsMenu's cloud features against the local test server: changing a device's share
 * state, granting and revoking viewing rights, a viewer dropping a shared device, and listing the
 * owner's uploaded clips. Share changes are checked two ways: through the message the caller's
 * Handler gets, and through the device record read back from the server. Clips are put on the
 * server with a hand-built multipart upload before the clip list is opened.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.cmsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 云端：分享、授权管理、删除别人授权的设备、我的录像 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends CamBase {

	@Test
	public void sharePublicPrivateAndCancel() throws Exception {
		// Each call starts from the state the previous one left. For example, now "0" expects
		// share_dev_cancel to be checked, picks public, and the server then reports share 1;
		// private gives 2 and cancel gives 0.
		share("0", "share_dev_cancel", "share_dev_pub", "设备客厅, 已公开分享");
		assertEquals(1, meta().getInt("share"));
		share("1", "share_dev_pub", "share_dev_private", "设备客厅, 已私密分享");
		assertEquals(2, meta().getInt("share"));
		share("2", "share_dev_private", "share_dev_cancel", "设备客厅, 已取消分享");
		assertEquals(0, meta().getInt("share"));
	}

	void share(String now, String shown, String choice, String tip) {
		// Cleared so that got.get(0) is this change's message.
		got.clear();
		cmsMenu.setDevShare(c, dev, token, now, h, "客厅");
		AlertDialog d = dialog("客厅");
		assertTrue(((RadioButton) view(d, shown)).isChecked());
		((RadioButton) view(d, choice)).setChecked(true);
		ok(d);
		await(() -> got.size() == 1);
		assertEquals(tip, got.get(0).obj);
	}

	/** 替代云端记下的这台设备 */
	JSONObject meta() throws Exception {
		URL url = new URL(pcs.m_strBaseUrl + "rest/2.0/pcs/device?method=meta&access_token=" + token + "&deviceid=" + dev);
		// With the "\\A" delimiter the scanner returns the whole response body as one token.
		return new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next());
	}

	@Test
	public void grantAddListDeleteAndViewerDrops() {
		// Masking hashCode with 0x7fffffff gives a non-negative value, built the way the existing
		// comment says the server derives a uk.
		String viewer = "token-viewer", viewerUk = Long.toString(viewer.hashCode() & 0x7fffffffL);		// 替代云端给这个用户的 uk
		cmsMenu.showGrantManage(c, "客厅", dev, token);
		ListView menu = one(dialog("客厅"), ListView.class);
		// Menu row 1 opens the grant dialog. Pressing OK with empty fields only shows a prompt for
		// the user id; row 0 lists current grants.
		menu.performItemClick(null, 1, 1);
		ok(dialog("客厅"));
		toast("请输入用户ID");
		grant(menu, viewerUk, "奶奶");
		grant(menu, "1001", "爷爷");
		menu.performItemClick(null, 0, 0);
		AlertDialog l = dialog("客厅");
		ListView users = view(l, "lstAlminfo");
		assertEquals("1、奶奶", rowText(users, 0));
		assertEquals("2、爷爷", rowText(users, 1));
		// Deleting row 1 removes the grant for "1001". The viewer's grant is removed separately
		// when the viewer drops the device, so the final list is empty.
		rowCheck(users, 1).setChecked(true);
		click(l, "删除");
		toast("已删除授权");
		cmsMenu.showDropAuthcam(c, "客厅", dev, viewer);		// 奶奶不再看这台
		// This confirmation is titled with the app's app_name string.
		ok(dialog(c.getString(cmsUtils.getRes(c, "app_name", "string"))));
		toast("已删除授权设备");
		menu.performItemClick(null, 0, 0);
		assertEquals(0, ((ListView) view(dialog("客厅"), "lstAlminfo")).getAdapter().getCount());
	}

	void grant(ListView menu, String uk, String name) {
		menu.performItemClick(null, 1, 1);
		AlertDialog g = dialog("客厅");
		((EditText) view(g, "cms_grant_uk")).setText(uk);
		((EditText) view(g, "cms_grant_name")).setText(name);
		ok(g);
		toast("授权成功");
	}

	@Test
	public void myClipsNewestFirst() throws Exception {
		upload("clip1.mp4");
		upload("clip2.mp4");
		cmsMenu.showMyclip(c, token, new Point(1080, 1920));
		// The clip list is inside a popup window and its adapter is set only once loading
		// finishes, hence the wait.
		final ListView l = views(shadowOf(c.getApplication()).getLatestPopupWindow().getContentView(), ListView.class).get(0);
		await(() -> l.getAdapter() != null);
		// The ListView wraps its adapter to hold header views, so the wrapped adapter is unwrapped
		// to count clips only.
		ListAdapter clips = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		assertEquals(2, clips.getCount());
		View row = clips.getView(0, null, l);
		// clip2 was uploaded last and shows first.
		assertEquals("clip2.mp4", ((TextView) row.findViewById(cmsUtils.getRes(c, "text", "id"))).getText().toString());
		// Each upload is 10 bytes, and the size tip still reads 1KB.
		assertTrue(((TextView) row.findViewById(cmsUtils.getRes(c, "text_tip", "id"))).getText().toString().endsWith("  1KB"));
		l.performItemClick(row, 1, 0);
		toast("请先安装百度网盘");
		// A user with no uploads gets a tip text instead of a list.
		cmsMenu.showMyclip(c, "token-viewer", new Point(1080, 1920));		// 没有录像的用户
		final TextView tip = views(shadowOf(c.getApplication()).getLatestPopupWindow().getContentView(), TextView.class).get(0);
		await(() -> "没有录像片段".equals(tip.getText().toString()));
	}

	void upload(String name) throws Exception {
		// One multipart part with boundary b0 carries 10 zero bytes under the given file name; the
		// server must answer 200.
		HttpURLConnection conn = (HttpURLConnection) new URL(pcs.m_strBaseUrl + "rest/2.0/pcs/file?method=upload&access_token=" + token).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		OutputStream o = conn.getOutputStream();
		o.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes());
		o.write(new byte[10]);
		o.write("\r\n--b0--\r\n".getBytes());
		assertEquals(200, conn.getResponseCode());
	}
}
