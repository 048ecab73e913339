/*
 * Shows a pull-to-refresh list of web app entries loaded through a support Loader, and routes a
 * tapped entry to a screen chosen by its type and function ids. findViews builds the
 * rounded-corner image options that the inner adapter uses for each icon. initView attaches the
 * adapter and starts NewWebAppListLoader, and the loader callbacks push each delivered list into
 * the adapter and stop the list's indicators. A pull refresh does not reload rows itself: when
 * online it broadcasts the intent from NewWebAppServiceBCReceiver, and rows change only when the
 * loader delivers data again.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.db.model.NewWebAppModel;
import com.obtelor.android.project.readKids.model.trends.NewWebAppServiceBCReceiver;
import com.obtelor.android.project.readKids.ui.adapter.BaseListAdapter;
import com.obtelor.android.project.readKids.ui.adapter.ViewHolder;
import com.obtelor.android.project.readKids.ui.controller.WebAppListActivityController;
import com.obtelor.android.project.readKids.ui.loader.NewWebAppListLoader;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.view.XListView;
import com.obtelor.android.project.readKids.yunvideo.YunVideoListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class WebAppListActivity extends BaseActivity<WebAppListActivityController> implements  XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView lv_webapplist;

    private WebAppListAdapter webAppListAdapter;

    /**
     * Built in findViews; getView reads it for every icon, so it must exist before rows are drawn.
     */
    private DisplayImageOptions options;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected int layoutId() {
        return R.layout.activity_webapplist;
    }

    @Override
    protected void findViews() {
        lv_webapplist = (XListView)findViewById(R.id.lv_webapplist);
        initHeadView();
        // Every placeholder case (empty URI, loading, failure) shows defaultpic. Images are cached
        // in memory and on disk, decoded as RGB_565, and drawn with corners set by the
        // cornerRadiusPixels and marginPixels integer resources.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.defaultpic)
                .showImageOnLoading(R.drawable.defaultpic)
                .showImageOnFail(R.drawable.defaultpic)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).displayer(
                        new RoundedBitmapDisplayer(BeemApplication
                                .getContext().getResources()
                                .getInteger(R.integer.cornerRadiusPixels),
                                BeemApplication
                                        .getContext()
                                        .getResources()
                                        .getInteger(R.integer.marginPixels)))
                .build();
    }

    private void initHeadView(){
        TextView tv_center = (TextView)findViewById(R.id.head_center_tv);
        tv_center.setText(R.string.discover);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        webAppListAdapter = new WebAppListAdapter(lv_webapplist);
        lv_webapplist.setAdapter(webAppListAdapter);
        // Load-more is turned off, which matches the empty onLoadMore; the whole list comes from
        // the loader.
        lv_webapplist.setPullLoadEnable(false);
        // WebAppLoaderCallBack.onLoadFinished fills the adapter; initLoader reuses an existing
        // loader with this ID if the LoaderManager already holds one.
        getSupportLoaderManager().initLoader(NewWebAppListLoader.ID, null, new WebAppLoaderCallBack());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loader registered in initView under the same ID.
        getSupportLoaderManager().destroyLoader(NewWebAppListLoader.ID);
    }
    @Override
    protected void setListener() {
        lv_webapplist.setXListViewListener(this);
        lv_webapplist.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The instanceof check ignores any row whose item is not a NewWebAppModel, including null
        // items.
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof NewWebAppModel) {
            NewWebAppModel newWebAppModel = (NewWebAppModel)obj;
            // Type 1 with function 1 opens YunVideoListActivity, and type 1 with any other
            // function only shows a toast. Every other type opens BoardsDetail with the model
            // itself as the PATH extra.
            if (newWebAppModel.getTypeid() == 1) {
                if (newWebAppModel.getFuncid() == 1) {
                    startActivity(new Intent(WebAppListActivity.this, YunVideoListActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), R.string.function_developing, Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(context, BoardsDetail.class);
                // The cast requires NewWebAppModel to be Parcelable, or this line throws.
                Parcelable data = (Parcelable) obj;
                intent.putExtra("PATH", data);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Offline, the refresh indicator is stopped here; when online it stays until
        // notifyListView stops it after a loader delivery.
        if (!NetTool.isConnected(this)) {
            lv_webapplist.stopRefresh();
            return;
        }
        sendBroadcast(NewWebAppServiceBCReceiver.createInitTrendsIntent());
    }

    @Override
    public void onLoadMore() {

    }

    private class WebAppListAdapter extends BaseListAdapter<NewWebAppModel> {
        public WebAppListAdapter(ListView mListView) {
            super(mListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // data is the list held by BaseListAdapter, replaced through setData in
            // notifyListView.
            NewWebAppModel webappModel = data.get(position);

            // A recycled view without a tag is treated as unusable and inflated anew.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(WebAppListActivity.this.context).inflate(
                        R.layout.item_webapp_list, parent,
                        false);
            }

            ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
            TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
            // The content view id comes from the com.lz.androidcommon R class, not the app's own
            // R.
            TextView tv_content = ViewHolder.get(convertView, com.lz.androidcommon.R.id.tv_content);

            imageLoader.displayImage(webappModel.getIcon(), iv_icon, options);

            tv_title.setText(webappModel.getTitle());
            tv_content.setText(webappModel.getContent());

            View view_divider = ViewHolder.get(convertView, R.id.view_divider);

            // The first row has no divider and is 82dp tall, and every other row shows its divider
            // and is 90dp. For example, rows 0, 1 and 2 get 82, 90 and 90 dp, converted to pixels
            // by dip2px.
            if (position == 0) {
                view_divider.setVisibility(View.GONE);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, ImageUtil.dip2px(82)));
            } else {
                view_divider.setVisibility(View.VISIBLE);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, ImageUtil.dip2px(90)));
            }

            return convertView;
        }

    }

    private class WebAppLoaderCallBack implements LoaderManager.LoaderCallbacks<List<NewWebAppModel>> {

        @Override
        public Loader<List<NewWebAppModel>> onCreateLoader(int id, Bundle bundle) {
            return new NewWebAppListLoader(context);
        }

        @Override
        public void onLoadFinished(Loader<List<NewWebAppModel>> loader, List<NewWebAppModel> data) {
            notifyListView(data);
        }

        @Override
        public void onLoaderReset(Loader<List<NewWebAppModel>> loader) {

        }

        /**
         * Both stop calls run after every delivery, ending whichever of the refresh or load-more
         * indicators is active.
         */
        private void notifyListView(List<NewWebAppModel> data) {
            webAppListAdapter.setData(data);
            lv_webapplist.stopLoadMore();
            lv_webapplist.stopRefresh();
        }
    }
}
