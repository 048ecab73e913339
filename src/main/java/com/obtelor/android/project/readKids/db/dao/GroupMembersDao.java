/*
 * Maps GroupMembers objects to rows of the GROUP_MEMBERS SQLite table for greenDAO's AbstractDao,
 * which runs the inserts, loads and updates and calls back into these overrides. bindValues writes
 * an entity's four fields into a compiled statement. readKey and the two readEntity methods
 * rebuild fields from a cursor row, and updateKeyAfterInsert stores the new row id in the entity.
 * createTable must have run on the database before any of them is used.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.GroupMembers;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GROUP_MEMBERS".
 */
public class GroupMembersDao extends AbstractDao<GroupMembers, Long> {

	public static final String TABLENAME = "GROUP_MEMBERS";

	/**
	 * Ordinals 0 to 3 are the cursor columns that readEntity reads, counted from offset.
	 * bindValues uses the ordinal plus one because SQLite parameters are numbered from 1, so
	 * GroupMembName is column offset+3 and parameter 4.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property GroupJID = new Property(1, String.class, "groupJID", false, "GROUP_JID");
		public final static Property GroupMembJID = new Property(2, String.class, "groupMembJID", false, "GROUP_MEMB_JID");
		public final static Property GroupMembName = new Property(3, String.class, "groupMembName", false, "GROUP_MEMB_NAME");
	}

	public GroupMembersDao(DaoConfig config) {
		super(config);
	}

	public GroupMembersDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists false, calling this when the table already exists makes execSQL throw
		// an SQLException.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "'GROUP_MEMBERS' (" +
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'GROUP_JID' TEXT," + // 1: groupJID
				"'GROUP_MEMB_JID' TEXT," + // 2: groupMembJID
				"'GROUP_MEMB_NAME' TEXT);"); // 3: groupMembName
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUP_MEMBERS'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, GroupMembers entity) {
		// The statement is reused across entities, so stale bindings are wiped first. A null field
		// below is then left unbound, and SQLite writes NULL for it.
		stmt.clearBindings();
		Long id = entity.getId();
		// Leaving id unbound lets SQLite choose the row id, since _id is an INTEGER PRIMARY KEY.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String groupJID = entity.getGroupJID();
		if (groupJID != null) {
			stmt.bindString(2, groupJID);
		}
		String groupMembJID = entity.getGroupMembJID();
		if (groupMembJID != null) {
			stmt.bindString(3, groupMembJID);
		}
		String groupMembName = entity.getGroupMembName();
		if (groupMembName != null) {
			stmt.bindString(4, groupMembName);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public GroupMembers readEntity(Cursor cursor, int offset) {
		// isNull is checked before each read because what getLong or getString do with a NULL
		// value is left to the cursor implementation; here NULL always becomes null.
		GroupMembers entity = new GroupMembers( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupJID
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupMembJID
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // groupMembName
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, GroupMembers entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setGroupJID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setGroupMembJID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setGroupMembName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	}

	@Override
	protected Long updateKeyAfterInsert(GroupMembers entity, long rowId) {
		// Writes the row id SQLite assigned back into the entity, so later update or delete calls
		// on the same object find its row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(GroupMembers entity) {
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
