/*
 * Sends a password change to the web server and reports whether it succeeded.
 */
package com.obtelor.android.project.readKids.ui.controller;

import android.app.Activity;

import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.google.gson.Gson;
import com.obtelor.android.project.readKids.data.URLHelper;
import com.obtelor.android.project.readKids.data.bean.BaseData;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangedPwdActivityController extends BaseController {

	public ChangedPwdActivityController(Activity context) {
		super(context);
	}

	/** 在工作线程调用；jid 为本地部分，服务器改好密码时返回 true */
	public boolean updatePassword(String jid, String newPwd, String oldPwd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jid", jid);
		params.put("newPwd", newPwd);
		params.put("oldPwd", oldPwd);
		// syncPost blocks until the reply arrives. The URL is the stored web base URL plus the
		// update-password action, with jid, newPwd and oldPwd sent as form parameters.
		String json = HttpUtils.getInstance().syncPost(
				SharePreferenceParamsManager.getInstance().getWeburl() + URLHelper.ACTION_ACCOUNT_UPDATE_PASSWORD, params);
		// The reply is parsed into BaseData and judged by ZHGUtils.checkJson.
		return ZHGUtils.checkJson(new Gson().fromJson(json, BaseData.class), -1);
	}
}
