/*
 * Wraps a platform AsyncTask so that run executes on the thread pool and its outcome comes back on
 * the UI thread. A thrown exception is logged and passed to onFailure, and any other result goes
 * to onSuccess. The wrapped task is kept so that isRunning and cancelTask can query or stop the
 * most recent execute.
 */
package com.android.lzdevstructrue.utilUi;

import android.os.AsyncTask;

import com.android.lzdevstructrue.utillog.LZL;

/**
 * run 在后台线程执行, 抛出的异常不会崩溃, 而是在 UI 线程交给 onFailure; 取消后两个回调都不再调用
 */
public abstract class SafeAsyncTask<Params, Progress, Result> {
	private AsyncTask<Object, Object, Object> task;

	protected abstract Result run(Params... params) throws Exception;

	public abstract void onSuccess(Result result);

	public abstract void onFailure(Exception e);

	public void execute(final Params... params) {
		task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... args) {
				try {
					return run(params);
				} catch (Exception e) {
					LZL.e(e);
					// The exception travels as the result, and onPostExecute tells it apart with
					// instanceof, so a Result that is itself an Exception also reaches onFailure.
					return e;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception) {
					onFailure((Exception) result);
				} else {
					onSuccess((Result) result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static boolean isRunning(SafeAsyncTask<?, ?, ?> t) {
		// False before execute, after a cancel and once the task has finished.
		return t != null && t.task != null && !t.task.isCancelled() && t.task.getStatus() != AsyncTask.Status.FINISHED;
	}

	public static void cancelTask(SafeAsyncTask<?, ?, ?> t, boolean mayInterruptIfRunning) {
		if (t != null && t.task != null) {
			t.task.cancel(mayInterruptIfRunning);
		}
	}
}
