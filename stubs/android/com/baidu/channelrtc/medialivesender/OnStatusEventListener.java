// Stand-in for the Baidu channelrtc SDK's status listener (written from its callers in com.cms.iermu).
package com.baidu.channelrtc.medialivesender;

public interface OnStatusEventListener {
	/** 100 idle, 101 inited, 102 connected, 103 publishing, 104 waiting, 105 closed */
	void onStatusReport(int status);

	void onErrorReport(int errorno);
}
