package com.obtelor.android.project.readKids.ui.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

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
public class NewWebAppListLoader extends AsyncTaskLoader<List<NewWebAppModel>> {
	public static final int ID = 5;

	private List<NewWebAppModel> mData;
	private NewWebAppListObserver mObserver;

	public NewWebAppListLoader(Context context) {
		super(context);
	}

	@Override
	public List<NewWebAppModel> loadInBackground() {
		return GreenDaoHelper.getInstance().newWebAppModelDao.queryBuilder()
				.where(NewWebAppModelDao.Properties.Owner_jid.eq(AccountManager.getInstance().getSelfJID()),
						NewWebAppModelDao.Properties.Deleteflag.notEq("1"))
				.orderRaw("CAST(" + NewWebAppModelDao.Properties.Listorder.columnName + " AS INTEGER)").list();
	}

	@Override
	public void deliverResult(List<NewWebAppModel> data) {
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mObserver == null) {
			mObserver = new NewWebAppListObserver(this);
			getContext().sendBroadcast(NewWebAppServiceBCReceiver.createInitTrendsIntent());
		}
		if (mData != null) {
			deliverResult(mData);
		}
		if (mData == null || takeContentChanged()) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		mData = null;
		if (mObserver != null) {
			getContext().unregisterReceiver(mObserver);
			mObserver = null;
		}
	}
}
