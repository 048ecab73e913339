/*
 * Adds a static, paged equality query over group settings through GreenDaoHelper's shared
 * groupSettingModelDao, and creates the table when a schema upgrade crosses version 4.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.GroupSettingModelDao;
import com.obtelor.android.project.readKids.db.model.GroupSettingModel;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class GroupSettingModelDaoImpl extends GroupSettingModelDao {

    public GroupSettingModelDaoImpl(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    

    public static List<GroupSettingModel> query(Property[] whereColoums, String[] whereColoumValues,
            int offset, int limit) {
        QueryBuilder<GroupSettingModel> queryBuild = GreenDaoHelper.getInstance().groupSettingModelDao.queryBuilder();
        for (int i = 0; i < whereColoums.length; i++) {
            queryBuild.where(whereColoums[i].eq(whereColoumValues[i]));
        }
        // -1 marks offset or limit as unset. With offset 10 and limit -1, limit(-1) is still
        // applied because SQLite accepts an offset only after a limit, and -1 there returns all
        // remaining rows; with both at -1 neither clause is added.
        if(offset != -1){
            queryBuild.offset(offset);
        }
        if(limit != -1 || offset != -1){
            queryBuild.limit(limit);
        }
        
        Query<GroupSettingModel> trendQuery = queryBuild.build();
        List<GroupSettingModel> trendModels = trendQuery.list();
        return trendModels;
    }
    
    public static void onUpTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(4 <= newVersion && oldVersion < 4) {
            createTable(db, true);
        }
    }

}
