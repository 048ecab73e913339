// Replacement for the Baidu cloud device API that com.cms.iermu.baidu.pcs.pcs calls, written for this project:
// GET /rest/2.0/pcs/{device|file|thumbnail}?method=...&access_token=..., in-memory cameras (owner, share,
// granted users) and clips per user. A token stands for one user, whose uk is derived from it. Errors answer
// HTTP 400 with error_code and error_msg. Also a camera's own settings page (/devweb) for the Wi-Fi reset.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

public class PcsApi {

	/** A camera: owner's uk, share (0 none, 1 public, 2 private) and granted users (uk to name). */
	static class Dev {
		String owner, shareid;
		int share, status = 4;
		final Map<String, String> grants = new LinkedHashMap<>();
	}

	final Map<String, Dev> devices = new HashMap<>();
	/** Clips by owner uk, oldest first: name, ctime (s), content. */
	final Map<String, List<Object[]>> clips = new HashMap<>();
	/** Wi-Fi set on the cameras' own pages, by natid. */
	final Map<String, String> wifi = new HashMap<>();

	public static void register(ReplacementServer server) {
		PcsApi api = new PcsApi();
		server.http.createContext("/rest/2.0/pcs/", ex -> {
			synchronized (api) {
				api.handle(ex);
			}
		});
		// The camera's page: shows its id and Wi-Fi, POST ssid= sets the Wi-Fi.
		server.http.createContext("/devweb", ex -> {
			ReplacementServer.Form f = ReplacementServer.form(ex);
			String natid = f.fields.getOrDefault("natid", "");
			synchronized (api) {
				if (f.fields.containsKey("ssid"))
					api.wifi.put(natid, f.fields.get("ssid"));
				String html = "<html><body><h3>设备设置</h3><p>设备号：" + natid.replaceAll("[<>&\"]", "") + "</p><form method=\"post\" action=\"devweb?natid="
						+ natid.replaceAll("\\D", "") + "\">Wi-Fi：<input name=\"ssid\" value=\"" + api.wifi.getOrDefault(natid, "").replaceAll("[<>&\"]", "")
						+ "\"/><input type=\"submit\" value=\"保存\"/></form></body></html>";
				ReplacementServer.reply(ex, 200, "text/html;charset=UTF-8", html.getBytes(UTF_8));
			}
		});
	}

	/**
	 * Any token stands for a user here: the uk is the token's String hash masked to a non-negative
	 * 31-bit number, so the same token always maps to the same uk and no token is checked against
	 * accounts, unlike the Baidu cloud, which rejects access tokens it did not issue.
	 */
	static String uk(String token) {
		return Long.toString(token.hashCode() & 0x7fffffffL);
	}

	static void error(HttpExchange ex, int code, String msg) throws IOException {
		ReplacementServer.reply(ex, 400, "application/json;charset=UTF-8", new Gson().toJson(Map.of("error_code", code, "error_msg", msg)).getBytes(UTF_8));
	}

	void handle(HttpExchange ex) throws IOException {
		ReplacementServer.Form f = ReplacementServer.form(ex);
		Map<String, String> p = f.fields;
		String path = ex.getRequestURI().getPath(), token = p.getOrDefault("access_token", "");
		String op = path.substring(path.lastIndexOf('/') + 1) + "/" + p.get("method"), me = uk(token), id = p.getOrDefault("deviceid", "");
		// Only an empty or missing token gives error 110; any other value passes and gets its own
		// uk and clip list in this stub.
		if (token.isEmpty()) {
			error(ex, 110, "access token 无效");
			return;
		}
		List<Object[]> mine = clips.computeIfAbsent(me, k -> new ArrayList<>());
		switch (op) {
		case "file/upload": {
			byte[] data = f.files.get("file");
			if (data == null) {
				error(ex, 31023, "没有上传文件");
				return;
			}
			String name = p.getOrDefault("path", f.fileNames.get("file"));
			mine.add(new Object[] { name.substring(name.lastIndexOf('/') + 1), System.currentTimeMillis() / 1000, data });
			ReplacementServer.json(ex, Map.of("path", name, "size", data.length));
			return;
		}
		case "file/list": {
			List<Map<String, Object>> list = new ArrayList<>();
			for (int i = mine.size() - 1 - Integer.parseInt(p.getOrDefault("start", "0")); i >= 0; i--) {
				Object[] c = mine.get(i);
				list.add(Map.of("server_filename", c[0], "path", "/apps/iermu/" + c[0], "ctime", c[1], "size", ((byte[]) c[2]).length));
			}
			ReplacementServer.json(ex, Map.of("list", list));
			return;
		}
		case "thumbnail/generate": {
			for (Object[] c : mine)
				if (c[0].equals(p.get("path"))) {
					ReplacementServer.reply(ex, 200, "image/png", TrendsApi.png(Integer.parseInt(p.getOrDefault("width", "120")),
							Integer.parseInt(p.getOrDefault("height", "90")), (String) c[0]));
					return;
				}
			error(ex, 31066, "文件不存在");
			return;
		}
		case "device/liveplay":
			for (Map.Entry<String, Dev> e : devices.entrySet())
				if (e.getValue().share != 0 && e.getValue().shareid.equals(p.get("shareid")) && e.getValue().owner.equals(p.get("uk"))) {
					ReplacementServer.json(ex, Map.of("url", "rtmp://" + ex.getRequestHeaders().getFirst("Host") + "/live/" + e.getKey(), "status", e.getValue().status));
					return;
				}
			error(ex, 31350, "分享不存在");
			return;
		case "device/dropauth": {
			Dev d = devices.get(id);
			if (d == null || d.grants.remove(me) == null) {
				error(ex, 31350, "没有此授权设备");
				return;
			}
			ReplacementServer.json(ex, Map.of("deviceid", id));
			return;
		}
		}
		// The rest are the owner's: a camera the cloud does not know yet becomes the caller's.
		Dev d = devices.computeIfAbsent(id, k -> new Dev());
		if (d.owner == null)
			d.owner = me;
		if (!d.owner.equals(me)) {
			error(ex, 31353, "没有权限");
			return;
		}
		switch (op) {
		case "device/cmdserver":
			ReplacementServer.json(ex, Map.of("server", "rtmp://" + ex.getRequestHeaders().getFirst("Host") + "/cmdch"));
			return;
		case "device/meta":
			ReplacementServer.json(ex, Map.of("deviceid", id, "status", d.status, "share", d.share));
			return;
		case "device/createshare":
			d.share = "2".equals(p.get("share")) ? 2 : 1;
			if (d.shareid == null)
				d.shareid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			ReplacementServer.json(ex, Map.of("shareid", d.shareid, "uk", d.owner, "share", d.share));
			return;
		case "device/cancelshare":
			d.share = 0;
			d.shareid = null;
			ReplacementServer.json(ex, Map.of("deviceid", id));
			return;
		case "device/listgrantuser": {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map.Entry<String, String> e : d.grants.entrySet())
				list.add(Map.of("uk", e.getKey(), "name", e.getValue()));
			ReplacementServer.json(ex, Map.of("list", list));
			return;
		}
		case "device/grant": {
			String uk = p.getOrDefault("uk", "");
			if (uk.isEmpty() || uk.equals(me)) {
				error(ex, 31351, "用户ID无效");
				return;
			}
			d.grants.put(uk, p.getOrDefault("name", ""));
			ReplacementServer.json(ex, Map.of("uk", uk));
			return;
		}
		case "device/dropgrantuser": {
			int n = 0;
			for (String uk : p.getOrDefault("uk", "").split(","))
				if (d.grants.remove(uk) != null)
					n++;
			if (n == 0) {
				error(ex, 31350, "没有此授权用户");
				return;
			}
			ReplacementServer.json(ex, Map.of("deviceid", id, "count", n));
			return;
		}
		case "device/unregister":
			devices.remove(id);
			ReplacementServer.json(ex, Map.of("deviceid", id));
			return;
		default:
			error(ex, 3, "不支持的方法 " + op);
		}
	}
}
