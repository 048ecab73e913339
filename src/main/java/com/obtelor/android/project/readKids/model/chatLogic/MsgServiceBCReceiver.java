/*
 * Dispatches the service's chat broadcasts by action. A new message is relayed to the chat view
 * and message list, and a notification broadcast is queued. A notification action posts a system
 * notification. An incoming read receipt is relayed to the UI. A send action looks up the stored
 * message, ensures a linked-contact row and queues it on the connection. A read-send action builds
 * a receipt and queues it. Notification broadcasts go out one at a time as ordered broadcasts: the
 * head of notifyQueue stays queued while in flight and is removed in notifyDone before the next is
 * sent. Register it with the filter from createIntentFilter.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.loader.LinkedManObserver;

import de.greenrobot.dao.Property;

import org.jivesoftware.smack.Connection;

import java.util.LinkedList;
import java.util.List;

/**
 * service处理消息的Receiver
 * 
 */
public class MsgServiceBCReceiver extends IBroadCastReceiver {

    /* 用于监听接收到其它人发来的消息 */
    public static final String AC_NEW_MESSAGE = "^&8D@#$e_AC_NEW_MESSAGE" + AC_SUFFER;

    /* 用于监听接收到其它人已读消息的回执 */
    public static final String AC_MESSAGE_READED = "^&8D@#$e_AC_MESSAGE_READED" + AC_SUFFER;
    
    /* 用于监听消息发送的广播 */
    public static final String AC_MESSAGE_SEND = "^&8D@#$e_ AC_MESSAGE_SEND" + AC_SUFFER;
    
    /* 用于监听消息已读回执（发送“消息已读回执”） */
    public static final String AC_READED_SEND = "^&8D@#$e_ AC_READED_SEND" + AC_SUFFER;
    /* 用于显示或取消"还原"显示的通知 */
    public static final String AC_SHOW_NOTIFICATION = "^&8D@#$e_ AC_SHOW_NOTIFICATION" + AC_SUFFER;
    /* 用于从通知中返回桌面的广播 */
    public static final String AC_GO_DESKTOP = "^&8D@#$e_ AC_GO_DESKTOP" + AC_SUFFER;

    /**
     * The service posts notifications and sends ordered broadcasts; the connection selects the
     * SendMessageQueue for outgoing messages.
     */
    private final BeemService beemService;
    private final Connection connection;

    /* 新消息通知的有序广播一条一条发：前一条经过所有接收者后才发下一条 */
    private final LinkedList<Intent> notifyQueue = new LinkedList<Intent>();
    /* 最后的接收者，在 notifyDone 上执行。聊天页截断的广播 Robolectric 不调它的 onReceive，但仍经过 notifyDone，所以在那里发下一条 */
    private final BroadcastReceiver notifyLast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Runs on the main looper and is passed to sendOrderedBroadcast as the final receiver's
     * scheduler, so its dispatchMessage runs once per ordered broadcast after the other receivers.
     */
    private final Handler notifyDone = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // The super call delivers the message, which runs notifyLast, before the queue
            // advances.
            super.dispatchMessage(msg);
            // The finished broadcast is still the head, because sendNextNotification only peeks,
            // so poll removes exactly that one.
            notifyQueue.poll();
            sendNextNotification();
        }
    };

    public MsgServiceBCReceiver(BeemService beemService, Connection connection) {
        this.beemService = beemService;
        this.connection = connection;
    }

    /**
     * 广播过滤器生成工厂
     * @return
     */
    public IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AC_NEW_MESSAGE);
        intentFilter.addAction(AC_MESSAGE_READED);
        intentFilter.addAction(AC_MESSAGE_SEND);
        intentFilter.addAction(AC_READED_SEND);
        intentFilter.addAction(AC_SHOW_NOTIFICATION);
        // This receiver also listens for the notification action it queues itself, so it sees each
        // ordered notification broadcast at MIDDLE priority.
        intentFilter.addAction(MsgUIBCReceiver.AC_MSG_RCV_NOTIFICATION);
        intentFilter.addAction(AC_GO_DESKTOP);
        intentFilter.setPriority(ReceiverProperty.MIDDLE);
        return intentFilter;
    }

    /**
     * 按广播类型分发消息：转发新消息通知、显示系统通知、发送消息及已读回执
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // service响应接收到消息的请求
        if (AC_NEW_MESSAGE.equals(intentAction)) {
            
            // Extras are keyed by the DAO column names, the same keys used for the relayed intents
            // below.
            String fromNickName = intent.getStringExtra(MessageModelDao.Properties.FromNickName.columnName);
            String msgID = intent.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
            String msgFromJID = intent.getStringExtra(MessageModelDao.Properties.FromJID.columnName);
            LZL.e("++ 收到消息 msgID<%s> +++++++++ ", msgID);
            // 处理聊天详情
            Intent it = new Intent(ContactList.AC_NEW_MESSAGE);
            it.putExtra(MessageModelDao.Properties.MsgID.columnName, msgID);
            context.sendBroadcast(it);
            // 处理消息列表
            it = new Intent(LinkedManObserver.AC_NEW_MESSAGE);
            it.putExtra(MessageModelDao.Properties.MsgID.columnName, msgID);
            context.sendBroadcast(it);
            // 处理系统通知
            it = new Intent(MsgUIBCReceiver.AC_MSG_RCV_NOTIFICATION);
            it.putExtra(MessageModelDao.Properties.MsgID.columnName, msgID);
            it.putExtra(MessageModelDao.Properties.FromNickName.columnName, fromNickName);
            it.putExtra(MessageModelDao.Properties.FromJID.columnName, msgFromJID);
            // Example: two messages arrive in quick succession. The first makes the size 1 and is
            // sent at once; the second makes it 2 and waits until notifyDone polls the first,
            // leaving size 1, and sends it.
            notifyQueue.add(it);
            if (notifyQueue.size() == 1) {
                sendNextNotification();
            }
        } else if (MsgUIBCReceiver.AC_MSG_RCV_NOTIFICATION.equals(intentAction) || AC_GO_DESKTOP.equals(intentAction)) {//处理接收到消息时的通知
            // 处理通知
            String fromNickName = intent.getStringExtra(MessageModelDao.Properties.FromNickName.columnName);
            // Desktop-return intents also pass through this check, so they must carry a nickname
            // extra too.
            if (TextUtils.isEmpty(fromNickName)) {
                throw new IllegalArgumentException("fromNickName is null???fromNickName = " + fromNickName);
            }

            CharSequence tickerText =  fromNickName;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(beemService);
            builder.setSmallIcon(android.R.drawable.stat_notify_chat);

            // Ticker and content text are a fixed string; only the title names the sender, and the
            // message body is never shown.
            CharSequence msgBody = beemService.getString(R.string.coming_new_message);
            builder.setTicker(msgBody); // 收到消息后显示在状态栏第一行中间
            builder.setContentTitle(tickerText);
            builder.setContentText(msgBody);

            Intent chatIntent = new Intent(beemService, ContactList.class);
            chatIntent.putExtra("indexPosition", 1);// 消息列表
            chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 0 with FLAG_CANCEL_CURRENT means each new notification replaces the
            // previous pending intent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, chatIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);
            Notification notification = builder.build();
            // Every notification uses the one shared id, so a newer message replaces the earlier
            // notification instead of stacking.
            beemService.sendNotification(ChatsManager.notification_id, notification);
        } else if (AC_MESSAGE_READED.equals(intentAction)) {
            String msgID = intent.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
            Intent it = new Intent(MsgUIBCReceiver.AC_MESSAGE_READED);
            it.putExtra(MessageModelDao.Properties.MsgID.columnName, msgID);
            context.sendBroadcast(it);
            
        } else if (AC_MESSAGE_SEND.equals(intentAction)) {//处理发送消息，即给消息缓冲队列添加消息
        	String msgID = intent.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
        	// The message must already be stored under this id; if it is not found, nothing is
        	// sent.
        	MessageModel message = MessageModelDaoImpl.query(msgID);
        	if (message != null) {
        		LZL.i("SendMessage msgID<%s> from<%s> to<%s> body<%s>", message.getMsgID(), message.getFromNickName(), message.getToNickName(), message.getBody());
        		String ownerJID = AccountManager.getInstance().getSelfJID();
        		// 尚无该会话的联系人关系时，添加一条
        		List<LinkedContacts> linkedMans = LinkedContactsDaoImpl.query(new Property[] {
        				LinkedContactsDao.Properties.FromJID,
        				LinkedContactsDao.Properties.ToJID,
        				LinkedContactsDao.Properties.OwnerJID }, new String[] { message.getFromJID(), message.getToJID(), ownerJID });
                // The link is matched on from, to and owner together; a new row takes
                // System.nanoTime() as its id and starts unassociated.
                if (linkedMans.size() == 0) {
                    LinkedContacts linkedMan = new LinkedContacts();
                    linkedMan.setFromJID(message.getFromJID());
                    linkedMan.setToJID(message.getToJID());
                    linkedMan.setId(System.nanoTime());
                    linkedMan.setOwnerJID(ownerJID);
                    linkedMan.setIsAssociated(false);
                    GreenDaoHelper.getInstance().linkedContactsDao.insert(linkedMan);
                }
				SendMessageQueue.getInstance(connection).addSendMessage(message);
			}
        } else if (AC_READED_SEND.equals(intentAction)) {//处理已读消息，即要通过协议发送已读回执
            String msgID = intent.getStringExtra(MessageModelDao.Properties.MsgID.columnName);
            // The receipt is built from the stored message, so it reuses that message's id,
            // FromJID and ToJID.
            MessageModel messageModel = MessageModelDaoImpl.query(msgID);
            MessageModelBuilder messageModelBuilder = new MessageModelBuilder();
            MessageModel newMsg = messageModelBuilder.createReadReceiptMessageModel(messageModel);
            SendMessageQueue.getInstance(connection).addSendMessage(newMsg);
        }
    }

    /**
     * Sends the head without removing it, so a non-empty queue means one broadcast is in flight;
     * notifyDone removes it when it completes.
     */
    private void sendNextNotification() {
        if (!notifyQueue.isEmpty()) {
            beemService.sendOrderedBroadcast(notifyQueue.peek(), null, notifyLast, notifyDone, 0, null, null);
        }
    }

    /**
     * Receiver priorities at the limits and middle of the IntentFilter range of -1000 to 1000;
     * createIntentFilter uses MIDDLE.
     */
    public static final class ReceiverProperty {
        public static final int HIGH = 1000;
        public static final int MIDDLE = 900;
        public static final int LOWER = -1000;
    }
}
