// Replacement for the maker's login web API, written for this project: the account check the app
// calls before the chat login (server settings, rights, update offer) and the update APK download.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LoginApi {

	public static void register(ReplacementServer server) {
		// Form params account, pwd; resultData holds the fields of the app's CheckAccountGetJIDData.
		server.http.createContext("/zhg/bytalkLoginAction!checkAccountGetJID", ex -> {
			Map<String, String> p = ReplacementServer.form(ex).fields;
			Seed.User u = server.seed.user(p.get("account"));
			if (u == null || !u.pwd.equals(p.get("pwd"))) {
				ReplacementServer.json(ex, false, "账号或密码错误", null);
				return;
			}
			Seed.Config c = server.seed.config;
			Map<String, String> d = new LinkedHashMap<>();
			d.put("chatServerIP", "127.0.0.1");
			d.put("chatServerPort", String.valueOf(server.xmpp.port));
			d.put("chatServerDomain", server.seed.domain);
			d.put("avataruploadurl", server.webUrl() + "avatar/");
			d.put("avatardownloadurl", server.webUrl() + "avatar/");
			d.put("uploadurl", server.webUrl() + "file/");
			d.put("downloadurl", server.webUrl() + "file/");
			d.put("bytalkcrowdid", c.bytalkcrowdid);
			d.put("icag", u.icag);
			d.put("icsn", u.icsn);
			d.put("icantalk", u.icantalk);
			d.put("updateFlag", c.updateFlag);
			d.put("updateContent", c.updateContent);
			d.put("updateUrl", server.webUrl() + "apk/hajy.apk");
			d.put("otv", String.valueOf(c.treeVersion));
			ReplacementServer.json(ex, true, "", d);
		});
		server.http.createContext("/zhg/apk/", ex -> {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(b)) {
				ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
				manifest.setTime(0);		// like a stored file, every download gives the same bytes
				z.putNextEntry(manifest);
				z.write(("update " + server.seed.config.updateContent).getBytes());
			}
			ReplacementServer.reply(ex, 200, "application/vnd.android.package-archive", b.toByteArray());
		});
	}
}
