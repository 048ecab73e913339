/*
 * Keeps the chat client's server settings in the app's default SharedPreferences. saveServerConfig
 * writes the full set in one commit from the result of an account check, and the getters read each
 * key back, most of them returning an empty string when nothing was saved. The web URL, avatar
 * hash and tree version can also be changed one at a time, and each of those setters commits at
 * once.
 */
package com.obtelor.android.project.readKids.service.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.data.bean.CheckAccountGetJIDData;

public class SharePreferenceParamsManager {

	/**
	 * Keys under which values are stored; renaming one orphans any data already saved under the
	 * old key.
	 */
	private static final String Server_IP = "settings_key_xmpp_server";
	private static final String Server_PORT = "settings_key_xmpp_port";
	private static final String	Server_DOMAIN = "chat_server_domain";
	private static final String	FILE_UPLOAD_URL = "FILE_UPLOAD_URL";
	private static final String	FILE_DOWNLOAD_URL = "FILE_DOWNLOAD_URL";
	/**
	 * Not a preference key: a fixed address that getMessageTo returns without reading preferences.
	 */
	private static final String	Message_received_to ="receipt.chatservice.example";
	private static final String Server_webUrl = "Server_webUrl";
	private static final String	ICANTALK = "ICANTALK";
	private static final String Server_noChanged_group = "Server_noChanged_group";
	private static final String has_root_createGroup = "has_root_createGroup";
	private static final String has_root_sendNotice = "has_root_sendNotice";
	private static final String AVATAR_UPLOAD = "AVATAR_UPLOAD";
	private static final String AVATAR_DOWNLOAD = "AVATAR_DOWNLOAD";
	private static final String presenceTo = "presence_to";
	private static final String TABCOUNTDYNAMIC = "TABCOUNTDYNAMIC";
	private static final String CURRENT_AVATAR_HASH = "curren_avatar_hash";
	private static final String ServerTreeVersion = "ServerTreeVersion";

	private static final String UPDATE_FLAG = "UPDATE_FLAG";
	private static final String UPDATE_CONTENT = "UPDATE_CONTENT";
	private static final String UPDATE_URL = "UPDATE_URL";

	private Context context;
	/**
	 * Lazily created singleton; its constructor calls BeemApplication.getContext(), so the
	 * application must exist before first use.
	 */
	private static SharePreferenceParamsManager instance;
	private SharedPreferences sharedPreferences;

	private SharePreferenceParamsManager(){
		context = BeemApplication.getContext();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharePreferenceParamsManager getInstance(){
		// Double-checked locking: the outer check avoids taking the lock on each call, and the
		// inner check stops two threads that both saw null from each creating an instance.
		if(instance == null){
			synchronized (SharePreferenceParamsManager.class) {
				if(instance == null){
					instance = new SharePreferenceParamsManager();
				}
			}
		}
		return instance;
	}

	/**
	 * All values go into one editor and are committed together, so readers see either the old set
	 * or the complete new one.
	 */
	public void saveServerConfig(CheckAccountGetJIDData cJID){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(Server_IP, cJID.getChatServerIP());
		editor.putString(Server_PORT, cJID.getChatServerPort());
		editor.putString(Server_DOMAIN, cJID.getChatServerDomain());
		editor.putString(AVATAR_UPLOAD, cJID.getAvataruploadurl());
		editor.putString(AVATAR_DOWNLOAD, cJID.getAvatardownloadurl());
		// The presence target is derived from the domain: for example, "chat.example.org" gives
		// "prebro.chat.example.org", and a null domain gives "prebro.null".
		editor.putString(presenceTo, "prebro."+cJID.getChatServerDomain());
		editor.putString(FILE_UPLOAD_URL, cJID.getUploadurl());
		editor.putString(FILE_DOWNLOAD_URL, cJID.getDownloadurl());
		editor.putString(Server_noChanged_group, cJID.getBytalkcrowdid());
		editor.putString(has_root_createGroup, cJID.getIcag());
		editor.putString(has_root_sendNotice, cJID.getIcsn());
		editor.putString(ICANTALK, cJID.getIcantalk());
		// Always stored as "true" on each save, whatever the server returned.
		editor.putString(TABCOUNTDYNAMIC, "true");
		editor.putString(UPDATE_FLAG, cJID.getUpdateFlag());
		editor.putString(UPDATE_CONTENT, cJID.getUpdateContent());
		editor.putString(UPDATE_URL, cJID.getUpdateUrl());
		// parseInt throws NumberFormatException for a null or non-numeric value; because it runs
		// before commit, none of the values above are saved in that case.
		editor.putInt(ServerTreeVersion, Integer.parseInt(cJID.getOtv()));
		// commit writes synchronously, so callers can read the new values as soon as this method
		// returns.
		editor.commit();
	}

	public String getPresenceTO(){
		return sharedPreferences.getString(presenceTo, "");
	}

	public String getChatRoot(){
		return sharedPreferences.getString(ICANTALK, "");
	}

	public int getTreeServerVersion(){
		// -1 means no version has been stored yet, either by saveServerConfig or by
		// setTreeServerVersion.
		return sharedPreferences.getInt(ServerTreeVersion, -1);
	}

	public void setTreeServerVersion(int version){
		sharedPreferences.edit().putInt(ServerTreeVersion, version).commit();
	}

	public String getServiceDomain(){
		return sharedPreferences.getString(Server_DOMAIN, "");
	}

	public String getCreatGroupRoot(){
		return sharedPreferences.getString(has_root_createGroup, "");
	}

	public String getSendNoticeRoot(){
		return sharedPreferences.getString(has_root_sendNotice, "");
	}

	public String getMessageTo(){
		return Message_received_to;
	}

	public String getFileUploadUrl(){
		return sharedPreferences.getString(FILE_UPLOAD_URL, "");
	}

	public String getFileDownloadUrl(){
		return sharedPreferences.getString(FILE_DOWNLOAD_URL, "");
	}

	public String getTigarseServer(){
		return sharedPreferences.getString(Server_IP, "");
	}

	public String getServerPort(){
		return sharedPreferences.getString(Server_PORT, "");
	}

	public String getWeburl(){
		// Unlike the other getters, this falls back to the weburl string resource instead of an
		// empty string until setWeburl stores a value.
		return sharedPreferences.getString(Server_webUrl, context.getString(R.string.weburl));
	}

	public void setWeburl(String weburl){
		sharedPreferences.edit().putString(Server_webUrl, weburl).commit();
	}

	public String getAvatarDownloadUrl(){
		return sharedPreferences.getString(AVATAR_DOWNLOAD, "");
	}

	public String getAvatarUploadUrl(){
		return sharedPreferences.getString(AVATAR_UPLOAD, "");
	}

	public String getDynamicConfig() {
		// Returns "true" after any saveServerConfig and "" before one.
		return sharedPreferences.getString(TABCOUNTDYNAMIC, "");
	}

	public String getLocalAvatarHash() {
		return sharedPreferences.getString(CURRENT_AVATAR_HASH, "");
	}

	public void setLocalAvatarHash(String hash) {
		sharedPreferences.edit().putString(CURRENT_AVATAR_HASH, hash).commit();
	}

	public String getUpdateFlag() {
		return sharedPreferences.getString(UPDATE_FLAG, "");
	}

	public String getUpdateContent() {
		return sharedPreferences.getString(UPDATE_CONTENT, "");
	}

	public String getUpdateURL() {
		return sharedPreferences.getString(UPDATE_URL, "");
	}
}
