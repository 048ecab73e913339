// Stand-in for iFlytek's com.iflytek.cloud.SpeechError: carries Android TextToSpeech's error code.
package com.iflytek.cloud;

public class SpeechError extends Exception {

	public SpeechError(int code) {
		super("TextToSpeech error " + code);
	}
}
