/*
 * Tests of deleting notices by long press. The first test writes four received, four sent and four
 * office notices straight into the local databases, plus one receipt for s2. It then deletes in
 * each list through the single and batch menu entries and checks what each rule allows or refuses,
 * down to the rows left in the databases. The other two tests check that recreating the main
 * screen keeps a single NoticeFragment, and that a background reload changes the shown count only
 * after the main thread runs.
 */
package com.obtelor.android.project.readKids.ui.notices;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.NoticeMsgDB;
import com.obtelor.android.project.readKids.db.NoticeMsgStatusDB;
import com.obtelor.android.project.readKids.db.OfficeNoticeQuery;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModelOffice;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeStatusModel;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.ui.fragment.NoticeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 长按删除：公告随时可删，收到的读过才能删、回复过才能批量删，发出的有回复才能删（连同回执） */
public class DeleteNoticesTest extends NoticeTestBase {

	@Test
	public void deleteOneAndSeveralInEachList() throws Exception {
		ServiceTestHelper.login("teacher1", ServiceTestHelper.PWD);
		Context cxt = RuntimeEnvironment.getApplication();
		// Received and sent notices share this database and are told apart by sendORrcv, 0 for
		// received and 1 for sent.
		NoticeMsgDB db = new NoticeMsgDB(cxt, null);
		// 收到的 r1 未读、r2 已读、r3 r4 回复过；发出的 s1 没有回复；按时间 1..4 排
		String[] status = { "", "5", "4", "4" }, reply = { "", "", "0", "2" };
		for (int i = 1; i <= 4; i++) {
			NoticeModel n = notice(new NoticeModel(), "r" + i, i);
			n.setSelfRRStatus(status[i - 1]);
			n.setSelfReplyYNE(reply[i - 1]);
			db.save(n);
			NoticeModel s = notice(new NoticeModel(), "s" + i, i);
			s.setSendORrcv(1);
			// Only s1 has no replies, so only s1 is refused by single delete.
			s.setReplyCount(i == 1 ? 0 : 1);
			db.save(s);
			NoticeModelOffice o = notice(new NoticeModelOffice(), "o" + i, i);
			o.title = "公告o" + i;
			o.msgtype = "NORMAL";
			// Office notices go into their own store through OfficeNoticeQuery.
			new OfficeNoticeQuery(cxt, null).save(o);
		}
		NoticeStatusModel st = new NoticeStatusModel();
		st.setId("s2");
		st.setToJID("parent1");
		// A receipt row for s2; deleting s2 must remove it too.
		new NoticeMsgStatusDB(cxt, "teacher1_noticeStatusDB").save(st);

		// Already logged in, so show is used instead of open.
		NoticeFragment f = show();
		ListView offices = page(f, 0);
		assertEquals("公告(4)", title(f, 0));
		menu(offices, row(offices, "公告o1"), 0);
		// Lists are newest first: after deleting o1, the batch dialog lists o4, o3, o2; picks 0
		// and 2 take o4 and o2, leaving o3.
		several(offices, 3, 0, 2);
		assertEquals(Arrays.asList("公告o3"), contents(offices));

		ListView received = page(f, 1);
		// r1 is unread, so single delete is refused with a toast.
		menu(received, row(received, "r1"), 0);
		waitForToast(R.string.notice_delete_error_receive);
		menu(received, row(received, "r2"), 0);
		assertEquals(Arrays.asList("r4", "r3", "r1"), contents(received));
		// The batch dialog lists only the replied r4 and r3; picking both leaves r1.
		several(received, 2, 0, 1);
		assertEquals(Arrays.asList("r1"), contents(received));
		// Batch delete with only unread r1 left has nothing to offer and toasts instead.
		menu(received, 0, 1);
		waitForToast(R.string.notice_has_nochoosed);

		ListView sent = page(f, 2);
		menu(sent, row(sent, "s1"), 0);
		waitForToast(R.string.notice_delete_error_send);
		menu(sent, row(sent, "s2"), 0);
		// The batch dialog lists s4 and s3, the ones with replies; pick 1 removes s3, leaving s4
		// and s1.
		several(sent, 2, 1);
		assertEquals(Arrays.asList("s4", "s1"), contents(sent));
		assertTrue(new NoticeMsgStatusDB(cxt, null).queryListByWhere("noticeID", "s2").isEmpty());

		assertEquals("公告(1) 收到(1) 发出(2)", title(f, 0) + " " + title(f, 1) + " " + title(f, 2));
		List<NoticeModel> left = new ArrayList<>(new OfficeNoticeQuery(cxt, null).findAll());
		left.addAll(db.queryListByWhere("sendORrcv", "0"));
		left.addAll(db.queryListByWhere("sendORrcv", "1"));
		// The stores must hold exactly what the lists show, compared as sorted ids.
		assertEquals("[o3, r1, s1, s4]", left.stream().map(NoticeModel::getId).sorted().collect(Collectors.toList()).toString());
	}

	@Test
	public void recreatedMainScreenKeepsOneNoticeList() throws Exception {
		open("teacher1");
		host.recreate();
		// Lets the recreated host finish restoring its fragments before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, host.get().getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof NoticeFragment).count());
	}

	@Test
	public void reloadChangesTheShownListOnlyOnTheMainThread() throws Exception {
		NoticeFragment f = open("teacher1");
		ListAdapter received = page(f, 1).getAdapter();
		// The count is taken before r9 is written straight to the database.
		int shown = received.getCount();
		new NoticeMsgDB(RuntimeEnvironment.getApplication(), null).save(notice(new NoticeModel(), "r9", 9));
		host.pause();
		// Pausing and resuming the host starts the background reload of the lists.
		host.resume();
		// 后台重读完也不动列表，列表视图读的行数要等主线程通知后才变
		Thread.sleep(2000);
		assertEquals(shown, received.getCount());
		await(shown + 1, received::getCount);
	}

	/**
	 * The id doubles as the body so contents shows ids; day is appended as one digit to the time,
	 * so rows sort by it for days 1 to 9.
	 */
	private static <T extends NoticeModel> T notice(T n, String id, int day) {
		n.setId(id);
		n.setBody(id);
		n.setCreateTime("2026-03-0" + day + " 08:00:00");
		return n;
	}

	/** 批量删除：对话框应列出 count 条，勾上 picks 再确定 */
	private static void several(ListView lv, int count, int... picks) {
		// Long-presses row 0 and picks menu item 1, batch delete.
		menu(lv, 0, 1);
		AlertDialog d = dialog();
		ListView items = d.getListView();
		assertEquals(count, items.getAdapter().getCount());
		for (int i : picks)
			click(items, i);
		ok(d);
	}

	/** 各行的内容（公告为标题） */
	private static List<String> contents(ListView lv) {
		List<String> rows = rows(lv);
		// Keeps the text before the first '|', the body or office title.
		rows.replaceAll(r -> r.substring(0, r.indexOf('|')));
		return rows;
	}
}
