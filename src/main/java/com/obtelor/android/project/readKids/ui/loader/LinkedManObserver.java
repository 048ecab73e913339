/*
 * Lists the actions that make a recent-conversation loader reload; the extras they carry are
 * ignored here.
 */
package com.obtelor.android.project.readKids.ui.loader;

import android.support.v4.content.Loader;

/**
 * 最近会话列表的变化广播；注册在给定的Loader上，任一广播都让它重新加载。
 */
public class LinkedManObserver extends LoaderObserver {
	/* 收到新消息，extra MsgID */
	public static final String AC_NEW_MESSAGE = "L%^M@_AC_NEW_MESSAGE" + AC_SUFFER;
	/* 删除一个会话，extra FromJID */
	public static final String AC_DELETE_ONE = "L%^M@_AC_DELETE_ONE" + AC_SUFFER;
	public static final String AC_DELETE_ALL = "L%^M@_AC_DELETE_ALL" + AC_SUFFER;
	/**
	 * AC_REFRESH is sent by AssociatedMessagesLoader after it marks messages read.
	 */
	public static final String AC_REFRESH = "L%^M@_AC_REFRESH" + AC_SUFFER;
	/* 会话未读清零，extra FromJID */
	public static final String AC_UNREAD_ZERO = "L%^M@_AC_UNREAD_ZERO" + AC_SUFFER;
	/* 会话的最后一条消息，extra MsgID */
	public static final String AC_LASTMESSAGE = "L%^M@_AC_LASTMESSAGE" + AC_SUFFER;
	/* 头像更新，extra FromJID */
	public static final String AC_NEW_AVATAR = "L%^M@_AC_NEW_AVATAR" + AC_SUFFER;
	/* 关联账号新消息 */
	public static final String AC_NEW_ASSOCIATE_MSG = "L%^M@_AC_NEW_ASSOCIATE_MSG" + AC_SUFFER;

	public LinkedManObserver(Loader<?> loader) {
		// All eight actions are registered at once, and each has the same effect.
		super(loader, AC_NEW_MESSAGE, AC_DELETE_ONE, AC_DELETE_ALL, AC_REFRESH, AC_UNREAD_ZERO,
				AC_LASTMESSAGE, AC_NEW_AVATAR, AC_NEW_ASSOCIATE_MSG);
	}
}
