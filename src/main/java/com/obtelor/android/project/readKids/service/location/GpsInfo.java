/*
 * Immutable value of latitude, longitude and address text, passed between screens as a Parcelable.
 * writeToParcel writes the two doubles and then the string, and CREATOR reads them back in the
 * same order. Changing one side without the other would swap or corrupt fields.
 */
package com.obtelor.android.project.readKids.service.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position with its address text.
 */
public class GpsInfo implements Parcelable {
	private double latitude;
	private double longitude;
	private String address;

	public GpsInfo(double latitude, double longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(address);
	}

	public static final Creator<GpsInfo> CREATOR = new Creator<GpsInfo>() {
		@Override
		public GpsInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow the write order.
			return new GpsInfo(in.readDouble(), in.readDouble(), in.readString());
		}

		@Override
		public GpsInfo[] newArray(int size) {
			return new GpsInfo[size];
		}
	};
}
