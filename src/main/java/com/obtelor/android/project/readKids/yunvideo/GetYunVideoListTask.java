/*
 * Loads the list of video categories. run sends the local part of the account JID as the only
 * parameter in a GET to the configured web URL with the getVideoCategoryList action appended. It
 * parses the JSON reply with Gson into the shared BaseJsonData wrapper and hands the categories
 * on. Unlike the detail task, it needs no setup call before execute.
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

public abstract class GetYunVideoListTask extends SafeAsyncTask<Object, Object, List<VideoCategoryBean>> {

	@Override
	protected List<VideoCategoryBean> run(Object... params) {

		HashMap<String, String> param = new HashMap<String, String>();
		String url = "videoAction!getVideoCategoryList";
		param.put("jid", StringUtils.parseName(AccountManager.getInstance()
				.getSelfJID()));

		String webUrl = SharePreferenceParamsManager.getInstance()
				.getWeburl();
		
		String json = HttpUtils.getInstance().syncGet(
				webUrl + url, param, null);
		
		Gson gson = new Gson();
		
		BaseJsonData<VideoCategoryListResultData> baseJsonData = gson.fromJson(json, new TypeToken<BaseJsonData<VideoCategoryListResultData>>() {}.getType());
		
		// Returned empty when the check fails or when the result data or its category list is
		// missing, so callers can test isEmpty instead of null.
		List<VideoCategoryBean> categoryBeanList = new ArrayList<VideoCategoryBean>();
		
		if(ZHGUtils.checkJson(baseJsonData, -1)){
			
			VideoCategoryListResultData categoryListResultData = baseJsonData.getResultData();
			if(categoryListResultData != null && categoryListResultData.getVideoCategoryList() != null){
				categoryBeanList.addAll(categoryListResultData.getVideoCategoryList());
			}
			
		}
		
		return categoryBeanList;
		
	}

}
