/*
 * Shows the current account's group tree, loaded in the background by a loader, plus a search list
 * that takes the tree's place whenever the search field holds text. The loader's result goes to
 * initTreeView, which builds an in-memory tree state and a TreeViewAdapter. Parent nodes in that
 * adapter either open TreeChildsActivity or fall back to the tree library's own click handling.
 * For search, SearchAdapter reads the shared searchResult list. Its lazily created MyFilter takes
 * one snapshot of all contact nodes, filters them by name and replaces searchResult with the
 * matches. Tapping a result opens a chat unless it is the user's own entry, and tapping its avatar
 * opens ContactInfo.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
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
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.model.tree.TreeChildsActivity;
import com.obtelor.android.project.readKids.model.tree.TreeDBOperation;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.controller.GroupTreeActivityController;
import com.obtelor.android.project.readKids.ui.loader.GroupTreeLoader;
import com.obtelor.android.project.readKids.view.LoadingFrameLayout;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

public class GroupTreeActivity extends BaseActivity<GroupTreeActivityController> {

	/**
	 * Replaced with a new adapter every time the loader delivers data.
	 */
	private TreeViewAdapter treeViewAdapter;
	private TreeViewList treeview_groups;
	private LoadingFrameLayout fl_groups;

	private ListView lv_searchlist;
	private EditText edit_search;
	private ImageButton btn_clearInput;

	private SearchAdapter searchAdapter;
	/**
	 * Read by SearchAdapter and replaced, not mutated, by MyFilter.publishResults. It starts
	 * empty, so the search list shows nothing until the first filter run completes.
	 */
	private List<TreeModel> searchResult = new ArrayList<TreeModel>();

	@Override
	protected int layoutId() {
		return R.layout.grouptree_activity;
	}

	@Override
	protected void findViews() {
		treeview_groups = (TreeViewList) findViewById(R.id.treeview_groups);
		fl_groups = (LoadingFrameLayout) findViewById(R.id.fl_groups);
		lv_searchlist = (ListView) findViewById(R.id.lv_searchlist);
		edit_search = (EditText) findViewById(R.id.edit_search);
		btn_clearInput = (ImageButton) findViewById(R.id.btn_clearInput);

		// 设置标题
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.group_section);

		TextView head_right_btn = (TextView) findViewById(R.id.head_right_btn);
		// The header's right button gets an icon and a click handler only when this further flag
		// is set. Otherwise it is made INVISIBLE, which keeps its layout space so the centred
		// title does not shift.
		if (FurtherControl.hasFurther(getApplicationContext(), "has_assocate_account_further")) {
			head_right_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_turn, 0);
			head_right_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(AddAssociateAccountActivity.createIntent(context, true));
				}
			});
		} else {
			head_right_btn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initView(Bundle savedInstanceState) {

		// 初始化搜索适配器
		searchAdapter = new SearchAdapter();
		lv_searchlist.setAdapter(searchAdapter);

		// The loading overlay stays up until onLoadFinished has built the tree.
		fl_groups.showLoading();
		// initLoader reuses an existing loader with this ID, for example after a configuration
		// change. onLoadFinished can then be delivered again with the cached list, and each
		// delivery rebuilds the tree state and adapter.
		getSupportLoaderManager().initLoader(GroupTreeLoader.ID, null, new LoaderManager.LoaderCallbacks<List<TreeModel>>() {

			@Override
			public Loader<List<TreeModel>> onCreateLoader(int id, Bundle args) {
				return new GroupTreeLoader(context);
			}

			@Override
			public void onLoadFinished(Loader<List<TreeModel>> loader, List<TreeModel> data) {
				initTreeView(data);
				fl_groups.hiddenLoading();
			}

			@Override
			public void onLoaderReset(Loader<List<TreeModel>> loader) {
			}
		});
	}

	/**
	 * Nodes are added in list order with their level, so the order of the list decides how they
	 * nest. The tree name is read from the first node, and is null when the list is empty.
	 */
	private void initTreeView(List<TreeModel> nodes) {
		// Used to tell the adapter how many indentation levels to expect. Levels 0, 1 and 2 give
		// maxLevel 2 and therefore 3 levels, and an empty list gives 1.
		int maxLevel = 0;
		final TreeStateManager<TreeModel> treeStateManager = new InMemoryTreeStateManager<TreeModel>();
		TreeBuilder<TreeModel> treeBuilder = new TreeBuilder<TreeModel>(treeStateManager);
		for (int i = 0; i < nodes.size(); i++) {
			final TreeModel gt = nodes.get(i);
			treeBuilder.sequentiallyAddNextNode(gt, gt.getLevel());
			if (gt.getLevel() > maxLevel) {
				maxLevel = gt.getLevel();
			}
		}
		// Passing null as the tree name on an empty list means TreeChildsActivity would receive a
		// null name. That can only happen from a row click, and an empty tree has no rows.
		treeViewAdapter = new TreeViewAdapter(nodes.isEmpty() ? null : nodes.get(0).getTreeName(), treeStateManager, maxLevel + 1);
		treeview_groups.setAdapter(treeViewAdapter);
	}

	@Override
	protected void setListener() {

		lv_searchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// The item is an element of searchResult, because SearchAdapter.getItem returns
				// from that list.
				TreeModel c = (TreeModel) parent.getItemAtPosition(position);
				// The user's own entry in the results is ignored, so no chat with oneself is
				// started.
				if (!c.getBytalkjid().equals(AccountManager.getInstance().getSelfJID())) {
					startActivity(AC_Chat.createIntent(GroupTreeActivity.this, new Contact(c.getBytalkjid(), c.getNodename()), "1"));
				}
			}
		});

		edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text, even spaces, swaps the tree for the search list.
				// Whitespace-only text is treated by performFiltering as blank and lists every
				// contact node. Empty text only restores the tree and leaves the last searchResult
				// in place.
				if (s.length() > 0) {
					treeview_groups.setVisibility(View.GONE);
					lv_searchlist.setVisibility(View.VISIBLE);
					searchAdapter.getFilter().filter(s);
				} else {
					treeview_groups.setVisibility(View.VISIBLE);
					lv_searchlist.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btn_clearInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text triggers onTextChanged with length 0, which switches back to
				// the tree.
				edit_search.setText("");
			}
		});
	}

	/**
	 * Keeps the tree name so that every TreeChildsActivity opened from this tree receives it.
	 */
	public class TreeViewAdapter extends AbstractTreeViewAdapter<TreeModel> {
		private String treeName;

		public TreeViewAdapter(String treeName, final TreeStateManager<TreeModel> treeStateManager, final int numberOfLevels) {
			super(GroupTreeActivity.this.context, treeStateManager, numberOfLevels);
			this.treeName = treeName;
		}

		@Override
		public View getNewChildView(final int position, final TreeNodeInfo<TreeModel> treeNodeInfo) {
			LZL.v("getNewChildView");
			// New and recycled rows go through the same updateView path, so all binding lives
			// there.
			final View viewLayout = LayoutInflater.from(GroupTreeActivity.this.context).inflate(R.layout.base_listview_item_arrows, null);

			return updateView(viewLayout, treeNodeInfo, position);
		}

		@Override
		public View updateView(final View view, final TreeNodeInfo<TreeModel> treeNodeInfo, final int position) {

			View rootView = view.findViewById(R.id.base_listview_layout);
			// Tree rows drop the row background and hide the avatar, which only search rows show.
			rootView.setBackgroundResource(0);

			TextView tv_nodeName = (TextView) view.findViewById(R.id.base_listview_item_line_one);
			final TreeModel gtm = treeNodeInfo.getId();
			final String nodeName = gtm.getNodename();
			ImageView iv_childTree = (ImageView) view.findViewById(R.id.arrow);
			View avatar = view.findViewById(R.id.avatar);
			avatar.setVisibility(View.GONE);

			// Only nodes whose isparent string is exactly "true" get their name and arrow set
			// here. Other rows keep whatever text and arrow state the inflated or recycled view
			// already had.
			if ("true".equals(gtm.getIsparent())) {
				tv_nodeName.setText(nodeName);
				List<TreeModel> directChildren = gtm.getDirectChildren();
				// The arrow appears only when the node has direct children, and tapping it opens
				// TreeChildsActivity for that node instead of expanding in place.
				if (directChildren.size() == 0) {
					// 子节点没有
					iv_childTree.setVisibility(View.GONE);
				} else {
					iv_childTree.setVisibility(View.VISIBLE);
					iv_childTree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Intent it = TreeChildsActivity.createIntent(GroupTreeActivity.this.context, treeName, gtm.getNodeid(), nodeName);
							GroupTreeActivity.this.context.startActivity(it);
						}
					});
				}

			}

			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void handleItemClick(View view, Object id, int position) {
			// The id is the TreeModel itself, because the state manager is keyed by TreeModel.
			// Clicks on rows that are not parents do nothing.
			TreeModel node = (TreeModel) id;
			if ("true".equals(node.getIsparent())) {

				// 根据所有过滤后的数据。查看直接父节点以及子节点
				List<TreeModel> directFatherNodes = TreeModelDaoImpl.query(new Property[] { TreeModelDao.Properties.OwnerJID, TreeModelDao.Properties.Isparent, TreeModelDao.Properties.Parentnodeid },
						new String[] { AccountManager.getInstance().getSelfJID(), "true", node.getNodeid() });

				if (directFatherNodes.size() == 0) {
					final Intent it = TreeChildsActivity.createIntent(GroupTreeActivity.this.context, treeName, node.getNodeid(), node.getNodename());
					GroupTreeActivity.this.context.startActivity(it);
				} else {
					super.handleItemClick(view, id, position);
				}
			}
		}
	}

	/**
	 * Holds the two views a search row rebinds, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView avatar;
		TextView name;
	}

	private class SearchAdapter extends BaseAdapter implements Filterable {
		private MyFilter filter;

		@Override
		public int getCount() {
			return searchResult.size();
		}

		@Override
		public Object getItem(int position) {
			return searchResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(GroupTreeActivity.this).inflate(R.layout.base_listview_item_arrows, null);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.name = (TextView) convertView.findViewById(R.id.base_listview_item_line_one);
				View arrow = convertView.findViewById(R.id.arrow);
				// The arrow is hidden once at inflation, since recycled search rows never show it.
				arrow.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final TreeModel c = searchResult.get(position);
			viewHolder.name.setText(c.getNodename());

			// The listener is replaced on every bind, so a recycled row always opens the contact
			// of its current position.
			viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = ContactInfo.createIntent(context, c.getBytalkjid(), c.getNodename(), true);
					startActivity(i);
				}
			});
			AvatarShowAdapter.getinstance().showAvatarThumb(viewHolder.avatar, c.getBytalkjid());

			return convertView;
		}

		@Override
		public Filter getFilter() {
			// Created once on the first keystroke, so the contact snapshot taken in MyFilter's
			// constructor is not refreshed while the activity lives.
			if (filter == null) {
				filter = new MyFilter();
			}
			return filter;
		}
	}

	private class MyFilter extends Filter {
		/**
		 * Snapshot of every contact node that all searches run against. If loading it throws, the
		 * exception is only printed and the list stays empty, so every search returns nothing.
		 */
		private List<TreeModel> allDatas = new ArrayList<TreeModel>();

		public MyFilter() {
			try {
				allDatas.addAll(TreeDBOperation.getAllContactNodes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence filterSrc) {
			FilterResults results = new FilterResults();

			if (filterSrc == null || filterSrc.toString().trim().length() == 0) {
				results.values = allDatas;
				results.count = allDatas.size();
			} else {
				// Matches are keyed by node name, so of two nodes both named "Lily" only the later
				// one is kept. The resulting list follows HashMap order rather than snapshot
				// order.
				HashMap<String, TreeModel> treeModelMap = new HashMap<String, TreeModel>();
				for (TreeModel treeModel : allDatas) {
					if (treeModel.getNodename().toLowerCase(Locale.getDefault()).contains(filterSrc.toString().trim().toLowerCase(Locale.getDefault()))) {
						treeModelMap.put(treeModel.getNodename(), treeModel);
					}
				}
				List<TreeModel> filterResult = new ArrayList<TreeModel>(treeModelMap.values());
				results.values = filterResult;
				results.count = filterResult.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence filterSrc, FilterResults results) {
			LZL.i("FilterListview", "filter result = " + results.values);
			searchResult = (List<TreeModel>) results.values;
			searchAdapter.notifyDataSetChanged();
		}
	}
}
