/*
 * Per-account SQLite store for office notices. save writes a whole NoticeModelOffice with replace
 * on its id and stores the option list as one JSON text column through a shared Gson. update,
 * updateReply and updateVoted change only the read, reply and vote columns of an existing row.
 * Reads go through query, which lists rows newest first and rebuilds each model by column
 * position, so onCreate, save and query must keep the same column order.
 */
package com.obtelor.android.project.readKids.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModelOffice;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModelOfficeOption;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 办公通知，每个账号一个库（&lt;登录名&gt;_officeNoticeDB）；投票选项以 JSON 存放
 */
public class OfficeNoticeQuery extends SQLiteOpenHelper {
	private static final String TABLE = "office_notice";
	/**
	 * One Gson instance is reused to write and read the options column.
	 */
	private static final Gson GSON = new Gson();

	/** selfJID 为 null 时用当前账号 */
	public OfficeNoticeQuery(Context context, String selfJID) {
		// A given JID picks that account's file: for example, "bob@host" opens
		// "bob_officeNoticeDB". A null JID falls back to the logged-in account through
		// NoticeMsgDB.userDB.
		super(context, selfJID != null ? StringUtils.parseName(selfJID) + "_officeNoticeDB" : NoticeMsgDB.userDB("_officeNoticeDB"), null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This order fixes the read indexes 0 to 15 used in query; options is the last column and
		// holds JSON text.
		db.execSQL("CREATE TABLE office_notice (id TEXT PRIMARY KEY, createTime TEXT, body TEXT, fromNickName TEXT, nickname TEXT, title TEXT,"
				+ " msgtype TEXT, noticeurl TEXT, replyurl TEXT, resourceurl TEXT, canshare TEXT, is_rep TEXT, is_vote TEXT,"
				+ " vote_position INTEGER, is_read TEXT, options TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 按 id 保存，已有则覆盖 */
	public void save(NoticeModelOffice n) {
		ContentValues cv = new ContentValues();
		cv.put("id", n.getId());
		cv.put("createTime", NoticeMsgDB.orEmpty(n.getCreateTime()));
		cv.put("body", NoticeMsgDB.orEmpty(n.getBody()));
		cv.put("fromNickName", NoticeMsgDB.orEmpty(n.getFromNickName()));
		cv.put("nickname", NoticeMsgDB.orEmpty(n.nickname));
		cv.put("title", NoticeMsgDB.orEmpty(n.title));
		cv.put("msgtype", NoticeMsgDB.orEmpty(n.msgtype));
		cv.put("noticeurl", NoticeMsgDB.orEmpty(n.noticeurl));
		cv.put("replyurl", NoticeMsgDB.orEmpty(n.replyurl));
		cv.put("resourceurl", NoticeMsgDB.orEmpty(n.resourceurl));
		cv.put("canshare", NoticeMsgDB.orEmpty(n.canshare));
		// Model and table names differ here: isReplyUrl goes to is_rep, and votePositon goes to
		// vote_position.
		cv.put("is_rep", NoticeMsgDB.orEmpty(n.isReplyUrl));
		cv.put("is_vote", NoticeMsgDB.orEmpty(n.isVote));
		cv.put("vote_position", n.votePositon);
		cv.put("is_read", NoticeMsgDB.orEmpty(n.getIsRead()));
		// Gson writes a null list as the text "null", which reads back as a null list.
		cv.put("options", GSON.toJson(n.options));
		getWritableDatabase().replace(TABLE, null, cv);
	}

	public NoticeModelOffice findOffice(String id) {
		// id is the primary key, so the list holds at most one entry; null means there is no such
		// notice.
		List<NoticeModelOffice> list = query("id=?", new String[] { id });
		return list.isEmpty() ? null : list.get(0);
	}

	/** 全部办公通知，新的在前 */
	public List<NoticeModelOffice> findAll() {
		// A null selection and null args select every row.
		return query(null, null);
	}

	/** 已读 */
	public void update(String id) {
		set(id, "is_read", "true");
	}

	/** 已回执 replyurl */
	public void updateReply(String id) {
		set(id, "is_rep", "true");
	}

	/**
	 * Sets the vote flag and the chosen position in one update, so the two columns change
	 * together. An unknown id updates no row and raises no error.
	 */
	public void updateVoted(String id, int position) {
		ContentValues cv = new ContentValues();
		cv.put("is_vote", "true");
		cv.put("vote_position", position);
		getWritableDatabase().update(TABLE, cv, "id=?", new String[] { id });
	}

	/** 删除 "id1,id2" */
	public void delete(String ids) {
		String[] args = NoticeMsgDB.ids(ids);
		// For example, "o1,o2" becomes id IN (?,?) with both ids bound.
		getWritableDatabase().delete(TABLE, "id IN (" + NoticeMsgDB.marks(args) + ")", args);
	}

	/**
	 * Used with fixed column names and values; if id matches no row, nothing changes and no error
	 * is raised.
	 */
	private void set(String id, String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		getWritableDatabase().update(TABLE, cv, "id=?", new String[] { id });
	}

	private List<NoticeModelOffice> query(String where, String[] args) {
		List<NoticeModelOffice> list = new ArrayList<NoticeModelOffice>();
		// rowid DESC puts the latest insert or replace first, because replace gives a saved row a
		// new rowid.
		Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "rowid DESC");
		while (c.moveToNext()) {
			NoticeModelOffice n = new NoticeModelOffice();
			n.setId(c.getString(0));
			n.setCreateTime(c.getString(1));
			n.setBody(c.getString(2));
			n.setFromNickName(c.getString(3));
			n.nickname = c.getString(4);
			n.title = c.getString(5);
			n.msgtype = c.getString(6);
			n.noticeurl = c.getString(7);
			n.replyurl = c.getString(8);
			n.resourceurl = c.getString(9);
			n.canshare = c.getString(10);
			n.isReplyUrl = c.getString(11);
			n.isVote = c.getString(12);
			n.votePositon = c.getInt(13);
			n.setIsRead(c.getString(14));
			// The TypeToken keeps List<NoticeModelOfficeOption> at runtime, so Gson builds option
			// objects rather than maps.
			n.options = GSON.fromJson(c.getString(15), new TypeToken<List<NoticeModelOfficeOption>>() {
			}.getType());
			list.add(n);
		}
		c.close();
		return list;
	}
}
