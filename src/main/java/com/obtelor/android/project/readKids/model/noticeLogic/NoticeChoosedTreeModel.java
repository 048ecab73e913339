/*
 * Wraps a TreeModel node for the recipient picker and adds its selection state. allCount is fixed
 * at construction. choosed and choosedCount can be changed, and choosedCount starts at 0 until the
 * caller sets it.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

import com.obtelor.android.project.readKids.db.model.TreeModel;

/**
 * 选择通知接收人时的树节点：是否选中，已选人数，直属联系人总数
 */
public class NoticeChoosedTreeModel {
	private final TreeModel gtm;
	private boolean choosed;
	private int choosedCount;
	private final int allCount;

	public NoticeChoosedTreeModel(TreeModel gtm, boolean choosed, int allCount) {
		this.gtm = gtm;
		this.choosed = choosed;
		this.allCount = allCount;
	}

	public TreeModel getGtm() {
		return gtm;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	public int getChoosedCount() {
		return choosedCount;
	}

	public void setChoosedCount(int choosedCount) {
		this.choosedCount = choosedCount;
	}

	public int getAllCount() {
		return allCount;
	}
}
