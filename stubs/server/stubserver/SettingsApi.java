// Replacement for the maker's servers, written for this project: the settings and registration web API.
// SMS captcha by mobile (not sent: printed to the log and kept for tests), register by mobile with captcha and
// invite code (an existing account), agreement and help pages, password change (the account check and the chat
// login then need the new one), user privacy, chat history from the messages routed by XmppServer, update offer.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

public class SettingsApi {

	private static final List<String> MIMES = List.of("MSG_MIME_TEXT", "MSG_MIME_IMAGE", "MSG_MIME_VIDEO", "MSG_MIME_VOICE",
			"MSG_MIME_FACE", "MSG_MIME_LOCATION");
	private static final SecureRandom random = new SecureRandom();
	/** Mobile number to the last captcha "sent" to it. */
	private static final Map<String, String> captchas = new ConcurrentHashMap<>();
	/** Account to "0" visible / "1" hidden; missing = visible. */
	public static final Map<String, String> privacy = new ConcurrentHashMap<>();
	private static ReplacementServer server;

	/** Test hook: the captcha last sent to this mobile, or null. */
	public static String captcha(String mobile) {
		return captchas.get(mobile);
	}

	/** Test hook: the account check offers an update ("0" none, "1" optional, "2" forced). */
	public static void offerUpdate(String flag, String content) {
		server.seed.config.updateFlag = flag;
		server.seed.config.updateContent = content;
	}

	public static void register(ReplacementServer s) {
		server = s;
		Seed seed = s.seed;
		// Registration adds users while other threads look them up.
		seed.users = new CopyOnWriteArrayList<>(seed.users);
		// Form MobileNum.
		s.http.createContext("/zhg/userManageAction!getCaptchaByMobileNum", ex -> {
			String mobile = ReplacementServer.form(ex).fields.get("MobileNum");
			if (mobile == null || !mobile.matches("0?1\\d{10}")) {
				ReplacementServer.json(ex, false, "手机号不正确", null);
				return;
			}
			String code = String.format("%06d", random.nextInt(1000000));
			captchas.put(mobile, code);
			System.out.println("[stubserver] SMS to " + mobile + ": 验证码 " + code);
			ReplacementServer.json(ex, true, "验证码已发送", null);
		});
		// Form registerInfoJson = {account (mobile), captcha, invitecode, nickname}; the new account is the mobile.
		s.http.createContext("/zhg/userManageAction!registerByMobile", ex -> {
			Map<String, String> info = json(ReplacementServer.form(ex).fields.get("registerInfoJson"));
			String mobile = String.valueOf(info.get("account")), nick = info.get("nickname");
			String error = !String.valueOf(info.get("captcha")).equals(captchas.get(mobile)) ? "验证码错误"
					: seed.user(String.valueOf(info.get("invitecode"))) == null ? "邀请码无效" : seed.user(mobile) != null ? "该手机号已注册" : null;
			if (error != null) {
				ReplacementServer.json(ex, false, error, null);
				return;
			}
			captchas.remove(mobile);
			Seed.User u = new Seed.User();
			u.account = u.mobile = mobile;
			u.pwd = String.format("%06d", random.nextInt(1000000));
			u.name = nick == null || nick.isBlank() ? mobile : nick;
			u.icag = u.icsn = "0";
			u.icantalk = "1";
			seed.users.add(u);
			ReplacementServer.json(ex, true, "注册成功，账号：" + u.account + "，密码：" + u.pwd,
					Map.of("loginUserModel", Map.of("account", u.account, "pwd", u.pwd)));
		});
		s.http.createContext("/zhg/bytalkLoginAction!getAgreement", ex -> page(ex, "用户服务协议", "使用本服务即表示同意遵守学校的使用规定，不发布违法或不良信息。"));
		s.http.createContext("/zhg/bytalkLoginAction!getHelp", ex -> page(ex, "帮助", "注册：输入手机号获取短信验证码，填写老师给的邀请码后提交，记下返回的账号和密码。"));
		// Form jid (local part), newPwd, oldPwd.
		s.http.createContext("/zhg/bytalkLoginAction!updatePassword", ex -> {
			Map<String, String> p = ReplacementServer.form(ex).fields;
			Seed.User u = seed.user(String.valueOf(p.get("jid")));
			String pwd = p.get("newPwd");
			if (u == null || !u.pwd.equals(p.get("oldPwd")))
				ReplacementServer.json(ex, false, "原密码错误", null);
			else if (pwd == null || !pwd.matches("\\S{6,15}"))
				ReplacementServer.json(ex, false, "新密码须为6到15位", null);
			else {
				u.pwd = pwd;
				ReplacementServer.json(ex, true, "密码已修改", null);
			}
		});
		// Form jid (local part).
		s.http.createContext("/zhg/userManageAction!getUserPrivacy", ex -> {
			String jid = String.valueOf(ReplacementServer.form(ex).fields.get("jid"));
			if (seed.user(jid) == null)
				ReplacementServer.json(ex, false, "用户不存在", null);
			else
				ReplacementServer.json(ex, true, "", Map.of("jid", jid, "privacy", privacy.getOrDefault(jid, "0")));
		});
		// Form privacyJson = {jid (local part), privacy "0"/"1"}.
		s.http.createContext("/zhg/userManageAction!updateUserPrivacy", ex -> {
			Map<String, String> p = json(ReplacementServer.form(ex).fields.get("privacyJson"));
			String jid = String.valueOf(p.get("jid")), value = p.get("privacy");
			if (seed.user(jid) == null || !("0".equals(value) || "1".equals(value)))
				ReplacementServer.json(ex, false, "设置失败", null);
			else {
				privacy.put(jid, value);
				ReplacementServer.json(ex, true, "设置成功", null);
			}
		});
		// Form jid (local part), messagetype ("0" all). The single chats the chat server routed for the user, oldest first.
		s.http.createContext("/zhg/messageHistoryAction!getList", ex -> {
			String jid = String.valueOf(ReplacementServer.form(ex).fields.get("jid"));
			if (seed.user(jid) == null) {
				ReplacementServer.json(ex, false, "用户不存在", null);
				return;
			}
			List<Map<String, String>> list = new ArrayList<>();
			for (XmppServer.Routed r : new ArrayList<>(s.xmpp.history(jid + "@" + seed.domain)))
				list.add(history(seed, r));
			ReplacementServer.json(ex, true, "", Map.of("chatMessageData", list));
		});
	}

	private static Map<String, String> history(Seed seed, XmppServer.Routed r) {
		Xml m = r.message(), body = m.child("body"), x = m.child("x"), req = m.child("req");
		String sender = XmppServer.bare(m.attr("from")), receiver = XmppServer.bare(m.attr("to"));
		Map<String, String> d = new LinkedHashMap<>();
		d.put("messagetype", "1");
		d.put("sender", sender);
		d.put("receiver", receiver);
		d.put("receivernickname", name(seed, receiver));
		d.put("groupjid", "");
		d.put("nickname", name(seed, sender));
		d.put("body", body == null ? "" : body.text());
		String mime = text(x, "mime");
		d.put("type", String.valueOf(mime.isEmpty() ? 0 : MIMES.indexOf(mime) < 0 ? 6 : MIMES.indexOf(mime)));
		d.put("latitude", text(x, "latitude"));
		d.put("longitude", text(x, "longitude"));
		d.put("filename", text(x, "remoteFileName"));
		d.put("height", text(x, "resHeight"));
		d.put("length", text(x, "resLength"));
		d.put("width", text(x, "resWidth"));
		String id = text(req, "id");
		d.put("msgid", id.isEmpty() ? String.valueOf(m.attr("id")) : id);
		d.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.time())));
		return d;
	}

	private static String text(Xml parent, String name) {
		Xml x = parent == null ? null : parent.child(name);
		return x == null ? "" : x.text();
	}

	private static String name(Seed seed, String bareJid) {
		Seed.User u = seed.user(bareJid.substring(0, bareJid.indexOf('@')));
		return u == null ? "" : u.name;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> json(String s) {
		Map<String, String> m = s == null ? null : new Gson().fromJson(s, Map.class);
		return m == null ? Map.of() : m;
	}

	private static void page(HttpExchange ex, String title, String text) throws java.io.IOException {
		ReplacementServer.reply(ex, 200, "text/html;charset=UTF-8",
				("<html><head><meta charset='UTF-8'><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>")
						.getBytes(UTF_8));
	}
}
