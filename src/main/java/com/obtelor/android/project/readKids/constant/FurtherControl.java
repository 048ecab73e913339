/*
 * Reads feature switches and settings from a config.properties asset and hands them out by key;
 * the key constants name the switches callers look up. Both lookups go through getProperties,
 * which loads the file once into a static Properties object and reuses it for the life of the
 * process. hasFurther turns a value into a boolean and getValue returns it as text. Each logs the
 * key and result, and falls back to false or an empty string when the key is absent or the read
 * fails.
 */
package com.obtelor.android.project.readKids.constant;

import android.content.Context;

import com.android.lzdevstructrue.utillog.LZL;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FurtherControl {
	public final static String GuidePage_Further_Key = "guidepage_further";//引导页
	public final static String GuidePage_NUM_Further_Key = "guidepage_num_further";//引导页数
	public final static String Register_Further_Key = "register_further";//注册
	public final static String Can_Update_Selfinfo = "can_update_selfinfo";//可以修改个人资料
	public final static String SkinChange_Further_Key = "skin_change_further";//换肤
	public final static String ForcedUpdate_Further_Key = "forcedupdate_further";//强制升级
	public final static String InfoPageHttpLoad_Further_Key = "info_http_load";//资讯详情页 是否从服务器中向服务器发起请求数据
	public final static String Has_Vote_Further = "has_vote_further";////判断投票功能是否隐藏
	public final static String Has_Synchistory_Further = "has_synchistory_further";//是否带有点对点聊天同步聊天记录功能
	public final static String Has_Advertisement_Further = "has_advertisement_further";//判断广告是否隐藏
	public final static String Has_Assocate_Account_Further = "has_assocate_account_further";//判断是否有关联号码
	public final static String Has_Trends_Filter_Further = "has_trends_filter";//是否有头条过滤
	public final static String Has_Hotnews_Further = "has_hotnews_further";//判断热点应用是否存在
	public final static String Location_Further_Key = "location_further";//位置上传
	public final static String Privacy_Setting = "privacy_setting";//隐私设置按钮是否显示
	public final static String Which_TAB = "which_tab";//用第几个tab来显示页面 1：是老的 2：动态流信息
	public final static String HAS_TAB_DYNAMIC = "has_tab_dynamic";//去掉导航中的tab“动态log” false：导航里面会去掉tab“动态log” true：导航里面会显示tab“动态log”
	public final static String CONTACTS_PINGING_FURTHER = "contacts_pinying_further";//通讯录，是否安拼音排序
	public final static String Has_Invite_Friends_Further = "has_invite_friends_further";//是否有邀请好友功能
	public final static String CanShare = "canshare";//signin中的canshare字段
	public final static String Has_Group_msg_setting = "has_group_msg_setting";//是否有群信息中的屏蔽功能
	public final static String Has_Google_Map = "has_google_map";//是否使用google地图

	/** 属性文件 */
	private static Properties properties = null;

	/**
	 * 获取Properties属性文件
	 *
	 * @param context
	 *            AppContext
	 */
	private static Properties getProperties(Context context) {
		// The file is read only on the first call; later calls return the cached object, so asset
		// changes show only in a new process.
		if (properties == null) {
			properties = new Properties();
			InputStream inputStream = null;
			try {
				// The second argument is the AssetManager access mode for the opened stream.
				inputStream = context.getAssets().open(
						"config.properties",2);
				properties.load(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return properties;
	}

	/**
	 * 是否包含某个功能 +++++++++++++++++++++++++++++++++++++++++++++++++++++++
	 */

	/**
	 * @param context
	 * @param key
	 *            需要判断的功能ID
	 * @return 返回调用 FurtherControl的地方需要获取FurtherControl的相关功能
	 */
	public static boolean hasFurther(Context context, String key) {
		boolean value = false;
		try {
			Properties props = getProperties(context);
			if (props.get(key) != null) {
				// Boolean.parseBoolean gives true only for "true" in any letter case; "yes", "1"
				// or a blank value all give false.
				value = Boolean.parseBoolean((String) props.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LZL.i("furthur control %s=%s", key, "" + value);
		return value;
	}
	public static String getValue(Context context, String key) {
		// An empty string is returned when the key is missing, so callers cannot tell a missing
		// key from one set to an empty value.
		String value = "";
		try {
			Properties props = getProperties(context);
			if (props.get(key) != null) {
				value =  (String) props.get(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LZL.i("furthur control %s=%s", key, "" + value);
		return value;
	}

	/**
	 * 是否包含某个功能 ------------------------------------------------------
	 */
}
