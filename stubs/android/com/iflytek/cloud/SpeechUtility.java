// Stand-in for iFlytek's com.iflytek.cloud.SpeechUtility: speech goes through Android's TextToSpeech, which needs no appid.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
