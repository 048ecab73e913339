/*
 * Loads the sticker indexes from the app's assets with Gson. The top-level index is read once,
 * when the singleton is created. Each group's index is read the first time it is requested and
 * then kept in a map. Any read or parse error is logged and produces null.
 */
package com.obtelor.android.project.readKids.model.gif;

import android.content.Context;
import android.content.res.AssetManager;

import com.android.lzdevstructrue.utillog.LZL;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/** 读取assets/stickers下的贴图索引；索引缺失或有误时返回null */
public class StickersManager {
	private static StickersManager instance;

	private final AssetManager assets;
	private final StickersAllManager stickersAllManager;
	private final Map<String, StickerModelManager> groups = new HashMap<String, StickerModelManager>();

	private StickersManager(Context context) {
		assets = context.getAssets();
		stickersAllManager = read("stickers/stickers.json", StickersAllManager.class);
	}

	public static synchronized StickersManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton does not hold on to the calling
			// Activity.
			instance = new StickersManager(context.getApplicationContext());
		}
		return instance;
	}

	public StickersAllManager getStickersAllManager() {
		return stickersAllManager;
	}

	public synchronized StickerModelManager getStickerModelManager(String group) {
		// The check uses containsKey rather than a null test. A group whose index failed to load
		// is therefore cached as null and not read again.
		if (!groups.containsKey(group)) {
			groups.put(group, read("stickers/" + group + "/stickers.json", StickerModelManager.class));
		}
		return groups.get(group);
	}

	private <T> T read(String path, Class<T> cls) {
		try {
			// The JSON is decoded as UTF-8. The reader is closed in finally, whether or not Gson
			// succeeds.
			Reader reader = new InputStreamReader(assets.open(path), "UTF-8");
			try {
				return new Gson().fromJson(reader, cls);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			LZL.e(e);
			return null;
		}
	}
}
