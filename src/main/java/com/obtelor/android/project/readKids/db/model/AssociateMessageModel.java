/*
 * Mutable holder for the fifteen fields of one message record, all nullable objects. It has a
 * no-argument constructor, an all-fields constructor, and plain getters and setters that neither
 * check nor convert values.
 */
package com.obtelor.android.project.readKids.db.model;

/**
 * 关联账号消息
 */
public class AssociateMessageModel {

	/**
	 * Boxed, so it may be null.
	 */
	private Long id;
	private String msgID;
	private String fromJID;
	private String fromNickName;
	private String toJID;
	private String ownerJID;
	private String groupId;
	private String groupname;
	private String body;
	private String messageType;
	private String mime;
	/**
	 * Kept as a String; nothing here parses or validates it.
	 */
	private String timeStamp;
	/**
	 * Boolean with three states: true, false and null when unset.
	 */
	private Boolean isRead;
	private String loginname;
	private String originalJid;

	/**
	 * Leaves every field null.
	 */
	public AssociateMessageModel() {
	}

	/**
	 * Parameters follow field declaration order. Most are Strings, so swapping two of them still
	 * compiles and silently stores values in the wrong fields.
	 */
	public AssociateMessageModel(Long id, String msgID, String fromJID, String fromNickName, String toJID, String ownerJID, String groupId, String groupname, String body, String messageType, String mime, String timeStamp, Boolean isRead, String loginname, String originalJid) {
		this.id = id;
		this.msgID = msgID;
		this.fromJID = fromJID;
		this.fromNickName = fromNickName;
		this.toJID = toJID;
		this.ownerJID = ownerJID;
		this.groupId = groupId;
		this.groupname = groupname;
		this.body = body;
		this.messageType = messageType;
		this.mime = mime;
		this.timeStamp = timeStamp;
		this.isRead = isRead;
		this.loginname = loginname;
		this.originalJid = originalJid;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getFromJID() {
		return fromJID;
	}

	public void setFromJID(String fromJID) {
		this.fromJID = fromJID;
	}

	public String getFromNickName() {
		return fromNickName;
	}

	public void setFromNickName(String fromNickName) {
		this.fromNickName = fromNickName;
	}

	public String getToJID() {
		return toJID;
	}

	public void setToJID(String toJID) {
		this.toJID = toJID;
	}

	public String getOwnerJID() {
		return ownerJID;
	}

	public void setOwnerJID(String ownerJID) {
		this.ownerJID = ownerJID;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * Returns the boxed value. Unboxing a null result, as in if (m.getIsRead()), throws
	 * NullPointerException.
	 */
	public Boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getOriginalJid() {
		return originalJid;
	}

	public void setOriginalJid(String originalJid) {
		this.originalJid = originalJid;
	}
}
