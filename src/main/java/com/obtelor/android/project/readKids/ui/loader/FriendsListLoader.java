/*
 * Lists the signed-in account's contact nodes (Isparent "false") and keeps the first node for each
 * bytalkjid. It inherits GroupTreeLoader's observer and its rule of never delivering an empty
 * list.
 */
package com.obtelor.android.project.readKids.ui.loader;

import android.content.Context;

import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 自己账号的联系人，按拼音排序；同一个人在几个组里时只留一个
 */
public class FriendsListLoader extends GroupTreeLoader {
	/**
	 * Loader id, distinct from the ids 1, 3 and 5 used by the other loaders.
	 */
	public static final int ID = 2;

	public FriendsListLoader(Context context) {
		super(context);
	}

	@Override
	public List<TreeModel> loadInBackground() {
		List<TreeModel> result = new ArrayList<TreeModel>();
		Set<String> jids = new HashSet<String>();
		for (TreeModel t : TreeModelDaoImpl.queryByPyCode(new Property[] { TreeModelDao.Properties.OwnerJID, TreeModelDao.Properties.Isparent },
				new Object[] { AccountManager.getInstance().getSelfJID(), "false" })) {
			// Each duplicate after the first is dropped, so the query's order is kept.
			if (jids.add(t.getBytalkjid())) {
				result.add(t);
			}
		}
		return result;
	}
}
