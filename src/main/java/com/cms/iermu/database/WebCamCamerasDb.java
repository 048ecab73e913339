/*
 * Keeps received alarm records in a local SQLite table and reads them back one device at a time.
 * open must be called before any fetch or delete, because those use the database it stores. close
 * releases the helper's connection.
 */
package com.cms.iermu.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 摄像机的本地数据库：收到的报警记录。
 */
public class WebCamCamerasDb {
	public static final String TABLE_ALM_INFO = "alminfo";
	private final SQLiteOpenHelper m_helper;
	private SQLiteDatabase m_db;

	public WebCamCamerasDb(Context c) {
		// At version 1 onUpgrade is empty, so raising the version would change no schema.
		m_helper = new SQLiteOpenHelper(c, "webcam_cameras.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table " + TABLE_ALM_INFO + " (_id integer primary key autoincrement, alm_time text, dvr_name text, "
						+ "alm_event text, alm_ch_name text, rec_flag text, natid text, rec_time text, alm_ch text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		m_db = m_helper.getWritableDatabase();
	}

	public void close() {
		m_helper.close();
	}

	/** 一台设备的报警记录，新的在前 */
	public ArrayList<AlminfoRow> fetchAlminfoRowByNatID(String natid) {
		ArrayList<AlminfoRow> rows = new ArrayList<AlminfoRow>();
		// Filters on natid through a bound argument. alm_time is stored as text, so "newest first"
		// means descending string order.
		Cursor cur = m_db.query(TABLE_ALM_INFO, null, "natid=?", new String[]{natid}, null, null, "alm_time desc");
		while (cur.moveToNext()) {
			AlminfoRow row = new AlminfoRow();
			row._id = cur.getLong(cur.getColumnIndex("_id"));
			row.alm_time = cur.getString(cur.getColumnIndex("alm_time"));
			row.dvr_name = cur.getString(cur.getColumnIndex("dvr_name"));
			row.alm_event = cur.getString(cur.getColumnIndex("alm_event"));
			row.alm_ch_name = cur.getString(cur.getColumnIndex("alm_ch_name"));
			row.rec_flag = cur.getString(cur.getColumnIndex("rec_flag"));
			row.natid = cur.getString(cur.getColumnIndex("natid"));
			row.rec_time = cur.getString(cur.getColumnIndex("rec_time"));
			row.alm_ch = cur.getString(cur.getColumnIndex("alm_ch"));
			rows.add(row);
		}
		cur.close();
		return rows;
	}

	public void deleteAlminfoRowByAlmTime(String alm_time) {
		// Removes every row with exactly this alm_time, whatever its natid.
		m_db.delete(TABLE_ALM_INFO, "alm_time=?", new String[]{alm_time});
	}

	public void deleteRow(long id, String strTable) {
		// strTable is placed into the SQL as a table name, so callers pass a known name such as
		// TABLE_ALM_INFO.
		m_db.delete(strTable, "_id=?", new String[]{Long.toString(id)});
	}

	public void deleteAll(String strTable) {
		// A null where clause deletes every row but leaves the table in place.
		m_db.delete(strTable, null, null);
	}
}
