/*
 * Runs as a broadcast receiver that fetches, over XMPP, the groups the user belongs to or one
 * group's members. It stores the reply in the local database and broadcasts the outcome. Both
 * requests send the same IQ query, which differs only in its recipient; the reply is parsed by the
 * IQ provider registered in the constructor. The Smack connection passed in is shared by every
 * request, and the work runs on a new thread for each broadcast received.
 */
package com.obtelor.android.project.readKids.model.group;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.GroupMembersDao;
import com.obtelor.android.project.readKids.db.dao.GroupModelDao;
import com.obtelor.android.project.readKids.db.dao.impl.GroupMembersDaoImpl;
import com.obtelor.android.project.readKids.db.dao.impl.GroupModelDaoImpl;
import com.obtelor.android.project.readKids.db.model.GroupMembers;
import com.obtelor.android.project.readKids.db.model.GroupModel;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.model.groupUI.AC_GroupMembers;
import com.obtelor.android.project.readKids.service.BeanExtention;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;

import de.greenrobot.dao.Property;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组：取自己所在的群（IQ query zhg:xmpp:group 发到 conference.域名）和群成员（同样的IQ发到群JID），
 * 存库后广播结果：群 ")_ %^ AC_GET_GROUPS AA"（int result 1成功 0出错 -1没有群），成员 AC_GroupMembers.AC_GET_MEMBERS（boolean result）
 */
public class GroupServiceBC extends IBroadCastReceiver {
	public static final String AC_GET_GROUPS = "l:D AC_GET_GROUPS *(" + AC_SUFFER;
	public static final String AC_GET_GROUPS_MEMBERS = "l:D AC_GET_GROUPS_MEMBERS *(" + AC_SUFFER;
	private static final String AC_GROUPS_RESULT = ")_ %^ AC_GET_GROUPS AA";
	private static final String NAMESPACE = "zhg:xmpp:group";

	private final Connection connection;

	public GroupServiceBC(Connection connection) {
		this.connection = connection;
		// The provider must be registered before any request is sent. Without it the reply is not
		// parsed into an IQGroup, and request would return null.
		ProviderManager.getInstance().addIQProvider("query", NAMESPACE, new Provider());
	}

	public IntentFilter createIntentFilter() {
		IntentFilter itf = new IntentFilter(AC_GET_GROUPS);
		itf.addAction(AC_GET_GROUPS_MEMBERS);
		return itf;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// request blocks for up to the packet reply timeout, so the work is moved off the thread
		// that delivers broadcasts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent it;
				if (AC_GET_GROUPS.equals(intent.getAction())) {
					it = new Intent(AC_GROUPS_RESULT);
					it.putExtra("result", getGroups());
				} else {
					it = new Intent(AC_GroupMembers.AC_GET_MEMBERS);
					// The sender must put the group JID under the GroupJID column name as the
					// extra key. Any action other than AC_GET_GROUPS is treated as a member
					// request.
					it.putExtra("result", getMembers(intent.getStringExtra(GroupMembersDao.Properties.GroupJID.columnName)));
				}
				context.sendBroadcast(it);
			}
		}).start();
	}

	private int getGroups() {
		IQGroup answer = request("conference." + SharePreferenceParamsManager.getInstance().getServiceDomain());
		// A missing, failed or timed-out reply leaves the stored groups untouched and reports 0.
		if (answer == null) {
			return 0;
		}
		String self = AccountManager.getInstance().getSelfJID();
		GroupModelDao dao = GreenDaoHelper.getInstance().groupDao;
		// The user's old groups are deleted before the new ones are inserted. A successful empty
		// reply therefore clears them and reports -1.
		dao.deleteInTx(GroupModelDaoImpl.query(new Property[] { GroupModelDao.Properties.GroupOwnerJID }, new String[] { self }));
		for (GroupModel g : answer.groups) {
			g.setGroupOwnerJID(self);
		}
		dao.insertInTx(answer.groups);
		return answer.groups.isEmpty() ? -1 : 1;
	}

	private boolean getMembers(String groupJID) {
		IQGroup answer = request(groupJID);
		if (answer == null) {
			return false;
		}
		GroupMembersDao dao = GreenDaoHelper.getInstance().groupMembersDao;
		// The same replace-all rule applies to one group: its stored members are deleted, and the
		// reply's members are inserted with the group's JID.
		dao.deleteInTx(GroupMembersDaoImpl.query(new Property[] { GroupMembersDao.Properties.GroupJID }, new String[] { groupJID }));
		for (GroupMembers m : answer.members) {
			m.setGroupJID(groupJID);
		}
		dao.insertInTx(answer.members);
		return true;
	}

	/** 发请求等应答，出错或超时返回null */
	private IQGroup request(String to) {
		// No packet is sent without a live connection, so callers get the same null as on a
		// timeout.
		if (connection == null || !connection.isConnected()) {
			return null;
		}
		IQGroup iq = new IQGroup();
		iq.setType(IQ.Type.GET);
		iq.setTo(to);
		// The collector is created before sending, so a reply that arrives quickly is not missed.
		// It matches only packets with this IQ's id.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		connection.sendPacket(iq);
		IQ answer = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		// The collector is cancelled whether or not a reply came, so it stops collecting packets.
		collector.cancel();
		LZL.i("group iq to %s: %s", to, answer == null ? null : answer.getType());
		// Only a RESULT of the type produced by the registered provider is accepted. An error IQ
		// gives null.
		return answer instanceof IQGroup && answer.getType() == IQ.Type.RESULT ? (IQGroup) answer : null;
	}

	/** 应答里每个 group / member 子元素的子元素对应实体的字段 */
	static class IQGroup extends IQ {
		final List<GroupModel> groups = new ArrayList<GroupModel>();
		final List<GroupMembers> members = new ArrayList<GroupMembers>();

		@Override
		public String getChildElementXML() {
			// The request body is an empty query element in the group namespace. The recipient
			// decides whether groups or members come back.
			return "<query xmlns=\"" + NAMESPACE + "\"/>";
		}
	}

	static class Provider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			IQGroup iq = new IQGroup();
			int depth = parser.getDepth();
			// The loop ends at the end tag at the starting depth, which is the closing query tag.
			// Deeper end tags are skipped.
			while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if ("group".equals(parser.getName())) {
					iq.groups.add(BeanExtention.fill(parser, new GroupModel()));
				} else {
					iq.members.add(BeanExtention.fill(parser, new GroupMembers()));
				}
			}
			return iq;
		}
	}
}
