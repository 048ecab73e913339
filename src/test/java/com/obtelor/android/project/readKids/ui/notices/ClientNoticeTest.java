/*
 * Tests of ordinary notices, built on NoticeTestBase, where teacher1's app is driven through its
 * screens. Other users act through a second XMPP connection held in other, or through web actions
 * sent with post. The first test composes a notice: it picks recipients in the tree and group
 * screens, attaches a compressed image and sends. It then checks that parent3 receives the message
 * and that read and reply posts update the sent row and the details. The other tests cover
 * select-all in the group list, live arrival of received notices with a reply of each kind, and
 * reopening the details screen with a new notice. The @After method closes other and logs parent1
 * and parent2 in once so the server hands over what it stored for them.
 */
package com.obtelor.android.project.readKids.ui.notices;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeModel;
import com.obtelor.android.project.readKids.model.noticeUI.AC_RCVDetails;
import com.obtelor.android.project.readKids.model.noticeUI.AC_SendDetails;
import com.obtelor.android.project.readKids.model.noticeUI.NoticeChildrenChoosedActivity;
import com.obtelor.android.project.readKids.model.noticeUI.NoticeSendToChooseActivity;
import com.obtelor.android.project.readKids.model.noticeUI.NoticeSendToTreeActivity;
import com.obtelor.android.project.readKids.model.noticeUI.NotificationNew;
import com.obtelor.android.project.readKids.model.noticeUI.ReplayDetailsNew;
import com.obtelor.android.project.readKids.model.tree.TreeDBOperation;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.ui.ImageCompressionActivity;
import com.obtelor.android.project.readKids.ui.fragment.NoticeFragment;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 普通通知。写：先选人、先写字才能发，在树和组员页选人，从相册带一张图，发出的在列表里带人数，收件人的回执更新已读/回复数和回复详情。
 * 收：列表当场多一行，详情里看内容、记为已读，回复是/否/其他带文字，回执经服务器到发送人
 */
public class ClientNoticeTest extends NoticeTestBase {
	/**
	 * Second connection opened by some tests; it stays null in tests that never open it and is
	 * closed after each test.
	 */
	private XMPPConnection other;

	@After
	public void disconnect() throws Exception {
		if (other != null)
			ServiceTestHelper.disconnect(other);
		// 发给不在线的张明妈妈、刘洋爸爸的通知存在服务器上，别留给以后的测试：让她们上线收走。
		// 服务器按序处理：登录时的出席先交出存着的，再答后发的ping
		for (String account : new String[] { "parent1", "parent2" }) {
			XMPPConnection c = ServiceTestHelper.client(account);
			IQ ping = new IQ() {
				@Override
				public String getChildElementXML() {
					return "<ping xmlns='urn:xmpp:ping'/>";
				}
			};
			// The collector is made before the ping is sent, keyed on the ping's packet id, so the
			// reply cannot arrive unseen.
			PacketCollector pong = c.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
			c.sendPacket(ping);
			// Waits at most 15000 ms; the result is not checked, so a missing reply just lets the
			// loop go on to disconnect.
			pong.nextResult(15000);
			ServiceTestHelper.disconnect(c);
		}
	}

	@Test
	public void pickRecipientsAttachImageSendAndGetReceipts() throws Exception {
		// open logs teacher1 in and returns the notice fragment of the main screen.
		NoticeFragment f = open("teacher1");
		other = ServiceTestHelper.client("parent3");
		// Created before sending, so the notice that reaches parent3 is collected.
		PacketCollector inbox = other.createPacketCollector(new PacketTypeFilter(Message.class));
		// The create button opens a popup; its text1 entry leads to the NotificationNew screen
		// opened below.
		host.get().getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.btn_create_notice).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text1).performClick();
		// The host is paused as it would be under a new screen; open then builds the activity that
		// was started.
		host.pause();
		NotificationNew n = open(NotificationNew.class).get();
		View send = n.findViewById(R.id.head_right_btn);
		// Sending with no recipients yet must be refused with the choose-group toast.
		tap(send);
		waitForToast(R.string.choose_group_first);

		// 勾一年级一班（自己不算），二年级一班里只点陈晨妈妈
		tap(n.findViewById(R.id.notice_LinearLayout));
		// The recipient tree was started for a result, so its intent is taken and the result is
		// later fed back by hand.
		IntentForResult pick = shadowOf(n).getNextStartedActivityForResult();
		NoticeSendToTreeActivity tree = Robolectric.buildActivity(NoticeSendToTreeActivity.class, pick.intent).setup().get();
		ListView lv = (ListView) tree.findViewById(R.id.lv_treechildren);
		// Waits until the tree has loaded its four rows.
		waitFor("tree rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		// Each row is line one plus line two; the bracketed number is that group's member count.
		assertEquals("[阳光小学, 学校办公室(1), 一年级一班(3), 二年级一班(3)]", treeRows(lv));
		// The avatar checks the whole group, while the right-hand area of row 3 opens that group's
		// member list.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.avatar).performClick();
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.ll_tree_rightSkip).performClick();
		IntentForResult child = shadowOf(tree).getNextStartedActivityForResult();
		NoticeChildrenChoosedActivity children = Robolectric.buildActivity(NoticeChildrenChoosedActivity.class, child.intent).setup().get();
		assertEquals("二年级一班", text(children, R.id.head_center_tv));
		ListView kids = (ListView) children.findViewById(R.id.lv_treechildren);
		click(kids, 1);
		children.findViewById(R.id.btn_submit).performClick();
		// Passing the member screen's result back to the tree changes row 3 to one of three
		// picked.
		shadowOf(tree).receiveResult(child.intent, shadowOf(children).getResultCode(), shadowOf(children).getResultIntent());
		assertEquals("[阳光小学, 学校办公室(1), 一年级一班(3/3), 二年级一班(1/3)]", treeRows(lv));
		tree.findViewById(R.id.btn_submit).performClick();
		waitFor("picked", tree::isFinishing);
		List<String> members = shadowOf(tree).getResultIntent().getStringArrayListExtra("groupMembers");
		// Sorted because the picker's order is not part of what is checked.
		members.sort(null);
		assertEquals("[parent1, parent2, parent3]", members.toString());
		shadowOf(n).receiveResult(pick.intent, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
		// The recipient label shows the root name with the total of three picked contacts.
		waitFor("recipients", () -> "阳光小学(3)".equals(text(n, R.id.notice_sendTo)));
		tap(send);
		// With recipients chosen, an empty body is the next thing refused.
		waitForToast(R.string.input_text_first);

		// 相册里的图先压缩，确认后显示为附件
		File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sports.jpg");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A real 320x240 JPEG is written so the gallery result points at an existing file.
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		tap(n.findViewById(R.id.item_image));
		IntentForResult gallery = shadowOf(n).getNextStartedActivityForResult();
		// Simulates the gallery returning the file's URI; NotificationNew then starts the
		// compression screen.
		shadowOf(n).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		IntentForResult zoom = shadowOf(n).getNextStartedActivityForResult();
		ImageCompressionActivity compress = Robolectric.buildActivity(ImageCompressionActivity.class, zoom.intent).setup().get();
		// The confirm button is clicked inside the wait until the screen finishes, because a click
		// may come before the image is ready.
		waitFor("compressed", () -> {
			compress.findViewById(R.id.head_right_btn).performClick();
			return compress.isFinishing();
		});
		shadowOf(n).receiveResult(zoom.intent, Activity.RESULT_OK, shadowOf(compress).getResultIntent());
		// A confirmation dialog follows the compressed image; accepting it shows the attachment
		// with its delete button.
		ok(dialog());
		waitFor("attachment", () -> n.findViewById(R.id.notice_chat_attchment_delete).getVisibility() == View.VISIBLE);

		((EditText) n.findViewById(R.id.notice_body)).setText("周五运动会，请穿运动服");
		tap(send);
		waitFor("sent", n::isFinishing);
		// parent3's copy is matched on its body; its notice extension marks the image attachment.
		Message got = ServiceTestHelper.receive("notice", inbox, m -> "周五运动会，请穿运动服".equals(m.getBody()));
		assertEquals("MSG_MIME_IMAGE", ((DefaultPacketExtension) got.getExtension("notice", "zhg:xmpp:notice")).getValue("mimeType"));
		// back resumes the host and turns to page 2, the sent list.
		ListView sent = back(f, 2);
		// Sent rows read read/replied/recipients, so a fresh notice is 0/0/3.
		await(Arrays.asList("周五运动会，请穿运动服|阳光小学|0/0/3"), () -> rows(sent));
		assertEquals("发出(1)", title(f, 2));

		// 张明妈妈看了；刘洋爸爸看了并回复“是”
		String id = ((NoticeModel) sent.getAdapter().getItem(0)).getId();
		// Web actions stand in for the parents' apps: two reads and one reply with mode "0".
		post("noticeReadAction", "msgid", id, "jid", "parent1@zhg.local");
		post("noticeReadAction", "msgid", id, "jid", "parent2@zhg.local");
		post("noticeReplyAction", "msgid", id, "jid", "parent2@zhg.local", "replymode", "0", "content", "好的");
		// After those posts, two have read, one has replied, and there are three recipients.
		await("周五运动会，请穿运动服|阳光小学|2/1/3", () -> rows(sent).get(0));
		click(sent, 0);
		AC_SendDetails details = open(AC_SendDetails.class).get();
		// The details show recipient name, read 2, recipients 3, then yes 1, no 0, other 0; reply
		// mode "0" counts as yes.
		assertEquals("阳光小学 2 3 1 0 0", String.join(" ", text(details, R.id.tv_rcvDept), text(details, R.id.tv_readed_count),
				text(details, R.id.tv_rcvCount), text(details, R.id.yes_count), text(details, R.id.no_count), text(details, R.id.else_count)));
		tap(details.findViewById(R.id.head_right_btn));
		ReplayDetailsNew replies = open(ReplayDetailsNew.class).get();
		ListView rl = (ListView) replies.findViewById(R.id.reply_list);
		// One reply row per recipient, three in all.
		assertEquals(3, rl.getAdapter().getCount());
		((EditText) replies.findViewById(R.id.edit_search)).setText("刘");
		// Typing into the search box filters the rows down to the one matching recipient.
		waitFor("filter", () -> rl.getAdapter().getCount() == 1);
		View row = rl.getAdapter().getView(0, null, rl);
		assertEquals("刘洋爸爸 已读 YES 好的", String.join(" ", text(row, R.id.members), text(row, R.id.read_content),
				text(row, R.id.reply_content), text(row, R.id.reply_info)));
	}

	@Test
	public void groupListSelectAllPicksEveryGroupsContacts() {
		// Only logs in; the group screen is built directly, without the main screen.
		ServiceTestHelper.login("teacher1", ServiceTestHelper.PWD);
		waitFor("tree", () -> !TreeDBOperation.getAllContactNodes().isEmpty());
		NoticeSendToChooseActivity groups = Robolectric.buildActivity(NoticeSendToChooseActivity.class).setup().get();
		groups.findViewById(R.id.btn_choosed_all).performClick();
		// Lets the select-all click's posted updates run before submit reads the choice.
		shadowOf(Looper.getMainLooper()).idle();
		groups.findViewById(R.id.btn_submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
		List<String> members = shadowOf(groups).getResultIntent().getStringArrayListExtra("groupMembers");
		members.sort(null);
		// Every group's contacts are returned, and the logged-in teacher1 is not among them.
		assertEquals("[office, parent1, parent2, parent3, parent4, teacher2]", members.toString());
	}

	@Test
	public void arrivesLiveThenReadAndRepliedYesNoOther() throws Exception {
		NoticeFragment f = open("teacher1");
		other = ServiceTestHelper.client("teacher2");
		PacketCollector receipts = other.createPacketCollector(new PacketTypeFilter(Message.class));
		// Indexed by reply code: 0 yes, 1 no, 2 other, matching the final row labels.
		int[] buttons = { R.id.yes_reply, R.id.no_reply, R.id.else_reply };
		for (int code = 0; code < 3; code++) {
			ListView received = page(f, 1);
			post("sendMessageAction", "sender", "teacher2@zhg.local", "nickname", "李老师", "items", "teacher1", "body", "通知" + code, "type", "0");
			// A final copy for the lambda; after round code the list must have code + 1 rows.
			final int n = code + 1;
			waitFor("live row", () -> received.getAdapter().getCount() == n);
			// The row is found by its body, since the list order is not assumed.
			int at = row(received, "通知" + code);
			String id = ((NoticeModel) received.getAdapter().getItem(at)).getId();
			assertEquals("通知" + code + "|李老师|未读/未回复", rows(received).get(at));
			assertEquals("收到(" + n + ")", title(f, 1));

			click(received, at);
			host.pause();
			ActivityController<AC_RCVDetails> c = open(AC_RCVDetails.class);
			AC_RCVDetails d = c.get();
			assertEquals("李老师 通知" + code, text(d, R.id.tv_from) + " " + text(d, R.id.tv_noticeBody));
			// Opening the details sends a read receipt to the sender, which teacher2's collector
			// receives.
			assertEquals("read teacher1", receipt(receipts, id));
			((EditText) d.findViewById(R.id.edit_reply)).setText("回复" + code);
			tap(d.findViewById(buttons[code]));
			waitForToast(R.string.reply_success);
			assertFalse(d.findViewById(R.id.edit_reply).isEnabled());
			// The reply receipt carries the mode code and the typed text.
			assertEquals("reply teacher1 " + code + " 回复" + code, receipt(receipts, id));
			// The details screen is torn down so the next round opens a new one; back resumes the
			// host.
			c.pause().stop().destroy();
			back(f, 1);
		}
		ListView received = page(f, 1);
		// Sorted copies are compared because the list order is not asserted.
		await(Arrays.asList("通知0|李老师|已读/是", "通知1|李老师|已读/否", "通知2|李老师|已读/其他"), () -> {
			List<String> rows = rows(received);
			Collections.sort(rows);
			return rows;
		});

		// 再打开回复过的：回复锁着，显示当时的文字
		click(received, row(received, "通知1"));
		AC_RCVDetails again = open(AC_RCVDetails.class).get();
		assertEquals("回复1", ((EditText) again.findViewById(R.id.edit_reply)).getText().toString());
		assertFalse(again.findViewById(R.id.edit_reply).isEnabled());
	}

	@Test
	public void newNoticeIntoAnsweredDetailsCanBeAnswered() throws Exception {
		NoticeFragment f = open("teacher1");
		other = ServiceTestHelper.client("teacher2");
		ListView received = page(f, 1);
		post("sendMessageAction", "sender", "teacher2@zhg.local", "nickname", "李老师", "items", "teacher1", "body", "通知A", "type", "0");
		post("sendMessageAction", "sender", "teacher2@zhg.local", "nickname", "李老师", "items", "teacher1", "body", "通知B", "type", "0");
		waitFor("live rows", () -> received.getAdapter().getCount() == 2);
		String idB = ((NoticeModel) received.getAdapter().getItem(row(received, "通知B"))).getId();
		click(received, row(received, "通知A"));
		host.pause();
		ActivityController<AC_RCVDetails> c = open(AC_RCVDetails.class);
		AC_RCVDetails d = c.get();
		tap(d.findViewById(R.id.yes_reply));
		waitForToast(R.string.reply_success);

		// 同一详情界面里再打开一条没回复的：回复按钮回来了，可以写字
		c.pause().newIntent(AC_RCVDetails.createIntent(d, idB)).resume();
		assertEquals("通知B", text(d, R.id.tv_noticeBody));
		// Replying to A must not leave the field and buttons locked for B.
		assertTrue(d.findViewById(R.id.edit_reply).isEnabled());
		assertNotNull(d.findViewById(R.id.yes_reply));
	}

	/**
	 * Joins line one and line two of each tree row into Arrays.toString form, for example "[阳光小学,
	 * 学校办公室(1), ...]".
	 */
	private static String treeRows(ListView lv) {
		String[] rows = new String[lv.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			rows[i] = text(v, R.id.base_listview_item_line_one) + text(v, R.id.base_listview_item_line_two);
		}
		return Arrays.toString(rows);
	}

	/** 发送人收到的这条通知的下一条回执：类型 读者 [回复方式 文字] */
	private static String receipt(PacketCollector c, String id) {
		// teacher2's collector gets every message, so the receipt is matched on its notice id
		// inside the XML.
		Message m = ServiceTestHelper.receive("receipt " + id, c, r -> r.toXML().contains("<id>" + id + "</id>"));
		DefaultPacketExtension x = (DefaultPacketExtension) m.getExtension("notice", "zhg:xmpp:notice");
		// Only a reply receipt has replyMode, so a read receipt gives "read teacher1" and a reply
		// gives "reply teacher1 0 text".
		return x.getValue("receipt") + " " + x.getValue("toJID") + (x.getValue("replyMode") == null ? "" : " " + x.getValue("replyMode") + " " + x.getValue("replyContent"));
	}
}
