/*
 * Base for the main screen's tab fragments. Background work goes through addThread to
 * threadTaskHandler, results go to handlerMessage on the main thread, and initData receives the
 * service interface.
 */
package com.obtelor.android.project.readKids.ui.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主界面各页的基类：工作线程、主线程 Handler、服务接口
 */
public class SuperFragment extends Fragment {
	/**
	 * Static, so all tab fragments share the same two worker threads.
	 */
	private final static ExecutorService threadPool = Executors.newFixedThreadPool(2);

	protected Activity context;
	protected View mContextView;
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handlerMessage(msg);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// context stays null until the fragment is attached.
		context = activity;
	}

	protected void addThread(final Object... params) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception is caught and printed, and nothing is reported back to the
					// fragment.
					threadTaskHandler(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void threadTaskHandler(Object... params) throws Exception {
	}

	protected void handlerMessage(Message msg) {
	}

	public void initData(IXmppFacade xmppFacade) {
	}
}
