/*
 * Client for the linked-account web calls. Each public method builds a form-parameter map and
 * passes it to post. post sends the map to the web URL kept in preferences plus an action path,
 * then maps the JSON reply with Gson to the requested type. post returns only after the reply
 * string is in hand, so these calls belong on a background thread, for example inside a UserTask.
 */
package com.obtelor.android.project.readKids.data.facade;

import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtelor.android.project.readKids.data.URLHelper;
import com.obtelor.android.project.readKids.data.bean.AddAssociateAccountResultJsonBean;
import com.obtelor.android.project.readKids.data.bean.AssociateAccountJsonList;
import com.obtelor.android.project.readKids.data.bean.BaseJsonData;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 关联账户的web接口，jid 都只传本地部分
 */
public class AssociateAccounDatatFacade {

	public BaseJsonData<AssociateAccountJsonList> getAssociateAccounts(String loginJid, boolean isGroup) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginJid", loginJid);
		// String.valueOf sends the flag as the text "true" or "false".
		params.put("isGroup", String.valueOf(isGroup));
		// The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson builds
		// AssociateAccountJsonList objects inside resultData instead of plain maps.
		return post(URLHelper.ACTION_ASSOCIATEACCOUNT_GETLIST, params, new TypeToken<BaseJsonData<AssociateAccountJsonList>>() {}.getType());
	}

	public AddAssociateAccountResultJsonBean addAssociateAccount(String loginname, String groupId, String loginJid, String loginPwd) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginname", loginname);
		params.put("groupId", groupId);
		params.put("loginJid", loginJid);
		params.put("loginPwd", loginPwd);
		return post(URLHelper.ACTION_ASSOCIATEACCOUNT_ADD, params, AddAssociateAccountResultJsonBean.class);
	}

	public BaseJsonData<?> deleteAssociateAccount(String deleteJid, String loginJid) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deleteJid", deleteJid);
		params.put("loginJid", loginJid);
		// The raw BaseJsonData.class leaves T unknown, so any resultData comes back in Gson's
		// default map, list or primitive types.
		return post(URLHelper.ACTION_ASSOCIATEACCOUNT_DELETE, params, BaseJsonData.class);
	}

	/**
	 * T is inferred from the caller's return type and is not checked against type, so a mismatch
	 * shows up as a ClassCastException at the caller. A null reply string makes Gson return null.
	 */
	private static <T> T post(String action, Map<String, String> params, Type type) {
		String json = HttpUtils.getInstance().syncPost(SharePreferenceParamsManager.getInstance().getWeburl() + action, params);
		return new Gson().fromJson(json, type);
	}
}
