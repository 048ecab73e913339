package com.obtelor.android.project.readKids.model.noticeLogic;

import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;

interface INoticeComingListener {
	void comingClientNewNotice(in NoticeModel notice);

	void noticeIsReaded(String noticeID);

	void noticeISReplyed(String noticeID);

	void comingOfficeNew(in NoticeModel notice);
}
