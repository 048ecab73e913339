/*
 * Backs a list with a replaceable List: count, item and id all read the current data field, and
 * subclasses supply getView. Item ids are positions, so they shift when the list changes.
 */
package com.android.lzdevstructrue.utilUi;

import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据适配器, 子类只需实现 getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> data = new ArrayList<T>();

	public BaseListAdapter(ListView listView) {
	}

	public void setData(List<T> data) {
		// Null becomes an empty list, so getCount never sees null. The caller's list object itself
		// is kept.
		this.data = data == null ? new ArrayList<T>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
