/*
 * Asks for the group list by broadcasting AC_GET_GROUPS. A receiver registered with
 * GroupServiceBC's filter then fetches the list and answers with its own result broadcast, not
 * with a return value.
 */
package com.obtelor.android.project.readKids.model.groupUI;

import android.content.Context;
import android.content.Intent;

import com.obtelor.android.project.readKids.model.IBasePresenter;
import com.obtelor.android.project.readKids.model.group.GroupServiceBC;

/**
 * 群组界面的业务：向服务器取群列表，结果由 GroupServiceBC 广播
 */
public class AC_GroupsIP extends IBasePresenter {

	public AC_GroupsIP(AC_GroupsIV view, Context cxt) {
		super(view, cxt);
	}

	public void getAllGroups() {
		cxt.sendBroadcast(new Intent(GroupServiceBC.AC_GET_GROUPS));
	}
}
