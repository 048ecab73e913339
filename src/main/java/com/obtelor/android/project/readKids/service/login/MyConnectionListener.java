/*
 * Reacts to XMPP connection events by clearing the application's connected flag on every close. On
 * an error close it does one of two things: if the server reports a "conflict" stream error, it
 * clears the stored login and sends the user back to the login screen; otherwise, if a login has
 * already succeeded, it asks ConnectionManager to reconnect. Account data lives in AccountManager,
 * and this listener changes it only in the conflict case.
 */
package com.obtelor.android.project.readKids.service.login;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.utils.UploadManager;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

/**
 * 定义XMPP连接监听器，在此处理连接断开等异常情况
 */
public class MyConnectionListener implements ConnectionListener {
	/**
	 * Application context captured at construction and used for system services and for starting
	 * the login activity from outside any activity, which is why the intent needs
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context mContext;

	public MyConnectionListener() {
		mContext = BeemApplication.getContext();
	}

	@Override
	public void connectionClosed() {
		LZL.i("ConnectionManager.connectionClosed-->断开连接了断开连接了-----");
		// A normal close only clears the connected flag; no reconnect is attempted here.
		resetApplication();
	}

	@Override
	public void connectionClosedOnError(Exception exception) {
		LZL.i("ConnectionManager.connectionClosedOnError-->" + exception.toString());
		// The flag is cleared before the error is inspected, so both the conflict path and the
		// reconnect path start from a disconnected state.
		resetApplication();
		if (exception instanceof XMPPException) {
			XMPPException xmppEx = (XMPPException) exception;
			StreamError error = xmppEx.getStreamError();
			if (error != null) {
				String reason = error.getCode();
				if ("conflict".equals(reason)) {
					LZL.i(" your account has been logined in other device-->" + reason);
					//通知账号冲突，被踢
					String pwd = AccountManager.getInstance().getLoginPWD();
					AccountManager.getInstance().setLoginPWD("");
					AccountManager.getInstance().setLoginPWDBAK(pwd);
					AccountManager.getInstance().setSelfJID("");
					// Pending notifications and uploads are cancelled and open activities stopped
					// before the login screen is started on top.
					NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.cancelAll();
					UploadManager.getInstance().cancelAll();
					BeemApplication.getContext().stopActivitys();
					Intent backToLoginIntent = new Intent(mContext, LoginActivity.class);
					backToLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// These extras tell LoginActivity why it was opened: the conflict marker 4097
					// and the resource id of the message, passed as an int rather than as text.
					backToLoginIntent.putExtra("account_confict_key", 4097);
					backToLoginIntent.putExtra("ERROR_MSG", R.string.string_conflict_info);
					mContext.startActivity(backToLoginIntent);
					// Returning here skips the reconnect below, so a session taken over elsewhere
					// is not reopened.
					return;
				}
			}

		}
		// Reconnects only after a successful login has been recorded; an error before that just
		// leaves the disconnected flag set.
		if (BeemService.hasBeemLoginSuccessed) {
			LZL.i(" ConnectionManager.connectionClosedOnError, reconnection start......");
			ConnectionManager.getInstance().reconnect();
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionFailed(Exception exception) {
	}

	@Override
	public void reconnectionSuccessful() {
		LZL.i("<--ConnectionManager.reconnectionSuccessful-->");
	}

	private void resetApplication() {
		BeemApplication.getContext().setConnected(false);
	}
}
