/*
 * Holds one recent-contact entry. The stored part names a sender, a receiver and the account that
 * owns the row, and the remaining fields exist only for display. ChatsManager inserts a row only
 * when none matches its fromJID, toJID and ownerJID, so one row per sender and account is kept.
 */
package com.obtelor.android.project.readKids.db.model;

/**
 * 最近联系人
 */
public class LinkedContacts {

	private Long id;
	private String fromJID;
	private String toJID;
	/**
	 * Keeps each account's rows apart; ChatsManager matches it against the current self JID.
	 */
	private String ownerJID;
	private Boolean isAssociated;

	/** 以下不入库，由列表加载时填写 */
	private MessageModel message;
	private AssociateMessageModel associateMessageModel;
	private String showTime;
	/**
	 * Boxed, so a count the list has not filled reads as null rather than zero; unboxing it at
	 * that point throws a NullPointerException.
	 */
	private Integer unReadCount;
	private String timeStamp;

	public LinkedContacts() {
	}

	/**
	 * Takes only the five stored columns, so message, showTime, unReadCount and the other display
	 * fields stay null until set, and readers must handle null.
	 */
	public LinkedContacts(Long id, String fromJID, String toJID, String ownerJID, Boolean isAssociated) {
		this.id = id;
		this.fromJID = fromJID;
		this.toJID = toJID;
		this.ownerJID = ownerJID;
		this.isAssociated = isAssociated;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFromJID() {
		return fromJID;
	}

	public void setFromJID(String fromJID) {
		this.fromJID = fromJID;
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

	public Boolean getIsAssociated() {
		return isAssociated;
	}

	public void setIsAssociated(Boolean isAssociated) {
		this.isAssociated = isAssociated;
	}

	public MessageModel getMessage() {
		return message;
	}

	public void setMessage(MessageModel message) {
		this.message = message;
	}

	public AssociateMessageModel getAssociateMessageModel() {
		return associateMessageModel;
	}

	public void setAssociateMessageModel(AssociateMessageModel associateMessageModel) {
		this.associateMessageModel = associateMessageModel;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public Integer getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(Integer unReadCount) {
		this.unReadCount = unReadCount;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
