/*
 * Maps GroupModel objects to the GROUP_MODEL SQLite table through greenDAO's AbstractDao. The base
 * class prepares the SQL and calls bindValues to write the id and three text fields. It calls
 * readKey or readEntity to turn cursor rows back into objects. The layout in createTable, the
 * Properties ordinals and the indices used when binding and reading all have to agree, so changing
 * a column means editing all of them.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.GroupModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GROUP_MODEL".
 */
public class GroupModelDao extends AbstractDao<GroupModel, Long> {

	/**
	 * The SQL in createTable and dropTable repeats this name as a literal rather than using the
	 * constant, so a rename has to touch all three.
	 */
	public static final String TABLENAME = "GROUP_MODEL";

	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property GroupJID = new Property(1, String.class, "groupJID", false, "GROUP_JID");
		public final static Property GroupName = new Property(2, String.class, "groupName", false, "GROUP_NAME");
		public final static Property GroupOwnerJID = new Property(3, String.class, "groupOwnerJID", false, "GROUP_OWNER_JID");
	}

	public GroupModelDao(DaoConfig config) {
		super(config);
	}

	public GroupModelDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// Columns appear in Properties ordinal order. _id as INTEGER PRIMARY KEY is the SQLite row
		// id, so an insert with no bound id gets one assigned.
		db.execSQL("CREATE TABLE " + constraint + "'GROUP_MODEL' (" +
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'GROUP_JID' TEXT," + // 1: groupJID
				"'GROUP_NAME' TEXT," + // 2: groupName
				"'GROUP_OWNER_JID' TEXT);"); // 3: groupOwnerJID
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_MODEL'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, GroupModel entity) {
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String groupJID = entity.getGroupJID();
		if (groupJID != null) {
			stmt.bindString(2, groupJID);
		}
		String groupName = entity.getGroupName();
		if (groupName != null) {
			stmt.bindString(3, groupName);
		}
		String groupOwnerJID = entity.getGroupOwnerJID();
		if (groupOwnerJID != null) {
			stmt.bindString(4, groupOwnerJID);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is the cursor column where this entity's columns begin, which lets the same code
		// read rows whose selection puts other columns first. The key is column offset+0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public GroupModel readEntity(Cursor cursor, int offset) {
		GroupModel entity = new GroupModel( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupJID
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupName
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // groupOwnerJID
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, GroupModel entity, int offset) {
		// Refreshes an existing instance in place, using the same column order as the constructing
		// readEntity above. It overwrites each of the four fields, with null wherever the column
		// is NULL.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setGroupJID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setGroupName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setGroupOwnerJID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	}

	@Override
	protected Long updateKeyAfterInsert(GroupModel entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(GroupModel entity) {
		if (entity != null) {
			// A null entity yields a null key rather than a NullPointerException.
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Tells the base class the entity can be changed after construction, which
		// updateKeyAfterInsert and the setter-based readEntity require.
		return true;
	}
}
