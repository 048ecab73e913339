/*
 * Fetches the video list of one category: the caller sets the category through withId and then
 * executes the task. run posts the local part of the account JID and the category id to the
 * configured web URL with the getVideoList action appended. It parses the JSON reply with Gson
 * into the shared BaseJsonData wrapper and copies the videos into a new list that the callbacks
 * receive.
 */
package com.obtelor.android.project.readKids.yunvideo;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.obtelor.android.project.readKids.data.bean.BaseJsonData;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public abstract class GetYunVideoDetailListTask extends SafeAsyncTask<Object, Object, List<YunVideoDetailBean>>{

	/**
	 * Set only through withId; if withId is never called it stays null and goes into the request
	 * map as null.
	 */
	private String categoryid;
	
	@Override
	protected List<YunVideoDetailBean> run(Object... params) {
		
		HashMap<String, String> param = new HashMap<String, String>();
		String url = "videoAction!getVideoList";
		param.put("jid", StringUtils.parseName(AccountManager.getInstance()
				.getSelfJID()));
		param.put("categoryid", categoryid);

		String webUrl = SharePreferenceParamsManager.getInstance()
				.getWeburl();
		
		String json = HttpUtils.getInstance().syncPost(
				webUrl + url, param);
		
		Gson gson = new Gson();
		
		BaseJsonData<YunVideoDetailListResultData> baseJsonData = gson.fromJson(json, new TypeToken<BaseJsonData<YunVideoDetailListResultData>>() {}.getType());
		
		// Stays empty when the check fails or when the result data or its video list is missing,
		// so callers can test isEmpty.
		List<YunVideoDetailBean> videoDetailBeanList = new ArrayList<YunVideoDetailBean>();
		
		if(ZHGUtils.checkJson(baseJsonData, -1)){
			
			YunVideoDetailListResultData yunVideoDetailListResultData = baseJsonData.getResultData();
			if(yunVideoDetailListResultData != null && yunVideoDetailListResultData.getVideoList() != null){
				videoDetailBeanList.addAll(yunVideoDetailListResultData.getVideoList());
			}
			
		}
		
		return videoDetailBeanList;
	}
	
	/**
	 * Returns this so the call can be chained straight into execute, as the detail activity does.
	 */
	public GetYunVideoDetailListTask withId(String categoryid){
		this.categoryid = categoryid;
		return this;
	}

}
