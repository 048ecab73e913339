/*
 * SQLite store of sent and received notices for one account. It also provides helpers reused by
 * the other notice databases: userDB builds the per-account file name from the logged-in JID, ids
 * and marks turn a comma-separated id string into bound IN parameters, and orEmpty stores null
 * text as an empty string. Rows are written by replace on the id primary key and read back by
 * column position, so the column order in onCreate, save and queryListByWhere must stay aligned.
 */
package com.obtelor.android.project.readKids.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 收到和发出的通知，每个账号一个库（&lt;登录名&gt;_noticeDB）
 */
public class NoticeMsgDB extends SQLiteOpenHelper {
	private static final String TABLE = "notice";

	/** name 为 null 时用当前账号的库 */
	public NoticeMsgDB(Context context, String name) {
		// The schema version is 1 and onUpgrade does nothing, so the table is created only when
		// the database file is new.
		super(context, name != null ? name : userDB("_noticeDB"), null, 1);
	}

	static String userDB(String suffix) {
		// parseName keeps the part before '@'. For example, "alice@host/res" gives "alice", and
		// the file becomes "alice_noticeDB".
		return StringUtils.parseName(AccountManager.getInstance().getSelfJID()) + suffix;
	}

	/** "id1,id2" 拆成参数 */
	static String[] ids(String ids) {
		// split drops trailing empty pieces, so "a,b," gives [a, b]. Spaces are kept, so "a, b"
		// gives "a" and " b", and " b" only matches an id that starts with a space.
		return ids.split(",");
	}

	/** 参数个数的 "?,?" */
	static String marks(String[] args) {
		// The length is 2n-1. For 3 args, 5 chars are filled with ',' and then '?' is placed at
		// the even indexes, giving "?,?,?". args must not be empty, because with none the size is
		// -1 and the allocation throws.
		char[] m = new char[args.length * 2 - 1];
		Arrays.fill(m, ',');
		for (int i = 0; i < m.length; i += 2) {
			m[i] = '?';
		}
		return new String(m);
	}

	static String orEmpty(String v) {
		return v == null ? "" : v;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With a null projection, queries return columns in this order, which fixes the indexes 0
		// to 16 that queryListByWhere reads.
		db.execSQL("CREATE TABLE notice (id TEXT PRIMARY KEY, body TEXT, fromJID TEXT, fromNickName TEXT, toName TEXT, createTime TEXT,"
				+ " mimeType TEXT, resPath TEXT, resPathThumb TEXT, resDuration TEXT, selfRRStatus TEXT, selfReplyYNE TEXT, selfReplyContent TEXT,"
				+ " sendORrcv INTEGER, rcvCount INTEGER, readCount INTEGER, replyCount INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 按 id 保存，已有则覆盖 */
	public void save(NoticeModel n) {
		ContentValues cv = new ContentValues();
		// id is stored without orEmpty; it is the primary key that replace matches on.
		cv.put("id", n.getId());
		cv.put("body", orEmpty(n.getBody()));
		cv.put("fromJID", orEmpty(n.getFromJID()));
		cv.put("fromNickName", orEmpty(n.getFromNickName()));
		cv.put("toName", orEmpty(n.getToName()));
		cv.put("createTime", orEmpty(n.getCreateTime()));
		cv.put("mimeType", orEmpty(n.getMimeType()));
		cv.put("resPath", orEmpty(n.getResPath()));
		cv.put("resPathThumb", orEmpty(n.getResPathThumb()));
		cv.put("resDuration", orEmpty(n.getResDuration()));
		cv.put("selfRRStatus", orEmpty(n.getSelfRRStatus()));
		cv.put("selfReplyYNE", orEmpty(n.getSelfReplyYNE()));
		cv.put("selfReplyContent", orEmpty(n.getSelfReplyContent()));
		cv.put("sendORrcv", n.getSendORrcv());
		cv.put("rcvCount", n.getRcvCount());
		cv.put("readCount", n.getReadCount());
		cv.put("replyCount", n.getReplyCount());
		// SQLite REPLACE deletes any row with the same id and inserts the new one. Every column is
		// overwritten, and the row gets a new rowid, so it moves to the front of the rowid DESC
		// listing.
		getWritableDatabase().replace(TABLE, null, cv);
	}

	public void delete(String ids) {
		// Same rows as deleteAllByIds; it only forwards to it.
		deleteAllByIds(ids);
	}

	public void deleteAllByIds(String ids) {
		String[] args = ids(ids);
		// For example, "n1,n2" becomes "id IN (?,?)" with args [n1, n2], so the ids are bound as
		// parameters rather than written into the SQL.
		getWritableDatabase().delete(TABLE, "id IN (" + marks(args) + ")", args);
	}

	/** column 等于 value 的通知，新的在前 */
	public List<NoticeModel> queryListByWhere(String column, String value) {
		List<NoticeModel> list = new ArrayList<NoticeModel>();
		// column is pasted into the SQL, so it must be a real column name; value is bound. rowid
		// DESC lists the most recently inserted or replaced rows first.
		Cursor c = getReadableDatabase().query(TABLE, null, column + "=?", new String[] { value }, null, null, "rowid DESC");
		while (c.moveToNext()) {
			NoticeModel n = new NoticeModel();
			// Indexes follow the column order in onCreate.
			n.setId(c.getString(0));
			n.setBody(c.getString(1));
			n.setFromJID(c.getString(2));
			n.setFromNickName(c.getString(3));
			n.setToName(c.getString(4));
			n.setCreateTime(c.getString(5));
			n.setMimeType(c.getString(6));
			n.setResPath(c.getString(7));
			n.setResPathThumb(c.getString(8));
			n.setResDuration(c.getString(9));
			n.setSelfRRStatus(c.getString(10));
			n.setSelfReplyYNE(c.getString(11));
			n.setSelfReplyContent(c.getString(12));
			n.setSendORrcv(c.getInt(13));
			n.setRcvCount(c.getInt(14));
			n.setReadCount(c.getInt(15));
			n.setReplyCount(c.getInt(16));
			list.add(n);
		}
		c.close();
		return list;
	}
}
