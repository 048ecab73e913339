/*
 * Loads the lists for the notices page. initData queries sent notices, received notices and office
 * notices, then on the main thread refills the caller's lists and tells the view. setCxt must be
 * called first, because the queries use that context.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.OfficeNoticeQuery;
import com.obtelor.android.project.readKids.model.IBasePresenter;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通知页的数据：发出、收到、办公通知三个列表，新的在前
 */
public class NoticeFragmentIP extends IBasePresenter {
	private final NoticeFragmentIV view;
	/**
	 * Bound to the main looper so that the list changes and the callback happen on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public NoticeFragmentIP(NoticeFragmentIV view) {
		super(view, null);
		this.view = view;
	}

	public void setCxt(Context cxt) {
		this.cxt = cxt;
	}

	/**
	 * 在工作线程查询；回到主线程就地重装三个列表（适配器包着它们），再回调 initDataCallBack
	 */
	public void initData(final List<NoticeModel> sends, final List<NoticeModel> receives, final List<NoticeModel> offices) {
		NoticeMsgDB noticeDB = new NoticeMsgDB(cxt, null);
		// sendORrcv "1" selects sent notices and "0" selects received ones.
		final List<NoticeModel> s = noticeDB.queryListByWhere("sendORrcv", "1");
		final List<NoticeModel> r = noticeDB.queryListByWhere("sendORrcv", "0");
		final List<? extends NoticeModel> o = new OfficeNoticeQuery(cxt, null).findAll();
		handler.post(new Runnable() {
			@Override
			public void run() {
				refill(sends, s);
				refill(receives, r);
				refill(offices, o);
				view.initDataCallBack();
			}
		});
	}

	/**
	 * Sorts data in place, newest first, then replaces the list's contents. The list object itself
	 * is kept, so anything holding it sees the new rows.
	 */
	private static void refill(List<NoticeModel> list, List<? extends NoticeModel> data) {
		Collections.sort(data, new Comparator<NoticeModel>() {
			@Override
			public int compare(NoticeModel n1, NoticeModel n2) {
				return n2.getCreateTime().compareTo(n1.getCreateTime());
			}
		});
		list.clear();
		list.addAll(data);
	}
}
