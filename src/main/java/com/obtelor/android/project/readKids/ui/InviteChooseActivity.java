/*
 * Shows the invite screen for one phone number and, when the privacy row is tapped, opens an SMS
 * to that number with the invitation text filled in. The number comes in through the intent built
 * by createIntent, and it is kept across recreation through onSaveInstanceState. A tap starts a
 * GetMsgMoudleTask whose callbacks open the SMS intent and then close the loading dialog. Any
 * pending task is cancelled in onDestroy.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lzdevstructrue.utilUi.IntentUtils;
import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

/**
 * 选择邀请方式的界面
 */
public class InviteChooseActivity extends BaseActivity {
    /* delivery params */
    private static final String PARA_TEL_KEY = "tel";
    /* UI */
    private LinearLayout ll_privacy;
    /**
     * Phone number to invite, read from the intent on first creation and from the saved bundle
     * after recreation, both under PARA_TEL_KEY.
     */
    private String tel;
    /**
     * Holds the latest text task so a new tap or onDestroy can pass it to cancelTask.
     */
    private GetMsgMoudleTask getMsgMoudleTask;

    @Override
    protected int layoutId() {
        return R.layout.invite_choose_activity;
    }

    @Override
    protected void findViews() {
        ll_privacy = (LinearLayout) findViewById(R.id.ll_privacy);

        //设置标题
        TextView tv_title = (TextView) findViewById(R.id.head_center_tv);

        tv_title.setText(R.string.invite_friends);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            tel = getIntent().getStringExtra(PARA_TEL_KEY);
        } else {
            tel = savedInstanceState.getString(PARA_TEL_KEY);
        }
    }

    @Override
    protected void setListener() {
        ll_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no number the tap does nothing: no dialog and no task.
                if (!TextUtils.isEmpty(tel)) {
                    /* start GetMsgMoudleTask to get the message text */
                    SafeAsyncTask.cancelTask(getMsgMoudleTask, false);
                    //显示进度框
                    mDialog = ZHGUtils.createLoadingDialog(context, R.string.please_wait);
                    // Both callbacks close the loading dialog, so it does not stay open after
                    // either a success or a failure.
                    getMsgMoudleTask = new GetMsgMoudleTask() {
                        @Override
                        public void onSuccess(String result) {
                            // The result is the invitation text from run, sent as the body of the
                            // SMS to tel.
                            Intent intent = IntentUtils.sendSms(tel, result);
                            startActivity(intent);
                            InviteChooseActivity.this.dismissDialog();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // A failure is only logged, and no SMS screen opens.
                            e.printStackTrace();
                            InviteChooseActivity.this.dismissDialog();
                        }
                    };
                    getMsgMoudleTask.execute();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PARA_TEL_KEY, tel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes true here, unlike the false used before a new tap, since the activity is going
        // away.
        SafeAsyncTask.cancelTask(getMsgMoudleTask, true);
    }

    /**
     * Create and return an intent which will start InviteChooseActivity.
     *
     * @param context the caller.
     * @param tel the phone number to invite.
     * @return The intent for creating this Activity.
     */
    public static Intent createIntent(Context context, String tel) {
        Intent src = new Intent(context, InviteChooseActivity.class);
        // Stored under the same key that initView reads on first creation.
        src.putExtra(PARA_TEL_KEY, tel);
        return src;
    }

    // 返回邀请短信的内容
    abstract class GetMsgMoudleTask extends SafeAsyncTask<Object, Object, String> {
        @Override
        protected String run(Object... params) {
            // Reads a string resource, so the result depends only on the app's resources.
            return getString(R.string.invite_sms);
        }
    }

}
