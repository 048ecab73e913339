/*
 * Shared harness for the notice tests. show builds the main ContactList screen on its notice tab
 * and keeps its controller in the static host. Tests pause host before opening another screen with
 * open and resume it with back. page switches the pager and returns that page's list, found
 * through the fragment's childViews field, and rows turns each list row into a
 * "content|person|state" string for comparison. The waiting helpers poll through
 * ServiceTestHelper.waitFor, tap and menu reset toasts first, and post sends web actions to the
 * test server on behalf of other users.
 */
package com.obtelor.android.project.readKids.ui.notices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.model.tree.TreeDBOperation;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.fragment.NoticeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 通知页测试共用：主界面的通知页签、翻页读行、接住打开的界面、对话框、提示、替别的用户调网页接口 */
@RunWith(RobolectricTestRunner.class)
public abstract class NoticeTestBase {
	/**
	 * Static and replaced by each show call; tests use it only after open or show.
	 */
	static ActivityController<ContactList> host;

	/**
	 * Runs both before and after each test, so no helper state crosses tests.
	 */
	@Before
	@After
	public void resetAll() throws Exception {
		ServiceTestHelper.reset();
	}

	static NoticeFragment open(String account) {
		ServiceTestHelper.login(account, ServiceTestHelper.PWD);
		return show();
	}

	/** 已登录：等组织树，主界面停在通知页签，等列表装好 */
	static NoticeFragment show() {
		waitFor("tree", () -> !TreeDBOperation.getAllContactNodes().isEmpty());
		ServiceTestHelper.bindable();
		// The indexPosition extra of 3 is what makes the main screen start on the notice tab.
		host = Robolectric.buildActivity(ContactList.class, new Intent().putExtra("indexPosition", 3)).setup();
		NoticeFragment f = (NoticeFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.ll_container);
		// Waits until the pager and the received list both have adapters.
		waitFor("notice lists", () -> pager(f).getAdapter() != null && list(f, 1).getAdapter() != null);
		return f;
	}

	/** 回到暂停了的主界面（在后台重读列表，用 await 等结果），翻到 page */
	static ListView back(NoticeFragment f, int page) {
		host.resume();
		// Runs the work posted on resume; the reloaded rows may arrive later, which is why callers
		// use await.
		shadowOf(Looper.getMainLooper()).idle();
		return page(f, page);
	}

	static void waitFor(String what, BooleanSupplier done) {
		ServiceTestHelper.waitFor(what, done);
	}

	/** 等到 actual 给出 expected */
	static void await(Object expected, Supplier<Object> actual) {
		try {
			// waitFor ends by throwing AssertionError; catching it and asserting once more gives a
			// failure that shows the expected and actual values.
			waitFor(String.valueOf(expected), () -> expected.equals(actual.get()));
		} catch (AssertionError e) {
			assertEquals(expected, actual.get());
		}
	}

	static ViewPager pager(NoticeFragment f) {
		return (ViewPager) f.getView().findViewById(R.id.viewpager_notice);
	}

	/** 翻到第 i 页（0 公告、1 收到、2 发出），返回它的列表 */
	static ListView page(NoticeFragment f, int i) {
		pager(f).setCurrentItem(i);
		// After switching, the page's list may not have its adapter yet.
		waitFor("page " + i, () -> list(f, i).getAdapter() != null);
		return list(f, i);
	}

	@SuppressWarnings("unchecked")
	private static ListView list(NoticeFragment f, int i) {
		try {
			// The page views are read from the private childViews list by reflection, in page
			// order.
			Field pages = NoticeFragment.class.getDeclaredField("childViews");
			pages.setAccessible(true);
			return (ListView) ((List<View>) pages.get(f)).get(i).findViewById(R.id.lv_notices_show);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static String title(NoticeFragment f, int i) {
		return pager(f).getAdapter().getPageTitle(i).toString();
	}

	/** 各行：内容|人|已读/回复（发出的为 已读数/回复数/人数，公告为 已读/未读） */
	static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			// Sent rows show the recipient count view; the other rows show read and reply labels
			// joined by '/'.
			String state = v.findViewById(R.id.ll_toCount).getVisibility() == View.VISIBLE ? text(v, R.id.tv_notice_toCount)
					: text(v, R.id.tv_notice_isread) + "/" + text(v, R.id.tv_notice_isreplay);
			rows.add(text(v, R.id.tv_notice_content) + "|" + text(v, R.id.tv_notice_human) + "|" + state);
		}
		return rows;
	}

	/** 以 prefix 开头的行号 */
	static int row(ListView lv, String prefix) {
		List<String> rows = rows(lv);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).startsWith(prefix))
				return i;
		// An AssertionError so a missing row fails the test and lists the rows that were found.
		throw new AssertionError(prefix + " not in " + rows);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Looks the view up in the whole window.
		return text(a.getWindow().getDecorView(), id);
	}

	static void click(ListView lv, int i) {
		// The row view is made from the adapter, with position and id both set to i.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** 下一个打开的界面，须是 cls；建好它 */
	static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		// Idles first so pending start requests are recorded before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A null intent turns into a class-name mismatch, so an unstarted screen fails with a
		// clear message.
		assertEquals(cls.getName(), it == null ? null : it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup();
	}

	/** 放开防连点（800毫秒），清掉旧提示，再点 */
	static void tap(View v) {
		// Idles one second, past the 800 ms click guard, then resets toasts so waitForToast only
		// sees new ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowToast.reset();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		// Waits for a dialog that is actually showing, not just the last one created.
		waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 长按第 i 行，在弹出的菜单里点第 item 项（0 删除，1 批量删除） */
	static void menu(ListView lv, int i, int item) {
		ShadowToast.reset();
		// getChildAt counts from the first visible row, so row i has to be on screen.
		lv.showContextMenuForChild(lv.getChildAt(i - lv.getFirstVisiblePosition()));
		// The context menu shows as a dialog list; item is the position of the entry clicked.
		click(dialog().getListView(), item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitForToast(int res) {
		String text = RuntimeEnvironment.getApplication().getString(res);
		// Compares with the latest toast only, which is why callers reset toasts before acting.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 替别的用户（他的App）调网页接口，参数为 键, 值, … */
	static void post(String action, String... kv) throws Exception {
		// kv is read in key, value pairs; an odd count would index past the end. For example
		// msgid, a, jid, b c gives "msgid=a&jid=b+c" once the leading '&' is dropped below.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(ServiceTestHelper.server().webUrl() + action).openConnection();
		// Having output makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.substring(1).getBytes("UTF-8"));
		}
		// Reading the response code sends the request; anything but 200 fails the test.
		assertEquals(200, c.getResponseCode());
	}
}
