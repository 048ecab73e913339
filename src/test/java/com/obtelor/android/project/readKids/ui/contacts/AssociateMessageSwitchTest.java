/*
 * Checks that choosing a message in the associated-account message list, then confirming the
 * dialog, logs the app in as the account that message belongs to. The test logs in as teacher1,
 * links parent1 as an associated account, and has the stub server deliver one associated message.
 * It then opens the login screens it expects to be started, one after another. It ends by checking
 * both the connection's user and the name on the personal info screen, and the after-hook removes
 * the link so later tests in this class do not see it.
 */
package com.obtelor.android.project.readKids.ui.contacts;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.data.facade.AssociateAccounDatatFacade;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.ui.AssociateMessageActivity;
import com.obtelor.android.project.readKids.ui.ContactInfo;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.ui.LoginAnim;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.ContactsApi;

import static org.junit.Assert.assertEquals;

/** 关联账户的消息里选切换：以消息所属的关联账户登录 */
public class AssociateMessageSwitchTest extends ContactsTestBase {

	/**
	 * Deletes the parent1–teacher1 association that the test adds, so it does not leak into the
	 * next test.
	 */
	@After
	public void unassociate() throws Exception {
		new AssociateAccounDatatFacade().deleteAssociateAccount("parent1", "teacher1");
	}

	@Test
	public void switchFromMessageLogsInAsThatAccount() throws Exception {
		login("teacher1");
		new AssociateAccounDatatFacade().addAssociateAccount("parent1", "", "teacher1", ServiceTestHelper.PWD);
		// The test goes on only if the stub server reports exactly one message delivered for
		// parent1.
		assertEquals(1, ContactsApi.sendAssociated("parent1", "teacher2", "3", "一年级一班", "MSG_MIME_TEXT", "明天开家长会"));
		ListView messages = open(AssociateMessageActivity.class, AssociateMessageActivity.createIntent(RuntimeEnvironment.getApplication()))
				.findViewById(R.id.lv_messages);
		// rows reads each row's name text; the message row shows the class name, so this waits
		// until exactly one row, 一年级一班, is listed.
		waitFor("message", () -> rows(messages).equals("一年级一班"));
		messages.performItemClick(null, 0, 0);
		ok();
		open(LoginActivity.class, next(LoginActivity.class));
		open(LoginAnim.class, next(LoginAnim.class));
		waitFor("logged in", () -> ConnectionManager.getInstance().isConnected());
		// The user string is split at "/" so only the bare JID before any resource part is
		// compared.
		assertEquals("parent1@zhg.local", ConnectionManager.getInstance().getConnection().getUser().split("/")[0]);

		// 设置 → 个人信息
		open(ContactList.class, new Intent().putExtra("indexPosition", 5)).findViewById(R.id.ll_individual_information).performClick();
		ViewGroup block = open(ContactInfo.class, next(ContactInfo.class)).findViewById(R.id.property_block);
		waitFor("own info", () -> block.getChildCount() > 0);
		// Row 0 of the property block is the name row, and its child 1 holds the value, so
		// parent1's own name must be shown after the switch.
		assertEquals("张明妈妈", ((TextView) ((ViewGroup) block.getChildAt(0)).getChildAt(1)).getText().toString());
	}
}
