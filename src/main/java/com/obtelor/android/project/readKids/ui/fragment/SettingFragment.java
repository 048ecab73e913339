/*
 * Builds the settings screen shown inside the ContactList activity and routes taps on its rows.
 * onCreateView inflates the layout, and onActivityCreated then looks up each row, registers this
 * fragment as the click listener, and shows or hides the optional rows according to
 * FurtherControl.hasFurther flags. onClick tells rows apart by comparing the clicked view with the
 * stored fields, so those fields must be set in onActivityCreated before any tap arrives. Most
 * rows just start another activity, while logout asks for confirmation and then tears down the
 * session.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.ui.AllSettingFunction;
import com.obtelor.android.project.readKids.ui.AssociateAccountActivity;
import com.obtelor.android.project.readKids.ui.ChangedPwdActivity;
import com.obtelor.android.project.readKids.ui.ClearHistroyActivity;
import com.obtelor.android.project.readKids.ui.ContactInfo;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.InviteFriendActivity;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.ui.PrivacySettingActivity;
import com.obtelor.android.project.readKids.ui.SyncHistoryActivity;
import com.obtelor.android.project.readKids.utils.UploadManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

public class SettingFragment extends SuperFragment implements View.OnClickListener {
	/**
	 * Sent as the byte extra "INTENT_FLAG_TYPE" to AllSettingFunction, so the receiving side has
	 * to read it as a byte, not an int.
	 */
	private static final byte INTENT_FLAG_CONTACT = 0;
	private static final byte INTENT_FLAG_NOTIFY = 1;
	private LinearLayout cotactLinearlayout, notificationLinearlayout, ll_changed_pwd, ll_associate_account,ll_new_associate_account;
	private LinearLayout ll_individual_information, ll_clear_histroy, ll_invite_friends;
	private LinearLayout ll_synchistory_setting; // 同步历史
	private LinearLayout ll_privacy_setting; // 隐私设置
	
	/**
	 * Host activity, cast in onActivityCreated; hosting this fragment in any other activity type
	 * throws ClassCastException there.
	 */
	private ContactList activity;
	private TextView tv_loginOut;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.setting_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() is non-null from here on, because onCreateView has already returned the
		// inflated layout.
		activity = (ContactList) getActivity();
		cotactLinearlayout = (LinearLayout) getView().findViewById(
				R.id.cotact_linearlayout);
		cotactLinearlayout.setOnClickListener(this);

		notificationLinearlayout = (LinearLayout) getView().findViewById(
				R.id.notification_linearlayout);
		notificationLinearlayout.setOnClickListener(this);
		
		ll_changed_pwd = (LinearLayout) getView().findViewById(R.id.ll_changed_pwd);
		ll_changed_pwd.setOnClickListener(this);
		
		ll_individual_information = (LinearLayout) getView().findViewById(R.id.ll_individual_information);
		ll_individual_information.setOnClickListener(this);
		
		tv_loginOut = (TextView) getView().findViewById(R.id.tv_login_out);
		tv_loginOut.setOnClickListener(this);
		
		ll_clear_histroy = (LinearLayout) getView().findViewById(R.id.ll_clear_histroy);     //清除历史
		ll_clear_histroy.setOnClickListener(this);
    	
		
		ll_privacy_setting = (LinearLayout) getView().findViewById(R.id.ll_privacy);   //隐私设置
		// The listener is registered even when the row ends up GONE; a GONE view receives no taps,
		// so its branch in onClick is then never reached.
		ll_privacy_setting.setOnClickListener(this); 
    	if(FurtherControl.hasFurther(BeemApplication.getContext(), "privacy_setting")){
    		ll_privacy_setting.setVisibility(View.VISIBLE);
    	}else{
    		ll_privacy_setting.setVisibility(View.GONE);
    	}
    	
    	ll_associate_account = (LinearLayout) getView().findViewById(R.id.ll_associate_account);   // 关联账号
    	ll_associate_account.setOnClickListener(this);
    	// This check passes the host activity, while the other feature checks pass the application
    	// context.
    	if(FurtherControl.hasFurther(activity, "has_assocate_account_further")){
    		ll_associate_account.setVisibility(View.VISIBLE);
    	}else{
    		ll_associate_account.setVisibility(View.GONE);
    	}
    	
    	ll_new_associate_account = (LinearLayout) getView().findViewById(R.id.ll_new_associate_account);    // 新关联账号
    	ll_new_associate_account.setOnClickListener(this);
    	// Same flag as the row above, so the old and new associate-account rows are always shown
    	// or hidden together.
    	if(FurtherControl.hasFurther(activity, "has_assocate_account_further")){
    		ll_new_associate_account.setVisibility(View.VISIBLE);
    	}else{
    		ll_new_associate_account.setVisibility(View.GONE);
    	}
    	
    	ll_synchistory_setting = (LinearLayout) getView().findViewById(R.id.ll_synchistory);  //同步历史
    	ll_synchistory_setting.setOnClickListener(this);
    	if(FurtherControl.hasFurther(BeemApplication.getContext(), "has_synchistory_further")){
    		ll_synchistory_setting.setVisibility(View.VISIBLE);
    	}else{
    		ll_synchistory_setting.setVisibility(View.GONE);
    	}
    	
    	ll_invite_friends = (LinearLayout) getView().findViewById(R.id.ll_invite_friends);   ///邀请好友
    	ll_invite_friends.setOnClickListener(this);
    	if(FurtherControl.hasFurther(BeemApplication.getContext(), "has_invite_friends_further")){
    		ll_invite_friends.setVisibility(View.VISIBLE);
    	}else{
    		ll_invite_friends.setVisibility(View.GONE);
    	}
    	
    	((TextView)getView().findViewById(R.id.txt_app_version)).setText(ZHGUtils.getVersionName(activity));
	}

	@Override
	public void onClick(View v) {
		// Each branch matches one stored row field, so a view not listed here falls through and
		// the tap does nothing.
		if (v.equals(cotactLinearlayout)) {
			toggleActivity(INTENT_FLAG_CONTACT);
		} else if (v.equals(notificationLinearlayout)) {
			toggleActivity(INTENT_FLAG_NOTIFY);
		} else if (v.equals(ll_changed_pwd)) {
			startActivity(ChangedPwdActivity.createIntent(activity));
		}else if (v.equals(ll_individual_information)) {
			// Opens the contact details screen for the logged-in account itself, using its own JID
			// and display name from AccountManager.
			String selfJID = AccountManager.getInstance().getSelfJID();
			String selfNickName = AccountManager.getInstance()
					.getSelfDisplayName();
			Intent i = ContactInfo.createIntent(context, selfJID, selfNickName,
					false);
			startActivity(i);
		}else if (v.equals(tv_loginOut)) {
			new AlertDialog.Builder(activity)
			.setMessage(getString(R.string.string_sure_logout))
			.setPositiveButton(R.string.OkButton,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Logout order: close the host, disconnect, shut down via the host,
							// start LoginActivity with auto login turned off, then clear the
							// stored password and JID and cancel all pending uploads.
							activity.finish();
							ConnectionManager.getInstance().disconnect();
							activity.shutdownApplication();
							Intent it = new Intent(activity,
									LoginActivity.class);
							it.putExtra("allowAutoLogin", false);
							startActivity(it);
							AccountManager.getInstance().setLoginPWD("");
							AccountManager.getInstance().setSelfJID("");
							
							UploadManager.getInstance().cancelAll();
						}
					})
			.setNegativeButton(R.string.CancelButton,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Cancel only closes the dialog and leaves the session untouched.
							dialog.dismiss();
						}
					}).show();
		}else if (v.equals(ll_clear_histroy)) {
			startActivity(new Intent(context, ClearHistroyActivity.class));
		}else if (v.equals(ll_privacy_setting)) {
			startActivity(new Intent(context, PrivacySettingActivity.class));
		}else if (v.equals(ll_synchistory_setting)) {
			startActivity(new Intent(context, SyncHistoryActivity.class));
		}else if (v.equals(ll_associate_account)) {
			// Both associate-account rows open the same activity; the boolean passed to
			// createIntent (false here, true below) is the only difference.
			startActivity(AssociateAccountActivity.createIntent(context, false));
		}else if (v.equals(ll_new_associate_account)) {
			startActivity(AssociateAccountActivity.createIntent(context, true));
		}else if (v.equals(ll_invite_friends)) {
			startActivity(new Intent(context, InviteFriendActivity.class));
		}
	}

	/**
	 * The contact and notification rows share one target activity, and the byte flag tells it
	 * which of the two screens to show.
	 */
	private void toggleActivity(byte typeFlag) {
		Intent intent = new Intent(activity, AllSettingFunction.class);
		intent.putExtra("INTENT_FLAG_TYPE", typeFlag);
		startActivity(intent);
	}
}
