/*
 * Static helpers over the shared trend DAO. They run equality-filtered queries with optional
 * offset and limit paging, and delete by the same filters in one transaction. onUpTable creates
 * the table when an upgrade crosses version 3. When it crosses version 4, it adds the Typeid,
 * Typename and Share columns one by one, each only if missing.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.TrendModelDao;
import com.obtelor.android.project.readKids.db.model.TrendModel;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Edit or add some operation of the table.
 */
public class TrendModelDaoImpl extends TrendModelDao {

    public TrendModelDaoImpl(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static List<TrendModel> query(Property[] whereColoums, String[] whereColoumValues){
        // The -1 values stand for no offset and no limit.
        return query(whereColoums, whereColoumValues, -1, -1);
    }

    public static List<TrendModel> query(Property[] whereColoums, String[] whereColoumValues, int offset, int limit){
        QueryBuilder<TrendModel> queryBuild = GreenDaoHelper.getInstance().trendModelDao.queryBuilder();
        // Columns and values pair by index and are ANDed. No ordering is set, so pages follow the
        // database's row order.
        for (int i = 0; i < whereColoums.length; i++){
            queryBuild.where(whereColoums[i].eq(whereColoumValues[i]));
        }
        // Example: offset 20 with limit 10 returns the 21st through 30th matching rows.
        if (offset != -1) queryBuild.offset(offset);
        // A limit is set whenever an offset is, because greenDAO accepts an offset only together
        // with a limit. With limit -1, SQLite reads a negative LIMIT as no limit.
        if (limit != -1 || offset != -1) queryBuild.limit(limit);
        Query<TrendModel> trendQuery = queryBuild.build();

        List<TrendModel> trendModels = trendQuery.list();

        return trendModels;
    }
    public static void delete(Property[] whereColoums, String[] whereColoumValues) {
        // Matching rows are loaded without paging, then removed as entities in a single
        // transaction.
        List<TrendModel> allDeletes = query(whereColoums, whereColoumValues);
        GreenDaoHelper.getInstance().trendModelDao.deleteInTx(allDeletes);
    }


    public static void onUpTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (3 <= newVersion && oldVersion < 3) {
            // The true flag lets creation tolerate an existing table.
            createTable(db,true);
        }
        // Example: 2 to 4 runs both blocks. If the create step already produced these columns, the
        // existence checks skip the alters and avoid duplicate-column errors.
        if (4 <= newVersion && oldVersion < 4) {
            if (!ZHGUtils.checkColumnExist(db, "TREND_MODEL", Properties.Typeid.columnName.toString())) {
                db.execSQL(" alter  table TREND_MODEL add " + Properties.Typeid.columnName.toString() + " INTEGER ");
                // Existing rows get Typeid 0 and Share 1, while Typename is added with no default
                // and stays null.
                db.execSQL(" update TREND_MODEL set " + Properties.Typeid.columnName.toString() + " = 0 ");
            }
            if (!ZHGUtils.checkColumnExist(db, "TREND_MODEL", Properties.Typename.columnName.toString())) {
                db.execSQL(" alter  table TREND_MODEL add " + Properties.Typename.columnName.toString() + " INTEGER ");
            }
            if (!ZHGUtils.checkColumnExist(db, "TREND_MODEL", Properties.Share.columnName.toString())) {
                db.execSQL(" alter  table TREND_MODEL add " + Properties.Share.columnName.toString() + " TEXT ");
                db.execSQL(" update TREND_MODEL set " + Properties.Share.columnName.toString() + " = 1 ");
            }
        }
    }
}
