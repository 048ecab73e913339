// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: offers the platforms the app names; nothing is sent to them.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static final String[] NAMES = { "SinaWeibo", "Wechat", "WechatMoments" };

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform[] getPlatformList(Context context) {
		Platform[] list = new Platform[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) list[i] = new Platform(NAMES[i]);
		return list;
	}
}
