/*
 * Has two plain XMPP clients exchange one message in each direction, so the server holds chats the
 * app never received. It then runs sync from SyncHistoryActivity and compares SELF's local
 * messages with the server history. A local-only message is inserted first to show that sync
 * replaces local records instead of merging with them. After both dialogs, the test waits for the
 * reconnection before reading the database.
 */
package com.obtelor.android.project.readKids.ui.settings;

import android.app.Activity;
import android.content.DialogInterface;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.ui.SyncHistoryActivity;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 同步聊天记录：服务器转过的单聊替换本机的记录，按会话对方重建最近联系人，之后重新连上 */
@RunWith(RobolectricTestRunner.class)
public class SyncHistoryTest {
	private static final String SELF = "teacher2@zhg.local", OTHER = "parent3@zhg.local";

	@Before
	public void setUp() throws Exception {
		ServiceTestHelper.reset();
	}

	@After
	public void tearDown() throws Exception {
		ServiceTestHelper.reset();
	}

	@Test
	public void serverHistoryReplacesLocal() throws Exception {
		final ReplacementServer server = ServiceTestHelper.server();
		// The server history may already hold entries from earlier runs, so the starting count is
		// recorded.
		final int before = server.xmpp.history(SELF).size();
		// Adding nanoTime keeps the bodies unique, so each can be found by its text later.
		String out = "作业收到了吗 " + System.nanoTime(), in = "收到了 " + System.nanoTime();
		// 先由两个普通客户端聊两句，App 登录后收不到它们，只能靠同步拿到
		XMPPConnection self = ServiceTestHelper.client("teacher2"), other = ServiceTestHelper.client("parent3");
		send(self, OTHER, out);
		send(other, SELF, in);
		// Each routed message adds one entry, so the history grows by two.
		ServiceTestHelper.waitFor("routed", () -> server.xmpp.history(SELF).size() == before + 2);
		ServiceTestHelper.disconnect(self);
		ServiceTestHelper.disconnect(other);
		ServiceTestHelper.login("teacher2", ServiceTestHelper.PWD);
		MessageModel old = new MessageModel();
		old.setFromJID("office@zhg.local");
		old.setToJID(SELF);
		old.setBody("本机旧消息");
		GreenDaoHelper.getInstance().msgModelDao.insert(old);

		SettingsTestHelper.allowClick();
		Activity a = Robolectric.buildActivity(SyncHistoryActivity.class).setup().get();
		a.findViewById(R.id.tv_sync).performClick();
		SettingsTestHelper.ok(a.getString(R.string.sync_alert_message));
		// The second dialog reports success, and its positive button leads on to the reconnection.
		SettingsTestHelper.press(a.getString(R.string.sync_success), DialogInterface.BUTTON_POSITIVE);
		ServiceTestHelper.waitFor("reconnected", () -> ConnectionManager.getInstance().isConnected());

		List<MessageModel> local = GreenDaoHelper.getInstance().msgModelDao.queryBuilder()
				.where(MessageModelDao.Properties.ToJID.eq(SELF)).list();
		// Only rows addressed to SELF are compared against the server's history count for SELF.
		assertEquals(server.xmpp.history(SELF).size(), local.size());
		Map<String, MessageModel> byBody = new HashMap<String, MessageModel>();
		for (MessageModel m : local)
			byBody.put(m.getBody(), m);
		assertFalse(byBody.containsKey("本机旧消息"));
		// The sent message is marked "1" and the received one "0"; in both directions fromJID
		// holds the conversation partner rather than the sender.
		assertEquals("1", byBody.get(out).getSendOrRcv());
		assertEquals(OTHER, byBody.get(out).getFromJID());
		assertEquals("0", byBody.get(in).getSendOrRcv());
		assertEquals(OTHER, byBody.get(in).getFromJID());
		boolean linked = false;
		for (LinkedContacts c : GreenDaoHelper.getInstance().linkedContactsDao.loadAll())
			linked |= OTHER.equals(c.getFromJID()) && SELF.equals(c.getOwnerJID());
		assertTrue(linked);
	}

	private static void send(XMPPConnection c, String to, String body) {
		// Sent as a one-to-one chat message, the kind of message the sync is expected to bring
		// back.
		Message m = new Message(to, Message.Type.chat);
		m.setBody(body);
		c.sendPacket(m);
	}
}
