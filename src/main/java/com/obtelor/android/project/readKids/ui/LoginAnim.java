/*
 * Shows progress while login runs, returning RESULT_OK once the account is authorized and
 * RESULT_CANCELED on error, disconnect or a cancelled update. In onStart it binds the service and
 * unbinds it in onStop. When the service connects, it registers connectionListner with
 * ConnectionManager and calls connect. From then on the listener callbacks drive the status text,
 * the cancel button and the result. An update callback can show an UpdateDialog, which may start a
 * download, reconnect or end with a cancel result.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.service.APKDownloadService;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.view.UpdateDialog;

/**
 * Activity showed after clicking login button, plays an animation indicating
 * the logging process. There are some possible result of this Activity,
 * note that Authorized state AKA login success is the only possible success result
 * <ul>
 * <li>{@code Activity#RESULT_OK} Authorized successfully</li>
 * <li>{@code Activity#RESULT_CANCELED} Login failed, disconnected or update cancelled</li>
 * </ul>
 */
public class LoginAnim extends BaitaiBaseActivity {

	private final ServiceConnection mServConn = new LoginServiceConnection();

	/**
	 * Holds what bindService returned, so onStop unbinds only when the bind succeeded and onStart
	 * does not bind twice.
	 */
	private boolean mBinded;

	private TextView mLoginState;

	private Button mCancelBt;

	private Bitmap view_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_anim);
		RelativeLayout rl_loginAnim_view = (RelativeLayout) findViewById(R.id.rl_loginAnim_view);

		view_bg = BitmapFactory.decodeResource(getResources(), R.drawable.interim_background);
		rl_loginAnim_view.setBackgroundDrawable(new BitmapDrawable(view_bg));

		mLoginState = (TextView) findViewById(R.id.loginanim_status_text);
		mLoginState.setText(R.string.loganim_connecting);

		mCancelBt = (Button) findViewById(R.id.loginanim_cancel_button);
		mCancelBt.setOnClickListener(new ClickListener());

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Closes an update dialog still open from an earlier start before connecting again.
		if( dialog != null && dialog.isShowing() )
		{
			dialog.dismiss();
			dialog = null;
		}
		// Set before binding, so it is already in place when onServiceConnected calls connect.
		ConnectionManager.getInstance().setIsContinue(false);
		if (!mBinded) {
			mBinded = bindService(BaitaiBaseActivity.SERVICE_INTENT, mServConn, BIND_AUTO_CREATE );
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mBinded) {
			unbindService(mServConn);
			mBinded = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 登录过程中屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming back keeps the user here until a listener callback finishes the activity.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == mCancelBt) {
				LZL.d("+++ 取消登录操作 ++++ ");
				final ConnectionManager connectionManager = ConnectionManager.getInstance();
				// Asks ConnectionManager to cancel. The button is disabled in onCancelled, not
				// here.
				connectionManager.cancel();
			}
		}

	}

	private class LoginServiceConnection implements ServiceConnection {

		public LoginServiceConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			final ConnectionManager connectionManager = ConnectionManager.getInstance();
			// The listener is added on every service connection and removed only in onDestroy.
			connectionManager.addListener(connectionListner);
			connectionManager.connect();
		}


		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (view_bg != null) {
			view_bg.recycle();
			view_bg = null;
		}

		// Removes the listener that onServiceConnected registered.
		ConnectionManager.getInstance().removeListener(connectionListner);
	}

	private UpdateDialog dialog;

	private ConnectionManager.ConnectionListener connectionListner = new ConnectionManager.ConnectionListener() {

		@Override
		public void onPreConnect() {

		}

		@Override
		public void onConnected() {
			if (mLoginState != null)
				mLoginState.setText(R.string.loganim_authenticating);
		}

		@Override
		public void onAuthorized() {

			// Disables cancel once authorized, so a late tap cannot cancel a login that already
			// succeeded.
			if (mCancelBt != null) {
				mCancelBt.setEnabled(false);
				mCancelBt.setClickable(false);
				mCancelBt.setFocusable(false);
			}

			if (mLoginState != null) {
				mLoginState.setText(R.string.loganim_login_success);
			}

			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onError(String errorMessage) {
			// Clears the stored self JID before LoginActivity gets the error result.
			AccountManager.getInstance().setSelfJID("");

			if (mLoginState != null) {
				mLoginState.setText(R.string.loganim_login_failed);
			}

			Intent i = new Intent();
			// LoginActivity reads this "message" extra and shows it in a toast, falling back to a
			// generic error when it is empty.
			i.putExtra("message", errorMessage);
			setResult(RESULT_CANCELED, i);
			finish();

		}


		@Override
		public void onCancelled() {
			// Disconnects and disables cancel but neither sets a result nor finishes here.
			ConnectionManager.getInstance().disconnect();

			if (mCancelBt != null) {
				mCancelBt.setEnabled(false);
				mCancelBt.setClickable(false);
				mCancelBt.setFocusable(false);
			}
		}


		@Override
		public void onDisconnect() {
			// LoginActivity gets a cancel result with no data, so it shows no toast.
			shutdownApplication(); // 需要关闭系统
			setResult(RESULT_CANCELED);
			finish();
		}

		@Override
		public void onUpdate() {
			dialog = new UpdateDialog(LoginAnim.this, new UpdateDialog.DialogCanceledListener() {
				@Override
				public void onCancelled(UpdateDialog.UpdateStatus updateStatus) {
					// Update starts the APK download from the stored update URL and stops the
					// app's activities; ingore connects again; cancel ends like a disconnect.
					if (updateStatus == UpdateDialog.UpdateStatus.update) {
						Intent intent = APKDownloadService.createIntent(context,
								SharePreferenceParamsManager.getInstance().getUpdateURL());
						startService(intent);
						BeemApplication.getContext().stopActivitys();
					} else if (updateStatus == UpdateDialog.UpdateStatus.ingore) {
						//暂不更新,继续连接
						ConnectionManager.getInstance().connect();
					} else if (updateStatus == UpdateDialog.UpdateStatus.cancel) {
						shutdownApplication(); // 需要关闭系统
						setResult(RESULT_CANCELED);
						finish();
					}
				}
			});
			dialog.show();
		}
	};
}
