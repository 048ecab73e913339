/*
 * Checks that messages sent to teacher1 while the app is logged out all appear in the recent-chats
 * list after login, each sender with an unread count. Two clients send three messages before
 * login. The test waits until the server's history for teacher1 has grown by three, then logs in
 * and polls the list until parent1's row shows 2 and parent2's row shows 1.
 */
package com.obtelor.android.project.readKids.ui.chat;

import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.ui.ContactList;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 离线时别人发来的几条消息：登录后都在消息页，各带未读数 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMessagesTest {

	/**
	 * The same reset runs both before and after the test.
	 */
	@Before
	@After
	public void reset() throws Exception {
		ServiceTestHelper.reset();
	}

	/** 这个人那一行的未读数，还没有这一行时 null */
	private static String unread(ListView lv, String name) {
		// Rows are matched by the group name of each entry's message, and the badge text is read
		// from a freshly built row view.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(((LinkedContacts) lv.getAdapter().getItem(i)).getMessage().getGroupName()))
				return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.base_listview_item_read_count)).getText().toString();
		return null;
	}

	@Test
	public void messagesSentWhileOfflineAllShowAfterLogin() throws Exception {
		XMPPConnection parent1 = ServiceTestHelper.client("parent1"), parent2 = ServiceTestHelper.client("parent2");
		// The history may already hold messages, so only growth by exactly three is awaited.
		int before = ServiceTestHelper.server().xmpp.history(ChatScreens.SELF).size();
		ChatScreens.send(parent1, ChatScreens.SELF, "MSG_MIME_TEXT", "明天带水彩笔", "off-1");
		ChatScreens.send(parent1, ChatScreens.SELF, "MSG_MIME_TEXT", "还要带剪刀", "off-2");
		ChatScreens.send(parent2, ChatScreens.SELF, "MSG_MIME_TEXT", "孩子今天请假", "off-3");
		ServiceTestHelper.waitFor("kept for teacher1", () -> ServiceTestHelper.server().xmpp.history(ChatScreens.SELF).size() == before + 3);

		ServiceTestHelper.login("teacher1", ServiceTestHelper.PWD);
		ListView lv = Robolectric.buildActivity(ContactList.class).setup().get().findViewById(R.id.rencentcontactlist);
		ServiceTestHelper.waitFor("both with counts", () -> "2".equals(unread(lv, "张明妈妈")) && "1".equals(unread(lv, "刘洋爸爸")));
		ServiceTestHelper.disconnect(parent1);
		ServiceTestHelper.disconnect(parent2);
	}
}
