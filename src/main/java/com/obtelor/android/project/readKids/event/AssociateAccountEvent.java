package com.obtelor.android.project.readKids.event;

/**
 * EventBus event about linked accounts. eventCode 0: delete the account in the fields; 1: the
 * list changed.
 */
public class AssociateAccountEvent {
	public int eventCode;
	public int position;
	public String loginname;
	public String nickname;
	public String jid;
	public String passowrd;
	public String groupid;

	public AssociateAccountEvent(int eventCode) {
		this.eventCode = eventCode;
	}
}
