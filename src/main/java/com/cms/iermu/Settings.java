/*
 * Keeps the app's stored preferences: a login flag, an access token, help-screen flags, title
 * height, update and push timestamps, playback, upgrade, rotation and pad-mode switches, and the
 * screen to start on. Nearly every value lives in a static field, so all Settings objects share
 * it, and loading into one object changes what every other instance returns. Only the start screen
 * is held per instance. Callers build an object with createFromSharedPreferences and change values
 * through the setters, which touch memory only. They must then call saveToSharedPreferences for
 * the changes to reach storage.
 */
package com.cms.iermu;

import android.content.SharedPreferences;

// ==========================================
// 设置选项
// ==========================================
public class Settings {
	public static final String TAG = Settings.class.getSimpleName();			// 标签
	public static enum START_ACTIVITY {
		MAIN_VIEW,					// 主界面
		EVENT_VIEW,					// 录像回看界面（事件）
		LOGACCOUNT_VIEW,			// 注册界面
	}																
	/**
	 * Stored under the logAccount key and read as true when the key is absent, so a fresh install
	 * reads as a first run.
	 */
	static boolean m_bFirstRunApp;												// 定义一个标记判断是否第一次使用
	/**
	 * Held in memory as the result of cmsUtils.getMyKey on the stored string, and written back
	 * through cmsUtils.newStr rather than as it stands.
	 */
	static String m_strAccessToken;												// 访问令牌
	static boolean m_bShowMenuHelp;												// 定义一个菜单帮助
	static boolean m_bShowPlayerHelp;											// 定义一个播放帮助
	/**
	 * Reads as -1 until a height has been saved.
	 */
	static int m_iH;															// 标题高度
	/**
	 * Both timestamps read as 0 when never saved.
	 */
	static long m_lUpdateT;														// 更新时间
	static long m_lPushT;														// 推送时间
	static boolean m_bWifiPlay;													// 定义一个播放状态
	static boolean m_bAutoUpgrade;												// 自动升级
	static boolean m_bRotateScr;												// 旋转屏幕
	static boolean m_bPadMode;													// 平板模式
	private static final String KEY_LOGINED = "logAccount";				// 判断帐号是否已登录（注册）
	private static final String KEY_ACCESS = "access_token";				// 访问令牌
	private static final String KEY_START_ACTIVITY = "startActivity";		// 开始某个界面
	private static final String KEY_SHOW_MENU_HELP = "show_menu_help";		// 菜单帮助界面
	private static final String KEY_SHOW_PLAYER_HELP = "show_player_help";	// 播放器帮助界面
	private static final String KEY_WIFI_PLAY = "wifi_play";				// wifi播放
	private static final String KEY_LAST_UPDATE = "last_update";			// 上次更新
	private static final String KEY_LAST_PUSH = "last_push";				// 上次推送
	private static final String KEY_TITLE_H = "title_h";					// 标题高度
	private static final String KEY_AUTO_UPGRADE = "auto_upgrade";			// 自动更新
	private static final String KEY_AUTO_ROTATE = "auto_rotate";			// 自动旋转屏幕
	private static final String KEY_PAD_MODE = "pad_mode";			// 平板模式

	 

	/**
	 * Unlike the static values above, each Settings object keeps its own start screen.
	 */
	START_ACTIVITY m_startActivity;												// 开始界面

	/**
	 * Returns a new object already filled from prefs; because the static fields are overwritten,
	 * this also refreshes the values seen through any older instance.
	 */
	public static Settings createFromSharedPreferences(SharedPreferences prefs) {
		Settings output = new Settings();

		output.loadFromSharedPreferences(prefs);

		return output;
	}

	/**
	 * Each key falls back to a default when absent: true for the first-run, help, Wi-Fi play,
	 * auto-upgrade and rotate flags, false for pad mode, -1 for title height and 0 for both
	 * timestamps.
	 */
	public void loadFromSharedPreferences(SharedPreferences prefs) {
		m_bFirstRunApp = prefs.getBoolean(KEY_LOGINED, true);
		m_strAccessToken = cmsUtils.getMyKey(prefs.getString(KEY_ACCESS, ""));
		
		m_bShowMenuHelp = prefs.getBoolean(KEY_SHOW_MENU_HELP, true);
		m_bShowPlayerHelp = prefs.getBoolean(KEY_SHOW_PLAYER_HELP, true);
		
		m_iH = prefs.getInt(KEY_TITLE_H, -1);
		m_lUpdateT = prefs.getLong(KEY_LAST_UPDATE, 0);
		m_lPushT = prefs.getLong(KEY_LAST_PUSH, 0);
		
		m_bWifiPlay = prefs.getBoolean(KEY_WIFI_PLAY, true);
		m_bAutoUpgrade = prefs.getBoolean(KEY_AUTO_UPGRADE, true);
		m_bRotateScr = prefs.getBoolean(KEY_AUTO_ROTATE, true);
		m_bPadMode = prefs.getBoolean(KEY_PAD_MODE, false);
		// Enum.valueOf needs the stored text to match a constant name exactly, for example
		// "MAIN_VIEW"; any other stored string makes it throw IllegalArgumentException, and an
		// absent key gives LOGACCOUNT_VIEW.
		m_startActivity = START_ACTIVITY.valueOf(prefs.getString(KEY_START_ACTIVITY, START_ACTIVITY.LOGACCOUNT_VIEW.toString()));
	}

	/**
	 * Writes every field through one editor and applies it with the synchronous commit, returning
	 * true only if the write reached storage.
	 */
	public boolean saveToSharedPreferences(SharedPreferences prefs) {
		SharedPreferences.Editor e = prefs.edit();
		
		// m_startActivity must be non-null here because toString is called on it; it is set by a
		// load or by setStartActivity.
		e.putString(KEY_START_ACTIVITY, m_startActivity.toString());		// 开始界面
		
		e.putBoolean(KEY_LOGINED, m_bFirstRunApp);							// 登录
		e.putString(KEY_ACCESS, cmsUtils.newStr(m_strAccessToken));			// 访问令牌
		e.putBoolean(KEY_WIFI_PLAY, m_bWifiPlay);							// WIFI播放
		e.putBoolean(KEY_SHOW_MENU_HELP, m_bShowMenuHelp);					// 播放菜单帮助界面
		e.putBoolean(KEY_SHOW_PLAYER_HELP, m_bShowPlayerHelp);				// 播放器界面帮助
		e.putLong(KEY_LAST_UPDATE, m_lUpdateT);								// 上次更新
		e.putLong(KEY_LAST_PUSH, m_lPushT);									// 上次推送时间
		e.putInt(KEY_TITLE_H, m_iH);										// 标题
		e.putBoolean(KEY_AUTO_UPGRADE, m_bAutoUpgrade);						// 自动更新
		e.putBoolean(KEY_AUTO_ROTATE, m_bRotateScr);						// 自动旋转屏幕
		e.putBoolean(KEY_PAD_MODE, m_bPadMode);
		
		boolean ret = e.commit();

		return ret;
	}
	public void setStartActivity(START_ACTIVITY value) {
		m_startActivity = value;
	}
	
	public START_ACTIVITY getStartActivity() {
		return m_startActivity;
	}
	public void setShowMenuTip(boolean value) {
		m_bShowMenuHelp = value;
	}
	
	public boolean getShowMenuTip() {
		return m_bShowMenuHelp;
	}
	public void setShowPlayerTip(boolean value) {
		m_bShowPlayerHelp = value;
	}
	
	public boolean getShowPlayerTip() {
		return m_bShowPlayerHelp;
	}
	
	public void setLogAccount(boolean value) {
		m_bFirstRunApp = value;
	}
	
	public boolean getLogAccount() {
		return m_bFirstRunApp;
	}
	
	public void setAccessToken(String value) {
		m_strAccessToken = value;
	}
	
	public String getAccessToken() {
		return m_strAccessToken;
	}
	
	public void setWifiPlay(boolean value) {
		m_bWifiPlay = value;
	}
	
	public boolean getWifiPlay() {
		return m_bWifiPlay;
	}
	
	public void setAutoUpgrade(boolean value) {
		m_bAutoUpgrade = value;
	}
	
	public boolean getAutoUpgrade() {
		return m_bAutoUpgrade;
	}
	
	public void setAutoRotate(boolean value) {
		m_bRotateScr = value;
	}
	
	public boolean getAutoRotate() {
		return m_bRotateScr;
	}
	
	public void setPadMode(boolean value) {
		m_bPadMode = value;
	}
	
	public boolean getPadMode() {
		return m_bPadMode;
	}
	
	public void setTitleH(int value) {
		m_iH = value;
	}
	
	public int getTitleH() {
		return m_iH;
	}
	
	public void setUpdateT(long value) {
		m_lUpdateT = value;
	}
	
	public long getUpdateT() {
		return m_lUpdateT;
	}
	
	public void setPushT(long value) {
		m_lPushT = value;
	}
	
	public long getPushT() {
		return m_lPushT;
	}
	
}
