/*
 * Drives the contacts tab of ContactList and the screens reached from it: the group tree, its
 * member list, the group list and the group details. Every test runs against the stub server,
 * logged in as teacher1. Lists are compared through the base class's rows, so expected strings
 * give row names in adapter order, with section headers written as [letter].
 * treeFetchedOncePerServerVersion counts the IQTree packets sent by each new connection to show
 * that the tree is requested again only when the server's tree version changes. The shield test
 * reads the server's setting over HTTP to confirm that each toggle was saved.
 */
package com.obtelor.android.project.readKids.ui.contacts;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.model.chatUI.AC_ChatGroup;
import com.obtelor.android.project.readKids.model.groupUI.AC_GroupMembers;
import com.obtelor.android.project.readKids.model.groupUI.AC_Groups;
import com.obtelor.android.project.readKids.model.tree.IQTree;
import com.obtelor.android.project.readKids.model.tree.TreeChildsActivity;
import com.obtelor.android.project.readKids.model.tree.TreeDBOperation;
import com.obtelor.android.project.readKids.model.tree.TreeServiceBC;
import com.obtelor.android.project.readKids.service.Contact;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.ContactInfo;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.GroupTreeActivity;
import com.obtelor.android.project.readKids.ui.loader.GroupTreeObserver;
import com.obtelor.android.project.readKids.view.SideBar;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 联系人页签和从它进的组织树、群组：A–Z列表、字母条、搜索、单聊、资料；组织树按服务器版本只取一次、浏览、搜索、成员；
 * 群列表进群聊，群详情的成员和“屏蔽群消息”开关
 */
public class ContactsTabTest extends ContactsTestBase {
	/**
	 * JID of the group chat room used by the group tests; it is row 0 of the group list.
	 */
	private static final String GROUP = "class11@conference.zhg.local";

	@Test
	public void azListSearchChatAndInfo() {
		login("teacher1");
		View tab = open(ContactList.class, new Intent().putExtra("indexPosition", 2)).getSupportFragmentManager().findFragmentByTag("tab1").getView();
		ListView list = tab.findViewById(R.id.lv_contacts);
		waitFor("contacts", () -> list.getAdapter().getCount() > 1);
		assertEquals("[C], 陈晨妈妈, [L], 李老师, 刘洋爸爸, [W], 王老师, [X], 学校办公室, [Z], 张亮妈妈, 张明妈妈", rows(list));
		// Position 12 comes right after the twelve rows above (five headers and seven contacts);
		// the view there is a single TextView counting the seven contacts.
		assertEquals("7位联系人", ((TextView) list.getAdapter().getView(12, null, list)).getText().toString());
		// 字母条上按W，列表跳到W组
		SideBar bar = tab.findViewById(R.id.sidebar);
		// The touch y is 23.5/27 of the bar height, about 0.870, the middle of band 23 (counting
		// from 0) of 27 equal bands; the test expects that band to be W, so the [W] header at
		// position 5 becomes first visible.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 23.5f / 27, 0));
		waitFor("jump to W", () -> list.getFirstVisiblePosition() == 5);
		// Position 3 is 李老师 ([C], 陈晨妈妈, [L], 李老师), whose chat partner is teacher2.
		list.performItemClick(null, 3, 0);
		assertEquals("teacher2@zhg.local", chat());
		// Position 11 is 张明妈妈; tapping the avatar opens ContactInfo for parent1 instead of a chat.
		list.getAdapter().getView(11, null, list).findViewById(R.id.iv_avatar).performClick();
		assertEquals("parent1@zhg.local", next(ContactInfo.class).getStringExtra(ContactInfo.CONTACT_JID));

		EditText search = tab.findViewById(R.id.edit_search);
		ListView found = tab.findViewById(R.id.lv_search);
		search.setText("zhang");
		// "zhang" matches both 张 contacts by pinyin, while "刘" matches by the Chinese name itself.
		waitFor("by pinyin", () -> rows(found).equals("张亮妈妈, 张明妈妈"));
		search.setText("刘");
		waitFor("by name", () -> rows(found).equals("刘洋爸爸"));
		// While there is search text, the full list is hidden and only the search results are
		// shown.
		assertEquals(View.GONE, list.getVisibility());
		found.performItemClick(null, 0, 0);
		assertEquals("parent2@zhg.local", chat());
		// base_listview_layout leads to the group list and ll_grouptree to the tree screen; next
		// only checks which screen was started.
		tab.findViewById(R.id.base_listview_layout).performClick();
		next(AC_Groups.class);
		tab.findViewById(R.id.ll_grouptree).performClick();
		next(GroupTreeActivity.class);
	}

	@Test
	public void treeFetchedOncePerServerVersion() throws Exception {
		List<Packet> sent = new CopyOnWriteArrayList<>();
		// Each connection created during the test gets a sending listener that records outgoing
		// IQTree packets, so sent counts tree requests across both logins; it is registered before
		// the first login so that connection is caught too.
		ConnectionCreationListener l = c -> c.addPacketSendingListener(sent::add, new PacketTypeFilter(IQTree.class));
		Connection.addConnectionCreationListener(l);
		Seed.Config config = ServiceTestHelper.server().seed.config;
		try {
			login("teacher1");
			// One request at the first login, which stores 7 tree nodes locally.
			assertEquals(1, sent.size());
			assertEquals(7, TreeDBOperation.getAllNodes().size());
			// 版本没变：不再取，照样通知树已就绪
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TreeServiceBC.AC_GET_TREE_BYIQ));
			waitFor("tree checked", () -> ServiceTestHelper.broadcasts(GroupTreeObserver.AC_TREE_CHANGED).size() == 2);
			assertEquals(1, sent.size());
			// 服务器的树升了版本：下次登录重取
			config.treeVersion = 2;
			// After raising the server's version, a fresh login must send a second request and
			// store nodes whose version is "2".
			reset();
			ServiceTestHelper.login("teacher1", ServiceTestHelper.PWD);
			waitFor("tree v2", () -> "2".equals(TreeDBOperation.getAllNodes().get(0).getVersion()));
			assertEquals(2, sent.size());
		} finally {
			// The seed config and the static listener are shared, so both are put back even when
			// an assertion fails.
			config.treeVersion = 1;
			Connection.removeConnectionCreationListener(l);
		}
	}

	@Test
	public void treeBrowseSearchAndChat() {
		login("teacher1");
		GroupTreeActivity tree = open(GroupTreeActivity.class, null);
		ListView list = tree.findViewById(R.id.treeview_groups);
		waitFor("tree shown", () -> list.getAdapter() != null);
		// Clicking row 0 collapses the tree to just 阳光小学; a second click restores the four rows,
		// so row 2 is 一年级一班 again.
		assertEquals("阳光小学, 学校办公室, 一年级一班, 二年级一班", rows(list));
		list.performItemClick(null, 0, 0);
		assertEquals("阳光小学", rows(list));
		list.performItemClick(null, 0, 0);
		// 没有下级组的组：打开它的成员
		list.performItemClick(null, 2, 0);
		// This intent is kept so the member screen can be opened after the search part.
		Intent children = next(TreeChildsActivity.class);
		((EditText) tree.findViewById(R.id.edit_search)).setText("李");
		ListView found = tree.findViewById(R.id.lv_searchlist);
		waitFor("search", () -> rows(found).equals("李老师"));
		found.performItemClick(null, 0, 0);
		assertEquals("teacher2@zhg.local", chat());

		TreeChildsActivity members = open(TreeChildsActivity.class, children);
		ListView rows = members.findViewById(R.id.lv_treechildren);
		assertEquals("王老师, 张明妈妈, 刘洋爸爸", rows(rows));
		// Row 0 is 王老师, the logged-in user, and must start nothing; otherwise chat would find
		// teacher1's chat instead of parent1's.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 1, 0);
		assertEquals("parent1@zhg.local", chat());
		// A tree-changed broadcast must close the open member screen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(GroupTreeObserver.AC_TREE_CHANGED));
		waitFor("closed", members::isFinishing);
	}

	@Test
	public void groupsOpenGroupChat() {
		login("teacher1");
		ListView list = open(AC_Groups.class, null).findViewById(R.id.lv_groups);
		waitFor("groups", () -> list.getAdapter().getCount() == 2);
		assertEquals("一年级一班家长群, 教师群", rows(list));
		list.performItemClick(null, 0, 0);
		assertEquals(GROUP, ((Contact) next(AC_ChatGroup.class).getParcelableExtra("CONTACT")).getJID());
	}

	@Test
	public void groupMembersAndShieldSwitch() {
		login("teacher1");
		AC_GroupMembers info = open(AC_GroupMembers.class, AC_GroupMembers.createIntent(RuntimeEnvironment.getApplication(), GROUP));
		ListView members = info.findViewById(R.id.member_list);
		waitFor("members", () -> members.getAdapter().getCount() == 3);
		assertEquals("一年级一班家长群", ((TextView) info.findViewById(R.id.head_center_tv)).getText().toString());
		assertEquals("王老师, 张明妈妈, 刘洋爸爸", rows(members));
		// Member row 1, 张明妈妈, opens ContactInfo for parent1.
		members.getAdapter().getView(1, null, members).performClick();
		assertEquals("parent1@zhg.local", next(ContactInfo.class).getStringExtra(ContactInfo.CONTACT_JID));

		CheckBox shield = info.findViewById(R.id.cb_shield_msg);
		assertFalse(shield.isChecked());
		// Each click flips the box and saves on the server; the server's shielded-group list is
		// read after each toggle.
		click(shield);
		assertTrue(shield.isChecked());
		assertTrue(serverShields().contains(GROUP));
		click(shield);
		assertFalse(shield.isChecked());
		assertFalse(serverShields().contains(GROUP));
		// 再打开时显示记下的状态
		click(shield);
		assertTrue(((CheckBox) open(AC_GroupMembers.class, info.getIntent()).findViewById(R.id.cb_shield_msg)).isChecked());
		click(shield);
		assertFalse(serverShields().contains(GROUP));
	}

	/** 隔开防连点的时间再点，等服务器答复（加载框关掉） */
	private static void click(CheckBox box) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		box.performClick();
		waitFor("saved", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** 服务器上自己屏蔽的群 */
	private static String serverShields() {
		// Posts the user's JID as JSON to the getGroupMsgSetting action and returns the raw
		// response, so callers only test whether it contains the room JID.
		return HttpUtils.getInstance().syncPost(SharePreferenceParamsManager.getInstance().getWeburl() + "userManageAction!getGroupMsgSetting",
				Collections.singletonMap("groupMsgSettingJson", "{\"jid\":\"teacher1@zhg.local\"}"));
	}
}
