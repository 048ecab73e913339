/*
 * One settings activity serving two layouts, chosen by the byte extra INTENT_FLAG_TYPE. Contact
 * mode shows an auto-away toggle and an away-message dialog. Notification mode shows a vibrate
 * toggle and a notification-sound picker. All values live in the inherited sharePreferences under
 * "use_auto_away", "auto_away_msg", "notification_vibrate" and "notification_sound". Fields of the
 * mode not chosen stay null, and onClick tells the modes apart by comparing the clicked view with
 * each layout field.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;

public class AllSettingFunction extends BaitaiBaseActivity implements View.OnClickListener{
	public static final byte DEFAULT = 10;
	/**
	 * Byte values for INTENT_FLAG_TYPE. 0 is also the default when the extra is missing.
	 */
	public static final byte INTENT_FLAG_CONTACT  = 0;
	public static final byte INTENT_FLAG_NOTIFY = 1;
	public static final String INTENT_FLAG_TYPE   = "INTENT_FLAG_TYPE";
	private RelativeLayout notificationSndLinearLayout;
	private LinearLayout leaveWordLinearLayout;
    private CheckBox notificationPreferencesCheckBox,awayChkTitleCheckBox;
    private boolean isAwayChkTitle;
    private EditText leaveWordEditText = null;
    private ImageView awayMessageImageView;
    /**
     * Request code for the ringtone picker, checked again in onActivityResult.
     */
    private static final int Notification = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra the activity opens in contact mode.
		byte decideByte = getIntent().getByteExtra(INTENT_FLAG_TYPE,INTENT_FLAG_CONTACT);
		if(decideByte == INTENT_FLAG_CONTACT){
			setContentView(R.layout.setting_friendlist);
			awayChkTitleCheckBox = (CheckBox) findViewById(R.id.away_chk_title_checkbox);
			leaveWordLinearLayout = (LinearLayout) findViewById(R.id.leaveword_linearlayout);
			leaveWordLinearLayout.setOnClickListener(this);
	           awayMessageImageView = (ImageView)findViewById(R.id.away_message_imageview);
	
	        // The stored state is applied before the listener is attached, so the initial
	        // setChecked does not trigger a preference write.
	        gainStatus();
	        hiddenCheckBoxListener();
		}else if(decideByte == INTENT_FLAG_NOTIFY){
			setContentView(R.layout.setting_notification_preferences);
			notificationPreferencesCheckBox = (CheckBox) findViewById(R.id.notification_preferences);
			notificationSndLinearLayout = (RelativeLayout) findViewById(R.id.notification_snd);
			notificationSndLinearLayout.setOnClickListener(this);
	        // As in contact mode, the checkbox is set from preferences before its listener is
	        // attached.
	        notificationSoundSetting();
	        nPreCheckBoxListener();
		}
		//TextView bar
        ((Button)findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.head_center_tv)).setText(R.string.login_settings_button);
	}
	

    private void gainStatus() {
        // Auto-away counts as enabled when nothing has been stored yet.
        isAwayChkTitle = sharePreferences.getBoolean(
                "use_auto_away", true);
        if (!isAwayChkTitle){
            awayMessageImageView.setBackgroundResource(R.drawable.arrow);
            awayChkTitleCheckBox.setChecked(false);
        }
        else{
        	awayMessageImageView.setBackgroundResource(R.drawable.arrow);
            awayChkTitleCheckBox.setChecked(true);
        }
    }

    private void notificationSoundSetting(){
    	// Vibrate also defaults to true when unset.
    	boolean isNotificationPreferences = sharePreferences.getBoolean("notification_vibrate", true);
    	if(!isNotificationPreferences){
    		notificationPreferencesCheckBox.setChecked(false);
    	}else{
    		notificationPreferencesCheckBox.setChecked(true);
    	}
    	
    }
    
    private void hiddenCheckBoxListener() {

        awayChkTitleCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundbutton,
                            boolean flag) {
                        // The listener flips the cached field instead of reading flag. It stays in
                        // step because the field and the checkbox were both set from the same
                        // preference in gainStatus.
                        if (!isAwayChkTitle) {
                            isAwayChkTitle = true;
                            awayMessageImageView.setBackgroundResource(R.drawable.arrow);
                        } else {
                            isAwayChkTitle = false;
                            awayMessageImageView.setBackgroundResource(R.drawable.arrow);
                        }

                        // commit() writes synchronously, so the new value is on disk before the
                        // callback returns.
                        sharePreferences.edit()
                                .putBoolean("use_auto_away", isAwayChkTitle)
                                .commit();
                    }
                });
    }
    private void nPreCheckBoxListener(){
    	notificationPreferencesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundbutton, boolean ischecked) {
            	// Unlike the away toggle, this listener stores the checkbox's own checked value.
            	sharePreferences.edit()
                .putBoolean("notification_vibrate", ischecked)
                .commit();
            }
    	});
    }
    
    @Override
    public void onClick(View view) {
    	 if (view == leaveWordLinearLayout) {
    		 // The away-message dialog opens only while auto-away is enabled. Otherwise the tap
    		 // does nothing.
    		 if (isAwayChkTitle){
    			 leaveWordEditText = new EditText(this);
    	         leaveWordEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
    	         // The editor is prefilled with the stored message, or left empty if none is
    	         // stored.
    	         String text = sharePreferences.getString("auto_away_msg", "");
				leaveWordEditText.setText(text);

    	         AlertDialog.Builder dialog =
    	             new AlertDialog.Builder(this)
    	             .setTitle(R.string.leavaword)
    	             .setIcon(android.R.drawable.ic_dialog_info)
    	             .setView(leaveWordEditText)
    	             .setPositiveButton(R.string.OkButton, new DialogInterface.OnClickListener() {
    	                 // The message is saved only on OK. Cancel discards the edits.
    	                 public void onClick(DialogInterface dialog, int which) {
    	                	 SharedPreferences.Editor editor = sharePreferences.edit();
    	                     editor.putString("auto_away_msg", leaveWordEditText.getText().toString());
    	                     editor.commit();
    	                 }
    	             })
    	             .setNegativeButton(R.string.CancelButton, null);
    	         dialog.show();
    		 }
    	 }else  if (view == notificationSndLinearLayout) {
    		 Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
             intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_NOTIFICATION);
             // The picker hides the default entry and shows a silent entry, so the user can choose
             // no sound.
             intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
             intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,true);

             String uri = sharePreferences.getString("notification_sound","");
             Uri ringtoneUri = null;
             // An empty stored string means no sound has been chosen, and the picker then gets a
             // null existing URI.
             if(!"".equalsIgnoreCase(uri)){
                 ringtoneUri = Uri.parse(uri);
             }
             intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,ringtoneUri);
             intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,getString(R.string.notification_snd_sum));
             startActivityForResult(intent, Notification);
		 }	 
		
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Notification){
            // A cancelled picker leaves the stored sound unchanged.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if(uri != null){
                    String ringTonePath = uri.toString();
                    SharedPreferences.Editor editor = sharePreferences.edit();
                    editor.putString("notification_sound", ringTonePath);
                    editor.commit();
                }else{
                    SharedPreferences.Editor editor = sharePreferences.edit();
                    editor.putString("notification_sound", "");
                    editor.commit();
                }
            }
        }
    }

}
