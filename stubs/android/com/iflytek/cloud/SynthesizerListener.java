// Stand-in for iFlytek's com.iflytek.cloud.SynthesizerListener, fed by SpeechSynthesizer from Android's TextToSpeech.
package com.iflytek.cloud;

public interface SynthesizerListener {
	void onSpeakBegin();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakPaused();

	void onSpeakResumed();

	void onSpeakProgress(int percent, int beginPos, int endPos);

	/** error is null on success */
	void onCompleted(SpeechError error);
}
