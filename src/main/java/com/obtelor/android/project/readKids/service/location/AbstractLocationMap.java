/*
 * Location screen with two modes, chosen by the IS_SEND extra. In send mode it starts the shared
 * MyLocationManager and polls it once a second through waitLocation until a fix exists. The fix
 * then goes to a background task that tries to swap the coordinate text for a geocoded address,
 * and handlerMessage stores the result in gpsInfo and draws it; the right button returns that
 * value. In view mode the button is hidden and the GpsInfo passed in is drawn directly. onDestroy
 * stops both the polling and the location updates.
 */
package com.obtelor.android.project.readKids.service.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;

import java.util.List;
import java.util.Locale;

/**
 * 位置界面。发送模式：定位当前位置，标题栏右键返回 RESULT_OK 和 extra "GPSINFO"；查看模式：显示传入的位置。
 * 地图由子类画（showLocation）
 */
public abstract class AbstractLocationMap extends BaitaiBaseActivity {
	private static final String GPSINFO = "GPSINFO";
	private static final String IS_SEND = "IS_SEND";
	private static final int TASK_ADDRESS = 1;
	private static final int HANDLER_SHOW = 2;

	private GpsInfo gpsInfo;
	private MyLocationManager locationManager;

	/**
	 * Once a fix is found the poll is not rescheduled, so the screen keeps the first location it
	 * sees and ignores later fixes.
	 */
	private final Runnable waitLocation = new Runnable() {
		@Override
		public void run() {
			GpsInfo info = locationManager.getLastLocationInfo();
			if (info == null) {
				myHandler.postDelayed(this, 1000);
			} else {
				addThread(TASK_ADDRESS, info);
			}
		}
	};

	/** isSend: true 选当前位置发送；false 查看 gpsInfo */
	public static Intent createIntent(Context context, GpsInfo gpsInfo, boolean isSend) {
		return new Intent(context, LocationMapActivity.class).putExtra(GPSINFO, gpsInfo).putExtra(IS_SEND, isSend);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.location_title);
		Button sendBtn = (Button) findViewById(R.id.head_right_btn);
		sendBtn.setText(R.string.chat_send);
		if (getIntent().getBooleanExtra(IS_SEND, false)) {
			locationManager = MyLocationManager.getInstance();
			locationManager.requestLocationInfo();
			// The first check runs at once, so a last known fix found by requestLocationInfo
			// starts the address lookup with no one second wait.
			waitLocation.run();
		} else {
			sendBtn.setVisibility(View.GONE);
			gpsInfo = getIntent().getParcelableExtra(GPSINFO);
			if (gpsInfo != null) {
				showLocation(gpsInfo);
			}
		}
	}

	/** 把经纬度换成地址（没有地址服务时保留经纬度） */
	@Override
	protected void threadTaskHandler(Object... params) {
		// Index 1 is the info argument that addThread received after TASK_ADDRESS.
		GpsInfo info = (GpsInfo) params[1];
		try {
			List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(info.getLatitude(), info.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
				info = new GpsInfo(info.getLatitude(), info.getLongitude(), addresses.get(0).getAddressLine(0));
			}
		} catch (Exception e) {
			LZL.e(e);
		}
		// Sent even when geocoding throws or finds nothing, so the screen still shows the
		// coordinate text that getLastLocationInfo built.
		sendMessage(HANDLER_SHOW, info);
	}

	@Override
	protected void handlerMessage(Message msg) {
		gpsInfo = (GpsInfo) msg.obj;
		showLocation(gpsInfo);
	}

	@Override
	public void rightButtonClick(View v) {
		// gpsInfo is set in send mode only by handlerMessage, so a tap before the first result
		// arrives just shows the locating toast.
		if (gpsInfo == null) {
			showToast(R.string.location_locating);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(GPSINFO, gpsInfo));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending poll so it can't run after the activity is gone.
		myHandler.removeCallbacks(waitLocation);
		if (locationManager != null) {
			locationManager.stop();
		}
	}

	/** 在地图上显示这个位置 */
	protected abstract void showLocation(GpsInfo info);
}
