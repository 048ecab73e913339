/*
 * Read-only bean filled by Gson from the linked-account list reply. It has no setters, so its
 * values come only from deserialization, and any key missing from the JSON leaves its field null.
 */
package com.obtelor.android.project.readKids.data.bean;

/**
 * One linked account or group; jid is the local part only.
 */
public class AssociateAccountJsonBean {
	private String loginname;
	private String loginpwd;
	private String jid;
	private String nickname;
	private String groupname;
	private String groupid;

	public String getLoginname() { return loginname; }

	public String getLoginpwd() { return loginpwd; }

	public String getJid() { return jid; }

	public String getNickname() { return nickname; }

	public String getGroupname() { return groupname; }

	public String getGroupid() { return groupid; }
}
