/*
 * Extends the lz library list adapter with the list view, its context and an inflater, and adds
 * access to the data and to the row view for a position.
 */
package com.obtelor.android.project.readKids.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.List;

/** lz 库的列表适配器，加上列表、上下文和可见行 */
public abstract class BaseListAdapter<T> extends com.android.lzdevstructrue.utilUi.BaseListAdapter<T> {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ListView mListView;

	public BaseListAdapter(ListView listView) {
		super(listView);
		mListView = listView;
		mContext = listView.getContext();
		mInflater = LayoutInflater.from(mContext);
	}

	public List<T> getData() {
		return data;
	}

	/** 该位置在列表上可见的行，不可见时为null */
	public View getItemView(int position) {
		// Example: position 5, with one header and a first visible position of 3, is child 3 of
		// the list.
		return mListView.getChildAt(position + mListView.getHeaderViewsCount() - mListView.getFirstVisiblePosition());
	}
}
