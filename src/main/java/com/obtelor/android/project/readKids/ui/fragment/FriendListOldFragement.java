/*
 * Shows an organisation tree that is loaded in the background, plus a name search over contacts.
 * Text in the search box swaps the tree for the search list, and empty text swaps it back.
 * onActivityCreated wires the listeners and starts loader 1. GroupTreeLoader hands a flat node
 * list to onLoadFinished, and initView turns that list into TreeViewAdapter once. Typing runs
 * MyFilter, which reads all contact nodes from TreeDBOperation when it is created and publishes
 * its matches into the shared searchResult list that SearchAdapter draws.
 */
package com.obtelor.android.project.readKids.ui.fragment;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.model.groupUI.AC_Groups;
import com.obtelor.android.project.readKids.model.tree.TreeChildsActivity;
import com.obtelor.android.project.readKids.model.tree.TreeDBOperation;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.ContactInfo;
import com.obtelor.android.project.readKids.ui.loader.GroupTreeLoader;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

public class FriendListOldFragement extends SuperFragment implements LoaderManager.LoaderCallbacks<List<TreeModel>> {

	private LayoutInflater mInflater;
	private TreeViewAdapter treeViewAdapter;
	private TreeViewList treeViewList;
	private LinearLayout ll_tree;
	private ListView listView;
	private EditText edit_search;
	private ImageButton clearBtn;
	private SearchAdapter searchAdapter;
	/**
	 * Shared state: MyFilter.publishResults swaps this reference and SearchAdapter reads it, so
	 * the list is empty until the first filter result arrives.
	 */
	private List<TreeModel> searchResult = new ArrayList<TreeModel>();
	
	
	/**
	 * The only loader id handled here; onCreateLoader returns null for any other id.
	 */
	private  final static int loader_tree_id = 1;
	private ProgressBar pb_loading;

	@Override
	public Loader<List<TreeModel>> onCreateLoader(int loaderID, Bundle args) {
		if (loaderID == loader_tree_id) {
			//加载组织结构树
			return new GroupTreeLoader(getActivity());
		} else {
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<List<TreeModel>> loader, List<TreeModel> nodes) {
		pb_loading.setVisibility(View.GONE);
		// The adapter is built only on the first delivery. Later deliveries reattach the same
		// adapter and do not rebuild the tree from the new nodes.
		if(treeViewAdapter == null){initView(nodes);}
		treeViewList.setAdapter(treeViewAdapter);
		treeViewList.setCollapsible(true);
	}

	@Override
	public void onLoaderReset(Loader<List<TreeModel>> loader) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it exists before onActivityCreated attaches it to listView. Its filter,
		// and with it the database read, is created only on the first search.
		searchAdapter = new SearchAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.grouptree_fragement, container, false);
		treeViewList = (TreeViewList) rootView.findViewById(R.id.mainTreeView);
		ll_tree = (LinearLayout)rootView.findViewById(R.id.ll_tree);
		listView = (ListView) rootView.findViewById(R.id.lv_search_contacts);
		edit_search = (EditText) rootView.findViewById(R.id.edit_search);
		clearBtn = (ImageButton) rootView.findViewById(R.id.btn_clearInput);
		pb_loading = (ProgressBar) rootView.findViewById(com.zhihuigtuan.votesdk.R.id.pb_loading);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both adapters inflate their rows with mInflater, so it must be set before any row is
		// drawn.
		mInflater = LayoutInflater.from(context);
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.base_listview_layout);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = AC_Groups.createIntent(context);
				startActivity(it);
			}
		});
		listView.setAdapter(searchAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				TreeModel node = (TreeModel) parent.getItemAtPosition(position);
				// A result whose jid equals the logged-in user's own jid does nothing when tapped,
				// so no chat opens with oneself.
				if(!node.getBytalkjid().equals( AccountManager.getInstance().getSelfJID())){
					startActivity(AC_Chat.createIntent(getActivity(),new Contact(node.getBytalkjid(), node.getNodename()),"1"));

				}
			}
			});
			edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Clearing the text restores the tree without running the filter, so searchResult
				// still holds the last matches while the list is hidden.
				if(s.length() > 0){
					ll_tree.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					searchAdapter.getFilter().filter(s);
				}else{
					ll_tree.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
			
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_tree.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				// Setting null text fires onTextChanged with length 0, which repeats the same
				// visibility switch.
				edit_search.setText(null);
			}
		});	
		// Must come after the listeners and adapters above are ready, because results arrive in
		// onLoadFinished, which uses treeViewList and pb_loading.
		getLoaderManager().initLoader(loader_tree_id, null, this);
	}
	
	/**初始化树形组织结构*/
	private void initView( List<TreeModel> nodes) {
		// Tracks the deepest level so the adapter gets the right level count. For example, levels
		// 0, 1 and 2 give maxLevel 2 and numberOfLevels 3.
		int maxLevel = 0;
		TreeStateManager<TreeModel> treeStateManager = new InMemoryTreeStateManager<TreeModel>();
		TreeBuilder<TreeModel> treeBuilder = new TreeBuilder<TreeModel>(treeStateManager);
		for (int i = 0; i < nodes.size(); i++) {
			TreeModel gt = nodes.get(i);
			// Nodes are placed by list order and level, so the loader's ordering decides where
			// each node sits in the tree.
			treeBuilder.sequentiallyAddNextNode(gt, gt.getLevel());
			if (gt.getLevel() > maxLevel) {
				maxLevel = Integer.valueOf(gt.getLevel());
			}
		}
		// An empty list gives a null tree name, and that null is later passed on to
		// TreeChildsActivity.
		treeViewAdapter =  new TreeViewAdapter(nodes.isEmpty() ? null : nodes.get(0).getTreeName(),treeStateManager,maxLevel + 1);
}

	private class SearchAdapter extends BaseAdapter implements Filterable{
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
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					// Search rows reuse the tree's row layout with the arrow hidden, because
					// search results do not open child lists.
					convertView = mInflater.inflate(R.layout.base_listview_item_arrows, null);
					viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
					viewHolder.name= (TextView) convertView.findViewById(R.id.base_listview_item_line_one);
					convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				final TreeModel node = searchResult.get(position);
				viewHolder.name.setText(node.getNodename());
				// The listener is set again on every bind, so a recycled row's avatar opens the
				// contact shown now, not the one shown before.
				viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = ContactInfo.createIntent(context, node.getBytalkjid(),node.getNodename(), true);
						startActivity(i);
					}
				});
				AvatarShowAdapter.getinstance().showAvatarThumb(viewHolder.avatar, node.getBytalkjid());
				return convertView;
			}
			
			@Override
			public Filter getFilter() {
				// The snapshot in allDatas is taken once, when the filter is first created, and
				// later searches reuse it.
				if(filter == null){
					filter = new MyFilter();
				}
				return filter;
			}
		
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
	}
	
	private class MyFilter extends Filter{
		 private List<TreeModel> allDatas =null;
		
		public MyFilter(){
		
			// If the read throws, allDatas stays the empty list made just before it, so every
			// search returns nothing.
			try {
				allDatas = new ArrayList<TreeModel>();
				allDatas.addAll(TreeDBOperation.getAllContactNodes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence filterSrc) {
			 FilterResults results = new FilterResults();  
		        // A blank or spaces-only query returns every contact. onTextChanged filters any
		        // non-empty text, so a query of only spaces reaches this branch.
		        if (filterSrc == null || filterSrc.toString().trim().length() == 0) {   
		            results.values = allDatas;  
		            results.count = allDatas.size();   
		        } else {
		        	List<TreeModel> filterResult = new ArrayList<TreeModel>(); 
		        	List<String> tempList = new ArrayList<String>();
		        	for(TreeModel t : allDatas){
		        		// Matches are case-insensitive substrings of the node name. tempList drops
		        		// later nodes whose jid is already matched, so a contact under two groups
		        		// appears once, under the first node's name.
		        		if(t.getNodename().toLowerCase().contains(filterSrc.toString().trim().toLowerCase()) && !tempList.contains(t.getBytalkjid())){
		        			filterResult.add(t);
		        			tempList.add(t.getBytalkjid());
		        		}
		        	}
		        	tempList.clear();
					results.values = filterResult;
					results.count = filterResult.size();
		        }
			return results;
		}

		@Override
		protected void publishResults(CharSequence filterSrc, FilterResults results) {
			  // A new list replaces the reference rather than being changed in place, and
			  // notifyDataSetChanged then redraws the rows from it.
			  searchResult = (List<TreeModel>)results.values;
	 		  searchAdapter.notifyDataSetChanged();
		}
	 }
	
	
	
	/**实现树形布局节点的对应的view*/
	public   class TreeViewAdapter extends AbstractTreeViewAdapter<TreeModel> {
		private String treeName;
		
		public TreeViewAdapter(String treeName,TreeStateManager<TreeModel> treeStateManager, int numberOfLevels) {
			super(context, treeStateManager, numberOfLevels);
			this.treeName = treeName;
		}
		
		/**每个节点都用同一个布局文件*/
		@Override
		public View getNewChildView(final int position, final TreeNodeInfo<TreeModel> treeNodeInfo) {
			View viewLayout = mInflater.inflate(R.layout.base_listview_item_arrows , null);
			return updateView(viewLayout, treeNodeInfo, position);
		}
		
		@Override
		public View updateView(View view,final TreeNodeInfo<TreeModel> treeNodeInfo,int position) {
			// Clears the row's background on every bind, recycled rows included.
			view.findViewById(R.id.base_listview_layout).setBackgroundResource(0);
			TextView tv_nodeName = (TextView) view.findViewById(R.id.base_listview_item_line_one);
			final TreeModel gtm = treeNodeInfo.getId();
			final String nodeName = gtm.getNodename();
			
			final ImageView iv_childTree = (ImageView) view.findViewById(R.id.arrow);
			view.findViewById(R.id.avatar).setVisibility(View.GONE);

			//目前不支持联系人节点
			if("true".equals(gtm.getIsparent())){
				tv_nodeName.setText(nodeName);
				List<TreeModel> directChildren = gtm.getDirectChildren();
				// The arrow shows only when the node has direct children. Tapping it opens
				// TreeChildsActivity for this node, whether or not the row can expand in place.
				if(directChildren.size() == 0){
					iv_childTree.setVisibility(View.GONE);
				}else{
					iv_childTree.setVisibility(View.VISIBLE);
					iv_childTree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = TreeChildsActivity.createIntent(context,treeName, gtm.getNodeid(),nodeName);
							context.startActivity(it);
						}
					});
				}
			}
			return view;
		}
		
		@Override
		public void handleItemClick(View view, Object id, int position) {
			TreeModel node = (TreeModel)id;
			if("true".equals( node.getIsparent())){
				// Finds the current user's parent nodes whose parentnodeid is this node's id,
				// which are its child groups. With none, the click opens TreeChildsActivity.
				// Otherwise the base adapter handles the click in place, with collapsing allowed
				// by setCollapsible in onLoadFinished. Non-parent nodes ignore the click.
				List<TreeModel> directFatherNodes = TreeModelDaoImpl.query(new Property[]{TreeModelDao.Properties.OwnerJID, TreeModelDao.Properties.Isparent,TreeModelDao.Properties.Parentnodeid},
						new String[]{AccountManager.getInstance().getSelfJID(),"true",node.getNodeid()});
				if(directFatherNodes.size() == 0){
					Intent it = TreeChildsActivity.createIntent(context,treeName, node.getNodeid(),node.getNodename());
					context.startActivity(it);
				}else{
					super.handleItemClick(view, id, position);
				}
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	}
}
