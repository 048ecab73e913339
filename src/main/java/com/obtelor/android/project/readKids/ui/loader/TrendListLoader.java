/*
 * Loads the trend rows cached for the current account (owner_jid equal to the self JID), sorted by
 * time, newest first. Creating the observer has a side effect: it first broadcasts the init-trends
 * intent, then returns a TrendListObserver bound to this loader.
 */
package com.obtelor.android.project.readKids.ui.loader;

import android.content.BroadcastReceiver;
import android.content.Context;


import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.TrendModelDao;
import com.obtelor.android.project.readKids.db.model.TrendModel;
import com.obtelor.android.project.readKids.model.trends.TrendsServiceBCReceiver;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 自己账号缓存的动态，新的在前；同一条动态在几页里时只留一条。
 * 第一次开始时发刷新广播取第一页，TrendListObserver 收到结果后重新加载
 */
public class TrendListLoader extends ObservedListLoader<TrendModel> {
	public static final int ID = 4;

	public TrendListLoader(Context context) {
		super(context);
	}

	@Override
	public List<TrendModel> loadInBackground() {
		List<TrendModel> result = new ArrayList<TrendModel>();
		Set<String> ids = new HashSet<String>();
		for (TrendModel t : GreenDaoHelper.getInstance().trendModelDao.queryBuilder()
				.where(TrendModelDao.Properties.Owner_jid.eq(AccountManager.getInstance().getSelfJID()))
				.orderDesc(TrendModelDao.Properties.Time).list()) {
			// A row with a null no_id is always kept. Otherwise only the first row with a given
			// no_id is kept, and because the query sorts by time descending, that row is the
			// newest. Example: A(t=9), A(t=5), null, null gives A(t=9), null, null.
			if (t.getNo_id() == null || ids.add(t.getNo_id())) {
				result.add(t);
			}
		}
		return result;
	}

	@Override
	protected BroadcastReceiver createObserver() {
		// This runs on every call to createObserver, so each new observer comes with one init
		// broadcast.
		getContext().sendBroadcast(TrendsServiceBCReceiver.createInitTrendsIntent());
		return new TrendListObserver(this);
	}
}
