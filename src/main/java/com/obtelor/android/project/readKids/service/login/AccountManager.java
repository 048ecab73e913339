/*
 * Singleton over the private "account" SharedPreferences file. It holds the login name, the
 * password and its backup, the user's own JID, the JID the saved login belongs to, a display name
 * and a login counter. Each setter commits at once. String getters return an empty string when a
 * key is unset, and the counter starts at 0. ConnectionManager writes the package-private login
 * JID and the counter after a successful login.
 */
package com.obtelor.android.project.readKids.service.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtelor.android.project.readKids.BeemApplication;

/**
 * 账号信息：登录名、密码、备份密码、自己的JID和昵称、登录次数
 */
public class AccountManager {
	private static final String LOGIN_NAME = "login_name";
	private static final String LOGIN_PWD = "login_pwd";
	private static final String LOGIN_PWD_BAK = "login_pwd_bak";
	private static final String SELF_JID = "self_jid";
	private static final String LOGIN_JID = "login_jid";
	private static final String SELF_NAME = "self_name";
	private static final String LOGIN_COUNTS = "login_counts";

	private static AccountManager instance;
	private final SharedPreferences sp;

	private AccountManager() {
		sp = BeemApplication.getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	private void put(String key, String value) {
		// commit writes synchronously, so a read that follows, or a process exit, sees the new
		// value.
		sp.edit().putString(key, value).commit();
	}

	public String getLoginName() {
		return sp.getString(LOGIN_NAME, "");
	}

	public void setLoginName(String loginName) {
		put(LOGIN_NAME, loginName);
	}

	public String getLoginPWD() {
		return sp.getString(LOGIN_PWD, "");
	}

	public void setLoginPWD(String pwd) {
		put(LOGIN_PWD, pwd);
	}

	public String getLoginPWDBAK() {
		return sp.getString(LOGIN_PWD_BAK, "");
	}

	public void setLoginPWDBAK(String pwd) {
		put(LOGIN_PWD_BAK, pwd);
	}

	public String getSelfJID() {
		return sp.getString(SELF_JID, "");
	}

	public void setSelfJID(String jid) {
		put(SELF_JID, jid);
	}

	/** 登录名和密码所属账户的JID，登录成功时记下 */
	String getLoginJID() {
		return sp.getString(LOGIN_JID, "");
	}

	void setLoginJID(String jid) {
		put(LOGIN_JID, jid);
	}

	public String getSelfDisplayName() {
		return sp.getString(SELF_NAME, "");
	}

	public void setSelfDisplyName(String name) {
		put(SELF_NAME, name);
	}

	public int getLoginCounts() {
		return sp.getInt(LOGIN_COUNTS, 0);
	}

	void addLoginCount() {
		sp.edit().putInt(LOGIN_COUNTS, getLoginCounts() + 1).commit();
	}

	/** 登录名和密码都已保存 */
	public boolean isAccountConfig() {
		// An empty string counts the same as a value never saved.
		return !TextUtils.isEmpty(getLoginName()) && !TextUtils.isEmpty(getLoginPWD());
	}
}
