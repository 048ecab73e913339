package com.obtelor.android.project.readKids.service.aidl;

import com.obtelor.android.project.readKids.model.noticeLogic.INoticeManager;

interface IXmppFacade {
	INoticeManager getNoticeManager();

	boolean publishAvatar(int iqOrPresenceFlag, String jid, String hash);
}
