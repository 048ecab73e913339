/*
 * Shows messages from linked accounts and, after the user confirms, switches the whole app to the
 * account that sent a tapped message. onCreate itself runs layoutId, findViews, initView and
 * setListener in that order, because each step uses the views the step before it set up. A support
 * Loader supplies the LinkedContacts list to the adapter and is destroyed with the activity.
 * switchAccount tears the current session down through the base class and restarts at the login
 * screen under the new JID.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.db.dao.AssociateMessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.AssociateMessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.adapter.AssociateMessagesAdapter;
import com.obtelor.android.project.readKids.ui.loader.AssociatedMessagesLoader;
import com.obtelor.android.project.readKids.utils.DialogManager;
import com.obtelor.android.project.readKids.utils.UploadManager;

import de.greenrobot.dao.Property;

import java.util.List;

/**
 * 关联账户的消息
 */
public class AssociateMessageActivity extends BaitaiBaseActivity {

	private ListView lv_messages;
	private AssociateMessagesAdapter associateMessagesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId());
		findViews();
		initView(savedInstanceState);
		setListener();
	}

	private int layoutId() {
		return R.layout.associate_message_activity;
	}

	private void findViews() {
		lv_messages = (ListView) findViewById(R.id.lv_messages);
		TextView head_center_tv = (TextView) findViewById(R.id.head_center_tv);
		head_center_tv.setText(R.string.associate_account);

		findViewById(R.id.head_right_btn).setVisibility(View.INVISIBLE);
	}

	private void initView(Bundle savedInstanceState) {
		// Loader results fill this adapter in onLoadFinished, so it must exist before initLoader
		// is called.
		associateMessagesAdapter = new AssociateMessagesAdapter(lv_messages);
		lv_messages.setAdapter(associateMessagesAdapter);

		// 初始化AssociatedMessagesLoader
		getSupportLoaderManager().initLoader(
				AssociatedMessagesLoader.ID,
				null,
				new LoaderManager.LoaderCallbacks<List<LinkedContacts>>() {
					@Override
					public Loader<List<LinkedContacts>> onCreateLoader(
							int id, Bundle bundler) {
						// Loader created once per ID; later initLoader calls with the same ID
						// reuse it and its results.
						return new AssociatedMessagesLoader(context);
					}

					@Override
					public void onLoadFinished(
							Loader<List<LinkedContacts>> loader,
							List<LinkedContacts> data) {
						// Each new load result replaces the adapter's data, so later reloads show
						// up without further calls.
						associateMessagesAdapter.setData(data);
					}

					@Override
					public void onLoaderReset(
							Loader<List<LinkedContacts>> loader) {
					}
				});
	}

	private void setListener() {
		lv_messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Final so the dialog callback, which runs after the click handler returns, still
				// sees the tapped row.
				final LinkedContacts linkedContacts = (LinkedContacts) parent
						.getAdapter().getItem(position);
				DialogManager
						.createAlertDialogBuilder(
								context,
								R.string.confirm_switch_associate_account,
								new int[] { R.string.OkButton,
										R.string.CancelButton },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											// The group id chooses which messages to clear, and
											// the original jid becomes the account to log in as.
											switchAccount(linkedContacts.getAssociateMessageModel().getGroupId(), linkedContacts.getAssociateMessageModel().getOriginalJid());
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
		});
	}
	
	/**
	 * 切换账户
	 */
	private void switchAccount(String groupId,String loginJid){
		// 1、清除该账户的消息
		AssociateMessageModelDaoImpl.delete(new Property[]{AssociateMessageModelDao.Properties.GroupId, AssociateMessageModelDao.Properties.OwnerJID}, 
				new Object[]{groupId, AccountManager.getInstance().getSelfJID()});
		
		// 2、重新登录
		ConnectionManager.getInstance().disconnect();
		// Stops the background service, resets the login flags and broadcasts the exit action so
		// listening activities finish.
		shutdownApplication();
		BeemApplication.getContext().stopActivitys();
		// The new self JID is the local part plus "@" plus the stored server domain, e.g. "abc"
		// and "srv" give "abc@srv".
		String servername = SharePreferenceParamsManager.getInstance().getServiceDomain();
		// Must come after the delete above, which reads the old self JID to match OwnerJID;
		// swapping the order would clear the new account's messages instead.
		AccountManager.getInstance().setSelfJID(loginJid + "@" + servername);
		Intent it = new Intent(this, LoginActivity.class);
		// Lets LoginActivity log in straight away with the JID just set, without waiting for the
		// user.
		it.putExtra("allowAutoLogin", true);
		startActivity(it);
		// 取消所有上传操作
		UploadManager.getInstance().cancelAll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the loader for this ID so it stops delivering results after the activity is
		// gone.
		getSupportLoaderManager().destroyLoader(AssociatedMessagesLoader.ID);
	}
	
	/**
	 * 创建Intent
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context){
		// Carries no extras; the screen loads all of its data through the loader.
		Intent intent = new Intent(context,AssociateMessageActivity.class);
		return intent;
	}

}
