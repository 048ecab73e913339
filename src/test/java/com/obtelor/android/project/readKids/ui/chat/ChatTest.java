/*
 * Exercises the chat screen end to end against other accounts' clients. The tests cover text
 * sending with rejection of blank input, the emoji and sticker panels, and read receipts in both
 * directions. They also cover group chat delivery to members, loading older history by pulling
 * down, resending after a failed send, deleting a received message, and forwarding to another
 * contact. Two final tests check that switching contacts clears the draft and that a long press on
 * a sticker does not send it. Each test opens its own chat and relies on ChatScreens for login,
 * message delivery and waits; count(chat) is checked at the end of several tests so that extra or
 * duplicate rows are caught.
 */
package com.obtelor.android.project.readKids.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.model.chatLogic.MessageModelBuilder;
import com.obtelor.android.project.readKids.model.chatUI.*;
import com.obtelor.android.project.readKids.service.*;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;

import org.jivesoftware.smack.*;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 单聊和群聊：收发文字（空白不发）、表情、贴图、已读回执；失败重发、删除、下拉看更早的、转发 */
public class ChatTest extends ChatScreens {

	/** 表情/贴图页上第一格 */
	private static View firstCell(AC_Chat chat) {
		// Waits for the pager to create its first page; that page is a GridView, and cell 0 is
		// built from its adapter.
		ViewGroup pager = chat.findViewById(R.id.awesomepager);
		ServiceTestHelper.waitFor("page", () -> pager.getChildCount() > 0);
		GridView grid = (GridView) pager.getChildAt(0);
		return grid.getAdapter().getView(0, null, grid);
	}

	/** 长按这一行，选菜单第 item 项（转发、删除、清空、重发） */
	private static void menu(View row, int item) {
		// The long press opens a list dialog, and the item index picks the action from it.
		row.findViewById(R.id.tv_content).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void singleChatTextEmojiStickerAndReadReceipts() throws Exception {
		AC_Chat chat = open(PARENT1, "张明妈妈", "1");
		EditText input = chat.findViewById(R.id.chat_input);
		View send = chat.findViewById(R.id.chat_send_message);
		// Two ASCII spaces around an ideographic space (U+3000): the blank check must also treat
		// the full-width space as empty.
		input.setText(" \u3000 ");
		click(send);
		assertEquals(chat.getString(R.string.chat_content_is_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(chat));

		input.setText("明天见");
		click(send);
		Message text = receive("MSG_MIME_TEXT");
		assertEquals("明天见", text.getBody());
		// After a successful send the input is cleared.
		assertEquals("", input.getText().toString());

		click(chat.findViewById(R.id.chat_expression_btn));
		click(firstCell(chat));
		// An emoji cell only inserts its text code into the input; the send button has to send it.
		assertEquals("[smile]", input.getText().toString());
		click(send);
		assertEquals("[smile]", receive("MSG_MIME_TEXT").getBody());

		click(chat.findViewById(R.id.goto_sticker_tab));
		click(firstCell(chat));
		// A sticker cell sends at once as MSG_MIME_FACE, without the send button, and names its
		// image by a path in the default set.
		assertEquals("default/s1.gif", bean(receive("MSG_MIME_FACE")).remoteFileName);

		// 对方读了第一条：显示已读
		send(other, SELF, "MSG_MIME_READ", "MSG_MIME_READ", text.getPacketID());
		// The state label changes asynchronously, so the row is built again on each poll.
		ServiceTestHelper.waitFor("readed", () -> chat.getString(R.string.chat_readed).equals(
				((TextView) row(chat, m -> m.getMsgID().equals(text.getPacketID())).findViewById(R.id.tv_state)).getText().toString()));
		// 对方发来的显示出来，并回已读
		send(other, SELF, "MSG_MIME_TEXT", "好的", "in-1");
		row(chat, m -> "好的".equals(m.getBody()));
		// The receipt the app sends back carries the incoming message's id "in-1" as its packet
		// id.
		assertEquals("in-1", receive("MSG_MIME_READ").getPacketID());
		// Four rows: the text, the emoji text, the sticker and the incoming message; read receipts
		// add no rows.
		assertEquals(4, count(chat));
	}

	@Test
	public void groupChatSendsToMembersAndShowsTheirMessages() throws Exception {
		AC_Chat chat = open(CLASS11, "一年级一班家长群", "2");
		// A second member connects so the test can check that the group message reaches more than
		// one client.
		XMPPConnection parent2 = ServiceTestHelper.client("parent2");
		PacketCollector other2 = parent2.createPacketCollector(new PacketTypeFilter(Message.class));
		((EditText) chat.findViewById(R.id.chat_input)).setText("家长会改到周五");
		click(chat.findViewById(R.id.chat_send_message));
		Message got = receive("MSG_MIME_TEXT");
		assertEquals("家长会改到周五", got.getBody());
		// The sender is the room address with teacher1 as the resource, so the message arrived
		// through the group rather than directly.
		assertEquals(CLASS11 + "/teacher1", got.getFrom());
		assertEquals("家长会改到周五", receive(other2, "MSG_MIME_TEXT").getBody());

		send(other, CLASS11, "MSG_MIME_TEXT", "收到", "g-1");
		View row = row(chat, m -> "收到".equals(m.getBody()));
		assertEquals("张明妈妈", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// In a group chat each incoming row shows the sender's display name.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_name).getVisibility());
		// Two rows: the message sent and the reply received.
		assertEquals(2, count(chat));
		ServiceTestHelper.disconnect(parent2);
	}

	@Test
	public void pullDownShowsOlderMessages() throws Exception {
		// Twenty-five sent messages are written straight into the database, with isSending set to
		// "false" so they load as already sent.
		for (int i = 0; i < 25; i++) {
			MessageModel m = new MessageModelBuilder().createTextMessageForSend(true, "旧消息" + i, PARENT1, "张明妈妈");
			m.setIsSending("false");
			GreenDaoHelper.getInstance().msgModelDao.insert(m);
		}
		AC_Chat chat = open(PARENT1, "张明妈妈", "1");
		// Opening the chat shows only the newest 20 of the 25.
		ServiceTestHelper.waitFor("20 shown", () -> count(chat) == 20);
		ListView lv = chat.findViewById(R.id.chat_messages);
		// Selecting position 0 puts the list at its top, so the drag below pulls out the header
		// instead of scrolling.
		lv.setSelection(0);
		idle();
		// 手指往下拉：先把列表拉到顶，再拉出列表头
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Eleven moves, from y=50 to y=450 in 40-pixel steps.
		for (int y = 50; y <= 450; y += 40)
			lv.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 450, 0));
		ServiceTestHelper.waitFor("25 shown", () -> count(chat) == 25);
		// The messages were inserted oldest first, so with all 25 loaded the first message row
		// (position 1, after the header) is message 0.
		assertEquals("旧消息0", ((MessageModel) lv.getAdapter().getItem(1)).getBody());
	}

	@Test
	public void failedMessageIsResentReceivedOneDeletedAndSentOneForwarded() throws Exception {
		AC_Chat chat = open(PARENT1, "张明妈妈", "1");
		// Cutting the app's own connection makes the next send fail.
		ServiceTestHelper.disconnect(ConnectionManager.getInstance().getConnection());
		((EditText) chat.findViewById(R.id.chat_input)).setText("断网时发的");
		click(chat.findViewById(R.id.chat_send_message));
		// A failed send is flagged by isError being the string "true".
		View failed = row(chat, m -> "true".equals(m.getIsError()));
		assertEquals(View.VISIBLE, failed.findViewById(R.id.iv_error).getVisibility());
		// The app has to be connected again before the error icon is tapped, or the resend would
		// fail too.
		ConnectionManager.getInstance().connect();
		ServiceTestHelper.waitFor("reconnected", () -> ConnectionManager.getInstance().isConnected());
		click(failed.findViewById(R.id.iv_error));
		assertEquals("断网时发的", receive("MSG_MIME_TEXT").getBody());
		// This view is kept for the forward step later, after other rows have been added.
		View sent = row(chat, m -> "false".equals(m.getIsSending()) && "false".equals(m.getIsError()));
		// Still one row: the resend updates the failed row instead of adding a new one.
		assertEquals(1, count(chat));

		send(other, SELF, "MSG_MIME_TEXT", "这条删掉", "del-1");
		// Item 1 deletes; the row goes and the stored message with id del-1 is removed from the
		// database.
		menu(row(chat, m -> "del-1".equals(m.getMsgID())), 1);
		assertEquals(1, count(chat));
		assertNull(MessageModelDaoImpl.query("del-1"));

		// teacher2 connects before forwarding so it can receive the forwarded text.
		XMPPConnection teacher2 = ServiceTestHelper.client("teacher2");
		PacketCollector other2 = teacher2.createPacketCollector(new PacketTypeFilter(Message.class));
		// Item 0 forwards the message that was resent earlier.
		menu(sent, 0);
		Activity forward = start(shadowOf(chat).getNextStartedActivity());
		assertEquals(AC_ChatForward.class, forward.getClass());
		ExpandableListView lv = forward.findViewById(R.id.lv_contact);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		int[] at = { -1 };
		ServiceTestHelper.waitFor("contacts", () -> {
			// The groupCount == 2 check in the loop condition keeps the search from running before
			// both contact groups are loaded; contacts are matched in group 1 by display name.
			for (int i = 0; a.getGroupCount() == 2 && i < a.getChildrenCount(1); i++)
				if ("李老师".equals(((Contact) a.getChild(1, i)).getName()))
					at[0] = i;
			return at[0] >= 0;
		});
		click(a.getChildView(1, at[0], false, null, lv).findViewById(R.id.ll_forward));
		Intent opened = shadowOf(forward).getNextStartedActivity();
		assertEquals(AC_ChatSingle.class.getName(), opened.getComponent().getClassName());
		assertEquals("teacher2@zhg.local", ((Contact) opened.getParcelableExtra("CONTACT")).getJID());
		// Forwarding finishes both the forward screen and the original chat, and opens a single
		// chat with the chosen contact.
		assertTrue(forward.isFinishing() && chat.isFinishing());
		assertEquals("断网时发的", receive(other2, "MSG_MIME_TEXT").getBody());
		ServiceTestHelper.disconnect(teacher2);
	}

	@Test
	public void switchingToAnotherContactClearsTheOldDraft() throws Exception {
		// The controller is kept so the same activity instance can be given a new intent later.
		ActivityController<AC_ChatSingle> c = Robolectric.buildActivity(AC_ChatSingle.class,
				AC_Chat.createIntent(RuntimeEnvironment.getApplication(), new Contact(PARENT1, "张明妈妈"), "1")).setup();
		idle();
		EditText input = c.get().findViewById(R.id.chat_input);
		input.setText("给张明妈妈的草稿");
		// pause, newIntent, resume follow the lifecycle an existing activity goes through when it
		// is reused for another contact.
		c.pause().newIntent(AC_Chat.createIntent(RuntimeEnvironment.getApplication(), new Contact("teacher2@zhg.local", "李老师"), "1")).resume();
		idle();
		// The same EditText from before the switch has to be empty now.
		assertEquals("", input.getText().toString());
	}

	@Test
	public void longPressingAStickerPreviewsItWithoutSendingIt() throws Exception {
		AC_Chat chat = open(PARENT1, "张明妈妈", "1");
		click(chat.findViewById(R.id.chat_expression_btn));
		click(chat.findViewById(R.id.goto_sticker_tab));
		ViewGroup pager = chat.findViewById(R.id.awesomepager);
		// The touch goes to a real child view, so the page must be laid out with children, not
		// just created.
		ServiceTestHelper.waitFor("laid out", () -> pager.getChildCount() > 0 && ((ViewGroup) pager.getChildAt(0)).getChildCount() > 0);
		View cell = ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Idling twice the long-press timeout, with the finger still down, lets the long-press
		// callback fire before the ACTION_UP.
		shadowOf(chat.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
		// No row means the sticker was only previewed and not sent.
		assertEquals(0, count(chat));
	}
}
