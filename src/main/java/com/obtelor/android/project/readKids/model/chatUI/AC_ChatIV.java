package com.obtelor.android.project.readKids.model.chatUI;

import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.model.IBaseView;

/** 聊天界面 */
public interface AC_ChatIV extends IBaseView {
	/** 加到列表末尾并滚到最底 */
	void onSendMessage(MessageModel messageModel);

	/** 按库里的消息刷新这一条 */
	void onRefresh(String msgId, boolean ifRefresh);
}
