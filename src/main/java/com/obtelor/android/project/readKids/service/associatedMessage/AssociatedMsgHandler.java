/*
 * Handles incoming XMPP messages that carry an associated-message extension. Each such message
 * becomes an AssociateMessageModel, which is stored and then announced to the rest of the app.
 * packetHandler fixes the order. First it builds the model. Then it writes the model, plus a
 * linked-contact row when needed, through GreenDaoHelper. Last it notifies the UI by broadcast, by
 * EventBus and by a status-bar notification sent through the BeemService given to the constructor.
 * Messages without the extension are ignored.
 */
package com.obtelor.android.project.readKids.service.associatedMessage;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.dao.AssociateMessageModelDao;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.model.AssociateMessageModel;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.event.AssociateMessageEvent;
import com.obtelor.android.project.readKids.model.chatLogic.ChatsManager;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeManager;
import com.obtelor.android.project.readKids.service.MessageReqExtention;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.loader.LinkedManObserver;

import de.greenrobot.dao.Property;
import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.packet.Message;

import java.util.List;

public class AssociatedMsgHandler {
	/**
	 * Used only to post the final notification, through its sendNotification method.
	 */
	private BeemService beemService;


	public AssociatedMsgHandler(BeemService beemService) {
		this.beemService = beemService;
	}

	public void packetHandler(Message message) {
		// The extension is looked up by element "x" in the "zhg:xmpp:relmessage" namespace. A null
		// result means a plain message, and nothing is done with it.
		AssociatedMsgExtension associatedMsgExtension = (AssociatedMsgExtension) message.getExtension("x", "zhg:xmpp:relmessage");

		if (associatedMsgExtension != null) {

			AssociateMessageModel associateMessageModel = createAssociatedMsg(message, associatedMsgExtension);

			// Storing comes before notifyUI, so receivers of the broadcast or event can load the
			// message by its id.
			dbOperation(associateMessageModel);

			notifyUI(associateMessageModel);
		}

	}

	/**
	 * Merges three sources into the model: the stanza itself (body, from, to, packet id), the
	 * extension bean (nickname, mime, original sender, group) and the request extension, whose
	 * bean supplies the timestamp. reqEX is used without a null check, so the message must also
	 * carry that request extension.
	 */
	private AssociateMessageModel createAssociatedMsg(Message message, AssociatedMsgExtension associatedMsgExtension) {

		String ownerJid = AccountManager.getInstance().getSelfJID();
		AssociatedMsgExtension.AssociatedMessageBean msgBean = associatedMsgExtension.getAssociatedMessageBean();
		MessageReqExtention reqEX = NoticeManager.getReqEX(message);
		MessageReqExtention.ReqBean reqBean = (MessageReqExtention.ReqBean) reqEX.getEXBean();

		AssociateMessageModel associateMessageModel = new AssociateMessageModel();
		associateMessageModel.setBody(message.getBody());
		associateMessageModel.setFromJID(message.getFrom());
		associateMessageModel.setFromNickName(msgBean.nickname);
		associateMessageModel.setIsRead(false);
		associateMessageModel.setMessageType(null);
		associateMessageModel.setMime(msgBean.mime);
		associateMessageModel.setMsgID(message.getPacketID());
		associateMessageModel.setOwnerJID(ownerJid);
		associateMessageModel.setTimeStamp(reqBean.timestamp);
		associateMessageModel.setToJID(message.getTo());

		// Both the original jid and the login name take the sender jid from the extension bean,
		// not the stanza's from address.
		associateMessageModel.setOriginalJid(msgBean.fromJid);
		associateMessageModel.setLoginname(msgBean.fromJid);

		associateMessageModel.setGroupId(msgBean.groupid);
		associateMessageModel.setGroupname(msgBean.groupname);

		return associateMessageModel;
	}

	/**
	 * Every call inserts the message, including duplicates. The linked-contact row is added only
	 * once for each combination of from, to and owner jids flagged as associated.
	 */
	private void dbOperation(AssociateMessageModel associateMessageModel) {

		// save message
		GreenDaoHelper.getInstance().associateMessageModelDao.insert(associateMessageModel);

		// create associated man if absent
		List<LinkedContacts> linkedManCursors = LinkedContactsDaoImpl.query(new Property[] { LinkedContactsDao.Properties.FromJID, LinkedContactsDao.Properties.ToJID, LinkedContactsDao.Properties.OwnerJID, LinkedContactsDao.Properties.IsAssociated }, new Object[] {
				associateMessageModel.getFromJID(), associateMessageModel.getToJID(), associateMessageModel.getOwnerJID(), true });

		// An empty result means no associated contact exists yet for this from/to/owner
		// combination.
		if ( linkedManCursors.size() == 0) {

			LinkedContacts linkedMan = new LinkedContacts();
			// The row id comes from System.nanoTime() instead of a database sequence.
			linkedMan.setId(System.nanoTime());
			linkedMan.setFromJID(associateMessageModel.getFromJID());
			linkedMan.setToJID(associateMessageModel.getToJID());
			linkedMan.setOwnerJID(associateMessageModel.getOwnerJID());
			linkedMan.setIsAssociated(true);

			GreenDaoHelper.getInstance().linkedContactsDao.insert(linkedMan);
		}
	}

	private void notifyUI(AssociateMessageModel associateMessageModel) {
		// The broadcast puts the message id under the MsgID column name as its extra key, so
		// receivers can query that column directly.
		Intent new_associate_msg_intent = new Intent(LinkedManObserver.AC_NEW_ASSOCIATE_MSG);
		new_associate_msg_intent.putExtra(AssociateMessageModelDao.Properties.MsgID.columnName, associateMessageModel.getMsgID());
		BeemApplication.getContext().sendBroadcast(new_associate_msg_intent);

		// The event is built with argument 0, and msgId is set on it after construction.
		AssociateMessageEvent associateMessageEvent = new AssociateMessageEvent(0);
		associateMessageEvent.msgId = associateMessageModel.getMsgID();
		EventBus.getDefault().post(associateMessageEvent);

		postNotification(associateMessageModel);
	}

	private void postNotification(AssociateMessageModel associateMessageModel) {
		Context context = BeemApplication.getContext();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat);
		CharSequence msgBody = context.getString(R.string.coming_new_message);
		builder.setTicker(msgBody);
		builder.setContentTitle(associateMessageModel.getFromNickName());
		builder.setContentText(msgBody);

		// The tap target is ContactList with indexPosition 1. The flags reuse a running instance
		// and bring it to the front instead of stacking a new one.
		Intent chatIntent = new Intent(context, ContactList.class);
		chatIntent.putExtra("indexPosition", 1);
		chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// FLAG_CANCEL_CURRENT cancels the earlier PendingIntent with the same request code, so
		// only the latest one stays valid.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, chatIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		builder.setContentIntent(contentIntent);
		Notification notification = builder.build();
		beemService.sendNotification(ChatsManager.notification_id, notification);
	}
}
