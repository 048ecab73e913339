package com.obtelor.android.project.readKids.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.obtelor.android.project.readKids.db.model.AssociateMessageModel;
import com.obtelor.android.project.readKids.db.model.GroupMembers;
import com.obtelor.android.project.readKids.db.model.GroupModel;
import com.obtelor.android.project.readKids.db.model.GroupSettingModel;
import com.obtelor.android.project.readKids.db.model.LinkedContacts;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.db.model.NewWebAppModel;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.db.model.TrendModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per table for a single greenDAO session over a shared database. The constructor
 * takes the schema-wide config map built by DaoMaster and, for each table, copies the config,
 * gives the copy an identity scope of the requested type and builds the DAO from it. It then
 * registers the DAOs by entity class so generic session calls can route to them. clear empties all
 * ten identity caches, and the getters hand out the DAOs to callers that work with one table.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each table has a config and DAO pair; the config holds this session's identity scope, so
     * clear reaches the cache through it.
     */
    private final DaoConfig messageModelDaoConfig;
    private final MessageModelDao messageModelDao;

    private final DaoConfig tempMessageModelDaoConfig;
    private final TempMessageModelDao tempMessageModelDao;
    
    private final DaoConfig linkedContactsDaoConfig;
    private final LinkedContactsDao linkedContactsDao;
    
    private final DaoConfig groupModelDaoConfig;
    private final GroupModelDao groupModelDao;
    
    private final DaoConfig groupMembersDaoConfig;
    private final GroupMembersDao groupMembersDao;
    
    private final DaoConfig treeModelDaoConfig;
    private final TreeModelDao treeModelDao;
    
    private final DaoConfig trendModelDaoConfig;
    private final TrendModelDao trendModelDao;
    
    private final DaoConfig newWebAppModelDaoConfig;
    private final NewWebAppModelDao newWebAppModelDao;
    
    private final DaoConfig associateMessageModelDaoConfig;
    private final AssociateMessageModelDao associateMessageModelDao;

    private final DaoConfig groupSettingModelDaoConfig;
    private final GroupSettingModelDao groupSettingModelDao;
    /**
     * daoConfigMap must hold an entry for every DAO class used below; otherwise get returns null
     * and the clone call throws a NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // The config is cloned so the identity scope set on it belongs to this session only, and
        // the shared config in DaoMaster stays unchanged for later sessions.
        messageModelDaoConfig = daoConfigMap.get(MessageModelDao.class).clone();
        messageModelDaoConfig.initIdentityScope(type);
        messageModelDao = new MessageModelDao(messageModelDaoConfig, this);
        tempMessageModelDaoConfig = daoConfigMap.get(TempMessageModelDao.class).clone();
        tempMessageModelDaoConfig.initIdentityScope(type);
        tempMessageModelDao = new TempMessageModelDao(tempMessageModelDaoConfig, this);
        linkedContactsDaoConfig = daoConfigMap.get(LinkedContactsDao.class).clone();
        linkedContactsDaoConfig.initIdentityScope(type);
        linkedContactsDao = new LinkedContactsDao(linkedContactsDaoConfig, this);
        groupModelDaoConfig = daoConfigMap.get(GroupModelDao.class).clone();
        groupModelDaoConfig.initIdentityScope(type);
        groupModelDao = new GroupModelDao(groupModelDaoConfig, this);
        groupMembersDaoConfig = daoConfigMap.get(GroupMembersDao.class).clone();
        groupMembersDaoConfig.initIdentityScope(type);
        groupMembersDao = new GroupMembersDao(groupMembersDaoConfig, this);
        treeModelDaoConfig = daoConfigMap.get(TreeModelDao.class).clone();
        treeModelDaoConfig.initIdentityScope(type);
        treeModelDao = new TreeModelDao(treeModelDaoConfig, this);
        trendModelDaoConfig = daoConfigMap.get(TrendModelDao.class).clone();
        trendModelDaoConfig.initIdentityScope(type);
        trendModelDao = new TrendModelDao(trendModelDaoConfig, this);
        newWebAppModelDaoConfig = daoConfigMap.get(NewWebAppModelDao.class).clone();
        newWebAppModelDaoConfig.initIdentityScope(type);
        newWebAppModelDao = new NewWebAppModelDao(newWebAppModelDaoConfig, this);
        associateMessageModelDaoConfig = daoConfigMap.get(AssociateMessageModelDao.class).clone();
        associateMessageModelDaoConfig.initIdentityScope(type);
        associateMessageModelDao = new AssociateMessageModelDao(associateMessageModelDaoConfig, this);
        groupSettingModelDaoConfig = daoConfigMap.get(GroupSettingModelDao.class).clone();
        groupSettingModelDaoConfig.initIdentityScope(type);
        groupSettingModelDao = new GroupSettingModelDao(groupSettingModelDaoConfig, this);
        
        // Registration maps an entity class to the DAO that generic calls such as insert(entity)
        // or load(Class, key) use.
        registerDao(TreeModel.class, treeModelDao);
        registerDao(GroupMembers.class, groupMembersDao);
        registerDao(GroupModel.class, groupModelDao);
        registerDao(MessageModel.class, messageModelDao);
        // MessageModel is registered twice. The session keeps one DAO per entity class, so the
        // later entry, tempMessageModelDao, is the one generic calls use, and work on the message
        // table goes through messageModelDao directly.
        registerDao(MessageModel.class, tempMessageModelDao);
        registerDao(LinkedContacts.class, linkedContactsDao);
        registerDao(TrendModel.class, trendModelDao);
        registerDao(NewWebAppModel.class, newWebAppModelDao);
        registerDao(AssociateMessageModel.class, associateMessageModelDao);
        registerDao(GroupSettingModel.class, groupSettingModelDao);
    }
    
    /**
     * Emptying the identity scopes makes later loads read rows from the database again; entity
     * objects already held by callers are not touched.
     */
    public void clear() {
        messageModelDaoConfig.getIdentityScope().clear();
        tempMessageModelDaoConfig.getIdentityScope().clear();
        linkedContactsDaoConfig.getIdentityScope().clear();
        groupModelDaoConfig.getIdentityScope().clear();
        groupMembersDaoConfig.getIdentityScope().clear();
        treeModelDaoConfig.getIdentityScope().clear();
        trendModelDaoConfig.getIdentityScope().clear();
        newWebAppModelDaoConfig.getIdentityScope().clear();
        associateMessageModelDaoConfig.getIdentityScope().clear();
        groupSettingModelDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance for the life of this session.
     */
    public GroupMembersDao getGroupMembersDao() {
        return groupMembersDao;
    }

    public MessageModelDao getMessageModelDao() {
        return messageModelDao;
    }

    public LinkedContactsDao getLinkedContactsDao() {
        return linkedContactsDao;
    }
    public GroupModelDao getGroupModelDao() {
        return groupModelDao;
    }

    public TreeModelDao getTreeModelDao() {
        return treeModelDao;
    }
    
    public TempMessageModelDao getTempMessageModelDao() {
        return tempMessageModelDao;
    }
    
    public TrendModelDao getTrendModelDao() {
        return trendModelDao;
    }
    
    public NewWebAppModelDao getNewWebAppModelDao() {
        return newWebAppModelDao;
    }
    
    public AssociateMessageModelDao getAssociateMessageModelDao() {
        return associateMessageModelDao;
    }
    /**
     * Group setting rows go through this DAO, which shares the session's database and identity
     * scope type with the others.
     */
    public GroupSettingModelDao getGroupSettingModelDao() {
        return groupSettingModelDao;
    }
}
