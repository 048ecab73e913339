/*
 * Plays a cloud video identified by a shareid and uk pair in a full-screen window. onCreate takes
 * the pair from the launching intent or from saved state, attaches a GL render view and a
 * BMediaController to the layout, and starts a worker thread that asks pcs.getLivePlayAddr for a
 * play address. The url in the JSON reply is handed back to the main thread through a Handler,
 * which sets it on the LivePlayerControl and starts playback unless the activity has already been
 * destroyed. Player callbacks update the controller bar directly or post messages to mUIHandler,
 * and a short tap toggles the bar.
 */
package com.obtelor.android.project.readKids.yunvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.lzdevstructrue.utillog.LZL;
import com.baidu.android.glview.GL2RenderJNIView;
import com.baidu.lightapp.plugin.videoplayer.coreplayer.BMediaController;
import com.baidu.lightapp.plugin.videoplayer.coreplayer.LivePlayerControl;
import com.baidu.lightapp.plugin.videoplayer.coreplayer.LivePlayerControllerListener;
import com.obtelor.android.project.hajy.R;
import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.baidu.pcsErr;

import org.json.JSONObject;

public class YunVideoPlayActivity extends Activity implements View.OnClickListener, LivePlayerControllerListener {

	private static final String TAG = "PlayActivity";
	private LinearLayout mCtrlHolder = null;
	private BMediaController mControllerBar = null;
	private LivePlayerControl playerctrl = null;
	/**
	 * Last status reported by onPlayStatusChanged; mUIHandler reads it when handling
	 * MSG_PLAYER_STATUS_CHANGED.
	 */
	private LivePlayerControl.PLAYER_STATUS mCurPlayerStatus = LivePlayerControl.PLAYER_STATUS.PLAYER_IDLE;
	private int mCurrentPosition = 0;
	private int SCREEN_WITH;
	private boolean isSource = false;
	private boolean enableRoom = true;
	GL2RenderJNIView mView;
	private LinearLayout videodisplay; 
	private long lastTouchTime;
	
	/**
	 * Empty until the worker thread parses an address; onResume uses the empty value to skip play
	 * before any address exists.
	 */
	private String m_strPlayUrl = "";
	/**
	 * Set in onDestroy so that a reply arriving after the activity is gone does not start the
	 * player.
	 */
	private boolean mDestroyed = false;
	private String shareid = "";
	private String uk = "";


	final private static int MSG_PLAYER_STATUS_CHANGED = 3;
	final private static int MSG_PLAY_TASK = 2;
	private final static int MSG_UPDATE_CURRPOSITION = 4;
	private final static int MSG_CACHE_STATUS_CHANGED = 5;
	private final static int MSG_UPDATE_CACHE_PROGRESS = 6;
	private final static int MSG_TOTAL_CACHE_PROGRESS = 7;
	private final static int MSG_UPDATE_DURATION = 8;
	private final static int CONTROLLER_SEEKTO = 109;
	private LivePlayerControl.CACHE_STATUS mCacheStatus;

	/**
	 * Acts on the status, cache-status and cache-progress messages; any other what code passes
	 * through the switch untouched.
	 */
	private final Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLAYER_STATUS_CHANGED: {

				Log.e(TAG,"playStatus: " + String.valueOf(mCurPlayerStatus));
				if (mUIHandler != null) {
					if (mCurPlayerStatus == LivePlayerControl.PLAYER_STATUS.PLAYER_IDLE) {
					}

					if (mControllerBar != null) {
						// Refreshes the bar from mCurPlayerStatus as it is when the message is
						// handled, which may be newer than the status carried in msg.obj.
						mControllerBar.UpdateUI(mCurPlayerStatus);
					}
				}

			}
			break;
			case MSG_CACHE_STATUS_CHANGED: {
				if (mCacheStatus == LivePlayerControl.CACHE_STATUS.CACHE_START) {
					System.out.println(" PlayAcitvity::  start cache  ");
				} else if (mCacheStatus == LivePlayerControl.CACHE_STATUS.CACHE_END) {
					System.out.println(" PlayAcitvity::  end cache  ");
				}
			}
			break;
			case MSG_UPDATE_CACHE_PROGRESS: {
				System.out.println("PlayAcitvity:: update cache progress " + msg.arg1);
				// Logs every progress value short of 100, for example 40, and stays quiet once
				// caching reports 100.
				if (msg.arg1 != 100) {
					Log.e(TAG,"msg.arg : " + msg.arg1);
				}
			}
			break;

			}

		}

	};

	static {

		// Loaded when the class is initialised, before onCreate runs; if any library is missing,
		// loading throws UnsatisfiedLinkError and the activity cannot start.
		System.loadLibrary("audioels");
		System.loadLibrary("gl2jni");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("liveplayer");

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.yunvideo_activity);
		
		// A fresh launch reads the pair from the intent extras set by createIntent; a recreated
		// activity reads the copies written in onSaveInstanceState.
		if (savedInstanceState == null) {
			shareid = getIntent().getStringExtra("shareid");
			uk = getIntent().getStringExtra("uk");
		}else{
			shareid = savedInstanceState.getString("shareid");
			uk = savedInstanceState.getString("uk");
		}

		// 控制栏显示窗口
		mCtrlHolder = (LinearLayout) findViewById(R.id.controller_holder);
		videodisplay = (LinearLayout) findViewById(R.id.videodisplay);
		// 初始化播放控制器
		playerctrl = new LivePlayerControl();
		// 播放窗口
		mView = new GL2RenderJNIView(getApplication());
		videodisplay.addView(mView);
		// 控制器
		mControllerBar = new BMediaController(this);
		mCtrlHolder.addView(mControllerBar);
		mControllerBar.setMediaPlayerControl(playerctrl);
		playerctrl.setControllerListener(this);
		// 取得播放地址后在主线程开始播放
		Handler h = new Handler() {
			public void handleMessage(Message msg) {
				if(m_strPlayUrl != null && !mDestroyed){
					playerctrl.setVideoPath(m_strPlayUrl);
					playerctrl.start();
				}
			}
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				pcsErr pcsErr = new pcsErr(-1, "");
				// The pair is sent as one string, shareid then uk joined by a comma.
				String ret = pcs.getLivePlayAddr("-1", shareid+","+uk, pcsErr);
				try {
					// An unparsable reply or a missing url key throws here; the exception is only
					// printed, so no address is set and playback does not start.
					JSONObject retMsg = new JSONObject(ret);
					m_strPlayUrl = retMsg.getString("url");
					Log.d("playdev", "url is "+m_strPlayUrl);
					h.sendMessage(h.obtainMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Keeps the pair so that a recreated activity can fetch the same address again.
		outState.putString("shareid", shareid);
		outState.putString("uk", uk);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		savedInstanceState.putString("shareid", shareid);
		savedInstanceState.putString("uk", uk);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("PlayAcitvity::onPause ");
		playerctrl.pause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("PlayAcitvity::onResume ");
		// Resumes only when an address is known and the player is not playing, as after onPause;
		// the first start is left to the handler created in onCreate.
		if(!TextUtils.isEmpty(m_strPlayUrl) && !playerctrl.isPlaying()) playerctrl.play();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("PlayAcitvity::onDestroy ");
		// Flagged before the player is closed so that the handler ignores a late reply from the
		// worker thread.
		mDestroyed = true;
		playerctrl.close();
		playerctrl.exit();

	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("PlayAcitvity::onStop ");
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPlayStatusChanged(LivePlayerControl.PLAYER_STATUS status, int percent, int type) {

		// The bar is updated at once here, and again when mUIHandler processes the posted message.
		mControllerBar.UpdateUI(status);
		mCurPlayerStatus = status;
		if (mUIHandler != null) {
			Message msg = new Message();
			msg.what = MSG_PLAYER_STATUS_CHANGED;
			msg.obj = status;
			mUIHandler.sendMessage(msg);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // While enabled, every touch is forwarded to the GL view before tap detection runs.
	    if (enableRoom) {
	    	mView.onTouchEvent(event);
		}
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	    	lastTouchTime = System.currentTimeMillis();
	      break;
	    case MotionEvent.ACTION_UP:
	        // 短按切换控制栏的显示
	        if (System.currentTimeMillis() - lastTouchTime < 250) {
	    		if (mControllerBar.getVisibility() != View.VISIBLE) {
	    			mControllerBar.show();
				}else{
					mControllerBar.hide();
				}
			}
	      break;
	    default:
	      break;
	    }
	    return false;
	  }

	public void setRoomable(boolean enable){
		enableRoom = enable;
	}


	@Override
	public void onCacheStatusChanged(LivePlayerControl.CACHE_STATUS status) {
		mCacheStatus = status;
		if (mUIHandler != null) {
			Message msg = new Message();
			msg.what = MSG_CACHE_STATUS_CHANGED;
			msg.obj = status;
			mUIHandler.sendMessage(msg);
		}
	}

	@Override
	public void onCachingUpdate(int percent) {
		Log.e(TAG,"cache: " + percent);
		if (mUIHandler != null) {
			Message msg = new Message();
			msg.what = MSG_UPDATE_CACHE_PROGRESS;
			msg.arg1 = percent;
			mUIHandler.sendMessage(msg);
		}
	}


	@Override
	public void onError(int errCode) {
		LZL.e("Error : " + errCode);
	}

	@Override
	public void onDebugInfoUpdate(String debugInfo) {
	}

	@Override
	public void onDurationUpdate(int duration) {
		mControllerBar.setMax(duration);
	} 

	@Override
	public void onPositionUpdate(int position) {
		mControllerBar.setProgress(position);
	}
	
	/**
	 * Builds the launch intent with the two extras that onCreate reads when there is no saved
	 * state.
	 */
	public static Intent createIntent(Context context, String shareid, String uk) {
		
		Intent intent = new Intent(context, YunVideoPlayActivity.class);
		intent.putExtra("shareid", shareid);
		intent.putExtra("uk", uk);
		
		return intent;
	}
}
