/*
 * Wraps Android TextToSpeech for one fixed locale. The constructor starts the engine, and its init
 * callback reports 0 only when the engine started and the locale is supported, otherwise 1.
 * startSpeak drops queued speech, applies the speed and speaks; the engine's done and error
 * callbacks go to the listener from the latest startSpeak.
 */
package com.obtelor.android.project.readKids.tts;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * 系统语音合成，读日语、英语
 */
public class SystemTextSpeaker implements TextSpeaker {

	private final Locale locale;
	private TextToSpeech tts;
	private SynthesizerListener listener;
	/**
	 * 50 is the normal rate; see startSpeak.
	 */
	private int speed = 50;

	public SystemTextSpeaker(Context context, Locale locale, InitListener initListener) {
		this.locale = locale;
		init(context, initListener);
	}

	@Override
	public void init(Context context, final InitListener initListener) {
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				initListener.onInit(status == TextToSpeech.SUCCESS && tts.setLanguage(locale) >= TextToSpeech.LANG_AVAILABLE ? 0 : 1);
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				listener.onCompleted(0);
			}

			@Override
			public void onError(String utteranceId) {
				listener.onCompleted(1);
			}
		});
	}

	@Override
	public void setSpeakSpeed(int value) {
		speed = value;
	}

	@Override
	public int getSpeakSpeed() {
		return speed;
	}

	@Override
	public boolean startSpeak(String text, SynthesizerListener synthesizerListener) {
		listener = synthesizerListener;
		// The rate is speed/50: 50 gives 1.0, 100 gives 2.0, and 0 or below is raised to 1, which
		// gives 0.02.
		tts.setSpeechRate(Math.max(1, speed) / 50f);
		return tts.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(), "speak") == TextToSpeech.SUCCESS;
	}

	@Override
	public void stopSpeak() {
		tts.stop();
	}

	@Override
	public void destory() {
		tts.shutdown();
	}
}
