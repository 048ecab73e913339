/*
 * Callbacks MsgUIBCReceiver makes into a chat screen, each keyed by message ID except avatar
 * changes.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

/** MsgUIBCReceiver 收到的消息事件 */
public interface UIRefreshListener {
	/** 对方已读了我发的消息 */
	void onReaded(String msgId);

	void onNewMsgComing(String msgId);

	/** 消息状态变了（发送结果、回执发出），按库里的重新显示 */
	void onReplaceMsg(String msgId, boolean isRefresh);

	void onAvaterChanged(String fromJID);
}
