// Replacement for the maker's notice and vote web API, written for this project: notices sent over HTTP and
// delivered over XMPP (extension notice/zhg:xmpp:notice plus req/zhg:xmpp:req), read and reply receipts sent
// back to the sender, attachments through /zhg/file/, office notices (zhgwebnotice/net.zhihuiguan.webnotice)
// with their page, reply, vote and resource URLs, and the votes of the vote SDK.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;

public class NoticeApi {

	record Vote(String id, String title, String nickname, String createtime, List<String> options, Map<String, Integer> ballots) {
	}

	private static final String[] MIMES = { "MSG_MIME_TEXT", "MSG_MIME_IMAGE", "MSG_MIME_VEDEO", "MSG_MIME_VOICE" };
	private static final AtomicInteger ids = new AtomicInteger();
	/** Sent notices: msgid to the sender's bare JID. */
	private static final Map<String, String> senders = new ConcurrentHashMap<>();
	/** Office notices: id to the published fields. */
	private static final Map<String, Map<String, String>> offices = new ConcurrentHashMap<>();
	/** What users did with office notices, per id: "reply:<user>", "vote:<user>:<option>". */
	public static final Map<String, List<String>> officeActions = new ConcurrentHashMap<>();
	private static final List<Vote> votes = new CopyOnWriteArrayList<>();

	public static void register(ReplacementServer server) {
		// Form: sender (JID), nickname, items (user names, comma-separated), body, type (0 text, 1 image, 2 video,
		// 3 voice), filename (stored upload), length (seconds).
		server.http.createContext("/zhg/sendMessageAction", ex -> {
			Map<String, String> p = ReplacementServer.form(ex).fields;
			String sender = p.get("sender"), items = p.get("items"), body = p.get("body");
			if (sender == null || items == null || items.isEmpty() || body == null) {
				ReplacementServer.json(ex, false, "参数错误", null);
				return;
			}
			String id = "n" + ids.incrementAndGet(), time = now();
			senders.put(id, XmppServer.bare(sender));
			StringBuilder n = new StringBuilder("<notice xmlns='zhg:xmpp:notice'>");
			el(n, "fromJID", XmppServer.bare(sender));
			el(n, "fromNickName", p.get("nickname"));
			el(n, "mimeType", MIMES[Integer.parseInt(p.getOrDefault("type", "0"))]);
			el(n, "resPath", p.get("filename"));
			el(n, "resDuration", p.get("length"));
			n.append("</notice>").append(req(id, time));
			for (String user : items.split(",")) {
				String to = user + "@" + server.seed.domain;
				if (!user.isEmpty() && !to.equals(XmppServer.bare(sender)))
					server.xmpp.sendTo(to, "<message to='" + to + "' from='" + Xml.esc(XmppServer.bare(sender)) + "'><body>" + Xml.esc(body)
							+ "</body>" + n + "</message>");
			}
			ReplacementServer.json(ex, true, "", Map.of("msgid", id, "sendertime", time));
		});
		// Form: msgid, jid (the reader); reply also replymode ("0" yes, "1" no, "2" other) and content.
		server.http.createContext("/zhg/noticeReadAction", ex -> receipt(server, ex, false));
		server.http.createContext("/zhg/noticeReplyAction", ex -> receipt(server, ex, true));

		server.http.createContext("/zhg/publishOfficeNoticeAction", ex -> ReplacementServer.json(ex, true, "",
				Map.of("id", publishOffice(server, ReplacementServer.form(ex).fields))));
		// GET page?id=, reply?id=&user=, vote?id=&opt=&user=, res/<id>.txt
		server.http.createContext("/zhg/officeNotice/", ex -> {
			Map<String, String> p = ReplacementServer.form(ex).fields;
			String path = ex.getRequestURI().getPath(), action = path.substring("/zhg/officeNotice/".length());
			Map<String, String> o = offices.get(action.startsWith("res/") ? action.substring(4).replace(".txt", "") : p.getOrDefault("id", ""));
			if (o == null) {
				ReplacementServer.reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
			String text = "OK";
			if (action.equals("page"))
				text = "<html><head><meta charset='utf-8'></head><body><h3>" + Xml.esc(o.get("title")) + "</h3><p>" + Xml.esc(o.get("body"))
						+ "</p></body></html>";
			else if (action.startsWith("res/"))
				text = o.get("body");
			else
				officeActions.computeIfAbsent(p.get("id"), k -> new CopyOnWriteArrayList<>())
						.add(action + ":" + p.get("user") + (action.equals("vote") ? ":" + p.get("opt") : ""));
			ReplacementServer.reply(ex, 200, action.equals("page") ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8", text.getBytes(UTF_8));
		});

		// Vote SDK. Form: jid; create also nickname, title, options (one a line); vote also voteid, option (index).
		server.http.createContext("/zhg/createVoteAction", ex -> {
			Map<String, String> p = ReplacementServer.form(ex).fields;
			List<String> options = new ArrayList<>();
			for (String o : p.getOrDefault("options", "").split("\n"))
				if (!o.isBlank())
					options.add(o.trim());
			if (p.getOrDefault("title", "").isBlank() || options.size() < 2) {
				ReplacementServer.json(ex, false, "参数错误", null);
				return;
			}
			votes.add(0, new Vote("v" + ids.incrementAndGet(), p.get("title"), p.getOrDefault("nickname", ""), now(), options,
					new ConcurrentHashMap<>()));
			ReplacementServer.json(ex, true, "", null);
		});
		server.http.createContext("/zhg/voteListAction", ex -> {
			String user = name(ReplacementServer.form(ex).fields.get("jid"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Vote v : votes) {
				List<Map<String, Object>> options = new ArrayList<>();
				for (int i = 0; i < v.options().size(); i++)
					options.add(Map.of("text", v.options().get(i), "count", Collections.frequency(v.ballots().values(), i)));
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", v.id());
				m.put("title", v.title());
				m.put("nickname", v.nickname());
				m.put("createtime", v.createtime());
				m.put("voted", v.ballots().getOrDefault(user, -1));
				m.put("options", options);
				list.add(m);
			}
			ReplacementServer.json(ex, true, "", list);
		});
		server.http.createContext("/zhg/voteAction", ex -> {
			Map<String, String> p = ReplacementServer.form(ex).fields;
			for (Vote v : votes) {
				int opt = v.id().equals(p.get("voteid")) ? Integer.parseInt(p.getOrDefault("option", "-1")) : -1;
				if (opt >= 0 && opt < v.options().size() && v.ballots().putIfAbsent(name(p.get("jid")), opt) == null) {
					ReplacementServer.json(ex, true, "", null);
					return;
				}
			}
			ReplacementServer.json(ex, false, "投票失败", null);
		});
	}

	/**
	 * The school office publishes an office notice to users (items: names, comma-separated; empty or absent: every
	 * user). Fields: title, body, msgtype (default NORMAL; NEED_REPLY, VOTE, RESOURCE and their combinations),
	 * nickname (default the office), options (vote texts, comma-separated), canshare ("shared"). Returns its id.
	 */
	public static String publishOffice(ReplacementServer server, Map<String, String> p) {
		String id = "o" + ids.incrementAndGet(), time = now(), type = p.getOrDefault("msgtype", "NORMAL"), base = server.webUrl() + "officeNotice/";
		offices.put(id, new HashMap<>(p));
		List<String> users = new ArrayList<>();
		if (p.getOrDefault("items", "").isEmpty())
			server.seed.users.forEach(u -> users.add(u.account));
		else
			Collections.addAll(users, p.get("items").split(","));
		for (String user : users) {
			String to = user + "@" + server.seed.domain;
			StringBuilder x = new StringBuilder("<zhgwebnotice xmlns='net.zhihuiguan.webnotice'>");
			el(x, "nickname", p.getOrDefault("nickname", "学校办公室"));
			el(x, "msgtype", type);
			el(x, "title", p.get("title"));
			el(x, "noticeurl", base + "page?id=" + id);
			el(x, "replyurl", type.contains("NEED_REPLY") ? base + "reply?id=" + id + "&user=" + user : null);
			el(x, "resourceurl", type.contains("RESOURCE") ? base + "res/" + id + ".txt" : null);
			el(x, "canshare", p.get("canshare"));
			String[] options = type.contains("VOTE") ? p.getOrDefault("options", "").split(",") : new String[0];
			for (int i = 0; i < options.length; i++) {
				x.append("<option>");
				el(x, "opttext", options[i]);
				el(x, "opturl", base + "vote?id=" + id + "&opt=" + i + "&user=" + user);
				x.append("</option>");
			}
			x.append("</zhgwebnotice>").append(req(id, time));
			server.xmpp.sendTo(to, "<message to='" + to + "' from='" + server.seed.domain + "'><body>" + Xml.esc(p.get("body")) + "</body>" + x
					+ "</message>");
		}
		return id;
	}

	/** Tells the sender of a notice that a recipient read or replied to it. */
	private static void receipt(ReplacementServer server, HttpExchange ex, boolean reply) throws java.io.IOException {
		Map<String, String> p = ReplacementServer.form(ex).fields;
		String sender = senders.get(p.getOrDefault("msgid", "")), time = now();
		if (sender == null || p.get("jid") == null) {
			ReplacementServer.json(ex, false, "通知不存在", null);
			return;
		}
		StringBuilder n = new StringBuilder("<notice xmlns='zhg:xmpp:notice'>");
		el(n, "receipt", reply ? "reply" : "read");
		el(n, "toJID", name(p.get("jid")));
		if (reply) {
			el(n, "isReply", "true");
			el(n, "replyMode", p.get("replymode"));
			el(n, "replyTime", time);
			el(n, "replyContent", p.get("content"));
		} else {
			el(n, "isRead", "true");
			el(n, "readTime", time);
		}
		n.append("</notice>").append(req(p.get("msgid"), time));
		server.xmpp.sendTo(sender, "<message to='" + Xml.esc(sender) + "' from='" + server.seed.domain + "'>" + n + "</message>");
		ReplacementServer.json(ex, true, "", null);
	}

	private static void el(StringBuilder b, String name, String value) {
		if (value != null && !value.isEmpty())
			b.append('<').append(name).append('>').append(Xml.esc(value)).append("</").append(name).append('>');
	}

	private static String req(String id, String time) {
		return "<req xmlns='zhg:xmpp:req'><id>" + id + "</id><timestamp>" + time + "</timestamp></req>";
	}

	private static String name(String jid) {
		return jid == null ? "" : jid.split("@")[0];
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
