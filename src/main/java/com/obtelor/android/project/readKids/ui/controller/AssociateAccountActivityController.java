/*
 * Drives the associated-accounts screen: it loads the accounts linked to the current user, opens
 * the add screen, removes a link, and switches the whole session over to another account. The load
 * and delete calls each create a new AssociateAccounDatatFacade and send the local part of a JID.
 * Any exception there is printed and leaves the result null. Switching first tears down the
 * current connection and activities, then writes the new credentials and JID into AccountManager,
 * and only after that starts LoginActivity with auto-login allowed.
 */
package com.obtelor.android.project.readKids.ui.controller;

import android.app.Activity;
import android.content.Intent;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.data.bean.AssociateAccountJsonBean;
import com.obtelor.android.project.readKids.data.bean.AssociateAccountJsonList;
import com.obtelor.android.project.readKids.data.bean.BaseJsonData;
import com.obtelor.android.project.readKids.data.facade.AssociateAccounDatatFacade;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.AddAssociateAccountActivity;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.LoginActivity;
import com.obtelor.android.project.readKids.utils.UploadManager;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import org.jivesoftware.smack.util.StringUtils;

public class AssociateAccountActivityController extends BaseController {

	public AssociateAccountActivityController(Activity context) {
		super(context);
	}
	
	/**
	 * The self JID is reduced with StringUtils.parseName, so "alice@host/res" becomes "alice".
	 * flag is passed to the facade unchanged. A thrown exception makes this return null, so
	 * callers must handle null.
	 */
	public BaseJsonData<AssociateAccountJsonList> getAccountList(boolean flag) {
		String jid = AccountManager.getInstance().getSelfJID();
		AssociateAccounDatatFacade associateAccountFacade=new AssociateAccounDatatFacade();
		BaseJsonData<AssociateAccountJsonList> data=null;
		try {
			data = associateAccountFacade.getAssociateAccounts(StringUtils.parseName(jid),flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public void addAssociateAccount(boolean flag) {
		mContext.startActivity(AddAssociateAccountActivity.createIntent(mContext, flag));
	}
	
	public boolean deleteAssociateAccount(String deletejid,String loginjid) {
		BaseJsonData<?> data = null;
		AssociateAccounDatatFacade associateAccountFacade = new AssociateAccounDatatFacade();
		try {
			 // Only loginjid is reduced to its local part; deletejid is sent as given. If the call
			 // throws, data stays null and ZHGUtils.checkJson decides the result with the failure
			 // message.
			 data = associateAccountFacade.deleteAssociateAccount(deletejid, StringUtils.parseName(loginjid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ZHGUtils.checkJson(data, R.string.delete_associate_account_fail);
	}
	
	public void switchToAssociateAccount(AssociateAccountJsonBean associateAccountJsonBean) {
		// The connection, the application and the open activities are shut down before any
		// AccountManager field is overwritten.
		ConnectionManager.getInstance().disconnect();
		((BaitaiBaseActivity)mContext).shutdownApplication();
		BeemApplication.getContext().stopActivitys();
		
		String password = associateAccountJsonBean.getLoginpwd();
		AccountManager.getInstance().setLoginName(associateAccountJsonBean.getLoginname());
		AccountManager.getInstance().setLoginPWD(password);
		
		String servername = SharePreferenceParamsManager.getInstance().getServiceDomain();
		// The stored JID is rebuilt from the account's jid and the configured service domain, for
		// example "bob" and "host" give "bob@host".
		AccountManager.getInstance().setSelfJID(associateAccountJsonBean.getJid()+"@"+servername);

		Intent it = new Intent(mContext, LoginActivity.class);
		it.putExtra("allowAutoLogin", true);
		mContext.startActivity(it);
		
		// Pending uploads are cancelled only after the login screen has been started.
		UploadManager.getInstance().cancelAll();
	}
}
