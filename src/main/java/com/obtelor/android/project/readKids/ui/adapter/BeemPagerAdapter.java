/*
 * Pages an emoji name list from a string-array resource into a ViewPager, one eight-column
 * GridView per page. The constructor reads the whole array and fixes the page count once.
 * instantiateItem slices COUNT_PER_PAGE names for a page and hands them to the nested BaseAdapter.
 * That adapter turns each name into a drawable resource looked up by name and puts a backspace
 * cell in the last slot. Every cell shares the click listener passed in, which can tell emoji from
 * backspace by the view's tag.
 */
package com.obtelor.android.project.readKids.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeemPagerAdapter extends PagerAdapter {
	/**
	 * Emoji per page; the grid shows one more cell, the backspace key, so each page has 24 slots.
	 */
	public static final int COUNT_PER_PAGE = 23;// 一页显示的emoji表情个数
	private Context context;
	private int maxPage;
	private List<String> emojiPageList;
	private View.OnClickListener buttonListener;
	private List<String> list;

	public BeemPagerAdapter(Context context, View.OnClickListener buttonListener, int dataId) {
		super();
		this.context = context;
		this.buttonListener = buttonListener;
		list = Arrays.asList(context.getResources().getStringArray(dataId));
		int maxCount = list.size();

		// Ceiling division with a floor of one page: 23 names give 1 page, 46 give 2, 47 give 3,
		// and an empty array still gives 1 empty page.
		int pageCount = maxCount / COUNT_PER_PAGE;
		if (pageCount == 0) {
			maxPage = 1;
		}
		else if (maxCount % COUNT_PER_PAGE == 0) {
			maxPage = pageCount;
		}
		else {
			maxPage = pageCount + 1;
		}
	}

	@Override
	public int getCount() {
		return maxPage;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		emojiPageList = new ArrayList<String>();
		GridView grid = new GridView(context);
		grid.setLayoutParams(new RadioGroup.LayoutParams(-1, -1));
		grid.setPadding(ImageUtil.dip2px(6), ImageUtil.dip2px(6), ImageUtil.dip2px(6), ImageUtil.dip2px(6));
		grid.setNumColumns(8);
		grid.setVerticalSpacing(ImageUtil.dip2px(12));
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setGravity(Gravity.CENTER);

		// Page 2 covers indices 46 to 68; the end is clamped to the list size for the last,
		// shorter page.
		int startIndex = position * COUNT_PER_PAGE;// 23
		int endIndex = ((position + 1) * COUNT_PER_PAGE);
		if (endIndex >= list.size()) {
			endIndex = list.size();
		}
		for (int i = startIndex; i < endIndex; i++) {
			emojiPageList.add(list.get(i));
		}
		grid.setAdapter(new EmojiAdapter(emojiPageList));
		((ViewPager) container).addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	private class EmojiAdapter extends BaseAdapter {
		List<String> list;

		public EmojiAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Fixed at 24 so every page ends with the backspace slot at position 23 even when the
			// page holds fewer emoji; slots between the last emoji and 23 get neither an image nor
			// a tag here.
			return 24;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;

			if (convertView == null) {
				i = new ImageView(context);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				i.setLayoutParams(new AbsListView.LayoutParams(ImageUtil.dip2px(35), ImageUtil.dip2px(35)));
				i.setBackgroundResource(R.drawable.emoji_selector);
			}
			else {
				i = (ImageView) convertView;
			}

			if (position < list.size()) {
				// Each string is a drawable resource name in the app package, and the EMOJI_ tag
				// prefix lets the shared listener recover that name.
				int id = context.getResources().getIdentifier(list.get(position), "drawable", context.getPackageName());
				i.setImageResource(id);
				i.setTag("EMOJI_" + list.get(position));
			}
			else if (position == 23) {
				i.setBackgroundResource(R.drawable.backspace_btn_seletor);
				i.setTag("BACKSPACE");
			}
			i.setOnClickListener(buttonListener);
			return i;
		}
	}
}
