package com.obtelor.android.project.readKids.ui.fragment;

import android.content.Context;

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

	public NoticeFragmentIP(NoticeFragmentIV view) {
		super(view, null);
		this.view = view;
	}

	public void setCxt(Context cxt) {
		this.cxt = cxt;
	}

	/**
	 * 在工作线程运行；就地重装三个列表（适配器包着它们），完成后回调 initDataCallBack
	 */
	public void initData(List<NoticeModel> sends, List<NoticeModel> receives, List<NoticeModel> offices) {
		NoticeMsgDB noticeDB = new NoticeMsgDB(cxt, null);
		refill(sends, noticeDB.queryListByWhere("sendORrcv", "1"));
		refill(receives, noticeDB.queryListByWhere("sendORrcv", "0"));
		refill(offices, new OfficeNoticeQuery(cxt, null).findAll());
		view.initDataCallBack();
	}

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
