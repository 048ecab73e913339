/*
 * Converts dp to pixels and reads the screen width from the system display metrics, so no Context
 * is needed.
 */
package com.android.lzdevstructrue.utilscreenWH;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp 换算
 */
public class MeasureUtil {
	private static final MeasureUtil instance = new MeasureUtil();

	public static MeasureUtil getInstance() {
		return instance;
	}

	private DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public int dip2px(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dp * metrics().density + 0.5f);
	}

	public int getScreenWidth() {
		return metrics().widthPixels;
	}
}
