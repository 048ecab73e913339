/*
 * Shows the contact leaves under one organization tree node and lets the user open a chat or a
 * contact card from them. createIntent packs the node name and node id as extras, and onCreate
 * uses the name as the title and wires up item clicks. onResume loads the children through
 * initData and registers treeChangeRecver for GroupTreeObserver.AC_TREE_CHANGED; onPause
 * unregisters it, so each resume/pause pair holds one registration. When that broadcast arrives,
 * which TreeServiceBC sends after a successful tree fetch, the screen finishes instead of
 * reloading.
 */
package com.obtelor.android.project.readKids.model.tree;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.ContactInfo;
import com.obtelor.android.project.readKids.ui.loader.GroupTreeObserver;

import de.greenrobot.dao.Property;

import java.util.List;

// 显示树状的联系人
public class TreeChildsActivity extends BaitaiBaseActivity {
	private ListView lv_children;
	private MyAdapter lvadapter;
	private String nodeName = null;// 当前节点名称
	private String treeNodeID = null;
	private static final String TREENAME = "TREENAME";
	private static final String NODENAME = "NODENAME";
	private static final String TREENODEID = "TREENODEID";

	/**
	 * Builds the intent this screen reads in onCreate. Because the extra keys are private, callers
	 * need this method to get them right.
	 */
	public static Intent createIntent(Context ctx, String treeName,
			String treeNodeID, String nodeName) {
		Intent it = new Intent(ctx, TreeChildsActivity.class);
		it.putExtra(TREENAME, treeName);
		it.putExtra(NODENAME, nodeName);
		it.putExtra(TREENODEID, treeNodeID);
		return it;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_node_childs);

		nodeName = getIntent().getStringExtra(NODENAME);
		treeNodeID = getIntent().getStringExtra(TREENODEID);
		((Button) findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
		TextView mHeadTitle = ((TextView) findViewById(R.id.head_center_tv));
		mHeadTitle.setText(nodeName);
		lv_children = (ListView) findViewById(R.id.lv_treechildren);
		lv_children.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TreeModel c = (TreeModel) parent.getItemAtPosition(position);

				// A chat is refused only when both the global chat setting and the node's own flag
				// are "0". In every other case a chat opens, unless the node is the user's own
				// account, in which case the click does nothing.
				String icantalk = SharePreferenceParamsManager.getInstance()
						.getChatRoot();
				if ("0".equals(icantalk) && "0".equals(c.getIcantalk())) {
					Toast.makeText(TreeChildsActivity.this,
							getString(R.string.cannot_talk), Toast.LENGTH_SHORT)
							.show();
				} else if (!(c.getBytalkjid().equals(AccountManager.getInstance()
						.getSelfJID()))) {
					startActivity(AC_Chat.createIntent(
							TreeChildsActivity.this,
							new Contact(c.getBytalkjid(), c.getNodename()), "1"));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is reloaded on every resume, so returning from a chat or contact card shows the
		// current children.
		initData();
		registerReceiver(treeChangeRecver, new IntentFilter(
				GroupTreeObserver.AC_TREE_CHANGED));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with the register call in onResume, because unregistering a receiver
		// that is not registered throws.
		unregisterReceiver(treeChangeRecver);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Selects nodes owned by this account whose parent is treeNodeID and whose isparent flag
		// is "false", so only contacts appear and sub-groups do not.
		List<TreeModel> allContactsNodes = TreeModelDaoImpl
				.query(new Property[] { TreeModelDao.Properties.OwnerJID,
						TreeModelDao.Properties.Parentnodeid,
						TreeModelDao.Properties.Isparent }, new String[] {
						AccountManager.getInstance().getSelfJID(),
						treeNodeID, "false" });
		// With no children, the empty label is shown and the list's adapter is cleared.
		if (allContactsNodes.size() == 0) {
			findViewById(R.id.tv_treeNoChildren).setVisibility(View.VISIBLE);
			lv_children.setAdapter(null);
		} else {
			findViewById(R.id.tv_treeNoChildren).setVisibility(View.GONE);
			lvadapter = new MyAdapter(allContactsNodes);
			lv_children.setAdapter(lvadapter);
			lvadapter.notifyDataSetChanged();
		}
	}

	class TreeChangedReceiverBC extends IBroadCastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any tree change closes this screen rather than reloading it.
			finish();
		}
	}

	/**
	 * Created with the activity and reused across each register/unregister cycle.
	 */
	private TreeChangedReceiverBC treeChangeRecver = new TreeChangedReceiverBC();

	private static class ViewHolder {
		TextView name;
		ImageView avatar;
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater
				.from(TreeChildsActivity.this);
		private List<TreeModel> groupList = null;

		private MyAdapter(List<TreeModel> list) {
			// Holds the caller's list directly; initData passes a fresh query result each time.
			groupList = list;

		}
		

		public int getCount() {
			return groupList.size();
		}

		public Object getItem(int position) {
			return groupList.get(position);
		}

		public long getItemId(int position) {
			return groupList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.base_listview_item_arrows, null);
				viewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.base_listview_item_line_one);
				// The arrow is hidden because tapping a leaf row opens a chat rather than a deeper
				// level.
				convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final TreeModel c = groupList.get(position);
			viewHolder.name.setText(c.getNodename());
			// A new listener is set on each bind so that a recycled row opens the card for its
			// current node, captured as the final c.
			viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = ContactInfo.createIntent(context,
							c.getBytalkjid(), c.getNodename(), true);
					startActivity(it);
				}
			});
			// Avatar loading is handed to AvatarShowAdapter, keyed by the node's talk JID.
			AvatarShowAdapter.getinstance().showAvatarThumb(viewHolder.avatar,
					c.getBytalkjid());
			return convertView;
		}
	}
}
