/*
 * Maps NewWebAppModel objects to rows of the fourteen-column NEW_WEB_APP_MODEL SQLite table
 * through greenDAO's AbstractDao. Properties gives each column an ordinal, a Java type, a property
 * name and a column name. createTable declares the columns in that ordinal order, bindValues binds
 * each field at ordinal plus one, and both readEntity overloads read each column at offset plus
 * ordinal. Those four places must stay in step, so adding or moving a column means editing all of
 * them together. The _id column is the key: getKey and readKey expose it, and updateKeyAfterInsert
 * writes the row id SQLite assigns back into the entity.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.NewWebAppModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "NEW_WEB_APP_MODEL".
 */
public class NewWebAppModelDao extends AbstractDao<NewWebAppModel, Long> {

	/**
	 * Same name as the literal written into createTable and dropTable. Those methods do not read
	 * this constant, so a rename must be made in all three places.
	 */
	public static final String TABLENAME = "NEW_WEB_APP_MODEL";

	/**
	 * The first Property argument is the column ordinal, which is the cursor position relative to
	 * offset and the bind index minus one. Only Id passes true as primary key, and it maps to the
	 * column _id.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property No_id = new Property(1, String.class, "no_id", false, "NO_ID");
		public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
		public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
		public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
		/**
		 * Held as a java.util.Date but stored as INTEGER milliseconds since the epoch, converted
		 * in bindValues and readEntity.
		 */
		public final static Property Time = new Property(5, Date.class, "time", false, "TIME");
		public final static Property Owner_jid = new Property(6, String.class, "owner_jid", false, "OWNER_JID");
		public final static Property Url = new Property(7, String.class, "url", false, "URL");
		public final static Property Deleteflag = new Property(8, String.class, "deleteflag", false, "DELETEFLAG");
		public final static Property Listorder = new Property(9, String.class, "listorder", false, "LISTORDER");
		public final static Property Base_index = new Property(10, String.class, "base_index", false, "BASE_INDEX");
		public final static Property City_index = new Property(11, String.class, "city_index", false, "CITY_INDEX");
		public final static Property Typeid = new Property(12, Integer.class, "typeid", false, "TYPEID");
		public final static Property Funcid = new Property(13, Integer.class, "funcid", false, "FUNCID");
	}

	public NewWebAppModelDao(DaoConfig config) {
		super(config);
	}

	public NewWebAppModelDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS 'NEW_WEB_APP_MODEL'
		// (...), so calling it on an existing table does nothing. With false, SQLite reports an
		// error if the table is already there.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// An INTEGER PRIMARY KEY column becomes the SQLite rowid, so inserting with _id left NULL
		// lets SQLite pick the id.
		db.execSQL("CREATE TABLE " + constraint + "'NEW_WEB_APP_MODEL' (" +
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'NO_ID' TEXT," + // 1: no_id
				"'ICON' TEXT," + // 2: icon
				"'TITLE' TEXT," + // 3: title
				"'CONTENT' TEXT," + // 4: content
				"'TIME' INTEGER," + // 5: time
				"'OWNER_JID' TEXT," + // 6: owner_jid
				"'URL' TEXT," + // 7: url
				"'DELETEFLAG' TEXT," + // 8: deleteflag
				"'LISTORDER' TEXT," + // 9: listorder
				"'BASE_INDEX' TEXT," + // 10: base_index
				"'CITY_INDEX' TEXT," + // 11: city_index
				"'TYPEID' INTEGER," + // 12: typeid
				"'FUNCID' INTEGER);"); // 13: funcid
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false the DROP fails when the table is absent.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEW_WEB_APP_MODEL'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, NewWebAppModel entity) {
		// Resets every parameter to NULL first, because the statement can be reused across
		// entities. Each null field below is skipped and so stays NULL instead of keeping an
		// earlier entity's value.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// SQLite parameters count from 1, so ordinal 0 binds at 1 and funcid (ordinal 13)
			// binds at 14. A null id leaves _id NULL, so SQLite assigns one.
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
			// Stores Date.getTime(): a Date 1000 ms after the epoch is written as 1000 and read
			// back by new Date(1000).
			stmt.bindLong(6, time.getTime());
		}
		String owner_jid = entity.getOwner_jid();
		if (owner_jid != null) {
			stmt.bindString(7, owner_jid);
		}
		String url = entity.getUrl();
		if (url != null) {
			stmt.bindString(8, url);
		}
		String deleteflag = entity.getDeleteflag();
		if (deleteflag != null) {
			stmt.bindString(9, deleteflag);
		}
		String listorder = entity.getListorder();
		if (listorder != null) {
			stmt.bindString(10, listorder);
		}
		String base_index = entity.getBase_index();
		if (base_index != null) {
			stmt.bindString(11, base_index);
		}
		String city_index = entity.getCity_index();
		if (city_index != null) {
			stmt.bindString(12, city_index);
		}
		Integer typeid = entity.getTypeid();
		if (typeid != null) {
			stmt.bindLong(13, typeid);
		}
		Integer funcid = entity.getFuncid();
		if (funcid != null) {
			stmt.bindLong(14, funcid);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor, so _id is at offset + 0. A
		// NULL _id gives a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public NewWebAppModel readEntity(Cursor cursor, int offset) {
		// Each getter runs only after isNull is false, so a NULL column becomes a null field. The
		// arguments follow the column ordinals, which must match the parameter order of the
		// NewWebAppModel constructor.
		NewWebAppModel entity = new NewWebAppModel( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // no_id
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
			cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // time
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // owner_jid
			cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // deleteflag
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // listorder
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // base_index
			cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // city_index
			cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // typeid
			cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // funcid
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, NewWebAppModel entity, int offset) {
		// Refills an existing entity in place, overwriting every field, id included, with the row
		// at offset.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setNo_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setTime(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
		entity.setOwner_jid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setDeleteflag(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setListorder(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setBase_index(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setCity_index(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setTypeid(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
		entity.setFuncid(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
	}

	@Override
	protected Long updateKeyAfterInsert(NewWebAppModel entity, long rowId) {
		// rowId is the id SQLite gave the inserted row; writing it into the entity lets later
		// getKey calls find that row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(NewWebAppModel entity) {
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
