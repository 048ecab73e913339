/*
 * Maps MessageModel objects, each a 29-column row, to the MESSAGE_MODEL SQLite table for
 * greenDAO's AbstractDao, which builds the statements and calls these overrides. Each column's
 * position is fixed by its Properties ordinal: readEntity reads column offset plus ordinal,
 * bindValues binds parameter ordinal plus one, and createTable lists the columns in that same
 * order. The three-argument createTable creates another table with exactly this layout, so its
 * rows fit the same index mapping. Ordinals 0 to 20 are TEXT, 21 to 26 INTEGER and the last two
 * REAL.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obtelor.android.project.readKids.db.model.MessageModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_MODEL".
 */
public class MessageModelDao extends AbstractDao<MessageModel, Long> {

	/**
	 * Used only by the two-argument createTable. dropTable writes the name as a literal.
	 */
	public static final String TABLENAME = "MESSAGE_MODEL";

	/**
	 * The ordinal of each Property, 0 to 28, is the only link between a field and its column
	 * position. Inserting a field in the middle shifts every later index in createTable,
	 * bindValues and both readEntity methods.
	 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property MsgID = new Property(1, String.class, "msgID", false, "MSG_ID");
		public final static Property FromJID = new Property(2, String.class, "fromJID", false, "FROM_JID");
		public final static Property FromNickName = new Property(3, String.class, "fromNickName", false, "FROM_NICK_NAME");
		public final static Property ToJID = new Property(4, String.class, "toJID", false, "TO_JID");
		public final static Property ToNickName = new Property(5, String.class, "toNickName", false, "TO_NICK_NAME");
		public final static Property Body = new Property(6, String.class, "body", false, "BODY");
		public final static Property Mime = new Property(7, String.class, "mime", false, "MIME");
		public final static Property MessageType = new Property(8, String.class, "messageType", false, "MESSAGE_TYPE");
		public final static Property SendOrRcv = new Property(9, String.class, "sendOrRcv", false, "SEND_OR_RCV");
		/**
		 * IS_READ, IS_ERROR, IS_SENDING and VOICE_ISREAD are typed String, so they are stored and
		 * compared as text. This differs from the Boolean in LinkedContactsDao, which is stored as
		 * 1 or 0.
		 */
		public final static Property IsRead = new Property(10, String.class, "isRead", false, "IS_READ");
		public final static Property IsError = new Property(11, String.class, "isError", false, "IS_ERROR");
		public final static Property IsSending = new Property(12, String.class, "isSending", false, "IS_SENDING");
		public final static Property Voice_isread = new Property(13, String.class, "voice_isread", false, "VOICE_ISREAD");
		public final static Property TimeStamp = new Property(14, String.class, "timeStamp", false, "TIME_STAMP");
		public final static Property GroupMemberJID = new Property(15, String.class, "groupMemberJID", false, "GROUP_MEMBER_JID");
		public final static Property GroupName = new Property(16, String.class, "groupName", false, "GROUP_NAME");
		public final static Property RemoteFileName = new Property(17, String.class, "remoteFileName", false, "REMOTE_FILE_NAME");
		public final static Property LocalFilePath = new Property(18, String.class, "localFilePath", false, "LOCAL_FILE_PATH");
		public final static Property LocalThumbnailFilePath = new Property(19, String.class, "localThumbnailFilePath", false, "LOCAL_THUMBNAIL_FILE_PATH");
		public final static Property Location = new Property(20, String.class, "location", false, "LOCATION");
		/**
		 * Integer properties map to INTEGER columns; they are bound through bindLong and read back
		 * with getInt.
		 */
		public final static Property IsForward = new Property(21, Integer.class, "isForward", false, "IS_FORWARD");
		public final static Property ProgressLoader = new Property(22, Integer.class, "progressLoader", false, "PROGRESS_LOADER");
		public final static Property UnReadStatisticsFlag = new Property(23, Integer.class, "unReadStatisticsFlag", false, "UN_READ_STATISTICS_FLAG");
		public final static Property ResWidth = new Property(24, Integer.class, "resWidth", false, "RES_WIDTH");
		public final static Property ResHeight = new Property(25, Integer.class, "resHeight", false, "RES_HEIGHT");
		public final static Property ResLength = new Property(26, Integer.class, "resLength", false, "RES_LENGTH");
		/**
		 * Double properties map to REAL columns, bound with bindDouble and read with getDouble.
		 */
		public final static Property Latitude = new Property(27, Double.class, "latitude", false, "LATITUDE");
		public final static Property Longitude = new Property(28, Double.class, "longitude", false, "LONGITUDE");
	}

	public MessageModelDao(DaoConfig config) {
		super(config);
	}

	/**
	 * Passing the DaoSession gives the base class access to the session that holds this DAO.
	 */
	public MessageModelDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// Delegates with TABLENAME, so the main table and any table built through the overload
		// share one column definition.
		createTable(db, ifNotExists, TABLENAME);
	}

	/** 临时消息表与本表同列 */
	protected static void createTable(SQLiteDatabase db, boolean ifNotExists, String table) {
		// table is placed between single quotes in the SQL text exactly as passed, so it must be a
		// plain table name with no quote characters.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// The order of this column list must stay in step with the Properties ordinals; for
		// example, LONGITUDE comes last as ordinal 28.
		db.execSQL("CREATE TABLE " + constraint + "'" + table + "' (" +
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'MSG_ID' TEXT," + // 1: msgID
				"'FROM_JID' TEXT," + // 2: fromJID
				"'FROM_NICK_NAME' TEXT," + // 3: fromNickName
				"'TO_JID' TEXT," + // 4: toJID
				"'TO_NICK_NAME' TEXT," + // 5: toNickName
				"'BODY' TEXT," + // 6: body
				"'MIME' TEXT," + // 7: mime
				"'MESSAGE_TYPE' TEXT," + // 8: messageType
				"'SEND_OR_RCV' TEXT," + // 9: sendOrRcv
				"'IS_READ' TEXT," + // 10: isRead
				"'IS_ERROR' TEXT," + // 11: isError
				"'IS_SENDING' TEXT," + // 12: isSending
				"'VOICE_ISREAD' TEXT," + // 13: voice_isread
				"'TIME_STAMP' TEXT," + // 14: timeStamp
				"'GROUP_MEMBER_JID' TEXT," + // 15: groupMemberJID
				"'GROUP_NAME' TEXT," + // 16: groupName
				"'REMOTE_FILE_NAME' TEXT," + // 17: remoteFileName
				"'LOCAL_FILE_PATH' TEXT," + // 18: localFilePath
				"'LOCAL_THUMBNAIL_FILE_PATH' TEXT," + // 19: localThumbnailFilePath
				"'LOCATION' TEXT," + // 20: location
				"'IS_FORWARD' INTEGER," + // 21: isForward
				"'PROGRESS_LOADER' INTEGER," + // 22: progressLoader
				"'UN_READ_STATISTICS_FLAG' INTEGER," + // 23: unReadStatisticsFlag
				"'RES_WIDTH' INTEGER," + // 24: resWidth
				"'RES_HEIGHT' INTEGER," + // 25: resHeight
				"'RES_LENGTH' INTEGER," + // 26: resLength
				"'LATITUDE' REAL," + // 27: latitude
				"'LONGITUDE' REAL);"); // 28: longitude
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Drops only MESSAGE_MODEL. A table created through the three-argument createTable is not
		// affected by this method.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MESSAGE_MODEL'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, MessageModel entity) {
		// Wipes the previous entity's values from the reused statement. Each null field below is
		// then skipped and ends up NULL in the row.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// Leaving id unbound for a new message lets SQLite assign _id, which is then handed to
			// updateKeyAfterInsert.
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
		String toNickName = entity.getToNickName();
		if (toNickName != null) {
			stmt.bindString(6, toNickName);
		}
		String body = entity.getBody();
		if (body != null) {
			stmt.bindString(7, body);
		}
		String mime = entity.getMime();
		if (mime != null) {
			stmt.bindString(8, mime);
		}
		String messageType = entity.getMessageType();
		if (messageType != null) {
			stmt.bindString(9, messageType);
		}
		String sendOrRcv = entity.getSendOrRcv();
		if (sendOrRcv != null) {
			stmt.bindString(10, sendOrRcv);
		}
		String isRead = entity.getIsRead();
		// The flag fields are bound as strings, so whatever text the entity holds is stored
		// verbatim.
		if (isRead != null) {
			stmt.bindString(11, isRead);
		}
		String isError = entity.getIsError();
		if (isError != null) {
			stmt.bindString(12, isError);
		}
		String isSending = entity.getIsSending();
		if (isSending != null) {
			stmt.bindString(13, isSending);
		}
		String voice_isread = entity.getVoice_isread();
		if (voice_isread != null) {
			stmt.bindString(14, voice_isread);
		}
		String timeStamp = entity.getTimeStamp();
		if (timeStamp != null) {
			stmt.bindString(15, timeStamp);
		}
		String groupMemberJID = entity.getGroupMemberJID();
		if (groupMemberJID != null) {
			stmt.bindString(16, groupMemberJID);
		}
		String groupName = entity.getGroupName();
		if (groupName != null) {
			stmt.bindString(17, groupName);
		}
		String remoteFileName = entity.getRemoteFileName();
		if (remoteFileName != null) {
			stmt.bindString(18, remoteFileName);
		}
		String localFilePath = entity.getLocalFilePath();
		if (localFilePath != null) {
			stmt.bindString(19, localFilePath);
		}
		String localThumbnailFilePath = entity.getLocalThumbnailFilePath();
		if (localThumbnailFilePath != null) {
			stmt.bindString(20, localThumbnailFilePath);
		}
		String location = entity.getLocation();
		if (location != null) {
			stmt.bindString(21, location);
		}
		Integer isForward = entity.getIsForward();
		if (isForward != null) {
			// The Integer is unboxed and widened to long for bindLong, and SQLite stores it as an
			// integer.
			stmt.bindLong(22, isForward);
		}
		Integer progressLoader = entity.getProgressLoader();
		if (progressLoader != null) {
			stmt.bindLong(23, progressLoader);
		}
		Integer unReadStatisticsFlag = entity.getUnReadStatisticsFlag();
		if (unReadStatisticsFlag != null) {
			stmt.bindLong(24, unReadStatisticsFlag);
		}
		Integer resWidth = entity.getResWidth();
		if (resWidth != null) {
			stmt.bindLong(25, resWidth);
		}
		Integer resHeight = entity.getResHeight();
		if (resHeight != null) {
			stmt.bindLong(26, resHeight);
		}
		Integer resLength = entity.getResLength();
		if (resLength != null) {
			stmt.bindLong(27, resLength);
		}
		Double latitude = entity.getLatitude();
		if (latitude != null) {
			// Latitude has ordinal 27 but binds to parameter 28, keeping the one-based shift used
			// for every field here.
			stmt.bindDouble(28, latitude);
		}
		Double longitude = entity.getLongitude();
		if (longitude != null) {
			stmt.bindDouble(29, longitude);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The primary key sits at offset+0; a NULL there gives a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public MessageModel readEntity(Cursor cursor, int offset) {
		// Builds a new entity with all 29 values in constructor argument order, which matches the
		// column order. Each isNull test keeps NULL columns as null rather than leaving the result
		// to getLong, getInt, getDouble or getString.
		MessageModel entity = new MessageModel( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgID
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromJID
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromNickName
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // toJID
			cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // toNickName
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // body
			cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mime
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // messageType
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sendOrRcv
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // isRead
			cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // isError
			cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // isSending
			cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // voice_isread
			cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // timeStamp
			cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // groupMemberJID
			cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // groupName
			cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // remoteFileName
			cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // localFilePath
			cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // localThumbnailFilePath
			cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // location
			cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // isForward
			cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // progressLoader
			cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // unReadStatisticsFlag
			cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // resWidth
			cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // resHeight
			cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // resLength
			cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27), // latitude
			cursor.isNull(offset + 28) ? null : cursor.getDouble(offset + 28) // longitude
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, MessageModel entity, int offset) {
		// Overwrites each mapped field of an existing MessageModel from the row, setting a field
		// to null where its column is NULL.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setMsgID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFromJID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setFromNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setToJID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setToNickName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setBody(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setMime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setMessageType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setSendOrRcv(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setIsRead(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setIsError(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setIsSending(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setVoice_isread(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setTimeStamp(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setGroupMemberJID(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setGroupName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
		entity.setRemoteFileName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
		entity.setLocalFilePath(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
		entity.setLocalThumbnailFilePath(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
		entity.setLocation(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
		// From ordinal 21 onward the columns are INTEGER and are read with getInt; ordinals 27 and
		// 28 switch to getDouble.
		entity.setIsForward(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
		entity.setProgressLoader(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
		entity.setUnReadStatisticsFlag(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
		entity.setResWidth(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
		entity.setResHeight(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
		entity.setResLength(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
		entity.setLatitude(cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27));
		// Longitude at offset+28 is the last column read, so the cursor must hold at least
		// offset+29 columns.
		entity.setLongitude(cursor.isNull(offset + 28) ? null : cursor.getDouble(offset + 28));
	}

	@Override
	protected Long updateKeyAfterInsert(MessageModel entity, long rowId) {
		// Stores the assigned row id in the entity so it can be updated or deleted by key
		// afterwards. The same value is returned as the key.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(MessageModel entity) {
		// Returns null for a null entity, and otherwise the id as it stands, so an entity whose id
		// was never set has no key.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Marks MessageModel as mutable, which the setter calls in updateKeyAfterInsert and the
		// second readEntity rely on.
		return true;
	}
}
