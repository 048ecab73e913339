/*
 * Lazily created singleton that reads and writes the app's default SharedPreferences. Each getter
 * returns a fixed default when its key is unset, and each setter commits synchronously.
 */
package com.obtelor.android.project.readKids.service;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.obtelor.android.project.readKids.BeemApplication;

/**
 * Singleton over the default SharedPreferences for the user's own settings: chat draft, privacy,
 * speech speed, last ad number and voice playback mode.
 */
public class PreferencesManager {

	private static final String LAST_CHAT_PEOPLE = "last_chat_people";
	private static final String LAST_CHAT_CONTENT = "last_chat_content";
	private static final String PRIVACY = "privacy_setting";
	private static final String TTS_SPEED = "tts_speak_speed";
	private static final String ADS_ID = "advertisement_id";
	private static final String AUDIO_MODE = "audio_mode";

	/**
	 * Created on the first getInstance call; that method is synchronized, so all threads get the
	 * same instance.
	 */
	private static PreferencesManager instance;
	private SharedPreferences sp;

	private PreferencesManager() {
		// Uses the application context, so holding the instance in a static field keeps no
		// activity alive.
		sp = PreferenceManager.getDefaultSharedPreferences(BeemApplication.getContext());
	}

	public static synchronized PreferencesManager getInstance() {
		if (instance == null) {
			instance = new PreferencesManager();
		}
		return instance;
	}

	public String getLastChatPeople() {
		// Empty string when no draft has been saved.
		return sp.getString(LAST_CHAT_PEOPLE, "");
	}

	public String getLastChatContent() {
		return sp.getString(LAST_CHAT_CONTENT, "");
	}

	/** One draft is kept, with the JID of its chat. */
	public void setLastChatContent(String jid, String content) {
		// Both keys are written in one commit, so a draft and its JID change together; a new draft
		// replaces the old one, whatever its chat.
		sp.edit().putString(LAST_CHAT_PEOPLE, jid).putString(LAST_CHAT_CONTENT, content).commit();
	}

	/** "0" visible (default), "1" hidden. */
	public String getPrivacySetting() {
		return sp.getString(PRIVACY, "0");
	}

	public void setPrivacySetting(String privacy) {
		sp.edit().putString(PRIVACY, privacy).commit();
	}

	public int getTtsSpeakSpeed() {
		// 50 when never set.
		return sp.getInt(TTS_SPEED, 50);
	}

	public void setTtsSpeakSpeed(int speed) {
		sp.edit().putInt(TTS_SPEED, speed).commit();
	}

	public String getAdvertisementId() {
		return sp.getString(ADS_ID, "");
	}

	public void setAdvertisementId(String adsno) {
		sp.edit().putString(ADS_ID, adsno).commit();
	}

	public int getAudioMode() {
		// Defaults to AudioManager.MODE_NORMAL.
		return sp.getInt(AUDIO_MODE, AudioManager.MODE_NORMAL);
	}

	public void setAudioMode(int mode) {
		sp.edit().putInt(AUDIO_MODE, mode).commit();
	}
}
