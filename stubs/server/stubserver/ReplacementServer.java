// Replacement for the maker's servers, written for this project: one program on 127.0.0.1 with the
// web API (HTTP, under /zhg/) and the chat server (XMPP), working on the seed data of seed.json.
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReplacementServer {

	private static ReplacementServer instance;

	public final HttpServer http;
	public final XmppServer xmpp;
	public final Seed seed;
	/** Stored uploads: chat and notice files here, avatars in avatar/. */
	private final File files;
	private final Thread keeper;

	private ReplacementServer() throws IOException {
		seed = Seed.load();
		files = Files.createTempDirectory("stubserver").toFile();
		new File(files, "avatar").mkdir();
		xmpp = new XmppServer(seed, Integer.getInteger("stub.xmpp.port", 15222));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("stub.http.port", 18080)), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/zhg/file/", ex -> files(ex, files));
		http.createContext("/zhg/avatar/", ex -> files(ex, new File(files, "avatar")));
		http.start();
		// Lives as long as the server. A server started from another class loader (another Robolectric
		// sandbox) holds the ports: start() finds it by this thread's name and interrupts it to stop it.
		keeper = new Thread(() -> {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				http.stop(0);
				try {
					xmpp.close();
				} catch (IOException e1) {
					// closed
				}
			}
		}, "stubserver");
		keeper.setDaemon(true);
		keeper.start();
	}

	public static synchronized ReplacementServer start() {
		// also when a start() in another sandbox has stopped this one
		if (instance == null || !instance.keeper.isAlive()) {
			try {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t.getName().equals("stubserver")) {
						t.interrupt();
						t.join();
					}
				}
				instance = new ReplacementServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			LoginApi.register(instance);
			PcsApi.register(instance);
			ContactsApi.register(instance);
			TrendsApi.register(instance);
			NoticeApi.register(instance);
			SettingsApi.register(instance);
		}
		return instance;
	}

	public static void main(String[] args) throws InterruptedException {
		ReplacementServer s = start();
		System.out.println("web " + s.webUrl() + "  xmpp 127.0.0.1:" + s.xmpp.port + "  domain " + s.seed.domain);
		s.keeper.join();
	}

	public String webUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/zhg/";
	}

	public String fileUrl(String name) {
		return webUrl() + "file/" + name;
	}

	/** POST (multipart) stores the file parts; GET answers the stored file named by the last path segment. */
	private static void files(HttpExchange ex, File dir) throws IOException {
		if (ex.getRequestMethod().equals("POST")) {
			Form f = form(ex);
			// Chat and notice uploads (UploadAsyncTask) send the remote name in "filename", the file in
			// part "big" and the thumbnail in "small", kept as <remote>.png. Without a remote name (the
			// avatar upload) each part keeps its file name.
			String remote = f.fields.get("filename");
			for (String part : f.files.keySet()) {
				String name = remote == null ? f.fileNames.get(part) : part.equals("small") ? remote + ".png" : remote;
				Files.write(new File(dir, new File(name).getName()).toPath(), f.files.get(part));
			}
			json(ex, Map.of("result", f.files.isEmpty() ? "FAIL" : "OK"));
		} else {
			File file = new File(dir, new File(ex.getRequestURI().getPath()).getName());
			if (file.isFile())
				reply(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			else
				reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** Request parameters: query string, url-encoded body, or multipart parts. */
	public static class Form {
		public final Map<String, String> fields = new HashMap<>();
		/** Multipart file parts: part name to file name and to content. */
		public final Map<String, String> fileNames = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
	}

	public static Form form(HttpExchange ex) throws IOException {
		Form f = new Form();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		decode(f, ex.getRequestURI().getRawQuery());
		if (type == null || !type.startsWith("multipart/")) {
			decode(f, new String(body, UTF_8));
			return f;
		}
		String b = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), s = new String(body, ISO_8859_1);
		for (int i = s.indexOf(b); i >= 0;) {
			int h = s.indexOf("\r\n\r\n", i), end = h < 0 ? -1 : s.indexOf("\r\n" + b, h);
			if (end < 0)
				break;
			String head = s.substring(i, h), name = disposition(head, "name"), file = disposition(head, "filename");
			byte[] data = s.substring(h + 4, end).getBytes(ISO_8859_1);
			if (file == null)
				f.fields.put(name, new String(data, UTF_8));
			else {
				f.fileNames.put(name, file);
				f.files.put(name, data);
			}
			i = end + 2;
		}
		return f;
	}

	private static String disposition(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? new String(m.group(1).getBytes(ISO_8859_1), UTF_8) : null;
	}

	private static void decode(Form f, String s) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0)
				f.fields.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
		}
	}

	/** The web API's answer: {status: "true"/"false", message, resultData}. */
	public static void json(HttpExchange ex, boolean status, String message, Object resultData) throws IOException {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", String.valueOf(status));
		m.put("message", message);
		m.put("resultData", resultData);
		json(ex, m);
	}

	public static void json(HttpExchange ex, Object o) throws IOException {
		reply(ex, 200, "application/json;charset=UTF-8", new Gson().toJson(o).getBytes(UTF_8));
	}

	public static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}
}
