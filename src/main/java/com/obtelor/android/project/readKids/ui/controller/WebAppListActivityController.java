/*
 * Controller for the app list screen; it adds nothing beyond BaseController.
 */
package com.obtelor.android.project.readKids.ui.controller;

import android.app.Activity;

/**
 * 发现（应用列表）界面的控制器
 */
public class WebAppListActivityController extends BaseController {
	public WebAppListActivityController(Activity context) {
		super(context);
	}
}
