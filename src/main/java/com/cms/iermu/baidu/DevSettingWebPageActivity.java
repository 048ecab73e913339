/*
 * Opens a device's settings page in a full-screen WebView titled with DEVICE_NAME.
 */
package com.cms.iermu.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cms.iermu.baidu.pcs.pcs;

/**
 * 设备自带的设置网页。地址取设置项 dev_web_url（默认在云端接口的机器上），带上设备号。
 */
public class DevSettingWebPageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("DEVICE_NAME"));
		WebView wv = new WebView(this);
		wv.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView.
		wv.setWebViewClient(new WebViewClient());
		setContentView(wv);
		String strUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("dev_web_url", pcs.m_strBaseUrl + "devweb");
		wv.loadUrl(strUrl + "?natid=" + getIntent().getStringExtra("NATID"));
	}
}
