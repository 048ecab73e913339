// Stand-in for the Baidu live player control: takes the play URL and reports the player states (no decoding).
package com.baidu.lightapp.plugin.videoplayer.coreplayer;

public class LivePlayerControl {

	public enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PLAYING, PLAYER_PAUSED
	}

	public enum CACHE_STATUS {
		CACHE_START, CACHE_END
	}

	private LivePlayerControllerListener mListener;
	private PLAYER_STATUS mStatus = PLAYER_STATUS.PLAYER_IDLE;
	private String mPath;

	public void setControllerListener(LivePlayerControllerListener l) {
		mListener = l;
	}

	public void setVideoPath(String path) {
		mPath = path;
	}

	private void report(PLAYER_STATUS status) {
		mStatus = status;
		if (mListener != null) mListener.onPlayStatusChanged(status, 0, 0);
	}

	public void start() {
		if (mPath == null || mPath.length() == 0) {
			if (mListener != null) mListener.onError(-1);
			return;
		}
		report(PLAYER_STATUS.PLAYER_PREPARING);
		if (mListener != null) {
			mListener.onCacheStatusChanged(CACHE_STATUS.CACHE_START);
			mListener.onCachingUpdate(100);
			mListener.onCacheStatusChanged(CACHE_STATUS.CACHE_END);
		}
		report(PLAYER_STATUS.PLAYER_PLAYING);
	}

	public void play() {
		if (mStatus == PLAYER_STATUS.PLAYER_PAUSED) report(PLAYER_STATUS.PLAYER_PLAYING);
		else if (mStatus == PLAYER_STATUS.PLAYER_IDLE) start();
	}

	public void pause() {
		if (mStatus == PLAYER_STATUS.PLAYER_PLAYING) report(PLAYER_STATUS.PLAYER_PAUSED);
	}

	public boolean isPlaying() {
		return mStatus == PLAYER_STATUS.PLAYER_PLAYING;
	}

	public void close() {
		if (mStatus != PLAYER_STATUS.PLAYER_IDLE) report(PLAYER_STATUS.PLAYER_IDLE);
	}

	public void exit() {
		mListener = null;
	}
}
