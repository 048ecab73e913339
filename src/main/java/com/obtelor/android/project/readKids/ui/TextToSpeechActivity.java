/*
 * Shows text passed in through an intent and reads it aloud through a controller that wraps a
 * speech synthesizer. The spinner picks Chinese, Japanese or English as mode 0, 1 or 2; each
 * selection initialises the synthesizer again, and the speak button is enabled only when that
 * initialisation reports code 0. The speed seek bar is visible only in mode 0 and writes its
 * progress to the controller. Speech is stopped in onStop and the synthesizer is released in
 * onDestroy.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.tts.InitListener;
import com.obtelor.android.project.readKids.tts.SynthesizerListener;
import com.obtelor.android.project.readKids.ui.controller.TextToSpeechActivityController;
import com.obtelor.android.project.readKids.utils.ViewUtils;

public class TextToSpeechActivity extends BaseActivity<TextToSpeechActivityController>{
	private TextView tv_content;
	private Button head_right_btn;
	private Spinner spinner_choosemode;
	private LinearLayout ll_speedsetting;
	private SeekBar seekbar_speed;
	/**
	 * Key for the text, used both for the intent extra written by createIntent and for saved
	 * instance state.
	 */
	private static final String TEXT_CONTENT = "TEXT_CONTENT";

/**
 * 合成回调监听。
 */
private SynthesizerListener mTtsListener = new SynthesizerListener() {
	
	// Progress is not shown; the listener reacts only to completion.
	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
	}
	
    /**
     * 无论是成功还是失败都会回调
     */
	@Override
	public void onCompleted(int errorcode) {
		LZL.i("onCompleted");
		// Only errorcode 1 produces the failure toast; every other code only logs.
		if(errorcode == 1){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showToast(R.string.speech_fail);
				}
			});
		}
	}

};
	@Override
	protected int layoutId() {
		return R.layout.texttospeech_activity;
	}

	@Override
	protected void findViews() {
		((TextView)findViewById(R.id.head_center_tv)).setText(R.string.text_to_speech);
		head_right_btn = (Button) findViewById(R.id.head_right_btn);
		head_right_btn.setText(R.string.speech);
		// The button stays disabled until the synthesizer's onInit reports code 0, so speech
		// cannot be requested before it is ready.
		head_right_btn.setEnabled(false);
		tv_content = (TextView) findViewById(com.lz.androidcommon.R.id.tv_content);
		spinner_choosemode = (Spinner) findViewById(R.id.spinner_choosemode);
		ll_speedsetting = (LinearLayout) findViewById(R.id.ll_speedsetting);
		seekbar_speed=(SeekBar)findViewById(R.id.seekbar_speed);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Saved state wins over the intent extra, so the text survives recreation.
		if(savedInstanceState!=null){
			tv_content.setText(savedInstanceState.getString(TEXT_CONTENT));
		}else if(getIntent()!=null){
			tv_content.setText(getIntent().getStringExtra(TEXT_CONTENT));	
		}
		
		// The adapter and listener must exist before setSelection picks the stored speaker mode on
		// the next step.
		initSpinner();
		// 通过本地保存的设置选出当前角色
		spinner_choosemode.setSelection(getController().getDefaultSpeakerMode());
	}

	private void initSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, 
				new String[]{getString(R.string.chinese),
						getString(R.string.japanese),
						getString(R.string.english)});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_choosemode.setAdapter(adapter);
		spinner_choosemode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				final int mode;
				// Positions 0, 1 and 2 map to the same mode numbers; any other position falls back
				// to 0, with the speed row left as it is.
				switch (position) {
				case 0:
					mode = 0;
					ll_speedsetting.setVisibility(View.VISIBLE);
					break;
				case 1:
					mode = 1;
					ll_speedsetting.setVisibility(View.GONE);
					break;
				case 2:
					mode = 2;
					ll_speedsetting.setVisibility(View.GONE);
					break;
				default:
					mode = 0;
				}
				// Each change of mode initialises the synthesizer again, and the button state is
				// set from the new onInit code.
				initSpeechSynthesizer(mode);
				if(mode==0){
					// Only mode 0 shows the speed row, so the stored speed is loaded into the seek
					// bar only then.
					seekbar_speed.setProgress(getController().getSpeakSpeed());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void initSpeechSynthesizer(final int mode) {
		getController().initSpeechSynthesizer(new InitListener() {
			@Override
			public void onInit(int code) {
				LZL.d("InitListener init() code = " + code);
				// Code 0 means initialisation succeeded; any other code keeps the speak button
				// disabled.
				if (code == 0) {
					head_right_btn.setEnabled(true);
				} else {
					head_right_btn.setEnabled(false);
				}
			}
		}, mode);
	}

	@Override
	protected void setListener() {
		head_right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ViewUtils.isFastDoubleClick()){
					return;
				}
				// True only means speech started buffering; errors while speaking come later
				// through mTtsListener.onCompleted.
				boolean isSuccess = getController().textToSpeech(tv_content.getText().toString(), mTtsListener);
				if(isSuccess){
					showToast(R.string.buffering);
				}else{
					showToast(R.string.speech_fail);
				}
			}
		});
		
		seekbar_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Every change is stored, including the setProgress call made in the spinner
				// listener.
				getController().setSpeakSpeed(progress);
			}
		});
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the displayed text so initView can restore it from the Bundle after recreation.
        outState.putString(TEXT_CONTENT, tv_content.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putString(TEXT_CONTENT, tv_content.getText().toString());
    }

    @Override
	protected void onStop() {
		super.onStop();
		// Speech is stopped whenever the activity leaves the screen.
		getController().stopSpeak();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The synthesizer is released after the base class has finished destroying the activity.
		getController().destorySpeaker();
	}
	/**
	 * Builds the launch intent, with the text to read under TEXT_CONTENT.
	 */
	public static Intent createIntent(Context context,String content){
		Intent intent =new Intent(context,TextToSpeechActivity.class);
		intent.putExtra(TEXT_CONTENT, content);
		return intent;
	}

}
