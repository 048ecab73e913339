/*
 * Callbacks the chat message list raises to its host for user actions and list events, passing the
 * affected MessageModel where there is one.
 */
package com.obtelor.android.project.readKids.model.chatLogic;

import com.obtelor.android.project.readKids.db.model.MessageModel;

/** 聊天列表（ChatListAdapter）上的操作回调 */
public interface ChatListListener {
	/** 显示了一条未读的收到消息：发已读回执 */
	void onReaded(MessageModel messageModel);

	void onReSend(MessageModel messageModel);

	/** 消息有变化（如语音已下载）：写库 */
	void onUpdate(MessageModel messageModel);

	void onDeleteOneMessage(MessageModel messageModel);

	void onDeleteAllMessages();

	void onAvaterClick(String nickName, String JID);

	void onVoicePlaying();

	void onVoiceStop();

	void onForwardSend(MessageModel messageModel);

	/** 收到的语音已听 */
	void onVoiceReaded(MessageModel messageModel);
}
