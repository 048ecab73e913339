/*
 * Asks the server for a user's group message setting. run puts only the jid into a JSON object and
 * sends it as the groupMsgSettingJson form field, by synchronous POST, to the getGroupMsgSetting
 * action under the stored web URL. It returns whether ZHGUtils.checkJson accepts the parsed reply.
 * withJid must be called before the task runs, because run reads the field it sets.
 */
package com.obtelor.android.project.readKids.service.task;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.obtelor.android.project.readKids.data.bean.BaseJsonData;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

public abstract class GetShieldGroupMsgTask extends SafeAsyncTask<Object, Object, Boolean>
{
	/**
	 * Set through withJid and read only by run.
	 */
	private String jid;

	@Override protected Boolean run(Object... objects)
	{
		HashMap<String, String> params = new HashMap<>();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("jid", jid);
		String groupMsgSettingJson = jsonObject.toString();
		params.put("groupMsgSettingJson", groupMsgSettingJson);
		String webUrl = SharePreferenceParamsManager.getInstance().getWeburl();
		String result = HttpUtils.getInstance().syncPost(webUrl + "userManageAction!getGroupMsgSetting", params);
		Gson gson = new Gson();
		BaseJsonData baseJsonData = gson.fromJson(result, BaseJsonData.class);
		// Only this check decides the Boolean result; the reply's result data is never read.
		if(ZHGUtils.checkJson(baseJsonData, -1))
		{
			return true;
		}else {
			return false;
		}
	}

	public GetShieldGroupMsgTask withJid(String jid)
	{
		this.jid = jid;
		return this;
	}
}
