/*
 * Puts the iFlytek speech synthesizer behind the TextSpeaker interface. The constructor creates
 * the synthesizer and applies fixed cloud-engine parameters plus the speed stored in
 * PreferencesManager. startSpeak turns the SDK's completion callback into a 0 or 1 code. Speed
 * changes go both to the live synthesizer and to preferences. The static createUtility sets up the
 * SDK from manifest meta-data and is called separately from any instance.
 */
package com.obtelor.android.project.readKids.tts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.service.PreferencesManager;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;

/**
 * 讯飞语音合成
 */
public class XunFeiTextSpeaker implements TextSpeaker {

    /**
     * Set by init, which the constructor always calls. Only setSpeakSpeed checks it for null.
     */
    private SpeechSynthesizer speechSynthesizer;

    public XunFeiTextSpeaker(Context context, final InitListener initListener) {
        init(context, initListener);
    }

    @Override
    public void init(Context context, final InitListener initListener) {
        // The SDK's init code is passed to the caller's listener unchanged. setParam runs right
        // after creation without waiting for onInit.
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(context, new com.iflytek.cloud.InitListener() {

            @Override
            public void onInit(int code) {

                initListener.onInit(code);

            }
        });

        setParam();
    }

    private void setParam(){

        speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
        // Speed is read from preferences, so a value saved through setSpeakSpeed also applies to
        // speakers created later.
        speechSynthesizer.setParameter(SpeechConstant.SPEED, String.valueOf(getSpeakSpeed()));
        speechSynthesizer.setParameter(SpeechConstant.PITCH, "50");
        speechSynthesizer.setParameter(SpeechConstant.VOLUME, "50");
        speechSynthesizer.setParameter(SpeechConstant.STREAM_TYPE, "3");

    }

    @Override
    public void setSpeakSpeed(int value) {
        // The preference is saved even when no synthesizer exists yet, so the value still applies
        // at the next init.
        if (speechSynthesizer != null) {
            speechSynthesizer.setParameter(SpeechConstant.SPEED, String.valueOf(value));
        }
        PreferencesManager.getInstance().setTtsSpeakSpeed(value);
    }

    @Override
    public boolean startSpeak(String text, final SynthesizerListener synthesizerListener) {
         int code = speechSynthesizer.startSpeaking(text, new com.iflytek.cloud.SynthesizerListener() {
            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {

            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakBegin() {
            }

            @Override
            public void onCompleted(SpeechError error) {

                // A null SpeechError maps to 0 and any error maps to 1. The other SDK callbacks
                // are ignored.
                if (error == null) {
                    synthesizerListener.onCompleted(0);
                } else {
                    synthesizerListener.onCompleted(1);
                }

            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

            }
        });
        // true only means the SDK accepted the start request with code 0. The result of speaking
        // arrives later through onCompleted.
        return code == 0;
    }

    @Override
    public void stopSpeak() {
        speechSynthesizer.stopSpeaking();
    }

    @Override
    public void destory() {
        speechSynthesizer.destroy();
    }

    public static void createUtility(Context context){
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // The meta-data key name itself comes from a string resource, and its value is
            // prefixed with "appid=" for the SDK.
            String value = appInfo.metaData.getString(context.getString(R.string.xunfei_tts_api_key));
            SpeechUtility.createUtility(context, "appid=" + value);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the trace is printed and the SDK utility is not
            // created.
            e.printStackTrace();
        }
    }

    @Override
    public int getSpeakSpeed() {
        return PreferencesManager.getInstance().getTtsSpeakSpeed();
    }
}
