/*
 * Keeps the header row of the current section drawn over the top of the list. After the children
 * are drawn, dispatchDraw walks back from the first visible position to the nearest row whose view
 * type is pinned. It gets that row's view from the adapter and draws it at the top padding, pushed
 * up as the next pinned row comes near. The bottom edge of the drawn header is stored, so a press
 * that starts on it can suppress the item click under it.
 */
package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section header rows stay pinned at the top while their section scrolls.
 * The current section is found by walking back to the nearest pinned row type, so the
 * adapter's SectionIndexer numbering is not used here.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinned;
	private int mPinnedBottom;
	private boolean mShadowVisible = true, mDownOnPinned;
	private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0x50000000, 0 });

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShadowVisible(boolean visible) {
		mShadowVisible = visible;
		invalidate();
	}

	private boolean isPinned(int position) {
		ListAdapter a = getAdapter();
		// A HeaderViewListAdapter is unwrapped so that the user's adapter decides pinning. The
		// view type is still read through the outer adapter, by outer position.
		ListAdapter inner = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		return inner instanceof PinnedSectionListAdapter && position < a.getCount()
				&& ((PinnedSectionListAdapter) inner).isItemViewTypePinned(a.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// This is reset first, so on every early return a touch is never treated as landing on a
		// header.
		mPinnedBottom = 0;
		int first = getFirstVisiblePosition(), section = first;
		if (getChildCount() == 0) return;
		while (section >= 0 && !isPinned(section)) section--;
		// Nothing is drawn when there is no pinned row at or above the first visible row. It is
		// also skipped when that first row is the header itself and still sits fully below the top
		// padding.
		if (section < 0 || section == first && getChildAt(0).getTop() >= getPaddingTop()) return;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinned = getAdapter().getView(section, mPinned, this);
		mPinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinned.getMeasuredHeight(), offset = 0;
		mPinned.layout(0, 0, width, height);
		// 下一个分组头把当前的顶上去
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(first + i)) {
				// The offset is negative only when the next header is closer than one header
				// height to the top. For example, a height of 40 and a next header 25px below the
				// padding give an offset of -15.
				offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - height);
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinned.draw(canvas);
		if (mShadowVisible) {
			mShadow.setBounds(0, height, width, height + (int) (8 * getResources().getDisplayMetrics().density));
			mShadow.draw(canvas);
		}
		canvas.restore();
		mPinnedBottom = getPaddingTop() + offset + height;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This is decided only at ACTION_DOWN, so a press that starts on the pinned header still
		// suppresses the click if the finger moves off it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) mDownOnPinned = ev.getY() < mPinnedBottom;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// 点在悬停的分组头上，不把点击交给其下被遮住的行
		return !mDownOnPinned && super.performItemClick(view, position, id);
	}
}
