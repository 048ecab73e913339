/*
 * Serves one open chat screen: each known broadcast action becomes one UIRefreshListener call,
 * passing the message ID, or the sender JID for avatar changes; any other action is ignored.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import android.content.Context;
import android.content.Intent;

import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.ui.loader.LinkedManObserver;

/**
 * 聊天界面的消息Receiver。新消息通知是有序广播：属于本聊天时截断，服务（优先级更低）就不再发系统通知
 */
public class MsgUIBCReceiver extends IBroadCastReceiver {

	/* 对方已读我发的消息 */
	public static final String AC_MESSAGE_READED = "^&8D@#$e_UI_MESSAGE_READED" + AC_SUFFER;
	/* 收到新消息（有序广播） */
	public static final String AC_MSG_RCV_NOTIFICATION = "^&8D@#$e_UI_MSG_RCV_NOTIFICATION" + AC_SUFFER;
	/* 消息发送结果（上传或XMPP发送） */
	public static final String AC_SEND_RESULT = "^&8D@#$e_UI_SEND_RESULT" + AC_SUFFER;
	/* 已读回执已发出 */
	public static final String AC_SEND_READED_RESULT = "^&8D@#$e_UI_SEND_READED_RESULT" + AC_SUFFER;

	private final String contactJID;
	private final UIRefreshListener listener;

	public MsgUIBCReceiver(String contactJID, UIRefreshListener listener) {
		this.contactJID = contactJID;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String msgID = intent.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
		String fromJID = intent.getStringExtra(MessageModelDao.Properties.FromJID.columnName);
		if (AC_MESSAGE_READED.equals(action)) {
			listener.onReaded(msgID);
		} else if (AC_MSG_RCV_NOTIFICATION.equals(action)) {
			listener.onNewMsgComing(msgID);
			// Aborts only ordered broadcasts from this contact, bare or with a resource: for
			// contact "a@host", both "a@host" and "a@host/phone" match, but "a@hostx" does not,
			// since the prefix test needs the slash.
			if (isOrderedBroadcast() && fromJID != null
					&& (fromJID.equals(contactJID) || fromJID.startsWith(contactJID + "/"))) {
				abortBroadcast();
			}
		} else if (AC_SEND_RESULT.equals(action)) {
			// The flag tells the listener which change happened: true for a send result, false for
			// a sent receipt.
			listener.onReplaceMsg(msgID, true);
		} else if (AC_SEND_READED_RESULT.equals(action)) {
			listener.onReplaceMsg(msgID, false);
		} else if (LinkedManObserver.AC_NEW_AVATAR.equals(action)) {
			listener.onAvaterChanged(fromJID);
		}
	}
}
