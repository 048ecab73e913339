/*
 * Shows one alarm's details in a single padded text view, under a fixed title string.
 */
package com.cms.iermu.baidu.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cms.iermu.cmsUtils;

/**
 * 一条报警记录的详情，内容来自启动它的 extras。
 */
public class AlarmActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(cmsUtils.getRes(this, "alarm_msg_receive_on", "string"));
		Intent it = getIntent();
		TextView tvInfo = new TextView(this);
		tvInfo.setPadding(30, 30, 30, 30);
		tvInfo.setTextSize(18);
		// The eight extras fill the alarm_info format in this order, and a missing extra prints as
		// null.
		tvInfo.setText(getString(cmsUtils.getRes(this, "alarm_info", "string"), it.getStringExtra("dvrname"),
				it.getStringExtra("natid"), it.getStringExtra("alarmtime"), it.getStringExtra("type"), it.getStringExtra("chname"),
				it.getStringExtra("recchan"), it.getStringExtra("recflag"), it.getStringExtra("recdatetime")));
		setContentView(tvInfo);
	}
}
