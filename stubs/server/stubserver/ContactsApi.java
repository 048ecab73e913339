// Replacement for the maker's servers, written for this project: the contacts side. XMPP: the school tree
// (IQ zhg:xmpp:tree, versioned), chat groups and members (IQ zhg:xmpp:group to conference.<domain> or a group
// JID), group chat to the members, avatar publish (IQ zhg:xmpp:avatar), associated-account messages
// (x zhg:xmpp:relmessage). HTTP: contact details, own-info update, associated accounts, group-message shield.
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Registers the contacts-side XMPP handlers and HTTP contexts on one ReplacementServer, whose Seed
 * supplies users, the class tree and chat groups. register must run before sendAssociated or any
 * helper, since they all read the static server it sets. Avatars, associations and shields live
 * only in static in-memory maps shared by all handlers, and name or mobile changes are written
 * into the seed's User objects, so nothing outlasts the process. Each group message goes to the
 * members and then, through sendAssociated, to accounts that associated each receiving member.
 */
public class ContactsApi {

	/** An account associated by another one; group: added by class id (account with the same mobile). */
	record Assoc(String account, boolean group, String groupid) {
	}

	private static ReplacementServer server;
	/** Avatar hash per bare JID. */
	static final Map<String, String> avatars = new ConcurrentHashMap<>();
	/** Owner account to the accounts it associated. */
	static final Map<String, List<Assoc>> assocs = new ConcurrentHashMap<>();
	/** Bare JID to the group JIDs whose messages it shields. */
	static final Map<String, Set<String>> shields = new ConcurrentHashMap<>();
	private static final AtomicInteger ids = new AtomicInteger();

	public static void register(ReplacementServer s) {
		server = s;
		Seed seed = s.seed;
		String conference = "conference." + seed.domain;
		s.xmpp.addIqHandler("zhg:xmpp:tree", (from, st) -> {
			StringBuilder b = new StringBuilder("<query xmlns='zhg:xmpp:tree' version='" + seed.config.treeVersion + "'>");
			// Member node ids are counted from 1000 anew on each request, so they match between
			// requests only while the seed tree stays the same.
			int id = 1000;
			for (Seed.Node n : seed.tree) {
				int level = level(n);
				b.append(node(n.id, n.name, n.parent, true, null, level, "1"));
				for (String m : n.members == null ? List.<String>of() : n.members)
					b.append(node(String.valueOf(id++), seed.user(m).name, n.id, false, m + "@" + seed.domain, level + 1, seed.user(m).icantalk));
			}
			return XmppServer.reply(st, "result", b.append("</query>").toString());
		});
		s.xmpp.addIqHandler("zhg:xmpp:group", (from, st) -> {
			String to = st.attr("to"), me = account(from);
			StringBuilder b = new StringBuilder("<query xmlns='zhg:xmpp:group'>");
			if (to != null && to.contains("@")) {
				Seed.Group g = group(to);
				if (g == null || !g.members.contains(me))
					return XmppServer.reply(st, "error", XmppServer.error("item-not-found"));
				for (String m : g.members)
					b.append("<member>").append(el("groupMembJID", m + "@" + seed.domain)).append(el("groupMembName", seed.user(m).name)).append("</member>");
			} else
				for (Seed.Group g : seed.groups)
					if (g.members.contains(me))
						b.append("<group>").append(el("groupJID", g.id + "@" + conference)).append(el("groupName", g.name)).append("</group>");
			return XmppServer.reply(st, "result", b.append("</query>").toString());
		});
		// Group chat: to each member but the sender, from room/<sender account>; members shielding the group get nothing.
		s.xmpp.addMessageHandler(conference, (from, st) -> {
			Seed.Group g = group(st.attr("to"));
			String me = account(from), room = XmppServer.bare(st.attr("to"));
			if (g == null || !g.members.contains(me))
				return "error".equals(st.attr("type")) ? null : XmppServer.reply(st, "error", XmppServer.error("forbidden"));
			Xml body = st.child("body"), x = st.child("x"), mime = x == null ? null : x.child("mime");
			st.attrs.put("from", room + "/" + me);
			for (String m : g.members) {
				String jid = m + "@" + seed.domain;
				if (m.equals(me) || shields.getOrDefault(jid, Set.of()).contains(room))
					continue;
				st.attrs.put("to", jid);
				s.xmpp.sendTo(jid, st.toString());
				sendAssociated(m, me, g.id, g.name, mime == null ? "MSG_MIME_TEXT" : mime.text(), body == null ? "" : body.text());
			}
			return null;
		});
		s.xmpp.addIqHandler("zhg:xmpp:avatar", (from, st) -> {
			Xml q = st.child("query"), jid = q.child("jid"), hash = q.child("hash");
			if (jid == null || hash == null || hash.text().isBlank() || !jid.text().equals(XmppServer.bare(from)))
				return XmppServer.reply(st, "error", XmppServer.error("not-allowed"));
			avatars.put(jid.text(), hash.text());
			return XmppServer.reply(st, "result", "");
		});

		// Form jid, loginJid (local parts); the profile as titled fields.
		s.http.createContext("/zhg/bytalkLoginAction!getUserInfoByJidEx", ex -> {
			Seed.User u = seed.user(String.valueOf(ReplacementServer.form(ex).fields.get("jid")));
			if (u == null) {
				ReplacementServer.json(ex, false, "用户不存在", null);
				return;
			}
			List<Map<String, String>> fields = new ArrayList<>();
			fields.add(field("姓名", "name", u.name, "10"));
			fields.add(field("手机", "mobile", u.mobile, "11"));
			Seed.Node n = classOf(u.account);
			fields.add(field("班级", "class", n == null ? "" : n.name, ""));
			ReplacementServer.json(ex, true, "", Map.of("userFieldList", fields));
		});
		// Form updateInfoJson = {"account": login name, "<fieldName>": value}; name and mobile can change.
		s.http.createContext("/zhg/userManageAction!updateInfoFromMobile", ex -> {
			Map<String, String> info = json(ReplacementServer.form(ex).fields.get("updateInfoJson"));
			Seed.User u = info == null ? null : seed.user(String.valueOf(info.remove("account")));
			String error = u == null ? "用户不存在" : info.isEmpty() ? "没有要修改的内容" : null;
			for (Map.Entry<String, String> e : info == null || u == null ? Set.<Map.Entry<String, String>>of() : info.entrySet()) {
				if (e.getValue() == null || e.getValue().isBlank())
					error = "内容不能为空";
				else if (!e.getKey().equals("name") && !e.getKey().equals("mobile"))
					error = "该项不能修改";
			}
			if (error == null) {
				info.computeIfPresent("name", (k, v) -> u.name = v);
				info.computeIfPresent("mobile", (k, v) -> u.mobile = v);
			}
			ReplacementServer.json(ex, error == null, error == null ? "" : error, null);
		});

		// groupMsgSettingJson = {"jid"}: the user's shielded groups; with chatgroupjid and shieldgroupmsg "1"/"0": sets one.
		s.http.createContext("/zhg/userManageAction!getGroupMsgSetting", ex -> {
			Map<String, String> p = json(ReplacementServer.form(ex).fields.get("groupMsgSettingJson"));
			List<Map<String, String>> l = new ArrayList<>();
			for (String g : p == null ? Set.<String>of() : shields.getOrDefault(p.get("jid"), Set.of()))
				l.add(Map.of("chatgroupjid", g, "shieldgroupmsg", "1"));
			ReplacementServer.json(ex, p != null, p == null ? "参数错误" : "", l);
		});
		s.http.createContext("/zhg/userManageAction!updateGroupMsgSetting", ex -> {
			Map<String, String> p = json(ReplacementServer.form(ex).fields.get("groupMsgSettingJson"));
			Seed.Group g = p == null ? null : group(String.valueOf(p.get("chatgroupjid")));
			String jid = p == null ? "" : String.valueOf(p.get("jid"));
			// Only a member may shield a group, and membership is checked on the local part of
			// jid. The shield set is keyed by jid exactly as sent, while group chat looks it up as
			// member@domain, so a shield takes effect only when jid is a bare JID.
			if (g == null || !g.members.contains(jid.replaceAll("@.*", ""))) {
				ReplacementServer.json(ex, false, "群组不存在", null);
				return;
			}
			Set<String> set = shields.computeIfAbsent(jid, k -> ConcurrentHashMap.newKeySet());
			if ("1".equals(p.get("shieldgroupmsg")))
				set.add(XmppServer.bare(p.get("chatgroupjid")));
			else
				set.remove(XmppServer.bare(p.get("chatgroupjid")));
			ReplacementServer.json(ex, true, "", null);
		});

		// Associated accounts; every jid is a local part. getAccountList: loginJid, isGroup.
		s.http.createContext("/zhg/associateAccountAction!getAccountList", ex -> {
			Map<String, String> p = ReplacementServer.form(ex).fields;
			List<Map<String, String>> l = new ArrayList<>();
			for (Assoc a : assocs.getOrDefault(p.get("loginJid"), List.of()))
				if (a.group() == Boolean.parseBoolean(p.get("isGroup"))) {
					Seed.User u = seed.user(a.account());
					Seed.Node n = node(a.groupid());
					Map<String, String> m = new LinkedHashMap<>();
					m.put("loginname", u.account);
					m.put("loginpwd", u.pwd);
					m.put("jid", u.account);
					m.put("nickname", u.name);
					m.put("groupname", n == null ? "" : n.name);
					m.put("groupid", a.groupid());
					l.add(m);
				}
			ReplacementServer.json(ex, true, "", Map.of("accountList", l));
		});
		// loginJid and either loginname + loginPwd (an account) or groupId (a class: the account there with the same mobile).
		s.http.createContext("/zhg/associateAccountAction!addAccount", ex -> {
			Map<String, String> p = ReplacementServer.form(ex).fields;
			Seed.User me = seed.user(String.valueOf(p.get("loginJid"))), u = null;
			String groupId = p.getOrDefault("groupId", "").trim(), error;
			if (me == null)
				error = "用户不存在";
			else if (!groupId.isEmpty()) {
				Seed.Node n = node(groupId);
				for (String m : n == null || n.members == null ? List.<String>of() : n.members)
					if (!m.equals(me.account) && seed.user(m).mobile.equals(me.mobile))
						u = seed.user(m);
				error = n == null ? "群组不存在" : u == null ? "该群组里没有您的账号" : null;
			} else {
				u = seed.user(p.getOrDefault("loginname", "").trim());
				error = u == null || !u.pwd.equals(p.get("loginPwd")) ? "账号或密码错误" : u == me ? "不能关联自己" : null;
			}
			List<Assoc> l = me == null ? null : assocs.computeIfAbsent(me.account, k -> new CopyOnWriteArrayList<>());
			for (Assoc a : error == null ? l : List.<Assoc>of())
				if (a.account().equals(u.account))
					error = "已经关联过了";
			if (error == null) {
				Seed.Node n = groupId.isEmpty() ? classOf(u.account) : node(groupId);
				l.add(new Assoc(u.account, !groupId.isEmpty(), n == null ? "" : n.id));
			}
			ReplacementServer.json(ex, error == null, error == null ? "" : error, null);
		});
		s.http.createContext("/zhg/associateAccountAction!deleteAccount", ex -> {
			Map<String, String> p = ReplacementServer.form(ex).fields;
			boolean ok = assocs.getOrDefault(p.get("loginJid"), List.of()).removeIf(a -> a.account().equals(p.get("deleteJid")));
			ReplacementServer.json(ex, ok, ok ? "" : "没有这个关联", null);
		});
	}

	/**
	 * Tells every account that associated this one about a message for it: a message from the server with
	 * x zhg:xmpp:relmessage (sender's name, mime, the account, group id and name) and the req extension.
	 * Returns how many were sent out now (the others are kept offline).
	 */
	public static int sendAssociated(String account, String sender, String groupid, String groupname, String mime, String body) {
		String domain = server.seed.domain, time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		int n = 0;
		for (Map.Entry<String, List<Assoc>> e : assocs.entrySet())
			for (Assoc a : e.getValue())
				if (a.account().equals(account)) {
					String id = "rel" + ids.incrementAndGet(), to = e.getKey() + "@" + domain;
					String m = "<message from='" + domain + "' to='" + to + "' id='" + id + "'>" + el("body", body) + "<x xmlns='zhg:xmpp:relmessage'>"
							+ el("nickname", server.seed.user(sender).name) + el("mime", mime) + el("fromJid", account) + el("groupid", groupid)
							+ el("groupname", groupname) + "</x><req xmlns='zhg:xmpp:req'>" + el("id", id) + el("timestamp", time) + "</req></message>";
					if (server.xmpp.sendTo(to, m))
						n++;
				}
		return n;
	}

	private static String node(String id, String name, String parent, boolean isParent, String jid, int level, String icantalk) {
		return "<node>" + el("nodeid", id) + el("nodename", name) + el("parentnodeid", parent) + el("isparent", String.valueOf(isParent))
				+ (jid == null ? "" : el("bytalkjid", jid)) + el("level", String.valueOf(level)) + el("treeName", server.seed.tree.get(0).name)
				+ el("icantalk", icantalk) + "</node>";
	}

	private static int level(Seed.Node n) {
		Seed.Node p = node(n.parent);
		return p == null ? 0 : level(p) + 1;
	}

	private static Seed.Node node(String id) {
		for (Seed.Node n : server.seed.tree)
			if (n.id.equals(id))
				return n;
		return null;
	}

	/** The first class (tree node) the account is in. */
	private static Seed.Node classOf(String account) {
		for (Seed.Node n : server.seed.tree)
			if (n.members != null && n.members.contains(account))
				return n;
		return null;
	}

	private static Seed.Group group(String jid) {
		for (Seed.Group g : server.seed.groups)
			if (XmppServer.bare(jid).equals(g.id + "@conference." + server.seed.domain))
				return g;
		return null;
	}

	private static String account(String jid) {
		return jid.substring(0, jid.indexOf('@'));
	}

	private static Map<String, String> field(String title, String name, String value, String maxlength) {
		return Map.of("title", title, "fieldName", name, "fieldValue", value, "maxlength", maxlength);
	}

	private static Map<String, String> json(String s) {
		try {
			return new Gson().fromJson(s, new TypeToken<Map<String, String>>() {}.getType());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String el(String name, String value) {
		return "<" + name + ">" + Xml.esc(value) + "</" + name + ">";
	}
}
