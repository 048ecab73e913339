/*
 * Holds the result data of the getVideoList reply; Gson fills videoList from the JSON, and it
 * stays null when the field is absent.
 */
package com.obtelor.android.project.readKids.yunvideo;

import java.util.List;

public class YunVideoDetailListResultData {

    private List<YunVideoDetailBean> videoList;

    public List<YunVideoDetailBean> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<YunVideoDetailBean> videoList) {
        this.videoList = videoList;
    }
}
