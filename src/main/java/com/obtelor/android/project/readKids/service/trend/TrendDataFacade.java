/*
 * Wraps the four server calls that the trend tasks use, turning each reply into a BaseJsonData of
 * the matching result type. The constructor reads the web URL once from
 * SharePreferenceParamsManager. Each method appends its action name to that URL, fills a HashMap
 * of request fields, sends the request synchronously, logs the raw reply and parses it with Gson.
 * Three methods POST, while getTrendListByType uses GET and a Gson set up for dates. The calls
 * block, and the tasks in this package invoke them from their run methods.
 */
package com.obtelor.android.project.readKids.service.trend;

import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.data.bean.BaseJsonData;
import com.obtelor.android.project.readKids.data.bean.Trends;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 服务器数据直接接口，来获取最新的数据，不经本地数据库
 */
public class TrendDataFacade
{
	private static final String URL_GET_ADSLIST = "adsListAction!selectAdsList";
	private static final String JID = "jid";
	private static final String ADSID = "adsId";
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";

	private static final String URL_GET_HOTNEWSLIST = "applicationModuleListAction!selectApplicationHotList";

	private static final String URL_GET_TRENDTYPE = "trendsListAction!selectTrendsType";
	private static final String URL_GET_TREND_BYTYPE = "trendsListAction!selectTrendsByTypeId";

	private static final String LOGINNAME = "loginname";
	private static final String TYPEID = "typeid";
	private static final String BASEINDEX = "baseindex";
	private static final String CITYINDEX = "cityindex";

	/**
	 * Captured once at construction, so a facade keeps the URL that was stored when it was
	 * created.
	 */
	private String webUrl;

	public TrendDataFacade()
	{
		super();
		webUrl = SharePreferenceParamsManager.getInstance().getWeburl();
	}

	public BaseJsonData<AdvertisementResultJsonBean> getAdsList(String jid, String adsId, int width, int height)
	{
		// The map is sized for the four fields put below.
		HashMap<String, String> params = new HashMap<>(4);
		params.put(JID, jid);
		params.put(ADSID, adsId);
		params.put(WIDTH, String.valueOf(width));
		params.put(HEIGHT, String.valueOf(height));
		String result = HttpUtils.getInstance().syncPost(webUrl + URL_GET_ADSLIST, params);
		LZL.i("result:" + result);
		Gson gson = new Gson();
		// An anonymous TypeToken subclass keeps the generic argument at runtime, so Gson builds
		// resultData as an AdvertisementResultJsonBean rather than a plain map.
		BaseJsonData<AdvertisementResultJsonBean> jsonData = gson.fromJson(result, new TypeToken<BaseJsonData<AdvertisementResultJsonBean>>()
		{
		}.getType());
		return jsonData;
	}

	public BaseJsonData<HotNewsResultJsonBean> getHotNewsList(String jid)
	{
		HashMap<String, String> params = new HashMap<>(1);
		params.put(JID, jid);
		String result = HttpUtils.getInstance().syncPost(webUrl + URL_GET_HOTNEWSLIST, params);
		LZL.i("result:" + result);
		Gson gson = new Gson();
		BaseJsonData<HotNewsResultJsonBean> jsonData = gson.fromJson(result, new TypeToken<BaseJsonData<HotNewsResultJsonBean>>()
		{
		}.getType());
		return jsonData;
	}

	public BaseJsonData<TrendTypeBeanList> getTrendTypeList(String jid)
	{
		HashMap<String, String> params = new HashMap<>(1);
		params.put(JID, jid);
		String result = HttpUtils.getInstance().syncPost(webUrl + URL_GET_TRENDTYPE, params);
		LZL.i("result:" + result);
		Gson gson = new Gson();
		BaseJsonData<TrendTypeBeanList> jsonData = gson.fromJson(result, new TypeToken<BaseJsonData<TrendTypeBeanList>>()
		{
		}.getType());
		return jsonData;
	}

	public BaseJsonData<Trends> getTrendListByType(String jid, String loginname, String typeid, String baseindex, String cityindex)
	{
		HashMap<String, String> params = new HashMap<>(5);
		params.put(JID, jid);
		params.put(LOGINNAME, loginname);
		params.put(TYPEID, typeid);
		params.put(BASEINDEX, baseindex);
		params.put(CITYINDEX, cityindex);
		// Unlike the other three calls, this one sends its fields through syncGet, with null as
		// the third argument.
		String result = HttpUtils.getInstance().syncGet(webUrl + URL_GET_TREND_BYTYPE, params, null);
		LZL.i("result:" + result);
		// Date fields in the trends reply are read with the pattern yyyy-MM-dd'T'HH:mm:ss, meaning
		// a day, a literal T and a time to the second. A date in any other shape makes fromJson
		// throw.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		BaseJsonData<Trends> jsonData = gson.fromJson(result, new TypeToken<BaseJsonData<Trends>>()
		{
		}.getType());
		return jsonData;
	}
}
