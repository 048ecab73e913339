/*
 * An index bar of '#' and A–Z that scrolls an attached ListView. A touch is mapped to a letter by
 * its share of the view height. Each time the letter changes, the adapter is asked as a
 * SectionIndexer for that letter's first row. onDraw lays the letters out in equal bands and
 * highlights the chosen one.
 */
package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 字母索引条 #、A-Z：按下或滑到某个字母，列表跳到该字母的第一行。
 */
public class SideBar extends View {

	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView mListView;
	private int mChoose = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The view is split into equal bands. With a height of 540, each of the 27 bands is 20px,
		// so y = 45 gives index 2, which is 'B'. An index past the end, from a finger below the
		// view, is ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length());
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
		} else if (index >= 0 && index < LETTERS.length() && index != mChoose) {
			mChoose = index;
			ListAdapter a = mListView == null ? null : mListView.getAdapter();
			if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
			if (a instanceof SectionIndexer) {
				// The section passed is the letter's char value, so 'B' is passed as 66, not as
				// its index in LETTERS.
				int position = ((SectionIndexer) a).getPositionForSection(LETTERS.charAt(index));
				// -1 means the letter has no row. The header count is added because the adapter's
				// positions leave out the list's header views.
				if (position != -1) mListView.setSelection(position + mListView.getHeaderViewsCount());
			}
		}
		// Returning true keeps move events coming, so sliding keeps choosing letters.
		setBackgroundColor(mChoose == -1 ? Color.TRANSPARENT : 0x30000000);
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = (float) getHeight() / LETTERS.length();
		mPaint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length(); i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.DKGRAY);
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * i + h * 0.8f, mPaint);
		}
	}
}
