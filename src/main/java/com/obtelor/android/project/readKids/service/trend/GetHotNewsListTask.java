/*
 * Fetches the hot news list for the current user. run passes the name part of the self JID to
 * TrendDataFacade.getHotNewsList. It returns the reply's application hot list when
 * ZHGUtils.checkJson accepts it, and an empty list when it does not.
 */
package com.obtelor.android.project.readKids.service.trend;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.obtelor.android.project.readKids.data.bean.BaseJsonData;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public abstract class GetHotNewsListTask extends SafeAsyncTask<Object, Object, List<HotNewsBean>>
{
	@Override protected List<HotNewsBean> run(Object... params)
	{
		List<HotNewsBean> adslist;
		String jid = StringUtils.parseName(AccountManager.getInstance().getSelfJID());
		TrendDataFacade trendDataFacade = new TrendDataFacade();
		BaseJsonData<HotNewsResultJsonBean> jsonData = trendDataFacade.getHotNewsList(jid);
		if (ZHGUtils.checkJson(jsonData, -1))
		{
			HotNewsResultJsonBean hotNewsResultJsonBean = jsonData.getResultData();
			adslist = hotNewsResultJsonBean.getApplicationHotList();
		}
		else
		{
			// A rejected reply still hands the caller a non-null empty list.
			adslist = new ArrayList<>(1);
		}
		return adslist;
	}
}
