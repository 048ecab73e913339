package com.obtelor.android.project.readKids.utils;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.UserTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LZL.i("download %s: HTTP %d", url, conn.getResponseCode());
				return null;
			}
			long total = conn.getContentLength(), done = 0;
			int last = -1, n;
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				while (!isCancelled() && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != last) {
						publishProgress(last = percent);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			if (!isCancelled() && tmp.renameTo(file)) {
				return file.getAbsolutePath();
			}
		} catch (IOException e) {
			LZL.e(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			tmp.delete();
		}
		return null;
	}
}
