/*
 * Profile field that can travel between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor handle the four strings in the same fixed order: title, fieldName,
 * fieldValue, maxlength. maxlength has no setter, so it is set only by Gson or by reading a
 * parcel.
 */
package com.obtelor.android.project.readKids.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One profile field: fieldName is the server key ("mobile" for the phone), maxlength a number as
 * text (empty = no limit).
 */
public class ContactDataField implements Parcelable {
	private String title;
	private String fieldName;
	private String fieldValue;
	private String maxlength;

	public ContactDataField() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes; swapping two lines here would silently
	 * swap the two values without any error.
	 */
	private ContactDataField(Parcel in) {
		title = in.readString();
		fieldName = in.readString();
		fieldValue = in.readString();
		maxlength = in.readString();
	}

	public String getTitle() { return title; }

	public void setTitle(String title) { this.title = title; }

	public String getFieldName() { return fieldName; }

	public void setFieldName(String fieldName) { this.fieldName = fieldName; }

	public String getFieldValue() { return fieldValue; }

	public void setFieldValue(String fieldValue) { this.fieldValue = fieldValue; }

	public String getMaxlength() { return maxlength; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(fieldName);
		dest.writeString(fieldValue);
		dest.writeString(maxlength);
	}

	/**
	 * The Parcelable contract requires this static CREATOR; the system calls it to rebuild fields
	 * from a parcel and to allocate typed arrays.
	 */
	public static final Creator<ContactDataField> CREATOR = new Creator<ContactDataField>() {
		@Override
		public ContactDataField createFromParcel(Parcel source) {
			return new ContactDataField(source);
		}

		@Override
		public ContactDataField[] newArray(int size) {
			return new ContactDataField[size];
		}
	};
}
