/*
 * Defines the greenDAO database schema. It lists the ten DAO table classes for creating and
 * dropping tables, and eight implementation classes for upgrade steps. The constructor registers
 * all ten DAO classes against an open database at schema version 5, and newSession builds a
 * DaoSession from that registration map. The nested OpenHelper classes plug this into
 * SQLiteOpenHelper: they create all tables on a new database and run the upgrade steps when the
 * stored version is older. A new table has to be added to the create, drop and register lists
 * together, and to the upgrade list if its columns change.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.db.dao.impl.AssociateMessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.GroupSettingModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.NewWebAppModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.TempMessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.TrendModelDaoImpl;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster  extends AbstractDaoMaster {
    /**
     * Only SCHEMA_VERSION_5 is read in this class; it is both the greenDAO schema version and the
     * SQLite version the helper upgrades to.
     */
    public static final int SCHEMA_VERSION_1 = 1;
    public static final int SCHEMA_VERSION_2 = 2;
    public static final int SCHEMA_VERSION_3 = 3;
    public static final int SCHEMA_VERSION_4 = 4;
    public static final int SCHEMA_VERSION_5 = 5;
    /**
     * File name of the database the helper opens; GreenDaoHelper also builds the on-device file
     * path from it.
     */
    public static final String DB_NAME = "bytalk_db";


	/** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, each create is skipped for a table that already exists; with
        // false, an existing table makes the call fail.
        MessageModelDao.createTable(db, ifNotExists);
        TempMessageModelDao.createTable(db, ifNotExists);
        LinkedContactsDao.createTable(db, ifNotExists);
        GroupModelDao.createTable(db, ifNotExists);
        GroupMembersDao.createTable(db, ifNotExists);
        TreeModelDao.createTable(db, ifNotExists);
        TrendModelDao.createTable(db, ifNotExists);
        NewWebAppModelDao.createTable(db, ifNotExists);
        AssociateMessageModelDao.createTable(db, ifNotExists);
        GroupSettingModelDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MessageModelDao.dropTable(db, ifExists);
        TempMessageModelDao.dropTable(db, ifExists);
        LinkedContactsDao.dropTable(db, ifExists);
        GroupModelDao.dropTable(db, ifExists);
        GroupMembersDao.dropTable(db, ifExists);
        TreeModelDao.dropTable(db, ifExists);
        TrendModelDao.dropTable(db, ifExists);
        NewWebAppModelDao.dropTable(db, ifExists);
        AssociateMessageModelDao.dropTable(db, ifExists);
        GroupSettingModelDao.dropTable(db, ifExists);
    }
    
    /**更新数据*/
    public static void updateAllTables(SQLiteDatabase db, int oldVersion, int newVersion){
    	
    	// Each implementation class decides from oldVersion and newVersion what to alter in its
    	// own table; the group and group member tables have no step here, so they are left
    	// unchanged on upgrade.
    	MessageModelDaoImpl.onUpTable(db, oldVersion, newVersion);
    	TempMessageModelDaoImpl.onUpTable(db, oldVersion, newVersion);
    	TrendModelDaoImpl.onUpTable(db, oldVersion, newVersion);
        NewWebAppModelDaoImpl.onUpTable(db, oldVersion, newVersion);
        AssociateMessageModelDaoImpl.onUpTable(db, oldVersion, newVersion);
        LinkedContactsDaoImpl.onUpTable(db, oldVersion, newVersion);
        TreeModelDaoImpl.onUpTable(db, oldVersion, newVersion);
        GroupSettingModelDaoImpl.onUpTable(db, oldVersion, newVersion);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Every DAO class has to be registered here before newSession, because DaoSession looks up
        // a config for each of the ten classes.
        super(db, SCHEMA_VERSION_5);
        registerDaoClass(MessageModelDao.class);
        registerDaoClass(TempMessageModelDao.class);
        registerDaoClass(LinkedContactsDao.class);
        registerDaoClass(GroupModelDao.class);
        registerDaoClass(GroupMembersDao.class);
        registerDaoClass(TreeModelDao.class);
        registerDaoClass(TrendModelDao.class);
        registerDaoClass(NewWebAppModelDao.class);
        registerDaoClass(AssociateMessageModelDao.class);
        registerDaoClass(GroupSettingModelDao.class);
    }
    
    /**
     * Session scope keeps one entity object per primary key within the returned session.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {
    	
    	public OpenHelper(Context context, String name,SQLiteDatabase.CursorFactory factory) {
            // Passing SCHEMA_VERSION_5 makes SQLiteOpenHelper call onCreate for a new file and
            // onUpgrade when the file's stored version is lower.
            super(context, name, factory, SCHEMA_VERSION_5);
            
        }
    	
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION_5);
            // false is enough here because the file is new and holds no tables yet.
            createAllTables(db, false);
			
        }
    }
    
    
    /** Migrates the existing tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Existing tables and data are kept; each step gets both versions, for example 3 and
            // 5, and applies its own changes.
            LZL.i("Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            updateAllTables(db, oldVersion, newVersion);
        }
    }
}
