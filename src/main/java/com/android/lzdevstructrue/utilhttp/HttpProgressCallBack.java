package com.android.lzdevstructrue.utilhttp;

/**
 * 上传/下载的回调, 在工作线程中调用: progress 为百分比
 */
public interface HttpProgressCallBack extends HttpResponseCallBack {
	void onLoading(int progress);
}
