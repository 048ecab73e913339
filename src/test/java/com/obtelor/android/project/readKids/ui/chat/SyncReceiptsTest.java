/*
 * Verifies that syncing history from the server restores only real chat messages. parent1 sends a
 * unique body while the chat is open, and the test waits for the app's automatic read receipt. It
 * then runs the sync screen through both confirmation dialogs. Afterwards the stored messages
 * addressed to teacher1 must include the body, contain no receipt body, and equal the server's
 * history for teacher1 in number.
 */
package com.obtelor.android.project.readKids.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.ui.SyncHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 读过的单聊同步回来只有来往的消息，没有已读回执 */
public class SyncReceiptsTest extends ChatScreens {

	@Test
	public void syncedChatWithoutReceipts() throws Exception {
		// nanoTime makes the body unique, so it cannot match a message left from an earlier run.
		String body = "周五带水彩笔 " + System.nanoTime();
		open(PARENT1, "张明妈妈", "1");
		send(other, SELF, "MSG_MIME_TEXT", body, "in-" + System.nanoTime());
		// Waiting for the receipt makes sure one was sent before the sync, so there is a receipt
		// for the sync to leave out.
		receive("MSG_MIME_READ");

		Activity a = Robolectric.buildActivity(SyncHistoryActivity.class).setup().get();
		click(a.findViewById(R.id.tv_sync));
		ok(a.getString(R.string.sync_alert_message));
		ok(a.getString(R.string.sync_success));
		// The sync ends with a reconnect; the query waits for it.
		ServiceTestHelper.waitFor("reconnected", () -> ConnectionManager.getInstance().isConnected());
		List<String> bodies = new ArrayList<String>();
		for (MessageModel m : GreenDaoHelper.getInstance().msgModelDao.queryBuilder().where(MessageModelDao.Properties.ToJID.eq(SELF)).list())
			bodies.add(m.getBody());
		assertTrue(bodies.contains(body));
		assertFalse(bodies.contains("MSG_MIME_READ"));
		assertEquals(ServiceTestHelper.server().xmpp.history(SELF).size(), bodies.size());
	}

	/** 等到显示着这段话的对话框，按确定 */
	private static void ok(String message) {
		// The dialog may not be up yet, so the test polls; String.valueOf turns a missing message
		// into "null" rather than throwing.
		ServiceTestHelper.waitFor(message, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
