/*
 * Turns the flat list of group nodes into preorder with depths. It maps each parent id to its
 * children, starts from nodes whose parent is not a group in the list, and walks each subtree
 * depth first.
 */
package com.obtelor.android.project.readKids.ui.loader;

import android.content.BroadcastReceiver;
import android.content.Context;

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
public class GroupTreeLoader extends ObservedListLoader<TreeModel> {
	public static final int ID = 1;


	public GroupTreeLoader(Context context) {
		super(context);
	}

	@Override
	public List<TreeModel> loadInBackground() {
		List<TreeModel> groups = TreeModelDaoImpl.query(new Property[] { TreeModelDao.Properties.OwnerJID, TreeModelDao.Properties.Isparent },
				new String[] { AccountManager.getInstance().getSelfJID(), "true" });
		Set<String> ids = new HashSet<String>();
		// Under each parent, the children keep the query's order.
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
			// A node counts as a root when its parent id is not among the group ids. Nodes whose
			// parents form a cycle are never reached and are left out.
			if (!ids.contains(t.getParentnodeid())) {
				addNode(result, t, children, 0);
			}
		}
		return result;
	}

	/**
	 * Example: with A a root, B and D children of A and C a child of B, the levels are A 0, B 1, C
	 * 2, D 1.
	 */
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

	/** 空树不交出去（界面要取第一个节点），等 AC_TREE_CHANGED 再加载 */
	@Override
	public void deliverResult(List<TreeModel> data) {
		// Skipping the empty case also leaves ObservedListLoader's cache null, so the next start
		// loads again.
		if (!data.isEmpty()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected BroadcastReceiver createObserver() {
		return new GroupTreeObserver(this);
	}
}
