/*
 * Wraps HttpURLConnection for form POST, GET, multipart upload and file download behind a lazily
 * created singleton. Every request goes through open for logging and timeouts. Then read checks
 * for a 2xx status, copies the body into a UTF-8 string and always disconnects. All body and file
 * transfers run through copy, which polls HttpControl for cancellation and reports percent
 * progress. The async methods run the blocking ones on a shared cached thread pool and call the
 * callback on that worker thread, not the UI thread.
 */
package com.android.lzdevstructrue.utilhttp;

import com.android.lzdevstructrue.utillog.LZL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HttpURLConnection 封装: 表单 POST, GET, 文件上传(multipart), 文件下载. 异步方法的回调在工作线程中执行
 */
public class HttpUtils {
	private static final String UTF8 = "UTF-8";
	private static HttpUtils instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized HttpUtils getInstance() {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	/** 同步表单 POST, 失败返回 null */
	public String syncPost(String url, Map<String, String> params) {
		try {
			return post(url, params);
		} catch (Exception e) {
			LZL.e(e);
			// Any failure, including a non-2xx status raised by check, collapses to null here.
			return null;
		}
	}

	/** 同步 GET, params 拼在 url 后, headers 可为空; 失败返回 null */
	public String syncGet(String url, Map<String, String> params, Map<String, String> headers) {
		try {
			String query = encode(params);
			HttpURLConnection conn = open(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			return read(conn);
		} catch (Exception e) {
			LZL.e(e);
			return null;
		}
	}

	/** 异步表单 POST */
	public void asyncPost(final String url, final Map<String, String> params, final HttpResponseCallBack callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = post(url, params);
				} catch (Exception e) {
					LZL.e(e);
					// onComplete runs once per request: with the exception here, or with the body
					// below.
					callBack.onComplete(e, null);
					return;
				}
				callBack.onComplete(null, body);
			}
		});
	}

	/** 异步下载到 target, 成功时 strResponse 为文件路径 */
	public void exeDownloadFile(final String url, final File target, final HttpControl control, final HttpProgressCallBack callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					downloadFile(url, target, control, callBack);
				} catch (Exception e) {
					LZL.e(e);
					callBack.onComplete(e, null);
					return;
				}
				// Success reports the absolute path of target, not the server body.
				callBack.onComplete(null, target.getAbsolutePath());
			}
		});
	}

	/** 同步下载到 target, 进度通过 callBack.onLoading; 失败或中止抛出 */
	public void downloadFile(String url, File target, HttpControl control, HttpProgressCallBack callBack) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			// The status is checked before the file is opened, so an error response does not
			// create or truncate target.
			check(conn);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				// getContentLength gives -1 when the server sends no length, and copy then reports
				// no progress.
				copy(in, out, 0, conn.getContentLength(), control, callBack);
			} finally {
				// After a cancel or a failed read, the partly written file stays on disk.
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** 同步 multipart 上传: params 为表单字段, files 为 字段名 -> 文件; 返回服务器内容, 进度通过 callBack.onLoading */
	public String uploadFile(String url, Map<String, ?> params, Map<String, File> files, HttpControl control, HttpProgressCallBack callBack) throws IOException {
		String boundary = "----lz" + System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
						.append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
			}
		}
		byte[] head = sb.toString().getBytes(UTF8);
		byte[] tail = ("--" + boundary + "--\r\n").getBytes(UTF8);
		// files must be non-null. Its entries are visited twice, here and in the write loop, and
		// the headers line up by index because both passes follow the same map iteration order.
		byte[][] fileHeads = new byte[files.size()][];
		long fileBytes = 0;
		int i = 0;
		for (Map.Entry<String, File> e : files.entrySet()) {
			fileHeads[i++] = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8);
			fileBytes += e.getValue().length();
		}
		// Fixed-length streaming needs the exact byte count up front: head + tail + all file
		// contents + each file header + 2 for the CRLF after each file. For one 1000-byte file
		// with a 150-byte header and no params, total is 0 + tail + 1000 + 152.
		long total = head.length + tail.length + fileBytes;
		for (byte[] b : fileHeads) {
			total += b.length + 2;
		}
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The bytes written below must add up to total, so a file whose length changes after it
		// was measured makes the request fail.
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(head);
			long done = 0;
			i = 0;
			for (File f : files.values()) {
				out.write(fileHeads[i++]);
				InputStream in = new FileInputStream(f);
				try {
					// Progress is measured against fileBytes only, and done carries over between
					// files, so the percent runs once from 0 to 100 across all files, not once per
					// file.
					done = copy(in, out, done, fileBytes, control, callBack);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(UTF8));
			}
			out.write(tail);
		} finally {
			out.close();
		}
		return read(conn);
	}

	private String post(String url, Map<String, String> params) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			// Empty or null params send an empty body.
			out.write(encode(params).getBytes(UTF8));
		} finally {
			out.close();
		}
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws IOException {
		LZL.i("http <%s>", url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 15 s to connect and 30 s between reads; a timeout surfaces as an IOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static void check(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Only 2xx passes. The message carries the code and the URL, for example HTTP 404 followed
		// by the request URL.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			check(conn);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// With total 0 and no control or callback, this is a plain copy with no progress
				// or cancel checks.
				copy(in, out, 0, 0, null, null);
			} finally {
				in.close();
			}
			return out.toString(UTF8);
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), UTF8)).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), UTF8));
			}
		}
		return sb.toString();
	}

	/** 复制流, total > 0 时按百分比报告进度; 返回已复制的总字节数 */
	private static long copy(InputStream in, OutputStream out, long done, long total, HttpControl control, HttpProgressCallBack callBack) throws IOException {
		byte[] buf = new byte[8192];
		int n, last = -1;
		while ((n = in.read(buf)) != -1) {
			// Cancellation is checked after each read and before the write. Once the flag is set,
			// at most one more 8 KB chunk is read and nothing more is written.
			if (control != null && control.isCancel()) {
				throw new IOException("canceled");
			}
			out.write(buf, 0, n);
			done += n;
			// Percent uses the running count, including the done passed in; for example, done 4096
			// of total 8192 gives 50. With total 0 or less it is -1 and is never reported.
			int percent = total > 0 ? (int) (done * 100 / total) : -1;
			// last starts at -1 in every call, so repeats within one copy are suppressed, but in
			// an upload the percent at a file boundary can be reported twice.
			if (callBack != null && percent != last && percent >= 0) {
				last = percent;
				callBack.onLoading(percent);
			}
		}
		// Returns the starting done plus the bytes copied, which uploadFile feeds into the next
		// call.
		return done;
	}
}
