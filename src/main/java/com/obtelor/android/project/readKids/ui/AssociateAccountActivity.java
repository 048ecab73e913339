/*
 * Lists the accounts or groups linked to the logged-in account and lets the user add, delete or
 * switch to one, with the isGroup flag choosing which of the two lists the whole screen works on.
 * The list is fetched in threadTaskHandler and handed back through sendMessage to handlerMessage,
 * which fills the adapter and resizes the ListView. Deletion arrives as an EventBus event on a
 * background thread and ends by queuing the same fetch again. The header button doubles as the
 * edit-mode switch, and taps on rows ask to switch accounts only outside edit mode.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.data.bean.AssociateAccountJsonBean;
import com.obtelor.android.project.readKids.data.bean.AssociateAccountJsonList;
import com.obtelor.android.project.readKids.data.bean.BaseJsonData;
import com.obtelor.android.project.readKids.event.AssociateAccountEvent;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.adapter.AssociateAccountListAdapter;
import com.obtelor.android.project.readKids.ui.controller.AssociateAccountActivityController;
import com.obtelor.android.project.readKids.utils.DialogManager;
import com.obtelor.android.project.readKids.utils.ViewUtils;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.view.LoadingFrameLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AssociateAccountActivity extends BaseActivity<AssociateAccountActivityController> {
	
	/**
	 * Task id passed to addThread and reused as the Message what, so threadTaskHandler and
	 * handlerMessage match up the request and its result.
	 */
	private final static int TASK_GET_ASSOCIATE_ACCOUNT_LIST = 0;
	
	/**
	 * Key shared by the launch Intent extra and the saved-state Bundle, so both paths restore the
	 * same flag.
	 */
	private static final String ISGROUP = "isGroup";
	
	/**
	 * Chooses group versus account mode for titles, adapter, the add action and the controller
	 * fetch; false when the Intent carries no extra.
	 */
	private boolean isGroup = false;
	
	private LinearLayout ll_addaccount;
	private TextView tv_add_associate;
	private ListView lv_accounts;
	private TextView btn_head_right;
	private LoadingFrameLayout fl_loading;
	
	private AssociateAccountListAdapter associateAccountListAdapter;

	@Override
	protected int layoutId() {
		return R.layout.associate_account_activity;
	}

	@Override
	protected void findViews() {
		ll_addaccount = (LinearLayout)findViewById(R.id.ll_addaccount);
		tv_add_associate = (TextView)findViewById(R.id.tv_add_associate);
		btn_head_right = (TextView)findViewById(R.id.head_right_btn);
		// The button's visible text is the edit-mode state itself: the click listener compares it
		// with this string to decide which way to toggle.
		btn_head_right.setText(R.string.edit);
		// 默认隐藏
		btn_head_right.setVisibility(View.INVISIBLE);
		lv_accounts = (ListView)findViewById(R.id.lv_accounts);
		fl_loading = (LoadingFrameLayout)findViewById(R.id.fl_loading);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// A fresh start reads the flag from the Intent built by createIntent; a recreated activity
		// reads it from the Bundle written in onSaveInstanceState.
		if(savedInstanceState == null){
			isGroup = getIntent().getBooleanExtra(ISGROUP, false);
		}else{
			isGroup = savedInstanceState.getBoolean(ISGROUP);
		}
		TextView head_center_tv = (TextView)findViewById(R.id.head_center_tv);
		head_center_tv.setText(isGroup ? R.string.associate_group_setting : R.string.associate_account_setting);
		tv_add_associate.setText(isGroup ? R.string.add_associate_group : R.string.add_associate_account);
		
		// The adapter is built with the mode flag, so rows render for groups or accounts from the
		// start; initView relies on the views that findViews assigned.
		associateAccountListAdapter = new AssociateAccountListAdapter(lv_accounts, isGroup);
		lv_accounts.setAdapter(associateAccountListAdapter);
		// The loading overlay stays up until handlerMessage receives the fetch result, whether it
		// succeeds or not.
		fl_loading.showLoading();
		addThread(TASK_GET_ASSOCIATE_ACCOUNT_LIST);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ISGROUP, isGroup);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(ISGROUP, isGroup);
	}

	@Override
	protected void setListener() {
		ll_addaccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getController().addAssociateAccount(isGroup);
			}
		});
		
		btn_head_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String edit = getString(R.string.edit);
				// Text equals "edit" means not editing: switch to "complete" and turn edit mode
				// on; any other text switches back.
				if (btn_head_right.getText().equals(edit)) {
					btn_head_right.setText(R.string.complete);
					associateAccountListAdapter.updateEditMode(true);
				} else {
					btn_head_right.setText(edit);
					associateAccountListAdapter.updateEditMode(false);
				}
			}
		});
		
		lv_accounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows act as switch targets only outside edit mode, so taps while deleting do
				// nothing here.
				if (!associateAccountListAdapter.isEditMode()) {
					// Captured as final so the dialog callback, which runs later, still switches
					// to the row that was tapped.
					final AssociateAccountJsonBean associateAccountJsonBean = (AssociateAccountJsonBean) associateAccountListAdapter.getItem(position);
					DialogManager
					.createAlertDialogBuilder(context,
							R.string.confirm_switch_associate_account,
							new int[] { R.string.OkButton, R.string.CancelButton },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										getController().switchToAssociateAccount(associateAccountJsonBean);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										dialog.dismiss();
										break;
									default:
										break;
									}
								}
							}, true).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册事件
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending fetch result so handlerMessage does not update views of a destroyed
		// activity.
		myHandler.removeCallbacksAndMessages(null);
		// 反注册事件
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void threadTaskHandler(Object... params) throws Exception {
		int taskId = (Integer) params[0];
		switch (taskId) {
		case TASK_GET_ASSOCIATE_ACCOUNT_LIST:
			// The controller call blocks until the list for the current mode comes back; the
			// result goes to handlerMessage through sendMessage.
			BaseJsonData<AssociateAccountJsonList> baseJsonData = getController().getAccountList(isGroup);
			sendMessage(TASK_GET_ASSOCIATE_ACCOUNT_LIST, baseJsonData);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void handlerMessage(Message msg) {
		int taskId = msg.what;
		switch (taskId) {
		case TASK_GET_ASSOCIATE_ACCOUNT_LIST:
			@SuppressWarnings("unchecked")
			BaseJsonData<AssociateAccountJsonList> baseJsonData = (BaseJsonData<AssociateAccountJsonList>) msg.obj;
			// On a valid response the list is shown and the Edit button revealed; otherwise Edit
			// stays hidden so edit mode cannot be entered without data. Loading is hidden in both
			// cases.
			if (ZHGUtils.checkJson(baseJsonData, -1)) {
				List<AssociateAccountJsonBean> accountJsonBeans = baseJsonData.getResultData().getAccountList();
				setListViewData(accountJsonBeans);
				btn_head_right.setVisibility(View.VISIBLE);
			}else{
				btn_head_right.setVisibility(View.INVISIBLE);
			}
			fl_loading.hiddenLoading();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 为listView设置数据
	 * @param accountJsonBeans
	 */
	private void setListViewData(List<AssociateAccountJsonBean> accountJsonBeans){
		associateAccountListAdapter.setData(accountJsonBeans);
		
		long time = SystemClock.uptimeMillis();
		
		//重新设置listview及adapter的大小
		ViewGroup.LayoutParams layoutParams = lv_accounts.getLayoutParams();
		// The height is the measured height of all rows plus one pixel per account, e.g. three
		// rows measuring 300 give 303; this lets the ListView show every row without its own
		// scrolling.
		layoutParams.height = ViewUtils.measureListViewHeight(lv_accounts, associateAccountListAdapter) + accountJsonBeans.size();
		lv_accounts.setLayoutParams(layoutParams);
		
		LZL.i("设置高度花费时间："+(SystemClock.uptimeMillis() - time));
	}
	
	/**
	 * 接收事件
	 * @param associateAccountEvent
	 */
	public void onEventMainThread(AssociateAccountEvent associateAccountEvent){
		switch (associateAccountEvent.eventCode) {
		// Code 1 asks for a refresh; handled on the main thread and just queues the list fetch
		// again.
		case 1:
			// 刷新列表
			addThread(TASK_GET_ASSOCIATE_ACCOUNT_LIST);
			break;

		default:
			break;
		}
	}
	
	public void onEventAsync(AssociateAccountEvent associateAccountEvent){
		switch (associateAccountEvent.eventCode) {
		// Code 0 carries the jid and row position of the account to delete; EventBus delivers
		// onEventAsync on a background thread, so the blocking delete below does not run on the UI
		// thread.
		case 0:
			// 删除关联账户
			String deleteJid = associateAccountEvent.jid;
			deleteAssociateAccount(deleteJid, associateAccountEvent.position);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 删除关联账户
	 * @param deleteJid
	 * @param position
	 */
	private void deleteAssociateAccount(final String deleteJid,final int position) {
		// The dialog has to be created on the UI thread, while this method runs on the EventBus
		// background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDialog = ZHGUtils.createLoadingDialog(context,
						R.string.associate_account_deleteing);
			}
		});
		final String loginjid = AccountManager.getInstance().getSelfJID();
		// Blocking call; the loading dialog stays up until it returns.
		final boolean result = getController().deleteAssociateAccount(deleteJid, loginjid);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDialog.dismiss();
				// Only a successful delete shows the toast and reloads the list; on failure the
				// dialog just closes and the list is unchanged.
				if(result){
					showToast(R.string.delete_associate_account_success);
					addThread(TASK_GET_ASSOCIATE_ACCOUNT_LIST);
				}
			}
		});
	}
	
	/**
	 * 创建Intent
	 * @param context
	 * @param isGroup
	 * @return
	 */
	public static Intent createIntent(Context context,boolean isGroup){
		// The ISGROUP extra set here is what initView reads on first launch.
		Intent intent = new Intent();
		intent.setClass(context, AssociateAccountActivity.class);
		intent.putExtra(ISGROUP, isGroup);
		return intent;
	}

}
