/*
 * First step of choosing notice recipients: lists groups with a check box and a child count,
 * leaving nearly all logic to NoticeSendToChooseIPresenter. The lists lvdata, choosedSendToNodes
 * and tampNodes are created here and handed to the presenter on each call. Public methods such as
 * data2viewRefresh, clickParentNode and btnSubmit are not called from this class. Tapping a row
 * goes through the presenter and may open NoticeChildrenChoosedActivity. onActivityResult stores
 * that screen's result in tamp_p_nodeID and tamp_choosed_nodes, and the following onResume passes
 * them to presenter.initViewData.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeChoosedTreeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 选择组员Activity
 *
 */
public class NoticeSendToChooseActivity extends BaitaiBaseActivity implements View.OnClickListener{

	/**
	 * Request code for NoticeChildrenChoosedActivity, checked in onActivityResult.
	 */
	public static final int task_id = 17;
	/**
	 * These key values must equal the literal extra names NoticeChildrenChoosedActivity uses when
	 * setting its result.
	 */
	public static final String p_tree_nodeID = "p_tree_nodeID";
	public static final String p_tree_choosedChildren ="p_tree_choosedChildren";
	private NoticeSendToChooseIPresenter presenter;
	
	private NoticeSendToChooseActivity self;
	private ListView lv;
	private Button btn_choosed_all,btn_submit;
	private MyAdapter adapter;
	private String treeNameSign = null;
	/**
	 * Holds the child screen's result from onActivityResult until the next onResume; null on first
	 * launch and after clearTampData.
	 */
	private String tamp_p_nodeID;
	private TreeModel topGT;
	private ArrayList<String> tamp_choosed_nodes;
	private ArrayList<TreeModel> tampNodes;
	/**
	 * Each entry is a single-entry map from a row model to that group's direct children; the
	 * adapter reads only the first entry of each map.
	 */
	private List<Map<NoticeChoosedTreeModel,ArrayList<TreeModel>>> choosedSendToNodes;
	private List<Map<NoticeChoosedTreeModel,List<TreeModel>>> lvdata;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		presenter = new NoticeSendToChooseIPresenter(this);
		setContentView(R.layout.tree_node_childs);
		((Button) findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.choose_group);
		tampNodes = new ArrayList<TreeModel>();
		choosedSendToNodes = new ArrayList<Map<NoticeChoosedTreeModel,ArrayList<TreeModel>>>();
		lvdata = new ArrayList<Map<NoticeChoosedTreeModel,List<TreeModel>>>();
		lv = (ListView)findViewById(R.id.lv_treechildren);
		// The adapter starts empty; rows appear only once data2viewRefresh copies lvdata into it.
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		lv.setOnItemClickListener(new MItemClick());
		btn_choosed_all = (Button)findViewById(R.id.btn_choosed_all);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_choosed_all.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		findViewById(R.id.ll_bottomBtn).setVisibility(View.VISIBLE);
	}
	
	public static Intent createIntent(Context cxt) {
		Intent it = new Intent(cxt,NoticeSendToChooseActivity.class);
		return it;
	}

	/**
	 * Copies lvdata's map references into the adapter's own list, so added or removed entries show
	 * only after another call here. The calls that only notify the adapter still redraw changed
	 * chosen flags, because the row models are shared.
	 */
	public void data2viewRefresh() {
		treeNameSign = presenter.getTreeNameSign();
		adapter.setAddata(lvdata);
		adapter.notifyDataSetChanged();
	}

	/**
	 * tamp_choosed_nodes must be non-null here, since clear is called on it before nulling.
	 */
	public void clearTampData() {
		tamp_choosed_nodes.clear();
		tamp_choosed_nodes = null;
		tamp_p_nodeID = null;
	}


	/**
	 * Posts the refresh through myHandler from the base class, so the adapter is notified on that
	 * handler's thread.
	 */
	public void refreshAbstractListview() {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});

	}
	
	public void btnChoosedAll() {
		adapter.notifyDataSetChanged();
	}


	/**
	 * Example: five ids give "sendSize" = "(5)". This only sets the result; onClick calls finish.
	 */
	public void btnSubmit(ArrayList<String> sendto) {
		topGT = presenter.getTopGT();
		Intent intent = new Intent();
		intent.putExtra("groupName", topGT.getNodename().trim());
		intent.putExtra("sendSize", "(" + sendto.size() + ")");
		intent.putStringArrayListExtra("groupMembers", sendto);
		this.setResult(RESULT_OK, intent);
	}
	
	/**
	 * With no children a toast is shown instead of opening the child screen. Otherwise the group's
	 * name and id, treeNameSign from data2viewRefresh, and the chosen ids are sent with request
	 * code task_id.
	 */
	public void clickParentNode(List<TreeModel> allDirectNodes,TreeModel gt,ArrayList<String> choosedNodesID) {
		if (allDirectNodes.size() == 0) {
			Toast.makeText(this, getString(R.string.tree_no_children), Toast.LENGTH_LONG)
					.show();
		} else {
			Intent it = NoticeChildrenChoosedActivity.createIntent(this,
					gt.getNodename(), treeNameSign,
					gt.getNodeid(),choosedNodesID);
			startActivityForResult(it, task_id);
		}
	}

	public void parentNodeCheck() {
		adapter.notifyDataSetChanged();
		presenter.asyncTaskRun(tampNodes,choosedSendToNodes,lvdata);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_choosed_all:
			presenter.btnChoosedAll(tampNodes,choosedSendToNodes,lvdata);
			break;

		case R.id.btn_submit:
			// With tampNodes empty the screen finishes without setting a result here. parseName
			// keeps the user part of the JID before '@'.
			if (tampNodes.size() > 0) {
				String selfJID = StringUtils.parseName(AccountManager.getInstance().getSelfJID());
				presenter.btnSubmit(selfJID,tampNodes);
			}
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When returning from the child screen, onActivityResult runs before onResume, so
		// initViewData sees its result.
		presenter.initViewData(lvdata,tamp_choosed_nodes,tamp_p_nodeID,choosedSendToNodes,tampNodes);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child screen leaves the stored values unchanged.
		if(requestCode == task_id && resultCode==RESULT_OK){
			tamp_p_nodeID = data.getStringExtra(p_tree_nodeID);
			tamp_choosed_nodes = data.getStringArrayListExtra(p_tree_choosedChildren);
		}
	}
	


	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<NoticeChoosedTreeModel,List<TreeModel>>> addata = new ArrayList<Map<NoticeChoosedTreeModel,List<TreeModel>>>();

		public MyAdapter() {
			mInflater = LayoutInflater.from(NoticeSendToChooseActivity.this);
		}
		
		public void setAddata(List<Map<NoticeChoosedTreeModel,List<TreeModel>>> ad) {
			addata.clear();
			addata.addAll(ad);
		}

		@Override
		public int getCount() {
			return addata.size();
		}

		@Override
		public Object getItem(int position) {
			return addata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row on every call. A ticked group shows "( chosen / total )", e.g. "( 2 / 5
			// )"; an unticked one shows "( 5 )".
			View view = mInflater.inflate(R.layout.notice_choosegroups, null);
			final NoticeChoosedTreeModel ncgt = addata.get(position).entrySet().iterator().next().getKey();
			TreeModel gt = ncgt.getGtm();
			TextView tv_nodesName = (TextView)view.findViewById(R.id.tv_nodesName);
			tv_nodesName.setText(gt.getNodename());

			ImageView iv_checkstatus = (ImageView)view.findViewById(R.id.iv_checkStatus);
			if(ncgt.isChoosed()){
				iv_checkstatus.setImageResource(R.drawable.btn_check_on_holo_light);
			}else{
				iv_checkstatus.setImageResource(R.drawable.btn_check_off_holo_light);
			}
			
			final List<TreeModel> allDirectNodes = addata.get(position).entrySet().iterator().next().getValue();
			TextView tv_directNodeCount = (TextView)view.findViewById(R.id.tv_directNodeCount);
			if(ncgt.isChoosed()){
				tv_directNodeCount.setText(String.format("( %d / %d )", ncgt.getChoosedCount(),allDirectNodes.size()));
			}else{
				tv_directNodeCount.setText(String.format("( %d )", allDirectNodes.size()));
			}
			
			// The check-box area has its own listener, so tapping it toggles the group through
			// ivChooseClick, while the rest of the row triggers MItemClick.
			LinearLayout ll = (LinearLayout)view.findViewById(R.id.ll_ivCheck);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					presenter.ivChooseClick(ncgt,allDirectNodes,choosedSendToNodes,lvdata);
				}
			});
				
			return view;
		}
	}
	

	private class MItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is the single-entry map stored in the adapter's list.
			Map<NoticeChoosedTreeModel,List<TreeModel>> pNode =(Map<NoticeChoosedTreeModel,List<TreeModel>>)parent.getItemAtPosition(position);
			presenter.clickParentNode(pNode,choosedSendToNodes);
		}
	}
}
