/*
 * Maps GroupSettingModel entities to the GROUP_SETTING_MODEL table through greenDAO's AbstractDao,
 * keyed by the text column GOURPJID. createTable and dropTable manage the table itself. bindValues
 * writes an entity into an insert or update statement, and the two readEntity methods and readKey
 * read a cursor row back. Four orders must stay in step: the property ordinals, the column order
 * in the CREATE statement, the 1-based bind indexes and the cursor offsets all run gourpjid,
 * ownerjid, isShield.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.GroupSettingModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GROUP_SETTING_MODEL".
 */
public class GroupSettingModelDao extends AbstractDao<GroupSettingModel, String> {

    public static final String TABLENAME = "GROUP_SETTING_MODEL";

    /**
     * Properties of entity GroupSettingModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 marks the primary key, and each ordinal is that column's position counted from
         * the cursor offset used in readEntity and readKey.
         */
        public final static Property Gourpjid = new Property(0, String.class, "gourpjid", true, "GOURPJID");
        public final static Property Ownerjid = new Property(1, String.class, "ownerjid", false, "OWNERJID");
        public final static Property IsShield = new Property(2, Boolean.class, "isShield", false, "IS_SHIELD");
    }


    public GroupSettingModelDao(DaoConfig config) {
        super(config);
    }
    
    public GroupSettingModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it can be run
        // again, as the upgrade code in GroupSettingModelDaoImpl does, without failing on an
        // existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GROUP_SETTING_MODEL' (" +
                "'GOURPJID' TEXT PRIMARY KEY NOT NULL ," + // 0: gourpjid
                "'OWNERJID' TEXT," + // 1: ownerjid
                "'IS_SHIELD' INTEGER);"); // 2: isShield
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_SETTING_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupSettingModel entity) {
        // Clearing first matters when the statement is reused: a null field skips its bind below,
        // so without this it would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        String gourpjid = entity.getGourpjid();
        if (gourpjid != null) {
            stmt.bindString(1, gourpjid);
        }
 
        String ownerjid = entity.getOwnerjid();
        if (ownerjid != null) {
            stmt.bindString(2, ownerjid);
        }
 
        Boolean isShield = entity.getIsShield();
        if (isShield != null) {
            // Booleans are stored as INTEGER 1 or 0, and a null isShield leaves the column NULL.
            stmt.bindLong(3, isShield ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupSettingModel readEntity(Cursor cursor, int offset) {
        // Every column index is relative to offset, so the entity can be read from a row whose
        // columns start further right; isShield turns any non-zero stored value into true and
        // keeps NULL as null.
        GroupSettingModel entity = new GroupSettingModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // gourpjid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownerjid
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // isShield
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupSettingModel entity, int offset) {
        entity.setGourpjid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setOwnerjid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsShield(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(GroupSettingModel entity, long rowId) {
        // The primary key is the caller-supplied gourpjid, not the SQLite row id, so rowId is
        // ignored and the entity's own key is returned.
        return entity.getGourpjid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(GroupSettingModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getGourpjid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing rows of this entity by their key.
        return true;
    }
    
}
