/*
 * Shows an image in its normal scale type until the user zooms, then drives it through a matrix.
 * Pinches and double taps go through zoom, drags through move, and reset returns to the original
 * scale type; mScale is the zoom relative to the image as first shown and stays between 1 and 4.
 */
package com.obtelor.android.project.readKids.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放（1-4 倍），双击放大/还原，放大后可拖动。
 */
public class PhotoView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private ScaleType mBaseType;
	private float mScale = 1f;
	private ScaleGestureDetector mScaler;
	private GestureDetector mGesture;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBaseType = getScaleType();
		mScaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScale > 1f) move(-dx, -dy);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScale > 1f) reset();
				else zoom(2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != ScaleType.MATRIX) mBaseType = scaleType;
		super.setScaleType(scaleType);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// If the superclass constructor sets an image, this runs before the field initializers, so
		// mMatrix is still null and the check skips the reset.
		if (mMatrix != null) reset();
	}

	private void reset() {
		mScale = 1f;
		super.setScaleType(mBaseType);
	}

	private void zoom(float factor, float x, float y) {
		if (getDrawable() == null) return;
		if (getScaleType() != ScaleType.MATRIX) {
			mMatrix.set(getImageMatrix());
			super.setScaleType(ScaleType.MATRIX);
		}
		// Keeps mScale within 1 to 4: at mScale 3 a factor of 2 becomes 4/3, giving mScale 4.
		factor = Math.max(1f / mScale, Math.min(4f / mScale, factor));
		mScale *= factor;
		mMatrix.postScale(factor, factor, x, y);
		if (mScale <= 1.01f) reset();
		else move(0, 0);
	}

	/** 平移，图片大于视图时不留空边，小于时居中 */
	private void move(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		Drawable d = getDrawable();
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		mMatrix.postTranslate(fix(mRect.left, mRect.right, getWidth()), fix(mRect.top, mRect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float fix(float start, float end, int size) {
		// A fitting image is centred: start 10, end 60, size 100 gives (100 - 60 - 10) / 2 = 15,
		// moving it to 25..75.
		if (end - start <= size) return (size - end - start) / 2;
		// A larger image loses any gap at an edge: start 20, end 220, size 100 gives -20.
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaler.onTouchEvent(event);
		mGesture.onTouchEvent(event);
		// While zoomed, stops the parent from intercepting touches so drags pan the image.
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		return true;
	}
}
