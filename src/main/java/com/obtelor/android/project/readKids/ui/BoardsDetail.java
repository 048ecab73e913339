/*
 * Shows one board item in an embedded web page. The model comes from the "PATH" intent extra, or
 * from saved state after recreation. Its title fills the header and its URL is loaded. A non-empty
 * page title replaces the header text, whether it arrives through the CustomWebView listener or
 * through MyWebChromeClient. When the page asks for a file, MyWebChromeClient keeps the page's
 * callback in mUploadMessage and opens an image picker. onActivityResult, or dismissal of the
 * picker, then hands back a Uri or null and clears the field. Sharing goes through OnekeyShare
 * with the same title and URL. A background service stays bound only while the activity is
 * resumed.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.lzdevstructrue.widget.CustomWebView;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.model.NewWebAppModel;
import com.obtelor.android.project.readKids.share.OnekeyShare;
import com.obtelor.android.project.readKids.utils.ImageUploadtoWebUtil;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.io.File;

/** 
 * @ClassName: BoardsDetail 
 * @Description:看板详细内容
 */
public class BoardsDetail extends BaitaiBaseActivity {
	/**
	 * Bundle key under which boardData is saved in onSaveInstanceState and read back in onCreate
	 * after recreation.
	 */
	private static final String BOARDSDETAIL = "BoardsDetail";
	
	private Button rightBtn;

	/** 页面用于加载网页的内容 */
	private CustomWebView webView;
	
	/**
	 * 标题栏的标题
	 */
	private TextView mHeadTitle;

	/**
	 * True only between a successful bindService in onResume and the matching unbindService in
	 * onPause, so each binding is released once and never doubled.
	 */
	private boolean mBinded;
	private final ServiceConnection mServConn = new BeemServiceConnection();
	
	//服务器数据对象
	private NewWebAppModel boardData = null;
	
	/**
	 * 网页的地址
	 */
	private String url = null;
	
	/**
	 * 网页选择文件后的回调
	 */
    private ValueCallback<Uri> mUploadMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_detail);

		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		rightBtn = (Button) findViewById(R.id.head_right_btn);
		rightBtn.setText(R.string.string_share);
		rightBtn.setVisibility(View.GONE);
		
		webView = (CustomWebView) findViewById(R.id.dynamic_web);
		webView.getWebView().setWebChromeClient(new MyWebChromeClient());
		//加载网页
		if (savedInstanceState == null) {
			boardData = getIntent().getParcelableExtra("PATH");
		} else {
			boardData = savedInstanceState.getParcelable(BOARDSDETAIL);
		}
		mHeadTitle = (TextView) findViewById(R.id.head_center_tv);
		// The board title is only the starting header text; page titles overwrite it as they
		// arrive.
		mHeadTitle.setText(boardData.getTitle());
		
		url = boardData.getUrl();
		webView.loadUrl(url);
		
		webView.setWebViewListener(new CustomWebView.WebViewListener() {
			@Override
			public void onReceivedTitle(String title) {
				// Empty titles are ignored, so the header keeps the last real title instead of
				// going blank.
				if (!TextUtils.isEmpty(title)) {
					mHeadTitle.setText(title);
				}
			}

			@Override
			public void onOpenImage(String[] urlList, int position) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
		if (!mBinded) {
			// bindService returns false when binding fails, which leaves mBinded false so the next
			// onResume tries again.
			mBinded = bindService(SERVICE_INTENT, mServConn,
					Service.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBinded) {
			unbindService(mServConn);
			mBinded = false;
		}
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// The share SDK is stopped before the superclass teardown; the web view is released after
		// it.
		ShareSDK.stopSDK(this);
		super.onDestroy();
		if (webView != null) {
			webView.destory();
		}
	}

	@Override
	/** 保存临时属性 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(BOARDSDETAIL, boardData);
	}

	@Override
	/** 恢复临时属性 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedInstanceState.putParcelable(BOARDSDETAIL, boardData);
	}

	/* get service connection */
	private class BeemServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	@Override
	public void rightButtonClick(View view) {
		showShare(false);
	}

	/**
	 * 
	 * @Description:启动第三方的分享
	 */
	private void showShare(boolean silent) {
		// The silent argument goes straight to setSilent, and rightButtonClick passes false. The
		// share text is the title with the URL appended directly, with no separator, and the same
		// URL serves as title link, target link and site link.
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.beem_launcher_icon_silver,
				getString(com.zhihuigtuan.votesdk.R.string.app_name));
		oks.setTitle(boardData.getTitle());
		oks.setTitleUrl(url);
		oks.setText(boardData.getTitle()+url);
		oks.setUrl(url);
		oks.setSite(getString(com.zhihuigtuan.votesdk.R.string.app_name));
		oks.setSiteUrl(url);
		oks.setSilent(silent);
		oks.show(this);
	}
	
	/**
	 * 把拍照或选图的结果交给网页的文件选择回调
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult( requestCode, resultCode, intent);
        String picturePath;
        // Nothing happens unless the page has a pending file request. Every branch below answers
        // it exactly once and clears the field, so openFileChooser will accept the next request.
        if (mUploadMessage != null) {
            Uri result = null;
			if (resultCode == RESULT_OK) {
	            // Code 2 answers with ImageUploadtoWebUtil.cameraUri, and code 3 turns the
	            // returned content Uri into a real file path. Any other code with RESULT_OK
	            // delivers null.
	            if (requestCode == 2) {
	                result = ImageUploadtoWebUtil.cameraUri;
	            } else if (requestCode == 3) {
	                // A result under code 3 with no data answers null at once and returns.
	                if (intent == null || intent.getData() == null) {
	                    mUploadMessage.onReceiveValue(result);
	                    mUploadMessage = null;
	                    return;
	                }
	                picturePath = ZHGUtils.getRealPathFromURI(intent.getData(), context);
	                if (!TextUtils.isEmpty(picturePath) && new File(picturePath).exists()) {
	                	result = Uri.fromFile(new File(picturePath));
	                } else {
	                	Toast.makeText(getApplicationContext(), R.string.choose_fail, Toast.LENGTH_SHORT).show();
	                }
	            }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
			} else {
				mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
			}
        }
    }
	
	private class MyWebChromeClient extends WebChromeClient {
		 @SuppressWarnings("unused")
         public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
             // While one request is pending, a second one is ignored and its callback is never
             // answered.
             if (mUploadMessage == null) {
                 mUploadMessage = uploadMsg;
                 
                 // runOnUiThread shows the picker dialog on the UI thread, whichever thread calls
                 // this method.
                 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageUploadtoWebUtil.selectImage(BoardsDetail.this, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Closing the picker answers null and clears the pending callback.
								mUploadMessage.onReceiveValue(null);
				                mUploadMessage = null;
							}
						});
					}
				});
             }
         }
         
         /**
          * The one-argument and three-argument overloads add nothing of their own and delegate to
          * the two-argument form; capture is dropped and a missing accept type becomes empty.
          */
         @SuppressWarnings("unused")
         public void openFileChooser(ValueCallback<Uri> uploadMsg) {
             openFileChooser(uploadMsg, "");
         }
         
         @SuppressWarnings("unused")
         public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
             openFileChooser(uploadMsg, acceptType);
         }
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Page load progress reported by the WebView drives the toolbar's progress display.
			webView.getWebViewToolBar().setProgressNumber(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (!TextUtils.isEmpty(title)) {
				mHeadTitle.setText(title);
			}
		}

	}

}
