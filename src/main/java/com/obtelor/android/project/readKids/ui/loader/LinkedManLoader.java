/*
 * Builds the recent-conversation list from the account's LinkedContacts rows. Each ordinary row
 * gets the newest message between its FromJID and ToJID and the count of its unread ones. All
 * associated rows collapse into the first one that finds an associated message. Rows without a
 * message are left out, and the rest are sorted newest first.
 */
package com.obtelor.android.project.readKids.ui.loader;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.obtelor.android.project.readKids.db.dao.AssociateMessageModelDao;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.model.AssociateMessageModel;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 最近会话：自己账号的每个会话带最后一条消息、显示时间和未读数；关联账号的消息合成一行（最新一条）。
 * 新的在前；LinkedManObserver 的广播让它重新加载
 */
public class LinkedManLoader extends ObservedListLoader<LinkedContacts> {
	public LinkedManLoader(Context context) {
		super(context);
	}

	@Override
	public List<LinkedContacts> loadInBackground() {
		String self = AccountManager.getInstance().getSelfJID();
		GreenDaoHelper helper = GreenDaoHelper.getInstance();
		List<LinkedContacts> result = new ArrayList<LinkedContacts>();
		// Set once an associated row has been filled; any later associated row then gets no
		// message and is skipped.
		boolean hasAssociated = false;
		for (LinkedContacts man : LinkedContactsDaoImpl.query(new Property[] { LinkedContactsDao.Properties.OwnerJID }, new Object[] { self })) {
			if (Boolean.TRUE.equals(man.getIsAssociated())) {
				AssociateMessageModel last = hasAssociated ? null : helper.associateMessageModelDao.queryBuilder()
						.where(AssociateMessageModelDao.Properties.OwnerJID.eq(self))
						.orderDesc(AssociateMessageModelDao.Properties.Id).limit(1).unique();
				if (last == null)
					continue;
				hasAssociated = true;
				man.setAssociateMessageModel(last);
				// The associated row's unread count covers all of the account's associated
				// messages with IsRead false.
				fill(man, last.getTimeStamp(), helper.associateMessageModelDao.queryBuilder()
						.where(AssociateMessageModelDao.Properties.OwnerJID.eq(self), AssociateMessageModelDao.Properties.IsRead.eq(false)).count());
			} else {
				// The newest message is the one with the highest Id for this FromJID and ToJID
				// pair.
				MessageModel last = helper.msgModelDao.queryBuilder()
						.where(MessageModelDao.Properties.FromJID.eq(man.getFromJID()), MessageModelDao.Properties.ToJID.eq(man.getToJID()))
						.orderDesc(MessageModelDao.Properties.Id).limit(1).unique();
				if (last == null)
					continue;
				man.setMessage(last);
				// Unread here means UnReadStatisticsFlag 0, the same rule ContactList uses for its
				// badge.
				fill(man, last.getTimeStamp(), helper.msgModelDao.queryBuilder()
						.where(MessageModelDao.Properties.FromJID.eq(man.getFromJID()), MessageModelDao.Properties.ToJID.eq(man.getToJID()),
								MessageModelDao.Properties.UnReadStatisticsFlag.eq(0)).count());
			}
			result.add(man);
		}
		Collections.sort(result, new Comparator<LinkedContacts>() {
			@Override
			public int compare(LinkedContacts a, LinkedContacts b) {
				// Compares the timestamp text in descending order; a null timestamp compares as
				// the text "null".
				return String.valueOf(b.getTimeStamp()).compareTo(String.valueOf(a.getTimeStamp()));
			}
		});
		return result;
	}

	private static void fill(LinkedContacts man, String timeStamp, long unReadCount) {
		man.setTimeStamp(timeStamp);
		man.setShowTime(ZHGUtils.getShowTime(timeStamp));
		// The long count is cast to int for the row.
		man.setUnReadCount((int) unReadCount);
	}

	@Override
	protected BroadcastReceiver createObserver() {
		// Subclasses that do not override this, such as AssociatedMessagesLoader, reload on the
		// same broadcasts.
		return new LinkedManObserver(this);
	}
}
