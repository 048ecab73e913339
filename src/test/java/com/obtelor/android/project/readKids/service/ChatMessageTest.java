/*
 * End-to-end tests of one-to-one text chat against the in-process server. In setUp the app logs in
 * as teacher1 through BeemService, and parent1 connects as a plain Smack client. For incoming
 * text, parent1 sends a packet and the test waits for the matching notification broadcast and a
 * posted system notification. It then checks the AC_NEW_MESSAGE broadcast, the stored row and the
 * linked-contact row. For outgoing text, the row is stored and AC_MESSAGE_SEND is broadcast; the
 * test waits for the row to stop sending, then polls parent1's collector. tearDown disconnects
 * parent1 before resetting the app side.
 */
package com.obtelor.android.project.readKids.service;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.model.chatLogic.MessageModelBuilder;
import com.obtelor.android.project.readKids.model.chatLogic.MsgNewExtention;
import com.obtelor.android.project.readKids.model.chatLogic.MsgServiceBCReceiver;
import com.obtelor.android.project.readKids.model.chatLogic.MsgUIBCReceiver;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.dao.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 单聊文本：别人发来的经BeemService存库、建最近联系人、发新消息广播；App发出的经MsgServiceBCReceiver到达对方 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {
	private static final String SELF = "teacher1@zhg.local", OTHER = "parent1@zhg.local";
	private XMPPConnection other;

	@Before
	public void setUp() throws Exception {
		ServiceTestHelper.reset();
		ServiceTestHelper.login("teacher1", ServiceTestHelper.PWD);
		other = ServiceTestHelper.client("parent1");
	}

	@After
	public void tearDown() throws Exception {
		ServiceTestHelper.disconnect(other);
		ServiceTestHelper.reset();
	}

	@Test
	public void incomingTextIsStoredAndBroadcast() {
		// Addressed to the app's account. MsgNewExtention carries the MIME type and sender
		// nickname, and MessageReqExtention carries the id and a server-format timestamp; "in-1"
		// is the key every later check uses to find the message.
		Message m = new Message(SELF, Message.Type.chat);
		m.setBody("明天带水彩笔");
		MsgNewExtention.MessageBean bean = new MsgNewExtention.MessageBean();
		bean.mime = "MSG_MIME_TEXT";
		bean.nickNameEX = "张明妈妈";
		m.addExtension(new MsgNewExtention(bean));
		MessageReqExtention.ReqBean req = new MessageReqExtention.ReqBean();
		req.id = "in-1";
		req.timestamp = ZHGUtils.localTimeToServerFormatTime(System.currentTimeMillis());
		m.addExtension(new MessageReqExtention(req));
		final Application app = RuntimeEnvironment.getApplication();
		// 像打开的AC_Chat那样以更高优先级先收通知广播：Robolectric在发有序广播时就给首个接收者设PendingResult，
		// MsgServiceBCReceiver在自己的onReceive里发给自己会被它当成已结束
		final List<Intent> notices = new CopyOnWriteArrayList<Intent>();
		IntentFilter filter = new IntentFilter(MsgUIBCReceiver.AC_MSG_RCV_NOTIFICATION);
		filter.setPriority(MsgServiceBCReceiver.ReceiverProperty.HIGH);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				notices.add(intent);
			}
		}, filter);
		other.sendPacket(m);

		// AC_NEW_MESSAGE经MsgServiceBCReceiver转成通知广播，再发出系统通知；别的测试留下的离线消息也可能先到，按消息ID认
		final Intent[] notice = new Intent[1];
		ServiceTestHelper.waitFor("notification", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				for (Intent it : notices)
					if ("in-1".equals(it.getStringExtra(MessageModelDao.Properties.MsgID.columnName)))
						notice[0] = it;
				return notice[0] != null && !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty();
			}
		});
		boolean broadcast = false;
		// |= keeps the flag set once any AC_NEW_MESSAGE broadcast carries the id, whatever else
		// was broadcast.
		for (Intent it : ServiceTestHelper.broadcasts(MsgServiceBCReceiver.AC_NEW_MESSAGE)) {
			broadcast |= "in-1".equals(it.getStringExtra(MessageModelDao.Properties.MsgID.columnName));
		}
		assertTrue(broadcast);
		assertEquals(OTHER, notice[0].getStringExtra(MessageModelDao.Properties.FromJID.columnName));
		assertEquals("张明妈妈", notice[0].getStringExtra(MessageModelDao.Properties.FromNickName.columnName));
		MessageModel stored = MessageModelDaoImpl.query("in-1");
		assertEquals("明天带水彩笔", stored.getBody());
		assertEquals(OTHER, stored.getFromJID());
		assertEquals(SELF, stored.getToJID());
		// Stored as received ("0") from OTHER to SELF, and exactly one linked-contact row for
		// OTHER under owner SELF is expected.
		assertEquals("0", stored.getSendOrRcv());
		assertEquals(1, LinkedContactsDaoImpl.query(new Property[] { LinkedContactsDao.Properties.FromJID,
				LinkedContactsDao.Properties.OwnerJID }, new String[] { OTHER, SELF }).size());
	}

	@Test
	public void sentTextReachesTheOtherUser() throws Exception {
		// The collector is created before anything is sent, because a Smack collector queues only
		// packets that arrive after it exists.
		PacketCollector collector = other.createPacketCollector(new PacketTypeFilter(Message.class));
		// 同AC_ChatIP.sendTextMessage：先存库，再发AC_MESSAGE_SEND广播
		final MessageModel model = new MessageModelBuilder().createTextMessageForSend(true, "收到，谢谢", OTHER, "张明妈妈");
		GreenDaoHelper.getInstance().msgModelDao.insert(model);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MsgServiceBCReceiver.AC_MESSAGE_SEND)
				.putExtra(MessageModelDao.Properties.MsgID.columnName, model.getMsgID()));
		// IsSending turning "false" on the stored row shows the service has handled the send; only
		// then is the other side polled.
		ServiceTestHelper.waitFor("sent", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "false".equals(MessageModelDaoImpl.query(model.getMsgID()).getIsSending());
			}
		});
		// The predicate skips other chat packets, such as offline messages left by earlier tests.
		Message got = ServiceTestHelper.receive("message", collector, m -> "收到，谢谢".equals(m.getBody()));
		// Cancelled so the connection stops queuing packets for it.
		collector.cancel();
		// From is the full JID, SELF followed by a resource.
		assertTrue(got.getFrom().startsWith(SELF + "/"));
		assertEquals("MSG_MIME_TEXT", ((MsgNewExtention.MessageBean) ((MsgNewExtention) got.getExtension(MsgNewExtention.ELEMENT,
				MsgNewExtention.NAMESPACE)).getEXBean()).mime);
		assertFalse("true".equals(MessageModelDaoImpl.query(model.getMsgID()).getIsError()));
	}
}
