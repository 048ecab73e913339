package com.obtelor.android.project.readKids.utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Running uploads and the last progress of each message being uploaded. */
public class UploadManager {
	private static final UploadManager instance = new UploadManager();
	private final Map<String, Integer> progress = new ConcurrentHashMap<String, Integer>();
	private final Set<UploadAsyncTask> tasks = ConcurrentHashMap.newKeySet();

	public static UploadManager getInstance() {
		return instance;
	}

	public void notifyProgress(String msgId, int percent) {
		progress.put(msgId, percent);
	}

	public void removeProgress(String msgId) {
		progress.remove(msgId);
	}

	/** Stops every running upload (logout, account switch); their callbacks report a failure. */
	public void cancelAll() {
		for (UploadAsyncTask task : new ArrayList<UploadAsyncTask>(tasks)) {
			task.cancelUpload();
		}
		progress.clear();
	}

	void add(UploadAsyncTask task) {
		tasks.add(task);
	}

	void remove(UploadAsyncTask task) {
		tasks.remove(task);
	}
}
