/*
 * Shows one office notice, looked up by the "noticeID" extra, and lets the user open its attached
 * resource, vote on it or share it. Each onResume binds the service, and each onPause unbinds it.
 * When the binding connects, the notice is loaded from the local database, any pending reply
 * request is sent, the read and reply flags are stored, and the header and web view are filled.
 * The read and vote buttons are then shown according to the notice's msgtype. The click handlers
 * and showShare all read officeNotice, which is only assigned inside that connection callback.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.lzdevstructrue.utilhttp.HttpControl;
import com.android.lzdevstructrue.utilhttp.HttpProgressCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.android.lzdevstructrue.widget.CustomWebView;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.OfficeNoticeQuery;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModelOffice;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModelOfficeOption;
import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.share.OnekeyShare;
import com.obtelor.android.project.readKids.share.ShareUtils;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;
import com.obtelor.android.project.readKids.utils.IntentSkip;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that handles clicks on the read button, the vote button and the share view through its
 * own onClick.
 */
public class OfficeNoticeDetail extends BaitaiBaseActivity implements View.OnClickListener {
	/**
	 * Replaced with a new instance on every onResume and unbound in onPause, so at most one
	 * binding from this screen is live at a time.
	 */
	private ServerConnection sconnect;
	private TextView title, notice_time, tv_share;
	//webview
	private CustomWebView webView;
	private ProgressBar pb_webview_loading;
	private LinearLayout ll_show;
	private TextView tv_notice_fromOrTo;
	/**
	 * Null until onServiceConnected loads it from the database, and reloaded every time the
	 * service connects again.
	 */
	private NoticeModelOffice officeNotice;
	private ImageButton btn_read, btn_vote;
	private HttpControl httpControl;
	/**
	 * Passed to each OfficeNoticeQuery, which opens the notice data for this user.
	 */
	private String selfJID;
	/**
	 * Index into officeNotice.options. It is reset to the stored votePositon each time the vote
	 * dialog opens, changed by taps in the list, and read by the OK button.
	 */
	private int choosedVotePosition = 0;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office_notice_detail);
		ShareSDK.initSDK(this);
		/************get current user*************/
		selfJID = AccountManager.getInstance().getSelfJID();
		// The same control object is handed to the resource download started from the read button.
		httpControl = new HttpControl(false);
		title = (TextView) findViewById(R.id.head_center_tv);
		title.setText(R.string.notice_board_details);

		pb_webview_loading = (ProgressBar) findViewById(R.id.pb_webview_loading);
		// Stays visible until the chrome client reports progress 100.
		pb_webview_loading.setVisibility(View.VISIBLE);
		/**************show notice content********************/
		webView = (CustomWebView) findViewById(R.id.notice_content);
		webView.hiddenWebViewToolBar();
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                // Focus is requested on every progress update, not just at completion.
                view.requestFocus();
                LZL.i("webView load progress is %d", progress);
                if (progress == 100) {
                    pb_webview_loading.setVisibility(View.GONE);
                }
            }
        });
		webView.getWebView().getSettings().setPluginState(WebSettings.PluginState.ON);

		/**************show the image--is have read and is have vote and button********************/
		btn_read = (ImageButton) findViewById(R.id.btn_notice_read);
		btn_vote = (ImageButton) findViewById(R.id.btn_notice_vote);

		/*************--is read--*****************/
		Drawable statusDrawable = getResources().getDrawable(R.drawable.notice_recieved_icon);
		tv_notice_fromOrTo = (TextView) findViewById(R.id.tv_notice_fromOrTo);
		notice_time = (TextView) findViewById(R.id.notice_time);
		tv_notice_fromOrTo.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);
		// tv_share gets no listener here. One is attached only in onPostExecute when canshare is
		// "shared", so the share branch of onClick is reachable only then.
		btn_read.setOnClickListener(this);
		btn_vote.setOnClickListener(this);

		/***********--share--***************/
		tv_share = (TextView) findViewById(R.id.tv_share);
	}

	/**
	 * The extra key must match the one read in onServiceConnected; if the extra is absent, nothing
	 * is loaded.
	 */
	public static Intent createIntent(Context context, String noticeID) {
		Intent it = new Intent(context, OfficeNoticeDetail.class);
		it.putExtra("noticeID", noticeID);
		return it;
	}

	protected void onPause() {
		super.onPause();
		// Releases the binding made in onResume; the next resume binds again and reloads the
		// notice.
		unbindService(sconnect);
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onClick(View arg0) {
		// Views are matched by reference against the fields set in onCreate.
		if (arg0 == btn_read) {//read
			try {
				final Dialog dialog = ZHGUtils.createLoadingDialog(OfficeNoticeDetail.this, this.getResources().getString(R.string.notice_resdownloading));
				LZL.i("notice res url <%s>", officeNotice.resourceurl);
				// The file name is the text after the last '/'. For "a/b/doc.pdf", p is 3 and the
				// name is "doc.pdf". If there is no '/', p is -1 and the whole string is used.
				int p = officeNotice.resourceurl.lastIndexOf("/");
				String fileName = officeNotice.resourceurl.substring(p + 1);
				// The download is saved in the notice file root directory under that name.
				final File currentPath = new File(AppFileDirManager.getInstance().getNoticeFileRootDir(), fileName);
				HttpUtils.getInstance().exeDownloadFile(officeNotice.resourceurl, currentPath, httpControl, new HttpProgressCallBack() {
					@Override
					public void onLoading(int progress) {
						LZL.i("progress is <%d>", progress);
					}

					@Override
					public void onComplete(Exception e, String strResponse) {
						// On error, any partly written file is deleted. On success, the file is
						// opened if IntentSkip finds an intent for it, and a toast is shown
						// otherwise. All UI work is posted through myHandler.
						dialog.dismiss();
						if (e != null) {
							if (currentPath != null && currentPath.exists())
								currentPath.delete();
						}
						else {
							if (currentPath != null && currentPath.isFile() && currentPath.exists()) {
								// A null intent means no handler was found for this file, so the
								// "cannot open" toast is shown instead.
								final Intent intent = IntentSkip.getSkipIntent(currentPath);
								if (intent == null) {
									myHandler.post(new Runnable() {
										@Override
										public void run() {
											showToast(R.string.notice_res_cannot_open);
										}
									});
								}
								else {
									myHandler.post(new Runnable() {
										@Override
										public void run() {
											startActivity(intent);
										}
									});
								}
							}
							else {
								// Reached when the download reports no error but no regular file
								// exists at the target path.
								myHandler.post(new Runnable() {

									@Override
									public void run() {
										showToast(R.string.notice_redownload_vediofail);
									}
								});
							}
						}
					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (arg0 == btn_vote) {//vote

			// The dialog opens with the previously stored choice selected.
			choosedVotePosition = officeNotice.votePositon;
			List<String> voteTxt = new ArrayList<String>();
			for (NoticeModelOfficeOption op : officeNotice.options) {
				voteTxt.add(op.opttext);
			}
			// The items keep the order of officeNotice.options, so a dialog index maps straight to
			// an option.
			String[] items = voteTxt.toArray(new String[voteTxt.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.notice_voted_choose));
			builder.setSingleChoiceItems(items, choosedVotePosition, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					choosedVotePosition = whichButton;
				}
			});
			//info is from db
			if (!"true".equals(officeNotice.isVote)) {
				builder.setPositiveButton(getString(R.string.OkButton), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						// The chosen option's opturl is the vote request that is sent.
						final NoticeModelOfficeOption op = officeNotice.options.get(choosedVotePosition);
						LZL.i("notice_reply", op.toString());
						new AsyncTask<Void, Void, Boolean>() {
							Dialog pd = null;

							@Override
							protected void onPreExecute() {
								//show loading dialog
								pd = ZHGUtils.createLoadingDialog(context, R.string.notice_content_advice);
							}

							// Only HTTP 200 counts as success; any other code or any exception
							// returns false.
							@Override
							protected Boolean doInBackground(Void... params) {
								HttpURLConnection conn = null;
								try {
									URL url = new URL(op.opturl);
									conn = (HttpURLConnection) url.openConnection();
									conn.setRequestMethod("GET");
									conn.setConnectTimeout(10000);
									conn.setReadTimeout(10000);
									LZL.i("notice_reply", "http request result code = " + conn.getResponseCode());
									if (conn.getResponseCode() == 200) {
										return true;
									}
								}
								catch (Exception e) {
								}
								finally {
									if (conn != null) {
										conn.disconnect();
									}
								}

								return false;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								pd.dismiss();
								// On success, the choice is written to the database and to the
								// in-memory notice, so reopening the dialog shows it and omits the
								// OK button. On failure, the loading dialog is simply dismissed.
								if (result) {//if request succeeded,update db and em item info
									Toast.makeText(OfficeNoticeDetail.this, getString(R.string.notice_voted_successed), Toast.LENGTH_LONG).show();
									//update db
									try {
										// Each write opens its own query object and closes it
										// right after.
										OfficeNoticeQuery db = new OfficeNoticeQuery(OfficeNoticeDetail.this, selfJID);
										db.updateVoted(String.valueOf(officeNotice.getId()), choosedVotePosition);
										db.close();
										officeNotice.isVote = "true";
										officeNotice.votePositon = choosedVotePosition;
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						}.execute();
					}
				});
				builder.setNegativeButton(getString(R.string.CancelButton), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
			}
			builder.create().show();
		}
		else if (arg0.equals(tv_share)) {
			showShare(false);
		}
	}

	/**
	 * Builds the share with the notice title and noticeurl. The share click passes false, so the
	 * share UI is shown rather than sent silently.
	 */
	private void showShare(boolean silent) {
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.beem_launcher_icon_silver, getString(com.zhihuigtuan.votesdk.R.string.app_name));
		oks.setTitle(officeNotice.title);
		oks.setTitleUrl(officeNotice.noticeurl);
		oks.setText(officeNotice.title);
		oks.setUrl(officeNotice.noticeurl);
		oks.setSite(getString(com.zhihuigtuan.votesdk.R.string.app_name));
		oks.setSiteUrl(officeNotice.noticeurl);
		oks.setSilent(silent);
		// The ShareUtils calls run after the plain setters, on the same OnekeyShare instance.
		ShareUtils.setCustomShareParams(oks, officeNotice.title, officeNotice.noticeurl, null);
		ShareUtils.setHasCopyLink(oks, officeNotice.noticeurl);
		oks.show(this);
	}

	protected void onResume() {
		super.onResume();

		if (webView != null) {
			webView.onResume();
		}

		// Binding with BIND_AUTO_CREATE means onServiceConnected, and so the whole load, runs
		// after every resume.
		sconnect = new ServerConnection();
		bindService(SERVICE_INTENT, sconnect, BIND_AUTO_CREATE);
	}

	private class ServerConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The returned interface is not kept; the connection callback serves only as the point
			// where loading starts.
			IXmppFacade.Stub.asInterface(service);
			try {
				// With no id, nothing is loaded and officeNotice keeps its earlier value.
				String id = getIntent().getStringExtra("noticeID");
				if (id != null) {
					OfficeNoticeQuery db = new OfficeNoticeQuery(OfficeNoticeDetail.this, selfJID);
					officeNotice = db.findOffice(id);
					db.close();

					new AsyncTask<Void, Void, Boolean>() {
						Dialog pd = null;
						boolean replyFailed = false;

						@Override
						protected void onPreExecute() {
							// The loading dialog appears only when isReplyUrl is "false", but the
							// request is sent whenever it is not "true". For example, a null
							// isReplyUrl sends the request with no dialog.
							if (!"".equals(officeNotice.replyurl) && "false".equalsIgnoreCase(officeNotice.isReplyUrl)) {
								//show loading dialog
								pd = ZHGUtils.createLoadingDialog(context, R.string.notice_content_advice);
							}
						}

						@Override
						protected Boolean doInBackground(Void... params) {
							HttpURLConnection conn = null;
							try {
								if (!"".equals(officeNotice.replyurl) && !"true".equalsIgnoreCase(officeNotice.isReplyUrl)) {//if the notice need reply to show request
									URL url = new URL(officeNotice.replyurl);
									conn = (HttpURLConnection) url.openConnection();
									conn.setRequestMethod("GET");
									conn.setConnectTimeout(10000);
									conn.setReadTimeout(10000);
									LZL.i("http request result code = " + conn.getResponseCode());
									// replyFailed becomes true for any code other than 200 and, in
									// the catch, for any exception.
									replyFailed = conn.getResponseCode() != 200;
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								replyFailed = true;
							}
							finally {
								if (conn != null) {
									conn.disconnect();
								}
							}
							// Always returns true, so the read flag below is stored whether or not
							// the reply request got through; the reply flag is stored only on success.
							return true;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							// pd is null when onPreExecute chose not to show a dialog.
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							if (result) {
								//update is_rep db
								if (!replyFailed) {
									OfficeNoticeQuery db = new OfficeNoticeQuery(OfficeNoticeDetail.this, selfJID);
									db.updateReply(String.valueOf(officeNotice.getId()));
									db.close();
								}
								//update is_read db
								OfficeNoticeQuery db2 = new OfficeNoticeQuery(OfficeNoticeDetail.this, selfJID);
								db2.update(String.valueOf(officeNotice.getId()));
								db2.close();
								//update em list item isreplyurl
								if (!replyFailed)
									officeNotice.isReplyUrl = "true";
								//update em list item isRead when arrive the notice of detial content
								officeNotice.setIsRead("true");

								// The share view is shown and clickable only when canshare is
								// exactly "shared"; otherwise it stays invisible but keeps its
								// space.
								if (officeNotice.canshare != null && officeNotice.canshare.equals("shared")) {
									tv_share.setVisibility(View.VISIBLE);
									tv_share.setOnClickListener(OfficeNoticeDetail.this);
								}
								else {
									tv_share.setVisibility(View.INVISIBLE);
								}

								if (!TextUtils.isEmpty(officeNotice.canshare)) {
									LZL.i("" + String.valueOf(officeNotice));
								}
								//show the image of read
								Drawable statusDrawable = getResources().getDrawable(R.drawable.notice_recieved_icon);
								tv_notice_fromOrTo.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);
								//show user name and notice content and notice time
								tv_notice_fromOrTo.setText(officeNotice.nickname);
								// The creation time is formatted by ZHGUtils.getShowTime for
								// display.
								notice_time.setText(ZHGUtils.getShowTime(officeNotice.getCreateTime()));
								// The progress bar hidden by the chrome client tracks this load.
								webView.loadUrl(officeNotice.noticeurl);

								//show vote and read button
								// "NEED_REPLY", "VOTE", "RESOURCE", "NEED_REPLY_VOTE", "NEED_REPLY_RESOURCE","VOTE_RESOURCE", "NEED_REPLY_RESOURCE_VOTE"
								boolean showVote = false, showRes = false;

								// Each type containing VOTE shows the vote button, and each type
								// containing RESOURCE shows the read button. For example,
								// NEED_REPLY_RESOURCE shows only the read button, while NEED_REPLY
								// and unknown values show neither.
								if (officeNotice.msgtype.equalsIgnoreCase("NEED_REPLY")) {
									showVote = false;
									showRes = false;
								}
								else if (officeNotice.msgtype.equalsIgnoreCase("VOTE")) {
									showVote = true;
									showRes = false;
								}
								else if (officeNotice.msgtype.equalsIgnoreCase("RESOURCE")) {
									showVote = false;
									showRes = true;
								}
								else if (officeNotice.msgtype.equalsIgnoreCase("NEED_REPLY_VOTE")) {
									showVote = true;
									showRes = false;
								}
								else if (officeNotice.msgtype.equalsIgnoreCase("NEED_REPLY_RESOURCE")) {
									showVote = false;
									showRes = true;
								}
								else if (officeNotice.msgtype.equalsIgnoreCase("VOTE_RESOURCE")) {
									showVote = true;
									showRes = true;
								}
								else if (officeNotice.msgtype.equalsIgnoreCase("NEED_REPLY_RESOURCE_VOTE")) {
									showVote = true;
									showRes = true;
								}

								// Buttons are only ever made visible here and never hidden, so
								// their starting visibility comes from the layout.
								if (showVote && showRes) {
									btn_vote.setVisibility(View.VISIBLE);
									btn_read.setVisibility(View.VISIBLE);
								}
								else if (showRes && !showVote) {
									btn_read.setVisibility(View.VISIBLE);
								}
								else if (!showRes && showVote) {
									btn_vote.setVisibility(View.VISIBLE);
								}

								if ((null != btn_vote) && !"false".equalsIgnoreCase(officeNotice.isVote)) {//if have voted
								}
							}
						}
					}.execute();
				}
			}
			catch (Exception e) {
				// Any failure while loading from the database or starting the task is only
				// printed, leaving the screen as it was.
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}

	}

	protected void onDestroy() {
		// Matches the initSDK call in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();

		if (webView != null) {
			// The web view is released after the superclass's onDestroy has run.
			webView.destory();
		}
	}

}
