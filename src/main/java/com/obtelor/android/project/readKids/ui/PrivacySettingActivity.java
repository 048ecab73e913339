/*
 * Shows one checkbox for the account's privacy preference and keeps it in step with the stored
 * setting and the server. onCreate reads the stored value into isChecked, and the stored value "0"
 * means checked. A click sends the opposite value to the server through httpPost. Only a response
 * whose status is "true" flips isChecked and writes "0" or "1" back to PreferencesManager. Every
 * completion path then resets the checkbox to isChecked on the UI thread and dismisses the loading
 * dialog, so a failed request leaves the box as it was.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.android.lzdevstructrue.utilhttp.HttpResponseCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.data.bean.BaseData;
import com.obtelor.android.project.readKids.service.PreferencesManager;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.ViewUtils;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class PrivacySettingActivity extends BaitaiBaseActivity implements
		View.OnClickListener {

	private CheckBox cb_privacy;
	abstract class GetPrivacySettingTask extends SafeAsyncTask<Object, Object, Boolean> {
		
	}
	/**
	 * Loading dialog created on each accepted click in onClick and dismissed by the request
	 * callback.
	 */
	private Dialog dialog;
	/**
	 * Guards the flip of isChecked together with the preference write, both of which run on the
	 * HTTP callback thread.
	 */
	private Object Lock = new Object();
	/**
	 * Last state confirmed by storage or by the server; the checkbox is reset to this value after
	 * every click.
	 */
	private boolean isChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_setting_activity);
		// Any stored value other than "0" leaves the box unchecked.
		isChecked = PreferencesManager.getInstance().getPrivacySetting()
				.equals("0");
		initView();
	}

	private void initView() {
		Button rightBtn = ((Button) findViewById(R.id.head_right_btn));
		rightBtn.setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.privacy_setting);
		cb_privacy = (CheckBox) findViewById(R.id.cb_privacy);
		cb_privacy.setChecked(isChecked);
		// A click listener is used rather than a change listener, so the setChecked calls in this
		// class never start a new request.
		cb_privacy.setOnClickListener(this);
		if (PreferencesManager.getInstance().getPrivacySetting().equals("0")) {
			cb_privacy.setChecked(true);
		} else {
			cb_privacy.setChecked(false);
		}
	}

	// 更新隐私信息
	// {"jid":账号,"privacy":"1"} 1：不可见，0：可见
	private void httpPost(final String result) {
		String url = SharePreferenceParamsManager.getInstance().getWeburl();
		String action = "userManageAction!updateUserPrivacy";

		JsonObject json = new JsonObject();
		String selfJid = AccountManager.getInstance().getSelfJID();
		// Sends only the part of the self JID before '@', as parsed by Smack's StringUtils.
		json.addProperty("jid", StringUtils.parseName(selfJid));
		json.addProperty("privacy", result);

		Map<String, String> params = new HashMap<String, String>();
		params.put("privacyJson", json.toString());

		HttpUtils.getInstance().asyncPost(url + action, params,
				new HttpResponseCallBack() {
					@Override
					public void onComplete(Exception e, String strResponse) {
						if (e == null) {
							if (!TextUtils.isEmpty(strResponse)) {
								LZL.i("strResponse:" + strResponse);
							}
							Gson gson = new Gson();
							BaseData baseResultData = null;
							try {
								baseResultData = gson.fromJson(
										strResponse, BaseData.class);
							} catch (JsonParseException ex) {
								LZL.i("parse error:" + ex);
							}

							// A body that cannot be parsed leaves baseResultData null and falls to
							// the else branch, which shows nothing because there is no message.
							if (baseResultData != null && "true".equalsIgnoreCase(baseResultData
									.getStatus())) {
								synchronized (Lock) {
									// Flips the confirmed state to match the value sent from
									// onClick; e.g. true (stored "0") becomes false, and "1" is
									// stored.
									isChecked = !isChecked ? true : false;
									PreferencesManager
											.getInstance()
											.setPrivacySetting(
													isChecked ? "0" : "1");
								}
							} else {
								final String message = baseResultData == null ? null
										: baseResultData.getMessage();
								if (!TextUtils.isEmpty(message)) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showToast(message);
										}
									});
								}
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(R.string.string_clear_faild);
								}
							});
						}
						// Runs after success, server rejection or network error alike, so the box
						// always ends on the confirmed state.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cb_privacy.setChecked(isChecked);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});

					}
				});

	}

	@Override
	public void onClick(View v) {
		if (ViewUtils.isFastDoubleClick()) {
			// The tap has already toggled the box on screen; resetting it drops a rapid second tap
			// without sending a request.
			cb_privacy.setChecked(isChecked);
		} else if (!NetTool.isConnected(getApplicationContext())) {
			showToast(R.string.network_error);
			cb_privacy.setChecked(isChecked);
		} else {
			dialog = ZHGUtils.createLoadingDialog(context, null);
			// Requests the opposite of the confirmed state: checked sends "1", unchecked sends
			// "0".
			httpPost(isChecked ? "1" : "0");
		}
	}
}
