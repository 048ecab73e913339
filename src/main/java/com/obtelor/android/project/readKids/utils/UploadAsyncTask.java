package com.obtelor.android.project.readKids.utils;

import com.android.lzdevstructrue.utilhttp.HttpControl;
import com.android.lzdevstructrue.utilhttp.HttpProgressCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.obtelor.android.project.readKids.UserTask;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads a chat or notice file to the file server (getFileUploadUrl) as multipart/form-data:
 * fields "mime", "filename" (the remote file name) and any extra params, file parts "big" (the
 * file) and "small" (the thumbnail, if any). The server keeps "small" as filename + ".png".
 * onLoading runs on the upload thread, onComplete on the UI thread.
 */
public class UploadAsyncTask extends UserTask<Void, Void, String> {
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private final HttpControl control;
	private final HttpProgressCallBack callBack;
	private Exception error;

	public UploadAsyncTask(String mime, String thumbPath, String filePath, String remoteFileName, HttpControl control,
			HttpProgressCallBack callBack) {
		this(mime, thumbPath, filePath, remoteFileName, control, callBack, null);
	}

	public UploadAsyncTask(String mime, String thumbPath, String filePath, String remoteFileName, HttpControl control,
			HttpProgressCallBack callBack, Map<String, Object> params) {
		this.control = control;
		this.callBack = callBack;
		fields.put("mime", mime);
		fields.put("filename", remoteFileName);
		if (params != null) {
			fields.putAll(params);
		}
		files.put("big", new File(filePath));
		if (thumbPath != null) {
			files.put("small", new File(thumbPath));
		}
	}

	@Override
	public void onPreExecute() {
		UploadManager.getInstance().add(this);
	}

	@Override
	public String doInBackground(Void... params) {
		try {
			return HttpUtils.getInstance().uploadFile(SharePreferenceParamsManager.getInstance().getFileUploadUrl(), fields, files, control, callBack);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	public void onPostExecute(String result) {
		UploadManager.getInstance().remove(this);
		callBack.onComplete(error, result);
	}

	@Override
	public void onCancelled() {
		UploadManager.getInstance().remove(this);
		callBack.onComplete(new IOException("upload cancelled"), null);
	}

	void cancelUpload() {
		if (control != null) {
			control.setCancel(true);
		}
		cancel(true);
	}
}
