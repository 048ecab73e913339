/*
 * Shows a list where the user picks a group or a contact to forward a message to. The message id
 * comes from the saved state or, on a first start, from the launching intent. At start a task
 * fills contactMap with a groups section and then a friends section. It posts HANDLER_REFRESH_ONLY
 * so that handlerMessage copies the map into the adapter, which expands every section. Typing in
 * the search box runs the adapter's filter over a copy of contactMap. Tapping a row forwards the
 * message, reopens the chat screen for that contact and closes this screen.
 */
package com.obtelor.android.project.readKids.model.chatUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.utils.ImageUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 选择转发给谁的Activity */
public class AC_ChatForward extends BaitaiBaseActivity implements AC_ChatForwardIV {

	/**
	 * One key serves both as the intent extra written by createIntent and as the saved-state
	 * entry, so both reads in onCreate use the same name.
	 */
	private static final String FORWARD_MSG_ID = "FORWARD_MSG_ID";
	/**
	 * Task ids are passed to addThread and come back as params[0] in threadTaskHandler.
	 */
	private static final int TASK_INIT = 1;
	private static final int TASK_LOAD_GROUP = 2;
	/**
	 * Message code whose only effect is to push contactMap into the adapter.
	 */
	private static final int HANDLER_REFRESH_ONLY = 65537;
	private AC_ChatForwardIP ac_ChatForwardIP;
	private ExpandableListView lv_contact;
	private ContactListAdapter listViewAdapter;
	private EditText et_search;
	private String forwardMsgId;
	
	private GroupBC groupsChangeBC;
	private IntentFilter intentFilter;
	
	/**
	 * A LinkedHashMap keeps insertion order, and the adapter maps group positions to keys by that
	 * order, so the groups section is group 0 and the friends section is group 1.
	 */
	private Map<String, List<Contact>> contactMap = new LinkedHashMap<String, List<Contact>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved state takes priority, so a recreated activity keeps the id even if the intent
		// changed.
		if (savedInstanceState!=null) {
			forwardMsgId = savedInstanceState.getString(FORWARD_MSG_ID);
		}else {
			forwardMsgId = getIntent().getStringExtra(FORWARD_MSG_ID);
		}
		setContentView(R.layout.forward_activity);
		// This object must exist before initData, because the TASK_INIT branch calls it.
		ac_ChatForwardIP = new AC_ChatForwardIP(this, this);
		initView();
		initData();
	}
	
	private void initView() {
		((TextView)findViewById(R.id.head_center_tv)).setText(R.string.forword_to);
		findViewById(R.id.head_right_btn).setVisibility(View.INVISIBLE);
		
		et_search = ((EditText)findViewById(R.id.edit_search));
		// Each edit refilters; getFilter also refreshes the filter's copy of contactMap first, so
		// searches see the latest sections.
		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (listViewAdapter != null)
					listViewAdapter.getFilter().filter(s);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		// Clearing the text already triggers a filter with an empty constraint; the direct
		// setAdapterData call also restores the full map at once.
		findViewById(R.id.btn_clearInput).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (et_search != null)
					et_search.setText("");
				if (listViewAdapter != null)
					listViewAdapter.setAdapterData(contactMap);
			}
		});
		
		lv_contact = (ExpandableListView)findViewById(R.id.lv_contact);
		listViewAdapter = new ContactListAdapter(this);
		lv_contact.setAdapter(listViewAdapter);
	}
	
	/**
	 * The receiver and filter are only built here; they are registered in onResume and
	 * unregistered in onPause.
	 */
	private void initData() {
		groupsChangeBC = new GroupBC();
		intentFilter = groupsChangeBC.createIntentFilter();
		
		addThread(TASK_INIT);
	}
	
	@Override
	protected synchronized void threadTaskHandler(Object... params) {
		switch ((Integer)params[0]) {
		case TASK_INIT:
			// Clearing and then putting the groups before the friends fixes the section order
			// shown.
			contactMap.clear();
			contactMap.put(getString(R.string.my_all_groups), ac_ChatForwardIP.getGroupsFromNet());
			contactMap.put(getString(R.string.my_all_friends), ac_ChatForwardIP.getContacts());
			// The refresh goes through myHandler, so the adapter is updated in handlerMessage and
			// not inside this task.
			myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
			break;
		case TASK_LOAD_GROUP:
			// Putting an existing key in a LinkedHashMap replaces its list but keeps its place, so
			// groups stay the first section.
			contactMap.put(getString(R.string.my_all_groups), ac_ChatForwardIP.getGroupsFromDB());
			myHandler.obtainMessage(HANDLER_REFRESH_ONLY).sendToTarget();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_REFRESH_ONLY:
			listViewAdapter.setAdapterData(contactMap);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(FORWARD_MSG_ID, forwardMsgId);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring state is already done in onCreate.
		savedInstanceState.putString(FORWARD_MSG_ID, forwardMsgId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Group-change broadcasts are received only while the activity is in the foreground.
		registerReceiver(groupsChangeBC, intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(groupsChangeBC);
	}
	
	/**
	 * Callers should start this activity through this method so the message id is stored under
	 * FORWARD_MSG_ID.
	 */
	public static Intent createIntent(Context context, String msgId) {
		Intent intent = new Intent(context, AC_ChatForward.class);
		intent.putExtra(FORWARD_MSG_ID, msgId);
		return intent;
	}
	
	private class ContactListAdapter extends BaseExpandableListAdapter implements Filterable {

		private Context mContext;
		/**
		 * The adapter's own map, so changes to contactMap only show after setAdapterData copies
		 * them in.
		 */
		private Map<String, List<Contact>> contactMaps = new LinkedHashMap<String, List<Contact>>();   
		private MyFilter myFilter;

		public ContactListAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Replaces all sections, notifies the list, then expands groups 0 to size-1; with the two
		 * sections, groups 0 and 1 are expanded.
		 */
		public void setAdapterData(Map<String, List<Contact>> map) {
			contactMaps.clear();
			contactMaps.putAll(map);
			notifyDataSetChanged();
			for(int i=0;i<contactMaps.size();i++){
				lv_contact.expandGroup(i);
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A group position becomes a key through keySet().toArray(), so position 0 is the
			// groups title and 1 the friends title.
			return contactMaps.get(contactMaps.keySet().toArray()[groupPosition]).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// hasStableIds returns true, so row ids come from each Contact's ID.
			return contactMaps.get(contactMaps.keySet().toArray()[groupPosition]).get(childPosition).getID();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return contactMaps.get(contactMaps.keySet().toArray()[groupPosition]).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final Contact contact = contactMaps.get(contactMaps.keySet().toArray()[groupPosition]).get(childPosition);
			ViewHolder viewHolder;
			// A view without a ViewHolder tag is inflated fresh; a tagged one is reused.
			if (convertView == null || convertView.getTag() == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.forward_lv_item, null);
				viewHolder.ll_forward = (LinearLayout)convertView.findViewById(R.id.ll_forward);
				viewHolder.avatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
				viewHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			}else {
				// A recycled row is reset: style, backgrounds, avatar visibility and the old click
				// listener are cleared before new data is bound.
				viewHolder = (ViewHolder)convertView.getTag();
				viewHolder.name.setTextAppearance(mContext, R.style.textview_style_18_b);
				viewHolder.name.setBackgroundResource(0);
				viewHolder.avatar.setVisibility(View.VISIBLE);
				viewHolder.avatar.setBackgroundResource(0);
				viewHolder.ll_forward.setOnClickListener(null);
			}
			viewHolder.name.setText(contact.getName());
			// A msgState of "1" loads an avatar thumbnail by JID; any other value shows the group
			// avatar drawable.
			if (contact.getMsgState().equals("1")) {
				AvatarShowAdapter.getinstance().showAvatarThumb(viewHolder.avatar, contact.getJID());
			}else {
				viewHolder.avatar.setBackgroundResource(R.drawable.group_avatar);
			}
			viewHolder.ll_forward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					/** 不能把消息转发给自己 */
					if (!AccountManager.getInstance().getSelfJID().equals(contact.getJID())) {
						/** 这个是班级下的老师对个人的判断权限 */
						String icantalk = SharePreferenceParamsManager.getInstance().getChatRoot();
						/** 这两个条件同时成立则表示老师禁止通话 */
						if ("0".equals(icantalk) && "0".equals(contact.getIcantalk())) {
							showToast(R.string.cannot_talk);
							return;
						}
						// The boolean tells forwardMessage whether the target's msgState is "1".
						ac_ChatForwardIP.forwardMessage(forwardMsgId, contact, contact.getMsgState().equals("1"));
						/** 判断AC_Chat这个activity是否已经运行, 有就关闭一次然后在打开一次 */
						for (Activity activity : BeemApplication.getContext().getActivities()) {
							// Only the first AC_Chat found is finished before the new one is
							// started.
							if (activity instanceof AC_Chat) {
								activity.finish();
								break;
							}
						}
						// The new chat screen gets the contact and its msgState; finish then
						// closes this picker.
						Intent it = AC_Chat.createIntent(mContext, contact, contact.getMsgState());
						startActivity(it);
						finish();
					}
				}
			});
			return convertView;
		}
		  
	    @Override     
	    public Object getGroup(int groupPosition) {     
	        return contactMaps.keySet().toArray()[groupPosition];     
	    }     
	  
	    @Override   
	    public int getGroupCount() {     
	        return contactMaps.keySet().size();     
	    }     
	  
	    @Override     
	    public long getGroupId(int groupPosition) {     
	        // Group ids are just positions, since sections have no ids of their own.
	        return groupPosition;    
	    }     
	    
	  
	    @Override     
	    public View getGroupView(int groupPosition, boolean isExpanded,     
	            View convertView, ViewGroup parent) {     
	        // convertView is ignored, so each call builds a new header TextView.
	        TextView textView = getGenericView();     
	        textView.setText(getGroup(groupPosition).toString());     
	        return textView;     
	    }     
	    
	    public TextView getGenericView() { 
	    	// Header rows are 48dp high and indented 48dp on the left.
	    	AbsListView.LayoutParams lp = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, ImageUtil.dip2px(48));     
	        TextView textView = new TextView(mContext);     
	        textView.setLayoutParams(lp);     
	    
	        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);     
	        textView.setPadding(ImageUtil.dip2px(48), 0, 0, 0);      
	        textView.setBackgroundResource(R.color.bgd_color_gray_1);
	        textView.setTextColor(getResources().getColor(R.color.purse));
	        textView.setTextSize(16);
	        return textView;     
	    }   
	    
	    @Override     
	    public boolean isChildSelectable(int groupPosition, int childPosition) {     
	        return true;     
	    }     
	  
	    @Override     
	    public boolean hasStableIds() {     
	        return true;     
	    }

		@Override
		public Filter getFilter() {
			// One filter instance is created lazily and reused on later calls.
			if (myFilter == null) {
				myFilter = new MyFilter();
			}
			// The filter's copy is refreshed from contactMap on every call.
			myFilter.setData(contactMap);
			return myFilter;
		}
		
		private class ViewHolder{
			LinearLayout ll_forward;
			ImageView avatar;
			TextView name;
		}
	}
	
	class MyFilter extends Filter {
		
		/**
		 * volatile because setData replaces the whole map while filtering may read it from another
		 * thread.
		 */
		private volatile Map<String, List<Contact>> filterMap = new LinkedHashMap<String, List<Contact>>();

		protected void setData(Map<String, List<Contact>> map) {
			// The map is copied, but the contact lists in it are the same list objects as in the
			// source.
			filterMap = new LinkedHashMap<String, List<Contact>>(map);
		}
		
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null, empty or whitespace-only constraint returns the full contactMap.
			if (constraint != null && !TextUtils.isEmpty(constraint.toString().trim())) {
				List<Contact> contactList;
				List<Contact> tempList;
				Contact contact;
				Map<String, List<Contact>> filterResult = new LinkedHashMap<String, List<Contact>>();
				// A local reference keeps one map for the whole pass even if setData swaps
				// filterMap meanwhile.
				Map<String, List<Contact>> source = filterMap;
				for (String key : source.keySet()) {
					contactList = new ArrayList<Contact>();
					tempList = source.get(key);
					for (int i = 0; i < tempList.size(); i ++) {
						contact = tempList.get(i);
						// Case-insensitive substring match on the trimmed text; "an" matches both
						// "Ann" and "Brian".
						if (contact.getName().toLowerCase().contains(constraint.toString().trim().toLowerCase())) {
							contactList.add(contact);
						}
					}
					// Every section is kept, even with no matches, so both headers stay visible.
					filterResult.put(key, contactList);
				}
				results.values = filterResult;
				// count is the number of sections, not the number of matching contacts.
				results.count = filterResult.size();
			}else {
				results.values = contactMap;
				results.count = contactMap.size();
			}
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The result map, filtered or the full contactMap, replaces the adapter data and
			// re-expands all groups.
			if (listViewAdapter != null) {
				@SuppressWarnings("unchecked")
				Map<String, List<Contact>> map = (Map<String, List<Contact>>)results.values;
				listViewAdapter.setAdapterData(map);
			}
		}
	}
	
	class GroupBC extends IBroadCastReceiver{

		public IntentFilter createIntentFilter() {
			IntentFilter itf = new IntentFilter();
			// The filter listens for this one action only.
			itf.addAction(")_ %^ AC_GET_GROUPS AA");
			return itf;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(")_ %^ AC_GET_GROUPS AA".equals(action)){
				// A missing "result" extra reads as -1, so it shows the same toast as an explicit
				// -1; values other than 1, 0 and -1 are ignored.
				int isSuccess = intent.getIntExtra("result", -1);
				if(1 == isSuccess){
					// On success, only the groups section is reloaded, through TASK_LOAD_GROUP.
					addThread(TASK_LOAD_GROUP);
				}else if (-1 == isSuccess){
					showToast(R.string.group_not_exits);
				}else if (0 == isSuccess){
					showToast(R.string.server_error_groupMUC);
				}
			}
		}
		
	}
}
