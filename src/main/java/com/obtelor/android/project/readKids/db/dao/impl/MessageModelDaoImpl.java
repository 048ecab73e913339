/*
 * Static query, delete and update helpers for chat messages, all using GreenDaoHelper's shared
 * msgModelDao. Most filters match by prefix through LIKE value%, so a JID filter also matches
 * longer values that start with it. The update helpers load the matching rows, change fields in
 * memory, then write them all back with updateInTx. onUpTable adds the IsForward column when an
 * upgrade crosses version 2.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class MessageModelDaoImpl extends
		MessageModelDao {

	public MessageModelDaoImpl(DaoConfig config) {
		super(config);
	}

	public MessageModelDaoImpl(DaoConfig messageModelDaoConfig, DaoSession daoSession) {
		super(messageModelDaoConfig, daoSession);
	}

	public static List<MessageModel> query(String toJID, String fromJID,
			int pageCount) {
		QueryBuilder<MessageModel> queryBuild = GreenDaoHelper.getInstance().msgModelDao
				.queryBuilder();
		// This first query loads every message of the conversation only to learn how many there
		// are, which decides the page of at most 20 fetched next.
		Query<MessageModel> query = queryBuild.where(
				Properties.FromJID.like(fromJID + "%"),
				Properties.ToJID.eq(toJID)).build();
		List<MessageModel> needMsg = query.list();

		List<MessageModel> list = null;
		if (needMsg.size() > pageCount) {
			// pageCount counts messages skipped from the end of the result. For example, 50
			// messages with pageCount 10 give offset 20 and limit 20, rows 20 to 39; 25 messages
			// with pageCount 10 give offset -5, clamped to 0, and limit 15, rows 0 to 14.
			int offset = needMsg.size() - 20 - pageCount;
			offset = offset < 0 ? 0 : offset;
			 
			int limit = 20;
			if (needMsg.size() - pageCount < 20) {
				limit = needMsg.size() - pageCount;
			}

			Query<MessageModel> query2 = queryBuild.where(
					Properties.FromJID.like(fromJID + "%"),
					Properties.ToJID.eq(toJID)).limit(limit).offset(offset).build();
			list = query2.list();
		} else {
			// When pageCount reaches or passes the total, an empty list is returned rather than
			// null.
			list = new ArrayList<MessageModel>();
		}

		return list;

	}
	
	public static MessageModel query(String msgID) {
        Query<MessageModel> msgQuery = GreenDaoHelper.getInstance().msgModelDao.queryBuilder()
                .where(Properties.MsgID.eq(msgID), Properties.ToJID.eq(AccountManager.getInstance().getSelfJID())).build();
        // unique() returns null when no message has this MsgID for the signed-in account, and
        // fails when more than one does.
        MessageModel msgModel = msgQuery.unique();
        return msgModel;
	}
	
	public static List<MessageModel> query(Property[] whereColoums, String[] whereColoumValues, Property orderby, boolean isDESC) {
        QueryBuilder<MessageModel> queryBuild = GreenDaoHelper.getInstance().msgModelDao.queryBuilder();
        for (int i = 0; i < whereColoums.length; i++) {
            // Each value is matched as a prefix, value%, not for equality, and all conditions are
            // ANDed.
            queryBuild.where(whereColoums[i].like(whereColoumValues[i] + "%"));
        }
        
        if(orderby != null) {
            if(isDESC){
                queryBuild.orderDesc(orderby);
            } else {
                queryBuild.orderAsc(orderby);
            }
        }
        Query<MessageModel> query = queryBuild.build();
        List<MessageModel> msgs = query.list();
        return msgs;
    }
	
	public static List<MessageModel> query(Property[] whereColoums, String[] whereColoumValues) {
		return query(whereColoums, whereColoumValues, null, false);
	}
	
	public static void delete(Property[] whereColoums, String[] whereColoumValues) {
		List<MessageModel> allDeletes = query(whereColoums, whereColoumValues);
		GreenDaoHelper.getInstance().msgModelDao.deleteInTx(allDeletes);
	}
	
	public static void updateIsRead(Property[] whereColoums, String[] whereColoumValues){
		List<MessageModel> messages =  query(whereColoums, whereColoumValues);
			if(messages.size()>0){
				for(int i = 0; i<messages.size();i++){
					MessageModel msg = messages.get(i);
					// Messages flagged as errors keep their read state, yet every matched row is
					// still written back below.
					if(!msg.getIsError().equals("true")){
						msg.setIsRead("true");
					}
				}
			}
			GreenDaoHelper.getInstance().msgModelDao.updateInTx(messages);
	}
	
	public static void updateSendingStatus(){
		// Selects rows whose SendOrRcv starts with "1" and whose IsSending starts with "true",
		// then marks each one as no longer sending and in error.
		List<MessageModel> messages =  query(new Property[]{Properties.SendOrRcv, Properties.IsSending}, new String[]{"1", "true"});
			if(messages.size()>0){
				for(int i = 0; i<messages.size();i++){
					MessageModel msg = messages.get(i);
					msg.setIsSending("false");
					msg.setIsError("true");
				}
			}
			GreenDaoHelper.getInstance().msgModelDao.updateInTx(messages);
	}
	
	public static void updateReadStatistics(Property[] whereColoums, String[] whereColoumValues){
		List<MessageModel> messages =  query(whereColoums, whereColoumValues);
		for(MessageModel model : messages) {
		    // Sets the unread-statistics flag to 1 on every matched message, written back in a
		    // single batch.
		    model.setUnReadStatisticsFlag(1);
		}
		GreenDaoHelper.getInstance().msgModelDao.updateInTx(messages);
	}
	
	public static void onUpTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(2 <= newVersion && oldVersion < 2){
            // ADD COLUMN fails on a column that already exists, so the check keeps a repeated
            // upgrade from failing.
            if(!ZHGUtils.checkColumnExist(db, "MESSAGE_MODEL", Properties.IsForward.columnName)){
                db.execSQL("ALTER TABLE MESSAGE_MODEL ADD COLUMN " + Properties.IsForward.columnName + " INTEGER;");
            }
        }
    }

}
