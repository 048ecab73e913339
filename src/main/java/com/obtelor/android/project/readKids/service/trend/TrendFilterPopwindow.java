/*
 * A popup window that lists trend types, one type name per row, with a divider under every row
 * except the last. The constructor inflates the popup layout, attaches TypeAdapter to its
 * ListView, and sets a starting size, focus and dismissal on outside touch. setData then fills the
 * adapter and resizes the height to fit the item count. Clicks go to the list through
 * setOnItemClickListener, so the caller maps positions back to its own data.
 */
package com.obtelor.android.project.readKids.service.trend;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.lzdevstructrue.utilUi.BaseListAdapter;
import com.android.lzdevstructrue.utilUi.ViewHolder;
import com.android.lzdevstructrue.utilscreenWH.MeasureUtil;
import com.obtelor.android.project.hajy.R;

import java.util.List;

public class TrendFilterPopwindow extends PopupWindow
{
	private Activity mContext;
	private ListView lv_accountlist;
	private TypeAdapter adapter;

	public TrendFilterPopwindow(Activity context)
	{
		super(context);
		this.mContext = context;
		// With clipping off, the popup may extend past the screen edges.
		setClippingEnabled(false);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dlg_share_bg));
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_trendtype_pop, null);
		lv_accountlist = (ListView) view.findViewById(R.id.lv_pop);
		adapter = new TypeAdapter(lv_accountlist);
		lv_accountlist.setAdapter(adapter);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(view);
		setWidth(MeasureUtil.getInstance().dip2px(144));
		setHeight(MeasureUtil.getInstance().dip2px(154));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener)
	{
		lv_accountlist.setOnItemClickListener(itemClickListener);
	}

	public void setData(List<TrendTypeBean> datas)
	{
		//动态高度
		int show_item_count = 5;
		// A null or empty list leaves the adapter's earlier rows in place, but the height below
		// still shrinks to 8 dp.
		if (datas != null && !datas.isEmpty())
		{
			adapter.setData(datas);
		}

		// The height follows the item count, capped at five, at 48 dp per row plus 8 dp. For
		// example, 3 types give 152 dp and 7 types give 5 * 48 + 8 = 248 dp.
		show_item_count = datas == null ? 0 : (datas.size() <= 5 ? datas.size() : 5);
		setHeight(MeasureUtil.getInstance().dip2px(show_item_count * 48 + 8));
	}

	private class TypeAdapter extends BaseListAdapter<TrendTypeBean>
	{

		public TypeAdapter(ListView mListView)
		{
			super(mListView);
		}

		@Override public View getView(int position, View convertView, ViewGroup parent)
		{
			TrendTypeBean trendTypeBean = data.get(position);
			if (convertView == null || convertView.getTag() == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trendtype_pop, parent, false);
			}
			TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
			tv_name.setText(trendTypeBean.getTypename());
			View divider = ViewHolder.get(convertView, R.id.divider);
			// Only the last row hides its divider. The else branch is needed because recycled
			// views may arrive with the divider hidden.
			if (position == getCount() - 1)
			{
				divider.setVisibility(View.GONE);
			}
			else
			{
				divider.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
