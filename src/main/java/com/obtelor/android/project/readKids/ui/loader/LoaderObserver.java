/*
 * A broadcast receiver that registers itself when constructed and makes its loader reload on any
 * listed action.
 */
package com.obtelor.android.project.readKids.ui.loader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.Loader;

import com.obtelor.android.project.readKids.model.IBroadCastReceiver;

/**
 * 注册在给定的 Loader 上的广播接收者：所列的任一广播到了就让它重新加载。
 * Loader 在 onReset 里要 getContext().unregisterReceiver(observer)
 */
public class LoaderObserver extends IBroadCastReceiver {
	private final Loader<?> loader;

	public LoaderObserver(Loader<?> loader, String... actions) {
		this.loader = loader;
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		// Because registration happens here, creating an observer has a side effect.
		// ObservedListLoader creates it once and unregisters it in onReset.
		loader.getContext().registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A started loader reloads now; a stopped one records the change for its next start.
		loader.onContentChanged();
	}
}
