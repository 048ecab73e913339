/*
 * A tappable switch that flips call audio between loudspeaker and earpiece by changing the system
 * AudioManager mode. A click passes a one-second debounce and a visibility check, then toggleMode
 * reads the current mode through isHandsfreeMode, switches it, refreshes the label, icon and top
 * tip through show, and saves the resulting mode in preferences. The AudioManager mode is the only
 * state consulted: MODE_NORMAL counts as loudspeaker and any other mode as earpiece, so a mode
 * changed elsewhere shows up the next time showView or showToast runs.
 */
package com.obtelor.android.project.readKids.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.service.PreferencesManager;

/**
 * 语音通话扬声器显示视图
 */
public class AudioModeView extends LinearLayout{
    
    private Context mContext;
    
    private TextView tv_audiomode;
    private ImageView iv_audiomode;
    
    private Toast toast;
    
    private long lastClickTime;
    
    private AudioManager audioManager;
    
    public AudioModeView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        LayoutInflater inflater=LayoutInflater.from(mContext);
        // Inflated without a parent, so the layout root's own params are not applied; this
        // inflated view is the single child added below and is what receives the clicks.
        View view = inflater.inflate(R.layout.aio_speaker_switch, null);
        tv_audiomode = (TextView) view.findViewById(R.id.tv_audiomode);
        iv_audiomode = (ImageView) view.findViewById(R.id.iv_audiomode);
        
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within one second of the last accepted one, or while this view is GONE,
                // are dropped so a quick double tap cannot flip the mode twice.
                if (!isFastDoubleClick() && getVisibility()!=View.GONE) {
                    toggleMode();
                }
            }
        });
        
        addView(view);
        // audioManager has to be set before any click or show call, because every mode check reads
        // it.
        init();
    }
    
    private void init(){
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }
    
    public void show(){
        showToast();
        showView();
    }
    
    public void hidden(){
        setVisibility(GONE);
    }
    
    /**
     * 切换语音播放模式
     */
    private void toggleMode(){
        LZL.i("toggleModel");
        if(isHandsfreeMode()){
            closeSpeaker();
        }else{
            openSpeaker();
        }
        // show runs after the switch so the tip and icon reflect the new mode, and the saved value
        // is read back from AudioManager rather than assumed.
        show();
        //保存播放模式
        PreferencesManager.getInstance().setAudioMode(audioManager.getMode());
    }
    
    private void openSpeaker(){
        // MODE_NORMAL is what isHandsfreeMode treats as loudspeaker, so the mode and the
        // speakerphone flag change together here.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        LZL.i("audioManager.setMode()=="+AudioManager.MODE_NORMAL);
    }
    
    @SuppressLint("InlinedApi")
	private void closeSpeaker(){
        // MODE_IN_COMMUNICATION exists from API 11, and older devices get MODE_IN_CALL; either way
        // the mode leaves MODE_NORMAL, so the view will then show earpiece.
        if (Build.VERSION.SDK_INT >= 11){  
            LZL.i("audioManager.setMode()=="+AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);  
        } else {  
            LZL.i("audioManager.setMode()=="+AudioManager.MODE_IN_CALL);
            audioManager.setMode(AudioManager.MODE_IN_CALL);  
        }
        audioManager.setSpeakerphoneOn(false);
    }
    
    /**
     * 显示顶部弹出提示
     */
    public void showToast(){
        String text;
        if(isHandsfreeMode()){
            text = mContext.getString(R.string.playmode_loudspeaker);
        }else{
            text = mContext.getString(R.string.playmode_littlespeaker);
        }
        if(!TextUtils.isEmpty(text)){
            // The tip is built from the application context rather than mContext, and the last one
            // is kept in the toast field.
            toast = TopTipToast.makeToast(BeemApplication.getContext(), text, 1000);
            toast.show();
        }
    }
    
    public void showView(){
        if(isHandsfreeMode()){//扬声器播放
            tv_audiomode.setText(R.string.handsfree);
            iv_audiomode.setImageResource(R.drawable.aio_speaker_phone_over);
        }else{//听筒播放
            tv_audiomode.setText(R.string.earphone);
            iv_audiomode.setImageResource(R.drawable.aio_speaker_phone_nor);
        }
        setVisibility(VISIBLE);
        // Raises this view above its siblings in the parent so the switch is not drawn under other
        // views.
        bringToFront();
    }
    
     /**
     * 扬声器模式
     */
    private boolean isHandsfreeMode(){
        LZL.i("audioManager.getMode()=="+audioManager.getMode());
        // Any mode other than MODE_NORMAL, for example MODE_IN_COMMUNICATION or MODE_IN_CALL,
        // reads as earpiece.
        return audioManager.getMode() == AudioManager.MODE_NORMAL;
    }
    
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: last accepted at 10000 ms, a click at 10600 gives 600 and is rejected without
        // moving lastClickTime; a click at 11200 gives 1200 and is accepted. The first click
        // compares against 0 and passes, and a zero or negative gap also passes.
        if ( 0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
