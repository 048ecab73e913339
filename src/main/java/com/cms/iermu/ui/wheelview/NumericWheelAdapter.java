/*
 * Supplies wheel items as the integers min to max inclusive, each formatted with format; index 0
 * is min.
 */
package com.cms.iermu.ui.wheelview;

/**
 * 滚轮上 min..max 的数字，按 format 显示。
 */
public class NumericWheelAdapter {
	private final int m_iMin, m_iMax;
	private final String m_strFormat;

	public NumericWheelAdapter(int min, int max, String format) {
		m_iMin = min;
		m_iMax = max;
		m_strFormat = format;
	}

	public int getItemsCount() {
		return m_iMax - m_iMin + 1;
	}

	public String getItem(int index) {
		return String.format(m_strFormat, m_iMin + index);
	}
}
