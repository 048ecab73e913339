/*
 * Application object that keeps a static instance and sets up the global image loader once. It
 * also holds app-wide state: an activity stack filled by add and remove calls, a single background
 * thread for tasks, and a connected flag. getContext and getAppContext work only after onCreate
 * has set the instance.
 */
package com.obtelor.android.project.readKids;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用：活动栈、连接状态、后台任务
 */
public class BeemApplication extends Application {
	private static BeemApplication instance;
	private final Stack<Activity> activities = new Stack<Activity>();
	/**
	 * A single thread, so tasks given to execBackgroundTask run one at a time in the order they
	 * were submitted.
	 */
	private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
	private volatile boolean connected;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public static BeemApplication getContext() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public void execBackgroundTask(Runnable task) {
		backgroundExecutor.execute(task);
	}

	public Stack<Activity> getActivities() {
		return activities;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void stopActivitys() {
		// Walks a copy, so an activity that removes itself while finishing does not disturb the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
