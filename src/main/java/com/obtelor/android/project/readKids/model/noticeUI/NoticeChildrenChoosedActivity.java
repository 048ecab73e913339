/*
 * Shows the non-parent children of one parent node as a checklist, lets the user toggle them one
 * by one or all at once, and returns the chosen ids to the caller. The caller builds the launch
 * intent with createIntent. Each onResume reads the parent id and the already-chosen id list from
 * that intent. It then queries TreeModel rows owned by the current account whose parent is that
 * node and whose Isparent is "false", and ticks those whose id is in the list. Item clicks and the
 * select-all button keep choosedNodes and each row's chosen flag in step. Submit returns the
 * parent id and choosedNodes as the activity result.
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
import android.widget.ListView;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeChoosedTreeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

public class NoticeChildrenChoosedActivity extends BaitaiBaseActivity implements View.OnClickListener{

	private final static String TREENAMESIGN = "TREENAMESIGN";
	private final static String PARENTNODEID = "PARENTNODEID";
	private final static String PARENTNODENAME = "PARENTNODENAME";
	private final static String CHOOSEDNODES = "CHOOSEDNODES";
	private ArrayList<NoticeChoosedTreeModel> directNodes = null;
	private ArrayList<String> choosedNodes = null;
	private TextView mHeadTitle;
	private ListView lv;
	private MyAdapter adapter;
	private Button btn_choosed_all,btn_submit;
	/**
	 * Mode of the select-all button: true means the next press ticks every row, false means it
	 * unticks them; initData sets it false when the child count equals the chosen count.
	 */
	private boolean SEL_OR_DEl = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_node_childs);
		((Button) findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
		mHeadTitle = (TextView) findViewById(R.id.head_center_tv);
		findViewById(R.id.ll_bottomBtn).setVisibility(View.VISIBLE);
		directNodes = new ArrayList<NoticeChoosedTreeModel>();
		lv = (ListView) findViewById(R.id.lv_treechildren);
		btn_choosed_all = (Button)findViewById(R.id.btn_choosed_all);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_choosed_all.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}
	
	
	/**
	 * The chosen-id list passed here becomes choosedNodes in initData, so the returned list starts
	 * from the caller's selection and may hold ids that are not rows of this screen.
	 */
	public static Intent createIntent(Context cxt,String pnodename,String treeName,String pnodeid,ArrayList<String> choosednds) {
		Intent it = new Intent(cxt,NoticeChildrenChoosedActivity.class);
		it.putExtra(TREENAMESIGN, treeName);
		it.putExtra(PARENTNODEID, pnodeid);
		it.putExtra(PARENTNODENAME, pnodename);
		it.putStringArrayListExtra(CHOOSEDNODES, choosednds);
		return it;
	}
	
	
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter() {
			mInflater = LayoutInflater.from(NoticeChildrenChoosedActivity.this);
		}

		@Override
		public int getCount() {
			return directNodes.size();
		}

		@Override
		public Object getItem(int position) {
			return directNodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView; the child-count text
			// and arrow are hidden in this list.
			View view = mInflater.inflate(R.layout.notice_choosegroups, null);
			NoticeChoosedTreeModel ncgt = directNodes.get(position);
			TreeModel gt = ncgt.getGtm();
			TextView tv_nodesName = (TextView)view.findViewById(R.id.tv_nodesName);
			tv_nodesName.setText(gt.getNodename());

			ImageView iv_checkstatus = (ImageView)view.findViewById(R.id.iv_checkStatus);
			if(ncgt.isChoosed()){
				iv_checkstatus.setImageResource(R.drawable.btn_check_on_holo_light);
			}else{
				iv_checkstatus.setImageResource(R.drawable.btn_check_off_holo_light);
			}
			
			TextView tv_directNodeCount = (TextView) view
					.findViewById(R.id.tv_directNodeCount);

			tv_directNodeCount.setVisibility(View.GONE);
			view.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_choosed_all:
			// Each child's id is removed first so that select-all does not add it twice, and so
			// that clear-all leaves only the ids of other nodes.
			for(NoticeChoosedTreeModel dgt:directNodes){
				choosedNodes.remove(dgt.getGtm().getNodeid());
				if(SEL_OR_DEl){
					btn_choosed_all.setText(getText(R.string.delete_all));
					dgt.setChoosed(true);
					choosedNodes.add(dgt.getGtm().getNodeid());
				}else{
					btn_choosed_all.setText(getText(R.string.choose_all));
					dgt.setChoosed(false);
				}
			}
			// Flips the mode so the next press does the opposite; with no rows the button text
			// stays unchanged but the mode still flips.
			SEL_OR_DEl = SEL_OR_DEl? false:true;
			adapter.notifyDataSetChanged();
			break;
			
		case R.id.btn_submit:
			Intent it = new Intent();
			// These literal keys match NoticeSendToChooseActivity.p_tree_nodeID and
			// p_tree_choosedChildren, which its onActivityResult reads.
			it.putExtra("p_tree_nodeID", getIntent().getStringExtra(PARENTNODEID));
			it.putStringArrayListExtra("p_tree_choosedChildren", choosedNodes);
			this.setResult(RESULT_OK, it);
			this.finish();
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHeadTitle.setText(getIntent().getStringExtra(PARENTNODENAME));
		// initData runs on every resume, rebuilding the rows and a new adapter from the intent
		// extras.
		initData();
	}
	
	private void initData(){
		String treeName = getIntent().getStringExtra(TREENAMESIGN);
		String p_nodeID = getIntent().getStringExtra(PARENTNODEID);
		choosedNodes = getIntent().getStringArrayListExtra(CHOOSEDNODES);
		
		List<TreeModel> alldirectNodes = TreeModelDaoImpl.query(
				new Property[] {
						TreeModelDao.Properties.OwnerJID,
						TreeModelDao.Properties.Parentnodeid,
						TreeModelDao.Properties.Isparent },
				new String[] {
						AccountManager.getInstance().getSelfJID(),
						p_nodeID,
						"false" });
		directNodes.clear();
		for (TreeModel g : alldirectNodes) {
			// Every row starts unticked with a count of 0; ticks are applied from choosedNodes
			// further down.
			directNodes.add(new NoticeChoosedTreeModel(g,false,0));
		}
		
		// A missing or empty list is replaced by a new list and written back under CHOOSEDNODES,
		// so clicks always have a non-null list to edit and later reads of that extra no longer
		// get null.
		if (choosedNodes == null || choosedNodes.size() == 0) {
			choosedNodes = new ArrayList<String>();
			getIntent().putStringArrayListExtra(CHOOSEDNODES, choosedNodes);
		}
		// Compares counts only, not ids: for example, 3 children and 3 chosen ids make the button
		// show delete-all and set clear mode. Zero children never counts as all chosen.
		if(alldirectNodes.size()==choosedNodes.size()
				&& alldirectNodes.size()!=0){
			SEL_OR_DEl = false;
		}
		if(SEL_OR_DEl){
			btn_choosed_all.setText(getText(R.string.choose_all));
		}else{
			btn_choosed_all.setText(getText(R.string.delete_all));
		}
		// Ticks each row whose node id appears in choosedNodes, stopping at the first match.
		for (NoticeChoosedTreeModel gctm : directNodes) {
			for (String cgt : choosedNodes) {
				if (gctm.getGtm().getNodeid().equals(cgt)) {
					gctm.setChoosed(true);
					break;
				}
			}
		}
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new MItemClick());
	}
	
	/**
	 * Toggles one row: if its id is in choosedNodes it is removed and unticked, otherwise it is
	 * appended and ticked. The icon is set directly on the clicked view instead of notifying the
	 * adapter, and the select-all mode is not changed.
	 */
	private class MItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ImageView iv = (ImageView) view.findViewById(R.id.iv_checkStatus);
			NoticeChoosedTreeModel gt = (NoticeChoosedTreeModel) parent
					.getItemAtPosition(position);
			TreeModel gm = gt.getGtm();
			if (choosedNodes.size() == 0) {
				choosedNodes.add(gm.getNodeid());
				directNodes.get(position).setChoosed(true);
				iv.setImageResource(R.drawable.btn_check_on_holo_light);
			} else {
				boolean flag = false;
				for (int i = 0; i < choosedNodes.size(); i++) {
					if (choosedNodes.get(i).equals(gm.getNodeid())) {
						flag = true;
						choosedNodes.remove(i);
						directNodes.get(position).setChoosed(false);
						iv.setImageResource(R.drawable.btn_check_off_holo_light);
						break;
					}
				}
				if (!flag) {
					choosedNodes.add(gm.getNodeid());
					directNodes.get(position).setChoosed(true);
					iv.setImageResource(R.drawable.btn_check_on_holo_light);
				}
			}
		}
	}
}
