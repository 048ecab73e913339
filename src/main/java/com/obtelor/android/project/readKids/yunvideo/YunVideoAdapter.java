/*
 * Renders each video category as one row of the category list, showing its picture, name and intro
 * text. getView reuses a recycled row when one is given and fills its three views through
 * ViewHolder lookups. It paints rows in alternating colours so that neighbouring categories stand
 * apart.
 */
package com.obtelor.android.project.readKids.yunvideo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lzdevstructrue.utilUi.ViewHolder;
import com.android.lzdevstructrue.utilscreenWH.MeasureUtil;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.ui.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class YunVideoAdapter extends BaseListAdapter<VideoCategoryBean>{

	/**
	 * Pictures are not cached in memory or on disk and show the default picture while loading, on
	 * failure and for an empty URI. Their corners are rounded by 8 dp, converted to pixels for the
	 * screen.
	 */
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaultpic)
			.showImageOnFail(R.drawable.defaultpic)
			.showImageForEmptyUri(R.drawable.defaultpic).cacheInMemory(false)
			.cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY)
			.considerExifParams(true).resetViewBeforeLoading(false)
			.displayer(new RoundedBitmapDisplayer(MeasureUtil.getInstance().dip2px(8f)))
			.build();
	
	public YunVideoAdapter(ListView mListView) {
		super(mListView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		VideoCategoryBean videoCategoryBean = data.get(position);
		
		// A new row is inflated only when there is nothing to recycle or the recycled view carries
		// no tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_yunvideo_list, parent, false);
		}

		ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_intro = ViewHolder.get(convertView, R.id.tv_intro);

		ImageLoader.getInstance().displayImage(videoCategoryBean.getVideogrouppic(), iv_icon, displayImageOptions);
		tv_name.setText(videoCategoryBean.getVideogroupname());
		tv_intro.setText(videoCategoryBean.getIntro());
		
		// Even positions get white and odd ones light gray, so position 0 is white, 1 is gray and
		// 2 is white again.
		if (position % 2 == 0)
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
		else
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.light_gray));
		
		return convertView;
	}

}
