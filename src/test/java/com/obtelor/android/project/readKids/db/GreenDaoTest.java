/*
 * Robolectric tests that write chat rows through the greenDAO objects held by GreenDaoHelper and
 * read them back through the static DaoImpl helpers. They also check what happens when a database
 * built at an older schema version is opened. Each test starts and ends by destroying the helper,
 * and the self JID is set before any DAO is used because the queries filter on it. The upgrade
 * tests first create the database file with a plain SQLiteOpenHelper at the old version and close
 * it, and only then call GreenDaoHelper.getInstance(), so the helper finds an older version and
 * runs its upgrade. Calls to daoSession.clear() drop greenDAO's cached entities so that later
 * reads come from the table.
 */
package com.obtelor.android.project.readKids.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obtelor.android.project.readKids.db.dao.AssociateMessageModelDao;
import com.obtelor.android.project.readKids.db.dao.DaoMaster;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.GroupMembersDao;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao;
import com.obtelor.android.project.readKids.db.dao.GroupSettingModelDao;
import com.obtelor.android.project.readKids.db.dao.LinkedContactsDao;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.db.dao.NewWebAppModelDao;
import com.obtelor.android.project.readKids.db.dao.TempMessageModelDao;
import com.obtelor.android.project.readKids.db.dao.TreeModelDao;
import com.obtelor.android.project.readKids.db.dao.TrendModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.AssociateMessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.GroupSettingModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.NewWebAppModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.TempMessageModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.TreeModelDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.TrendModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.db.model.NewWebAppModel;
import com.obtelor.android.project.readKids.db.model.TreeModel;
import com.obtelor.android.project.readKids.db.model.TrendModel;
import com.obtelor.android.project.readKids.model.tree.TreeDBOperation;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import static com.obtelor.android.project.readKids.db.dao.MessageModelDao.Properties.FromJID;
import static com.obtelor.android.project.readKids.db.dao.MessageModelDao.Properties.IsRead;
import static com.obtelor.android.project.readKids.db.dao.MessageModelDao.Properties.SendOrRcv;
import static com.obtelor.android.project.readKids.db.dao.MessageModelDao.Properties.ToJID;
import static com.obtelor.android.project.readKids.db.dao.MessageModelDao.Properties.UnReadStatisticsFlag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 聊天库 bytalk_db：经第一版的 DaoImpl 读写，以及从旧版本升级 */
@RunWith(RobolectricTestRunner.class)
public class GreenDaoTest {
	private static final String SELF = "me@example.org";
	private static final String FRIEND = "friend@example.org";

	@Before
	public void setUp() {
		// The helper is destroyed here and again in tearDown so each test works through its own
		// getInstance() call instead of a helper left by another test.
		GreenDaoHelper.destory();
		AccountManager.getInstance().setSelfJID(SELF);
	}

	@After
	public void tearDown() {
		// The database connection the test used is closed before the helper is dropped, so the
		// next test, or an upgrade test's SQLiteOpenHelper, opens the file afresh.
		GreenDaoHelper.getInstance().db.close();
		GreenDaoHelper.destory();
	}

	/**
	 * Builds an unread message from FRIEND to SELF whose UnReadStatisticsFlag follows the
	 * direction: message("m0", "1", "false") gets 1 and message("rcv0", "0", "false") gets 0, the
	 * value the unseen query below counts.
	 */
	private static MessageModel message(String msgID, String sendOrRcv, String isError) {
		MessageModel m = new MessageModel();
		m.setMsgID(msgID);
		m.setFromJID(FRIEND);
		m.setToJID(SELF);
		m.setSendOrRcv(sendOrRcv);
		m.setIsRead("false");
		m.setIsError(isError);
		m.setUnReadStatisticsFlag("1".equals(sendOrRcv) ? 1 : 0);
		return m;
	}

	@Test
	public void chatMessagesAreReadBackPageByPageAsTheChatListReadsThem() {
		MessageModelDao dao = GreenDaoHelper.getInstance().msgModelDao;
		for (int i = 0; i < 25; i++) {
			dao.insert(message("m" + i, "1", "false"));
		}
		MessageModel location = message("loc", "0", "false");
		// Latitude and IsForward are set only on this row, so the read-back at index 19 shows that
		// both columns survive a round trip.
		location.setLatitude(39.9);
		location.setIsForward(1);
		dao.insert(location);
		MessageModel toOther = message("other", "0", "false");
		toOther.setToJID("someone@example.org");
		dao.insert(toOther);
		LinkedContactsDaoImpl.insert(FRIEND);
		// Clearing the session cache makes the queries below build new entities from the table
		// instead of returning the inserted objects.
		GreenDaoHelper.getInstance().daoSession.clear();

		// AC_ChatIP.getMessageListFromDB: the newest 20, then the older ones
		List<MessageModel> page = MessageModelDaoImpl.query(SELF, FRIEND, 0);
		assertEquals(20, page.size());
		assertEquals("m6", page.get(0).getMsgID());
		assertEquals("loc", page.get(19).getMsgID());
		assertEquals(39.9, page.get(19).getLatitude(), 0);
		assertEquals(Integer.valueOf(1), page.get(19).getIsForward());
		List<MessageModel> older = MessageModelDaoImpl.query(SELF, FRIEND, 20);
		assertEquals(6, older.size());
		assertEquals("m0", older.get(0).getMsgID());
		assertNull(MessageModelDaoImpl.query("other"));
		// LinkedContactsDaoImpl.insert was given only FRIEND, yet the row is expected under owner
		// SELF with IsAssociated false.
		assertEquals(FRIEND, LinkedContactsDaoImpl.query(new Property[] { LinkedContactsDao.Properties.OwnerJID, LinkedContactsDao.Properties.IsAssociated },
				new Object[] { SELF, false }).get(0).getFromJID());
	}

	/**
	 * Six rows go from FRIEND to SELF: one failed send, three sent and two received. Before the
	 * updates, four rows are unread with sendOrRcv "1" and the two received rows carry flag 0.
	 * After updateIsRead and updateReadStatistics, only the failed row is still unread and no row
	 * has flag 0.
	 */
	@Test
	public void markingReadLeavesNoUnreadMessageButFailedOnes() {
		MessageModelDao dao = GreenDaoHelper.getInstance().msgModelDao;
		dao.insert(message("failed", "1", "true"));
		for (int i = 0; i < 3; i++) {
			dao.insert(message("sent" + i, "1", "false"));
		}
		dao.insert(message("rcv0", "0", "false"));
		dao.insert(message("rcv1", "0", "false"));
		// Each Property lines up by position with the value at the same index of the value array
		// passed beside it.
		Property[] unreadSent = { FromJID, ToJID, SendOrRcv, IsRead };
		String[] values = { FRIEND, SELF, "1", "false" };
		Property[] unseen = { FromJID, ToJID, UnReadStatisticsFlag };
		assertEquals(4, MessageModelDaoImpl.query(unreadSent, values).size());
		assertEquals(2, MessageModelDaoImpl.query(unseen, new String[] { FRIEND, SELF, "0" }).size());

		// AC_ChatIP.setSendMessagesIsRead and setHasReadStatisticsFlag
		MessageModelDaoImpl.updateIsRead(new Property[] { FromJID, ToJID, SendOrRcv }, new String[] { FRIEND, SELF, "1" });
		MessageModelDaoImpl.updateReadStatistics(new Property[] { FromJID, ToJID }, new String[] { FRIEND, SELF });
		// Cleared so the assertions see what the updates wrote to the table, not entities cached
		// at insert time.
		GreenDaoHelper.getInstance().daoSession.clear();

		List<MessageModel> stillUnread = MessageModelDaoImpl.query(unreadSent, values);
		assertEquals(1, stillUnread.size());
		assertEquals("failed", stillUnread.get(0).getMsgID());
		assertTrue(MessageModelDaoImpl.query(unseen, new String[] { FRIEND, SELF, "0" }).isEmpty());
	}

	/** 以现有列建表，去掉之后版本才加的列 */
	private static void oldTable(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> dao, String... laterColumns) {
		// DaoConfig reads the current table name and column list from the DAO class, and removing
		// laterColumns gives the older table's shape. Columns are declared without types, which
		// SQLite accepts. Because replace is case-sensitive, only the lowercase "_id" becomes the
		// primary key, while upper-case names such as MSG_ID are left alone. For MessageModelDao
		// with "IS_FORWARD", the table gets every current column except IS_FORWARD.
		DaoConfig config = new DaoConfig(db, dao);
		List<String> columns = new ArrayList<String>(Arrays.asList(config.allColumns));
		columns.removeAll(Arrays.asList(laterColumns));
		db.execSQL("CREATE TABLE " + config.tablename + " (" + TextUtils.join(",", columns).replace("_id", "_id INTEGER PRIMARY KEY") + ")");
	}

	/**
	 * pairs alternates column and value, so it needs an even length; every value is stored as a
	 * string, and insertOrThrow makes a failed seed row fail the test.
	 */
	private static void insert(SQLiteDatabase db, String table, String... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			cv.put(pairs[i], pairs[i + 1]);
		}
		db.insertOrThrow(table, null, cv);
	}

	/** 建 version 版的库，再由 GreenDaoHelper 打开，经 DaoMaster.updateAllTables 升级 */
	private static void upgradeFrom(int version, final Consumer<SQLiteDatabase> oldSchema) {
		// This helper only creates the file: getWritableDatabase runs onCreate with the old schema
		// when the file is new and stamps it with version, so onUpgrade has nothing to do. close
		// releases the file before GreenDaoHelper opens it at the current version.
		SQLiteOpenHelper old = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), DaoMaster.DB_NAME, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				oldSchema.accept(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		old.getWritableDatabase();
		old.close();
		// Opening through GreenDaoHelper is the step that runs the upgrade, and the test's queries
		// then go through the upgraded tables.
		GreenDaoHelper.getInstance();
	}

	/**
	 * Version 1 here lacks IS_FORWARD, the linked contacts' OWNER_JID and IS_ASSOCIATED, the
	 * tree's PY_CODE and SEARCH_KEY, and the temp message, associate message and group setting
	 * tables. Afterwards the old rows remain and IS_FORWARD stays null. The linked contact is
	 * found under owner SELF and is not associated, and only the contact node gets a PY_CODE. The
	 * parent link holds, and the added tables exist empty.
	 */
	@Test
	public void upgradeFromVersionOneKeepsRowsAndAddsTheLaterTables() {
		upgradeFrom(DaoMaster.SCHEMA_VERSION_1, db -> {
			oldTable(db, MessageModelDao.class, "IS_FORWARD");
			oldTable(db, LinkedContactsDao.class, "OWNER_JID", "IS_ASSOCIATED");
			oldTable(db, TreeModelDao.class, "PY_CODE", "SEARCH_KEY");
			oldTable(db, GroupModelDao.class);
			oldTable(db, GroupMembersDao.class);
			insert(db, "MESSAGE_MODEL", "MSG_ID", "old", "FROM_JID", FRIEND, "TO_JID", SELF, "SEND_OR_RCV", "0");
			insert(db, "LINKED_CONTACTS", "FROM_JID", FRIEND, "TO_JID", SELF);
			// Node 1 is a group (ISPARENT true) and node 2 is a contact whose PARENTNODEID points
			// to it, so getAllContactNodes is expected to return node 2 alone.
			insert(db, "TREE_MODEL", "NODEID", "1", "NODENAME", "一年级", "ISPARENT", "true", "OWNER_JID", SELF);
			insert(db, "TREE_MODEL", "NODEID", "2", "NODENAME", "张三", "ISPARENT", "false", "PARENTNODEID", "1", "BYTALKJID", FRIEND, "OWNER_JID", SELF);
		});

		assertNull(MessageModelDaoImpl.query("old").getIsForward());
		assertEquals(SELF, LinkedContactsDaoImpl.query(new Property[] { LinkedContactsDao.Properties.OwnerJID, LinkedContactsDao.Properties.IsAssociated },
				new Object[] { SELF, false }).get(0).getToJID());
		List<TreeModel> tree = TreeModelDaoImpl.query(new Property[] { TreeModelDao.Properties.OwnerJID }, new String[] { SELF });
		assertEquals("", tree.get(0).getPyCode());
		assertFalse(tree.get(1).getPyCode().isEmpty());
		assertEquals(Collections.singletonList(tree.get(1)), tree.get(0).getDirectChildren());
		assertEquals(Collections.singletonList(tree.get(1)), TreeDBOperation.getAllContactNodes());
		assertTrue(TempMessageModelDaoImpl.query(null, null).isEmpty());
		assertTrue(AssociateMessageModelDaoImpl.query(new Property[] { AssociateMessageModelDao.Properties.OwnerJID }, new Object[] { SELF }).isEmpty());
		assertTrue(GroupSettingModelDaoImpl.query(new Property[] { GroupSettingModelDao.Properties.Ownerjid }, new String[] { SELF }, -1, -1).isEmpty());
	}

	/**
	 * Version 3 here has the message, temp message, linked contact, group, group member, tree and
	 * associate message tables with current columns, and no group setting table. TREND_MODEL lacks
	 * TYPEID, TYPENAME and SHARE, and NEW_WEB_APP_MODEL lacks FUNCID and TYPEID. After the
	 * upgrade, titles survive, the added integer columns read 0 and SHARE reads true.
	 */
	@Test
	public void upgradeFromVersionThreeKeepsTrendsAndWebApps() {
		upgradeFrom(DaoMaster.SCHEMA_VERSION_3, db -> {
			MessageModelDao.createTable(db, false);
			TempMessageModelDao.createTable(db, false);
			LinkedContactsDao.createTable(db, false);
			GroupModelDao.createTable(db, false);
			GroupMembersDao.createTable(db, false);
			TreeModelDao.createTable(db, false);
			AssociateMessageModelDao.createTable(db, false);
			oldTable(db, TrendModelDao.class, "TYPEID", "TYPENAME", "SHARE");
			oldTable(db, NewWebAppModelDao.class, "FUNCID", "TYPEID");
			insert(db, "TREND_MODEL", "TITLE", "运动会", "OWNER_JID", SELF);
			insert(db, "NEW_WEB_APP_MODEL", "TITLE", "课表", "OWNER_JID", SELF);
		});

		TrendModel trend = TrendModelDaoImpl.query(new Property[] { TrendModelDao.Properties.Owner_jid }, new String[] { SELF }).get(0);
		assertEquals("运动会", trend.getTitle());
		assertEquals(Integer.valueOf(0), trend.getTypeid());
		assertTrue(trend.getShare());
		NewWebAppModel app = NewWebAppModelDaoImpl.query(new Property[] { NewWebAppModelDao.Properties.Owner_jid }, new String[] { SELF }).get(0);
		assertEquals("课表", app.getTitle());
		assertEquals(Integer.valueOf(0), app.getFuncid());
		assertEquals(Integer.valueOf(0), app.getTypeid());
		assertTrue(GroupSettingModelDaoImpl.query(new Property[] { GroupSettingModelDao.Properties.Ownerjid }, new String[] { SELF }, -1, -1).isEmpty());
	}
}
