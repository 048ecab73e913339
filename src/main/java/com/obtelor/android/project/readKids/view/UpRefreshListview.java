/*
 * Adapts XListView to a single pull-down refresh callback. The listener is wrapped so that
 * load-more calls are ignored. onRefreshComplete ends the refresh. ifAtTheBottom reports whether
 * the last row is fully in view, and an empty list counts as at the bottom.
 */
package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天记录列表：顶部下拉加载更早的消息。
 */
public class UpRefreshListview extends XListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public UpRefreshListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(final OnRefreshListener l) {
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				l.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	public void onRefreshComplete() {
		stopRefresh();
	}

	/** 最后一行是否完整可见 */
	public boolean ifAtTheBottom() {
		int count = getChildCount();
		return count == 0 || getLastVisiblePosition() == getCount() - 1
				&& getChildAt(count - 1).getBottom() <= getHeight() - getPaddingBottom();
	}
}
