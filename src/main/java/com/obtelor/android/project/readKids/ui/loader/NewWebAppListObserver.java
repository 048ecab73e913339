/*
 * Makes its loader reload on the refresh and load-more actions, and builds the intents for both.
 */
package com.obtelor.android.project.readKids.ui.loader;

import android.content.Intent;
import android.support.v4.content.Loader;

/**
 * NewWebAppServiceBCReceiver 存完一页（或请求失败）后发出；注册在 Loader 上，让它从数据库重新加载。
 */
public class NewWebAppListObserver extends LoaderObserver {
	public static final String AC_REFRESH = "W*&L_AC_WEBAPP_REFRESH" + AC_SUFFER;
	/* 加载更多；成功时带本页的 baseindex、cityindex */
	public static final String AC_LOADMORE = "W*&L_AC_WEBAPP_LOADMORE" + AC_SUFFER;

	public NewWebAppListObserver(Loader<?> loader) {
		super(loader, AC_REFRESH, AC_LOADMORE);
	}

	public static Intent createRefreshTrendsIntent() {
		return new Intent(AC_REFRESH);
	}

	public static Intent createLoadMoreTrendsIntent() {
		return new Intent(AC_LOADMORE);
	}

	public static Intent createLoadMoreTrendsIntent(String baseindex, String cityindex) {
		// Both extras are put under their own names; the observer itself reads neither.
		return createLoadMoreTrendsIntent().putExtra("baseindex", baseindex).putExtra("cityindex", cityindex);
	}
}
