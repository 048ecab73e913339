// Stand-in for the Baidu live player's listener interface, called by the stand-in LivePlayerControl.
package com.baidu.lightapp.plugin.videoplayer.coreplayer;

public interface LivePlayerControllerListener {
	void onPlayStatusChanged(LivePlayerControl.PLAYER_STATUS status, int percent, int type);

	void onCacheStatusChanged(LivePlayerControl.CACHE_STATUS status);

	void onCachingUpdate(int percent);

	void onError(int errCode);

	void onDebugInfoUpdate(String debugInfo);

	void onDurationUpdate(int duration);

	void onPositionUpdate(int position);
}
