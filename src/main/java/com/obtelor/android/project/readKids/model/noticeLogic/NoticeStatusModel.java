/*
 * Plain mutable bean for one recipient's row of a sent notice: who it went to, whether and when it
 * was read or replied to, and the reply itself. Every value is a string, including the flags, and
 * NoticesClientNewFactory compares isRead and isReply with "true". The fields are private, so
 * BeanExtention.set fills them through the setter whose name matches set plus the element name,
 * ignoring case.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

/**
 * 发出的通知在某个接收人处的阅读、回复状态。id 为通知 id；replyMode "0" 是、"1" 否、"2" 其他。
 */
public class NoticeStatusModel {
	/**
	 * toJID is matched against the JID in an incoming receipt to pick which row to update.
	 * readTime and replyTime are kept as the received text.
	 */
	private String id, toJID, toName, isRead, readTime, isReply, replyMode, replyTime, replyContent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToJID() {
		return toJID;
	}

	public void setToJID(String toJID) {
		this.toJID = toJID;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public String getIsReply() {
		return isReply;
	}

	public void setIsReply(String isReply) {
		this.isReply = isReply;
	}

	public String getReplyMode() {
		return replyMode;
	}

	public void setReplyMode(String replyMode) {
		this.replyMode = replyMode;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
}
