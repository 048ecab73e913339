/*
 * Wraps a WebView with a toolbar for back, forward, refresh and opening the page in an external
 * browser, plus a loading bar and a no-network panel. The WebChromeClient feeds each progress
 * value to WebViewToolBar, which shows the percent and updates the back and forward buttons, and
 * it passes the page title to the WebViewListener. The WebViewClient hides the no-network panel
 * when a page starts and shows it on an error. After each page it injects a script that makes
 * every image call ImageListener with the list of image sources. onPause, onResume and destory
 * pass lifecycle calls through to the WebView.
 */
package com.android.lzdevstructrue.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.androidcommon.R;

/**
 * 带后退, 前进, 刷新, 在浏览器中打开工具栏的 WebView, 加载时显示进度, 打不开时显示重新加载
 */
public class CustomWebView extends LinearLayout implements View.OnClickListener {

	public interface WebViewListener {
		void onReceivedTitle(String title);

		void onOpenImage(String[] urlList, int index);
	}

	/** 工具栏, 由 WebChromeClient 报告加载进度 */
	public class WebViewToolBar {
		public void setProgressNumber(int progress) {
			// Button states are refreshed on every progress tick, so they follow navigation
			// without a separate history callback.
			rl_loading.setVisibility(progress < 100 ? VISIBLE : GONE);
			tv_content.setText(getContext().getString(R.string.loading) + " " + progress + "%");
			iv_back.setEnabled(webView.canGoBack());
			iv_forward.setEnabled(webView.canGoForward());
		}
	}

	// 页面加载完后给每张图片加点击事件, 交给 WebViewListener.onOpenImage
	private static final String JS_IMAGES = "javascript:(function(){var a=document.getElementsByTagName('img'),u=[];"
			+ "for(var i=0;i<a.length;i++){u.push(a[i].src);(function(n){a[n].onclick=function(){imagelistener.openImage(u.join('\\n'),n);};})(i);}})()";

	private final WebView webView;
	private final View toolbar, ll_nonet, rl_loading, iv_back, iv_forward;
	private final TextView tv_content;
	private final WebViewToolBar webViewToolBar = new WebViewToolBar();
	private WebViewListener listener;

	@SuppressLint("SetJavaScriptEnabled")
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.view_custom_webview, this);
		webView = (WebView) findViewById(R.id.wv_content);
		toolbar = findViewById(R.id.webview_toolbar);
		ll_nonet = findViewById(R.id.ll_nonet);
		rl_loading = findViewById(R.id.rl_loading);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_back = findViewById(R.id.iv_webview_back);
		iv_forward = findViewById(R.id.iv_webview_forward);
		iv_back.setOnClickListener(this);
		iv_forward.setOnClickListener(this);
		findViewById(R.id.iv_webview_refresh).setOnClickListener(this);
		findViewById(R.id.iv_webview_browser).setOnClickListener(this);
		findViewById(R.id.tv_reload).setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// The injected script reaches ImageListener under the name imagelistener, so this name and
		// the one in JS_IMAGES must match.
		webView.addJavascriptInterface(new ImageListener(), "imagelistener");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ll_nonet.setVisibility(GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, so the images on each newly loaded page get
				// click handlers.
				view.loadUrl(JS_IMAGES);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ll_nonet.setVisibility(VISIBLE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				webViewToolBar.setProgressNumber(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (listener != null) {
					listener.onReceivedTitle(title);
				}
			}
		});
	}

	/**
	 * openImage is called by page script through the JavaScript bridge, off the UI thread, so a
	 * listener that touches views has to post to the main thread.
	 */
	private class ImageListener {
		@JavascriptInterface
		public void openImage(String urls, int index) {
			if (listener != null) {
				// The script joins the sources with a newline, and splitting restores the list.
				// index is the image's position in document order; for example, a click on the
				// third img gives index 2.
				listener.onOpenImage(urls.split("\n"), index);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_webview_back) {
			if (webView.canGoBack()) webView.goBack();
		} else if (id == R.id.iv_webview_forward) {
			if (webView.canGoForward()) webView.goForward();
		} else if (id == R.id.iv_webview_browser) {
			if (webView.getUrl() != null) {
				// FLAG_ACTIVITY_NEW_TASK lets the view start the browser even when its context is
				// not an Activity.
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} else {
			// Both the refresh button and the no-network reload button land here: the panel hides
			// and the page reloads.
			ll_nonet.setVisibility(GONE);
			webView.reload();
		}
	}

	public WebView getWebView() {
		return webView;
	}

	public WebViewToolBar getWebViewToolBar() {
		return webViewToolBar;
	}

	public void setWebViewListener(WebViewListener listener) {
		this.listener = listener;
	}

	public void setWebChromeClient(WebChromeClient client) {
		// This replaces the internal chrome client, so toolbar progress updates and title
		// forwarding to the listener stop.
		webView.setWebChromeClient(client);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void hiddenWebViewToolBar() {
		toolbar.setVisibility(GONE);
	}

	public void onPause() {
		webView.onPause();
	}

	public void onResume() {
		webView.onResume();
	}

	public void destory() {
		webView.stopLoading();
		((ViewGroup) webView.getParent()).removeView(webView);
		// The WebView is detached from its parent before destroy. After this the view cannot be
		// used, and a second call finds no parent.
		webView.destroy();
	}
}
