package com.obtelor.android.project.readKids.ui.fragment;

import com.obtelor.android.project.readKids.model.IBaseView;

/**
 * View side of NoticeFragmentIP, called once all three lists are refilled.
 */
public interface NoticeFragmentIV extends IBaseView {
	/** 三个列表已重新装好（在工作线程回调） */
	void initDataCallBack();
}
