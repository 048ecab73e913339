package com.obtelor.android.project.readKids.data.bean;

/**
 * Reply of the file upload server: result is "OK" when the file was stored.
 */
public class UploadFileResult {
	private String result;

	public String getResult() { return result; }
}
