/*
 * Fetches the trend types for the current user. run sends the name part of the self JID to
 * TrendDataFacade.getTrendTypeList. It returns the reply's list when ZHGUtils.checkJson accepts
 * it, and an empty list otherwise.
 */
package com.obtelor.android.project.readKids.service.trend;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.obtelor.android.project.readKids.data.bean.BaseJsonData;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public abstract class GetTrendTypeTask extends SafeAsyncTask<Object, Object, List<TrendTypeBean>>
{
	@Override protected List<TrendTypeBean> run(Object... params)
	{
		List<TrendTypeBean> adslist;
		String jid = StringUtils.parseName(AccountManager.getInstance().getSelfJID());
		TrendDataFacade trendDataFacade = new TrendDataFacade();
		BaseJsonData<TrendTypeBeanList> jsonData = trendDataFacade.getTrendTypeList(jid);
		if (ZHGUtils.checkJson(jsonData, -1))
		{
			TrendTypeBeanList trendTypeBeanList = jsonData.getResultData();
			adslist = trendTypeBeanList.getList();
		}
		else
		{
			adslist = new ArrayList<>(1);
		}
		return adslist;
	}
}
