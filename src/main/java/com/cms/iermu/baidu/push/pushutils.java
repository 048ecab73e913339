/*
 * Starts the push service and keeps the user and channel ids it assigns in the default
 * preferences. isConnPushServer and resumePushService pass straight through to PushManager.
 */
package com.cms.iermu.baidu.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.lzdevstructrue.utillog.LZL;
import com.baidu.android.pushservice.PushManager;

/**
 * 百度推送：绑定后把分到的 user_id、channel_id 存进默认设置，报警推送设置从那里读。
 */
public class pushutils {
	public static void initPushWithBD(Context c, String strToken) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		PushManager.startWork(c.getApplicationContext(), strToken, new PushManager.BindListener() {
			public void onBind(int errorCode, String userId, String channelId) {
				LZL.i("push bind %d, user_id=%s, channel_id=%s", errorCode, userId, channelId);
				// Only a successful bind, with code 0, overwrites the stored ids, and commit
				// writes them synchronously on the callback's thread.
				if (errorCode == 0) {
					sp.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
				}
			}
		});
	}

	public static boolean isConnPushServer(Context c) {
		return PushManager.isPushEnabled(c);
	}

	public static void resumePushService(Context c) {
		PushManager.resumeWork(c);
	}
}
