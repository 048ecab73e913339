package com.android.lzdevstructrue.utilhttp;

/**
 * 请求结束的回调, 在工作线程中调用: 失败时 e 不为空, 成功时 strResponse 为返回内容
 */
public interface HttpResponseCallBack {
	void onComplete(Exception e, String strResponse);
}
