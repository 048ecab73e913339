/*
 * Picks and drives one text speaker at a time. initSpeechSynthesizer stores the chosen mode and
 * builds the matching speaker, later calls speak, stop or change speed on it, and destorySpeaker
 * releases it.
 */
package com.obtelor.android.project.readKids.ui.controller;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.obtelor.android.project.readKids.service.PreferencesManager;
import com.obtelor.android.project.readKids.tts.InitListener;
import com.obtelor.android.project.readKids.tts.SynthesizerListener;
import com.obtelor.android.project.readKids.tts.SystemTextSpeaker;
import com.obtelor.android.project.readKids.tts.TextSpeaker;
import com.obtelor.android.project.readKids.tts.XunFeiTextSpeaker;

import java.util.Locale;

/**
 * 朗读界面的控制器：0 中文（讯飞），1 日语、2 英语（系统语音）；选过的语言记在设置里
 */
public class TextToSpeechActivityController extends BaseController {
	/**
	 * Preference key for the last chosen mode, read back by getDefaultSpeakerMode with 0 as the
	 * default.
	 */
	private static final String SPEAKER_MODE = "tts_speaker_mode";

	private TextSpeaker speaker;

	public TextToSpeechActivityController(Activity context) {
		super(context);
		XunFeiTextSpeaker.createUtility(context.getApplicationContext());
	}

	public int getDefaultSpeakerMode() {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(SPEAKER_MODE, 0);
	}

	public int getSpeakSpeed() {
		return PreferencesManager.getInstance().getTtsSpeakSpeed();
	}

	public void setSpeakSpeed(int value) {
		// Applies only to the current speaker; when none is built, the value is dropped.
		if (speaker != null) {
			speaker.setSpeakSpeed(value);
		}
	}

	public void initSpeechSynthesizer(InitListener initListener, int mode) {
		// The old speaker is released first so that only one stays alive. The mode is saved with
		// commit, which writes synchronously.
		destorySpeaker();
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(SPEAKER_MODE, mode).commit();
		if (mode == 0) {
			speaker = new XunFeiTextSpeaker(mContext, initListener);
		} else {
			// Any mode other than 0 and 1 falls back to English, for example 2.
			speaker = new SystemTextSpeaker(mContext, mode == 1 ? Locale.JAPANESE : Locale.ENGLISH, initListener);
		}
	}

	public boolean textToSpeech(String text, SynthesizerListener listener) {
		// Requires an earlier initSpeechSynthesizer, since speaker is used here without a null
		// check.
		return speaker.startSpeak(text, listener);
	}

	public void stopSpeak() {
		if (speaker != null) {
			speaker.stopSpeak();
		}
	}

	public void destorySpeaker() {
		if (speaker != null) {
			speaker.destory();
			speaker = null;
		}
	}
}
