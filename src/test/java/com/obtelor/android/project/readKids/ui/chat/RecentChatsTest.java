/*
 * Drives the recent-conversations list on ContactList while teacher1 is logged in. Incoming
 * messages from parent1 and parent2 create rows with unread counts and the text of the last
 * message. The search box filters rows, a long press deletes a conversation after confirmation,
 * and tapping a row opens the single chat. Rows are identified by the group name of each entry's
 * message, which the tests compare with the sender's display name.
 */
package com.obtelor.android.project.readKids.ui.chat;

import android.app.AlertDialog;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.model.chatUI.AC_ChatSingle;
import com.obtelor.android.project.readKids.service.*;
import com.obtelor.android.project.readKids.ui.ContactList;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 最近会话：别人发来的消息带未读数显示、搜索过滤、长按删除会话、点开聊天 */
public class RecentChatsTest extends ChatScreens {

	/** 等到列表里正好是这些人（显示名，不论先后） */
	private static void rows(ListView lv, String... names) {
		// Besides the set of names, the row count must equal names.length; a name shown twice
		// would pass the set check alone.
		ServiceTestHelper.waitFor(String.join(",", names), () -> {
			Set<String> shown = new HashSet<>();
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				shown.add(((LinkedContacts) lv.getAdapter().getItem(i)).getMessage().getGroupName());
			return shown.equals(new HashSet<>(Arrays.asList(names))) && lv.getAdapter().getCount() == names.length;
		});
	}

	/** 这个人那一行的位置；列表重载、过滤的当中可能暂时没有，为 -1 */
	private static int at(ListView lv, String name) {
		// Returns the first matching row.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(((LinkedContacts) lv.getAdapter().getItem(i)).getMessage().getGroupName()))
				return i;
		return -1;
	}

	/** 这个人那一行里的文字，没有这一行为 null */
	private static String text(ListView lv, String name, int id) {
		int at = at(lv, name);
		// The view is built fresh for that row, so the text reflects the current data.
		return at < 0 ? null : ((TextView) lv.getAdapter().getView(at, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void newMessagesShowWithUnreadCountAndCanBeFilteredDeletedAndOpened() throws Exception {
		XMPPConnection parent2 = ServiceTestHelper.client("parent2");
		ContactList main = Robolectric.buildActivity(ContactList.class).setup().get();
		ListView lv = main.findViewById(R.id.rencentcontactlist);
		send(other, SELF, "MSG_MIME_TEXT", "明天带水彩笔", "r-1");
		send(other, SELF, "MSG_MIME_TEXT", "还要带剪刀", "r-2");
		rows(lv, "张明妈妈");
		// Both checks must hold together: two unread, and the second line showing the newer of the
		// two messages.
		ServiceTestHelper.waitFor("2 unread, last message", () -> "2".equals(text(lv, "张明妈妈", R.id.base_listview_item_read_count))
				&& "还要带剪刀".equals(text(lv, "张明妈妈", R.id.base_listview_item_line_two)));
		send(parent2, SELF, "MSG_MIME_TEXT", "孩子今天请假", "r-3");
		rows(lv, "刘洋爸爸", "张明妈妈");
		ServiceTestHelper.waitFor("1 unread", () -> "1".equals(text(lv, "刘洋爸爸", R.id.base_listview_item_read_count)));

		EditText search = main.findViewById(R.id.edit_search);
		// Typing part of a name filters the list down to the matching row; clearing the input
		// restores both rows.
		search.setText("刘洋");
		rows(lv, "刘洋爸爸");
		click(main.findViewById(R.id.btn_clearInput));
		rows(lv, "刘洋爸爸", "张明妈妈");

		int row = at(lv, "刘洋爸爸");
		// The long-click listener is called directly with a freshly built view for the row.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(row, null, lv), row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.delete_recent_info), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rows(lv, "张明妈妈");
		// Deleting the conversation also removes its stored messages, so r-3 is no longer found.
		assertNull(MessageModelDaoImpl.query("r-3"));

		// Once the other row is deleted, position 0 is parent1's conversation.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(AC_ChatSingle.class.getName(), chat.getComponent().getClassName());
		assertEquals(PARENT1, ((Contact) chat.getParcelableExtra("CONTACT")).getJID());
		ServiceTestHelper.disconnect(parent2);
	}
}
