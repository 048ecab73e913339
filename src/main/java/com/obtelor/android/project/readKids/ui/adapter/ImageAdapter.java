/*
 * Supplies a fixed grid of six icon-and-label cells. Icons come from a resource array and labels
 * come from the chat_grid_text string array at the same index. Each cell is a vertical
 * LinearLayout built in code, with the icon as child 0 and the label as child 1. A recycled cell
 * is found by that child order and refilled for its new position. The last cell is hidden when the
 * location_further check returns false.
 */
package com.obtelor.android.project.readKids.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.utils.ImageUtil;

public class ImageAdapter extends BaseAdapter
{

	// keep the icon res
	private Integer[] arr = new Integer[] { R.drawable.item_take_pic_bgd,
			R.drawable.item_take_video_bgd, R.drawable.item_image_bgd,
			R.drawable.item_video_bgd, R.drawable.item_recorder_bgd,
			R.drawable.item_location_bgd };

	// hold the context
	private Context context;

	public ImageAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public int getCount()
	{
		// The count comes from the icon array, so the chat_grid_text string array must have at
		// least as many entries as there are icons.
		return arr.length;
	}

	@Override
	public Object getItem(int position)
	{
		return arr[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout linearLayout;
		if (convertView == null)
		{
			linearLayout = new LinearLayout(context);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					ImageUtil.dip2px(75) + 1);
			linearLayout.setLayoutParams(layoutParams);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			// 图标
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					ImageUtil.dip2px(55));
			params.gravity = Gravity.CENTER;
			// This margin is 4 raw pixels, not dp.
			params.bottomMargin = 4;
			imageView.setLayoutParams(params);
			imageView.setImageResource(arr[position]);

			// 文字
			TextView textView = new TextView(context);
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewParams);

			textView.setBackgroundDrawable(null);
			textView.setText(context.getResources().getStringArray(
					R.array.chat_grid_text)[position]);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(context.getResources().getColor(R.color.purse));

			// Only the last position, the sixth cell with item_location_bgd, can be hidden. Its
			// views are set GONE, but the cell itself still takes its grid slot.
			if (position == getCount() - 1
					&& !FurtherControl.hasFurther(context, "location_further"))
			{
				imageView.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
			}

			// Children are added in this order because the recycled branch reads the icon at index
			// 0 and the label at index 1.
			linearLayout.addView(imageView);
			linearLayout.addView(textView);
		}
		else
		{
			// A recycled cell gets the icon, label and visibility of this position.
			linearLayout = (LinearLayout) convertView;
			ImageView imageView = (ImageView) linearLayout.getChildAt(0);
			TextView textView = (TextView) linearLayout.getChildAt(1);
			imageView.setImageResource(arr[position]);
			textView.setText(context.getResources().getStringArray(
					R.array.chat_grid_text)[position]);
			int visibility = (position == getCount() - 1
					&& !FurtherControl.hasFurther(context, "location_further")) ? View.GONE
					: View.VISIBLE;
			imageView.setVisibility(visibility);
			textView.setVisibility(visibility);
		}

		return linearLayout;
	}
}
