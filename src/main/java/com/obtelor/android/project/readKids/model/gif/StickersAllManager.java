/*
 * Holds the top-level sticker index parsed by Gson: the list of group directory names.
 */
package com.obtelor.android.project.readKids.model.gif;

/** 全部贴图组（assets/stickers/stickers.json） */
public class StickersAllManager {
	private String[] stickers;

	/** 贴图组目录名 */
	public String[] getStickers() {
		return stickers;
	}
}
