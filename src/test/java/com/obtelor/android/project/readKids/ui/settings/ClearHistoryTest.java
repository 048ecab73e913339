/*
 * Seeds recent contacts and messages for two accounts, then clicks each clear row in
 * ClearHistroyActivity and confirms its dialog. After each step it checks what is left. The self
 * JID is switched so that OTHER's records are stored first and SELF is the active account when the
 * screen opens. The three clears run in order, and the counts after each step include the effect
 * of the steps before it.
 */
package com.obtelor.android.project.readKids.ui.settings;

import android.app.Activity;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.impl.LinkedContactsDaoImpl;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.ClearHistroyActivity;
import com.obtelor.android.project.readKids.ui.loader.LinkedManObserver;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 清除记录：最近联系人、文件缓存、聊天记录各按确认清掉自己的，别的账号的不动 */
@RunWith(RobolectricTestRunner.class)
public class ClearHistoryTest {
	/**
	 * SELF is the account whose data is cleared; OTHER's data must survive.
	 */
	private static final String SELF = "teacher2@zhg.local", OTHER = "office@zhg.local";

	@Before
	public void setUp() throws Exception {
		ServiceTestHelper.reset();
	}

	@After
	public void tearDown() throws Exception {
		ServiceTestHelper.reset();
	}

	@Test
	public void clearsWhatIsChosen() throws Exception {
		// Records inserted while OTHER is the self JID belong to OTHER.
		AccountManager.getInstance().setSelfJID(OTHER);
		LinkedContactsDaoImpl.insert("parent1@zhg.local");
		message(OTHER);
		AccountManager.getInstance().setSelfJID(SELF);
		LinkedContactsDaoImpl.insert("parent3@zhg.local");
		message(SELF);
		File dir = AppFileDirManager.getInstance().getChatFileRootDir();
		// An empty file gives the chat-file directory some content to delete.
		new FileOutputStream(new File(dir, "a.jpg")).close();
		Activity a = Robolectric.buildActivity(ClearHistroyActivity.class).setup().get();

		a.findViewById(R.id.clear_recent).performClick();
		SettingsTestHelper.ok(a.getString(R.string.string_sure_clear_recnet));
		// Only SELF's recent contact goes; both messages are still there after this step.
		assertEquals(1, GreenDaoHelper.getInstance().linkedContactsDao.loadAll().size());
		assertEquals(2, GreenDaoHelper.getInstance().msgModelDao.loadAll().size());
		// Exactly one delete-all broadcast is sent for the recent list.
		assertEquals(1, ServiceTestHelper.broadcasts(LinkedManObserver.AC_DELETE_ALL).size());

		a.findViewById(R.id.clear_data).performClick();
		SettingsTestHelper.ok(a.getString(R.string.string_sure_clear_chat_cache));
		final File root = AppFileDirManager.getInstance().getAppRootFileDir();
		// The test waits for the deletion, and the whole app root directory goes, not only the
		// chat directory.
		ServiceTestHelper.waitFor("files deleted", () -> !root.exists());
		// The directory above the app root is kept.
		assertTrue(root.getParentFile().exists());

		a.findViewById(R.id.clear_chat).performClick();
		SettingsTestHelper.ok(a.getString(R.string.string_sure_clear_chat_histroy));
		List<MessageModel> left = GreenDaoHelper.getInstance().msgModelDao.loadAll();
		// Only OTHER's message survives, so the chat history is cleared by the active account's
		// JID.
		assertEquals(1, left.size());
		assertEquals(OTHER, left.get(0).getToJID());
		// OTHER's recent contact from the first step is still there after the chat clear.
		assertFalse(GreenDaoHelper.getInstance().linkedContactsDao.loadAll().isEmpty());
	}

	/**
	 * Both seeded messages share one sender, so the only difference between them is the recipient
	 * JID.
	 */
	private static void message(String to) {
		MessageModel m = new MessageModel();
		m.setFromJID("parent1@zhg.local");
		m.setToJID(to);
		m.setBody("你好");
		GreenDaoHelper.getInstance().msgModelDao.insert(m);
	}
}
