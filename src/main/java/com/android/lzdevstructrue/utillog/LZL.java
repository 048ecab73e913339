/*
 * Logs under one shared tag with printf-style formatting. DEBUG silences v, d and i, while w and
 * both e overloads always log.
 */
package com.android.lzdevstructrue.utillog;

import android.util.Log;

/**
 * printf 风格的日志
 */
public class LZL {
	public static String TAG = "LZL";
	public static boolean DEBUG = true;

	private static String format(String msg, Object... args) {
		if (msg == null) {
			return "null";
		}
		if (args == null || args.length == 0) {
			return msg;
		}
		try {
			// A format string that does not match its arguments makes String.format throw, and the
			// raw message is logged instead.
			return String.format(msg, args);
		} catch (Exception e) {
			return msg;
		}
	}

	public static void v(String msg, Object... args) {
		if (DEBUG) Log.v(TAG, format(msg, args));
	}

	public static void d(String msg, Object... args) {
		if (DEBUG) Log.d(TAG, format(msg, args));
	}

	public static void i(String msg, Object... args) {
		if (DEBUG) Log.i(TAG, format(msg, args));
	}

	public static void w(String msg, Object... args) {
		Log.w(TAG, format(msg, args));
	}

	public static void e(String msg, Object... args) {
		Log.e(TAG, format(msg, args));
	}

	public static void e(Throwable e) {
		Log.e(TAG, "", e);
	}
}
