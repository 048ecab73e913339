/*
 * Static helpers over the shared tree-node DAO. They provide equality queries returned in numeric
 * node-ID order, prefix LIKE searches, and a lookup ordered by pinyin code, and deletion reuses
 * the equality query. onUpTable adds the PyCode and SearchKey columns when an upgrade crosses
 * version 3. When the pinyin feature flag is on, setPyCode then fills those columns in two steps:
 * it reads every row, then writes the converted values back in one transaction.
 */
package com.obtelor.android.project.readKids.db.dao.impl;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.db.dao.DaoSession;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.utils.Cn2Spell;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Edit or add some operation of the table.
 */
public class TreeModelDaoImpl extends TreeModelDao {

	public TreeModelDaoImpl(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}
	
	public static List<TreeModel> query(Property[] coloums, String[] coloumValues){
		// The public equality query always asks for node-ID ordering.
		return query(coloums, coloumValues, true);
	}

	private static List<TreeModel> query(Property[] coloums, String[] coloumValues, boolean isOrderByNodeID) {
		QueryBuilder<TreeModel> queryBuild = GreenDaoHelper.getInstance().treeDao.queryBuilder();
		// Columns and values pair by index and are ANDed. The columns array must be non-null, and
		// the values array must be at least as long.
		for(int i=0; i<coloums.length; i++){
			queryBuild.where(coloums[i].eq(coloumValues[i]));
		}
		if(isOrderByNodeID){
			// Node IDs are read as strings, so the database order can be textual, for example "10"
			// before "9".
			queryBuild.orderAsc(Properties.Nodeid);
		}
		Query<TreeModel> query = queryBuild.build();
		
		List<TreeModel> linkedMen = query.list();
		// This runs whatever the flag, and it re-sorts by parsed integer, so "9" then "10". Every
		// node ID must parse as an int, or parseInt throws NumberFormatException.
		Collections.sort(linkedMen, new Comparator<TreeModel>(){ 
			@Override
			public int compare(TreeModel g1, TreeModel g2) {
				int currentID = Integer.parseInt(g1.getNodeid());
				int compareID = Integer.parseInt(g2.getNodeid());
				if(currentID>compareID){
					return 1;
				}else if(currentID==compareID){
					return 0;
				}
				return -1;
			}});

		return linkedMen;
	}
	
	public static List<TreeModel> queryByLike(Property[] coloums, String[] coloumValues, boolean isOrderByNodeID) {
        QueryBuilder<TreeModel> queryBuild = GreenDaoHelper.getInstance().treeDao.queryBuilder();
        for(int i=0; i<coloums.length; i++){
            // The appended % makes this a prefix match, for example "zh" matches "zhang". Unlike
            // query, these results are not re-sorted numerically.
            queryBuild.where(coloums[i].like(coloumValues[i]+"%"));
        }
        if(isOrderByNodeID){
            queryBuild.orderAsc(Properties.Nodeid);
        }
        Query<TreeModel> query = queryBuild.build();
        
        List<TreeModel> linkedMen = query.list();

        return linkedMen;
    }
	
	public static List<TreeModel> queryByPyCode(Property[] coloums, Object[] coloumValues){
	    // Orders by PyCode ascending, which suits alphabetical contact lists.
	    return query(coloums, coloumValues, new Property[]{Properties.PyCode}, new Boolean[]{true});
	}

	private static List<TreeModel> query(Property[] coloums, Object[] coloumValues, Property[] orderby, Boolean[] isAesc) {
	    QueryBuilder<TreeModel> queryBuild = GreenDaoHelper.getInstance().treeDao.queryBuilder();
	    for(int i=0; i<coloums.length; i++){
	        // The values are Objects, so non-string column types can be matched.
	        queryBuild.where(coloums[i].eq(coloumValues[i]));
	    }
	    if(orderby!=null && isAesc!=null){
	        // orderby and isAesc pair by index. A null or false flag means descending.
	        for(int i=0; i<orderby.length; i++){
	            if(isAesc[i]!=null && isAesc[i]){
	                queryBuild.orderAsc(orderby[i]);
	            }else{
	                queryBuild.orderDesc(orderby[i]);
	            }
	        }
	    }
	    Query<TreeModel> query = queryBuild.build();
	    
	    List<TreeModel> linkedMen = query.list();
        return linkedMen;
    }
	

	public static void delete(Property[] whereColoums, String[] whereColoumValues) {
        // Matching rows are loaded through the numerically sorted query, then deleted together in
        // one transaction.
        List<TreeModel> allDeletes = query(whereColoums, whereColoumValues);
        GreenDaoHelper.getInstance().treeDao.deleteInTx(allDeletes);
    }
	
	public static void onUpTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	    if (3 <= newVersion && oldVersion < 3) {
	        // Only PyCode is checked, so SearchKey is added in the same branch. Both columns are
	        // added only when PyCode is missing.
	        if(!ZHGUtils.checkColumnExist(db, "TREE_MODEL", Properties.PyCode.columnName.toString())){
	            db.execSQL(" alter table TREE_MODEL add " + Properties.PyCode.columnName.toString() + " TEXT ");
	            db.execSQL(" alter table TREE_MODEL add " + Properties.SearchKey.columnName.toString() + " TEXT ");
	            // The new columns are filled only when this feature is enabled; otherwise they
	            // stay null.
	            boolean contacts_pinying_further = FurtherControl.hasFurther(BeemApplication.getContext(), "contacts_pinying_further");
	            if(contacts_pinying_further){//有拼音权限
	                setPyCode(db);
	            }
	        }
	    }
	}
	
    /**
     * Runs right after the columns are added, so PyCode and SearchKey still read as null. Each row
     * is rebuilt from its node name.
     */
    private static void setPyCode(SQLiteDatabase db) {
        List<TreeModel> treeModelList = new ArrayList<TreeModel>();
        String selectSQL = "select * from TREE_MODEL";
        Cursor cursor = null;
        try {
            cursor = null;
            db.beginTransaction();
            // If the query throws, cursor stays null and no rows are updated.
            cursor = db.rawQuery(selectSQL, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        if(cursor!=null){
            while(cursor.moveToNext()){
                TreeModel treeModel = new TreeModel();
                // Columns are located by name, so their order in the table does not matter.
                String pyCode = cursor.getString(cursor.getColumnIndex(Properties.PyCode.columnName.toString()));
                String searchKey = cursor.getString(cursor.getColumnIndex(Properties.SearchKey.columnName.toString()));
                Long id = cursor.getLong(cursor.getColumnIndex(Properties.Id.columnName.toString()));
                String nodename = cursor.getString(cursor.getColumnIndex(Properties.Nodename.columnName.toString()));
                String isParent = cursor.getString(cursor.getColumnIndex(Properties.Isparent.columnName.toString()));
                treeModel.setId(id);
                treeModel.setPyCode(pyCode);
                treeModel.setSearchKey(searchKey);
                treeModel.setNodename(nodename);
                treeModel.setIsparent(isParent);
                treeModelList.add(treeModel);
            }
        }
         
        Cn2Spell cn2Spell = new Cn2Spell();
        
        try {
            db.beginTransaction();
            int size = treeModelList.size();
            for(int i=0; i<size; i++){
                TreeModel treeModel = treeModelList.get(i);
                String nodeName = treeModel.getNodename();
                // Parent nodes and rows without a name get empty strings instead of pinyin. A row
                // with a name needs a non-null isparent value here.
                if(!TextUtils.isEmpty(nodeName) && !treeModel.getIsparent().equals("true")){
                    String pyCode = cn2Spell.converterToSpell(nodeName);
                    treeModel.setPyCode(pyCode);
                    // PyCode holds the converted spelling, and SearchKey holds the output of
                    // cn2spellWithCN, which also takes the Chinese name.
                    String searchKey = cn2Spell.cn2spellWithCN(nodeName);
                    treeModel.setSearchKey(searchKey);
                }else{
                    treeModel.setPyCode("");
                    treeModel.setSearchKey("");
                }
                String sql = " update TREE_MODEL set " + Properties.PyCode.columnName + "=?," + Properties.SearchKey.columnName + "=?"
                        + " where " + Properties.Id.columnName + "= ? ";
                // A statement is compiled and closed for each row. The placeholders bind in order:
                // 1 is pyCode, 2 is searchKey, 3 is the row id.
                SQLiteStatement stmt = db.compileStatement(sql);
                stmt.bindString(1, treeModel.getPyCode());
                stmt.bindString(2, treeModel.getSearchKey());
                stmt.bindLong(3, treeModel.getId());
                stmt.execute();
                stmt.close();
            }
            // All updates commit together. If a SQLException is thrown first, the transaction ends
            // unmarked and every update rolls back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // The cursor is closed only here, after both phases are done.
            if(cursor!=null){
                cursor.close();
            }
        }
    }
}
