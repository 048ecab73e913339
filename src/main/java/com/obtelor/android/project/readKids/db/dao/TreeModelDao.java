/*
 * Converts TreeModel objects to and from rows of the thirteen-column TREE_MODEL SQLite table via
 * greenDAO's AbstractDao. Each column has one ordinal that appears in four places: in Properties,
 * in the column order of createTable, as bind index ordinal plus one in bindValues, and as cursor
 * position offset plus ordinal in the two readEntity methods. These must change together. Every
 * field is written as NULL when it is null. The key is _id, read by readKey and getKey and filled
 * in by updateKeyAfterInsert after an insert.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.TreeModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TREE_MODEL".
 */
public class TreeModelDao extends AbstractDao<TreeModel, Long> {

	/**
	 * Same name as the literal in createTable and dropTable, which do not use this constant, so a
	 * rename must touch all three.
	 */
	public static final String TABLENAME = "TREE_MODEL";

	/**
	 * Java property names are camelCase while columns are upper snake case, for example ownerJID
	 * maps to OWNER_JID and pyCode to PY_CODE. Queries must use these Property objects or the
	 * column names, not the field names.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Nodeid = new Property(1, String.class, "nodeid", false, "NODEID");
		public final static Property Nodename = new Property(2, String.class, "nodename", false, "NODENAME");
		public final static Property Parentnodeid = new Property(3, String.class, "parentnodeid", false, "PARENTNODEID");
		public final static Property Isparent = new Property(4, String.class, "isparent", false, "ISPARENT");
		public final static Property Bytalkjid = new Property(5, String.class, "bytalkjid", false, "BYTALKJID");
		public final static Property OwnerJID = new Property(6, String.class, "ownerJID", false, "OWNER_JID");
		/**
		 * Level is the only number column besides the key; it is stored as INTEGER and read with
		 * getInt.
		 */
		public final static Property Level = new Property(7, Integer.class, "level", false, "LEVEL");
		public final static Property TreeName = new Property(8, String.class, "treeName", false, "TREE_NAME");
		public final static Property Icantalk = new Property(9, String.class, "icantalk", false, "ICANTALK");
		public final static Property Version = new Property(10, String.class, "version", false, "VERSION");
		public final static Property PyCode = new Property(11, String.class, "pyCode", false, "PY_CODE");
		public final static Property SearchKey = new Property(12, String.class, "searchKey", false, "SEARCH_KEY");
	}

	public TreeModelDao(DaoConfig config) {
		super(config);
	}

	public TreeModelDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// ifNotExists true adds IF NOT EXISTS, so a repeat call on an existing table is harmless.
		// False makes SQLite fail when the table exists.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// _id declared as INTEGER PRIMARY KEY is the rowid, so an insert with no id bound gets one
		// from SQLite.
		db.execSQL("CREATE TABLE " + constraint + "'TREE_MODEL' (" +
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'NODEID' TEXT," + // 1: nodeid
				"'NODENAME' TEXT," + // 2: nodename
				"'PARENTNODEID' TEXT," + // 3: parentnodeid
				"'ISPARENT' TEXT," + // 4: isparent
				"'BYTALKJID' TEXT," + // 5: bytalkjid
				"'OWNER_JID' TEXT," + // 6: ownerJID
				"'LEVEL' INTEGER," + // 7: level
				"'TREE_NAME' TEXT," + // 8: treeName
				"'ICANTALK' TEXT," + // 9: icantalk
				"'VERSION' TEXT," + // 10: version
				"'PY_CODE' TEXT," + // 11: pyCode
				"'SEARCH_KEY' TEXT);"); // 12: searchKey
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TREE_MODEL'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, TreeModel entity) {
		// Clearing first sets every parameter to NULL. Fields skipped below because they are null
		// are therefore stored as NULL rather than a value left from the previous bind.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// Bind indexes start at 1: ordinal 0 goes to 1, and searchKey (ordinal 12) goes to 13.
			stmt.bindLong(1, id);
		}
		String nodeid = entity.getNodeid();
		if (nodeid != null) {
			stmt.bindString(2, nodeid);
		}
		String nodename = entity.getNodename();
		if (nodename != null) {
			stmt.bindString(3, nodename);
		}
		String parentnodeid = entity.getParentnodeid();
		if (parentnodeid != null) {
			stmt.bindString(4, parentnodeid);
		}
		String isparent = entity.getIsparent();
		if (isparent != null) {
			stmt.bindString(5, isparent);
		}
		String bytalkjid = entity.getBytalkjid();
		if (bytalkjid != null) {
			stmt.bindString(6, bytalkjid);
		}
		String ownerJID = entity.getOwnerJID();
		if (ownerJID != null) {
			stmt.bindString(7, ownerJID);
		}
		Integer level = entity.getLevel();
		if (level != null) {
			// The Integer is unboxed and widened to long for bindLong.
			stmt.bindLong(8, level);
		}
		String treeName = entity.getTreeName();
		if (treeName != null) {
			stmt.bindString(9, treeName);
		}
		String icantalk = entity.getIcantalk();
		if (icantalk != null) {
			stmt.bindString(10, icantalk);
		}
		String version = entity.getVersion();
		if (version != null) {
			stmt.bindString(11, version);
		}
		String pyCode = entity.getPyCode();
		if (pyCode != null) {
			stmt.bindString(12, pyCode);
		}
		String searchKey = entity.getSearchKey();
		if (searchKey != null) {
			stmt.bindString(13, searchKey);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Returns null when _id is NULL. offset lets the key be read when this entity's columns
		// start later in a joined cursor.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public TreeModel readEntity(Cursor cursor, int offset) {
		// isNull is tested before each getter so NULL columns stay null in the object. The
		// arguments follow column ordinals and must match the TreeModel constructor's parameter
		// order.
		TreeModel entity = new TreeModel( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nodeid
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nodename
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // parentnodeid
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // isparent
			cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bytalkjid
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ownerJID
			cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // level
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // treeName
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // icantalk
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // version
			cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // pyCode
			cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // searchKey
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, TreeModel entity, int offset) {
		// Overwrites all thirteen fields of the given entity, id included, instead of building a
		// new object.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setNodeid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setNodename(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setParentnodeid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setIsparent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setBytalkjid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setOwnerJID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setLevel(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
		entity.setTreeName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setIcantalk(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setVersion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setPyCode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setSearchKey(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
	}

	@Override
	protected Long updateKeyAfterInsert(TreeModel entity, long rowId) {
		// Stores the insert's row id on the entity, so it now has the key getKey returns.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(TreeModel entity) {
		// A null entity yields a null key instead of an exception.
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
