/*
 * One-to-one variant of AC_Chat: the header shows the contact's name, the info action opens
 * ContactInfo with the contact's JID and name, and the screen reports itself as a single chat.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import com.obtelor.android.project.readKids.ui.ContactInfo;

/** 单人聊天 */
public class AC_ChatSingle extends AC_Chat {

	@Override
	protected void setTitle() {
		tv_headTitle.setText(mContact.getName());
	}

	@Override
	void showInfo() {
		startActivity(ContactInfo.createIntent(this, mContact.getJID(), mContact.getName(), false));
	}

	@Override
	protected boolean isSingleChat() {
		return true;
	}
}
