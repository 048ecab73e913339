/*
 * Shows the groups owned by the signed-in account as a list and opens a group chat when a row is
 * tapped. onCreate wires the views, the adapter and the receiver, then queues the handler_initdata
 * task. threadTaskHandler shows the spinner and asks the presenter for the groups. The answer
 * arrives as an AC_GET_GROUPS broadcast, whose receiver reloads the owner's groups from the local
 * database into groupList and posts handler_initdata, which copies them into the adapter on the
 * handler. The receiver is registered only between onResume and onPause.
 */
package com.obtelor.android.project.readKids.model.groupUI;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.GroupModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.GroupModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有群组
 */
public class AC_Groups extends BaitaiBaseActivity implements AC_GroupsIV{

	/**
	 * One code serves as both the task id given to addThread and the message that refreshes the
	 * list, so the two load codes below must stay different from it or handlerMessage would take
	 * the wrong branch.
	 */
	private static final int handler_initdata = android.R.raw.nodomain;
	private static final int handler_load_groups_start = 0x1100000 + 2;
	private static final int handler_load_groups_end   = 0x1100000 + 3;
	
	private AC_GroupsIP presenter;
	
	private ListView lv_groups;
	private ProgressBar pb_loading_groups;
	/**
	 * Holds the groups read on the last successful broadcast. The adapter keeps its own copy, so
	 * changes here show only after handler_initdata calls setAdapterData.
	 */
	private List<GroupModel> groupList;
	
	private GroupsChangeBC groupsChangeBC;
	private IntentFilter intentFilter;
	
	private GroupListAdapter adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_contact_fragment);
		presenter = new AC_GroupsIP(this, this);
		((Button)this.findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
		
		((TextView)this.findViewById(R.id.head_center_tv)).setText(R.string.my_all_groups);
		pb_loading_groups = (ProgressBar)this.findViewById(R.id.pb_loading_groups);
		
		groupList = new ArrayList<GroupModel>();
		
		groupsChangeBC = new GroupsChangeBC();
		// Built once and reused by every onResume registration.
		intentFilter = groupsChangeBC.createIntentFilter();
		
		lv_groups = (ListView)this.findViewById(R.id.lv_groups);
		adapter = new GroupListAdapter();
		lv_groups.setAdapter(adapter);
		lv_groups.setOnItemClickListener(new BeemGroupListOnClick());
		
		// Queues the initial load under the code that threadTaskHandler matches against params[0].
		this.addThread(handler_initdata);
	}
	
	public static Intent createIntent(Context cxt){
		Intent it = new Intent(cxt, AC_Groups.class);
		return it;
	}

	@Override
	public void onResume(){
		super.onResume();
		// Registering here and unregistering in onPause means a result broadcast sent while the
		// screen is paused is not received, and handler_load_groups_end is not posted for it.
		this.registerReceiver(groupsChangeBC, intentFilter);
	}
	@Override
	public void onPause(){
		super.onPause();
		this.unregisterReceiver(groupsChangeBC);
	}
	
	@Override
	protected void threadTaskHandler(Object... params) throws RemoteException {
		// params[0] must be an Integer. Only handler_initdata starts a load; the spinner is shown
		// before the request is issued, so the result always comes after it.
		if(((Integer)params[0]).intValue() == handler_initdata){
			myHandler.sendEmptyMessage(handler_load_groups_start);
			presenter.getAllGroups();
		}
		
	}

	@Override
	protected void handlerMessage(Message msg) {
		// Runs after a successful load: hides the spinner again and replaces the adapter rows with
		// groupList.
		if(msg.what == handler_initdata){
			pb_loading_groups.setVisibility(View.GONE);
			lv_groups.setVisibility(View.VISIBLE);
			adapter.setAdapterData(groupList);
			adapter.notifyDataSetChanged();
		}else if(msg.what == handler_load_groups_start){
			pb_loading_groups.setVisibility(View.VISIBLE);
			lv_groups.setVisibility(View.GONE);
		}else if(msg.what == handler_load_groups_end){
			pb_loading_groups.setVisibility(View.GONE);
			lv_groups.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void rightButtonClick(View view) {
	}
	
	/**
	 * Caches a row's views in its tag so that recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		ImageView avatar;
		TextView  name;
	}
	
	private class GroupListAdapter extends BaseAdapter{
		private LayoutInflater  mInflater = LayoutInflater.from(AC_Groups.this);
		/**
		 * This is a private copy, separate from the activity's groupList of the same name.
		 */
		private List<GroupModel>  groupList = new ArrayList<GroupModel>();
		
		/**
		 * Clears and then copies, so passing the same list twice never duplicates rows; gs must
		 * not be null.
		 */
		public void setAdapterData(List<GroupModel> gs){
			groupList.clear();
			groupList.addAll(gs);
		}
		@Override
		public int getCount() {
			return groupList.size();
		}
		@Override
		public Object getItem(int position) {
			return groupList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The id is the model's hashCode, not the row position.
			return groupList.get(position).hashCode();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// when first time to inflate layout
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Inflated only when no recycled view is given. The arrow and the ll_clickSkip
				// area of this shared item layout are hidden for every group row.
				convertView = mInflater.inflate(R.layout.base_listview_item_arrows, null);
				ImageView imageView = (ImageView)convertView.findViewById(R.id.arrow);
				imageView.setVisibility(View.GONE);
				convertView.findViewById(R.id.ll_clickSkip).setVisibility(View.GONE);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.name = (TextView) convertView.findViewById(R.id.base_listview_item_line_one);
				convertView.setTag(viewHolder);
			} else {
				// reuse the recycled view
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			String group =  groupList.get(position).getGroupName();
			
			// Every row gets the same group avatar drawable; only the name varies.
			viewHolder.avatar.setBackgroundResource(R.drawable.group_avatar);
			
			viewHolder.name.setText(group);
			
			return convertView;
		}
	}
	
	public class GroupsChangeBC extends IBroadCastReceiver {

		/**
		 * Matched by both createIntentFilter and onReceive, so senders must use this exact string.
		 */
		public final static String AC_GET_GROUPS =")_ %^ AC_GET_GROUPS AA";
		
		public IntentFilter createIntentFilter(){
			IntentFilter itf = new IntentFilter();
			itf.addAction(AC_GET_GROUPS);
			return itf;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(AC_GET_GROUPS.equals(action)){
				// The spinner is hidden for every result code before the result is examined, so
				// failures also reveal the list.
				myHandler.sendEmptyMessage(handler_load_groups_end);
				// A missing result extra defaults to -1 and is handled as the not-found case. Any
				// value other than 1, -1 or 0 only hides the spinner.
				int isSuccess = intent.getIntExtra("result", -1);
				if(isSuccess == 1){
					// 拉取群组成功
					List<GroupModel> groups = GroupModelDaoImpl.query(
							new Property[]{GroupModelDao.Properties.GroupOwnerJID},
							new String[]{AccountManager.getInstance().getSelfJID()});
					groupList.clear();
					groupList.addAll(groups);
					myHandler.sendEmptyMessage(handler_initdata);
				}else if(isSuccess == -1){
					//TODO 找不到群组，在服务器上并不存在这些群组，应该做处理
					showToast(R.string.group_not_exits);
				}else if(isSuccess == 0){
					showToast(R.string.server_error_groupMUC);
				}
			}
		}
	}
	
	private class BeemGroupListOnClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long lpos) {
			// getItemAtPosition returns the adapter's GroupModel for this row, so the cast holds
			// while the list uses GroupListAdapter.
			GroupModel group = (GroupModel) parent.getItemAtPosition(pos);
			// The chat is opened for the group's JID with its name as the display name, passing
			// "2" as the third argument.
			Contact c = new Contact(group.getGroupJID(), group.getGroupName());
			Intent i  = AC_Chat.createIntent(AC_Groups.this, c, "2");
			startActivity(i);
		}
		
	}
}
