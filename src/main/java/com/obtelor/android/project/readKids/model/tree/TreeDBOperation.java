/*
 * Two read-only queries on the stored organisation tree, each limited to the current account's
 * rows by its JID from AccountManager.
 */
package com.obtelor.android.project.readKids.model.tree;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;

import java.util.List;

/**
 * 当前账号组织树的查询
 */
public class TreeDBOperation {

	/** 全部联系人节点（非父节点） */
	public static List<TreeModel> getAllContactNodes() {
		// isparent is stored as text, so it is compared with the string "false".
		return TreeModelDaoImpl.query(new Property[] { TreeModelDao.Properties.OwnerJID, TreeModelDao.Properties.Isparent },
				new String[] { AccountManager.getInstance().getSelfJID(), "false" });
	}

	/** 全部带 JID 的节点 */
	public static List<TreeModel> getAllNodes() {
		// Returns group nodes as well as contacts, as long as bytalkjid is not null.
		return GreenDaoHelper.getInstance().treeDao.queryBuilder()
				.where(TreeModelDao.Properties.OwnerJID.eq(AccountManager.getInstance().getSelfJID()), TreeModelDao.Properties.Bytalkjid.isNotNull()).list();
	}
}
