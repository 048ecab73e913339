/*
 * Builds the associated-account list, one row per group, and marks every loaded message read in
 * one transaction. It reuses LinkedManLoader's observer, so its own refresh broadcast also makes
 * it reload.
 */
package com.obtelor.android.project.readKids.ui.loader;

import android.content.Context;
import android.content.Intent;

import com.obtelor.android.project.readKids.db.dao.AssociateMessageModelDao;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.impl.AssociateMessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.AssociateMessageModel;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 关联账号的消息：每个关联账号（群组）一行，带它最新的一条，新的在前。看过即标为已读
 */
public class AssociatedMessagesLoader extends LinkedManLoader {
	/**
	 * Loader id, distinct from GroupTreeLoader (1), FriendsListLoader (2) and NewWebAppListLoader
	 * (5).
	 */
	public static final int ID = 3;

	public AssociatedMessagesLoader(Context context) {
		super(context);
	}

	@Override
	public List<LinkedContacts> loadInBackground() {
		List<AssociateMessageModel> msgs = AssociateMessageModelDaoImpl.query(new Property[] { AssociateMessageModelDao.Properties.OwnerJID },
				new Object[] { AccountManager.getInstance().getSelfJID() }, new Property[] { AssociateMessageModelDao.Properties.Id },
				new Boolean[] { false }, -1);
		List<LinkedContacts> result = new ArrayList<LinkedContacts>();
		List<AssociateMessageModel> unread = new ArrayList<AssociateMessageModel>();
		Set<String> groups = new HashSet<String>();
		for (AssociateMessageModel msg : msgs) {
			// Set.add returns false for a group already seen. The first message met for each group
			// becomes its row, and later messages of that group are only marked read.
			if (groups.add(msg.getGroupId())) {
				LinkedContacts row = new LinkedContacts();
				row.setIsAssociated(true);
				row.setAssociateMessageModel(msg);
				row.setTimeStamp(msg.getTimeStamp());
				result.add(row);
			}
			// A null read flag counts as unread.
			if (!Boolean.TRUE.equals(msg.getIsRead())) {
				msg.setIsRead(true);
				unread.add(msg);
			}
		}
		// Writing and broadcasting only when something changed also ends the reload cycle: the
		// reload that AC_REFRESH triggers finds nothing unread and sends no further broadcast.
		if (!unread.isEmpty()) {
			GreenDaoHelper.getInstance().associateMessageModelDao.updateInTx(unread);
			// 最近会话里关联账号那一行的未读数随之清零
			getContext().sendBroadcast(new Intent(LinkedManObserver.AC_REFRESH));
		}
		return result;
	}
}
