package com.obtelor.android.project.readKids.tts;

/**
 * 朗读过程回调；onCompleted 的 errorcode 0 成功，1 失败
 */
public interface SynthesizerListener {
	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onCompleted(int errorcode);
}
