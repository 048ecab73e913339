/*
 * Loads advertisements for the current user and remembers where the list ended. run takes the name
 * part of the self JID, reads the last stored advertisement id and calls
 * TrendDataFacade.getAdsList with the width and height set through the chained setters. On an
 * accepted reply it returns the server list and stores the adsno of the last item as the next
 * advertisement id. Otherwise it returns an empty list.
 */
package com.obtelor.android.project.readKids.service.trend;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.obtelor.android.project.readKids.data.bean.BaseJsonData;
import com.obtelor.android.project.readKids.service.PreferencesManager;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public abstract class GetAdvertisementListTask extends SafeAsyncTask<Object, Object, List<AdvertisementBean>>
{
	private int width;
	private int height;

	@Override protected List<AdvertisementBean> run(Object... objects)
	{
		List<AdvertisementBean> adslist;
		String jid = StringUtils.parseName(AccountManager.getInstance().getSelfJID());
		String adsId = PreferencesManager.getInstance().getAdvertisementId();
		TrendDataFacade advertisementDataFacade = new TrendDataFacade();
		BaseJsonData<AdvertisementResultJsonBean> jsonData = advertisementDataFacade.getAdsList(jid, adsId, width, height);
		if (ZHGUtils.checkJson(jsonData, -1))
		{
			AdvertisementResultJsonBean advertisementResultJsonBean = jsonData.getResultData();
			adslist = advertisementResultJsonBean.getAdslist();
			if (adslist != null && !adslist.isEmpty())
			{
				// Only a non-empty list moves the stored id, so an empty reply keeps the previous
				// value for the next request.
				PreferencesManager.getInstance().setAdvertisementId(adslist.get(adslist.size() - 1).getAdsno());
			}
		}
		else
		{
			adslist = new ArrayList<>(1);
		}
		return adslist;
	}

	public GetAdvertisementListTask setWidth(int width)
	{
		this.width = width;
		return this;
	}

	public GetAdvertisementListTask setHeight(int height)
	{
		this.height = height;
		return this;
	}
}
