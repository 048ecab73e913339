package com.obtelor.android.project.readKids.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.android.lzdevstructrue.utilscreenWH.MeasureUtil;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.db.model.TrendModel;
import com.obtelor.android.project.readKids.model.trends.TrendsServiceBCReceiver;
import com.obtelor.android.project.readKids.service.trend.AdvertisementBean;
import com.obtelor.android.project.readKids.service.trend.GetAdvertisementListTask;
import com.obtelor.android.project.readKids.service.trend.GetHotNewsListTask;
import com.obtelor.android.project.readKids.service.trend.GetTrendListTask;
import com.obtelor.android.project.readKids.service.trend.GetTrendTypeTask;
import com.obtelor.android.project.readKids.service.trend.HotNewsBean;
import com.obtelor.android.project.readKids.service.trend.TrendFilterPopwindow;
import com.obtelor.android.project.readKids.service.trend.TrendTypeBean;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.SimpleBrowserActivity;
import com.obtelor.android.project.readKids.ui.TrendsDetail;
import com.obtelor.android.project.readKids.ui.WebAppListActivity;
import com.obtelor.android.project.readKids.ui.adapter.BaseListAdapter;
import com.obtelor.android.project.readKids.ui.adapter.HotNewsAdapter;
import com.obtelor.android.project.readKids.ui.adapter.ViewHolder;
import com.obtelor.android.project.readKids.ui.loader.TrendListLoader;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.view.CyclePlayerView;
import com.obtelor.android.project.readKids.view.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 动态的fragment
 * 
 * @usemode 本page的fragment
 * 
 */
public class NewTrendsFragment extends SuperFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();;
	private XListView lv_trends;
	private TrendsAdapter dynamicAdapter;
	private ImageView iv_filter;
	private int filterid;// 筛选趋势类型id
	private ImageView iv_clear;// 移除广告
	/**
	 * A list shorter than this is treated as complete.
	 */
	private static final int MAX_COUNT = 5;// 加载更多每页大小

	private boolean getFilterTrends;// 是否是根据id筛选的趋势，默认为false

	private GetTrendListTask getTrendListTask;
	private GetTrendTypeTask getTrendTypeTask;
	private GetHotNewsListTask getHotNewsListTask;
	private GetAdvertisementListTask getAdvertisementListTask;

	private ScheduledExecutorService executorService;
	private View hotNewsHeadView;// 热点新闻头部View
	private CyclePlayerView cyclePlayerView;
	private List<AdvertisementBean> advertisementBeanList;// 广告列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RGB_565 uses 2 bytes per pixel instead of 4, at the cost of transparency.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaultpic)
				.showImageOnLoading(R.drawable.defaultpic)
				.showImageOnFail(R.drawable.defaultpic)
				.resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
				.displayer(new RoundedBitmapDisplayer(getResources().getInteger(R.integer.cornerRadiusPixels), getResources().getInteger(R.integer.marginPixels)))
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Ad polling runs only while the fragment is started, and only when the ad feature is on.
		if (FurtherControl.hasFurther(getActivity(), "has_advertisement_further")) {
			startGetAdsScheduler();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (FurtherControl.hasFurther(getActivity(), "has_advertisement_further")) {
			stopGetAdsScheduler();
			cyclePlayerView.pause();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 离开动态页签时停止广告轮播，回来时广告还在就接着轮播
		if (cyclePlayerView != null) {
			if (hidden) {
				cyclePlayerView.pause();
			} else if (cyclePlayerView.getVisibility() == View.VISIBLE) {
				cyclePlayerView.start();
			}
		}
	}

	/**
	 * Stops any earlier scheduler first, so repeated calls from onStart and onRefresh never leave
	 * two executors polling. The first run has no delay; later runs start 5 * 60 * 1000 = 300000
	 * ms (5 minutes) after the previous one ends.
	 */
	private void startGetAdsScheduler() {
		stopGetAdsScheduler();
		executorService = Executors.newSingleThreadScheduledExecutor();
		executorService.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				startTask();
			}
		}, 0, 5 * 60 * 1000, TimeUnit.MILLISECONDS);
	}

	private void startTask() {
		// The scheduler runs on a background thread, so task creation and view updates are posted
		// to the UI thread. The isRunning check skips a tick while the previous fetch is still in
		// progress.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!SafeAsyncTask.isRunning(getAdvertisementListTask)) {
					getAdvertisementListTask = new GetAdvertisementListTask() {
						@Override
						public void onSuccess(java.util.List<AdvertisementBean> result) {
							// The list is cleared and refilled in the same order as the urls given
							// to the player, so a page position indexes the matching bean.
							if (advertisementBeanList == null) {
								advertisementBeanList = new ArrayList<AdvertisementBean>();
							}
							advertisementBeanList.clear();
							if (result != null) {
								advertisementBeanList.addAll(result);
							}
							// 添加广告
							if (result != null && !result.isEmpty()) {
								List<String> urls = new ArrayList<String>();
								int size = result.size();
								for (int i = 0; i < size; i++) {
									urls.add(result.get(i).getUrl());
								}
								cyclePlayerView.setData(urls);
								cyclePlayerView.setVisibility(View.VISIBLE);
								if (!isHidden()) {
									cyclePlayerView.start();
								}
							} else {
								cyclePlayerView.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(Exception e) {
							if (cyclePlayerView != null) {
								cyclePlayerView.setVisibility(View.GONE);
							}
						};
					};
					// Ad images are requested 200dp high and as wide as the screen.
					getAdvertisementListTask.setHeight(MeasureUtil.getInstance().dip2px(200)).setWidth(MeasureUtil.getInstance().getScreenWidth()).execute();
				}
			}
		});
	}

	private void stopGetAdsScheduler() {
		if (executorService != null && !executorService.isShutdown()) {
			// Nulling the field lets the next start create a fresh executor. After shutdown, the
			// pending periodic run is not started again.
			executorService.shutdown();
			executorService = null;
		}
		SafeAsyncTask.cancelTask(getAdvertisementListTask, false);
		getAdvertisementListTask = null;
	}

	private void notifyListView(List<TrendModel> data) {
		// The check uses the size of the whole list, not the last page. For example, 4 items
		// disable pull-to-load and 5 items enable it.
		if (data.size() < MAX_COUNT) {
			lv_trends.setPullLoadEnable(false);
		} else {
			lv_trends.setPullLoadEnable(true);
		}
		dynamicAdapter.setData(data);
		lv_trends.stopLoadMore();
		lv_trends.stopRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so headers and listeners are added
		// only once. The broadcast below is still sent on every call.
		if (mContextView == null) {
			mContextView = inflater.inflate(R.layout.dynamic_fragment, container, false);

			lv_trends = (XListView) mContextView.findViewById(R.id.lv_trends);
			mContextView.findViewById(R.id.tv_discover).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WebAppListActivity.class);
					startActivity(intent);
				}
			});

			// 广告轮播
			if (FurtherControl.hasFurther(getActivity(), "has_advertisement_further")) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycleplayerview, null);
				lv_trends.addHeaderView(view);

				iv_clear = (ImageView) view.findViewById(R.id.iv_clear);
				iv_clear.setOnClickListener(this);
				cyclePlayerView = (CyclePlayerView) view.findViewById(R.id.cyclePlayerView);
				cyclePlayerView.setOnPageClickListener(new CyclePlayerView.OnPageClickListener() {
					@Override
					public void onClick(int position) {
						if (advertisementBeanList != null && !advertisementBeanList.isEmpty()) {
							// The position comes from the player and is used directly as an index
							// into advertisementBeanList.
							String url = advertisementBeanList.get(position).getRedirecturl();
							startActivity(SimpleBrowserActivity.createIntent(context, url, ""));
						}
					}
				});
			}

			// 热点新闻
			initHotnews();

			// 趋势类型筛选
			iv_filter = (ImageView) mContextView.findViewById(R.id.iv_filter);
			if (FurtherControl.hasFurther(getActivity(), "has_trends_filter")) {
				iv_filter.setVisibility(View.VISIBLE);
				initTrendFilterType();
			}
		}

		Intent it = new Intent(ContactList.AC_BOARDS_TAGCLEAR);
		context.sendBroadcast(it);
		return mContextView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		dynamicAdapter = new TrendsAdapter(lv_trends);
		lv_trends.setAdapter(dynamicAdapter);
		lv_trends.setXListViewListener(this);
		lv_trends.setOnItemClickListener(this);
		// 设置初始不可以上拉加载
		lv_trends.setPullLoadEnable(false);
		getLoaderManager().initLoader(TrendListLoader.ID, null, trendsCallBack);
	}

	private void initHotnews() {
		if (FurtherControl.hasFurther(getActivity(), "has_hotnews_further")) {
			getHotNewsListTask = new GetHotNewsListTask() {
				@Override
				public void onSuccess(List<HotNewsBean> result) {
					// The header is shown only for more than 3 items. Any old header is removed
					// first, so repeated refreshes never stack headers.
					if (result != null && result.size() > 3) {
						if (hotNewsHeadView != null) {
							lv_trends.removeHeaderView(hotNewsHeadView);
						}
						hotNewsHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.view_hotnews, null);
						ViewPager vp_hotnews = (ViewPager) hotNewsHeadView.findViewById(R.id.vp_hotnews);
						CirclePageIndicator indicator = (CirclePageIndicator) hotNewsHeadView.findViewById(R.id.indicator_hotnews);
						HotNewsAdapter adapter = new HotNewsAdapter(getActivity());
						vp_hotnews.setAdapter(adapter);
						indicator.setViewPager(vp_hotnews);
						// With exactly 4 items the indicator is hidden, but INVISIBLE keeps its
						// space in the layout.
						indicator.setVisibility(result.size() == 4 ? View.INVISIBLE : View.VISIBLE);
						lv_trends.addHeaderView(hotNewsHeadView);
						adapter.setData(result);
					} else {
						if (hotNewsHeadView != null) {
							lv_trends.removeHeaderView(hotNewsHeadView);
						}
					}
				}

				public void onFailure(Exception e) {

				};
			};
			getHotNewsListTask.execute();
		}
	}

	private void initTrendFilterType() {
		getTrendTypeTask = new GetTrendTypeTask() {
			@Override
			public void onSuccess(final List<TrendTypeBean> result) {
				if (result != null && !result.isEmpty()) {
					iv_filter.setOnClickListener(new View.OnClickListener() {
						TrendFilterPopwindow trendFilterPopwindow;

						@Override
						public void onClick(View v) {
							if (trendFilterPopwindow != null && trendFilterPopwindow.isShowing()) {
								trendFilterPopwindow.dismiss();
							} else {
								// A new popup is built on each opening. The field keeps the last
								// one so that the next click can dismiss it.
								trendFilterPopwindow = new TrendFilterPopwindow(getActivity());
								trendFilterPopwindow.setData(result);
								trendFilterPopwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
										trendFilterPopwindow.dismiss();
										// 清空之前数据，发起网络请求获取数据
										filterid = result.get(position).getId();
										getFilterTypeTrends(filterid, true);
									}
								});
								// Shifted 104dp to the left and 1px down from the filter icon.
								trendFilterPopwindow.showAsDropDown(iv_filter, -MeasureUtil.getInstance().dip2px(104), 1);
							}
						}
					});
				}
			}

			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
			}
		};
		getTrendTypeTask.execute();
	}

	/**
	 * With firstGet true the filtered results replace the list; with false they are appended to
	 * the adapter's current data. Any earlier list task is cancelled first, so a late reply cannot
	 * be merged into the new list.
	 */
	private void getFilterTypeTrends(int typeId, final boolean firstGet) {
		SafeAsyncTask.cancelTask(getTrendListTask, true);
		getTrendListTask = new GetTrendListTask() {
			@Override
			public void onSuccess(ArrayList<TrendModel> result) {
				ArrayList<TrendModel> trendModels = new ArrayList<TrendModel>();
				if (!firstGet) {
					trendModels.addAll(dynamicAdapter.getData());
				}
				trendModels.addAll(result);
				// Filtered results go through the same loader as the default list, so both paths
				// reach notifyListView through onLoadFinished.
				getLoaderManager().getLoader(TrendListLoader.ID).deliverResult(trendModels);
			};

			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
				lv_trends.stopLoadMore();
				lv_trends.stopRefresh();
			}
		};
		// Once set, load-more follows the filtered path until onRefresh clears the flag.
		getFilterTrends = true;
		getTrendListTask.withFirstGet(firstGet).withTypeId(typeId).execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ad task is handled in onStop; the other tasks and the loader are released here.
		getLoaderManager().destroyLoader(TrendListLoader.ID);
		SafeAsyncTask.cancelTask(getHotNewsListTask, true);
		SafeAsyncTask.cancelTask(getTrendTypeTask, true);
		SafeAsyncTask.cancelTask(getTrendListTask, true);
	}

	@Override
	public void onRefresh() {
		// When offline, only the refresh indicator is stopped.
		if (!NetTool.isConnected(getActivity())) {
			lv_trends.stopRefresh();
		} else {
			// 以下其中之一：默认获取最新趋势，根据id获取趋势
			getFilterTrends = false;// 默认获取的是最新趋势
			// A refresh always returns to the latest, unfiltered trends.
			getActivity().sendBroadcast(TrendsServiceBCReceiver.createInitTrendsIntent());
			if (FurtherControl.hasFurther(getActivity(), "has_advertisement_further")) startGetAdsScheduler();

			initHotnews();
		}
	}

	@Override
	public void onLoadMore() {
		if (!NetTool.isConnected(getActivity())) {
			lv_trends.stopLoadMore();
			lv_trends.stopRefresh();
		} else {
			// 以下其中之一：加载更多之前策略，根据typeId加载更多之前策略
			if (!getFilterTrends) {
				// 加载更多之前策略
				getActivity().sendBroadcast(TrendsServiceBCReceiver.createLoadMoreTrendsIntent());
			} else {
				// 根据typeId加载更多之前策略
				getFilterTypeTrends(filterid, false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
		Intent intent = new Intent();
		Object obj = adapterView.getItemAtPosition(postion);
		// Header rows yield no TrendModel, so clicks on the ad or hot-news headers are ignored.
		if (obj instanceof TrendModel) {
			intent.setClass(context, TrendsDetail.class);
			// TrendModel must be Parcelable to be passed under "PATH".
			Parcelable data = (Parcelable) obj;
			intent.putExtra("PATH", data);
			startActivity(intent);
		}
	}

	/**
	 * 实现趋势列表viewHolder根据当前数据加载view
	 */
	private class TrendsAdapter extends BaseListAdapter<TrendModel> {

		public TrendsAdapter(ListView mListView) {
			super(mListView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views without a tag are inflated fresh. Each row is fixed at 100dp high.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_list_item, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ImageUtil.dip2px(100)));
			}

			TrendModel trendModel = data.get(position);

			ImageView iv_avatar = ViewHolder.get(convertView, R.id.avatar);
			TextView tv_title = ViewHolder.get(convertView, R.id.base_listview_item_line_one);
			tv_title.getPaint().setFakeBoldText(true);
			TextView tv_content = ViewHolder.get(convertView, R.id.base_listview_item_line_two);
			TextView tv_time = ViewHolder.get(convertView, R.id.base_listview_item__time);
			TextView tv_trendtype = ViewHolder.get(convertView, R.id.tv_trendtype);

			// 显示图像
			imageLoader.displayImage(trendModel.getIcon(), iv_avatar, options);
			// 设置标题
			tv_title.setText(trendModel.getTitle());
			tv_time.setVisibility(View.GONE);
			tv_content.setText(trendModel.getContent());
			// Content longer than 27 characters is cut. For example, 40 characters become 27 plus
			// "...", which is 30 in total.
			if (tv_content.getText().toString().length() > 27) {
				tv_content.setText(trendModel.getContent().substring(0, 27) + "...");
			}
			if (!TextUtils.isEmpty(trendModel.getTypename())) {
				tv_trendtype.setText(trendModel.getTypename());
				tv_trendtype.setVisibility(View.VISIBLE);
			} else {
				tv_trendtype.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private LoaderManager.LoaderCallbacks<List<TrendModel>> trendsCallBack = new LoaderManager.LoaderCallbacks<List<TrendModel>>() {

		@Override
		public Loader<List<TrendModel>> onCreateLoader(int id, Bundle args) {
			return new TrendListLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<List<TrendModel>> loader, final List<TrendModel> data) {
			notifyListView(data);
		}

		@Override
		public void onLoaderReset(Loader<List<TrendModel>> loader) {

		}
	};;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear:
			cyclePlayerView.setVisibility(View.GONE);
			cyclePlayerView.pause();
			// Closing the ads also stops polling until the next onStart or refresh.
			stopGetAdsScheduler();
			break;
		}
	}

}
