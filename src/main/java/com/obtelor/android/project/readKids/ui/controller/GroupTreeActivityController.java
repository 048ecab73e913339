/*
 * Controller for the group tree screen; it adds nothing beyond BaseController.
 */
package com.obtelor.android.project.readKids.ui.controller;

import android.app.Activity;

/**
 * 组织结构界面的控制器
 */
public class GroupTreeActivityController extends BaseController {
	public GroupTreeActivityController(Activity context) {
		super(context);
	}
}
