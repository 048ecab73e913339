package com.obtelor.android.project.readKids.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** List adapter over a List; subclasses supply getView. */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected List<T> data = new ArrayList<T>();
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ListView mListView;

	public BaseListAdapter(ListView listView) {
		mListView = listView;
		mContext = listView.getContext();
		mInflater = LayoutInflater.from(mContext);
	}

	public void setData(List<T> data) {
		this.data = data != null ? data : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return data;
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

	/** 该位置在列表上可见的行，不可见时为null */
	public View getItemView(int position) {
		return mListView.getChildAt(position + mListView.getHeaderViewsCount() - mListView.getFirstVisiblePosition());
	}
}
