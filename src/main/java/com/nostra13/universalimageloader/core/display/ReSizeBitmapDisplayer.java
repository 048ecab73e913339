/*
 * Shows a loaded bitmap at the view's reported size. When both dimensions are known and differ
 * from the bitmap's, it makes a filtered scaled copy; otherwise it shows the bitmap unchanged.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 把图片缩放到控件的大小再显示
 */
public class ReSizeBitmapDisplayer implements BitmapDisplayer {
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		int w = imageAware.getWidth(), h = imageAware.getHeight();
		if (w > 0 && h > 0 && (w != bitmap.getWidth() || h != bitmap.getHeight())) {
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		imageAware.setImageBitmap(bitmap);
	}
}
