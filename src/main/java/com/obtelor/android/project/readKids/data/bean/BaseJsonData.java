package com.obtelor.android.project.readKids.data.bean;

/**
 * Web API reply {status, message, resultData}; resultData is null when absent.
 */
public class BaseJsonData<T> extends BaseData {
	private T resultData;

	public T getResultData() { return resultData; }
}
