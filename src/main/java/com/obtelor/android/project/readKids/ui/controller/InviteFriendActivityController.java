/*
 * Controller for the invite-friend screen, whose getContactsList returns a new, empty, mutable
 * ArrayList on every call, so callers receive no contacts.
 */
package com.obtelor.android.project.readKids.ui.controller;

import android.app.Activity;

import com.obtelor.android.project.readKids.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendActivityController extends BaseController {
	public InviteFriendActivityController(Activity context) {
		super(context);
	}

	public List<ContactBean> getContactsList() {
		List<ContactBean> list = new ArrayList<ContactBean>();
		return list;
	}
}
