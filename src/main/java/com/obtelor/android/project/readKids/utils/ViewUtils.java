/*
 * Keyboard show and hide, a process-wide click debounce shared by all callers, and a list height
 * measurer.
 */
package com.obtelor.android.project.readKids.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

/** View helpers. */
public class ViewUtils {
	/**
	 * Starts at -1000 so the first click is accepted even soon after boot, when uptimeMillis is
	 * still small.
	 */
	private static long lastClickTime = -1000;

	public static void hiddenKeyBoard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token, so nothing is hidden.
		if (focus != null) {
			imm(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void showKeyBoard(View view) {
		view.requestFocus();
		imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** True for a click within 800 ms of the last accepted one. */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		// A rejected click does not move lastClickTime, so the 800 ms window counts from the last
		// accepted click. Clicks at 0, 500 and 900 ms give false, true, false.
		if (now - lastClickTime < 800) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/** Sum of the measured heights of all rows. */
	public static int measureListViewHeight(ListView listView, ListAdapter adapter) {
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) is UNSPECIFIED in both directions, so each row reports its natural
			// height. Every row is built fresh, with no view recycling.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		return height;
	}

	private static InputMethodManager imm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
