/*
 * Reply whose resultData is an object with one loginUserModel key, from which Gson builds the
 * account and password.
 */
package com.obtelor.android.project.readKids.data.bean;

public class BaseLoginUserModelResultData extends BaseJsonData<BaseLoginUserModelResultData.Result> {

	public static class Result {
		private LoginUserModel loginUserModel;

		public LoginUserModel getLoginUserModel() { return loginUserModel; }
	}
}
