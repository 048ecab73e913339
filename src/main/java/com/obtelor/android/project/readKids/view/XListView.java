/*
 * A list with a collapsible header for pull-to-refresh and an optional footer for load-more.
 * onTouchEvent grows the header by the drag distance while the list is at its top. On release it
 * either starts a refresh, fixing the header at the ready height and calling onRefresh, or it
 * collapses the header. An upward drag that reaches the last row starts load-more on release.
 * Until the owner calls stopRefresh or stopLoadMore, further pulls or loads are ignored.
 */
package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;

/**
 * 下拉刷新、上拉加载更多的列表。刷新头总是第 0 行，列表项的位置从 1 开始。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeader, mFooter, mFooterContent;
	private TextView tv_headerHint, tv_headerTime, tv_footerHint;
	private int mReadyHeight;
	private float mLastY = -1;
	private boolean mPullRefresh = true, mPullLoad, mRefreshing, mLoading, mPulledUp;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		// The header starts at height 0, so it is in the list but not visible until pulled.
		mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		tv_headerHint = (TextView) mHeader.findViewById(R.id.xlistview_hint_textview);
		tv_headerTime = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		mReadyHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// The header is added as non-selectable. It is always position 0 and shifts every adapter
		// position by one.
		addHeaderView(mHeader, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		if (!enable) setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		// The footer is inflated and added only once. Later calls only show or hide its content.
		if (enable && mFooter == null) {
			mFooter = LayoutInflater.from(getContext()).inflate(R.layout.xlistview_footer, this, false);
			mFooterContent = mFooter.findViewById(R.id.xlistview_footer_content);
			tv_footerHint = (TextView) mFooter.findViewById(R.id.xlistview_hint_textview);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
			addFooterView(mFooter, null, false);
		}
		if (mFooter != null) mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		tv_headerTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
		tv_headerTime.setVisibility(VISIBLE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		if (mFooter != null) {
			tv_footerHint.setText(R.string.xlistview_footer_hint_normal);
			mFooter.findViewById(R.id.xlistview_progressbar).setVisibility(GONE);
		}
	}

	private void setHeaderHeight(int height) {
		// An upward drag while the header is open gives a negative height, which is clamped to 0.
		if (height < 0) height = 0;
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
		tv_headerHint.setText(mRefreshing ? R.string.xlistview_hint_loading
				: height >= mReadyHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		mHeader.findViewById(R.id.xlistview_progressbar).setVisibility(mRefreshing ? VISIBLE : GONE);
	}

	private void startLoadMore() {
		// This guard stops a second load, by drag or by footer click, before stopLoadMore is
		// called.
		if (!mPullLoad || mLoading) return;
		mLoading = true;
		tv_footerHint.setText(R.string.xlistview_hint_loading);
		mFooter.findViewById(R.id.xlistview_progressbar).setVisibility(VISIBLE);
		if (mListener != null) mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = mHeader.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulledUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastY is -1 after any action other than down or move, so the first move after that
			// counts as 0 and does not jump from an old position.
			float dy = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// The drag is damped by 1.8, so a 90px finger move adds 50px of header.
				// setSelection(0) keeps the growing header at the top. Returning true stops
				// ListView from also scrolling by the same move.
				setHeaderHeight(height + (int) (dy / 1.8f));
				setSelection(0);
				return true;
			}
			// Only an upward drag with the last row visible is recorded here; load-more waits for
			// the release.
			if (dy < 0 && getLastVisiblePosition() == getCount() - 1) mPulledUp = true;
			break;
		default:
			mLastY = -1;
			// Release at or beyond 60dp arms the refresh; a shorter pull just collapses.
			if (mPullRefresh && !mRefreshing && height >= mReadyHeight) {
				mRefreshing = true;
				setHeaderHeight(mReadyHeight);
				if (mListener != null) mListener.onRefresh();
			} else if (!mRefreshing && height > 0) {
				setHeaderHeight(0);
			}
			if (mPulledUp && getLastVisiblePosition() == getCount() - 1) startLoadMore();
			break;
		}
		return super.onTouchEvent(ev);
	}
}
