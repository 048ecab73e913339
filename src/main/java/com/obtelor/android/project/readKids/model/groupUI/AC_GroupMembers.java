/*
 * Shows one group's name and member list, and lets the user turn message shielding for that group
 * on or off. Loading runs as a chain: the presenter is asked for all groups; when the group-list
 * broadcast reports success, the group name is read from the database and a members request is
 * broadcast; when the members broadcast reports success, the members are read from the database
 * into groupMembersList and the list is refreshed. The inner receiver is registered only between
 * onResume and onPause, so replies that arrive while the screen is paused are not seen. The
 * progress bar and the list swap visibility through myHandler message codes.
 */
package com.obtelor.android.project.readKids.model.groupUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.lzdevstructrue.utilUi.SafeAsyncTask;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.db.dao.GroupMembersDao;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao;
import com.obtelor.android.project.readKids.db.dao.GroupSettingModelDao;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.GroupMembersDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.GroupModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.GroupSettingModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.GroupMembers;
import com.obtelor.android.project.readKids.db.model.GroupModel;
import com.obtelor.android.project.readKids.db.model.GroupSettingModel;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.group.GroupServiceBC;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.task.UpdateShieldGroupMsgTask;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.ContactInfo;
import com.obtelor.android.project.readKids.utils.DialogManager;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.ViewUtils;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * 群管理详情页面
 */
public class AC_GroupMembers extends BaitaiBaseActivity implements AC_GroupsIV {

    // 获取群成员广播的action
    public static final String AC_GET_MEMBERS = "@*%^ AC_GET_MEMBERS *(" + IBroadCastReceiver.AC_SUFFER;
    // 退出会议的标志
    public static final String IF_FINISH = "IF_FINISH";
    /**
     * The handler_initdata and handler_load_groups_start codes serve both as task codes in
     * threadTaskHandler and as message codes in handlerMessage. The other three codes are only
     * message codes.
     */
    private final static int handler_initdata = 1;
    private final static int handler_loagmember_start = 2;
    private final static int handler_loagmember_end = 3;
    private final static int handler_load_groups_start = 4;
    private final static int handler_load_groups_end = 5;
    // 群组jid
    private String groupJID;
    // 自定义的广播接收者
    private ConferenceInfoBC cpnInfoBC;

    /**
     * Built once in onCreate and reused on every onResume registration.
     */
    private IntentFilter intentFilter;
    // 导航栏
    private TextView tv_navigator_title;

    // 添加成员
    private Button btn_addMembers;
    // 退出讨论组
    private Button btn_existGroup;

    // 成员
    private ListView lv_members;

    // 数据库返回的成员列表
    private List<GroupMembers> groupMembersList = new ArrayList<GroupMembers>();

    // adapter
    private GroupMemberAdapter adapter;
    // 进度条
    private ProgressBar pb_loading_members;

    private ImageView iv_collapse1, iv_collapse2, iv_collapse3;
    private RelativeLayout rl_groupname, rl_grouplist, rl_msg_control;
    private LinearLayout ll_shield_msg;
    private TextView tv_changeGroupName;
    private CheckBox cb_shield_msg;
    /**
     * Only one shield update runs at a time: a new click cancels the previous task before a new
     * one is created.
     */
    private UpdateShieldGroupMsgTask updateShieldGroupMsgTask;
    // 是否已屏蔽群组消息,默认收群消息和提示
    private boolean isChecked = false;
    /**
     * Loading dialog from the latest shield click; onDestroy dismisses it if it is still showing.
     */
    private Dialog dialog;

    /**
     * Created with this activity as both context and view callback; its getAllGroups call starts
     * the loading chain.
     */
    private AC_GroupsIP presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conference_info);
        // The presenter is created before addThread queues the group-loading task, which calls it.
        presenter = new AC_GroupsIP(this, this);
        cpnInfoBC = new ConferenceInfoBC();
        // The filter holds the members action and the group-list action, the two actions onReceive
        // handles.
        intentFilter = cpnInfoBC.createIntentFilter();

        Intent it = getIntent();
        // Every database query and request on this screen is keyed by this JID. It is null if the
        // caller did not use createIntent.
        groupJID = it.getStringExtra("groupJID");

        Button right_btn = (Button) findViewById(R.id.head_right_btn);
        // This screen has no header action, so the right header button is hidden.
        right_btn.setVisibility(View.GONE);

        iv_collapse1 = (ImageView) findViewById(R.id.iv_collapse1);
        iv_collapse2 = (ImageView) findViewById(R.id.iv_collapse2);
        iv_collapse3 = (ImageView) findViewById(R.id.iv_collapse3);

        rl_groupname = (RelativeLayout) findViewById(R.id.rl_groupname);
        rl_grouplist = (RelativeLayout) findViewById(R.id.rl_grouplist);
        rl_msg_control = (RelativeLayout) findViewById(R.id.rl_msg_control);
        // 导航栏群名
        tv_navigator_title = (TextView) findViewById(R.id.head_center_tv);
        // The title stays empty until getGroupModel finds exactly one matching group row.
        tv_navigator_title.setText("");

        // 进度条
        pb_loading_members = (ProgressBar) findViewById(R.id.pb_loading_members);
        // listview
        lv_members = (ListView) findViewById(R.id.member_list);
        // The adapter reads groupMembersList directly, so refilling that list and calling
        // notifyDataSetChanged updates the rows.
        adapter = new GroupMemberAdapter(this);
        lv_members.setAdapter(adapter);

        // 退出讨论组、添加成员按钮均隐藏
        btn_existGroup = (Button) findViewById(R.id.exit_group_btn);
        // Both action buttons stay hidden, so this screen only views members and never edits them.
        btn_existGroup.setVisibility(View.GONE);
        btn_addMembers = (Button) findViewById(R.id.add_member_btn);
        btn_addMembers.setVisibility(View.GONE);

        // 收群消息和提示按钮
        ll_shield_msg = (LinearLayout) findViewById(R.id.ll_shield_msg);
        cb_shield_msg = (CheckBox) findViewById(R.id.cb_shield_msg);

        // 群账，群名称
        tv_changeGroupName = (TextView) findViewById(R.id.group_name);
        tv_changeGroupName.setText("");
        tv_changeGroupName.getPaint().setFakeBoldText(true);
        // The group name is shown as a read-only label, with no icons and no tap handling.
        tv_changeGroupName.setEnabled(false);
        tv_changeGroupName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // 群名称
        TextView tv_discuss_theme = (TextView) findViewById(R.id.discuss_theme);
        tv_discuss_theme.getPaint().setFakeBoldText(true);
        // 群成员
        TextView tv_discuss_members = (TextView) findViewById(R.id.discuss_members);
        tv_discuss_members.getPaint().setFakeBoldText(true);

        // Listeners are set before loading starts. The toggles only change visibility, so they
        // work while data is still loading.
        setListener();
        // Starts the chain: the group-list task, then the group-list broadcast, then the members
        // task, then the members broadcast.
        addThread(handler_load_groups_start);

        // 未开启群消息设置时，不显示“收群消息和提示”
        if (!FurtherControl.hasFurther(getApplicationContext(), "has_group_msg_setting")) {
            // When the feature flag is off, both the shield header and its panel are hidden, and
            // isChecked stays false.
            rl_msg_control.setVisibility(View.GONE);
            ll_shield_msg.setVisibility(View.GONE);
        } else {
            // 初始化群组状态
            List<GroupSettingModel> gsmods = GroupSettingModelDaoImpl.query(
                    new Property[]{GroupSettingModelDao.Properties.Gourpjid, GroupSettingModelDao.Properties.Ownerjid}, new String[]{groupJID, AccountManager.getInstance().getSelfJID()}, 0, 1);
            // The first row for this group and user decides isChecked. With no row, it stays
            // false, which means messages are received.
            if (gsmods != null && !gsmods.isEmpty()) {
                isChecked = gsmods.get(0).getIsShield();
            }
            // Sets the checkbox directly from the stored value, so no network request runs on
            // startup.
            cb_shield_msg.setChecked(isChecked);
        }

    }

    /**
     * 设置监听
     */
    private void setListener() {
        // 点击导航群名
        rl_groupname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three section headers toggles its own content between shown and
                // gone, and swaps its arrow to match: down when collapsed, up when expanded.
                if (tv_changeGroupName.getVisibility() == View.VISIBLE) {
                    tv_changeGroupName.setVisibility(View.GONE);
                    iv_collapse1.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    tv_changeGroupName.setVisibility(View.VISIBLE);
                    iv_collapse1.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        // 群成员列表
        rl_grouplist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lv_members.getVisibility() == View.VISIBLE) {
                    lv_members.setVisibility(View.GONE);
                    iv_collapse2.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    lv_members.setVisibility(View.VISIBLE);
                    iv_collapse2.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        // 收群消息和提示
        rl_msg_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_shield_msg.getVisibility() == View.VISIBLE) {
                    ll_shield_msg.setVisibility(View.GONE);
                    iv_collapse3.setImageResource(R.drawable.ic_arrow_down);
                } else {
                    ll_shield_msg.setVisibility(View.VISIBLE);
                    iv_collapse3.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        // 收群消息和提示,选择框
        cb_shield_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click toggles the checkbox before this handler runs. Resetting it to isChecked
                // undoes a too-fast repeat tap without sending a request.
                if (ViewUtils.isFastDoubleClick()) {
                    cb_shield_msg.setChecked(isChecked);
                } else {

                    // With no connection, the checkbox is put back to the last confirmed state and
                    // nothing is sent.
                    if (!NetTool.isConnected(getApplicationContext())) {
                        showToast(R.string.network_error);
                        cb_shield_msg.setChecked(isChecked);
                        return;
                    }

                    //状态改变是，显示loading框，停止后台更新shield群消息任务，开始 跟新shield群消息任务
                    dialog = ZHGUtils.createLoadingDialog(context, null);
                    // Cancels any earlier task that is still running (false is passed here, true
                    // in onDestroy). A late result from it would otherwise flip isChecked a second
                    // time.
                    SafeAsyncTask.cancelTask(updateShieldGroupMsgTask, false);
                    // Each callback resets the checkbox to isChecked, so the UI shows only the
                    // state the task confirmed. For example, if isChecked is false and the user
                    // taps, the box shows checked and shield=true is sent. A true result sets
                    // isChecked to true. A false result or a failure puts the box back to
                    // unchecked.
                    updateShieldGroupMsgTask = new UpdateShieldGroupMsgTask() {

                        @Override
                        public void onSuccess(Boolean operate) {
                            // isChecked flips only when the operation reports true. A false result
                            // leaves it as it was.
                            if (operate) {
                                isChecked = !isChecked;
                            }

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            cb_shield_msg.setChecked(isChecked);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            cb_shield_msg.setChecked(isChecked);
                        }
                    };

                    // Requests the opposite of the confirmed state, not the checkbox's current
                    // display state.
                    updateShieldGroupMsgTask.withGroupjid(groupJID)
                            .withJid(AccountManager.getInstance().getSelfJID())
                            .withShield(!isChecked).execute();
                }
            }
        });
    }

    /**
     * 创建Intent对象
     *
     * @param context
     * @param groupJID
     * @return
     */
    public static Intent createIntent(Context context, String groupJID) {
        // Callers should open this screen with this intent, since onCreate reads the group JID
        // from the "groupJID" extra.
        Intent it = new Intent(context, AC_GroupMembers.class);
        it.putExtra("groupJID", groupJID);
        return it;
    }

    @Override
    protected void threadTaskHandler(Object... params) throws RemoteException {
        // The first param is one of the two task codes this class passes to addThread. Any other
        // code is ignored.
        int tmpit = (Integer) params[0];
        switch (tmpit) {
            case handler_initdata:
                // The progress bar is shown before the request and stays up until the members
                // broadcast arrives.
                myHandler.sendEmptyMessage(handler_loagmember_start);
                // The group JID goes in under the members table's GroupJID column name. The reply
                // comes back as the members action handled in ConferenceInfoBC.
                Intent it = new Intent(GroupServiceBC.AC_GET_GROUPS_MEMBERS);
                it.putExtra(GroupMembersDao.Properties.GroupJID.columnName, groupJID);
                sendBroadcast(it);
                break;

            case handler_load_groups_start:
                // Shows the progress bar before the group request. The bar is hidden again by the
                // group-list broadcast.
                myHandler.sendEmptyMessage(handler_load_groups_start);
                //加载群组
                presenter.getAllGroups();
                break;

            default:
                break;
        }

    }

    @Override
    protected void handlerMessage(Message msg) {
        // Loading states hide the list and show the progress bar; end states do the reverse.
        // handler_initdata also refreshes the adapter after groupMembersList has been refilled.
        switch (msg.what) {
            case handler_loagmember_start:
                lv_members.setVisibility(View.GONE);
                pb_loading_members.setVisibility(View.VISIBLE);
                break;

            case handler_loagmember_end:
                lv_members.setVisibility(View.VISIBLE);
                pb_loading_members.setVisibility(View.GONE);
                break;

            case handler_initdata:
                lv_members.setVisibility(View.VISIBLE);
                pb_loading_members.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                break;

            case handler_load_groups_start:
                // 讨论组详情获取中
                lv_members.setVisibility(View.GONE);
                // 显示progress bar
                pb_loading_members.setVisibility(View.VISIBLE);
                break;

            case handler_load_groups_end:
                lv_members.setVisibility(View.VISIBLE);
                // 隐藏progress bar
                pb_loading_members.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so replies are received only while the
        // screen is in the foreground.
        registerReceiver(cpnInfoBC, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume. Unregistering a receiver that is not
        // registered throws an exception.
        unregisterReceiver(cpnInfoBC);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared member list that the adapter and the receiver read.
        groupMembersList.clear();
        groupMembersList = null;

        // Passing true cancels an update that is still in flight, so its callbacks do not touch
        // views after destroy.
        SafeAsyncTask.cancelTask(updateShieldGroupMsgTask, true);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    private GroupModel getGroupModel() {
        // Looks up the group by owner (the current user) and group JID.
        List<GroupModel> roomList = GroupModelDaoImpl.query(
                new Property[]{GroupModelDao.Properties.GroupOwnerJID, GroupModelDao.Properties.GroupJID},
                new String[]{AccountManager.getInstance().getSelfJID(), groupJID});
        GroupModel model = null;
        // Only an exactly single match updates the title and name label. Zero or several matches
        // leave both empty and return null.
        if (roomList.size() == 1) {
            model = roomList.get(0);
            // 设置导航栏
            tv_navigator_title.setText(model.getGroupName());
            tv_changeGroupName.setText(model.getGroupName());
        }

        return model;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK with IF_FINISH set to true closes this screen
        // too, whatever the request code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            boolean isFinish = data.getBooleanExtra(IF_FINISH, false);
            if (isFinish) {
                finish();
            }
        }
    }

    /**
     * 适配器
     */
    private class GroupMemberAdapter extends BaseAdapter {

        // 填充器
        private LayoutInflater inflater;

        public GroupMemberAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows groupMembersList, which onReceive fills from the database.
            return groupMembersList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupMembersList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The member is read for each bind, so a recycled row always shows and opens the
            // member at its current position.
            final GroupMembers groupMember = groupMembersList.get(position);
            ViewHolder vh;
            // The row is inflated and its holder set up only when the list has no view to reuse.
            // Reused rows take the holder from the tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.base_listview_item_arrows, null);
                vh.memberAvatar = (ImageView) convertView.findViewById(R.id.avatar);
                vh.memberName = (TextView) convertView.findViewById(R.id.base_listview_item_line_one);
                vh.memberName.setTextSize(16);
                vh.memberName.getPaint().setFakeBoldText(true);

                // The arrow and the skip area are hidden, because these rows use the shared arrow
                // layout without its navigation.
                convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
                convertView.findViewById(R.id.ll_clickSkip).setVisibility(View.GONE);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // 设置头像
            AvatarShowAdapter.getinstance().showAvatarThumb(vh.memberAvatar, groupMember.getGroupMembJID());
            vh.memberName.setText(groupMember.getGroupMembName());

            // The listener is set again on every bind so that it captures this position's member
            // and not the member the row showed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String ownerjid = AccountManager.getInstance().getSelfJID();
                    // Checks whether the current user has any contact-tree row for this member.
                    List<TreeModel> tms = TreeModelDaoImpl.query(new Property[]{
                                    TreeModelDao.Properties.OwnerJID, TreeModelDao.Properties.Bytalkjid},
                            new String[]{ownerjid, groupMember.getGroupMembJID()});

                    boolean isweWaiKe = false;
                    // Any match, even more than one, allows the contact screen to open. An empty
                    // or null result shows an alert instead.
                    if (null != tms && !tms.isEmpty()) {
                        isweWaiKe = true;
                    }

                    if (isweWaiKe) {
                        startActivityForResult(ContactInfo.createIntent(
                                getApplicationContext(),
                                groupMember.getGroupMembJID(),
                                groupMember.getGroupMembName(), isweWaiKe), 1);

                    } else {
                        // Shows a one-button alert that the chat cannot be created. The button
                        // only closes the dialog.
                        DialogManager.showAlertDialog(context,//
                                R.string.voice_label_dialog_title, R.string.cannot_create_chat,
                                new int[]{R.string.OkButton}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                },//
                                true, true);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * 视图对象
     */
    private static class ViewHolder {
        ImageView memberAvatar; // 成员头像
        TextView memberName; // 成员名

    }

    /**
     * 会议详情广播
     */
    public class ConferenceInfoBC extends IBroadCastReceiver {

        public IntentFilter createIntentFilter() {
            // Only the members action and the group-list action are added, the same two that
            // onReceive checks.
            IntentFilter itf = new IntentFilter();

            itf.addAction(AC_GET_MEMBERS);
            itf.addAction(")_ %^ AC_GET_GROUPS AA");

            return itf;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (AC_GET_MEMBERS.equals(action)) {
                // The progress bar is hidden whether the request succeeded or failed.
                myHandler.sendEmptyMessage(handler_loagmember_end);

                // The members reply carries a boolean "result". A missing extra counts as failure.
                boolean issuccess = intent.getBooleanExtra("result", false);
                if (issuccess) {
                    // On success, the members are read from the local database by group JID, not
                    // from the intent. The list is cleared and refilled in place so the adapter
                    // keeps the same list object.
                    List<GroupMembers> tGroupMembersList = GroupMembersDaoImpl.query(
                            new Property[]{GroupMembersDao.Properties.GroupJID}, new String[]{groupJID});
                    groupMembersList.clear();
                    groupMembersList.addAll(tGroupMembersList);
                    myHandler.sendEmptyMessage(handler_initdata);

                } else {
                    showToast(R.string.group_not_exits);
                }

            } else if (")_ %^ AC_GET_GROUPS AA".equals(action)) {

                myHandler.sendEmptyMessage(handler_load_groups_end);
                // The group-list reply carries an int "result": 1 means success, 0 a server error,
                // and -1 (or a missing extra) a group that does not exist. Other values are
                // ignored.
                int isSuccess = intent.getIntExtra("result", -1);

                // On success, the group name is filled in first, and then the members request is
                // queued through handler_initdata.
                if (isSuccess == 1) {
                    getGroupModel();
                    addThread(handler_initdata);
                } else if (isSuccess == -1) {
                    showToast(R.string.group_not_exits);
                } else if (isSuccess == 0) {
                    showToast(R.string.server_error_groupMUC);
                }

            }
        }
    }

}
