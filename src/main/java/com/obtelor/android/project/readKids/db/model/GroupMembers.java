/*
 * Plain data holder for one member of a chat group: it pairs a member JID and display name with
 * the JID of the group, so a group with many members has many such objects. All fields are boxed
 * and may be null, and no method checks or derives anything.
 */
package com.obtelor.android.project.readKids.db.model;

/**
 * 群成员
 */
public class GroupMembers {

	private Long id;
	private String groupJID;
	private String groupMembJID;
	private String groupMembName;

	public GroupMembers() {
	}

	public GroupMembers(Long id, String groupJID, String groupMembJID, String groupMembName) {
		this.id = id;
		this.groupJID = groupJID;
		this.groupMembJID = groupMembJID;
		this.groupMembName = groupMembName;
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

	public String getGroupMembJID() {
		return groupMembJID;
	}

	public void setGroupMembJID(String groupMembJID) {
		this.groupMembJID = groupMembJID;
	}

	public String getGroupMembName() {
		return groupMembName;
	}

	public void setGroupMembName(String groupMembName) {
		this.groupMembName = groupMembName;
	}
}
