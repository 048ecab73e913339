package com.obtelor.android.project.readKids.model.groupUI;

import com.obtelor.android.project.readKids.model.IBaseView;

/**
 * 群组界面
 */
public interface AC_GroupsIV extends IBaseView {
}
