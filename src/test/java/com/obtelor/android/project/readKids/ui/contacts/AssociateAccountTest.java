/*
 * Covers linked accounts through the UI. In the first test teacher1 adds parent2 through the add
 * screen, sees it listed, deletes it in edit mode, adds it again, and taps it to log in as
 * parent2. In the second, parent1 links parent4 by class number; a message sent to parent4 through
 * ContactsApi shows up as a notification and as a recent-chats row, and opening it leads to a
 * relogin as parent4. cleanUp destroys the list screen and removes the link through
 * AssociateAccounDatatFacade, so no linked account carries into the next test.
 */
package com.obtelor.android.project.readKids.ui.contacts;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.data.facade.AssociateAccounDatatFacade;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.ui.AddAssociateAccountActivity;
import com.obtelor.android.project.readKids.ui.AssociateAccountActivity;
import com.obtelor.android.project.readKids.ui.AssociateMessageActivity;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.GroupTreeActivity;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.ui.LoginAnim;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContactsApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 关联账户：添加、列出、编辑里删除、切换过去重新登录；关联账户收到的消息：通知、最近会话里的一行、消息页、切换 */
public class AssociateAccountTest extends ContactsTestBase {
	/**
	 * Only the first test sets this; in the second it stays null and cleanUp skips destroying it.
	 */
	private ActivityController<AssociateAccountActivity> screen;
	/**
	 * owner is assigned in the login call itself, so cleanUp can remove the link whenever the test
	 * got as far as logging in.
	 */
	private String owner, associated;

	/** 关联和收EventBus事件的界面都不留给下个测试 */
	@After
	public void cleanUp() throws Exception {
		if (screen != null) {
			screen.destroy();
		}
		if (owner != null) {
			new AssociateAccounDatatFacade().deleteAssociateAccount(associated, owner);
		}
	}

	@Test
	public void addListDeleteAndSwitch() throws Exception {
		login(owner = "teacher1");
		associated = "parent2";
		screen = Robolectric.buildActivity(AssociateAccountActivity.class,
				AssociateAccountActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup();
		ListView list = screen.get().findViewById(R.id.lv_accounts);
		add();
		waitFor("listed", () -> rows(list).equals("parent2"));
		View row = list.getAdapter().getView(0, null, list);
		// The group id view shows the nickname in parentheses and the account view shows the
		// class; they are joined with one space.
		assertEquals("(刘洋爸爸) 一年级一班", ((TextView) row.findViewById(R.id.tv_groupid)).getText() + " " + ((TextView) row.findViewById(R.id.tv_account)).getText());

		// 编辑：每行出删除钮，确认后服务器上删掉，列表重载
		TextView edit = screen.get().findViewById(R.id.head_right_btn);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// The first tap enters edit mode, which gives every row a delete button.
		edit.performClick();
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ibtn_delete).getVisibility());
		row.findViewById(R.id.ibtn_delete).performClick();
		ok();
		waitFor("deleted", () -> "已删除".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 0);

		// 切换（不在编辑中时点行）：以关联账户重新登录
		edit.performClick();
		add();
		waitFor("listed again", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		ok();
		Intent relogin = next(LoginActivity.class);
		// The relogin intent allows auto login, and the login name has already switched to parent2
		// before LoginActivity runs.
		assertTrue(relogin.getBooleanExtra("allowAutoLogin", false));
		assertEquals("parent2", AccountManager.getInstance().getLoginName());
		// LoginActivity is built from the relogin intent, then LoginAnim from the intent it
		// starts; the connection user must begin with "parent2@".
		open(LoginActivity.class, relogin);
		open(LoginAnim.class, next(LoginAnim.class));
		waitFor("parent2 logged in", () -> ConnectionManager.getInstance().isConnected()
				&& ConnectionManager.getInstance().getConnection().getUser().startsWith("parent2@"));
	}

	@Test
	public void messagesForAssociatedAccount() {
		login(owner = "parent1");
		associated = "parent4";
		// 组织树页右上角：按班级号关联，关联的是那个班里和自己同手机号的账户
		open(GroupTreeActivity.class, null).findViewById(R.id.head_right_btn).performClick();
		AddAssociateAccountActivity add = open(AddAssociateAccountActivity.class, next(AddAssociateAccountActivity.class));
		((EditText) add.findViewById(R.id.et_groupid)).setText("4");
		add.findViewById(R.id.btn_sure).performClick();
		waitFor("associated", add::isFinishing);

		// The recent list lives inside the fragment tagged "tab0" of ContactList.
		ListView recent = open(ContactList.class, null).getSupportFragmentManager().findFragmentByTag("tab0").getView().findViewById(R.id.rencentcontactlist);
		// The call is expected to return 1 for this single message.
		assertEquals(1, ContactsApi.sendAssociated("parent4", "teacher2", "4", "二年级一班", "MSG_MIME_TEXT", "明天春游"));
		waitFor("recent row", () -> rows(recent).equals("关联账户"));
		View row = recent.getAdapter().getView(0, null, recent);
		// The second line reads sender, colon, body, and the unread badge shows 1.
		assertEquals("李老师:明天春游 1", ((TextView) row.findViewById(R.id.base_listview_item_line_two)).getText() + " "
				+ ((TextView) row.findViewById(R.id.base_listview_item_read_count)).getText());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		// The notification title is the sender's display name.
		assertEquals("李老师", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());

		recent.performItemClick(null, 0, 0);
		ListView messages = open(AssociateMessageActivity.class, next(AssociateMessageActivity.class)).findViewById(R.id.lv_messages);
		waitFor("messages", () -> rows(messages).equals("二年级一班"));
		// 点一条：清掉这个关联账户的消息，以它重新登录
		messages.performItemClick(null, 0, 0);
		ok();
		// The auto-login relogin intent is started, the self JID is already parent4's, and every
		// stored associate message has been cleared.
		assertTrue(next(LoginActivity.class).getBooleanExtra("allowAutoLogin", false));
		assertEquals("parent4@zhg.local", AccountManager.getInstance().getSelfJID());
		assertEquals(0, GreenDaoHelper.getInstance().associateMessageModelDao.count());
	}

	/** 经“添加关联账户”界面加上parent2，成功后它关闭、列表刷新 */
	private void add() {
		// Opens the add screen from the list, fills in parent2 with the shared test password and
		// submits; the screen finishes on success, and the toast confirms it before the list is
		// checked.
		screen.get().findViewById(R.id.ll_addaccount).performClick();
		AddAssociateAccountActivity add = open(AddAssociateAccountActivity.class, next(AddAssociateAccountActivity.class));
		((EditText) add.findViewById(R.id.et_loginname)).setText("parent2");
		((EditText) add.findViewById(R.id.et_password)).setText(ServiceTestHelper.PWD);
		add.findViewById(R.id.btn_sure).performClick();
		waitFor("added", add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
	}
}
