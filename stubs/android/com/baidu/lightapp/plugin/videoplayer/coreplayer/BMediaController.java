// Stand-in for the Baidu live player's controller bar: a play/pause button and a progress bar.
package com.baidu.lightapp.plugin.videoplayer.coreplayer;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class BMediaController extends LinearLayout {

	private final Button mPlay;
	private final SeekBar mProgress;
	private LivePlayerControl mPlayer;

	public BMediaController(Context context) {
		super(context);
		mPlay = new Button(context);
		mPlay.setText("播放");
		mPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) return;
				if (mPlayer.isPlaying()) mPlayer.pause();
				else mPlayer.play();
			}
		});
		mProgress = new SeekBar(context);
		mProgress.setEnabled(false);
		addView(mPlay);
		addView(mProgress, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setMediaPlayerControl(LivePlayerControl player) {
		mPlayer = player;
	}

	public void UpdateUI(LivePlayerControl.PLAYER_STATUS status) {
		mPlay.setText(status == LivePlayerControl.PLAYER_STATUS.PLAYER_PLAYING ? "暂停" : "播放");
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void setMax(int max) {
		mProgress.setMax(max);
	}

	public void setProgress(int position) {
		mProgress.setProgress(position);
	}
}
