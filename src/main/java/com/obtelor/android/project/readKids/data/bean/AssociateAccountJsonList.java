package com.obtelor.android.project.readKids.data.bean;

import java.util.List;

/**
 * Payload of the linked-account list reply; accountList stays null when the JSON lacks that key.
 */
public class AssociateAccountJsonList {
	private List<AssociateAccountJsonBean> accountList;

	public List<AssociateAccountJsonBean> getAccountList() { return accountList; }
}
