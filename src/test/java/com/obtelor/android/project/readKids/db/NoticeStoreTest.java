/*
 * Robolectric tests for the three notice stores: NoticeMsgDB, NoticeMsgStatusDB and
 * OfficeNoticeQuery, each built from the application context and a name or JID. The tests expect a
 * store opened with null to reach the same rows as one opened with the user's name or JID, which
 * is why setUp sets the self JID first. Rows are written, looked up by column name and value,
 * updated and deleted only through the stores' own methods.
 */
package com.obtelor.android.project.readKids.db;

import android.content.Context;

import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModelOffice;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModelOfficeOption;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeStatusModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 通知的三个库：通知、发出通知的接收状态、办公通知 */
@RunWith(RobolectricTestRunner.class)
public class NoticeStoreTest {
	private static final String SELF = "me@example.org";
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AccountManager.getInstance().setSelfJID(SELF);
	}

	private static NoticeModel notice(String id, int sendORrcv) {
		NoticeModel n = new NoticeModel();
		n.setId(id);
		n.setBody("明天春游");
		n.setSendORrcv(sendORrcv);
		return n;
	}

	/**
	 * Every status row belongs to notice s1. Saving "a" twice is expected to leave one row for it,
	 * so three saves give two rows, and only the later isRead "true" counts.
	 */
	private static NoticeStatusModel status(String toJID, String isRead) {
		NoticeStatusModel s = new NoticeStatusModel();
		s.setId("s1");
		s.setToJID(toJID);
		s.setIsRead(isRead);
		return s;
	}

	@Test
	public void noticesAndTheirStatusRowsAreKeptPerUserAndDeletedTogether() {
		NoticeMsgDB noticeDB = new NoticeMsgDB(context, null);
		noticeDB.save(notice("r1", 0));
		NoticeModel sent = notice("s1", 1);
		sent.setRcvCount(2);
		noticeDB.save(sent);

		// NotificationNew writes the rows under the login name; NoticeFragment opens the store with null
		NoticeMsgStatusDB byName = new NoticeMsgStatusDB(context, "me_noticeStatusDB");
		byName.save(status("a", ""));
		byName.save(status("b", ""));
		byName.save(status("a", "true"));
		NoticeMsgStatusDB statusDB = new NoticeMsgStatusDB(context, null);
		List<NoticeStatusModel> rows = statusDB.queryListByWhere("noticeID", "s1");
		assertEquals(2, rows.size());
		assertEquals(1, statusDB.queryListByWhere("isRead", "true").size());

		List<NoticeModel> receives = noticeDB.queryListByWhere("sendORrcv", "0");
		assertEquals(1, receives.size());
		assertEquals("明天春游", receives.get(0).getBody());
		// A field that was never set is expected back as an empty string, not null.
		assertEquals("", receives.get(0).getSelfRRStatus());
		assertEquals(2, noticeDB.queryListByWhere("id", "s1").get(0).getRcvCount());

		// Both deletes take the notice ids as one comma-separated string.
		noticeDB.deleteAllByIds("r1,s1");
		statusDB.delete("r1,s1");
		assertTrue(noticeDB.queryListByWhere("body", "明天春游").isEmpty());
		assertTrue(statusDB.queryListByWhere("noticeID", "s1").isEmpty());
	}

	@Test
	public void officeNoticesAreMarkedReadRepliedAndVoted() {
		// Saved through a store opened with null and read through one opened with SELF. update,
		// updateReply and updateVoted each set a flag to "true", and the index given to
		// updateVoted is stored as votePositon, so 1 picks the second option in saved order.
		NoticeModelOffice office = new NoticeModelOffice();
		office.setId("o1");
		office.msgtype = "NEED_REPLY_VOTE";
		for (String text : new String[] { "同意", "反对" }) {
			NoticeModelOfficeOption op = new NoticeModelOfficeOption();
			op.opttext = text;
			office.options.add(op);
		}
		new OfficeNoticeQuery(context, null).save(office);
		OfficeNoticeQuery db = new OfficeNoticeQuery(context, SELF);
		assertEquals("", db.findOffice("o1").getIsRead());

		db.update("o1");
		db.updateReply("o1");
		db.updateVoted("o1", 1);
		NoticeModelOffice stored = db.findOffice("o1");
		assertEquals("true", stored.getIsRead());
		assertEquals("true", stored.isReplyUrl);
		assertEquals("true", stored.isVote);
		assertEquals("反对", stored.options.get(stored.votePositon).opttext);

		db.delete("o1");
		assertNull(db.findOffice("o1"));
		db.close();
	}
}
