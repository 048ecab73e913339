/*
 * Sends outgoing messages and read receipts to the XMPP connection one at a time, in queue order,
 * then records the outcome in the database and broadcasts it by message ID. There is one instance
 * per connection: asking with a different connection shuts down the old queue and starts a new
 * one. Content messages get a result broadcast whether or not they were sent; receipts get one
 * only when sent and when the message they refer to is found.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import android.content.Intent;
import android.text.TextUtils;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.MessageReqExtention;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发送队列：按顺序把消息（或已读回执）发到XMPP，更新发送状态并通知界面
 */
public class SendMessageQueue {
	private static SendMessageQueue instance;

	private final Connection connection;
	/**
	 * A single worker thread keeps packets in submission order and off the caller's thread.
	 */
	private final ExecutorService queue = Executors.newSingleThreadExecutor();

	private SendMessageQueue(Connection connection) {
		this.connection = connection;
	}

	public static synchronized SendMessageQueue getInstance(Connection connection) {
		if (instance == null || instance.connection != connection) {
			if (instance != null) {
				// shutdown lets tasks already queued finish on the old connection but refuses new
				// ones, so later calls must use the returned instance.
				instance.queue.shutdown();
			}
			instance = new SendMessageQueue(connection);
		}
		return instance;
	}

	public void addSendMessage(final MessageModel model) {
		queue.execute(new Runnable() {
			@Override
			public void run() {
				send(model);
			}
		});
	}

	private void send(MessageModel model) {
		boolean sent = false;
		try {
			// Without an authenticated connection nothing is sent and sent stays false, which is
			// then recorded as an error.
			if (connection != null && connection.isAuthenticated()) {
				connection.sendPacket(createPacket(model));
				sent = true;
			}
		} catch (Exception e) {
			LZL.e(e);
		}
		String msgID = model.getMsgID();
		String action = MsgUIBCReceiver.AC_SEND_RESULT;
		if ("MSG_MIME_READ".equals(model.getMime())) {
			// 回执与所读消息同ID：回执发出后把收到的那条标记已读
			MessageModel read = MessageModelDaoImpl.query(msgID);
			// A failed receipt, or one whose message is missing, ends here with no database change
			// and no broadcast.
			if (!sent || read == null) {
				return;
			}
			read.setIsRead("true");
			GreenDaoHelper.getInstance().msgModelDao.update(read);
			action = MsgUIBCReceiver.AC_SEND_READED_RESULT;
		} else {
			model.setIsSending("false");
			model.setIsError(sent ? "false" : "true");
			// Writes the row back by its key, so the model must already have been inserted.
			GreenDaoHelper.getInstance().msgModelDao.update(model);
		}
		BeemApplication.getContext().sendBroadcast(new Intent(action).putExtra(MessageModelDao.Properties.MsgID.columnName, msgID));
	}

	private Message createPacket(MessageModel model) {
		Message msg = new Message(model.getFromJID(), "1".equals(model.getMessageType()) ? Message.Type.chat : Message.Type.groupchat);
		// The packet ID equals msgID, so receipts and results can be matched to the stored row by
		// the same ID.
		msg.setPacketID(model.getMsgID());
		msg.setBody(model.getBody());
		String selfName = AccountManager.getInstance().getSelfDisplayName();
		MsgNewExtention.MessageBean bean = new MsgNewExtention.MessageBean();
		bean.mime = model.getMime();
		// Falls back to the local part of the account JID when no display name is set, for example
		// "alice@host/res" gives "alice".
		bean.nickNameEX = TextUtils.isEmpty(selfName) ? StringUtils.parseName(AccountManager.getInstance().getSelfJID()) : selfName;
		bean.groupName = model.getGroupName();
		bean.resLength = model.getResLength();
		bean.resHeight = model.getResHeight();
		bean.resWidth = model.getResWidth();
		bean.remoteFileName = model.getRemoteFileName();
		bean.latitude = model.getLatitude();
		bean.longitude = model.getLongitude();
		bean.location = model.getLocation();
		msg.addExtension(new MsgNewExtention(bean));
		MessageReqExtention.ReqBean req = new MessageReqExtention.ReqBean();
		req.id = model.getMsgID();
		req.timestamp = model.getTimeStamp();
		msg.addExtension(new MessageReqExtention(req));
		return msg;
	}
}
