package com.obtelor.android.project.readKids.model.chatUI;

import com.obtelor.android.project.readKids.model.IBaseView;

/** 转发选择界面 */
public interface AC_ChatForwardIV extends IBaseView {
}
