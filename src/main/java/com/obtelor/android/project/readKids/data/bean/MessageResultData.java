package com.obtelor.android.project.readKids.data.bean;

/**
 * Server id and send time of a sent notice.
 */
public class MessageResultData {
	private String sendertime;
	private String msgid;

	public String getSendertime() { return sendertime; }

	public String getMsgid() { return msgid; }
}
