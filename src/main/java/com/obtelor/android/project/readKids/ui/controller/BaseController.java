/*
 * Base for screen controllers; it holds the activity they act on.
 */
package com.obtelor.android.project.readKids.ui.controller;

import android.app.Activity;

/**
 * 界面的业务控制器
 */
public class BaseController {
	protected Activity mContext;

	public BaseController(Activity context) {
		this.mContext = context;
	}
}
