/*
 * Base for notice handlers that turn an incoming XMPP message into a NoticeModel, store it and
 * hand it on. Subclasses supply packetHandler, which does the parsing, plus the two factory
 * methods. The shared helpers save or delete notice rows and deliver a notice. uiThreadTask
 * delivers to the registered remote listeners when there are any; otherwise it posts a system
 * notification and a ContactList broadcast.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.NoticeMsgStatusDB;
import com.obtelor.android.project.readKids.model.noticeUI.AC_RCVDetails;
import com.obtelor.android.project.readKids.ui.ContactList;

import org.jivesoftware.smack.packet.Message;

public abstract class NoticesClientFactory {
	
	public abstract NoticesClientFactory createNoticeFactory(Message message, BeemService service, RemoteCallbackList<INoticeComingListener> mRemoteListeners);
	
	public abstract NoticeModel createNoticeModel(Object...args);
	
	/**
	 * 通知的数据库操作，needSave为true时保存
	 * @param service
	 * @param notice
	 * @param needSave
	 */
	public void dbOperation(BeemService service, NoticeModel notice, boolean needSave){
		// Nothing is written when needSave is false.
		if(needSave){
			NoticeMsgDB noticeDB = new NoticeMsgDB(service, null);
			noticeDB.save(notice);
		}
	}
	
	public void delete(BeemService service, String delConditions) {
		NoticeMsgDB noticeDB = new NoticeMsgDB(service, null);
		// The same condition string deletes from both the notice table and the status table, so it
		// must be valid for both.
		noticeDB.delete(delConditions);
		NoticeMsgStatusDB noticeStatusDB = new NoticeMsgStatusDB(service, null);
		noticeStatusDB.delete(delConditions);
	}
	
	/**
	 * 需要数据流转的业务逻辑在这里实现。将数据流转至AIDL回调中
	 * @param service
	 * @param mRemoteListeners
	 * @param notice
	 */
	public void uiThreadTask(BeemService service, RemoteCallbackList<INoticeComingListener> mRemoteListeners, NoticeModel notice){
		// find if someone listen this
		int callbackCount = 0;
		try {
			// beginBroadcast must be paired with finishBroadcast, which the finally block does
			// even when a listener call throws.
			callbackCount = mRemoteListeners.beginBroadcast();
			// With no listener registered, the user is told through a status-bar notification
			// instead.
			if (callbackCount == 0) {
				CharSequence tickerText = notice.getFromNickName();
				// This object only supplies the icon to the builder below, which replaces it.
				Notification notification = new Notification(
						android.R.drawable.stat_notify_chat, tickerText,
						System.currentTimeMillis());
				notification.flags = Notification.FLAG_SHOW_LIGHTS
						| Notification.FLAG_AUTO_CANCEL;
				CharSequence msgBody = service.getString(R.string.coming_notice_new_voice_message);
				Intent chatIntent = AC_RCVDetails.createIntent(service,
						notice.getId());
				chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras
				// are updated to the latest notice id each time.
				PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
						chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification = new Notification.Builder(service).setSmallIcon(notification.icon).setTicker(tickerText).setContentTitle(tickerText)
						.setContentText(msgBody).setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_LIGHTS).setAutoCancel(true).build();
				// Every notice is posted under the one shared notification id.
				service.sendNotification(NoticeManager.notification_id, notification);
				// 给ContactList发新通知广播
				Intent intent1 = new Intent(ContactList.AC_NEW_NOTICES);
				service.sendBroadcast(intent1);
			} else {
				// Service -> AIDL -> Activity
				// broadcast to all client
				for (int callbackindex = 0; callbackindex < callbackCount; callbackindex++) {
					// Each listener is called in its own try, so a RemoteException from one does
					// not stop delivery to the rest.
					try {
						INoticeComingListener listener = mRemoteListeners.getBroadcastItem(callbackindex);
						listener.comingClientNewNotice(notice);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			try {
				mRemoteListeners.finishBroadcast();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * packet handler logic in here
	 * @param objects
	 */
	public abstract void packetHandler(Object...objects);
}
