/*
 * Speech engine contract: init reports through InitListener, speech through SynthesizerListener,
 * and destory ends the engine's use.
 */
package com.obtelor.android.project.readKids.tts;

import android.content.Context;

/**
 * 朗读引擎
 */
public interface TextSpeaker {
	void init(Context context, InitListener initListener);

	void setSpeakSpeed(int value);

	int getSpeakSpeed();

	/** 开始朗读成功返回 true，结果由 onCompleted 报告 */
	boolean startSpeak(String text, SynthesizerListener synthesizerListener);

	void stopSpeak();

	void destory();
}
