/*
 * Implements the AIDL notice service. The chat service hands it each incoming Message through
 * packetHandler, which sends messages with an office-notice extension to one factory and messages
 * with a client-notice extension to another. Both factories get the service and the shared
 * RemoteCallbackList, through which registered UI listeners are reached. Clients register and
 * unregister listeners, and can clear the status-bar notification, over the same interface.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

import android.app.NotificationManager;
import android.content.Context;
import android.os.RemoteCallbackList;

import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.service.MessageReqExtention;

import org.jivesoftware.smack.packet.Message;

/**
 * 通知管理（AIDL INoticeManager）：收到的政务通知交给NoticesOfficeOldFactory，普通通知交给客户端通知工厂；
 * 界面通过addListener接收新通知
 */
public class NoticeManager extends INoticeManager.Stub {
	public static final int notification_id = 2;
	/** 普通通知扩展，子元素名即NoticeModel的属性名 */
	public static final String CLIENT_ELEMENT = "notice";
	public static final String CLIENT_NAMESPACE = "zhg:xmpp:notice";

	private final BeemService service;
	/**
	 * RemoteCallbackList keeps track of listeners from other processes and drops those whose
	 * process has died.
	 */
	private final RemoteCallbackList<INoticeComingListener> mRemoteListeners = new RemoteCallbackList<INoticeComingListener>();
	private final NoticesClientFactory officeFactory = new NoticesOfficeOldFactory();
	private final NoticesClientFactory clientFactory = new NoticesClientNewFactory();

	public NoticeManager(BeemService service) {
		this.service = service;
	}

	public static MessageReqExtention getReqEX(Message message) {
		// Smack's getExtension returns null when the extension is absent, so this also returns
		// null for messages without it.
		return (MessageReqExtention) message.getExtension(MessageReqExtention.ELEMENT, MessageReqExtention.NAMESPACE);
	}

	/**
	 * 处理带通知扩展的消息，不是通知时返回false
	 */
	public boolean packetHandler(Message message) {
		// The office extension is checked first. A message carrying both extensions is handled
		// only by the office factory.
		if (message.getExtension(MsgNoticeExtentionOfficeOld.ELEMENT, MsgNoticeExtentionOfficeOld.NAMESPACE) != null) {
			officeFactory.packetHandler(message, service, mRemoteListeners);
		} else if (message.getExtension(CLIENT_ELEMENT, CLIENT_NAMESPACE) != null) {
			clientFactory.packetHandler(message, service, mRemoteListeners);
		} else {
			// false tells the caller the message is not a notice, so it can handle it some other
			// way.
			return false;
		}
		return true;
	}

	@Override
	public void deleteNotification() {
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notification_id);
	}

	@Override
	public void addListener(INoticeComingListener listener) {
		if (listener != null) {
			mRemoteListeners.register(listener);
		}
	}

	@Override
	public void removeListener(INoticeComingListener listener) {
		if (listener != null) {
			mRemoteListeners.unregister(listener);
		}
	}
}
