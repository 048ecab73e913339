/*
 * Wraps the associate-account data facade so that screen code gets either a result bean or null.
 */
package com.obtelor.android.project.readKids.ui.controller;

import android.app.Activity;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.data.bean.AddAssociateAccountResultJsonBean;
import com.obtelor.android.project.readKids.data.facade.AssociateAccounDatatFacade;

import org.jivesoftware.smack.util.StringUtils;

public class AddAssociateAccountActivityController extends BaseController {

	public AddAssociateAccountActivityController(Activity context) {
		super(context);
	}

	/**
	 * 添加关联账户（登录名+密码）或关联群（群号），loginJid 只传本地部分；出错返回null
	 */
	public AddAssociateAccountResultJsonBean addAssociateAccount(String loginname, String groupId, String loginJid, String loginPwd) {
		try {
			// StringUtils.parseName keeps the part of the JID before the at sign. Any exception is
			// logged and turned into null, so callers must check for null.
			return new AssociateAccounDatatFacade().addAssociateAccount(loginname, groupId, StringUtils.parseName(loginJid), loginPwd);
		} catch (Exception e) {
			LZL.e(e);
			return null;
		}
	}
}
