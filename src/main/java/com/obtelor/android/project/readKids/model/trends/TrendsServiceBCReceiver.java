/*
 * Refresh and load-more requests for the trends feed arrive as broadcasts and are handled on a
 * background task. Each one fetches a page over HTTP, replaces that page's rows in the local
 * greenDAO trend table for the signed-in account, and then broadcasts to TrendListObserver so the
 * list reloads from the database. The paging cursor (base and city index) is kept in a
 * SharedPreferences file named after the account JID. Refresh always starts at "0","0", and
 * load-more resumes from the cursor that handleData saves after each non-empty page. The fetch and
 * store steps are each synchronized on the receiver.
 */
package com.obtelor.android.project.readKids.model.trends;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.data.bean.ResultTrendsData;
import com.obtelor.android.project.readKids.data.bean.Trends;
import com.obtelor.android.project.readKids.data.bean.TrendsData;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.TrendModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TrendModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TrendModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.loader.TrendListObserver;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import de.greenrobot.dao.Property;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 负责查家长秀的网络请求以及数据库操作
 */
public class TrendsServiceBCReceiver extends IBroadCastReceiver{

	/**
	 * Keys under which the cursor returned by the server is stored; they are public so other code
	 * can use the same keys.
	 */
	public static final String TREND_BASE_INDEX = "TREND_BASE_INDEX";
	public static final String TREND_CITY_INDEX = "TREND_CITY_INDEX";
	
	/**
	 * AC_SUFFER comes from the parent class. Both the filter and the intent builders below use
	 * these constants, so the action strings always match.
	 */
	public static final String BC_TRENDS_HTTP_REFRESH = "^&8D@#$e_BC_TRENDS_HTTP_REFRESH" + AC_SUFFER;
	public static final String BC_TRENDS_HTTP_LOADMORE = "^&8D@#$e_BC_TRENDS_HTTP_LOADMORE" + AC_SUFFER;
	
	private SharedPreferences preferences;
	
	/**
	 * The preferences file is chosen once, from the JID signed in at construction time.
	 */
	public TrendsServiceBCReceiver(){
		String selfJID=AccountManager.getInstance().getSelfJID();
		preferences=BeemApplication.getContext().getSharedPreferences(selfJID, Context.MODE_PRIVATE);
	}
	
	/**
	 * Registers exactly the two actions handled in onReceive.
	 */
	public IntentFilter createIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BC_TRENDS_HTTP_REFRESH);
		intentFilter.addAction(BC_TRENDS_HTTP_LOADMORE);
		return intentFilter;
	}
	
	/**
	 * Network and database work must stay off the main thread, so each action is handed to the
	 * application's background executor. Unknown actions are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction=intent.getAction();
		if(BC_TRENDS_HTTP_REFRESH.equals(intentAction)){
			LZL.i("BC_TRENDS_HTTP_REFRESH");
			BeemApplication.getContext().execBackgroundTask(new Runnable() {
				@Override
				public void run() {
					initTrendsFromHttp();
				}
			});
		}else if(BC_TRENDS_HTTP_LOADMORE.equals(intentAction)){
			BeemApplication.getContext().execBackgroundTask(new Runnable() {
				
				@Override
				public void run() {
					loadMoreTrendsFromHttp();
				}
			});
		}
	}

	/**
	 * The first page is requested with both indexes at "0". The observer is told to refresh
	 * whether or not the fetch returned null, so the list always re-reads whatever the database
	 * holds.
	 */
	private void initTrendsFromHttp() {
		String baseindex = "0";
		String cityindex = "0";
		ResultTrendsData resultTrendsData = getTrendsFromHttp(baseindex, cityindex);
		if(resultTrendsData == null){
			//发生错误
			BeemApplication.getContext().sendBroadcast(TrendListObserver.createRefreshTrendsIntent());
		}else{
			handleData(resultTrendsData, baseindex, cityindex);
			//从数据库中读取数据，显示到页面
			BeemApplication.getContext().sendBroadcast(TrendListObserver.createRefreshTrendsIntent());
		}
	}
	
	/**
	 * Continues from the stored cursor, or from "0","0" if none has been saved yet. On success the
	 * broadcast includes the indexes used for this request; on failure it uses the no-argument
	 * intent.
	 */
	private void loadMoreTrendsFromHttp() {
		String baseindex = preferences.getString(TREND_BASE_INDEX, "0");
		String cityindex = preferences.getString(TREND_CITY_INDEX, "0");
		ResultTrendsData resultTrendsData = getTrendsFromHttp(baseindex, cityindex);
		if(resultTrendsData == null){
			//发生错误
			BeemApplication.getContext().sendBroadcast(TrendListObserver.createLoadMoreTrendsIntent());
		}else{
			handleData(resultTrendsData, baseindex, cityindex);
			//从数据库中读取数据，显示到页面
			BeemApplication.getContext().sendBroadcast(TrendListObserver.createLoadMoreTrendsIntent(baseindex, cityindex));
		}
	}
	
	/**
	 * The URL carries the login name, the cursor, the local part of the JID (Smack parseName), and
	 * the app version name from ZHGUtils. NetTool parses the response into ResultTrendsData, and
	 * callers treat null as an error.
	 */
	private synchronized ResultTrendsData getTrendsFromHttp(String baseindex, String cityindex){
		String loginname=AccountManager.getInstance().getLoginName();
		String webUrl=SharePreferenceParamsManager.getInstance().getWeburl();
    	String httpUrl=webUrl+BeemApplication.getContext().getString(R.string.trendslistcction)+"?loginname="+loginname+"&baseindex=" + baseindex+ "&cityindex=" + cityindex+"&jid="+StringUtils.parseName(AccountManager.getInstance().getSelfJID())+"&version="+ZHGUtils.getVersionName(BeemApplication.getAppContext());
    	LZL.i("httpUrl:"+httpUrl);
    	ResultTrendsData resultTrendsData = (ResultTrendsData)NetTool.getHtmlResponse(httpUrl, ResultTrendsData.class);
    	return resultTrendsData;
    }
	
	/**
	 * Handles the page stored under (owner, base index, city index): it deletes the old rows for
	 * that key, inserts the new rows in one transaction, and saves the next cursor.
	 */
	private synchronized void handleData(ResultTrendsData resultTrendsData, String baseindex, String cityindex){
		Trends trends = resultTrendsData.getResultData();
		//保存到数据库
		if (trends!=null&&trends.getTrendslist()!=null&&!trends.getTrendslist().isEmpty()) {
			if(!trends.getTrendslist().isEmpty()) {
				ArrayList<TrendsData> trendsDatas = new ArrayList<TrendsData>(10);
				ArrayList<TrendModel> trendModels = new ArrayList<TrendModel>(10);
				String owner_jid = AccountManager.getInstance().getSelfJID();
				trendsDatas.addAll(trends.getTrendslist());
				int size = trendsDatas.size();
				for (int i = 0; i < size; i++) {
					TrendsData trendsData = trendsDatas.get(i);
					TrendModel trendModel = TrendModel.trendsDataToModel(trendsData);
					// Rows are tagged with the requested indexes, so a later fetch of the same
					// cursor deletes and replaces exactly these rows.
					trendModel.setOwner_jid(owner_jid);
					trendModel.setBaseindex(baseindex);
					trendModel.setCityindex(cityindex);
					trendModels.add(trendModel);
				}
				//删除本地数据库中前一页的数据
				TrendModelDaoImpl.delete(new Property[]{TrendModelDao.Properties.Owner_jid, TrendModelDao.Properties.Baseindex, TrendModelDao.Properties.Cityindex}, 
						new String[]{owner_jid, baseindex, cityindex});
				//插入并提交数据库事务
				GreenDaoHelper.getInstance().trendModelDao.insertInTx(trendModels);
				// Both indexes are taken from the server reply. For example, if the request is
				// "0","0" and the server returns baseindex 20 and cityindex 5, the next load-more
				// requests "20","5".
				preferences.edit().putString(TREND_BASE_INDEX, String.valueOf(trends.getBaseindex())).
			                       putString(TREND_CITY_INDEX, String.valueOf(trends.getCityindex())).commit();
			}
		}else{
			//当服务器返回状态为true时，删除本地缓存
			if(resultTrendsData.getStatus().equals("true")){
				// An empty page whose status is "true" deletes by owner alone. The cursor is not
				// touched here.
				TrendModelDaoImpl.delete(new Property[]{TrendModelDao.Properties.Owner_jid},
						new String[]{AccountManager.getInstance().getSelfJID()});
			}
		}
	}
	
	/**
	 * Intents that make this receiver start a first-page refresh or a next-page load.
	 */
	public static Intent createInitTrendsIntent(){
		Intent intent = new Intent();
		intent.setAction(BC_TRENDS_HTTP_REFRESH);
		return intent;
	}
	
	public static Intent createLoadMoreTrendsIntent() {
		Intent intent = new Intent();
		intent.setAction(BC_TRENDS_HTTP_LOADMORE);
		return intent;
	}

}
