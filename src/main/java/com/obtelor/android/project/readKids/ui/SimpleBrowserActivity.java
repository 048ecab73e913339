/*
 * Opens a URL in a CustomWebView under a title bar, using the URL, title and toolbar flag passed
 * as extras by either createIntent. The title bar starts with the passed title and is replaced by
 * the page's own title once the web view reports it. Resume, pause and destroy are forwarded to
 * the web view.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.lzdevstructrue.widget.CustomWebView;
import com.obtelor.android.project.hajy.R;

public class SimpleBrowserActivity extends BaitaiBaseActivity {
	private final static String WEB_URL = "WEB_URL";
	private final static String TITLE = "TITLE";
	private static final String SHOW_TOOLBAR="SHOW_TOOLBAR";

	private Button rightBtn;
	private CustomWebView webView;
	private TextView mHeadTitle;
	private String url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_detail);

		rightBtn = ((Button) findViewById(R.id.head_right_btn));
		rightBtn.setText(R.string.string_share);
		rightBtn.setVisibility(View.GONE);
		mHeadTitle = ((TextView) findViewById(R.id.head_center_tv));

		webView = (CustomWebView) findViewById(R.id.dynamic_web);

		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra(WEB_URL);
			// A null or empty URL loads nothing and leaves only the passed title.
			mHeadTitle.setText(intent.getStringExtra(TITLE));
			if(!TextUtils.isEmpty(url)){
				this.webView.loadUrl(url);
			}
		}

		webView.setWebViewListener(new CustomWebView.WebViewListener() {

			@Override
			public void onOpenImage(String[] urlList, int index) {
			}

			@Override
			public void onReceivedTitle(String title) {
				// Replaces the title from the intent once the page reports its own.
				mHeadTitle.setText(title);
			}

		});
		
		//是否显示工具栏
		if(!intent.getBooleanExtra(SHOW_TOOLBAR, true)){
			webView.hiddenWebViewToolBar();
		}
	}

	/**
	 * Leaves SHOW_TOOLBAR unset, so the toolbar stays visible.
	 */
	public static Intent createIntent(Context context, String url, String title) {
		Intent intent = new Intent(context, SimpleBrowserActivity.class);
		intent.putExtra(WEB_URL, url);
		intent.putExtra(TITLE, title);
		return intent;
	}

	public static Intent createIntent(Context context, String url, String title,boolean showToolbar) {
		Intent intent = new Intent(context, SimpleBrowserActivity.class);
		intent.putExtra(WEB_URL, url);
		intent.putExtra(TITLE, title);
		intent.putExtra(SHOW_TOOLBAR,showToolbar);
		return intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded so the web view pauses and resumes together with the activity.
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destory();
		}
	}
}
