/*
 * Shows a spinner centred over the layout's content. showLoading creates and adds the ProgressBar
 * the first time it is called, then reuses it. hiddenLoading hides it with GONE, and does nothing
 * if showLoading was never called.
 */
package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * FrameLayout that lays a centred progress spinner over its content while loading.
 */
public class LoadingFrameLayout extends FrameLayout {

	private ProgressBar pb_loading;

	public LoadingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showLoading() {
		if (pb_loading == null) {
			pb_loading = new ProgressBar(getContext());
			addView(pb_loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		pb_loading.setVisibility(VISIBLE);
		// This is repeated on every show, so children added after the spinner cannot draw over it.
		pb_loading.bringToFront();
	}

	public void hiddenLoading() {
		if (pb_loading != null) pb_loading.setVisibility(GONE);
	}
}
