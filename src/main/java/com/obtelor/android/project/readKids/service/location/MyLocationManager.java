/*
 * Process-wide singleton that listens to each enabled location provider on the main looper and
 * keeps only the newest fix. requestLocationInfo seeds lastLocation from each provider's last
 * known position and subscribes to updates, and stop unsubscribes. getLastLocationInfo turns the
 * kept fix into a GpsInfo whose address is the coordinates.
 */
package com.obtelor.android.project.readKids.service.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.BeemApplication;

import java.util.Locale;

/** 当前位置：用系统 LocationManager 的已开启定位源（GPS、网络）定位，保留最新的一个 */
public class MyLocationManager implements LocationListener {
	private static MyLocationManager instance;

	private final LocationManager locationManager;
	private Location lastLocation;

	private MyLocationManager() {
		locationManager = (LocationManager) BeemApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized MyLocationManager getInstance() {
		if (instance == null) {
			instance = new MyLocationManager();
		}
		return instance;
	}

	/** 先取各定位源最近的位置，再开始持续定位，直到 stop() */
	public void requestLocationInfo() {
		try {
			for (String provider : locationManager.getProviders(true)) {
				onLocationChanged(locationManager.getLastKnownLocation(provider));
				// Asks for updates at least 5000 ms apart and after at least 10 m of movement,
				// delivered on the main thread.
				locationManager.requestLocationUpdates(provider, 5000, 10, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// Thrown without location permission; the loop stops and lastLocation keeps whatever
			// was found so far.
			LZL.e(e);
		}
	}

	public void stop() {
		locationManager.removeUpdates(this);
	}

	/** 还没有定位到时为 null；地址先用经纬度 */
	public GpsInfo getLastLocationInfo() {
		Location location = lastLocation;
		// Example: 39.9042, 116.4074 gives the address "39.90420, 116.40740"; Locale.ENGLISH keeps
		// the dot as decimal separator whatever the device locale is.
		return location == null ? null : new GpsInfo(location.getLatitude(), location.getLongitude(),
				String.format(Locale.ENGLISH, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
	}

	@Override
	public void onLocationChanged(Location location) {
		// Skips null, which a provider with no last known fix returns, and fixes older than the
		// kept one; on an equal time the later call wins.
		if (location != null && (lastLocation == null || location.getTime() >= lastLocation.getTime())) {
			lastLocation = location;
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
