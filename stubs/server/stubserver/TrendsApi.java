// Replacement for the maker's trends web API, written for this project: the trends feed (school trends paged by
// baseindex, city trends by cityindex, newest first), trend types and trends by type, hot apps, adverts, the web
// apps ("boards"), cloud-video categories and their videos (cameras shared on the Baidu cloud API of PcsApi),
// the share report, and the pages and pictures these point at. Data from stubs/server/trends.json.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

public class TrendsApi {

	/** Trends a page holds; a shorter list ends the feed on the app. */
	static final int PAGE = 5;
	static final int BOARD_PAGE = 20;

	interface Action {
		Object answer(Map<String, String> p) throws IOException;
	}

	final ReplacementServer server;
	final JsonObject data;
	/** Shares reported, by jid and channel. */
	final Map<String, Integer> shares = new HashMap<>();

	TrendsApi(ReplacementServer server) throws IOException {
		this.server = server;
		data = JsonParser.parseString(Files.readString(Path.of(System.getProperty("stub.trends", "stubs/server/trends.json")))).getAsJsonObject();
	}

	public static void register(ReplacementServer server) {
		TrendsApi api;
		try {
			api = new TrendsApi(server);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		api.action("trendsListAction!selectTrendsList", p -> api.trends(p, 0));
		api.action("trendsListAction!selectTrendsByTypeId", p -> api.trends(p, Integer.parseInt(p.getOrDefault("typeid", "0"))));
		api.action("trendsListAction!selectTrendsType", p -> Map.of("list", api.data.get("types")));
		api.action("applicationModuleListAction!selectApplicationHotList", p -> Map.of("applicationHotList", api.list("hotapps", 0, 99)));
		api.action("applicationModuleListAction!selectApplicationList", api::boards);
		api.action("adsListAction!selectAdsList", api::ads);
		api.action("videoAction!getVideoCategoryList", p -> Map.of("videoCategoryList", api.list("categories", 0, 99)));
		api.action("videoAction!getVideoList", api::videos);
		api.action("shareChannelAction!sendshare", p -> Map.of("count", api.shares.merge(p.get("jid") + "/" + p.get("index"), 1, Integer::sum)));
		server.http.createContext("/zhg/trendsPage", ex -> api.page(ex, ReplacementServer.form(ex).fields.getOrDefault("no", "")));
		server.http.createContext("/zhg/trendsimg/", ex -> image(ex, ReplacementServer.form(ex).fields));
	}

	/** An answer of null is "false" with its message, the end of a list. */
	void action(String name, Action a) {
		server.http.createContext("/zhg/" + name, ex -> {
			Object r;
			synchronized (this) {
				r = a.answer(ReplacementServer.form(ex).fields);
			}
			if (r == null)
				ReplacementServer.json(ex, false, "没有更多了", null);
			else
				ReplacementServer.json(ex, true, "", r);
		});
	}

	/** Items from..to-1 of a seed list, with pictures and pages made absolute and the cameras left out. */
	List<JsonObject> list(String name, int from, int to) {
		List<JsonObject> out = new ArrayList<>();
		JsonArray a = data.getAsJsonArray(name);
		for (int i = from; i < Math.min(to, a.size()); i++) {
			JsonObject o = a.get(i).getAsJsonObject().deepCopy();
			for (String k : new String[] { "icon", "videogrouppic", "redirecturl" })
				if (o.has(k))
					o.addProperty(k, server.webUrl() + o.get(k).getAsString());
			if (name.equals("boards") || name.equals("hotapps"))
				o.addProperty("url", server.webUrl() + o.get("url").getAsString());
			o.remove("cameras");
			out.add(o);
		}
		return out;
	}

	/** Newest first from both feeds after their cursors; typeid 0 is every type. The first page may be empty. */
	Object trends(Map<String, String> p, int typeid) {
		int base = Integer.parseInt(p.getOrDefault("baseindex", "0")), city = Integer.parseInt(p.getOrDefault("cityindex", "0"));
		List<JsonObject> school = new ArrayList<>(), town = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("trends")) {
			JsonObject t = e.getAsJsonObject();
			if (typeid == 0 || t.get("typeid").getAsInt() == typeid)
				(t.get("city").getAsBoolean() ? town : school).add(t);
		}
		List<JsonObject> page = new ArrayList<>();
		while (page.size() < PAGE && (base < school.size() || city < town.size())) {
			boolean fromCity = base >= school.size()
					|| city < town.size() && town.get(city).get("datetime").getAsString().compareTo(school.get(base).get("datetime").getAsString()) > 0;
			JsonObject t = (fromCity ? town.get(city++) : school.get(base++)).deepCopy();
			t.addProperty("icon", server.webUrl() + t.get("icon").getAsString());
			page.add(t);
		}
		if (page.isEmpty() && base + city > 0)
			return null;
		return Map.of("trendslist", page, "baseindex", base, "cityindex", city);
	}

	Object boards(Map<String, String> p) {
		int base = Integer.parseInt(p.getOrDefault("baseindex", "0"));
		List<JsonObject> page = list("boards", base, base + BOARD_PAGE);
		return page.isEmpty() && base > 0 ? null : Map.of("dataList", page, "baseindex", base + page.size());
	}

	/** Every advert, starting after the one the app showed last (adsId); pictures of the asked size. */
	Object ads(Map<String, String> p) {
		List<JsonObject> all = list("ads", 0, 99), out = new ArrayList<>();
		int last = -1;
		for (int i = 0; i < all.size(); i++)
			if (all.get(i).get("adsno").getAsString().equals(p.get("adsId")))
				last = i;
		for (int i = 1; i <= all.size(); i++) {
			JsonObject a = all.get((last + i) % all.size());
			a.addProperty("url", server.webUrl() + "trendsimg/" + a.get("adsno").getAsString() + ".png?w=" + p.getOrDefault("width", "0") + "&h=" + p.getOrDefault("height", "0"));
			out.add(a);
		}
		return Map.of("adslist", out);
	}

	/** The cameras of a category; each is shared on the cloud (as its school account) the first time it is listed. */
	Object videos(Map<String, String> p) throws IOException {
		List<Map<String, String>> out = new ArrayList<>();
		for (JsonElement c : data.getAsJsonArray("categories")) {
			JsonObject cat = c.getAsJsonObject();
			if (!cat.get("id").getAsString().equals(p.get("categoryid")))
				continue;
			for (JsonElement e : cat.getAsJsonArray("cameras")) {
				JsonObject cam = e.getAsJsonObject();
				if (!cam.has("shareid")) {
					JsonObject s = JsonParser.parseString(get(server.http.getAddress().getPort(), "/rest/2.0/pcs/device?method=createshare&share=1&access_token="
							+ cam.get("token").getAsString() + "&deviceid=" + cam.get("deviceid").getAsString())).getAsJsonObject();
					cam.add("shareid", s.get("shareid"));
					cam.add("uk", s.get("uk"));
				}
				out.add(Map.of("angleofview", cam.get("angleofview").getAsString(), "intro", cam.get("intro").getAsString(), "shareid",
						cam.get("shareid").getAsString(), "uk", cam.get("uk").getAsString(), "videogroupname", cat.get("videogroupname").getAsString()));
			}
		}
		return Map.of("videoList", out);
	}

	static String get(int port, String path) throws IOException {
		try (InputStream in = new URL("http://127.0.0.1:" + port + path).openStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	/** The page of a trend, web app, hot app or advert, by its number. */
	void page(HttpExchange ex, String no) throws IOException {
		for (String list : new String[] { "trends", "boards", "hotapps", "ads" })
			for (JsonElement e : data.getAsJsonArray(list)) {
				JsonObject o = e.getAsJsonObject();
				for (String k : new String[] { "trendsno", "no", "adsno" })
					if (o.has(k) && o.get(k).getAsString().equals(no)) {
						String text = o.has("content") ? o.get("content").getAsString() : o.get("description").getAsString();
						String html = "<html><head><meta charset=\"utf-8\"><title>" + o.get("title").getAsString() + "</title></head><body><h3>"
								+ o.get("title").getAsString() + "</h3><p>" + text + "</p></body></html>";
						ReplacementServer.reply(ex, 200, "text/html;charset=UTF-8", html.getBytes(UTF_8));
						return;
					}
			}
		ReplacementServer.reply(ex, 404, "text/html;charset=UTF-8", "<html><body>页面不存在</body></html>".getBytes(UTF_8));
	}

	/** A picture of one colour chosen by its name; w and h default to 96. */
	static void image(HttpExchange ex, Map<String, String> p) throws IOException {
		int w = Integer.parseInt(p.getOrDefault("w", "0")), h = Integer.parseInt(p.getOrDefault("h", "0"));
		ReplacementServer.reply(ex, 200, "image/png", png(w > 0 ? w : 96, h > 0 ? h : 96, ex.getRequestURI().getPath()));
	}

	/** A PNG of one colour, chosen by the name. */
	static byte[] png(int w, int h, String name) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.5f, 0.85f);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}
}
