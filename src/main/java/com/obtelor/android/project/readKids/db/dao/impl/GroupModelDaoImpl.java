/*
 * Lists GroupModel rows matching column-value pairs, using the groupDao held by the GreenDaoHelper
 * singleton.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao;
import com.obtelor.android.project.readKids.db.model.GroupModel;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class GroupModelDaoImpl extends GroupModelDao {

	public GroupModelDaoImpl(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Arrays pair by index, and each pair adds an eq condition that every returned row must meet.
	 * Empty arrays return the whole table. Fewer values than columns throws
	 * ArrayIndexOutOfBoundsException, and surplus values are ignored.
	 */
	public static List<GroupModel> query(Property[] whereColoums, String[] whereColoumValues) {
		QueryBuilder<GroupModel> queryBuild = GreenDaoHelper.getInstance().groupDao.queryBuilder();
		for (int i = 0; i < whereColoums.length; i++) {
			queryBuild.where(whereColoums[i].eq(whereColoumValues[i]));
		}
		return queryBuild.build().list();
	}
}
