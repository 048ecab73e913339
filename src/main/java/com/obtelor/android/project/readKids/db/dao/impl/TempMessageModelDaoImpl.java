/*
 * Static helpers over the shared temporary-message DAO held by the GreenDaoHelper singleton. They
 * look up one message by ID for the current account and run equality-filtered queries with
 * optional ordering. Deletion reuses that query path, then removes the matches in one transaction.
 * onUpTable is the schema hook that creates the table when an upgrade crosses version 2.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.TempMessageModelDao;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 临时消息
 */
public class TempMessageModelDaoImpl extends TempMessageModelDao {

	public TempMessageModelDaoImpl(DaoConfig config) {
		super(config);
	}
	public TempMessageModelDaoImpl(DaoConfig messageModelDaoConfig, DaoSession daoSession){
		super(messageModelDaoConfig, daoSession);
	}
	
	/**
	 * unique() returns null when nothing matches and throws if more than one row matches, so a
	 * message ID must be unique per recipient JID.
	 */
	public static MessageModel query(String msgID){
		Query<MessageModel> msgQuery = GreenDaoHelper.getInstance().tempMsgModelDao.queryBuilder().
				where(Properties.MsgID.eq(msgID), Properties.ToJID.eq(AccountManager.getInstance().getSelfJID())).build();
		MessageModel msgModel = msgQuery.unique();
		return msgModel;
	}
	
	public static List<MessageModel> query(Property[] whereColoums, String[] whereColoumValues, Property orderby, boolean isDESC){
	    QueryBuilder<MessageModel> queryBuild = GreenDaoHelper.getInstance().tempMsgModelDao.queryBuilder();
	    // Columns and values pair by index, and each added where is ANDed. If either array is
	    // null, no filter is applied and every row comes back.
	    if(whereColoums!=null && whereColoumValues!=null){
	        for(int i=0; i<whereColoums.length; i++){
	            queryBuild.where(whereColoums[i].eq(whereColoumValues[i]));
	        }
	    }
	    if(orderby!=null){
	        if(isDESC){
	            queryBuild.orderDesc(orderby);
	        }else{
	            queryBuild.orderAsc(orderby);
	        }
	    }
	    
	    Query<MessageModel> query=queryBuild.build();
        List<MessageModel> msgs=query.list();
        return msgs;
	}
	
	public static List<MessageModel> query(Property[] whereColoums, String[] whereColoumValues){
	   // Without an order property, rows come back in the database's own order.
	   return query(whereColoums, whereColoumValues, null, false);
	}
	
    public static void delete(Property[] whereColoums, String[] whereColoumValues) {
        // Rows are loaded first so deleteInTx can remove them as entities in a single transaction.
        List<MessageModel> allDeletes = query(whereColoums, whereColoumValues);
        GreenDaoHelper.getInstance().tempMsgModelDao.deleteInTx(allDeletes);
    }
    
    public static void onUpTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: upgrading from 1 to 3 creates the table, while 2 to 3 skips it; the true flag
        // makes creation tolerate an existing table.
        if (2 <= newVersion && oldVersion < 2) {
            createTable(db,true);
        }
    }
}
