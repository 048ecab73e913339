/*
 * Caches the last list and drives loading from AsyncTaskLoader's start, stop and reset calls.
 */
package com.obtelor.android.project.readKids.ui.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * 从数据库取列表的 Loader：记住结果；第一次开始时建观察者（它的广播到了就重新加载），重置时注销
 */
public abstract class ObservedListLoader<T> extends AsyncTaskLoader<List<T>> {
	private List<T> mData;
	private BroadcastReceiver mObserver;

	public ObservedListLoader(Context context) {
		super(context);
	}

	/** 建好并注册观察者 */
	protected abstract BroadcastReceiver createObserver();

	@Override
	public void deliverResult(List<T> data) {
		// The result is cached even while the loader is stopped, and handed on only while it is
		// started.
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mObserver == null) {
			mObserver = createObserver();
		}
		if (mData != null) {
			deliverResult(mData);
		}
		// Loads when nothing is cached or a broadcast came in while stopped; otherwise the cache
		// alone is shown.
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
		// Cancels any load, drops the cache and unregisters the observer, so the next start
		// creates a new observer.
		onStopLoading();
		mData = null;
		if (mObserver != null) {
			getContext().unregisterReceiver(mObserver);
			mObserver = null;
		}
	}
}
