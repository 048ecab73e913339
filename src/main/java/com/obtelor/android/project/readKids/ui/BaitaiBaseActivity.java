/*
 * Common base for the app's activities: it tracks each one with the application, keeps BeemService
 * started, and listens for exit, reconnect and network-change broadcasts while the activity is
 * resumed. Background work goes through addThread, which runs threadTaskHandler on a shared pool
 * of four threads. Results come back through sendMessage to a main-looper handler that calls
 * handlerMessage, so subclasses update views only on the UI thread. currentClassName is set in
 * onResume and read by every receiver, so broadcasts are handled by the resumed activity's name.
 * shutdownApplication and the exit broadcast end every resumed activity except the login screen.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.ui.fragment.LinkedManFragment;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaitaiBaseActivity extends FragmentActivity {
	/**
	 * Static and shared by all subclasses; onCreate points it at BeemService so onResume and
	 * shutdownApplication start and stop the same service.
	 */
	protected static final Intent SERVICE_INTENT = new Intent();

	public Activity context;// 当前对象

	/**
	 * Created in onCreate; sendMessage throws if called before then.
	 */
	protected InternalHandler myHandler;
	
	public SharedPreferences sharePreferences;

	/**
	 * One Toast kept per activity so repeated showToast calls replace the text rather than
	 * stacking messages; onPause cancels it.
	 */
	public Toast toast;

	private ExitActionListener exitActionListener = new ExitActionListener();
	private ReconnectListener startReconnectBC = new ReconnectListener();
	private NetStateReceiver netStateReceiver = new NetStateReceiver();
	
	private static final String EXIT_ACTION = "com.baiinish" + IBroadCastReceiver.AC_SUFFER;
	public static final String RECONNECTlISTENER_BC = "#^+=-@(d*_startReconnectBC"+ IBroadCastReceiver.AC_SUFFER;

	/**
	 * Null until the first onResume, so the receivers below can only read it after the activity
	 * has been resumed.
	 */
	private String currentClassName = null;
	
	private AlertDialog mNetDialog;
	/**
	 * Static so a single disconnection shows the dialog once across all activities; reset only
	 * when a connected broadcast arrives.
	 */
	private static boolean isFirstNetDisConnectShow = false; // 防止多次弹
	
	/**
	 * Shared by every activity: at most four tasks run at once, and further addThread calls wait
	 * in the queue.
	 */
	private final static ExecutorService threadPool = Executors
			.newFixedThreadPool(4);
	
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Paired with removeActivity in onDestroy so the application's list holds only live
		// activities.
		BeemApplication.getContext().addActivity(this);
		SERVICE_INTENT.setClass(this, BeemService.class);
		// Called before any setContentView, since window features must be requested first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		sharePreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Handler holds only a weak reference, so queued messages do not keep a finished activity
		// in memory.
		myHandler = new InternalHandler(this);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.startService(SERVICE_INTENT);
		currentClassName = getClass().getSimpleName();
		MobclickAgent.onResume(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
        // All three receivers are registered here and unregistered in onPause, so only the
        // activity in the foreground reacts to these broadcasts.
        registerReceiver(netStateReceiver, new IntentFilter(LinkedManFragment.AC_NET_CHANGED));
		
		registerReceiver(exitActionListener, new IntentFilter(EXIT_ACTION));
		registerReceiver(startReconnectBC, new IntentFilter(RECONNECTlISTENER_BC));
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (toast != null) {// 关闭toast,以免被残留信息
			toast.cancel();
		}
		MobclickAgent.onPause(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		if (netStateReceiver != null) {
			unregisterReceiver(netStateReceiver);
		}
		
		if (exitActionListener != null) {
			unregisterReceiver(exitActionListener);
		}
		if (startReconnectBC != null) {
			unregisterReceiver(startReconnectBC);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BeemApplication.getContext().removeActivity(this);
		LZL.i("%s has been finished", currentClassName);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void goBack(View v) {
		finish();
	}
	
	public void rightButtonClick(View v) {
	}

	public void shutdownApplication() {
		LZL.i("-->connection Runnable .....shutdownApplication()..");
		stopService(SERVICE_INTENT);// 停止服务
		BeemApplication.getContext().setConnected(false);
		BeemService.hasBeemLoginSuccessed = false;
		BeemService.isFromLogin = true;
		
		// The exit broadcast finishes each resumed activity except LoginActivity, as
		// ExitActionListener shows.
		sendFinishSelfBC();
	}
	
	protected void sendFinishSelfBC(){
		Intent exitIntent = new Intent();
		exitIntent.setAction(EXIT_ACTION);
		sendBroadcast(exitIntent);
	}
	
	public class ReconnectListener extends IBroadCastReceiver{
		public static final String  RECONNECTlISTENER_PARAMSKEY = "RECONNECT_PARAMS_KEY";
		public static final int reconnect_begin = 16;
		public static final int reconnect_finish = reconnect_begin+1;
		public static final int reconnect_ecxeption = -17;
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra falls back to -17, which matches neither 16 nor 17, so the broadcast
			// is ignored.
			int value = intent.getIntExtra(RECONNECTlISTENER_PARAMSKEY, reconnect_ecxeption);
			LZL.i(currentClassName+" >>> value = "+ value);
			if(value == reconnect_begin){
				// The class-name prefix check limits the reconnect toasts to chat screens; other
				// screens stay silent.
				if(currentClassName.startsWith(AC_Chat.class.getSimpleName())){//重连提示，只在聊天界面中显示
					showToast(getString(R.string.reconnecting));
				}
			}else if(value == reconnect_finish){
				if(currentClassName.startsWith(AC_Chat.class.getSimpleName())){
					showToast(getString(R.string.reconnect_success));
				}
				// Runs on every finish broadcast, in any activity, so subclasses can refresh after
				// reconnecting.
				reconnectSuccess();
			}
		}
	}
	
	protected void reconnectSuccess() {
	}
	
	
	/**
	 * 网络状态广播
	 */
	private class NetStateReceiver extends IBroadCastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if (action.equals(LinkedManFragment.AC_NET_CHANGED))
            {	
            	boolean isNetAvaiable = intent.getBooleanExtra(LinkedManFragment.AC_NET_PARAMS_KEY, false);
            	if(!isNetAvaiable){
            		// Only the first disconnect shows the dialog; later ones are skipped until the
            		// network comes back and clears the flag.
            		if (!isFirstNetDisConnectShow) {
            			isFirstNetDisConnectShow = true;
            			// The login and animation screens never show the network dialog.
            			if (!currentClassName.equals(LoginActivity.class.getSimpleName())
    							&& !currentClassName.equals(LoginAnim.class.getSimpleName())) {
    					if (mNetDialog == null) {
    						// Built lazily once per activity and reused on later disconnects.
    						mNetDialog = new AlertDialog.Builder(context).setMessage(R.string.error_network_a).create();
    					}
    					mNetDialog.show();
            			}
    				}
            	}else{
            		isFirstNetDisConnectShow = false;
            		if (mNetDialog != null && mNetDialog.isShowing()) {
						mNetDialog.dismiss();
					}
            	}
            }
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 隐藏软键盘
		try {
			// When nothing has focus, getCurrentFocus returns null and the call throws; the catch
			// ignores it so touch handling still reaches super.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {
		}

		return super.onTouchEvent(event);
	}


	public void showToast(int resStr) {
		showToast(getString(resStr));
	}

	public void showToast(String str) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), str,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(str);
		}
		toast.show();
	}
	
	/**
	 * 提交任务
	 * 
	 * @param taskID
	 */
	protected void addThread(Object... taskID) {
		// The task ids are passed as they are to threadTaskHandler on a pool thread, e.g.
		// addThread(0) runs threadTaskHandler(0).
		threadPool.execute(new MyRunnable(taskID));
	}

	/** 线程任务处理 */
	protected void threadTaskHandler(Object... params) throws Exception {
	}

	/** 消息处理 */
	protected void handlerMessage(Message msg) {
	}

	/**
	 * 发送消息
	 * 
	 * @param taskId
	 * @param obj
	 */
	protected void sendMessage(int taskId, Object obj) {
		// The task id becomes Message.what and obj its payload; the handler delivers it to
		// handlerMessage on the main thread.
		myHandler.obtainMessage(taskId, obj).sendToTarget();
	}

	/**
	 * Handler
	 */
	public static class InternalHandler extends Handler {
		// 使用弱引用避免Handler泄露
		private WeakReference<BaitaiBaseActivity> mHandler;

		public InternalHandler(BaitaiBaseActivity mActivty) {
			// Bound to the main looper so handlerMessage runs on the UI thread even when
			// sendMessage is called from a pool thread.
			super(Looper.getMainLooper());
			mHandler = new WeakReference<BaitaiBaseActivity>(mActivty);
		}

		@Override
		public void handleMessage(Message msg) {
			BaitaiBaseActivity mActivty = mHandler.get();
			// Once the activity has been collected, the message is dropped quietly.
			if (mActivty != null) {
				mActivty.handlerMessage(msg);
			}
		}

	}

	/**
	 * Runnable
	 */
	protected class MyRunnable implements Runnable {

		private Object[] objects;

		public MyRunnable(Object... objects) {
			this.objects = objects;
		}

		@Override
		public void run() {
			// An exception in a task is printed and goes no further, so the task sends no result
			// message.
			try {
				threadTaskHandler(objects);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class ExitActionListener extends IBroadCastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The login screen survives the exit broadcast so a new session can start there.
			if (!currentClassName.equals(LoginActivity.class
					.getSimpleName())) {
				finish();
			}
		}
	}
	
	

}
