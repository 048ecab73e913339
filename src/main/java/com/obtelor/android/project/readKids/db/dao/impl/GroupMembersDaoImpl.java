/*
 * Lists GroupMembers rows matching column-value pairs, using the DAO held by the GreenDaoHelper
 * singleton.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.GroupMembersDao;
import com.obtelor.android.project.readKids.db.model.GroupMembers;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class GroupMembersDaoImpl extends GroupMembersDao {

	public GroupMembersDaoImpl(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Pairs the arrays by index and adds one eq condition per pair; every condition must hold.
	 * Empty arrays return all rows. A values array shorter than the columns throws
	 * ArrayIndexOutOfBoundsException, and extra values are ignored. Because the method is static,
	 * it uses the singleton's groupMembersDao, not this instance.
	 */
	public static List<GroupMembers> query(Property[] whereColoums, String[] whereColoumValues) {
		QueryBuilder<GroupMembers> queryBuild = GreenDaoHelper.getInstance().groupMembersDao.queryBuilder();
		for (int i = 0; i < whereColoums.length; i++) {
			queryBuild.where(whereColoums[i].eq(whereColoumValues[i]));
		}
		return queryBuild.build().list();
	}
}
