package com.obtelor.android.project.readKids.ui.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自己账号组织树的组节点，按先序排列，level 为在树中的深度。
 * 树还没取到（空）时不交付，等 AC_TREE_CHANGED 再加载
 */
public class GroupTreeLoader extends AsyncTaskLoader<List<TreeModel>> {
	public static final int ID = 1;

	private List<TreeModel> mData;
	private GroupTreeObserver mObserver;

	public GroupTreeLoader(Context context) {
		super(context);
	}

	@Override
	public List<TreeModel> loadInBackground() {
		List<TreeModel> groups = TreeModelDaoImpl.query(new Property[] { TreeModelDao.Properties.OwnerJID, TreeModelDao.Properties.Isparent },
				new String[] { AccountManager.getInstance().getSelfJID(), "true" });
		Set<String> ids = new HashSet<String>();
		Map<String, List<TreeModel>> children = new HashMap<String, List<TreeModel>>();
		for (TreeModel t : groups) {
			ids.add(t.getNodeid());
			List<TreeModel> l = children.get(t.getParentnodeid());
			if (l == null) {
				children.put(t.getParentnodeid(), l = new ArrayList<TreeModel>());
			}
			l.add(t);
		}
		List<TreeModel> result = new ArrayList<TreeModel>();
		for (TreeModel t : groups) {
			if (!ids.contains(t.getParentnodeid())) {
				addNode(result, t, children, 0);
			}
		}
		return result;
	}

	private static void addNode(List<TreeModel> result, TreeModel node, Map<String, List<TreeModel>> children, int level) {
		node.setLevel(level);
		result.add(node);
		List<TreeModel> l = children.get(node.getNodeid());
		if (l != null) {
			for (TreeModel t : l) {
				addNode(result, t, children, level + 1);
			}
		}
	}

	@Override
	public void deliverResult(List<TreeModel> data) {
		mData = data;
		if (isStarted() && !data.isEmpty()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mObserver == null) {
			mObserver = new GroupTreeObserver(this);
		}
		if (mData != null) {
			deliverResult(mData);
		}
		if (mData == null || takeContentChanged()) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		mData = null;
		if (mObserver != null) {
			getContext().unregisterReceiver(mObserver);
			mObserver = null;
		}
	}
}
