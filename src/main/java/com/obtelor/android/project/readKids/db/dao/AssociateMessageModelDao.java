/*
 * greenDAO mapping for linked-account messages: it tells AbstractDao how to create and drop the
 * table and how to move an AssociateMessageModel to and from SQLite. Properties gives each field's
 * column index and name. bindValues fills statements at position index plus one, and readEntity
 * reads cursor columns at offset plus index. The long _id is the key: readKey and getKey expose
 * it, and updateKeyAfterInsert writes the new row id back into the entity. Properties, the CREATE
 * TABLE column list, bindValues and both readEntity methods must keep the same order.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.AssociateMessageModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ASSOCIATE_MESSAGE_MODEL".
 */
public class AssociateMessageModelDao extends AbstractDao<AssociateMessageModel, Long> {

	public static final String TABLENAME = "ASSOCIATE_MESSAGE_MODEL";

	/**
	 * Ordinals 0 to 14 match the column order in createTable and the cursor offsets in readEntity.
	 * greenDAO query builders use these constants to name columns in where clauses.
	 */
	public static class Properties {
		/**
		 * The only property flagged as primary key; it maps to the _id column.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property MsgID = new Property(1, String.class, "msgID", false, "MSG_ID");
		public final static Property FromJID = new Property(2, String.class, "fromJID", false, "FROM_JID");
		public final static Property FromNickName = new Property(3, String.class, "fromNickName", false, "FROM_NICK_NAME");
		public final static Property ToJID = new Property(4, String.class, "toJID", false, "TO_JID");
		public final static Property OwnerJID = new Property(5, String.class, "ownerJID", false, "OWNER_JID");
		public final static Property GroupId = new Property(6, String.class, "groupId", false, "GROUP_ID");
		public final static Property Groupname = new Property(7, String.class, "groupname", false, "GROUPNAME");
		public final static Property Body = new Property(8, String.class, "body", false, "BODY");
		public final static Property MessageType = new Property(9, String.class, "messageType", false, "MESSAGE_TYPE");
		public final static Property Mime = new Property(10, String.class, "mime", false, "MIME");
		public final static Property TimeStamp = new Property(11, String.class, "timeStamp", false, "TIME_STAMP");
		/**
		 * A nullable Boolean kept in an INTEGER column as 1 or 0, or NULL when unset.
		 */
		public final static Property IsRead = new Property(12, Boolean.class, "isRead", false, "IS_READ");
		public final static Property Loginname = new Property(13, String.class, "loginname", false, "LOGINNAME");
		public final static Property OriginalJid = new Property(14, String.class, "originalJid", false, "ORIGINAL_JID");
	}

	public AssociateMessageModelDao(DaoConfig config) {
		super(config);
	}

	/**
	 * Same as above, but it also hands the owning DaoSession to AbstractDao.
	 */
	public AssociateMessageModelDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, creating an existing table is skipped instead of failing.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// An INTEGER PRIMARY KEY column is an alias of SQLite's rowid, so an insert without an id
		// gets the next rowid.
		db.execSQL("CREATE TABLE " + constraint + "'ASSOCIATE_MESSAGE_MODEL' (" +
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'MSG_ID' TEXT," + // 1: msgID
				"'FROM_JID' TEXT," + // 2: fromJID
				"'FROM_NICK_NAME' TEXT," + // 3: fromNickName
				"'TO_JID' TEXT," + // 4: toJID
				"'OWNER_JID' TEXT," + // 5: ownerJID
				"'GROUP_ID' TEXT," + // 6: groupId
				"'GROUPNAME' TEXT," + // 7: groupname
				"'BODY' TEXT," + // 8: body
				"'MESSAGE_TYPE' TEXT," + // 9: messageType
				"'MIME' TEXT," + // 10: mime
				"'TIME_STAMP' TEXT," + // 11: timeStamp
				"'IS_READ' INTEGER," + // 12: isRead
				"'LOGINNAME' TEXT," + // 13: loginname
				"'ORIGINAL_JID' TEXT);"); // 14: originalJid
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// ifExists avoids an error when the table is already gone.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSOCIATE_MESSAGE_MODEL'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, AssociateMessageModel entity) {
		// The statement is reused, and a null field skips its bind. Clearing first makes that
		// column NULL instead of keeping the previous entity's value.
		stmt.clearBindings();
		Long id = entity.getId();
		// A null id leaves parameter 1 as NULL, so SQLite assigns the rowid on insert.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		String msgID = entity.getMsgID();
		if (msgID != null) {
			stmt.bindString(2, msgID);
		}
		String fromJID = entity.getFromJID();
		if (fromJID != null) {
			stmt.bindString(3, fromJID);
		}
		String fromNickName = entity.getFromNickName();
		if (fromNickName != null) {
			stmt.bindString(4, fromNickName);
		}
		String toJID = entity.getToJID();
		if (toJID != null) {
			stmt.bindString(5, toJID);
		}
		String ownerJID = entity.getOwnerJID();
		if (ownerJID != null) {
			stmt.bindString(6, ownerJID);
		}
		String groupId = entity.getGroupId();
		if (groupId != null) {
			stmt.bindString(7, groupId);
		}
		String groupname = entity.getGroupname();
		if (groupname != null) {
			stmt.bindString(8, groupname);
		}
		String body = entity.getBody();
		if (body != null) {
			stmt.bindString(9, body);
		}
		String messageType = entity.getMessageType();
		if (messageType != null) {
			stmt.bindString(10, messageType);
		}
		String mime = entity.getMime();
		if (mime != null) {
			stmt.bindString(11, mime);
		}
		String timeStamp = entity.getTimeStamp();
		if (timeStamp != null) {
			stmt.bindString(12, timeStamp);
		}
		Boolean isRead = entity.getIsRead();
		if (isRead != null) {
			// true is stored as 1 and false as 0; readEntity turns any non-zero value back into
			// true.
			stmt.bindLong(13, isRead ? 1l: 0l);
		}
		String loginname = entity.getLoginname();
		if (loginname != null) {
			stmt.bindString(14, loginname);
		}
		String originalJid = entity.getOriginalJid();
		if (originalJid != null) {
			stmt.bindString(15, originalJid);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset lets the entity start at a later cursor column, as in joined queries; column
		// offset + 0 is _id.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public AssociateMessageModel readEntity(Cursor cursor, int offset) {
		// The argument order must match the column order. Each NULL column becomes a null field,
		// never 0 or an empty string.
		AssociateMessageModel entity = new AssociateMessageModel( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgID
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromJID
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromNickName
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // toJID
			cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ownerJID
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // groupId
			cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // groupname
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // body
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // messageType
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mime
			cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // timeStamp
			cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isRead
			cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // loginname
			cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // originalJid
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, AssociateMessageModel entity, int offset) {
		// Fills an existing entity in place with the same mapping as the method above, for example
		// when greenDAO refreshes it from the database.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setMsgID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFromJID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setFromNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setToJID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setOwnerJID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setGroupId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setGroupname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setBody(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setMessageType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setMime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setTimeStamp(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setIsRead(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
		entity.setLoginname(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setOriginalJid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
	}

	@Override
	protected Long updateKeyAfterInsert(AssociateMessageModel entity, long rowId) {
		// Copies SQLite's new row id into the entity, so later updates and deletes of the same
		// object find its row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(AssociateMessageModel entity) {
		// A null entity gives a null key rather than throwing.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// true lets greenDAO run update calls for this entity type.
		return true;
	}
}
