package com.obtelor.android.project.readKids.utils;

/** Callbacks of a file load, on the UI thread. */
public interface LoadFileListener {
	void onBegin();

	void onSuccess(String filePath);

	void onFailure();

	void onProgress(int progress);
}
