/*
 * Reads and writes TrendModel objects as rows of the thirteen-column TREND_MODEL SQLite table
 * through greenDAO's AbstractDao. Column ordinals defined in Properties fix the column order in
 * createTable, the bind index (ordinal plus one) in bindValues and the cursor position (offset
 * plus ordinal) in both readEntity methods, so a column change touches all four. Two fields need
 * conversion: time, a Date kept as INTEGER milliseconds, and share, a Boolean kept as INTEGER 1 or
 * 0. _id is the key, and updateKeyAfterInsert copies SQLite's new row id into the entity.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.TrendModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "TREND_MODEL".
 */
public class TrendModelDao extends AbstractDao<TrendModel, Long> {

	/**
	 * Same name as the literal in createTable and dropTable; those do not read this constant, so
	 * all three change together.
	 */
	public static final String TABLENAME = "TREND_MODEL";

	/**
	 * The first argument is the ordinal, which is also the column's position in createTable. Here
	 * Url sits at 6 and Owner_jid at 7, and binding and reading follow that order. Only Id is the
	 * primary key, mapped to _id.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property No_id = new Property(1, String.class, "no_id", false, "NO_ID");
		public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
		public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
		public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
		public final static Property Time = new Property(5, Date.class, "time", false, "TIME");
		public final static Property Url = new Property(6, String.class, "url", false, "URL");
		public final static Property Owner_jid = new Property(7, String.class, "owner_jid", false, "OWNER_JID");
		public final static Property Baseindex = new Property(8, String.class, "baseindex", false, "BASEINDEX");
		public final static Property Cityindex = new Property(9, String.class, "cityindex", false, "CITYINDEX");
		public final static Property Typeid = new Property(10, Integer.class, "typeid", false, "TYPEID");
		public final static Property Typename = new Property(11, String.class, "typename", false, "TYPENAME");
		/**
		 * Boolean stored as INTEGER: true is written as 1 and false as 0.
		 */
		public final static Property Share = new Property(12, Boolean.class, "share", false, "SHARE");
	}

	public TrendModelDao(DaoConfig config) {
		super(config);
	}

	public TrendModelDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// ifNotExists true adds IF NOT EXISTS, so repeating the call is harmless. With false,
		// SQLite fails if the table already exists.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// _id as INTEGER PRIMARY KEY is the rowid, so an insert with no id bound gets one from
		// SQLite.
		db.execSQL("CREATE TABLE " + constraint + "'TREND_MODEL' (" +
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'NO_ID' TEXT," + // 1: no_id
				"'ICON' TEXT," + // 2: icon
				"'TITLE' TEXT," + // 3: title
				"'CONTENT' TEXT," + // 4: content
				"'TIME' INTEGER," + // 5: time
				"'URL' TEXT," + // 6: url
				"'OWNER_JID' TEXT," + // 7: owner_jid
				"'BASEINDEX' TEXT," + // 8: baseindex
				"'CITYINDEX' TEXT," + // 9: cityindex
				"'TYPEID' INTEGER," + // 10: typeid
				"'TYPENAME' TEXT," + // 11: typename
				"'SHARE' INTEGER);"); // 12: share
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TREND_MODEL'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, TrendModel entity) {
		// Every parameter is reset to NULL first. A field skipped below because it is null is
		// therefore stored as NULL, not as a value left over from an earlier entity.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// Bind indexes start at 1: ordinal 0 binds at 1, and share (ordinal 12) binds at 13.
			stmt.bindLong(1, id);
		}
		String no_id = entity.getNo_id();
		if (no_id != null) {
			stmt.bindString(2, no_id);
		}
		String icon = entity.getIcon();
		if (icon != null) {
			stmt.bindString(3, icon);
		}
		String title = entity.getTitle();
		if (title != null) {
			stmt.bindString(4, title);
		}
		String content = entity.getContent();
		if (content != null) {
			stmt.bindString(5, content);
		}
		Date time = entity.getTime();
		if (time != null) {
			// Date is stored as epoch milliseconds from getTime() and rebuilt with new Date(long)
			// when read.
			stmt.bindLong(6, time.getTime());
		}
		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(7, url);
		}
		String owner_jid = entity.getOwner_jid();
		if (owner_jid != null) {
			stmt.bindString(8, owner_jid);
		}
		String baseindex = entity.getBaseindex();
		if (baseindex != null) {
			stmt.bindString(9, baseindex);
		}
		String cityindex = entity.getCityindex();
		if (cityindex != null) {
			stmt.bindString(10, cityindex);
		}
		Integer typeid = entity.getTypeid();
		if (typeid != null) {
			stmt.bindLong(11, typeid);
		}
		String typename = entity.getTypename();
		if (typename != null) {
			stmt.bindString(12, typename);
		}
		Boolean share = entity.getShare();
		if (share != null) {
			// true binds 1 and false binds 0; a null share is left NULL by clearBindings.
			stmt.bindLong(13, share ? 1l: 0l);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Returns null for a NULL _id. offset is where this entity's columns begin in the cursor.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public TrendModel readEntity(Cursor cursor, int offset) {
		// NULL columns stay null. share is read as getShort != 0, so 1 gives true, 0 gives false,
		// and any other non-zero value also gives true.
		TrendModel entity = new TrendModel( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // no_id
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
			cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // time
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
			cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // owner_jid
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // baseindex
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // cityindex
			cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // typeid
			cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // typename
			cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0 // share
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, TrendModel entity, int offset) {
		// Fills an existing entity in place, overwriting all thirteen fields including id.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setNo_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setTime(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
		entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setOwner_jid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setBaseindex(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setCityindex(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setTypeid(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
		entity.setTypename(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setShare(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
	}

	@Override
	protected Long updateKeyAfterInsert(TrendModel entity, long rowId) {
		// Stores the row id from the insert on the entity, so getKey now returns it.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(TrendModel entity) {
		// A null entity yields a null key rather than an exception.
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
