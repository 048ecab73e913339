/*
 * Shows the signed-in account's recent conversations in a list, with a search box, offline and
 * no-network banners, tap to open a chat and long-press to delete an entry. onCreate builds the
 * adapters, listeners and broadcast filter once; onActivityCreated binds the views and starts the
 * loader. onLoadFinished hands each loaded list both to the adapter and to the text watcher;
 * MyFilter copies the watcher's list on every getFilter call and publishes matches back into the
 * adapter. The view fields are null until onActivityCreated, so callbacks that touch views must
 * check for that or arrive after it.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.AssociateMessageModel;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.chatLogic.ChatsManager;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.ui.AssociateMessageActivity;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.loader.LinkedManLoader;
import com.obtelor.android.project.readKids.ui.loader.LinkedManObserver;
import com.obtelor.android.project.readKids.utils.MessageParserAdapter;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loader callbacks deliver List<LinkedContacts>; every view field here stays null until
 * onActivityCreated binds it.
 */
public class LinkedManFragment extends SuperFragment implements
		LoaderManager.LoaderCallbacks<List<LinkedContacts>> {
	/**
	 * The application context, obtained in onCreate, is used for receiver registration,
	 * notifications and chat intents.
	 */
	private Context context;
	/**
	 * Action of the network-state broadcast; MBroadCastReceiver reads the boolean extra under
	 * AC_NET_PARAMS_KEY.
	 */
	public final static String AC_NET_CHANGED = "JDK^&34#%&* _ AC_NET_CHANGED"
			+ IBroadCastReceiver.AC_SUFFER;
	/**
	 * When this extra is absent, the receiver treats the network as unavailable and shows the
	 * banner.
	 */
	public final static String AC_NET_PARAMS_KEY = "JDK^&34#%&* _ AC_NET_PARAMS_KEY"
			+ IBroadCastReceiver.AC_SUFFER;
	private ListView lv_linkedMen;
	private EditText edit_search;
	private ImageButton btn_clearInput;
	private TextView tv_connectinfo;// 离线显示信息
	private TextView tv_net_status;
	private ProgressBar pb_loading;
	private MItemOnclick itemClick;
	private MItemOnLongClick itemLongClick;
	private MTextWatcher mTextWatcher;
	private MBroadCastReceiver messageListenerBC;
	private MessageParserAdapter parserAdapter;
	private IntentFilter itFilter;
	/**
	 * Set while the delete dialog is open and cleared by either dialog button; taps on rows are
	 * ignored while it is true.
	 */
	private boolean isLongClick = false;
	/**
	 * recentAdapter holds whatever is on screen, filtered or not; the ListView is given
	 * animationAdapter, which wraps it.
	 */
	private RecentLinkManAdapter recentAdapter = null;
	private SwingBottomInAnimationAdapter animationAdapter = null;
	/**
	 * Both initLoader calls use this id, so the clear button reuses the existing loader instead of
	 * adding a second one.
	 */
	private static final int Loader_ID = 0;

	@Override
	public Loader<List<LinkedContacts>> onCreateLoader(int arg0, Bundle arg1) {
		LZL.v("onCreateLoader");
		// The id and bundle are ignored; every load goes through LinkedManLoader for the hosting
		// activity.
		return new LinkedManLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<LinkedContacts>> loader,
			List<LinkedContacts> data) {
		// data is dereferenced here, so the loader must deliver a list, even an empty one.
		LZL.v("onLoadFinished-->" + data.size());
		pb_loading.setVisibility(View.GONE);
		// The full list is shown first; filterHandler then reapplies any search text still in the
		// box.
		recentAdapter.setLinkedMens(data);
		filterHandler(data);
	}

	@Override
	public void onLoaderReset(Loader<List<LinkedContacts>> arg0) {
		LZL.v("onLoaderReset");
	}

	/**
	 * 绑定输入框改变监听器，并按当前输入内容过滤
	 * 
	 * @param data
	 */
	private void filterHandler(List<LinkedContacts> data) {
		// The watcher is created on the first delivery and reused for every later load.
		if (mTextWatcher == null) {
			mTextWatcher = new MTextWatcher();
		}
		// getFilter copies this list into MyFilter, so each new load replaces what later searches
		// run against.
		mTextWatcher.setData(data);
		// This runs on every load; removing before adding keeps exactly one registration, so one
		// keystroke filters once.
		edit_search.removeTextChangedListener(mTextWatcher);
		edit_search.addTextChangedListener(mTextWatcher);
		// triggle
		String editSearch = edit_search.getText().toString().trim();
		// Only a non-blank query filters here; with an empty box the full list just set stays. For
		// example, " ab " is trimmed to "ab" and filtered.
		if (!TextUtils.isEmpty(editSearch)) {
			recentAdapter.getFilter().filter(editSearch);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LZL.i(" onCreate ");
		context = BeemApplication.getContext();
		parserAdapter = new MessageParserAdapter(context);
		// The adapters outlive view recreation; onActivityCreated attaches them to each new
		// ListView.
		recentAdapter = new RecentLinkManAdapter();
		animationAdapter = new SwingBottomInAnimationAdapter(recentAdapter);
		// 监听器
		itemClick = new MItemOnclick();
		itemLongClick = new MItemOnLongClick();
		messageListenerBC = new MBroadCastReceiver();
		// The filter holds only AC_NET_CHANGED; the receiver is registered in onResume and
		// unregistered in onPause.
		itFilter = messageListenerBC.createIntentFileter();
		// The listener is removed again in onDestroy. Callbacks may arrive before the views exist,
		// which the null check in toggleConnectInfo allows.
		ConnectionManager.getInstance().addListener(connectionListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ConnectionManager.getInstance().removeListener(connectionListener);
	}

	/**
	 * 是不是需要显示离线。
	 * 
	 * @param isShow
	 */
	private void toggleConnectInfo(boolean isShow) {
		// Before onActivityCreated the banner view is null and the call is dropped;
		// onActivityCreated then sets the banner from the current connection state.
		if (tv_connectinfo != null) {
			if (isShow) {
				tv_connectinfo.setVisibility(View.VISIBLE);
				// bringToFront draws the banner above its siblings, such as the list.
				tv_connectinfo.bringToFront();
			} else {
				tv_connectinfo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * onAuthorized hides the banner and onClosed shows it; onDisconnect changes nothing, so the
	 * banner appears only once the connection is closed.
	 */
	private ConnectionManager.ConnectionListener connectionListener = new ConnectionManager.ConnectionListener() {
		@Override
		public void onAuthorized() {
			toggleConnectInfo(false);
		}

		@Override
		public void onDisconnect() {
		}

		@Override
		public void onClosed() {
			toggleConnectInfo(true);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LZL.i(" onActivityCreated ");
		View rootView = getView();
		tv_connectinfo = (TextView) rootView.findViewById(R.id.tv_connectinfo);
		// This id comes from another library's R class; the spinner stays up until the first
		// onLoadFinished hides it.
		pb_loading = (ProgressBar) rootView.findViewById(com.zhihuigtuan.votesdk.R.id.pb_loading);
		tv_net_status = (TextView) rootView.findViewById(R.id.tv_net_status);
		// The network banner is only shown here; after this, MBroadCastReceiver toggles it on each
		// broadcast.
		if (!NetTool.isConnected(getActivity())) {
			tv_net_status.setVisibility(View.VISIBLE);
		}
		// 显示断线状态
		if (ConnectionManager.getInstance().isConnected()) {
			toggleConnectInfo(false);
		} else {
			toggleConnectInfo(true);
		}
		lv_linkedMen = (ListView) rootView.findViewById(R.id.rencentcontactlist);
		// The animation adapter is given the list it animates before it is set as that list's
		// adapter.
		animationAdapter.setAbsListView(lv_linkedMen);
		lv_linkedMen.setAdapter(animationAdapter);
		lv_linkedMen.setOnItemClickListener(itemClick);
		lv_linkedMen.setOnItemLongClickListener(itemLongClick);
		edit_search = (EditText) rootView.findViewById(R.id.edit_search);
		btn_clearInput = (ImageButton) rootView.findViewById(R.id.btn_clearInput);
		btn_clearInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If a watcher is attached, clearing the text fires it with an empty query, which
				// restores the full source list. initLoader then reuses the loader under
				// Loader_ID.
				edit_search.setText("");
				getLoaderManager().initLoader(Loader_ID, null,
						LinkedManFragment.this);
			}
		});
		// Starts the loader, or reconnects to it; results arrive in onLoadFinished.
		getLoaderManager().initLoader(Loader_ID, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The receiver is live only between onResume and onPause; Android throws
			// IllegalArgumentException when unregistering a receiver that is not registered, hence
			// the catch in onPause.
			context.registerReceiver(messageListenerBC, itFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The chat notification is cancelled both when the list is shown and when it is left.
		cancelMsgNotification();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			context.unregisterReceiver(messageListenerBC);
		} catch (Exception e) {
			e.printStackTrace();
		}

		cancelMsgNotification();
	}

	// 删除通知栏对应的消息提示
	private void cancelMsgNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		// Only the notification with ChatsManager.notification_id is removed; others stay.
		mNotificationManager.cancel(ChatsManager.notification_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(R.layout.contactlist_recent, container, false);
	}

	private class MTextWatcher implements TextWatcher {
		/**
		 * This is the last list delivered by the loader; getFilter reads this field directly as
		 * the filter's source.
		 */
		public List<LinkedContacts> data;

		public void setData(List<LinkedContacts> data) {
			this.data = data;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// data is set before the watcher is first attached in filterHandler, so it is non-null
			// by the time text changes.
			LZL.v("FilterLinkedMan data size = %d,filter = %s", data.size(),
					s.toString());
			// Each change filters on the whole current text, not the changed range. Filter runs
			// performFiltering on a worker thread and publishResults on the UI thread.
			recentAdapter.getFilter().filter(s);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	public class MBroadCastReceiver extends IBroadCastReceiver {

		public IntentFilter createIntentFileter() {
			IntentFilter itFilter = new IntentFilter();
			itFilter.addAction(AC_NET_CHANGED);
			return itFilter;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only AC_NET_CHANGED is registered; any other action is ignored.
			if (AC_NET_CHANGED.equals(action)) {
				boolean netAvaiable = intent.getBooleanExtra(AC_NET_PARAMS_KEY,
						false);
				if (netAvaiable) {
					tv_net_status.setVisibility(View.GONE);
				} else {
					tv_net_status.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 过滤原始数据
	 * 
	 */
	private class MyFilter extends Filter {
		/**
		 * This lock guards filterRecentManInfo, which setSourceData writes on the UI thread while
		 * performFiltering reads it on the filter thread.
		 */
		private Object obj = new Object();
		/**
		 * The filter keeps its own list of the source entries, refreshed by setSourceData before
		 * each filter call.
		 */
		@SuppressWarnings("unchecked")
		private List<LinkedContacts> filterRecentManInfo = new ArrayList<LinkedContacts>();

		public MyFilter() {
		}

		@SuppressWarnings("unchecked")
		public void setSourceData(List<LinkedContacts> filterRecentManInfo) {
			synchronized (obj) {
				// Clearing and refilling under the lock means a filter pass never sees a
				// half-replaced source.
				this.filterRecentManInfo.clear();
				this.filterRecentManInfo.addAll(filterRecentManInfo);
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence filterSrc) {
			synchronized (obj) {
				FilterResults results = new FilterResults();
				LZL.i("FilterLinkedMan filterSrc = %s", filterSrc);
				// A null or blank query returns the source list itself, associated entries
				// included.
				if (filterSrc == null || filterSrc.toString().trim().length() == 0) {
					results.values = filterRecentManInfo;
					results.count = filterRecentManInfo.size();
				} else {
					// The match is a case-insensitive substring in the default locale. For
					// example, query " Ma " becomes "ma" and matches the group name "Maths Class".
					String filterString = filterSrc.toString().trim()
							.toLowerCase(Locale.getDefault());
					List<LinkedContacts> filterResult = new ArrayList<LinkedContacts>();

					LinkedContacts linkedContacts = null;
					int size = filterRecentManInfo.size();
					for (int i = 0; i < size; i++) {
						linkedContacts = filterRecentManInfo.get(i);
						// Entries with getIsAssociated true never match a non-blank query, so the
						// associated-account row disappears while searching.
						if (!linkedContacts.getIsAssociated()) {
							// The match is against the message's group name, which is the name
							// getView shows for non-associated rows.
							if (linkedContacts.getMessage().getGroupName()
									.toLowerCase(Locale.getDefault())
									.contains(filterString)) {
								filterResult.add(linkedContacts);
							}
						}
					}
					results.values = filterResult;
					results.count = filterResult.size();
				}
				return results;
			}
		}

		@Override
		protected void publishResults(CharSequence filterSrc, FilterResults results) {
			synchronized (obj) {
				@SuppressWarnings("unchecked")
				List<LinkedContacts> rs = (List<LinkedContacts>) results.values;
				LZL.i("FilterLinkedMan filter size = %d", rs == null ? 0 : rs.size());
				// A null result leaves the displayed list unchanged.
				if (rs != null) {
					recentAdapter.setLinkedMens(rs);
				}
			}
		}
	}

	/**
	 * The holder is stored as the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
		TextView count;

		/**
		 * Recycled rows still carry the previous entry's texts; badge visibility and avatar are
		 * set again on every bind.
		 */
		void reset() {
			name.setText("");
			time.setText("");
			content.setText("");
			count.setText("");
		}
	}

	/**
	 * 最近列表Adapter
	 */
	private class RecentLinkManAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater mInflater = LayoutInflater.from(BeemApplication
				.getContext());
		private MyFilter myFilter;
		@SuppressWarnings("unchecked")
		private List<LinkedContacts> linkedMens = new ArrayList<LinkedContacts>();

		public RecentLinkManAdapter() {
		}

		/**
		 * The adapter copies the entries into its own list, so it never shares a list with the
		 * filter. A null argument empties the list, and notifyDataSetChanged redraws the rows.
		 */
		public void setLinkedMens(List<LinkedContacts> linkedMens) {
			LZL.i("setLinkedMens");
			this.linkedMens.clear();
			if (linkedMens != null) {
				this.linkedMens.addAll(linkedMens);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return linkedMens.size();
		}

		@Override
		public Object getItem(int position) {
			return linkedMens.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id, so an id is stable only until the list changes.
			return position;
		}

		@Override
		public Filter getFilter() {
			if (myFilter == null) {
				myFilter = new MyFilter();
			}
			// The source is refreshed from the watcher on every call, so filtering always runs on
			// the latest load rather than on a previous result. This needs mTextWatcher to exist,
			// which both callers ensure.
			myFilter.setSourceData(mTextWatcher.data);
			return myFilter;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinkedContacts linkedMan = linkedMens.get(position);
			MessageModel messageModel = linkedMan.getMessage();
			AssociateMessageModel associateMessageModel = linkedMan
					.getAssociateMessageModel();
			boolean isAssociated = linkedMan.getIsAssociated();
			ViewHolder viewHolder;
			// Rows are inflated only when none is recycled; the name colour is set once, at
			// creation.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.base_listview_item, null);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.base_listview_item_line_one);
				viewHolder.name.setTextColor(BeemApplication.getContext()
						.getResources().getColor(android.R.color.black));
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.base_listview_item__time);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.base_listview_item_line_two);
				viewHolder.count = (TextView) convertView
						.findViewById(R.id.base_listview_item_read_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.reset();

			String nickname, content, messageType;
			// Non-associated rows show the group name and the parsed body; associated rows show a
			// fixed label and "sender:body". For example, nickname Ann and body hi give "Ann:hi".
			if (!isAssociated) {
				nickname = messageModel.getGroupName();
				content = parserAdapter.replace(messageModel.getBody()).toString();
				messageType = messageModel.getMessageType();
			} else {
				nickname = getString(R.string.associate_account);
				content = associateMessageModel.getFromNickName() + ":"
						+ parserAdapter.replace(associateMessageModel.getBody())
								.toString();
				messageType = associateMessageModel.getMessageType();
			}
			viewHolder.name.setText(nickname);
			viewHolder.content.setText(content);
			viewHolder.time.setText(linkedMan.getShowTime());
			// Unread badge: zero or less hides it, 1 to 999 shows the number, and above 999 shows
			// "999+". For example, 1200 shows "999+".
			if (linkedMan.getUnReadCount().intValue() > 0) {
				viewHolder.count.setVisibility(View.VISIBLE);
				if (linkedMan.getUnReadCount().intValue() > 999) {
					viewHolder.count.setText("999+");
				} else {
					viewHolder.count
							.setText(String.valueOf(linkedMan.getUnReadCount()));
				}
			} else {
				viewHolder.count.setVisibility(View.GONE);
			}

			// Type "1" loads the sender's avatar thumbnail by getFromJID; any other type, null
			// included, gets the group avatar.
			if ("1".equals(messageType)) {
				AvatarShowAdapter.getinstance().showAvatarThumb(viewHolder.avatar,
						linkedMan.getFromJID());
			} else {
				viewHolder.avatar
						.setImageResource(R.drawable.group_avatar);
			}
			return convertView;
		}
	}

	/**
	 * 长按Item弹出Dialog监听器，此时需要把onItemClick禁止掉。
	 * 
	 * 
	 */
	private class MItemOnLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			LZL.i("********************* onItemLongClick onItemLongClick ************************");
			// This flag blocks the tap that can follow a long press; see the return value below.
			isLongClick = true;
			final LinkedContacts linkedMan = (LinkedContacts) parent
					.getItemAtPosition(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The dialog is not cancelable, so only the two buttons close it, and both clear the
			// flag.
			builder.setCancelable(false);
			builder.setMessage(R.string.delete_recent_info);
			builder.setTitle(R.string.dialog_title_info);
			builder.setPositiveButton(R.string.OkButton,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// The contact row is deleted on from, to and the signed-in owner JID;
							// its messages are deleted on from and to alone.
							dialog.cancel();
							isLongClick = false;
							// 删除关联联系人，
							LinkedContactsDaoImpl.delete(
									new Property[] {
											LinkedContactsDao.Properties.FromJID,
											LinkedContactsDao.Properties.ToJID,
											LinkedContactsDao.Properties.OwnerJID },
									new String[] {
											linkedMan.getFromJID(),
											linkedMan.getToJID(),
											AccountManager.getInstance()
													.getSelfJID() });
							// 删除对应关联联系人的历史消息
							MessageModelDaoImpl.delete(
									new Property[] {
											MessageModelDao.Properties.FromJID,
											MessageModelDao.Properties.ToJID },
									new String[] { linkedMan.getFromJID(),
											linkedMan.getToJID(), });
							// Two broadcasts go out after the deletes. The first, sent on the app
							// context, carries the ContactList action. The second, sent via the
							// activity, carries the contact's FromJID under the FromJID column
							// name.
							Intent it = new Intent(ContactList.AC_LINKEDMAN_DELETE);
							context.sendBroadcast(it);
							it = new Intent(LinkedManObserver.AC_DELETE_ONE);
							it.putExtra(
									MessageModelDao.Properties.FromJID.columnName,
									linkedMan.getFromJID());
							getActivity().sendBroadcast(it);
						}
					});
			builder.setNegativeButton(R.string.CancelButton,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							isLongClick = false;
						}
					});
			builder.create().show();
			// Returning false leaves the event unconsumed, so onItemClick may still fire and
			// relies on isLongClick to do nothing.
			return false;
		}
	}

	/**
	 * 点击事件监听器
	 * 
	 * 
	 */
	private class MItemOnclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LZL.i("*********************onItemClick************************");
			// Taps are ignored while the delete dialog is open.
			if (!isLongClick) {
				LinkedContacts linkedMan = (LinkedContacts) parent
						.getItemAtPosition(position);
				// An associated entry opens AssociateMessageActivity. Any other entry opens a chat
				// with a Contact built from the sender JID and group name, passing the message
				// type along.
				if (linkedMan.getIsAssociated()) {
					Intent intent = AssociateMessageActivity
							.createIntent(context);
					startActivity(intent);
				} else {
					MessageModel messageModel = linkedMan.getMessage();
					Contact c = new Contact(messageModel.getFromJID(),
							messageModel.getGroupName());
					if (c != null)
						startActivity(AC_Chat.createIntent(context, c,
								messageModel.getMessageType()));
				}
			}
		}
	}

}
