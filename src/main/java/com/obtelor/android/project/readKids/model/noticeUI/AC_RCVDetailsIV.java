/*
 * View side of the received-notice screen; it adds the reply result to the sent-notice view.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

public interface AC_RCVDetailsIV extends AC_SendDetailsIV {
	/** resCode > 0 回复成功（可能在工作线程回调） */
	void replyStatusUpdateCallBack(int resCode);
}
