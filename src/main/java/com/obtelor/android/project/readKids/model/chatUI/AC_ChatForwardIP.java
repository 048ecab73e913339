/*
 * Supplies a forward screen with its possible targets and performs the forward. Targets are the
 * groups owned by the current account, tagged "2", and organisation-tree people, tagged "1" and
 * deduplicated by chat JID, all wrapped as Contact objects. Forwarding copies a stored message
 * into a new one for the chosen target, stores it and broadcasts its ID with the send action.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.GroupModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.GroupModel;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.IBasePresenter;
import com.obtelor.android.project.readKids.model.chatLogic.MessageModelBuilder;
import com.obtelor.android.project.readKids.model.chatLogic.MsgServiceBCReceiver;
import com.obtelor.android.project.readKids.model.groupUI.AC_GroupsIP;
import com.obtelor.android.project.readKids.model.tree.TreeDBOperation;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 转发：可选的群组和好友，转发一条消息 */
public class AC_ChatForwardIP extends IBasePresenter {

	public AC_ChatForwardIP(AC_ChatForwardIV iBV, Context cxt) {
		super(iBV, cxt);
	}

	/** 库里的群组；同时向服务器重新拉取，结果由 AC_GET_GROUPS 广播通知 */
	public List<Contact> getGroupsFromNet() {
		new AC_GroupsIP(null, cxt).getAllGroups();
		return getGroupsFromDB();
	}

	public List<Contact> getGroupsFromDB() {
		List<Contact> groups = new ArrayList<Contact>();
		// Only groups whose owner JID is the current account; with none stored the result is an
		// empty list, not null.
		for (GroupModel group : GroupModelDaoImpl.query(new Property[] { GroupModelDao.Properties.GroupOwnerJID },
				new String[] { AccountManager.getInstance().getSelfJID() })) {
			groups.add(new Contact(group.getGroupJID(), group.getGroupName(), "2", null));
		}
		return groups;
	}

	/** 组织树里的联系人，同一个人只列一次 */
	public List<Contact> getContacts() {
		// LinkedHashMap keeps tree order and the first node seen per chat JID: if two nodes share
		// "bob@host", only the first one's name and talk flag are used. Nodes with no chat JID are
		// skipped.
		Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
		for (TreeModel node : TreeDBOperation.getAllContactNodes()) {
			if (!TextUtils.isEmpty(node.getBytalkjid()) && !contacts.containsKey(node.getBytalkjid())) {
				contacts.put(node.getBytalkjid(), new Contact(node.getBytalkjid(), node.getNodename(), "1", node.getIcantalk()));
			}
		}
		return new ArrayList<Contact>(contacts.values());
	}

	/** 复制成发给contact的新消息，存库后交给服务发送（媒体已在服务器上，不再上传） */
	public void forwardMessage(String msgId, Contact contact, boolean isSingleChat) {
		MessageModel msg = MessageModelDaoImpl.query(msgId);
		// An unknown ID ends the call with nothing stored or broadcast.
		if (msg == null) {
			return;
		}
		MessageModel forward = new MessageModelBuilder().createForwardMessageModel(isSingleChat, msg, contact.getJID(), contact.getName());
		// The broadcast carries only the new ID, so the copy is stored before it is sent.
		GreenDaoHelper.getInstance().msgModelDao.insert(forward);
		Intent intent = new Intent(MsgServiceBCReceiver.AC_MESSAGE_SEND);
		intent.putExtra(MessageModelDao.Properties.MsgID.columnName, forward.getMsgID());
		cxt.sendBroadcast(intent);
	}
}
