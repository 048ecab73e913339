/*
 * Presenter for a notice's detail screen, extended by AC_RCVDetailsIP for received notices. Its
 * methods are independent helpers: each reads the notice or its recipient status rows from the
 * local databases, or works on the attachment at a local path. Each returns its result directly
 * rather than through the view.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.NoticeMsgStatusDB;
import com.obtelor.android.project.readKids.model.IBasePresenter;
import com.obtelor.android.project.readKids.model.IBaseView;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeStatusModel;
import com.obtelor.android.project.readKids.ui.ChatVitamioVideoView;
import com.obtelor.android.project.readKids.ui.ImageCompressionActivity;
import com.obtelor.android.project.readKids.utils.FileUtils;

import java.io.File;

/**
 * 通知详情（发出的；收到的见子类 AC_RCVDetailsIP）：读库、统计回复、缩略图、打开附件
 */
public class AC_SendDetailsIP extends IBasePresenter {

	public AC_SendDetailsIP(IBaseView view, Context cxt) {
		super(view, cxt);
	}

	/** sendORrcv: "0" 收到的，"1" 发出的 */
	public NoticeModel findNotice(String id, String sendORrcv) {
		for (NoticeModel n : new NoticeMsgDB(cxt, null).queryListByWhere("id", id)) {
			// sendORrcv is compared as text, so when a sent and a received notice share an id, the
			// right one is still chosen; the first match wins.
			if (sendORrcv.equals(String.valueOf(n.getSendORrcv()))) {
				return n;
			}
		}
		// null when no stored notice has this id and direction.
		return null;
	}

	/** 以 replyMode（"0" 是、"1" 否、"2" 其他）回复的人数 */
	public int ynsStatistics(String noticeId, String replyMode) {
		int count = 0;
		for (NoticeStatusModel s : new NoticeMsgStatusDB(cxt, null).queryListByWhere("noticeID", noticeId)) {
			// Only rows flagged "true" count. For example, rows (true,0), (true,1) and (false,0)
			// give 1 for replyMode "0".
			if ("true".equals(s.getIsReply()) && replyMode.equals(s.getReplyMode())) {
				count++;
			}
		}
		return count;
	}

	/** 文件不在时为 null */
	public Bitmap getThumbBM(String path) {
		// Decodes the image at full size, without scaling.
		return FileUtils.isFileExists(path) ? BitmapFactory.decodeFile(path) : null;
	}

	/** 本地视频的秒数，如 12"；读不出时为 "" */
	public String getVedioLength(String localPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(localPath);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The duration is in milliseconds and integer division drops the remainder, so 12500
			// gives 12". A missing duration makes parseInt throw, and the method returns "".
			return Integer.parseInt(ms) / 1000 + "\"";
		} catch (Exception e) {
			LZL.e(e);
			return "";
		} finally {
			try {
				// In finally, so the retriever is released on both the success and the failure
				// path; release errors are only logged.
				retriever.release();
			} catch (Exception e) {
				LZL.e(e);
			}
		}
	}

	/** 看图片或视频附件，本地没有时由查看界面下载到 resPath */
	public void handlerClick(NoticeModel notice, String showOrHideSave) {
		String path = notice.getResPath();
		// Other mime types open nothing.
		if ("MSG_MIME_IMAGE".equals(notice.getMimeType())) {
			Intent it = new Intent(cxt, ImageCompressionActivity.class);
			it.putExtra("PATH", path);
			it.putExtra("SHOW_OR_HIDE_SAVE_BUTTON", showOrHideSave);
			cxt.startActivity(it);
		} else if ("MSG_MIME_VEDEO".equals(notice.getMimeType()) || "MSG_MIME_VIDEO".equals(notice.getMimeType())) {
			// Both spellings of the video type are accepted. When the file is absent, only its
			// name is passed as the first argument, with the full path as the second.
			cxt.startActivity(ChatVitamioVideoView.createIntent(cxt, FileUtils.isFileExists(path) ? path : new File(path).getName(), path));
		}
	}
}
