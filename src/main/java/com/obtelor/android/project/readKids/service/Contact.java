package com.obtelor.android.project.readKids.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat partner: person or group JID and display name. msgState "1" is a person, "2" a group;
 * icantalk "0" means the user may not talk to it.
 */
public class Contact implements Parcelable {
	private String jid;
	private String name;
	private String msgState;
	private String icantalk;

	public Contact(String jid, String name) {
		this(jid, name, null, null);
	}

	public Contact(String jid, String name, String msgState, String icantalk) {
		this.jid = jid;
		this.name = name;
		this.msgState = msgState;
		this.icantalk = icantalk;
	}

	/** Stable list id, from the JID. */
	public long getID() {
		return jid == null ? 0 : jid.hashCode();
	}

	public String getJID() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public String getMsgState() {
		return msgState;
	}

	public String getIcantalk() {
		return icantalk;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(jid);
		dest.writeString(name);
		dest.writeString(msgState);
		dest.writeString(icantalk);
	}

	public static final Creator<Contact> CREATOR = new Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel in) {
			return new Contact(in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
