// Stand-in for the Baidu Push SDK's PushManager (written from com.cms.iermu.baidu.push.pushutils). There is no
// push server: binding assigns this app a user id (from the access token) and a channel id on a worker thread,
// keeps them in the service's own preferences and reports them to the bind listener.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class PushManager {
	public interface BindListener {
		void onBind(int errorCode, String userId, String channelId);
	}

	static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("baidu_pushservice", Context.MODE_PRIVATE);
	}

	public static void startWork(final Context c, final String accessToken, final BindListener l) {
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences sp = prefs(c);
				String userId = sp.getString("user_id", Long.toString(accessToken.hashCode() & 0x7fffffffL));
				String channelId = sp.getString("channel_id", Long.toString(new Random().nextLong() & Long.MAX_VALUE));
				sp.edit().putString("user_id", userId).putString("channel_id", channelId).putBoolean("work", true).commit();
				l.onBind(0, userId, channelId);
			}
		}).start();
	}

	public static boolean isPushEnabled(Context c) {
		return prefs(c).getBoolean("work", false);
	}

	public static void resumeWork(Context c) {
		prefs(c).edit().putBoolean("work", prefs(c).contains("user_id")).commit();
	}
}
