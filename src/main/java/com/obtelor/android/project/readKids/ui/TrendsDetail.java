/*
 * Shows a trend item in a web view and can share it. onCreate reads a TrendModel from the "PATH"
 * extra, builds the page URL from the configured web base, the item's URL and the user part of the
 * own JID, and loads it. The share button is shown only when the FurtherControl "canshare" check
 * and the item's share flag are both true. The share SDK is started in onCreate and stopped in
 * onDestroy, and the web view follows the activity's pause, resume and destroy.
 */
package com.obtelor.android.project.readKids.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.lzdevstructrue.widget.CustomWebView;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.db.model.TrendModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.share.OnekeyShare;
import com.obtelor.android.project.readKids.share.ShareUtils;

import org.jivesoftware.smack.util.StringUtils;

public class TrendsDetail extends BaitaiBaseActivity{

	private CustomWebView webView;
	private String url;
	private TrendModel trendModel;
	private Button rightBtn;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.dynamic_detail);
		ShareSDK.initSDK(this);
		rightBtn = (Button) findViewById(R.id.head_right_btn);
		rightBtn.setText(R.string.string_share);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.string_reply_detail);
		webView = (CustomWebView) findViewById(R.id.dynamic_web);
		webView.getWebView().getSettings()
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置单列显示
		webView.hiddenWebViewToolBar();
		webView.setWebViewListener(new CustomWebView.WebViewListener() {
			@Override
			public void onReceivedTitle(String title) {

			}

			@Override
			public void onOpenImage(String[] urlList, int position) {

			}
		});
		
		
		// Any failure in this block, such as a missing extra that leaves trendModel null, is
		// caught and printed; the page is then not loaded and the share button keeps the layout's
		// visibility.
		try {
			trendModel = (TrendModel) this.getIntent()
					.getParcelableExtra("PATH");
			String weburl = SharePreferenceParamsManager.getInstance().getWeburl();
			// The page URL is the web base, then the item's URL, then "&jid=" with the user part
			// of the own JID; since "&" is used, the parameter is appended to a query that the
			// item URL already carries.
			url = weburl + trendModel.getUrl() +"&jid="+StringUtils.parseName(AccountManager.getInstance().getSelfJID());
			webView.loadUrl(url);
		
			boolean share = trendModel.getShare();
			// Both conditions must hold; a false share flag hides the button even when sharing is
			// enabled.
			if(FurtherControl.hasFurther(getApplicationContext(),
					"canshare")&&share){
				rightBtn.setVisibility(View.VISIBLE);
			}else{
				rightBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The share SDK is stopped before the base class's onDestroy, and the web view is
		// destroyed after it.
		ShareSDK.stopSDK(this);
		super.onDestroy();
		if (webView != null) {
			webView.destory();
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
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public void rightButtonClick(View v) {
		// Opens the share menu in its non-silent form.
		showShare(false);
	}
	/*****************************分享部分开始****************************************************/
	/**
	 * 显示一键分享菜单
	 * 
	 * @param silent
	 */
	@SuppressWarnings("deprecation")
	private void showShare(boolean silent) {
		// The SDK is initialised again with the application context before the menu is built.
		ShareSDK.initSDK(BeemApplication.getContext());
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.beem_launcher_icon_silver,
				getString(com.zhihuigtuan.votesdk.R.string.app_name));
		// title标题
			oks.setTitle(trendModel.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(trendModel.getTitle()+trendModel.getContent());
		// url是分享的链接
		oks.setUrl(url);
		// site是分享此内容的网站名称
		oks.setSite(getString(com.zhihuigtuan.votesdk.R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		// The custom parameters reuse the title plus content as text, the page URL, and the item's
		// icon; trendModel and url must already have been set in onCreate.
		ShareUtils.setCustomShareParams(oks,trendModel.getTitle()+trendModel.getContent(),
				url,trendModel.getIcon());
		// The copy-link option uses the same page URL that is shared.
		ShareUtils.setHasCopyLink(oks, url);
		
		// The menu is shown on this activity.
		oks.show(this);
	}
	/*****************************分享部分结束****************************************************/
}
