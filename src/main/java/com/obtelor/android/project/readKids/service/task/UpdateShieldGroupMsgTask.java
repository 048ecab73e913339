/*
 * Changes whether a user's messages from one chat group are shielded, first on the server and then
 * in the local database. run sends jid, chatgroupjid and a shieldgroupmsg flag as JSON in the
 * groupMsgSettingJson field by synchronous POST. Only when ZHGUtils.checkJson accepts the reply
 * does it store a GroupSettingModel through GreenDaoHelper. The three with-setters fill the fields
 * that run reads and return this, so they can be chained before the task starts.
 */
package com.obtelor.android.project.readKids.service.task;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.obtelor.android.project.readKids.data.bean.BaseJsonData;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.model.GroupSettingModel;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

public abstract class UpdateShieldGroupMsgTask extends SafeAsyncTask<Object, Object, Boolean>
{
	private String groupjid, jid;
	private boolean isShield;

	@Override protected Boolean run(Object... objects)
	{
		HashMap<String, String> params = new HashMap<>();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("jid", jid);
		jsonObject.addProperty("chatgroupjid", groupjid);
		// The flag goes to the server as a string: true becomes "1" and false becomes "0".
		jsonObject.addProperty("shieldgroupmsg", isShield ? "1" : "0");
		String groupMsgSettingJson = jsonObject.toString();
		params.put("groupMsgSettingJson", groupMsgSettingJson);
		String webUrl = SharePreferenceParamsManager.getInstance().getWeburl();
		String result = HttpUtils.getInstance().syncPost(webUrl + "userManageAction!updateGroupMsgSetting", params);
		Gson gson = new Gson();
		BaseJsonData baseJsonData = gson.fromJson(result, BaseJsonData.class);
		// The local row is written only after the server accepts, so a rejected request leaves the
		// stored setting unchanged and run returns false.
		if (ZHGUtils.checkJson(baseJsonData, -1))
		{
			GroupSettingModel groupSettingModel = new GroupSettingModel();
			groupSettingModel.setIsShield(isShield);
			groupSettingModel.setGourpjid(groupjid);
			groupSettingModel.setOwnerjid(jid);
			// insertOrReplace overwrites a row with the same primary key instead of failing on it,
			// so repeated toggles do not pile up rows.
			GreenDaoHelper.getInstance().groupSettingModelDao.insertOrReplace(groupSettingModel);
			return true;
		}
		return false;
	}

	public UpdateShieldGroupMsgTask withShield(boolean shield)
	{
		isShield = shield;
		return this;
	}

	public UpdateShieldGroupMsgTask withJid(String jid)
	{
		this.jid = jid;
		return this;
	}

	public UpdateShieldGroupMsgTask withGroupjid(String groupjid)
	{
		this.groupjid = groupjid;
		return this;
	}
}
