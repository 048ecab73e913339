/*
 * Loads the account's cached apps that are not flagged deleted, ordered by list order. It asks for
 * a fresh list when its observer is first created.
 */
package com.obtelor.android.project.readKids.ui.loader;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.NewWebAppModelDao;
import com.obtelor.android.project.readKids.db.model.NewWebAppModel;
import com.obtelor.android.project.readKids.model.trends.NewWebAppServiceBCReceiver;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import java.util.List;

/**
 * 自己账号缓存的应用（未删除的），按 listorder 排。
 * 第一次开始时发刷新广播取列表，NewWebAppListObserver 收到结果后重新加载
 */
public class NewWebAppListLoader extends ObservedListLoader<NewWebAppModel> {
	public static final int ID = 5;

	public NewWebAppListLoader(Context context) {
		super(context);
	}

	@Override
	public List<NewWebAppModel> loadInBackground() {
		// Rows with Deleteflag "1" are excluded. The CAST orders listorder numerically, so "10"
		// follows "9".
		return GreenDaoHelper.getInstance().newWebAppModelDao.queryBuilder()
				.where(NewWebAppModelDao.Properties.Owner_jid.eq(AccountManager.getInstance().getSelfJID()),
						NewWebAppModelDao.Properties.Deleteflag.notEq("1"))
				.orderRaw("CAST(" + NewWebAppModelDao.Properties.Listorder.columnName + " AS INTEGER)").list();
	}

	@Override
	protected BroadcastReceiver createObserver() {
		// Runs only when no observer exists, so the fetch request goes out on the first start and
		// again after each reset.
		getContext().sendBroadcast(NewWebAppServiceBCReceiver.createInitTrendsIntent());
		return new NewWebAppListObserver(this);
	}
}
