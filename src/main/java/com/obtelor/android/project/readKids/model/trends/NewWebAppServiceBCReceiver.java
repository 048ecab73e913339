/*
 * Two broadcast actions ask for either the first page or the next page of board entries. The
 * receiver fetches that page over HTTP on a background task, caches it in the local greenDAO table
 * for the signed-in account, and then broadcasts to the list observer so the UI re-reads the
 * database. The paging cursor (base index and city index) lives in a per-account SharedPreferences
 * file. A refresh always asks for index "0", while a load-more resumes from the stored cursor,
 * which handleData advances after each non-empty page. The fetch step and the store step are each
 * synchronized on the receiver, so no two fetches, and no two stores, run at the same time.
 */
package com.obtelor.android.project.readKids.model.trends;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.data.bean.BoardData;
import com.obtelor.android.project.readKids.data.bean.Boards;
import com.obtelor.android.project.readKids.data.bean.ResultBoardsData;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.NewWebAppModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.NewWebAppModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.NewWebAppModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.loader.NewWebAppListObserver;
import com.obtelor.android.project.readKids.utils.NetTool;

import de.greenrobot.dao.Property;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

public class NewWebAppServiceBCReceiver extends IBroadCastReceiver{

	/**
	 * Preference keys for the paging cursor. handleData writes the same key strings as literals,
	 * so changing a constant alone would make reads and writes use different keys.
	 */
	private static final String TREND_BASE_INDEX = "NEWWEBAPP_BASE_INDEX";
	private static final String TREND_CITY_INDEX = "NEWWEBAPP__INDEX";
	
	/**
	 * AC_SUFFER comes from the parent class. Senders and the filter must both use these constants
	 * so that the full action strings match exactly.
	 */
	public static final String BC_NEWWEBAPP_HTTP_REFRESH = "^&8D@#$e_BC_NEWWEBAPP__HTTP_REFRESH" + AC_SUFFER;
	
	public static final String BC_NEWWEBAPP_HTTP_LOADMORE = "^&8D@#$e_BC_NEWWEBAPP__HTTP_LOADMORE" + AC_SUFFER;
	
	private SharedPreferences preferences;
	
	/**
	 * The preferences file is named after the account JID read at construction. The stored cursor
	 * therefore belongs to whichever account was signed in when this receiver was built.
	 */
	public NewWebAppServiceBCReceiver(){
		String selfJID=AccountManager.getInstance().getSelfJID();
		preferences=BeemApplication.getContext().getSharedPreferences(selfJID, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the filter to register this receiver with. It lists exactly the two actions that
	 * onReceive branches on.
	 */
	public IntentFilter createIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BC_NEWWEBAPP_HTTP_REFRESH);
		intentFilter.addAction(BC_NEWWEBAPP_HTTP_LOADMORE);
		return intentFilter;
	}
	
	/**
	 * onReceive runs on the main thread, so the network and database work is handed to the
	 * application's background executor. Any other action is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if(BC_NEWWEBAPP_HTTP_REFRESH.equals(intentAction)) {
			BeemApplication.getContext().execBackgroundTask(new Runnable() {
				
				@Override
				public void run() {
					initWebAppFromHttp();
				}
			});
		}else if(BC_NEWWEBAPP_HTTP_LOADMORE.equals(intentAction)) {
			BeemApplication.getContext().execBackgroundTask(new Runnable() {
				
				@Override
				public void run() {
					loadMoreTrendsFromHttp();
				}
			});
		}
	}

	/**
	 * The refresh path always requests the first page, with both indexes at "0". The observer gets
	 * the same refresh broadcast after a failed (null) fetch or a successful one, so it reloads
	 * from the database either way.
	 */
	private void initWebAppFromHttp() {
		String baseindex = "0";
		String cityindex = "0";
		ResultBoardsData resultTrendsData = getTrendsFromHttp(baseindex, cityindex);
		if(resultTrendsData == null) {
			//发生错误
			BeemApplication.getContext().sendBroadcast(NewWebAppListObserver.createRefreshTrendsIntent());
		}else{
			handleData(resultTrendsData, baseindex, cityindex);
			//从数据库中读取数据，显示到页面
			BeemApplication.getContext().sendBroadcast(NewWebAppListObserver.createRefreshTrendsIntent());
		}
	}
	
	/**
	 * The load-more path reads the cursor saved by the last handleData, defaulting to "0" when
	 * nothing is stored yet, so a first load-more requests the same page as a refresh. On success
	 * the broadcast carries the indexes that were requested; on failure it carries none.
	 */
	private void loadMoreTrendsFromHttp() {
		String baseindex = preferences.getString(TREND_BASE_INDEX, "0");
		String cityindex = preferences.getString(TREND_CITY_INDEX, "0");
		ResultBoardsData resultTrendsData = getTrendsFromHttp(baseindex, cityindex);
		if(resultTrendsData == null) {
			//发生错误
			BeemApplication.getContext().sendBroadcast(NewWebAppListObserver.createLoadMoreTrendsIntent());
		}else{
			handleData(resultTrendsData, baseindex, cityindex);
			//从数据库中读取数据，显示到页面
			BeemApplication.getContext().sendBroadcast(NewWebAppListObserver.createLoadMoreTrendsIntent(baseindex, cityindex));
		}
	}
	
	/**
	 * Builds a GET URL from the configured web base URL, a string-resource path, the login name,
	 * the cursor, and the local part of the JID from Smack's parseName. NetTool maps the response
	 * onto ResultBoardsData, and callers treat a null result as failure.
	 */
	private synchronized ResultBoardsData getTrendsFromHttp(String baseindex, String cityindex) {
		String loginname = AccountManager.getInstance().getLoginName();
		String webUrl = SharePreferenceParamsManager.getInstance().getWeburl();
    	String httpUrl=webUrl+BeemApplication.getContext().getString(R.string.boardslistcction)+"?loginname=" + loginname + "&baseindex=" + baseindex + "&cityindex=" + cityindex+"&jid="+StringUtils.parseName(AccountManager.getInstance().getSelfJID());
    	LZL.i("httpUrl:" + httpUrl);
    	ResultBoardsData resultTrendsData = (ResultBoardsData)NetTool.getHtmlResponse(httpUrl, ResultBoardsData.class);
    	return resultTrendsData;
    }
	
	/**
	 * Replaces the cached rows for (owner, base index, city index) with the new page: it deletes
	 * the old rows, inserts the new ones in one transaction, then advances the cursor.
	 */
	private synchronized void handleData(ResultBoardsData resultTrendsData, String baseindex, String cityindex) {
		Boards trends = resultTrendsData.getResultData();
		//保存到数据库
		if(trends != null && trends.getDataList() != null && !trends.getDataList().isEmpty()) {
			if(!trends.getDataList().isEmpty()) {
				ArrayList<BoardData> trendsDatas = new ArrayList<BoardData>(10);
				ArrayList<NewWebAppModel> trendModels = new ArrayList<NewWebAppModel>(10);
				String owner_jid = AccountManager.getInstance().getSelfJID();
				trendsDatas.addAll(trends.getDataList());
				int size = trendsDatas.size();
				for (int i = 0; i < size; i++) {
					BoardData trendsData = trendsDatas.get(i);
					NewWebAppModel trendModel = NewWebAppModel.trendsDataToModel(trendsData);
					// Each row is tagged with the indexes that were requested, not the ones the
					// server returned. That way, the delete on the next fetch of the same cursor
					// finds and replaces exactly this page.
					trendModel.setOwner_jid(owner_jid);
					trendModel.setBase_index(baseindex);
					trendModel.setCity_index(cityindex);
					trendModels.add(trendModel);
				}
				//删除本地数据库中前一页的数据
				NewWebAppModelDaoImpl.delete(new Property[]{NewWebAppModelDao.Properties.Owner_jid, NewWebAppModelDao.Properties.Base_index, NewWebAppModelDao.Properties.City_index}, 
						new String[]{owner_jid, baseindex, cityindex});
				//插入并提交数据库事务
				GreenDaoHelper.getInstance().newWebAppModelDao.insertInTx(trendModels);
				// Advances the cursor. The base index comes from the server and the city index is
				// reset to "0". For example, requesting "0","0" with a server baseindex of 20
				// makes the next load-more request base "20", city "0".
				preferences.edit().putString("NEWWEBAPP_BASE_INDEX", String.valueOf(trends.getBaseindex())).putString("NEWWEBAPP__INDEX", "0").commit();
			}
		}else{
			//当服务器返回状态为true时，删除本地缓存
			if(resultTrendsData.getStatus().equals("true")){
				// Reached when the page is empty or missing. Only when status is "true" is the
				// delete run, and the property array names only the owner column. The cursor is
				// left unchanged in this branch.
				NewWebAppModelDaoImpl.delete(new Property[]{NewWebAppModelDao.Properties.Owner_jid}, 
						new String[]{AccountManager.getInstance().getSelfJID(), baseindex, cityindex});
			}
			
		}
	}
	
	/**
	 * Intent builders for callers that want this receiver to start a refresh or a load-more.
	 */
	public static Intent createInitTrendsIntent(){
		Intent intent = new Intent();
		intent.setAction(BC_NEWWEBAPP_HTTP_REFRESH);
		return intent;
	}
	public static Intent createLoadMoreTrendsIntent() {
		Intent intent = new Intent();
		intent.setAction(BC_NEWWEBAPP_HTTP_LOADMORE);
		return intent;
	}
}
