/*
 * Screen for linking another account or a group to the logged-in user. The isGroup extra, set
 * through createIntent, chooses which input rows and which title are shown. Tapping confirm hides
 * the keyboard and queues a background task. threadTaskHandler reads the fields, shows a loading
 * dialog on the UI thread, calls the controller and passes the result by sendMessage to
 * handlerMessage. handlerMessage closes the dialog and, on success, posts AssociateAccountEvent(1)
 * and finishes. initView uses the row fields assigned in findViews, so findViews has to run first.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.data.bean.AddAssociateAccountResultJsonBean;
import com.obtelor.android.project.readKids.event.AssociateAccountEvent;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.controller.AddAssociateAccountActivityController;
import com.obtelor.android.project.readKids.utils.ViewUtils;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import de.greenrobot.event.EventBus;

public class AddAssociateAccountActivity extends
        BaseActivity<AddAssociateAccountActivityController> {
    /**
     * The same id names the background task and the message's what value, which links
     * threadTaskHandler to handlerMessage.
     */
    private final static int TASK_ADD_ASSOCIATE_ACCOUNT = 0;
    /**
     * One key serves both the intent extra and the saved instance state.
     */
    private static final String ISGROUP = "isGroup";
    private LinearLayout ll_loginname, ll_password, ll_groupid;
    private Button btn_sure;
    private EditText et_groupid, et_loginname, et_password;
    private boolean isGroup;

    @Override
    protected int layoutId() {
        return R.layout.add_associate_account_activity;
    }

    @Override
    protected void findViews() {
        ((TextView) findViewById(R.id.head_center_tv))
                .setText(R.string.add_associate_account);

        findViewById(R.id.head_right_btn).setVisibility(View.INVISIBLE);

        btn_sure = (Button) findViewById(R.id.btn_sure);
        et_groupid = (EditText) findViewById(R.id.et_groupid);
        et_loginname = (EditText) findViewById(R.id.et_loginname);
        et_password = (EditText) findViewById(R.id.et_password);
        ll_loginname = (LinearLayout) findViewById(R.id.ll_loginname);
        ll_password = (LinearLayout) findViewById(R.id.ll_password);
        ll_groupid = (LinearLayout) findViewById(R.id.ll_groupid);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Mode comes from the intent on first creation and from saved state after recreation. A
        // missing extra defaults to account mode.
        if (savedInstanceState == null) {
            isGroup = getIntent().getBooleanExtra(ISGROUP, false);
        } else {
            isGroup = savedInstanceState.getBoolean(ISGROUP);
        }

        // Group mode hides the login name and password rows, and account mode hides the group id
        // row. All three fields are still read and sent whatever the mode.
        if (isGroup) {
            ll_loginname.setVisibility(View.GONE);
            ll_password.setVisibility(View.GONE);
        } else {
            ll_groupid.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.head_center_tv))
                .setText(isGroup ? R.string.add_associate_group
                        : R.string.add_associate_account);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the mode lets initView restore it from the bundle after the activity is
        // recreated.
        outState.putBoolean(ISGROUP, isGroup);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(ISGROUP, isGroup);
    }

    @Override
    protected void setListener() {
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hiddenKeyBoard(AddAssociateAccountActivity.this);
                addThread(TASK_ADD_ASSOCIATE_ACCOUNT);
            }
        });
    }

    @Override
    protected void threadTaskHandler(Object... params) throws Exception {
        // params[0] is the task id given to addThread.
        int taskId = (Integer) params[0];
        switch (taskId) {
            case TASK_ADD_ASSOCIATE_ACCOUNT: {
                String groupId = et_groupid.getText().toString();
                String loginname = et_loginname.getText().toString();
                String loginPwd = et_password.getText().toString();
                // This handler runs off the UI thread, so the dialog is built through
                // runOnUiThread. It is stored in mDialog so that dismissDialog in handlerMessage
                // can close it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog = ZHGUtils.createLoadingDialog(context,
                                R.string.associate_account_adding);
                    }
                });
                // The controller call blocks this worker thread. Its result is passed to the UI
                // side as msg.obj.
                String loginJid = AccountManager.getInstance().getSelfJID();
                AddAssociateAccountResultJsonBean addAssociateAccountResultJsonBean = getController()
                        .addAssociateAccount(loginname, groupId, loginJid, loginPwd);
                sendMessage(TASK_ADD_ASSOCIATE_ACCOUNT,
                        addAssociateAccountResultJsonBean);
                break;
            }
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        int msgId = msg.what;
        switch (msgId) {
            case TASK_ADD_ASSOCIATE_ACCOUNT: {
                dismissDialog();
                // Success steps run only when checkJson returns true for the result bean.
                // Otherwise the screen stays open with the entered values.
                if (ZHGUtils.checkJson(
                        (AddAssociateAccountResultJsonBean) msg.obj,
                        R.string.add_associate_account_failed)) {
                    // Other screens listening on the default EventBus are told an association was
                    // added before this activity finishes.
                    EventBus.getDefault().post(
                            new AssociateAccountEvent(1));
                    showToast(R.string.add_associate_account_success);
                    finish();
                }
            }
            break;
        }
    }

    /**
     * Builds the explicit intent that carries the mode flag read in initView.
     */
    public static Intent createIntent(Context context, boolean isGroup) {
        Intent intent = new Intent();
        intent.setClass(context, AddAssociateAccountActivity.class);
        intent.putExtra(ISGROUP, isGroup);
        return intent;
    }
}
