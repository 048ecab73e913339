/*
 * Plain mutable holder for one phone number of a contact: display name, sort key, the number, and
 * the id of the contact it belongs to.
 */
package com.obtelor.android.project.readKids.bean;

/**
 * One phone number of a phone-book contact.
 */
public class ContactBean {
	private String name;
	private String sortKey;
	private String tel;
	/**
	 * Primitive long, so it reads 0 until setContactID is called.
	 */
	private long contactID;

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getSortKey() { return sortKey; }

	public void setSortKey(String sortKey) { this.sortKey = sortKey; }

	public String getTel() { return tel; }

	public void setTel(String tel) { this.tel = tel; }

	public long getContactID() { return contactID; }

	public void setContactID(long contactID) { this.contactID = contactID; }
}
