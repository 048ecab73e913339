package com.obtelor.android.project.readKids.utils;

import com.android.lzdevstructrue.utilhttp.HttpControl;
import com.android.lzdevstructrue.utilhttp.HttpProgressCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.UserTask;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a url into the chat folder (through a ".tmp" file) and hands the local path, or null
 * on failure, to onPostExecute. Progress is published as an Integer percent.
 */
public class LoadFileTask extends UserTask<Object, Object, String> {
	private final String url;
	File file;

	public LoadFileTask(String url) {
		this.url = url;
		file = new File(AppFileDirManager.getInstance().getChatFileRootDir(), url.substring(url.lastIndexOf('/') + 1));
	}

	@Override
	public String doInBackground(Object... params) {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			HttpUtils.getInstance().downloadFile(url, tmp, new HttpControl(false) {
				@Override
				public boolean isCancel() {
					return isCancelled();
				}
			}, new HttpProgressCallBack() {
				@Override
				public void onLoading(int progress) {
					publishProgress(progress);
				}

				@Override
				public void onComplete(Exception e, String strResponse) {
				}
			});
			if (tmp.renameTo(file)) {
				return file.getAbsolutePath();
			}
		} catch (IOException e) {
			LZL.e(e);
		} finally {
			tmp.delete();
		}
		return null;
	}
}
