/*
 * Static query and delete helpers over the associate-message table, each going through the shared
 * associateMessageModelDao from GreenDaoHelper's singleton rather than through an instance of this
 * class. Conditions come as parallel arrays of properties and values, and each pair becomes an
 * equality test ANDed with the rest. delete reuses the ordered, limited query with no ordering and
 * no limit, then removes the matches in one transaction. onUpTable creates the table during a
 * schema upgrade.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.db.dao.AssociateMessageModelDao;
import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.model.AssociateMessageModel;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class AssociateMessageModelDaoImpl extends
        AssociateMessageModelDao {

    public AssociateMessageModelDaoImpl(DaoConfig config) {
        super(config);
    }

    public AssociateMessageModelDaoImpl(DaoConfig messageModelDaoConfig, DaoSession daoSession) {
        super(messageModelDaoConfig, daoSession);
    }

    /**
     * Returns the first row whose MsgID equals msgID, or null when nothing matches.
     */
    public static AssociateMessageModel queryByID(String msgID) {
        QueryBuilder<AssociateMessageModel> queryBuild = GreenDaoHelper.getInstance().associateMessageModelDao
                .queryBuilder();
        List<AssociateMessageModel> msgs = queryBuild.where(
                Properties.MsgID.eq(msgID)).list();

        AssociateMessageModel m = null;
        if (msgs != null && !msgs.isEmpty()) {
            m = msgs.get(0);
        }

        return m;

    }
    

    public static List<AssociateMessageModel> query(Property[] whereColoums, Object[] whereColoumValues) {
        QueryBuilder<AssociateMessageModel> queryBuild = GreenDaoHelper.getInstance().associateMessageModelDao
                .queryBuilder();
        // whereColoumValues needs a value at each index of whereColoums; an empty whereColoums
        // array adds no condition and returns every row.
        for (int i = 0; i < whereColoums.length; i++) {
            queryBuild.where(whereColoums[i].eq(whereColoumValues[i]));
        }
        Query<AssociateMessageModel> query = queryBuild.build();
        List<AssociateMessageModel> msgs = query.list();
        return msgs;
    }
    
    public static List<AssociateMessageModel> query(Property[] whereColoums, Object[] whereColoumValues,  Property[] orderby, Boolean[] isAesc, int limit) {
        QueryBuilder<AssociateMessageModel> queryBuild = GreenDaoHelper.getInstance().associateMessageModelDao
                .queryBuilder();
        for (int i = 0; i < whereColoums.length; i++) {
            queryBuild.where(whereColoums[i].eq(whereColoumValues[i]));
        }
        if(orderby != null && isAesc != null) {
            for (int i = 0; i < orderby.length; i++) {
                // A null or false flag sorts descending, and isAesc needs an entry for each
                // orderby property; orders apply in array order, so the first property is the main
                // sort key.
                if(isAesc[i] != null && isAesc[i]) {
                    queryBuild.orderAsc(orderby[i]);
                } else {
                    queryBuild.orderDesc(orderby[i]);
                }
            }
        }
        
        // Zero or a negative limit, such as the -1 that delete passes, adds no LIMIT clause.
        if(limit > 0) {
            queryBuild.limit(limit);
        }
        
        Query<AssociateMessageModel> query = queryBuild.build();
        List<AssociateMessageModel> msgs = query.list();
        return msgs;
    }
    
    public static void delete(Property[] whereColoums, Object[] whereColoumValues) {
        List<AssociateMessageModel> allDeletes = query(whereColoums, whereColoumValues, null, null, -1);
        GreenDaoHelper.getInstance().associateMessageModelDao.deleteInTx(allDeletes);
    }
    

    
    public static void onUpTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the upgrade crosses version 3, for example 2 to 3 or 1 to 5 but not 3 to
        // 4, and IF NOT EXISTS keeps it from failing if the table is already there.
        if (3 <= newVersion && oldVersion < 3) {
            createTable(db, true);
        }
    }

    
}
