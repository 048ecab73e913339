/*
 * Holds one sticker entry from a group's stickers.json, which Gson fills by field name. Only
 * parentDir has a setter, so the caller can record which group directory the entry came from.
 */
package com.obtelor.android.project.readKids.model.gif;

/** 一个贴图：gif文件、缩略图及显示大小（像素）；parentDir 为所在贴图组目录 */
public class StickerModel {
	private String fileName;
	private String thumbFileName;
	private String parentDir;
	private int width;
	private int height;

	public String getFileName() {
		return fileName;
	}

	public String getThumbFileName() {
		return thumbFileName;
	}

	public String getParentDir() {
		return parentDir;
	}

	public void setParentDir(String parentDir) {
		this.parentDir = parentDir;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
