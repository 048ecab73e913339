// Stand-in for the Baidu channelrtc SDK's LiveNativeSender: only its command-result callback type.
package com.baidu.channelrtc.medialivesender;

public class LiveNativeSender {
	public interface OnCommandResultListener {
		/** Called on an SDK thread; userData is the device's JSON reply. */
		void onCommandCallback(int resStatus, String userData, String errInfo);
	}
}
