/*
 * A cancel flag polled by the transfer loop. It is volatile so that a value set on another thread
 * is seen by the worker.
 */
package com.android.lzdevstructrue.utilhttp;

/**
 * 传输过程中轮询, setCancel(true) 后中止上传/下载
 */
public class HttpControl {
	private volatile boolean cancel;

	public HttpControl(boolean cancel) {
		this.cancel = cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isCancel() {
		return cancel;
	}
}
