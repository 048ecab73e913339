/*
 * Handles old-style office notices. packetHandler reads the office and request extensions from a
 * Smack message, fills a NoticeModelOffice, caches it through OfficeNoticeQuery and then calls its
 * own uiThreadTask. That override delivers through comingOfficeNew to registered remote listeners.
 * When there are none, it posts a notification whose tap opens CardNoticeDetail or
 * OfficeNoticeDetail according to msgtype. createNoticeFactory ignores its arguments and returns
 * this same instance.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.OfficeNoticeQuery;
import com.obtelor.android.project.readKids.model.noticeUI.CardNoticeDetail;
import com.obtelor.android.project.readKids.model.noticeUI.OfficeNoticeDetail;
import com.obtelor.android.project.readKids.service.MessageReqExtention;
import com.obtelor.android.project.readKids.ui.ContactList;

import org.jivesoftware.smack.packet.Message;

/**
 * 有关政务通知发送逻辑工厂
 */
public class NoticesOfficeOldFactory  extends NoticesClientFactory {

	@Override
	public NoticesClientFactory createNoticeFactory(Message message, BeemService service,
			RemoteCallbackList<INoticeComingListener> mRemoteListeners) {
		return this;
	}

	@Override
	public NoticeModel createNoticeModel(Object... args) {
		return null;
	}

	@Override
	public void packetHandler(Object... args) {
		// args must be, in order, the Message, the BeemService and the listener list; other types
		// fail the casts with ClassCastException.
		Message message = (Message) args[0];
		BeemService  service = (BeemService)args[1];
		RemoteCallbackList<INoticeComingListener> mRemoteListeners = (RemoteCallbackList<INoticeComingListener>) args[2];
		// Both the office extension and the request extension must be present. If either is null,
		// the next lines throw before anything is saved.
		MsgNoticeExtentionOfficeOld officeOldEX = (MsgNoticeExtentionOfficeOld) message.getExtension("zhgwebnotice", "net.zhihuiguan.webnotice");
		MessageReqExtention reqEX = NoticeManager.getReqEX(message);
		MessageReqExtention.ReqBean reqBean = (MessageReqExtention.ReqBean) reqEX.getEXBean();
		NoticeModelOffice officeOldBean = (NoticeModelOffice) officeOldEX.getEXBean();
		// Id and creation time come from the request extension, the body comes from the message,
		// and the display name comes from the bean's own nickname field.
		officeOldBean.setId(reqBean.id);
		officeOldBean.setCreateTime(reqBean.timestamp);
		officeOldBean.setBody(message.getBody());
		officeOldBean.setFromNickName(officeOldBean.nickname);
		// 缓存office通知并广播
		try {
			// A failed save is only logged, and the notice is still delivered below.
			OfficeNoticeQuery officeDB = new OfficeNoticeQuery(service, null);
			officeDB.save(officeOldBean);
			LZL.e("offcie---->%s", officeOldBean.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		uiThreadTask(service, mRemoteListeners, officeOldBean);
	}
 
	@Override
	public void uiThreadTask(BeemService service, RemoteCallbackList<INoticeComingListener> mRemoteListeners, NoticeModel notice){
		// Follows the same flow as the base uiThreadTask except for the detail screen chosen and
		// the listener method called.
		int callbackCount = 0;
		try {
			callbackCount = mRemoteListeners.beginBroadcast();
			if (callbackCount == 0) {
				CharSequence tickerText = notice.getFromNickName();
				Notification notification = new Notification(
						android.R.drawable.stat_notify_chat, tickerText,
						System.currentTimeMillis());
				notification.flags = Notification.FLAG_SHOW_LIGHTS
						| Notification.FLAG_AUTO_CANCEL;
				CharSequence msgBody = service.getString(R.string.coming_notice_new_voice_message);
				
				Intent chatIntent;
				
				// msgtype为NORMAL时打开CardNoticeDetail，否则打开OfficeNoticeDetail
				if(notice instanceof NoticeModelOffice){
					NoticeModelOffice noticeModelOffice = (NoticeModelOffice)notice;
					// msgtype must not be null here, and the comparison is case sensitive, so
					// "normal" opens OfficeNoticeDetail.
					if(noticeModelOffice.msgtype.equals("NORMAL")){
						chatIntent = CardNoticeDetail.createIntent(service, notice.getId());
					}else{
						chatIntent = OfficeNoticeDetail.createIntent(service, notice.getId());
					}
				}else{
					// A notice of any other model type also opens OfficeNoticeDetail.
					chatIntent = OfficeNoticeDetail.createIntent(service,notice.getId());
				}
				
				chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Shares request code 0 and FLAG_UPDATE_CURRENT with the base class, so the
				// existing pending intent's extras are updated to this notice.
				PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
						chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification = new Notification.Builder(service).setSmallIcon(notification.icon).setTicker(tickerText).setContentTitle(tickerText)
						.setContentText(msgBody).setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_LIGHTS).setAutoCancel(true).build();
				// Uses the same NoticeManager.notification_id as the base class.
				service.sendNotification(NoticeManager.notification_id, notification);
				// 给ContactList发新通知广播
				Intent intent1 = new Intent(ContactList.AC_NEW_NOTICES);
				service.sendBroadcast(intent1);
			} else {
				// Service -> AIDL -> Activity
				// broadcast to all client
				for (int callbackindex = 0; callbackindex < callbackCount; callbackindex++) {
					try {
						INoticeComingListener listener = mRemoteListeners.getBroadcastItem(callbackindex);
						// Office notices go to comingOfficeNew rather than comingClientNewNotice.
						// A RemoteException from one listener is logged and the loop goes on.
						listener.comingOfficeNew(notice);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			try {
				// Runs even if beginBroadcast or a listener call throws; any exception it raises
				// is only logged.
				mRemoteListeners.finishBroadcast();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
