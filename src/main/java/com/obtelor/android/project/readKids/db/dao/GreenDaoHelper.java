/*
 * Keeps one lazily built holder of the open database, its DaoMaster, a session and each table DAO,
 * reached through getInstance. On debuggable builds, the first call copies the existing database
 * file to external storage. It then opens the database, which runs the create or upgrade steps,
 * and caches all the DAOs in public fields. destory drops the holder, so the next getInstance
 * repeats the whole setup.
 */
package com.obtelor.android.project.readKids.db.dao;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obtelor.android.project.readKids.BeemApplication;
import com.zhihuigtuan.votesdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GreenDaoHelper {
	/**
	 * volatile lets the double-checked lock in getInstance see a fully built helper.
	 */
	private static volatile GreenDaoHelper helper = null;
	public SQLiteDatabase db;
	public DaoMaster daoMaster;
	public DaoSession daoSession;
	public MessageModelDao msgModelDao;
	public LinkedContactsDao linkedContactsDao;
	public GroupModelDao groupDao;
	public GroupMembersDao groupMembersDao;
	public TreeModelDao treeDao;
	public TempMessageModelDao tempMsgModelDao;
	public TrendModelDao trendModelDao;
	public NewWebAppModelDao newWebAppModelDao;
	public AssociateMessageModelDao associateMessageModelDao;
	public GroupSettingModelDao groupSettingModelDao;
	public static GreenDaoHelper getInstance() {
		if (helper == null) {
			synchronized(GreenDaoHelper.class){
				if (helper == null)
				{   
					// The copy runs before the database is opened, so the exported file holds the
					// data as it was before any upgrade step of this launch.
					copyDBToAssert();
				    helper = new GreenDaoHelper(BeemApplication.getContext());
				}
			}
		}
		return helper;
	}
	
	/**释放单例，下次获取时重新创建*/
	   public static void destory() {
	       // Only the reference is cleared; DAOs already fetched by callers keep pointing at the
	       // old session.
	       helper = null;
	    }
	private GreenDaoHelper(Context context) {
		DaoMaster.DevOpenHelper dbHelper = new DaoMaster.DevOpenHelper(context,
				DaoMaster.DB_NAME, null);
		// getWritableDatabase is where onCreate or onUpgrade runs, so schema changes happen inside
		// the first getInstance.
		db = dbHelper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		
		msgModelDao = daoSession.getMessageModelDao();
	    linkedContactsDao=daoSession.getLinkedContactsDao();
		groupDao = daoSession.getGroupModelDao();
		groupMembersDao = daoSession.getGroupMembersDao();
		treeDao = daoSession.getTreeModelDao();
		tempMsgModelDao=daoSession.getTempMessageModelDao();
		trendModelDao = daoSession.getTrendModelDao();
		newWebAppModelDao = daoSession.getNewWebAppModelDao();
		associateMessageModelDao = daoSession.getAssociateMessageModelDao();
		groupSettingModelDao = daoSession.getGroupSettingModelDao();
	}

	/**
	 * 仅调试版：数据库拷贝到SDcard根目录下的shutong.sqlite。
	 * 方便导出
	 */
	private static void copyDBToAssert() {
		// The path is built from the package of the app_name resource and the DB_NAME file.
		String DB_PATH = String.format("/data/data/%1$s/databases/"+DaoMaster.DB_NAME, 
				BeemApplication.getContext().getResources()
				.getResourcePackageName(R.string.app_name));  //获得包名
		File copyFlag=new File(DB_PATH);//数据库拷贝标志
		// Returns on a first launch, when no database file exists yet, and on any build without
		// the debuggable flag.
		if(!copyFlag.exists())return;
		if ((BeemApplication.getContext().getApplicationInfo().flags
				& ApplicationInfo.FLAG_DEBUGGABLE) == 0) return;
		FileInputStream fis = null;
		OutputStream os = null;
		try {
			File dbFile = new File(DB_PATH);
			if (!dbFile.exists()) {
				dbFile.mkdir();
			}
			fis = new FileInputStream(new File(DB_PATH));
			os = new FileOutputStream(new File(
					Environment.getExternalStorageDirectory(), "shutong.sqlite"));
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of file, which ends the loop; each pass writes only the bytes
			// just read.
			while ((length = fis.read(buffer)) > 0) {
				os.write(buffer, 0, length);

			}
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing one still closes the
			// other.
			try { if (os != null) os.close(); } catch (Exception e) { e.printStackTrace(); }
			try { if (fis != null) fis.close(); } catch (Exception e) { e.printStackTrace(); }
		}

	}
}
