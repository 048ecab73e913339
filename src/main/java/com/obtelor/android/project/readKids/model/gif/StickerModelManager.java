/*
 * Holds one sticker group's index as parsed by Gson from stickers/<group>/stickers.json: the
 * group's directory, its pressed and normal tab icon names, and its sticker entries.
 */
package com.obtelor.android.project.readKids.model.gif;

import java.util.List;

/** 一组贴图（assets/stickers/<stickerDir>/stickers.json）：贴图列表和标签图标 */
public class StickerModelManager {
	private String stickerDir;
	private String pressedImgName;
	private String normalImgName;
	private List<StickerModel> stickers;

	public List<StickerModel> getStickers() {
		return stickers;
	}

	public String getStickerDir() {
		return stickerDir;
	}

	public String getPressedImgName() {
		return pressedImgName;
	}

	public String getNormalImgName() {
		return normalImgName;
	}
}
