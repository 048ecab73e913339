/*
 * Gives the TEMP_MESSAGE_MODEL table its own DAO by extending MessageModelDao, so the row mapping
 * defined there is reused unchanged. Properties hands out the very same Property objects as
 * MessageModelDao.Properties, so query conditions written for one table can be used for the other.
 * createTable passes this table's name to the parent's three-argument createTable, so the column
 * list is declared once. dropTable builds its own DROP statement.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TEMP_MESSAGE_MODEL": 同步历史记录时的临时消息表，列与 MESSAGE_MODEL 相同。
 */
public class TempMessageModelDao extends MessageModelDao {

	/**
	 * Passed to the parent's createTable. dropTable spells the name out again, so both must change
	 * together.
	 */
	public static final String TABLENAME = "TEMP_MESSAGE_MODEL";

	/** 与 MessageModelDao 共用同一组 Property，两表的查询条件可以互用 */
	public static class Properties {
		/**
		 * Each field is the same instance as the parent's, so ordinals and column names cannot
		 * drift apart between the two tables.
		 */
		public final static Property Id = MessageModelDao.Properties.Id;
		public final static Property MsgID = MessageModelDao.Properties.MsgID;
		public final static Property FromJID = MessageModelDao.Properties.FromJID;
		public final static Property FromNickName = MessageModelDao.Properties.FromNickName;
		public final static Property ToJID = MessageModelDao.Properties.ToJID;
		public final static Property ToNickName = MessageModelDao.Properties.ToNickName;
		public final static Property Body = MessageModelDao.Properties.Body;
		public final static Property Mime = MessageModelDao.Properties.Mime;
		public final static Property MessageType = MessageModelDao.Properties.MessageType;
		public final static Property SendOrRcv = MessageModelDao.Properties.SendOrRcv;
		public final static Property IsRead = MessageModelDao.Properties.IsRead;
		public final static Property IsError = MessageModelDao.Properties.IsError;
		public final static Property IsSending = MessageModelDao.Properties.IsSending;
		public final static Property Voice_isread = MessageModelDao.Properties.Voice_isread;
		public final static Property TimeStamp = MessageModelDao.Properties.TimeStamp;
		public final static Property GroupMemberJID = MessageModelDao.Properties.GroupMemberJID;
		public final static Property GroupName = MessageModelDao.Properties.GroupName;
		public final static Property RemoteFileName = MessageModelDao.Properties.RemoteFileName;
		public final static Property LocalFilePath = MessageModelDao.Properties.LocalFilePath;
		public final static Property LocalThumbnailFilePath = MessageModelDao.Properties.LocalThumbnailFilePath;
		public final static Property Location = MessageModelDao.Properties.Location;
		public final static Property IsForward = MessageModelDao.Properties.IsForward;
		public final static Property ProgressLoader = MessageModelDao.Properties.ProgressLoader;
		public final static Property UnReadStatisticsFlag = MessageModelDao.Properties.UnReadStatisticsFlag;
		public final static Property ResWidth = MessageModelDao.Properties.ResWidth;
		public final static Property ResHeight = MessageModelDao.Properties.ResHeight;
		public final static Property ResLength = MessageModelDao.Properties.ResLength;
		public final static Property Latitude = MessageModelDao.Properties.Latitude;
		public final static Property Longitude = MessageModelDao.Properties.Longitude;
	}

	public TempMessageModelDao(DaoConfig config) {
		super(config);
	}

	public TempMessageModelDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// Resolves to the inherited static createTable(db, ifNotExists, tableName), since this
		// class only declares the two-argument form.
		createTable(db, ifNotExists, TABLENAME);
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false the DROP fails if the table is missing.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEMP_MESSAGE_MODEL'";
		db.execSQL(sql);
	}
}
