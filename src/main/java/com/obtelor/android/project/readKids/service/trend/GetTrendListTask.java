/*
 * Loads one page of trends of a given type and keeps the paging position between calls. run reads
 * two indexes, TREND_BASE_INDEX and TREND_CITY_INDEX, from shared preferences and sends them with
 * the type id to TrendDataFacade.getTrendListByType. It then saves the indexes the server returns
 * and converts each TrendsData into a TrendModel. withFirstGet(true) ignores the stored indexes
 * and starts from "0", so a refresh restarts paging while later calls continue from the last page.
 */
package com.obtelor.android.project.readKids.service.trend;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.data.bean.BaseJsonData;
import com.obtelor.android.project.readKids.data.bean.Trends;
import com.obtelor.android.project.readKids.data.bean.TrendsData;
import com.obtelor.android.project.readKids.db.model.TrendModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public abstract class GetTrendListTask extends SafeAsyncTask<Object, Object, ArrayList<TrendModel>>
{
	private int id;
	private boolean firstGet;

	@Override protected ArrayList<TrendModel> run(Object... params)
	{
		ArrayList<TrendModel> list = new ArrayList<>();
		TrendDataFacade trendDataFacade = new TrendDataFacade();
		String jid = StringUtils.parseName(AccountManager.getInstance().getSelfJID());
		String loginname = AccountManager.getInstance().getLoginName();
		String typeid = String.valueOf(id);
		// The preference file is named after the full self JID, so each account keeps its own
		// paging position.
		SharedPreferences preferences = BeemApplication.getContext().getSharedPreferences(AccountManager.getInstance().getSelfJID(), Context.MODE_PRIVATE);
		String baseindex = "0";
		String cityindex = "0";
		// When firstGet is false but nothing has been stored yet, the defaults are still "0", the
		// same as a first get.
		if (!firstGet)
		{
			baseindex = preferences.getString("TREND_BASE_INDEX", "0");
			cityindex = preferences.getString("TREND_CITY_INDEX", "0");
		}
		BaseJsonData<Trends> baseJsonData = trendDataFacade.getTrendListByType(jid, loginname, typeid, baseindex, cityindex);
		if (ZHGUtils.checkJson(baseJsonData, -1))
		{
			Trends trends = baseJsonData.getResultData();
			List<TrendsData> trendsDatas = trends.getTrendslist();
			baseindex = String.valueOf(trends.getBaseindex());
			cityindex = String.valueOf(trends.getCityindex());
			// The new indexes are committed even when the page holds no trends, so the next call
			// that is not a first get continues from where this reply left off.
			preferences.edit().putString("TREND_BASE_INDEX", baseindex).putString("TREND_CITY_INDEX", cityindex).commit();
			if (trendsDatas != null && !trendsDatas.isEmpty())
			{
				for (int i = 0; i < trendsDatas.size(); i++)
				{
					list.add(TrendModel.trendsDataToModel(trendsDatas.get(i)));
				}
			}
		}
		else
		{
			list = new ArrayList<>(1);
		}
		return list;
	}

	public GetTrendListTask withTypeId(int id)
	{
		this.id = id;
		return this;
	}

	public GetTrendListTask withFirstGet(boolean firstGet)
	{
		this.firstGet = firstGet;
		return this;
	}
}
