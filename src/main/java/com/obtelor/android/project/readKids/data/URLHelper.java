/*
 * Holds string constants for server requests: a scheme prefix, and action paths for group message
 * settings, password change, linked accounts, sharing, headline filters, agreement text, app and
 * ad lists, videos and privacy settings.
 */
package com.obtelor.android.project.readKids.data;

/**
 * Each action constant follows one pattern: an action name, an exclamation mark, then a method
 * name, such as userManageAction!getUserPrivacy.
 */
public class URLHelper {
	/**http 请求url的开头*/
	public static final String HTTP_SECHEM = "http://";

	/**更新屏蔽群消息*/
	public static final String ACTION_UPDATE_SHIELD_GROUP_MSG =
			"userManageAction!updateGroupMsgSetting";
	/**获取屏蔽群消息设置*/
	public static final String ACTION_GET_SHIELD_GROUP_MSG =
			"userManageAction!getGroupMsgSetting";

	/**更新密码*/
	public static final String ACTION_ACCOUNT_UPDATE_PASSWORD =
			"bytalkLoginAction!updatePassword";
	/**关联号码的地址*/
	public static final String ACTION_ASSOCIATEACCOUNT_GETLIST =
			"associateAccountAction!getAccountList";
	/**添加关联号码地址*/
	public static final String ACTION_ASSOCIATEACCOUNT_ADD =
			"associateAccountAction!addAccount";
	/**删除关联号码地址*/
	public static final String  ACTION_ASSOCIATEACCOUNT_DELETE =
			"associateAccountAction!deleteAccount";
	/**分享的action*/
	public static final String ACTION_SENDSHARE =
			"shareChannelAction!sendshare";
	/**多头条新闻的action*/
	public static final String ACTION_TRENDS_FILTER =
			"trendsListAction!selectTrendsType";
	/**多头条过滤*/
	public static final String ACTION_TRENDS_FILTER_BYTYPE =
			"trendsListAction!selectTrendsByTypeId";
	/*****************一些网址的提示*****************/
	/**协议内容**/
	public static final String ACTION_AGREEMENT =
			"bytalkLoginAction!getAgreement";
	/**获取应用列表*/
	public static final String ACTION_HOTNEWS_GETLIST =
			"applicationModuleListAction!selectApplicationHotList";
	/**获取广告列表*/
	public static final String ACTION_ADVERTISEMENT_GETLIST =
			"adsListAction!selectAdsList";
	/** 获取视频分类列表*/
	public static final String ACTION_GET_VIDEO_CATEGORY_LIST =
			"videoAction!getVideoCategoryList";
	/** 获取视频列表*/
	public static final String ACTION_GET_VIDEO_LIST = "videoAction!getVideoList";

	/**隐私设置 action*/
	public static final String ACTION_GET_PRIVACY_SETTING =
			"userManageAction!getUserPrivacy";
}
