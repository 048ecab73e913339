/*
 * Callbacks from NoticeSendToChooseIPresenter to the tree screen: loading done, selection changed,
 * and submit with the chosen login names.
 */
package com.obtelor.android.project.readKids.model.noticeUI;

import com.obtelor.android.project.readKids.model.IBaseView;

import java.util.ArrayList;

public interface NoticeSendToChooseIView extends IBaseView {
	/** sendto: 选中人员的登录名 */
	void submitCallBack(ArrayList<String> sendto);

	void initTreeDataCallBack();

	void checkBoxClickCallBack();
}
