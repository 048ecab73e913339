/*
 * Wraps an android.os.AsyncTask in a private inner Task so subclasses override public callbacks
 * instead of AsyncTask's protected ones. Each override in Task only forwards to the matching
 * UserTask method. execute starts Task on the shared thread pool, so several tasks can run at once
 * instead of one after another.
 */
package com.obtelor.android.project.readKids;

import android.os.AsyncTask;

/**
 * AsyncTask with public callbacks: doInBackground on a pool thread, the other callbacks on the UI
 * thread.
 */
public abstract class UserTask<Params, Progress, Result> {

	/**
	 * There is one inner task per UserTask, and an AsyncTask runs only once, so a second execute
	 * on the same UserTask throws IllegalStateException.
	 */
	private final Task task = new Task();

	public abstract Result doInBackground(Params... params);

	public void onPreExecute() {
	}

	public void onPostExecute(Result result) {
	}

	public void onProgressUpdate(Progress... values) {
	}

	public void onCancelled() {
	}

	@SafeVarargs
	public final UserTask<Params, Progress, Result> execute(Params... params) {
		// THREAD_POOL_EXECUTOR runs tasks in parallel rather than queuing them on the serial
		// default executor. Returning this allows chaining, for example new X().execute(a).
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return task.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return task.isCancelled();
	}

	@SafeVarargs
	protected final void publishProgress(Progress... values) {
		// AsyncTask.publishProgress is protected, so it is reached through Task.publish. The
		// values then reach onProgressUpdate on the UI thread.
		task.publish(values);
	}

	/** Null-safe cancel. */
	public static void cancelTask(UserTask<?, ?, ?> task, boolean mayInterruptIfRunning) {
		if (task != null) {
			task.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * Non-static, so each forwarding override can call back into UserTask.this.
	 */
	private class Task extends AsyncTask<Params, Progress, Result> {
		@Override
		protected void onPreExecute() {
			UserTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return UserTask.this.doInBackground(params);
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			UserTask.this.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Result result) {
			UserTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			UserTask.this.onCancelled();
		}

		void publish(Progress[] values) {
			publishProgress(values);
		}
	}
}
