/*
 * List adapter for the videos in one category. Each row shows the bean's angleofview text as the
 * name, plus its intro. The text views are looked up through ViewHolder on a recycled or newly
 * inflated row.
 */
package com.obtelor.android.project.readKids.yunvideo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lzdevstructrue.utilUi.ViewHolder;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.ui.adapter.BaseListAdapter;

/**
 * 一个分类下的视频：机位名和介绍
 */
public class YunVideoDetailAdapter extends BaseListAdapter<YunVideoDetailBean> {

	public YunVideoDetailAdapter(ListView mListView) {
		super(mListView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YunVideoDetailBean bean = data.get(position);
		// A convertView with no tag is not reused; a fresh row is inflated instead.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yunvideo_detail, parent, false);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_intro = ViewHolder.get(convertView, R.id.tv_intro);
		tv_name.setText(bean.getAngleofview());
		tv_intro.setText(bean.getIntro());
		return convertView;
	}
}
