package com.obtelor.android.project.readKids.data.bean;

/**
 * Common part of the web API's JSON replies: status ("true" on success) and message.
 */
public class BaseData {
	private String status;
	private String message;

	public String getStatus() { return status; }

	public String getMessage() { return message; }
}
