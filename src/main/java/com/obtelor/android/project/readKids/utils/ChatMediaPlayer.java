/*
 * Plays chat voice files one at a time on a single MediaPlayer and keeps the id and Listener of
 * the current clip in oldId and oldListener. Tapping the same id while it plays stops it, and
 * tapping another id switches to the new clip. reset() is the common stop path: completion,
 * errors, the screen-off broadcast and destory all lead to it, and it rewinds the player, notifies
 * the old listener, clears the id, restores the speaker icon and puts back the audio mode saved at
 * construction. The animation methods swap a speaker drawable on a TextView or ImageView, and
 * destory releases the player and unregisters the receiver the constructor registered.
 */
package com.obtelor.android.project.readKids.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.service.PreferencesManager;

import java.io.File;
import java.io.IOException;

/**
 * @desc 聊天界面所用播放类
 * 
 */
public class ChatMediaPlayer {
	private MediaPlayer mPlayer = null;

	/**
	 * -4 marks "nothing playing"; checkIsPlaying(-4) therefore returns true whenever the player is
	 * idle.
	 */
	private long oldId = -4;
	private Listener oldListener;

	private TextView textView;
	private ImageView imageView;
	private AudioManager audioManager;

	/**
	 * Audio mode in effect when this object was built; play overrides it from preferences, and
	 * reset restores it.
	 */
	private int    system_mode;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Turning the screen off stops playback through the same reset path as completion.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				reset();
			}
		}
	};

	public ChatMediaPlayer() {
		mPlayer = new MediaPlayer();
		audioManager = (AudioManager) BeemApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
		system_mode = audioManager.getMode();
		
		try {
			BeemApplication.getContext().registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the file does not exist, nothing happens and the listener receives no callback at all.
	 */
	public void play(final String filePath, final long newId, final Listener listener) {
		
	    LZL.i("newId:"+newId);
	    LZL.i("oldId:"+oldId);
		File file = new File(filePath);
		if (file.exists()) {
			try {
				// reset() already calls oldListener.onStop, so listener.onStop here is a further
				// call on top of that one.
				if (mPlayer.isPlaying() && oldId == newId) {// 正在播放，同一条，暂停
					LZL.i("正在播放，是同一条，暂停");
					reset();
					if(listener!=null)
					listener.onStop();
				} else if (mPlayer.isPlaying() && oldId != newId) {// 正在播放，停止上一条，播放下一条
					LZL.i("正在播放，停止上一条，播放下一条");
					if(oldListener!=null)
						oldListener.onStop();
					
					mPlayer.pause();
					play(filePath);
					 if(listener!=null)
						 listener.onPlaying();
					// oldId and oldListener are updated only after start succeeded; if play
					// throws, they keep the previous clip's values.
					oldId = newId;
					oldListener = listener;
				} else {// 没有正在播放，直接播放
					LZL.i("没有正在播放，直接播放");
					play(filePath);
					  if(listener!=null)
					listener.onPlaying();
					oldId = newId;
					oldListener = listener;
				}
			} catch (Exception e) {
			    e.printStackTrace();
			    reset();
			    // reset() in this catch has already notified oldListener, so listener is told only
			    // when it is a different object.
			    if(listener!=null && listener!=oldListener)
			    	listener.onStop();
			}

			// MediaPlayer keeps a single completion listener, and the later call below replaces
			// this one, so completion runs the handler that also notifies this call's listener.
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					reset();
				}
			});

			mPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					reset();
					return false;
				}
			});

			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					reset();
					 if(listener!=null)
					listener.onStop();
				}
			});
		}
	}

	/**
	 * reset() makes the player reusable from any state, and prepare() is synchronous, blocking the
	 * caller until the file is ready; any exception goes to the public play's catch.
	 */
	private void play(String filePath)
			throws IllegalArgumentException, SecurityException, IllegalStateException,
			IOException {
	    audioManager.setMode(PreferencesManager.getInstance().getAudioMode());
		mPlayer.reset();
		mPlayer.setDataSource(filePath);
		mPlayer.prepare();
		mPlayer.start();
	}

	/**
	 * Returns early without touching this.textView if an AnimationDrawable is already a compound
	 * drawable; otherwise it sets the animation as the left drawable after a 10 ms post on the
	 * current thread's looper.
	 */
	public void startAnimation(final TextView textView) {
		Drawable[] drawables = textView.getCompoundDrawables();
		for (int i = 0; i < drawables.length; i++) {
			Drawable drawable = drawables[i];
			if (drawable != null && drawable instanceof AnimationDrawable) {
				// an animation is already attached; leave it as it is
				AnimationDrawable animation = (AnimationDrawable) drawable;
				animation.isRunning();
				return;
			}
		}
		final AnimationDrawable sperkerAnimation = (AnimationDrawable) BeemApplication.getContext().getResources().getDrawable(R.drawable.voice_play_animation);
		if (sperkerAnimation != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					textView.setCompoundDrawablesWithIntrinsicBounds(sperkerAnimation,null, null, null);
					sperkerAnimation.start();
				}
			}, 10);
		}
		this.textView = textView;
	}

	/**
	 * Clears this.textView even when a different view is passed in.
	 */
	public void stopAnimation(TextView textView) {
		if (textView != null) {
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.speaker_03, 0, 0, 0);
			this.textView = null;
		}
	}

	public void stopAnimation(ImageView view) {
		if (view != null) {
			view.setBackgroundResource(R.drawable.speaker_03);
			this.imageView = null;
		}
	}

	/**
	 * The previously animated ImageView only has its background cleared, not reset to the speaker
	 * icon; reset() restores the icon only for the TextView.
	 */
	public void startAnimation(final ImageView imageView) {
		if (this.imageView != null) {
			this.imageView.setBackgroundDrawable(null);
		}
		final AnimationDrawable sperkerAnimation = (AnimationDrawable) BeemApplication.getContext().getResources().getDrawable(R.drawable.voice_play_animation);
		if (sperkerAnimation != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					imageView.setBackgroundDrawable(sperkerAnimation);
					sperkerAnimation.start();
				}
			}, 10);
		}
		this.imageView = imageView;
	}

	/**
	 * Once the player is released, this object cannot play again; the fields are cleared only if
	 * unregisterReceiver did not throw.
	 */
	public void destory() {
	    LZL.i("ChatMediaplayer "+"destory");
		reset();
		if (mPlayer != null)
			mPlayer.release();
		
		try {
			BeemApplication.getContext().unregisterReceiver(broadcastReceiver);
			oldListener = null;
			textView = null;
			imageView = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void reset() {
		LZL.i("ChatMediaplayer "+"reset");
        /*播放器复位*/
        if (mPlayer != null) {
    	    try {
    	    	mPlayer.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        /*监听器复位*/
        if(oldListener!=null)
            oldListener.onStop();
        /*id复位*/
		oldId = -4;
		/*动画图标复位*/
		stopAnimation(textView);
        /*手机播放模式复位恢复*/
		if(audioManager!=null){
		    // Also turns the speakerphone off, whatever its state was before playback.
		    audioManager.setMode(system_mode);
		    audioManager.setSpeakerphoneOn(false);
		}
	}

	/**
	 * Compares only with the last id given to play, which stays set until reset; it does not query
	 * mPlayer.
	 */
	public boolean checkIsPlaying(long checkId){
	    return checkId==oldId;
	}
	
	public interface Listener {
		public void onPlaying();

		public void onStop();
	}
}
