// Stand-in for iFlytek's com.iflytek.cloud.SpeechConstant: the parameter names SpeechSynthesizer reads.
package com.iflytek.cloud;

public class SpeechConstant {
	public static final String ENGINE_TYPE = "engine_type";
	public static final String TYPE_CLOUD = "cloud";
	public static final String VOICE_NAME = "voice_name";
	/** 0-100, 50 = normal */
	public static final String SPEED = "speed";
	/** 0-100, 50 = normal */
	public static final String PITCH = "pitch";
	/** 0-100 */
	public static final String VOLUME = "volume";
	/** an AudioManager stream type */
	public static final String STREAM_TYPE = "stream_type";
}
