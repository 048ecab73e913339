/*
 * Shows the videos of one category, whose id arrives in the launching intent or, after recreation,
 * in the saved state. onCreate reads the id first and closes the screen when it is empty.
 * Otherwise it finds the views, attaches the click listener and starts the load task, which fills
 * the adapter. Tapping a row opens the play screen with that video's shareid and uk, and onDestroy
 * cancels the task.
 */
package com.obtelor.android.project.readKids.yunvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.android.lzdevstructrue.utilUi.UIHelper;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.view.XListView;

import java.util.List;

public class YunVideoDetailListActivity extends BaitaiBaseActivity {

    private UIHelper uiHelper;

    /**
     * Shared key for the intent extra and the saved state bundle, so createIntent, onCreate and
     * onSaveInstanceState agree.
     */
    private static final String CATEGORYID = "categoryid";
    private String categoryid;
    private XListView lv_videodetaillist;
    private YunVideoDetailAdapter yunVideoDetailAdapter;
    private GetYunVideoDetailListTask getYunVideoDetailListTask;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.yunvideodetaillist_activity);
        uiHelper = UIHelper.attach(this);

        // A null bundle means a fresh start, so the id comes from the intent; otherwise it comes
        // from what onSaveInstanceState stored.
        if (bundle == null) {
            categoryid = getIntent().getStringExtra(CATEGORYID);
        } else {
            categoryid = bundle.getString(CATEGORYID);
        }

        // Returning here skips view setup and the load, so nothing is requested without a
        // category.
        if (TextUtils.isEmpty(categoryid)) {
            finish();
            return;
        }

        findViews();
        setListener();
        initViews();
    }

    private void findViews() {

        lv_videodetaillist = (XListView) findViewById(R.id.lv_videodetaillist);

        TextView tv_center = (TextView) findViewById(R.id.head_center_tv);
        tv_center.setText(R.string.yunvideo);

        // Pull to refresh and load more are both off; the list is loaded once, in initViews.
        lv_videodetaillist.setPullRefreshEnable(false);
        lv_videodetaillist.setPullLoadEnable(false);
    }

    private void setListener() {
        lv_videodetaillist
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // the list has a header row, so item positions start at 1
                        String shareid = yunVideoDetailAdapter.getData().get(position - 1).getShareid();
                        String uk = yunVideoDetailAdapter.getData().get(position - 1).getUk();
                        Intent intent = YunVideoPlayActivity.createIntent(context, shareid, uk);
                        startActivity(intent);
                    }
                });
    }

    private void initViews() {
        yunVideoDetailAdapter = new YunVideoDetailAdapter(lv_videodetaillist);
        lv_videodetaillist.setAdapter(yunVideoDetailAdapter);

        // The loading indicator is hidden in both onSuccess and onFailure, so it does not stay up
        // after a failed request.
        uiHelper.showloading();

        getYunVideoDetailListTask = new GetYunVideoDetailListTask() {

            @Override
            public void onSuccess(List<YunVideoDetailBean> result) {

                // A null or empty result leaves the adapter's data as it was instead of replacing
                // it.
                if (result != null && !result.isEmpty()) {
                    yunVideoDetailAdapter.setData(result);
                }

                uiHelper.hiddenloading();
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();

                uiHelper.hiddenloading();
            }
        };

        // withId must come before execute because run reads categoryid when the task runs.
        getYunVideoDetailListTask.withId(categoryid).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back when the bundle is not null.
        outState.putString(CATEGORYID, categoryid);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putString(CATEGORYID, categoryid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SafeAsyncTask.cancelTask(getYunVideoDetailListTask, true);
    }

    public static Intent createIntent(Context context, String categoryid) {
        Intent intent = new Intent(context, YunVideoDetailListActivity.class);
        intent.putExtra(CATEGORYID, categoryid);
        return intent;
    }

}
