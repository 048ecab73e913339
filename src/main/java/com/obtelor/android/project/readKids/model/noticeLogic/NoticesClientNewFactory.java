/*
 * Turns incoming notice messages into database rows and listener calls, with packetHandler as the
 * entry point. A message without a receipt child becomes a NoticeModel built from the notice
 * extension plus the req extension's id and timestamp; it is saved through dbOperation and passed
 * to uiThreadTask. A message with a receipt child updates the matching recipient status row and
 * the sent notice's read or reply count, then broadcasts to the remote listeners. fill copies
 * every child of the notice extension onto a bean by name, so the same message can feed either
 * NoticeModel or NoticeStatusModel.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.NoticeMsgStatusDB;
import com.obtelor.android.project.readKids.service.BeanExtention;
import com.obtelor.android.project.readKids.service.MessageReqExtention;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;

import java.io.File;
import java.util.List;

/**
 * 普通通知的工厂。扩展 notice / zhg:xmpp:notice 的子元素名是 NoticeModel（新通知）或 NoticeStatusModel（回执）的属性名；
 * 子元素 receipt 为 "read"/"reply" 时是发出通知的已读、回复回执，id 和时间在 req 扩展里
 */
public class NoticesClientNewFactory extends NoticesClientFactory {

	@Override
	public NoticesClientFactory createNoticeFactory(Message message, BeemService service,
			RemoteCallbackList<INoticeComingListener> mRemoteListeners) {
		// The same factory handles every message, and the arguments are not used.
		return this;
	}

	/** args[0]: Message。resPath 为附件在服务器上的文件名，换成本地通知目录下的路径 */
	@Override
	public NoticeModel createNoticeModel(Object... args) {
		Message message = (Message) args[0];
		// Extension children are applied first, so the id, create time and body set below override
		// any child with the same name.
		NoticeModel notice = fill(message, new NoticeModel());
		MessageReqExtention.ReqBean req = (MessageReqExtention.ReqBean) NoticeManager.getReqEX(message).getEXBean();
		notice.setId(req.id);
		notice.setCreateTime(req.timestamp);
		notice.setBody(message.getBody());
		// 0 marks a received notice; AC_SendDetailsIP.findNotice matches it against "0".
		notice.setSendORrcv(0);
		if (!TextUtils.isEmpty(notice.getResPath())) {
			// Only the file name is kept and placed under the notice root directory, e.g. a
			// resPath of a/b/c.jpg becomes c.jpg in that directory.
			notice.setResPath(new File(AppFileDirManager.getInstance().getNoticeFileRootDir(), new File(notice.getResPath()).getName()).getPath());
		}
		return notice;
	}

	private static <T> T fill(Message message, T bean) {
		DefaultPacketExtension ex = (DefaultPacketExtension) message.getExtension(NoticeManager.CLIENT_ELEMENT, NoticeManager.CLIENT_NAMESPACE);
		// Each child name goes to BeanExtention.set, which skips names the bean has no field or
		// setter for, so extra children do no harm.
		for (String name : ex.getNames()) {
			BeanExtention.set(bean, name, ex.getValue(name));
		}
		return bean;
	}

	/** args: Message, BeemService, RemoteCallbackList&lt;INoticeComingListener&gt; */
	@Override
	public void packetHandler(Object... args) {
		Message message = (Message) args[0];
		BeemService service = (BeemService) args[1];
		RemoteCallbackList<INoticeComingListener> listeners = (RemoteCallbackList<INoticeComingListener>) args[2];
		String receipt = ((DefaultPacketExtension) message.getExtension(NoticeManager.CLIENT_ELEMENT, NoticeManager.CLIENT_NAMESPACE)).getValue("receipt");
		// No receipt child means a new notice. Any other non-null value than "reply", "read"
		// included, is treated as a read receipt below.
		if (receipt == null) {
			NoticeModel notice = createNoticeModel(message);
			dbOperation(service, notice, true);
			uiThreadTask(service, listeners, notice);
			return;
		}
		// 回执：更新这个接收人的状态行和通知的已读/回复数，同一人只计一次
		boolean reply = "reply".equals(receipt);
		String id = ((MessageReqExtention.ReqBean) NoticeManager.getReqEX(message).getEXBean()).id;
		// Only the recipient JID is taken from this throwaway bean; the same children are copied
		// onto the matching stored row later.
		String toJID = fill(message, new NoticeStatusModel()).getToJID();
		NoticeMsgStatusDB statusDB = new NoticeMsgStatusDB(service, null);
		NoticeMsgDB noticeDB = new NoticeMsgDB(service, null);
		// The sent notice is looked up once. If none is stored, every status row is skipped and
		// nothing is saved or broadcast.
		List<NoticeModel> notices = noticeDB.queryListByWhere("id", id);
		for (NoticeStatusModel status : statusDB.queryListByWhere("noticeID", id)) {
			// A row whose isRead (isReply for replies) is already "true" is skipped, so a second
			// read receipt from the same JID leaves readCount unchanged. The flag changes only
			// through the receipt's own children, which are copied at the next step.
			if (!status.getToJID().equals(toJID) || notices.isEmpty() || "true".equals(reply ? status.getIsReply() : status.getIsRead())) {
				continue;
			}
			// The receipt's children overwrite this row's fields by name before the row is saved.
			statusDB.save(fill(message, status));
			// If several stored notices share the id, only the first one is counted.
			NoticeModel notice = notices.get(0);
			if (reply) {
				notice.setReplyCount(notice.getReplyCount() + 1);
			} else {
				notice.setReadCount(notice.getReadCount() + 1);
			}
			noticeDB.save(notice);
			// Listeners are notified once for each matching status row, from inside the loop.
			// beginBroadcast must be paired with finishBroadcast, hence the finally.
			int count = listeners.beginBroadcast();
			try {
				for (int i = 0; i < count; i++) {
					try {
						if (reply) {
							listeners.getBroadcastItem(i).noticeISReplyed(id);
						} else {
							listeners.getBroadcastItem(i).noticeIsReaded(id);
						}
					} catch (RemoteException e) {
						// A listener whose process has died throws RemoteException; it is logged
						// and the remaining listeners are still notified.
						e.printStackTrace();
					}
				}
			} finally {
				listeners.finishBroadcast();
			}
		}
	}
}
