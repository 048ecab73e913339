/*
 * Group-chat variant of AC_Chat: the header shows the contact's name, the info action opens the
 * member list for the contact's JID, and the screen reports itself as not a single chat.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import com.obtelor.android.project.readKids.model.groupUI.AC_GroupMembers;

/** 群聊 */
public class AC_ChatGroup extends AC_Chat {

	@Override
	protected void setTitle() {
		tv_headTitle.setText(mContact.getName());
	}

	@Override
	void showInfo() {
		startActivity(AC_GroupMembers.createIntent(this, mContact.getJID()));
	}

	@Override
	protected boolean isSingleChat() {
		return false;
	}
}
