/*
 * Custom view that draws a vertical wheel of items from a NumericWheelAdapter. The current index
 * is drawn in black in the middle row, with up to half the visible count of grey rows above and
 * below it. A vertical drag moves the index by one item per row height, wrapping when cyclic and
 * clamping otherwise. setAdapter must be called before setCurrentItem or any drag, since both read
 * the item count.
 */
package com.cms.iermu.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择器：显示当前项上下的几项，上下拖动换项。
 */
public class WheelView extends View {
	/** 字号（像素） */
	public int TEXT_SIZE = 24;
	private NumericWheelAdapter m_adapter;
	private boolean m_bCyclic;
	private int m_iCurrent, m_iVisible = 5;
	private String m_strLabel = "";
	private float m_fLastY;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		m_adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean bCyclic) {
		m_bCyclic = bCyclic;
	}

	public void setLabel(String strLabel) {
		m_strLabel = strLabel;
		invalidate();
	}

	public void setVisibleItems(int iCount) {
		m_iVisible = iCount;
		requestLayout();
	}

	public int getCurrentItem() {
		return m_iCurrent;
	}

	public void setCurrentItem(int index) {
		int n = m_adapter.getItemsCount();
		// Cyclic mode wraps with a double modulo so that negative indexes land in range: index -1
		// of 10 items gives 9. Otherwise the index is clamped to 0..n-1.
		m_iCurrent = m_bCyclic ? (index % n + n) % n : Math.max(0, Math.min(n - 1, index));
		invalidate();
	}

	private int itemHeight() {
		// A row is 1.5 times the text size: 24 px text gives 36 px rows.
		return TEXT_SIZE * 3 / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		m_paint.setTextSize(TEXT_SIZE);
		// The width fits two digits plus the label, with one text size of padding.
		int w = (int) m_paint.measureText("00" + m_strLabel) + TEXT_SIZE;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(itemHeight() * m_iVisible, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_adapter == null) {
			return;
		}
		m_paint.setTextSize(TEXT_SIZE);
		int n = m_adapter.getItemsCount(), half = m_iVisible / 2, h = itemHeight();
		for (int k = -half; k <= half; k++) {
			int i = m_iCurrent + k;
			if (m_bCyclic) {
				i = (i % n + n) % n;
			} else if (i < 0 || i >= n) {
				continue;
			}
			m_paint.setColor(k == 0 ? Color.BLACK : Color.GRAY);
			// Rows are placed from the top: with 5 visible items, k = -2 is at row 0, and
			// TEXT_SIZE puts the baseline inside the row.
			canvas.drawText(m_adapter.getItem(i) + (k == 0 ? m_strLabel : ""), getWidth() / 2f, (half + k) * h + TEXT_SIZE, m_paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
			m_fLastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging up by at least one row height moves to later items. m_fLastY keeps the
			// leftover distance, so slow drags still add up.
			int iSteps = (int) ((m_fLastY - event.getY()) / itemHeight());
			if (iSteps != 0) {
				setCurrentItem(m_iCurrent + iSteps);
				m_fLastY -= iSteps * itemHeight();
			}
		}
		return true;
	}
}
