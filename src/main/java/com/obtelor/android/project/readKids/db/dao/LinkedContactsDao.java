/*
 * Persists LinkedContacts objects in the LINKED_CONTACTS SQLite table for greenDAO's AbstractDao,
 * which issues the SQL and calls these overrides to move data between entities and rows. Three
 * text fields and a Boolean travel alongside the _id key. The Boolean has no SQLite column type of
 * its own, so bindValues encodes it as an integer and both readEntity methods decode it.
 * updateKeyAfterInsert completes an insert by giving the entity its new id.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.LinkedContacts;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LINKED_CONTACTS".
 */
public class LinkedContactsDao extends AbstractDao<LinkedContacts, Long> {

	public static final String TABLENAME = "LINKED_CONTACTS";

	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property FromJID = new Property(1, String.class, "fromJID", false, "FROM_JID");
		public final static Property ToJID = new Property(2, String.class, "toJID", false, "TO_JID");
		public final static Property OwnerJID = new Property(3, String.class, "ownerJID", false, "OWNER_JID");
		/**
		 * Declared as Boolean but backed by an INTEGER column. The entity field may be null, true
		 * or false, and a NULL column maps back to null.
		 */
		public final static Property IsAssociated = new Property(4, Boolean.class, "isAssociated", false, "IS_ASSOCIATED");
	}

	public LinkedContactsDao(DaoConfig config) {
		super(config);
	}

	public LinkedContactsDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// IS_ASSOCIATED is INTEGER because SQLite has no boolean type. The other non-key columns
		// are TEXT.
		db.execSQL("CREATE TABLE " + constraint + "'LINKED_CONTACTS' (" +
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'FROM_JID' TEXT," + // 1: fromJID
				"'TO_JID' TEXT," + // 2: toJID
				"'OWNER_JID' TEXT," + // 3: ownerJID
				"'IS_ASSOCIATED' INTEGER);"); // 4: isAssociated
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LINKED_CONTACTS'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, LinkedContacts entity) {
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String fromJID = entity.getFromJID();
		if (fromJID != null) {
			stmt.bindString(2, fromJID);
		}
		String toJID = entity.getToJID();
		if (toJID != null) {
			stmt.bindString(3, toJID);
		}
		String ownerJID = entity.getOwnerJID();
		if (ownerJID != null) {
			stmt.bindString(4, ownerJID);
		}
		Boolean isAssociated = entity.getIsAssociated();
		if (isAssociated != null) {
			// true binds 1 and false binds 0. A null Boolean is left unbound after clearBindings,
			// so the column stores NULL rather than 0.
			stmt.bindLong(5, isAssociated ? 1l: 0l);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public LinkedContacts readEntity(Cursor cursor, int offset) {
		// isAssociated treats any non-zero stored value as true: 1 gives true and 0 gives false. A
		// value such as 2 written by other SQL would also read as true.
		LinkedContacts entity = new LinkedContacts( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fromJID
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // toJID
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ownerJID
			cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // isAssociated
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, LinkedContacts entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setFromJID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setToJID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setOwnerJID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		// Decodes the same way as the constructing form: NULL stays null, and non-zero becomes
		// true.
		entity.setIsAssociated(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
	}

	@Override
	protected Long updateKeyAfterInsert(LinkedContacts entity, long rowId) {
		// rowId comes from the insert. Storing it lets this entity be updated or deleted by key
		// later.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(LinkedContacts entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
