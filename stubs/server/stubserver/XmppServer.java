// Replacement for the maker's chat server, written for this project: a small XMPP server for the
// Smack 3.2.1 client (plain stream, SASL PLAIN, bind, session, roster, presence passed on to the other users
// online (one school: everyone shares the tree) and theirs given to a user coming online, message routing,
// offline storage, stream error "conflict" on a second login), with hooks for the app's own packets.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class XmppServer {

	/** Gets the sender's full JID and the stanza ("from" already set); returns the reply stanza for the sender, or null. */
	public interface Handler {
		String handle(String from, Xml stanza) throws Exception;
	}

	public interface IqHandler extends Handler {
	}

	/** A chat message routed between users, kept for both of them. */
	public record Routed(long time, Xml message) {
	}

	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl", BIND = "urn:ietf:params:xml:ns:xmpp-bind";

	public final int port;
	private final Seed seed;
	private final ServerSocket socket;
	private final XMLInputFactory factory = XMLInputFactory.newFactory();
	private final AtomicInteger ids = new AtomicInteger();
	/** Bound session per bare JID: one login per account. */
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Map<String, Handler> iqHandlers = new ConcurrentHashMap<>(), messageHandlers = new ConcurrentHashMap<>(),
			presenceHandlers = new ConcurrentHashMap<>();
	/** Stanzas kept for users not available; guarded by itself. */
	private final Map<String, List<String>> offline = new HashMap<>();
	private final Map<String, List<Routed>> history = new ConcurrentHashMap<>();

	XmppServer(Seed seed, int port) throws IOException {
		this.seed = seed;
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.port = socket.getLocalPort();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		daemon(() -> {
			try {
				while (true) {
					Socket s = socket.accept();
					daemon(() -> new Session(s).run());
				}
			} catch (IOException e) {
				// closed
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stubserver-xmpp");
		t.setDaemon(true);
		t.start();
	}

	/** IQ get/set whose child element has this namespace, from any logged-in user to any address but a user's full JID. */
	public void addIqHandler(String namespace, IqHandler h) {
		iqHandlers.put(namespace, h);
	}

	/** Messages addressed to a service domain (e.g. "prebro.zhg.local") or a JID in it. */
	public void addMessageHandler(String domain, Handler h) {
		messageHandlers.put(domain, h);
	}

	/** Presence addressed to a service domain or a JID in it. */
	public void addPresenceHandler(String domain, Handler h) {
		presenceHandlers.put(domain, h);
	}

	/** Sends a stanza to a user; a message for a user not available is kept until the next login. Returns whether it went out now. */
	public boolean sendTo(String jid, String stanza) {
		synchronized (offline) {
			boolean message = stanza.startsWith("<message");
			if (deliver(jid, stanza, message))
				return true;
			if (message)
				offline.computeIfAbsent(bare(jid), k -> new ArrayList<>()).add(stanza);
			return false;
		}
	}

	/** Full JIDs of the logged-in users. */
	public List<String> online() {
		List<String> l = new ArrayList<>();
		sessions.values().forEach(s -> l.add(s.jid));
		return l;
	}

	/** 断开这个用户的连接，像网络断了一样 */
	public void drop(String jid) {
		Session s = sessions.get(bare(jid));
		if (s != null)
			s.close();
	}

	/** Chat messages routed to or from this user (bare JID), oldest first; not the read receipts. */
	public List<Routed> history(String bareJid) {
		return history.getOrDefault(bareJid, List.of());
	}

	void close() throws IOException {
		socket.close();
		sessions.values().forEach(Session::close);
	}

	/** A reply to a stanza: same element name and id, addressed back to its sender. */
	public static String reply(Xml st, String type, String inner) {
		return "<" + st.name + " type='" + type + "'" + (st.attr("id") == null ? "" : " id='" + Xml.esc(st.attr("id")) + "'")
				+ (st.attr("to") == null ? "" : " from='" + Xml.esc(st.attr("to")) + "'") + " to='" + Xml.esc(st.attr("from")) + "'>" + inner + "</"
				+ st.name + ">";
	}

	public static String error(String condition) {
		return "<error type='cancel'><" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>";
	}

	static String bare(String jid) {
		int i = jid.indexOf('/');
		return i < 0 ? jid : jid.substring(0, i);
	}

	static String domain(String jid) {
		String b = bare(jid);
		return b.substring(b.indexOf('@') + 1);
	}

	private boolean isUser(String jid) {
		String b = bare(jid);
		return b.indexOf('@') > 0 && domain(b).equals(seed.domain) && seed.user(b.substring(0, b.indexOf('@'))) != null;
	}

	/** Sends to the user's session; messages only once it is available, other stanzas to a matching full JID. */
	private boolean deliver(String jid, String stanza, boolean message) {
		Session s = sessions.get(bare(jid));
		if (s == null || (message ? !s.available : jid.contains("/") && !jid.equals(s.jid)))
			return false;
		s.send(stanza);
		return true;
	}

	private class Session {
		final Socket s;
		Writer out;
		volatile String user, jid;
		volatile boolean available;
		/** The user's last broadcast presence. */
		String presence;

		Session(Socket s) {
			this.s = s;
		}

		void run() {
			try {
				out = new OutputStreamWriter(s.getOutputStream(), UTF_8);
				XMLStreamReader r = factory.createXMLStreamReader(s.getInputStream(), "UTF-8");
				while (r.hasNext()) {
					int ev = r.next();
					if (ev == XMLStreamConstants.END_ELEMENT)
						break; // </stream:stream>: stanzas are read whole, so only the stream ends here
					if (ev != XMLStreamConstants.START_ELEMENT)
						continue;
					if (r.getLocalName().equals("stream"))
						open();
					else
						handle(Xml.read(r));
				}
				send("</stream:stream>");
			} catch (Exception e) {
				// connection closed or broken stream
			}
			close();
		}

		void open() {
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='"
					+ seed.domain + "' id='s" + ids.incrementAndGet() + "' version='1.0'><stream:features>"
					+ (user == null ? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
							: "<bind xmlns='" + BIND + "'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
					+ "</stream:features>");
		}

		void handle(Xml x) {
			if (user == null) {
				if (!x.name.equals("auth")) {
					send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
					close();
					return;
				}
				String[] a; // authzid, authcid, password
				try {
					a = new String(Base64.getMimeDecoder().decode(x.text().trim()), UTF_8).split("\0", -1);
				} catch (IllegalArgumentException e) {
					a = new String[0];
				}
				Seed.User u = a.length == 3 ? seed.user(a[1]) : null;
				if (u != null && u.pwd.equals(a[2])) {
					user = u.account;
					send("<success xmlns='" + SASL + "'/>");
				} else
					send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
				return;
			}
			if (x.name.equals("iq"))
				iq(x);
			else if (jid != null && x.name.equals("message"))
				message(x);
			else if (jid != null && x.name.equals("presence"))
				presence(x);
		}

		void iq(Xml x) {
			Xml q = x.child(null);
			String type = x.attr("type"), to = x.attr("to");
			if (q != null && q.ns.equals(BIND)) {
				Xml res = q.child("resource");
				jid = user + "@" + seed.domain + "/" + (res == null || res.text().isBlank() ? "r" + ids.incrementAndGet() : res.text().trim());
				Session old = sessions.put(bare(jid), this);
				if (old != null && old != this)
					old.kick();
				x.attrs.put("from", jid);
				send(reply(x, "result", "<bind xmlns='" + BIND + "'><jid>" + Xml.esc(jid) + "</jid></bind>"));
				return;
			}
			if (jid == null)
				return;
			x.attrs.put("from", jid);
			boolean ask = "get".equals(type) || "set".equals(type);
			if (to != null && to.contains("/") && isUser(to)) {
				if (!deliver(to, x.toString(), false) && ask)
					send(reply(x, "error", error("service-unavailable")));
				return;
			}
			if (!ask)
				return;
			Handler h = q == null ? null : iqHandlers.get(q.ns);
			if (h != null)
				call(h, x);
			else if (q != null && (q.ns.equals("urn:ietf:params:xml:ns:xmpp-session") || q.ns.equals("urn:xmpp:ping")))
				send(reply(x, "result", ""));
			else if (q != null && q.ns.equals("jabber:iq:roster") && type.equals("get"))
				send(reply(x, "result", "<query xmlns='jabber:iq:roster'/>"));
			else
				send(reply(x, "error", error("service-unavailable")));
		}

		void message(Xml x) {
			String to = x.attr("to");
			if (to == null)
				return;
			x.attrs.put("from", jid);
			Handler h = messageHandlers.get(domain(to));
			if (h != null) {
				call(h, x);
				return;
			}
			if (!isUser(to)) {
				if (!"error".equals(x.attr("type")))
					send(reply(x, "error", error("service-unavailable")));
				return;
			}
			long now = System.currentTimeMillis();
			Routed r = new Routed(now, x);
			Xml ext = x.child("x"), mime = ext == null ? null : ext.child("mime");
			if (mime == null || !mime.text().equals("MSG_MIME_READ")) // a read receipt is no chat message
				for (String b : new String[] { bare(jid), bare(to) })
					history.computeIfAbsent(b, k -> Collections.synchronizedList(new ArrayList<>())).add(r);
			synchronized (offline) {
				if (!deliver(to, x.toString(), true)) {
					Xml delay = new Xml("delay", "urn:xmpp:delay");
					delay.attrs.put("from", seed.domain);
					delay.attrs.put("stamp", Instant.ofEpochMilli(now).toString());
					x.kids.add(delay);
					offline.computeIfAbsent(bare(to), k -> new ArrayList<>()).add(x.toString());
				}
			}
		}

		void presence(Xml x) {
			String to = x.attr("to"), type = x.attr("type");
			x.attrs.put("from", jid);
			if (to == null) {
				if (type != null && !type.equals("unavailable"))
					return;
				synchronized (offline) {
					boolean was = available;
					available = type == null;
					presence = x.toString();
					for (Session o : sessions.values())
						if (o != this && o.available) {
							o.send(presence);
							if (available && !was)
								send(o.presence);
						}
					List<String> q = available && !was ? offline.remove(bare(jid)) : null;
					if (q != null)
						q.forEach(this::send);
				}
				return;
			}
			Handler h = presenceHandlers.get(domain(to));
			if (h != null)
				call(h, x);
			else if (isUser(to))
				deliver(to, x.toString(), false);
		}

		void call(Handler h, Xml x) {
			String r;
			try {
				r = h.handle(jid, x);
			} catch (Exception e) {
				e.printStackTrace();
				r = reply(x, "error", error("internal-server-error"));
			}
			if (r != null)
				send(r);
		}

		void kick() {
			send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
			try {
				s.shutdownOutput(); // the client reads the error, then closes
			} catch (IOException e) {
				close();
			}
		}

		void send(String stanza) {
			try {
				synchronized (this) {
					out.write(stanza);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			if (jid != null)
				sessions.remove(bare(jid), this);
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
