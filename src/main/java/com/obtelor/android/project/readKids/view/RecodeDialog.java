/*
 * Shows the centered, undimmed overlay for a hold-to-record voice button. RecodeVoiceButton
 * creates and shows it once recording starts, switches it between normal and cancel looks as the
 * finger moves, feeds it countdown text, and reads isCancel on release to decide whether to
 * discard or send the clip. Its views only exist after show() has run onCreate, so the show...
 * methods must be called after show().
 */
package com.obtelor.android.project.readKids.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;

public class RecodeDialog extends Dialog {

    private TextView tv_recode;
    private TextView tv_text;
    private TextView tv_cancel;
    private TextView tv_animation;

    private Context mContext;
    /**
     * True while the cancel look is on; set only by showCancel and cleared by showNormal.
     */
    private boolean mCancel = false;

    private AnimationDrawable animation;

    public RecodeDialog(Context context) {
        super(context, R.style.DialogNoFrame);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_recode, null);
        tv_recode = (TextView) view.findViewById(R.id.tv_recode);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        // This view's background must be an AnimationDrawable, since it is cast to one below.
        tv_animation = (TextView) view.findViewById(R.id.tv_volume);

        this.setContentView(view);
        setCancelable(false);//设置点击屏幕Dialog不消失
        // With both the back key and outside taps ignored, the dialog closes only when code calls
        // dismiss().
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        //去掉遮罩
        layoutParams.dimAmount = 0.0f; //0~1 越小越透明 默认0.6
        layoutParams.alpha = 1.0f;
        getWindow().setAttributes(layoutParams);
        // keep this window from interacting with the input method
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        animation = (AnimationDrawable)tv_animation.getBackground();
        // Starting is posted so it runs after the view is attached to the window; started directly
        // in onCreate, the animation may not play.
        tv_animation.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
    }

    public void showText(String text){
        tv_text.setText(text);
        tv_text.setVisibility(View.VISIBLE);
    }

    public void showCancel() {
        mCancel = true;
        tv_recode.setBackgroundResource(R.drawable.rcd_cancel_icon);
        tv_cancel.setVisibility(View.VISIBLE);
        // The countdown text and level animation are hidden so only the cancel hint shows.
        tv_text.setVisibility(View.GONE);
        tv_animation.setVisibility(View.GONE);
    }

    public void showNormal() {
        mCancel = false;
        tv_recode.setBackgroundResource(R.drawable.voice_rcd_hint);
        tv_cancel.setVisibility(View.GONE);
        tv_text.setVisibility(View.VISIBLE);
        tv_animation.setVisibility(View.VISIBLE);
    }

    public boolean isCancel() {
        return mCancel;
    }
}
