/*
 * Shows a tree of contact groups from which the user picks notice recipients, with the work split
 * between this activity and NoticeSendToChooseIPresenter. onCreate builds the views and the two
 * shared collections: treeNodes, the flat list of tree rows, and choosededNodes, which maps a node
 * id to the TreeModel entries chosen under it. Each onResume makes a fresh presenter and passes it
 * treeNodes; the presenter answers through initTreeDataCallBack and checkBoxClickCallBack, which
 * redraw the tree from those collections. Submitting runs the presenter off the UI thread, and
 * submitCallBack returns the chosen members to the caller before finishing.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeChoosedTreeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

/**
 * 功能：树形界面转发显示的通迅录页面
 */
public class NoticeSendToTreeActivity extends BaitaiBaseActivity implements
		NoticeSendToChooseIView, OnClickListener {
	
	public static final String p_tree_nodeID ="p_tree_nodeID";
	public static final String p_tree_choosedChildren="p_tree_choosedChildren";
	/**
	 * Request code for the child-page activity; onActivityResult ignores results carrying any
	 * other code.
	 */
	public static final int task_id = 17;
	private Button btn_choosed_all;
	private Button btn_submit;
	/**
	 * Tracks which action the select-all button performs next; the button label always names that
	 * action.
	 */
	private boolean isChoosedAll=false;
	private String selfJID;
	private List<NoticeChoosedTreeModel> treeNodes;
	// 当前用户选中的树形节点集合
	private HashMap<String,ArrayList<TreeModel>> choosededNodes;
	private NoticeSendToTreeActivity self;
	//树形视图
	private TreeViewList lv_tree;
	private SimpleStandardAdapter simpleAdapter;
	
	private NoticeSendToChooseIPresenter presenter;
	
	@Override
	protected void onResume() {
		super.onResume();
		// The presenter is rebuilt on every resume, so it depends on onCreate having already
		// created treeNodes and choosededNodes.
		presenter = new NoticeSendToChooseIPresenter(self);
		presenter.initTreeData(treeNodes);
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		//初始化布局
		self=this;
		setContentView(R.layout.tree_node_childs_new);
		findViewById(R.id.head_right_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.choose_group);
		lv_tree = (TreeViewList) findViewById(R.id.lv_treechildren);
		btn_choosed_all = (Button) findViewById(R.id.btn_choosed_all);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_choosed_all.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		findViewById(R.id.ll_bottomBtn).setVisibility(View.VISIBLE);
		treeNodes = new ArrayList<NoticeChoosedTreeModel>();
		choosededNodes = new HashMap<String, ArrayList<TreeModel>>();
	}

	


	public static Intent createIntent(Context cxt) {
		Intent it = new Intent(cxt, NoticeSendToTreeActivity.class);
		return it;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.btn_choosed_all:
			// Toggles between selecting and clearing everything; the flag and label change even
			// when btnChoosedAll throws, because the exception is only printed.
			if (!isChoosedAll)
			{
				try {
					presenter.btnChoosedAll(choosededNodes,treeNodes);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				isChoosedAll=true;
				btn_choosed_all.setText(getText(R.string.delete_all));
			}
			else{
				presenter.btnCleanAll(choosededNodes);
				isChoosedAll=false;
				btn_choosed_all.setText(getText(R.string.choose_all));
			}
			break;
		case R.id.btn_submit:
			selfJID = AccountManager.getInstance()
					.getSelfJID();
			// The submit work runs in the background, while the loading dialog is created and
			// dismissed on the UI thread around it.
			ZHGUtils.execute(false, new AsyncTask<Void, Void, Void>() {

				Dialog dialog = null;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = ZHGUtils.createLoadingDialog(context, null);
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// The dialog is dismissed only if it is still showing, so a dialog that was
					// never shown or was already closed is left alone.
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				}

				@Override
				protected Void doInBackground(Void... params) {
					presenter.btnSubmitAll(self,myHandler,selfJID,choosededNodes);
					return null;
				}

			}, new Void[] {});
			break;

		}
	}

	@Override
	public void submitCallBack(ArrayList<String> sendto) {
		// A failure here, for example a missing top node, is printed and finish() still runs,
		// possibly before any result was set.
		try{
		TreeModel topGT=presenter.getTopGT();
		//传递给聊天界面
		Intent intent =new Intent();
		intent.putExtra("groupName", topGT.getNodename().trim());
		// The count is wrapped in parentheses, so three recipients give "(3)".
		intent.putExtra("sendSize", "("+sendto.size()+")");
		intent.putStringArrayListExtra("groupMembers",sendto);
		setResult(Activity.RESULT_OK,intent);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finish();
		
	}

	@Override
	protected void onActivityResult(int rqcode, int rscode, Intent it) {
		if (rqcode == task_id) {
			if (rscode == RESULT_OK) {
				// The child page sends back the parent node id and the chosen child ids under the
				// two key constants declared above.
				String tamp_p_nodeID = it.getStringExtra(p_tree_nodeID);
				ArrayList<String> tamp_choosed_nodes = it.getStringArrayListExtra(p_tree_choosedChildren);
				try {
					//返回时加载数据
					presenter.skipBack(tamp_p_nodeID,tamp_choosed_nodes,choosededNodes,treeNodes);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void initTreeDataCallBack() {
		// The adapter and tree are built only on the first callback; later calls only refresh the
		// existing view.
		if (simpleAdapter == null) {
			int level = 0;
			final TreeStateManager<NoticeChoosedTreeModel> manager = new InMemoryTreeStateManager<NoticeChoosedTreeModel>();
			final TreeBuilder<NoticeChoosedTreeModel> treeBuilder = new TreeBuilder<NoticeChoosedTreeModel>(
					manager);
			for (int i = 0; i < treeNodes.size(); i++) {
				NoticeChoosedTreeModel nct = treeNodes
						.get(i);
				TreeModel gt = nct.getGtm();
				// The builder places each node by its level relative to the node added before it,
				// so treeNodes must list every child right after its parent.
				treeBuilder.sequentiallyAddNextNode(nct, gt.getLevel());
				if (gt.getLevel() > level) {
					level = gt.getLevel();
				}
			}
			// Levels start at 0, so the level count is the deepest level plus one: nodes at levels
			// 0, 1 and 2 give 3.
			simpleAdapter = new SimpleStandardAdapter(self, manager,
					level + 1);
			simpleAdapter.setIndent(false);
			lv_tree.setAdapter(simpleAdapter);
			lv_tree.setCollapsible(false);
		}
		lv_tree.viewChanged();
	}

	@Override
	public void checkBoxClickCallBack() {
		lv_tree.viewChanged();	
	}
	
	/**
	 * 树适配器
	 * 
	 */
	private class SimpleStandardAdapter extends
			AbstractTreeViewAdapter<NoticeChoosedTreeModel> {

		public SimpleStandardAdapter(
				final Activity contactList,
				final TreeStateManager<NoticeChoosedTreeModel> treeStateManager,
				final int u_numberOfLevels) {
			super(contactList, treeStateManager, u_numberOfLevels);
		}

		@Override
		public View getNewChildView(final int position,
				final TreeNodeInfo<NoticeChoosedTreeModel> treeNodeInfo) {
			final View viewLayout = getActivity().getLayoutInflater().inflate(
					R.layout.notice_choosesendto_treeitem, null);

			return updateView(viewLayout, treeNodeInfo,position);
		}

		@Override
		public View updateView(final View view,
				final TreeNodeInfo<NoticeChoosedTreeModel> treeNodeInfo,final int position) {
			view.findViewById(R.id.base_listview_layout)
					.setBackgroundResource(0);
			TextView tv_nodeName = (TextView)view.findViewById(R.id.base_listview_item_line_one);
			TextView tv_contactsCount = (TextView)view.findViewById(R.id.base_listview_item_line_two);
			ImageView iv_rightSkip = (ImageView) view
					.findViewById(R.id.arrow);
			ImageView iv_checkBox = (ImageView) view
					.findViewById(R.id.avatar);
			final NoticeChoosedTreeModel nct=treeNodeInfo.getId();
			final TreeModel gtm=nct.getGtm();
			String name=gtm.getNodename();
			int allCountNum=nct.getAllCount();
			// Only parent nodes get the larger text, the name and an indent of 30 px per level, so
			// a level-2 parent is padded 60 px.
			if ("true".equals(gtm.getIsparent())) {
				tv_nodeName.setTextSize(20);
				int level = gtm.getLevel();
				tv_nodeName.setPadding(level*30, 0, 0, 0);
				tv_nodeName.setText(name);
			}
			//从集合中拿到当前选中的对象，如果没有一个被选中
			if (choosededNodes.get(gtm.getNodeid())!=null)
			{
				int choosedCount=choosededNodes.get(gtm.getNodeid()).size();
				if (choosedCount==allCountNum)
				{
					iv_checkBox.setImageResource(R.drawable.notice_check_on);
				}else{
					iv_checkBox.setImageResource(R.drawable.notice_check_on2);
				}
			}else{
				iv_checkBox.setImageResource(R.drawable.notice_check_off);
			}
			// With members, the arrow shows and the label reads "(5)" when nothing is chosen or
			// "(2/5)" when two are. With a total of 0, the arrow hides and the label is blank.
			if (allCountNum>0)
			{
				iv_rightSkip.setVisibility(View.VISIBLE);
				if (choosededNodes.get(gtm.getNodeid())==null)
				{
					tv_contactsCount.setText("("+allCountNum+")");
				}else{
					int choosedCountNum=choosededNodes.get(gtm.getNodeid()).size();
					tv_contactsCount.setText("("+choosedCountNum+"/"+allCountNum+")");
				}
			}else{
				iv_rightSkip.setVisibility(View.GONE);
				tv_contactsCount.setText("");
			}
			iv_checkBox.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					try {
						// The presenter updates choosededNodes and is expected to call
						// checkBoxClickCallBack to redraw the rows.
						presenter.checkBoxClick(nct,choosededNodes);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
			});
			LinearLayout ll_tree_rightSkip=(LinearLayout)view.findViewById(R.id.ll_tree_rightSkip);
			ll_tree_rightSkip.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					skipToChildView(nct,position);
				}
			});
			return view;
		}
		@Override
		public void handleItemClick(View view, Object id,final int position) {
			final NoticeChoosedTreeModel treeNode = (NoticeChoosedTreeModel) id;
			//点击进入下级菜单，选中时记录所选对象
			skipToChildView(treeNode,position);
		}
		
		/**
		 * 进入下级页面
		 * @param nct
		 * @param position
		 */
		private void skipToChildView(NoticeChoosedTreeModel nct,int position)
		{
			// Nodes with no members have no child page, so taps on them do nothing.
			if (nct.getAllCount()!=0)
			{
				presenter.skipChildPage(self,nct,choosededNodes);
			}
		}
		
		@Override
		public long getItemId(final int position) {
			// The row position serves as the item id.
			return position;
		}
	}
}
