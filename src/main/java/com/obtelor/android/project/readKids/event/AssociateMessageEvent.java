package com.obtelor.android.project.readKids.event;

/**
 * EventBus event: a linked-account message with id msgId was stored.
 */
public class AssociateMessageEvent {
	public int eventCode;
	public String msgId;

	public AssociateMessageEvent(int eventCode) {
		this.eventCode = eventCode;
	}
}
