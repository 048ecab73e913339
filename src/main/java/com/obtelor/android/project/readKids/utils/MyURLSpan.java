package com.obtelor.android.project.readKids.utils;

import android.text.style.URLSpan;
import android.view.View;

import com.obtelor.android.project.readKids.ui.SimpleBrowserActivity;

/** Link that opens its url in the app's browser screen. */
public class MyURLSpan extends URLSpan {

	public MyURLSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		widget.getContext().startActivity(SimpleBrowserActivity.createIntent(widget.getContext(), getURL(), ""));
	}
}
