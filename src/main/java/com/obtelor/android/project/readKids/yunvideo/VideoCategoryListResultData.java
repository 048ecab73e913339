/*
 * Holds the result data of the category list reply; Gson fills videoCategoryList from the matching
 * JSON field, and the field stays null when it is absent.
 */
package com.obtelor.android.project.readKids.yunvideo;

import java.util.List;

public class VideoCategoryListResultData {

	private List<VideoCategoryBean> videoCategoryList;

	public List<VideoCategoryBean> getVideoCategoryList() {
		return videoCategoryList;
	}

	public void setVideoCategoryList(List<VideoCategoryBean> videoCategoryList) {
		this.videoCategoryList = videoCategoryList;
	}
	
}
