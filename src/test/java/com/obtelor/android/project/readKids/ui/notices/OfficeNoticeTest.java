/*
 * Tests of office notices and votes for teacher1. The first test publishes two office notices on
 * the stub server through NoticeApi and watches them arrive in the list. It opens the plain one as
 * a card and the vote one as a web page, then checks the automatic reply, a vote, and the resource
 * download recorded on the server and on disk. The second test creates a vote from the notice
 * popup, finds it on the vote tab and checks that only one vote is accepted. Rows are read with
 * the NoticeTestBase helpers, and the host is paused before each new screen and resumed with back.
 */
package com.obtelor.android.project.readKids.ui.notices;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lzdevstructrue.widget.CustomWebView;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.OfficeNoticeQuery;
import com.obtelor.android.project.readKids.model.noticeUI.CardNoticeDetail;
import com.obtelor.android.project.readKids.model.noticeUI.OfficeNoticeDetail;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.ui.fragment.NoticeFragment;
import com.obtelor.android.project.readKids.utils.AppFileDirManager;
import com.zhihuiguan.votesdk.ui.activity.CreateVoteActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.NoticeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 办公通知：当场进公告列表，普通的看卡片，其他的看网页、自动回执、投票、下载附件。
 * 投票页签：从通知页的弹出菜单发起投票，列出投票和票数，点选项投一票，不能再投
 */
public class OfficeNoticeTest extends NoticeTestBase {

	@Test
	public void officeNoticesListCardWebReplyVoteAndResource() throws Exception {
		NoticeFragment f = open("teacher1");
		ListView offices = page(f, 0);
		// Publishing while the list is shown; the row must arrive live.
		NoticeApi.publishOffice(ServiceTestHelper.server(), Map.of("items", "teacher1", "title", "放假通知", "body", "五一放假三天"));
		waitFor("live row", () -> offices.getAdapter().getCount() == 1);
		// The returned id is what the server records actions under and what names the downloaded
		// file.
		String id = NoticeApi.publishOffice(ServiceTestHelper.server(), Map.of("items", "teacher1", "title", "春游地点", "body", "请选择春游地点",
				"msgtype", "NEED_REPLY_RESOURCE_VOTE", "options", "公园,博物馆", "canshare", "shared"));
		waitFor("live row", () -> offices.getAdapter().getCount() == 2);
		// Newest first, both still unread.
		assertEquals(Arrays.asList("春游地点|学校办公室|未读", "放假通知|学校办公室|未读"), rows(offices));
		assertEquals("公告(2)", title(f, 0));

		// Row 1 is the first notice published, which opens in the card screen.
		click(offices, 1);
		host.pause();
		CardNoticeDetail card = open(CardNoticeDetail.class).get();
		assertEquals("五一放假三天\n 学校办公室", text(card, R.id.notice_content) + " " + text(card, R.id.tv_notice_fromOrTo));
		ListView reloaded = back(f, 0);
		// Returning to the list shows the card's notice as read.
		await(true, () -> rows(reloaded).contains("放假通知|学校办公室|已读"));

		click(reloaded, row(reloaded, "春游地点"));
		host.pause();
		OfficeNoticeDetail detail = open(OfficeNoticeDetail.class).get();
		// Opening the detail records a reply action for teacher1 on the server without any click.
		waitFor("reply ping", () -> NoticeApi.officeActions.getOrDefault(id, List.of()).contains("reply:teacher1"));
		// The vote button becomes visible once the page has loaded.
		waitFor("page", () -> detail.findViewById(R.id.btn_notice_vote).getVisibility() == View.VISIBLE);
		assertEquals(ServiceTestHelper.server().webUrl() + "officeNotice/page?id=" + id,
				shadowOf(((CustomWebView) detail.findViewById(R.id.notice_content)).getWebView()).getLastLoadedUrl());
		assertEquals("学校办公室", text(detail, R.id.tv_notice_fromOrTo));
		// Visible because the notice was published as shareable.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_share).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_notice_read).getVisibility());

		detail.findViewById(R.id.btn_notice_vote).performClick();
		AlertDialog vote = dialog();
		// Picks option 1; the server then records the vote as the second action, after the
		// automatic reply.
		click(vote.getListView(), 1);
		ok(vote);
		waitForToast(R.string.notice_voted_successed);
		assertEquals("vote:teacher1:1", NoticeApi.officeActions.get(id).get(1));
		// The vote is also stored locally on the office notice.
		assertEquals("true", new OfficeNoticeQuery(RuntimeEnvironment.getApplication(), null).findOffice(id).isVote);

		// The read button downloads the resource into the notice folder as id + ".txt" and opens
		// it as plain text.
		tap(detail.findViewById(R.id.btn_notice_read));
		File res = new File(AppFileDirManager.getInstance().getNoticeFileRootDir(), id + ".txt");
		waitFor("resource", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("请选择春游地点", new String(Files.readAllBytes(res.toPath()), "UTF-8"));
		assertEquals("text/plain", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
		ListView again = back(f, 0);
		await(true, () -> rows(again).contains("春游地点|学校办公室|已读"));
	}

	@Test
	public void createFromPopupListAndVoteOnce() {
		NoticeFragment f = open("teacher1");
		View tab = host.get().getSupportFragmentManager().findFragmentByTag("tab2").getView();
		tab.findViewById(R.id.btn_create_notice).performClick();
		// Entry text2 of the popup opens the vote creation screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text2).performClick();
		host.pause();
		CreateVoteActivity create = open(CreateVoteActivity.class).get();
		View submit = create.findViewById(R.id.btn_vote_submit);
		((EditText) create.findViewById(R.id.et_vote_title)).setText("春游去哪");
		((EditText) create.findViewById(R.id.et_vote_options)).setText("公园\n");
		// A single option is refused; the second try has two lines and is accepted.
		tap(submit);
		waitForToast(R.string.vote_input_first);
		((EditText) create.findViewById(R.id.et_vote_options)).setText("公园\n博物馆\n");
		tap(submit);
		waitFor("created", create::isFinishing);

		back(f, 1);
		ListView votes = (ListView) tab.findViewById(R.id.lv_votes);
		View voteList = (View) votes.getParent();
		// The vote list stays hidden until its tab is chosen, and choosing it hides the notice
		// fragment.
		assertFalse(voteList.isShown());
		tab.findViewById(R.id.tv_vote_right).performClick();
		assertTrue(voteList.isShown() && f.isHidden());
		// At least three rows: the new vote's title row and its two options.
		waitFor("votes", () -> votes.getAdapter().getCount() >= 3);
		int at = 0;
		// Scans for the title row of the new vote, which starts with the title, a newline and the
		// creator's name.
		while (!voteRow(votes, at).startsWith("春游去哪\n王老师 "))
			at++;
		// Option rows follow the title; an open circle marks an option not voted for.
		assertEquals("○ 公园（0票） ○ 博物馆（0票）", voteRow(votes, at + 1) + " " + voteRow(votes, at + 2));

		click(votes, at + 2);
		final int row = at + 2;
		// Voting fills the circle and raises the count to one.
		waitFor("voted", () -> voteRow(votes, row).equals("● 博物馆（1票）"));
		ShadowToast.reset();
		click(votes, at + 1);
		// A second vote is refused with a toast, and the other option's count stays at zero.
		waitForToast(R.string.vote_voted);
		assertEquals("○ 公园（0票）", voteRow(votes, at + 1));
	}

	/**
	 * Each vote row view is itself a TextView.
	 */
	private static String voteRow(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString();
	}
}
