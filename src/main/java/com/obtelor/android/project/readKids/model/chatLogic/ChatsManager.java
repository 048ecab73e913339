/*
 * Handles each incoming message packet: it is parsed into a MessageModel and then treated either
 * as a read receipt or as new content. A receipt marks the matching sent message read and
 * broadcasts its ID. New content is stored once, gets a recent-contact row for its sender if none
 * exists, and is announced by a broadcast with its ID, sender nickname and sender JID.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import android.content.Intent;

import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 收到的聊天消息：存库、建最近联系人、发新消息广播（由MsgServiceBCReceiver转发并发通知）；
 * 对方的已读回执：标记已读并发已读广播
 */
public class ChatsManager {
	public static final int notification_id = 1;

	private final BeemService service;
	private final MessageFactory messageFactory = new MessageFactoryDF();

	public ChatsManager(BeemService service) {
		this.service = service;
	}

	public void packetHandler(Message message) {
		MessageModel model = messageFactory.createMessage(message);
		String msgID = model.getMsgID();
		// A receipt reuses the ID of the message it acknowledges, so the lookup finds the sent
		// row; the broadcast goes out even when no row matches.
		if ("MSG_MIME_READ".equals(model.getMime())) {
			MessageModel sent = MessageModelDaoImpl.query(msgID);
			if (sent != null) {
				sent.setIsRead("true");
				GreenDaoHelper.getInstance().msgModelDao.update(sent);
			}
			service.sendBroadcast(new Intent(MsgServiceBCReceiver.AC_MESSAGE_READED).putExtra(MessageModelDao.Properties.MsgID.columnName, msgID));
			return;
		}
		// 已存过（重发的离线消息）不再处理
		if (MessageModelDaoImpl.query(msgID) != null) {
			return;
		}
		String selfJID = AccountManager.getInstance().getSelfJID();
		// Type "1" is sent as XMPP chat; only there is the resource cut, so every device of a
		// sender maps to one contact.
		if ("1".equals(model.getMessageType())) {
			model.setFromJID(StringUtils.parseBareAddress(model.getFromJID()));
		}
		model.setToJID(selfJID);
		model.setUnReadStatisticsFlag(0);
		model.setProgressLoader(0);
		GreenDaoHelper.getInstance().msgModelDao.insert(model);
		// Inserts a recent contact only when none exists for this sender with the account as both
		// receiver and owner.
		if (LinkedContactsDaoImpl.query(new Property[] { LinkedContactsDao.Properties.FromJID, LinkedContactsDao.Properties.ToJID,
				LinkedContactsDao.Properties.OwnerJID }, new String[] { model.getFromJID(), selfJID, selfJID }).isEmpty()) {
			LinkedContactsDaoImpl.insert(model.getFromJID());
		}
		Intent it = new Intent(MsgServiceBCReceiver.AC_NEW_MESSAGE);
		it.putExtra(MessageModelDao.Properties.MsgID.columnName, msgID);
		it.putExtra(MessageModelDao.Properties.FromNickName.columnName, model.getFromNickName());
		it.putExtra(MessageModelDao.Properties.FromJID.columnName, model.getFromJID());
		service.sendBroadcast(it);
	}
}
