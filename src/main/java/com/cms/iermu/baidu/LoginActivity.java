/*
 * Builds a screen in code with a tip and one button. Pressing the button opens
 * DevSettingWebPageActivity for the deviceid extra and closes this screen, so back does not return
 * here.
 */
package com.cms.iermu.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.iermu.cmsUtils;

/**
 * 重置设备 Wi-Fi（extras：reset_dev_wifi、deviceid、stream_id）：提示连上设备后打开设备的设置网页。
 */
public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(cmsUtils.getRes(this, "dev_reset_wifi", "string"));
		final String strDevID = getIntent().getStringExtra("deviceid");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// setPadding takes raw pixels, not dp.
		layout.setPadding(30, 30, 30, 30);
		TextView tvTip = new TextView(this);
		tvTip.setTextSize(18);
		tvTip.setText(cmsUtils.getRes(this, "dev_reset_wifi_tip", "string"));
		layout.addView(tvTip);
		Button btnSetting = new Button(this);
		btnSetting.setText(cmsUtils.getRes(this, "dev_setting_page", "string"));
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, DevSettingWebPageActivity.class);
				// The device id serves as both the settings page title and its natid query value.
				intent.putExtra("DEVICE_NAME", strDevID);
				intent.putExtra("NATID", strDevID);
				startActivity(intent);
				// Finishing here removes this screen from the back stack once the settings page is
				// on top.
				finish();
			}
		});
		layout.addView(btnSetting);
		setContentView(layout);
	}
}
