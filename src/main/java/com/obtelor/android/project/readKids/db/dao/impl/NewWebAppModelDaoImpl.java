/*
 * Static query and delete helpers for the web-app table through GreenDaoHelper's shared
 * newWebAppModelDao, with equality conditions from parallel property and value arrays and optional
 * paging. The two-argument query is the unpaged form, called with -1 for both offset and limit,
 * and delete relies on it before removing all matches in one transaction. onUpTable runs stepwise
 * migrations: it creates the table when an upgrade crosses version 3 and adds two integer columns
 * when it crosses version 5.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.NewWebAppModelDao;
import com.obtelor.android.project.readKids.db.model.NewWebAppModel;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class NewWebAppModelDaoImpl extends NewWebAppModelDao {

    public NewWebAppModelDaoImpl(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static List<NewWebAppModel> query(Property[] whereColoums, String[] whereColoumValues) {
        return query(whereColoums, whereColoumValues, -1, -1);
    }
    
    public static List<NewWebAppModel> query(Property[] whereColoums, String[] whereColoumValues, int offset, int limit) {
        QueryBuilder<NewWebAppModel> queryBuild = GreenDaoHelper.getInstance().newWebAppModelDao.queryBuilder();
        for (int i = 0; i < whereColoums.length; i++) {
            // Each property is ANDed with an equality test against the value at the same index, so
            // whereColoumValues must be at least as long as whereColoums.
            queryBuild.where(whereColoums[i].eq(whereColoumValues[i]));
        }
        
        if(offset != -1) {
            queryBuild.offset(offset);
        }
        // An offset needs a limit; SQLite reads a negative limit as no limit.
        if(limit != -1 || offset != -1) {
            queryBuild.limit(limit);
        }

        Query<NewWebAppModel> query = queryBuild.build();
        List<NewWebAppModel> models = query.list();
        return models;
    }
    
    public static void delete(Property[] whereColoums, String[] whereColoumValues) {
        List<NewWebAppModel> allDeletes = query(whereColoums, whereColoumValues);
        GreenDaoHelper.getInstance().newWebAppModelDao.deleteInTx(allDeletes);
    }
    
    public static void onUpTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(3 <= newVersion && oldVersion < 3){
            // The two version checks are independent, so an upgrade from 2 to 5 runs both steps in
            // order, and IF NOT EXISTS keeps the first one from failing on an existing table.
            createTable(db, true);
        }
        if(5 <= newVersion && oldVersion < 5){
            // Each column is checked and added on its own, and existing rows are set to 0 rather
            // than left NULL.
            if(!ZHGUtils.checkColumnExist(db, "NEW_WEB_APP_MODEL", Properties.Funcid.columnName)) {
                db.execSQL(" alter  table NEW_WEB_APP_MODEL add " + Properties.Funcid.columnName + " INTEGER ");
                db.execSQL(" update NEW_WEB_APP_MODEL set " + Properties.Funcid.columnName + " = 0 ");
            }
            if(!ZHGUtils.checkColumnExist(db, "NEW_WEB_APP_MODEL", Properties.Typeid.columnName)) {
                db.execSQL(" alter  table NEW_WEB_APP_MODEL add " + Properties.Typeid.columnName + " INTEGER ");
                db.execSQL(" update NEW_WEB_APP_MODEL set " + Properties.Typeid.columnName + " = 0 ");
            }
        }
    }

}
