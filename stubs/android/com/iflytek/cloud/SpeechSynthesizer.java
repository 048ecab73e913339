// Stand-in for iFlytek's com.iflytek.cloud.SpeechSynthesizer: hands on to Android's TextToSpeech.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Speaks text through Android's TextToSpeech with the language fixed to Chinese. Of the
 * parameters, only speed, pitch, volume and stream type are read, at startSpeaking. Engine type
 * and voice name are stored but have no effect, unlike the iFlytek class, where the voice name
 * picks the speaker.
 */
public class SpeechSynthesizer {

	private final TextToSpeech mTts;
	private final Map<String, String> mParams = new HashMap<String, String>();
	private SynthesizerListener mListener;
	private int mLength;

	private SpeechSynthesizer(Context context, final InitListener l) {
		mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) mTts.setLanguage(Locale.CHINESE);
				if (l != null) l.onInit(status == TextToSpeech.SUCCESS ? 0 : 1);
			}
		});
		mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String id) {
				if (mListener != null) mListener.onSpeakBegin();
			}

			@Override
			public void onRangeStart(String id, int start, int end, int frame) {
				if (mListener != null && mLength > 0) mListener.onSpeakProgress(end * 100 / mLength, start, end);
			}

			@Override
			public void onDone(String id) {
				if (mListener != null) mListener.onCompleted(null);
			}

			@Override
			public void onError(String id) {
				onError(id, TextToSpeech.ERROR);
			}

			@Override
			public void onError(String id, int code) {
				if (mListener != null) mListener.onCompleted(new SpeechError(code));
			}
		});
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener l) {
		return new SpeechSynthesizer(context, l);
	}

	public boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	private int param(String key, int def) {
		try {
			return Integer.parseInt(mParams.get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 0 = started */
	public int startSpeaking(String text, SynthesizerListener l) {
		mListener = l;
		mLength = text.length();
		mTts.setSpeechRate(Math.max(1, param(SpeechConstant.SPEED, 50)) / 50f);
		mTts.setPitch(Math.max(1, param(SpeechConstant.PITCH, 50)) / 50f);
		Bundle b = new Bundle();
		b.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, param(SpeechConstant.VOLUME, 100) / 100f);
		b.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, param(SpeechConstant.STREAM_TYPE, 3));
		return mTts.speak(text, TextToSpeech.QUEUE_FLUSH, b, "speak") == TextToSpeech.SUCCESS ? 0 : 1;
	}

	public void stopSpeaking() {
		mTts.stop();
	}

	public void destroy() {
		mTts.shutdown();
	}
}
