/*
 * Per-account SQLite store holding one status row per notice and recipient, with read and reply
 * state. It borrows the naming, null-to-empty and IN-list helpers from NoticeMsgDB. It writes with
 * replace on the composite key and reads rows back by column position.
 */
package com.obtelor.android.project.readKids.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtelor.android.project.readKids.model.noticeLogic.NoticeStatusModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 发出通知的各接收人阅读、回复状态，库名 &lt;登录名&gt;_noticeStatusDB
 */
public class NoticeMsgStatusDB extends SQLiteOpenHelper {
	private static final String TABLE = "notice_status";

	/** name 为 null 时用当前账号的库 */
	public NoticeMsgStatusDB(Context context, String name) {
		// With a null name, the file is the logged-in account's JID local part plus
		// "_noticeStatusDB".
		super(context, name != null ? name : NoticeMsgDB.userDB("_noticeStatusDB"), null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite key gives a notice one row per recipient; saving the same pair again
		// replaces that row.
		db.execSQL("CREATE TABLE notice_status (noticeID TEXT, toJID TEXT, toName TEXT, isRead TEXT, readTime TEXT,"
				+ " isReply TEXT, replyMode TEXT, replyTime TEXT, replyContent TEXT, PRIMARY KEY (noticeID, toJID))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 一个通知一个接收人一行，已有则覆盖 */
	public void save(NoticeStatusModel m) {
		ContentValues cv = new ContentValues();
		cv.put("noticeID", m.getId());
		// orEmpty matters for replace. SQLite treats NULLs in a unique key as distinct, so a null
		// recipient would add a new row on each save instead of replacing the old one.
		cv.put("toJID", NoticeMsgDB.orEmpty(m.getToJID()));
		cv.put("toName", NoticeMsgDB.orEmpty(m.getToName()));
		cv.put("isRead", NoticeMsgDB.orEmpty(m.getIsRead()));
		cv.put("readTime", NoticeMsgDB.orEmpty(m.getReadTime()));
		cv.put("isReply", NoticeMsgDB.orEmpty(m.getIsReply()));
		cv.put("replyMode", NoticeMsgDB.orEmpty(m.getReplyMode()));
		cv.put("replyTime", NoticeMsgDB.orEmpty(m.getReplyTime()));
		cv.put("replyContent", NoticeMsgDB.orEmpty(m.getReplyContent()));
		getWritableDatabase().replace(TABLE, null, cv);
	}

	/** 删除这些通知（"id1,id2"）的全部状态行 */
	public void delete(String noticeIds) {
		String[] args = NoticeMsgDB.ids(noticeIds);
		// Removes every recipient row of the listed notices. For example, "n1,n2" binds to
		// noticeID IN (?,?).
		getWritableDatabase().delete(TABLE, "noticeID IN (" + NoticeMsgDB.marks(args) + ")", args);
	}

	public List<NoticeStatusModel> queryListByWhere(String column, String value) {
		List<NoticeStatusModel> list = new ArrayList<NoticeStatusModel>();
		// There is no ORDER BY, so rows come back in SQLite's own order. column is pasted into the
		// SQL and value is bound.
		Cursor c = getReadableDatabase().query(TABLE, null, column + "=?", new String[] { value }, null, null, null);
		while (c.moveToNext()) {
			NoticeStatusModel m = new NoticeStatusModel();
			// Index 0 is the noticeID column, which goes into the model's id.
			m.setId(c.getString(0));
			m.setToJID(c.getString(1));
			m.setToName(c.getString(2));
			m.setIsRead(c.getString(3));
			m.setReadTime(c.getString(4));
			m.setIsReply(c.getString(5));
			m.setReplyMode(c.getString(6));
			m.setReplyTime(c.getString(7));
			m.setReplyContent(c.getString(8));
			list.add(m);
		}
		c.close();
		return list;
	}
}
