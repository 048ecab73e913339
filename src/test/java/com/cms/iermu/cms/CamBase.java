/*
 * Shared base for camera-settings tests under Robolectric. Before each test it points the app's
 * cloud base URL at the local test server, builds a bare Activity and a Handler that records
 * messages, and connects a command channel for a fresh device id. After each test it clears static
 * timer and dialog fields in cmsMenu so one test's state cannot reach the next. Helpers poll the
 * main looper for new dialogs and toasts, search dialog view trees, click buttons by label, read
 * list rows, and send a raw parameter read to the device.
 */
package com.cms.iermu.cms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.cmsUtils;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 摄像机设置的测试底子：替代服务器、一个 Activity、连上的指令通道（每个测试一台新摄像机），等对话框和提示 */
abstract class CamBase {
	/**
	 * Static counter that each new instance bumps; JUnit creates a new instance per test method,
	 * so every test gets its own dev id.
	 */
	static long s_lDev = 0x112233440000L;
	final String token = "token-owner", stream = "stream1", dev = Long.toString(++s_lDev);
	Activity c;
	LiveSenderControl ctrl;
	/** 调用方的 Handler 收到的消息 */
	final List<Message> got = new ArrayList<Message>();
	Handler h;
	/**
	 * Identity set of dialogs already returned by dialog(). A later call with the same title then
	 * waits for a newly shown dialog instead of matching one that is still open.
	 */
	private final Set<Dialog> seen = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());

	@Before
	public void setUpCamera() {
		pcs.m_strBaseUrl = ServiceTestHelper.server().webUrl().replace("zhg/", "");
		c = Robolectric.buildActivity(Activity.class).setup().get();
		h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		ctrl = cmsMenu.getBdCmdChConst(dev, token);
		// Every test assumes this channel is connected, so a nonzero result fails setup.
		assertEquals(0, cmsMenu.connBdCmdCH(ctrl, dev, stream, token));
	}

	@After
	public void resetStatics() {
		// The timer is cancelled before it is dropped, so it can't fire into the next test.
		if (cmsMenu.m_timer != null) cmsMenu.m_timer.cancel();
		cmsMenu.m_timer = null;
		cmsMenu.m_cmsDlg = null;
		cmsMenu.m_cmsConnDlg = null;
	}

	/** 空转主线程，直到 cond 成立（工作线程和服务器的应答陆续投递过来） */
	static void await(BooleanSupplier cond) {
		// Waits under the "camera" label until the condition holds.
		ServiceTestHelper.waitFor("camera", cond);
	}

	/** 等一个新弹出、标题为 title 的对话框 */
	AlertDialog dialog(final String title) {
		final AlertDialog[] d = {null};
		// Each poll scans all shown dialogs. If several unseen dialogs match the title, the last
		// one in the list wins.
		await(() -> {
			for (Dialog x : ShadowDialog.getShownDialogs())
				if (x instanceof AlertDialog && x.isShowing() && !seen.contains(x) && title.equals(String.valueOf(shadowOf((AlertDialog) x).getTitle())))
					d[0] = (AlertDialog) x;
			return d[0] != null;
		});
		seen.add(d[0]);
		return d[0];
	}

	static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	static void toast(final String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing toasts means the next toast() call has to see a freshly shown toast, not this
		// one.
		ShadowToast.reset();
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** 确定后等参数写入设备并存入 flash */
	static void okSaved(AlertDialog d) {
		ok(d);
		toast("保存成功");
	}

	/** 视图树里所有 cls 类型的视图，按出现的先后 */
	static <T> List<T> views(View v, Class<T> cls) {
		// Depth-first walk that puts a view before its children and takes children in index order,
		// so one() returns the first match in that order.
		List<T> l = new ArrayList<T>();
		if (cls.isInstance(v)) l.add(cls.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			l.addAll(views(((ViewGroup) v).getChildAt(i), cls));
		return l;
	}

	static <T> List<T> all(Dialog d, Class<T> cls) {
		return views(d.getWindow().getDecorView(), cls);
	}

	static <T> T one(Dialog d, Class<T> cls) {
		// Throws IndexOutOfBoundsException when the dialog has no view of that type.
		return all(d, cls).get(0);
	}

	/** 点对话框里写着 text 的按钮 */
	static void click(Dialog d, String text) {
		for (Button b : all(d, Button.class))
			if (text.equals(b.getText().toString())) {
				b.performClick();
				return;
			}
		// Reached only when no button's text equals text exactly.
		throw new AssertionError("no button " + text);
	}

	<T extends View> T view(Dialog d, String id) {
		// The id is looked up at runtime from its resource name through cmsUtils.getRes.
		return d.findViewById(cmsUtils.getRes(c, id, "id"));
	}

	String text(Dialog d, String id) {
		return ((TextView) view(d, id)).getText().toString();
	}

	/** 勾选列表（cmsItemAdapter）第 i 行的文字和勾选框 */
	static String rowText(ListView l, int i) {
		// Asks the adapter for a fresh row view (no convertView) and takes its first TextView, so
		// the result reflects the adapter's data rather than a row on screen.
		return views(l.getAdapter().getView(i, null, l), TextView.class).get(0).getText().toString();
	}

	static CheckBox rowCheck(ListView l, int i) {
		return views(l.getAdapter().getView(i, null, l), CheckBox.class).get(0);
	}

	/** 直接读设备的一个参数块（74/sub） */
	byte[] read(int sub) throws Exception {
		cmsCmdStruct cmd = new cmsCmdStruct();
		cmd.cmsMainCmd = 74;
		cmd.cmsSubCmd = (byte) sub;
		final String[] reply = {null};
		// Sends main command 74 with sub as the sub-command; a negative return fails at once. The
		// callback stores the reply JSON, whose "params" hex string becomes the returned bytes.
		assertTrue(cmsMenu.sendCmdViaRtmp(ctrl, cmd, dev, (status, userData, err) -> reply[0] = userData) >= 0);
		await(() -> reply[0] != null);
		return cmsUtils.hexStringToBytes(new JSONObject(reply[0]).getString("params"));
	}
}
