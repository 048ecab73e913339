package com.obtelor.android.project.readKids.data.bean;

import java.util.List;

/**
 * A user's profile as a list of titled fields.
 */
public class ContactData {
	private List<ContactDataField> userFieldList;

	public List<ContactDataField> getUserFieldList() { return userFieldList; }

	public void setUserFieldList(List<ContactDataField> userFieldList) { this.userFieldList = userFieldList; }
}
