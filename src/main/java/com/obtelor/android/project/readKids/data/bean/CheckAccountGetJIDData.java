package com.obtelor.android.project.readKids.data.bean;

/**
 * Server configuration given by the account check: XMPP host, port and domain, file and avatar
 * URLs, rights (icag, icsn, icantalk), update info and org-tree version (otv, an integer as text).
 */
public class CheckAccountGetJIDData {
	private String chatServerIP;
	private String chatServerPort;
	private String chatServerDomain;
	private String avataruploadurl;
	private String avatardownloadurl;
	private String uploadurl;
	private String downloadurl;
	private String bytalkcrowdid;
	private String icag;
	private String icsn;
	private String icantalk;
	private String updateFlag;
	private String updateContent;
	private String updateUrl;
	private String otv;

	public String getChatServerIP() { return chatServerIP; }

	public String getChatServerPort() { return chatServerPort; }

	public String getChatServerDomain() { return chatServerDomain; }

	public String getAvataruploadurl() { return avataruploadurl; }

	public String getAvatardownloadurl() { return avatardownloadurl; }

	public String getUploadurl() { return uploadurl; }

	public String getDownloadurl() { return downloadurl; }

	public String getBytalkcrowdid() { return bytalkcrowdid; }

	public String getIcag() { return icag; }

	public String getIcsn() { return icsn; }

	public String getIcantalk() { return icantalk; }

	public String getUpdateFlag() { return updateFlag; }

	public String getUpdateContent() { return updateContent; }

	public String getUpdateUrl() { return updateUrl; }

	public String getOtv() { return otv; }
}
