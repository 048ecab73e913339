package com.obtelor.android.project.readKids.data.bean;

/**
 * Account and password given by the server on registration.
 */
public class LoginUserModel {
	private String account;
	private String pwd;

	public String getAccount() { return account; }

	public String getPwd() { return pwd; }
}
