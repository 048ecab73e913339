/*
 * Shared base for the contacts tests, run under Robolectric. reset runs before and after each
 * test, so every test starts and ends with a fresh ServiceTestHelper state. login logs in, waits
 * until the group tree has set the user's own display name, and then drains the activities started
 * during login, so next only sees the ones a test itself causes. open builds and sets up an
 * activity, next checks the class of the next started activity, and rows turns a ListView into a
 * comma-separated string of row names.
 */
package com.obtelor.android.project.readKids.ui.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.model.chatUI.AC_ChatSingle;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 通讯录各测试共用：复位单例，登录并等组织树，开界面，取下一个打开的界面，按对话框的确定，读列表各行 */
@RunWith(RobolectricTestRunner.class)
public abstract class ContactsTestBase {

	@Before
	@After
	public void reset() throws Exception {
		ServiceTestHelper.reset();
	}

	static void login(String account) {
		ServiceTestHelper.login(account, ServiceTestHelper.PWD);
		// 取到树后TreeServiceBC把自己节点的名字设为显示名
		waitFor("tree", () -> !AccountManager.getInstance().getSelfDisplayName().isEmpty());
		// The empty body just discards each pending started intent until none is left.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	static void waitFor(String what, BooleanSupplier done) {
		ServiceTestHelper.waitFor(what, done);
	}

	static <T extends Activity> T open(Class<T> screen, Intent it) {
		return Robolectric.buildActivity(screen, it).setup().get();
	}

	/** 下一个打开的界面，须是 screen */
	static Intent next(Class<?> screen) {
		// Idles the main looper first, so clicks that post their work to the main thread have
		// started their activity before the check.
		shadowOf(Looper.getMainLooper()).idle();
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A missing intent is compared as null against the class name, so the test fails with a
		// plain mismatch instead of a NullPointerException.
		assertEquals(screen.getName(), it == null ? null : it.getComponent().getClassName());
		return it;
	}

	/** 打开了单聊，返回对方JID */
	static String chat() {
		return ((Contact) next(AC_ChatSingle.class).getParcelableExtra("CONTACT")).getJID();
	}

	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the dialog's click handler runs before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 各行显示的名字，分组头写成 [字母] */
	static String rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps a HeaderViewListAdapter, so header and footer views are not read as rows and
		// positions match the wrapped adapter.
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			TextView name = row.findViewById(R.id.tv_name), line = row.findViewById(R.id.base_listview_item_line_one);
			// Text comes from tv_name, else from base_listview_item_line_one, else from
			// android.R.id.text1 in brackets as a section header; for example, a header whose
			// text1 is "W" gives "[W]".
			l.add(name != null ? name.getText().toString() : line != null ? line.getText().toString()
					: "[" + ((TextView) row.findViewById(android.R.id.text1)).getText() + "]");
		}
		return String.join(", ", l);
	}
}
