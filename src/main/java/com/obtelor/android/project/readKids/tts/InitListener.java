package com.obtelor.android.project.readKids.tts;

/**
 * 朗读引擎初始化结果，code 为 0 表示可用
 */
public interface InitListener {
	void onInit(int code);
}
