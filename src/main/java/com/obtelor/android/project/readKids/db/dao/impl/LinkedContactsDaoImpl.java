/*
 * Static helpers for the linked-contacts table, all working through GreenDaoHelper's shared
 * linkedContactsDao. Queries AND together equality conditions from parallel property and value
 * arrays and can sort the result; delete runs the unsorted query and removes the matches in one
 * transaction. insert records a contact from a given JID addressed to the signed-in account.
 * onUpTable adds and backfills the owner and association columns when an upgrade crosses version
 * 3.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import android.database.sqlite.SQLiteDatabase;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class LinkedContactsDaoImpl extends LinkedContactsDao {

    public LinkedContactsDaoImpl(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    
    public static List<LinkedContacts> query(Property[] coloums, Object[] coloumValues) {
        QueryBuilder<LinkedContacts> queryBuild = GreenDaoHelper.getInstance().linkedContactsDao.queryBuilder();
        // coloumValues needs a value for each property, and empty arrays match every row.
        for (int i = 0; i < coloums.length; i++) {
            queryBuild.where(coloums[i].eq(coloumValues[i]));
        }
        Query<LinkedContacts> query = queryBuild.build();
        List<LinkedContacts> linkedMen = query.list();
        return linkedMen;
    }
    
    public static List<LinkedContacts> query(Property[] coloums, Object[] coloumValues, Property[] orderby, Boolean[] isAesc) {
        QueryBuilder<LinkedContacts> queryBuild = GreenDaoHelper.getInstance().linkedContactsDao.queryBuilder();
        for (int i = 0; i < coloums.length; i++) {
            queryBuild.where(coloums[i].eq(coloumValues[i]));
        }
        
        if(orderby != null && isAesc != null) {
            for (int i = 0; i < orderby.length; i++) {
                // A null or false flag sorts descending, and isAesc needs an entry for each
                // orderby property; sorting is skipped entirely if either array is null.
                if(isAesc[i] != null && isAesc[i]) {
                    queryBuild.orderAsc(orderby[i]);
                } else {
                    queryBuild.orderDesc(orderby[i]);
                }
            }
        }
        
        Query<LinkedContacts> query = queryBuild.build();
        List<LinkedContacts> linkedMen = query.list();
        return linkedMen;
    }
    
    public static void delete(Property[] whereColoums, String[] whereColoumValues) {
        List<LinkedContacts> allDeletes = query(whereColoums, whereColoumValues);
        GreenDaoHelper.getInstance().linkedContactsDao.deleteInTx(allDeletes);
    }
    
    public static void insert(String fromJID) {
        // Both ToJID and OwnerJID take the signed-in account's JID, so the new row belongs to the
        // current user, and it starts out not associated.
        String ownerJID = AccountManager.getInstance().getSelfJID();
        LinkedContacts linkedMan = new LinkedContacts();
        linkedMan.setFromJID(fromJID);
        linkedMan.setToJID(ownerJID);
        linkedMan.setOwnerJID(ownerJID);
        // The id is taken from System.nanoTime() instead of being assigned by the database.
        linkedMan.setId(System.nanoTime());
        linkedMan.setIsAssociated(false);
        GreenDaoHelper.getInstance().linkedContactsDao.insert(linkedMan);
    }
    
    public static void onUpTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(3 <= newVersion && oldVersion < 3){
            // Only the OwnerJID column is checked because both columns are added together here;
            // SQLite's ALTER TABLE ADD has no IF NOT EXISTS form, so this check keeps a repeated
            // upgrade from failing.
            if(!ZHGUtils.checkColumnExist(db, "LINKED_CONTACTS", Properties.OwnerJID.columnName)){
                db.execSQL(" alter table LINKED_CONTACTS add " + Properties.OwnerJID.columnName + " TEXT ");
                db.execSQL(" alter table LINKED_CONTACTS add " + Properties.IsAssociated.columnName + " INTEGER ");
                
                // Backfills existing rows: each row's owner becomes its ToJID, matching how insert
                // fills both columns, and IsAssociated starts at 0, read back as false.
                String updateSQL = " update LINKED_CONTACTS  set " 
                        + Properties.OwnerJID.columnName + "=" + Properties.ToJID.columnName + " , " 
                        + Properties.IsAssociated.columnName + "=0 ";
                LZL.i("updateSQL：" + updateSQL);
                db.execSQL(updateSQL);
            }
        }
    }
}
