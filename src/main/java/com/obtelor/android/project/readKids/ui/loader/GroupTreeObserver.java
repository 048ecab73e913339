package com.obtelor.android.project.readKids.ui.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.Loader;

import com.obtelor.android.project.readKids.model.IBroadCastReceiver;

/**
 * 组织树更新后（TreeServiceBC 取到树）让加载器重新加载
 */
public class GroupTreeObserver extends BroadcastReceiver {
	public static final String AC_TREE_CHANGED = "l:D AC_TREE_CHANGED *(" + IBroadCastReceiver.AC_SUFFER;

	private final Loader<?> loader;

	public GroupTreeObserver(Loader<?> loader) {
		this.loader = loader;
		loader.getContext().registerReceiver(this, new IntentFilter(AC_TREE_CHANGED));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		loader.onContentChanged();
	}
}
