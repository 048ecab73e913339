package com.obtelor.android.project.readKids.ui.adapter;

/** 在行的 tag 里缓存子 View，同 lz 库的 ViewHolder */
public class ViewHolder extends com.android.lzdevstructrue.utilUi.ViewHolder {
}
