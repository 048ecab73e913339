/*
 * Shows and hides one loading dialog per helper. The dialog is built on the first showloading and
 * reused after that, and hiddenloading dismisses it only when it is on screen.
 */
package com.android.lzdevstructrue.utilUi;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.lz.androidcommon.R;

/**
 * 给 Activity 加一个"加载中"对话框
 */
public class UIHelper {
	private final Activity activity;
	private Dialog loading;

	private UIHelper(Activity activity) {
		this.activity = activity;
	}

	public static UIHelper attach(Activity activity) {
		return new UIHelper(activity);
	}

	public void showloading() {
		if (loading == null) {
			loading = new Dialog(activity);
			loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loading.setContentView(R.layout.dialog_loading);
			loading.setCanceledOnTouchOutside(false);
		}
		// Skips show while the activity is finishing, because a dialog cannot attach to a window
		// that is going away.
		if (!activity.isFinishing()) {
			loading.show();
		}
	}

	public void hiddenloading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}
}
