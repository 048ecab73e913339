/*
 * Draws a ring progress indicator. setProgress clamps the value and schedules a redraw. onDraw
 * paints a full grey ring, then a white arc for the progress, and can also write the percentage in
 * the middle. The ring size is worked out again from the view's size on each draw, and one Paint
 * is reconfigured for every stroke.
 */
package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条（0-100），可在中间写出百分比。
 */
public class CircleProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mProgress;
	private boolean mWriteText;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIfWriteText(boolean write) {
		mWriteText = write;
		invalidate();
	}

	public void setProgress(int progress) {
		// The value is clamped so the arc never passes a full turn: 130 becomes 100 and -5 becomes
		// 0. postInvalidate also allows this call from a non-UI thread.
		mProgress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = getResources().getDisplayMetrics().density * 4;
		// One whole stroke width is kept as margin inside the smaller side, so the 4dp line is not
		// clipped at the edges.
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mRect.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.GRAY);
		canvas.drawArc(mRect, 0, 360, false, mPaint);
		mPaint.setColor(Color.WHITE);
		// The arc starts at -90 degrees (12 o'clock) and sweeps clockwise 3.6 degrees per percent,
		// so 25 gives 90 degrees, a quarter ring.
		canvas.drawArc(mRect, -90, mProgress * 3.6f, false, mPaint);
		if (mWriteText) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(r / 2);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// Ascent is negative, so shifting the baseline by minus half of (descent + ascent)
			// centres the text vertically on cy.
			canvas.drawText(mProgress + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}
}
