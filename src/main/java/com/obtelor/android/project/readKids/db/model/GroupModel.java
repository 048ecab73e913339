/*
 * Plain data holder for one chat group (JID, display name and owner JID) with no logic beyond
 * getters and setters.
 */
package com.obtelor.android.project.readKids.db.model;

/**
 * 群
 */
public class GroupModel {

	private Long id;
	private String groupJID;
	private String groupName;
	/**
	 * AC_ChatForwardIP lists only groups whose owner JID equals the logged-in account's JID, so
	 * this value ties each stored group to one account.
	 */
	private String groupOwnerJID;

	public GroupModel() {
	}

	public GroupModel(Long id, String groupJID, String groupName, String groupOwnerJID) {
		this.id = id;
		this.groupJID = groupJID;
		this.groupName = groupName;
		this.groupOwnerJID = groupOwnerJID;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getGroupJID() {
		return groupJID;
	}

	public void setGroupJID(String groupJID) {
		this.groupJID = groupJID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupOwnerJID() {
		return groupOwnerJID;
	}

	public void setGroupOwnerJID(String groupOwnerJID) {
		this.groupOwnerJID = groupOwnerJID;
	}
}
