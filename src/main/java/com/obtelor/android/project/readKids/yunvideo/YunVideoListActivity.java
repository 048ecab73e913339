/*
 * Entry screen listing the video categories. onCreate finds the views, attaches the click listener
 * and starts the category task, which fills the adapter on success. Tapping a row passes that
 * category's id, as a string, to the detail list screen. The loading indicator is hidden on
 * success and on failure, and onDestroy cancels the task.
 */
package com.obtelor.android.project.readKids.yunvideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.android.lzdevstructrue.utilUi.UIHelper;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.view.XListView;

import java.util.List;

public class YunVideoListActivity extends BaitaiBaseActivity {

    private UIHelper uiHelper;

    private XListView lv_videolist;
    private TextView tv_center;
    private TextView tv_right;
    private YunVideoAdapter yunVideoAdapter;
    private GetYunVideoListTask getYunVideoListTask;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.yunvideolist_activity);
        uiHelper = UIHelper.attach(this);

        findViews();
        setListener();
        initViews();
    }

    private void findViews() {
        lv_videolist = (XListView) findViewById(R.id.lv_videolist);

        tv_center = (TextView) findViewById(R.id.head_center_tv);
        tv_center.setText(R.string.myvideo);

        tv_right = (TextView) findViewById(R.id.head_right_btn);
        // INVISIBLE rather than GONE hides the right header button while keeping its space in the
        // header layout.
        tv_right.setVisibility(View.INVISIBLE);

        // Both pull gestures are off, so the categories load only once each time the screen is
        // created.
        lv_videolist.setPullRefreshEnable(false);
        lv_videolist.setPullLoadEnable(false);
    }

    private void setListener() {
        lv_videolist
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // the list has a header row, so item positions start at 1
                        String categoryid = String
                                .valueOf(yunVideoAdapter.getData().get
                                        (position - 1).getId());
                        Intent intent = YunVideoDetailListActivity.createIntent(YunVideoListActivity.this, categoryid);
                        startActivity(intent);
                    }
                });
    }

    private void initViews() {
        yunVideoAdapter = new YunVideoAdapter(lv_videolist);
        lv_videolist.setAdapter(yunVideoAdapter);

        getYunVideoListTask = new GetYunVideoListTask() {

            @Override
            public void onSuccess(List<VideoCategoryBean> result) {

                // A null or empty result keeps the adapter's current data.
                if (result != null && !result.isEmpty()) {
                    yunVideoAdapter.setData(result);
                }

                uiHelper.hiddenloading();
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();

                uiHelper.hiddenloading();
            }
        };

        // The indicator is shown just before execute; onSuccess and onFailure both hide it.
        uiHelper.showloading();

        getYunVideoListTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SafeAsyncTask.cancelTask(getYunVideoListTask, true);
    }
}
