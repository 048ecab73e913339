/*
 * Presenter for a received notice's detail screen; it adds the attachment download and the read
 * and reply receipts to AC_SendDetailsIP. Both receipts go through receipt, which posts to the web
 * URL from SharePreferenceParamsManager. On a successful response it updates the notice's own
 * status fields and saves the notice. Only replies report back to the view.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.content.Context;

import com.android.lzdevstructrue.utilhttp.HttpProgressCallBack;
import com.android.lzdevstructrue.utilhttp.HttpResponseCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.google.gson.Gson;
import com.obtelor.android.project.readKids.data.bean.BaseData;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 收到的通知：下载附件，已读和回复回执（经服务器转给发送人）
 */
public class AC_RCVDetailsIP extends AC_SendDetailsIP {
	/**
	 * Kept with its narrower type so that the reply result can be delivered.
	 */
	private final AC_RCVDetailsIV view;

	public AC_RCVDetailsIP(AC_RCVDetailsIV view, Context cxt) {
		super(view, cxt);
		this.view = view;
	}

	/** 按文件名从文件服务器取回 localPath */
	public void downLoad(String localPath, HttpProgressCallBack callBack) {
		File file = new File(localPath);
		// The server URL is built from the file name alone, and the download is written to
		// localPath itself.
		HttpUtils.getInstance().exeDownloadFile(ZHGUtils.getDownloadURLFromFile(cxt, file.getName()), file, null, callBack);
	}

	/** 未读时发已读回执，成功后记为已读（"5"） */
	public void readStatusUpdate(NoticeModel notice) {
		// An empty self status means neither read nor replied. Once it is "5" or "4", no further
		// read receipt is sent.
		if ("".equals(notice.getSelfRRStatus())) {
			receipt(notice, "5", null, null);
		}
	}

	/** 回复 yns（"0" 是、"1" 否、"2" 其他）和文字，成功后记为已回复（"4"）并回调 1，失败回调 0 */
	public void replyStatusUpdate(NoticeModel notice, String yns, String content) {
		// Sent even when a reply was already made; a later success overwrites the stored reply.
		receipt(notice, "4", yns, content);
	}

	private void receipt(final NoticeModel notice, final String status, final String yns, final String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("msgid", notice.getId());
		params.put("jid", AccountManager.getInstance().getSelfJID());
		// A null yns selects the read action; the same test picks the URL and decides whether the
		// view is called back.
		if (yns != null) {
			params.put("replymode", yns);
			params.put("content", content);
		}
		String url = SharePreferenceParamsManager.getInstance().getWeburl() + (yns == null ? "noticeReadAction" : "noticeReplyAction");
		HttpUtils.getInstance().asyncPost(url, params, new HttpResponseCallBack() {
			@Override
			public void onComplete(Exception e, String strResponse) {
				boolean ok = false;
				try {
					// A transport error, a body that cannot be parsed or a failed check all leave
					// ok false.
					ok = e == null && ZHGUtils.checkJson(new Gson().fromJson(strResponse, BaseData.class), -1);
				} catch (Exception e1) {
					LZL.e(e1);
				}
				// 已读回执晚于回复返回时不覆盖回复状态；两个回调在不同线程，检查和保存要一起做
				synchronized (notice) {
					// Example: the reply succeeds first and sets "4"; the read response arrives
					// later, sees a non-empty status and saves nothing.
					if (ok && (yns != null || "".equals(notice.getSelfRRStatus()))) {
						notice.setSelfRRStatus(status);
						if (yns != null) {
							notice.setSelfReplyYNE(yns);
							notice.setSelfReplyContent(content);
						}
						new NoticeMsgDB(cxt, null).save(notice);
					}
				}
				if (yns != null) {
					// Called outside the lock, after any database save.
					view.replyStatusUpdateCallBack(ok ? 1 : 0);
				}
			}
		});
	}
}
