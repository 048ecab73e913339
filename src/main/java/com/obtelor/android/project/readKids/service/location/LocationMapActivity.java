/*
 * Concrete location screen that shows a position as text, filling tv_map from the location_info
 * format with latitude, longitude and address.
 */
package com.obtelor.android.project.readKids.service.location;

import android.widget.TextView;

import com.obtelor.android.project.hajy.R;

/** 位置界面的地图：以文字显示经纬度和地址（代替地图SDK） */
public class LocationMapActivity extends AbstractLocationMap {

	@Override
	protected void showLocation(GpsInfo info) {
		((TextView) findViewById(R.id.tv_map)).setText(getString(R.string.location_info, info.getLatitude(), info.getLongitude(),
				info.getAddress()));
	}
}
