/*
 * Lets the logged-in user change the account password. The stored login password is read in
 * onCreate. A tap on the submit button runs the local checks in checkPasswrod and, if they pass,
 * starts an UpdatePwdTask that calls the controller in doInBackground. On success the new password
 * replaces the stored one and the screen closes; on failure a toast is shown and the user can
 * retry. An earlier task is cancelled before a new one starts, and again when the activity is
 * destroyed.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.UserTask;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.controller.ChangedPwdActivityController;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

import org.jivesoftware.smack.util.StringUtils;

public class ChangedPwdActivity extends BaseActivity<ChangedPwdActivityController> {

	/**
	 * Stored login password from AccountManager; the typed old password must equal it before any
	 * request is sent.
	 */
	private String oldPwd;
	private EditText edit_old;
	private EditText edit_new;
	private EditText edit_confirm;
    private Button btn_submit;
    private UpdatePwdTask updatePwdTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oldPwd = AccountManager.getInstance().getLoginPWD();
	}
	
	@Override
	protected int layoutId() {
		return R.layout.change_pwd_ac;
	}

	@Override
	protected void findViews() {
		edit_old = (EditText) findViewById(R.id.edit_old_pwd);
		edit_new = (EditText) findViewById(R.id.edit_new_pwd);
		edit_confirm = (EditText) findViewById(R.id.edit_confirm_pwd);
		btn_submit = (Button) findViewById(R.id.btn_changed_pwd);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		((Button)findViewById(R.id.head_right_btn)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.head_center_tv)).setText(R.string.login_settings_button);
	}

	@Override
	protected void setListener() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkPasswrod()) {
		    		updatePassword();
		    	}
			}
		});
	}

	/**
     * 更新密码
     */
    private void updatePassword() {
    	// parseName keeps only the user part of the XMPP address, the part before '@'.
    	String jid = StringUtils.parseName(AccountManager.getInstance().getSelfJID());
    	String oldPwd = edit_old.getText().toString();
    	String newPwd = edit_new.getText().toString();
		
		// A task still in flight from an earlier tap is cancelled, without interrupting it, before
		// the field is replaced.
		UserTask.cancelTask(updatePwdTask, false);
    	updatePwdTask = new UpdatePwdTask(jid, oldPwd, newPwd);
    	updatePwdTask.execute();
    }
    
    /** 更新密码Task */
	class UpdatePwdTask extends UserTask<String, String, Boolean> {
		private String jid;
		private String oldPwd;
		private String newPwd;
		public UpdatePwdTask(String jid, String oldPwd, String newPwd) {
			this.jid = jid;
			this.oldPwd = oldPwd;
			this.newPwd = newPwd;
		}

		@Override
		public void onPreExecute() {
			mDialog = ZHGUtils.createLoadingDialog(context, null);
		}

		@Override
		public Boolean doInBackground(String... params) {
			// Note the argument order: the controller receives the new password before the old
			// one.
			return getController().updatePassword(jid, newPwd, oldPwd);
		}

		@Override
		public void onPostExecute(Boolean result) {
			dismissDialog();
			if (result) {
				// The stored password is updated only after the server reports success, so a
				// failed update leaves the local copy unchanged.
				AccountManager.getInstance().setLoginPWD(newPwd);
				showToast(R.string.settings_change_pwd_success);
				finish();
			} else {
				showToast(R.string.settings_change_pwd_failed);
			}
		}
	}
    
    //--------校验输入内容开始-----------------
    private boolean checkPasswrod() {
    	String oldPwdTxt = edit_old.getText().toString();
    	String newPwd = edit_new.getText().toString();
    	String conPwd = edit_confirm.getText().toString();
		// Checks run in this order and stop at the first failure, showing only that toast: old
		// password mismatch, empty new password, confirmation mismatch, then the format rule.
		if (!oldPwd.equals(oldPwdTxt)) {
			showToast(R.string.settings_change_pwd_olderror);
		} else if ("".equals(newPwd)) {
			showToast(R.string.settings_change_pwd_newerror);
		} else if (!newPwd.equals(conPwd)) {
			showToast(R.string.settings_change_pwd_confirmerror);
		} else {
			// Example: "abc12" has five characters and fails, any password containing a space
			// fails because space is not in the class, and "abc123!" passes.
			String limit = "^[\\+={}\\[\\]\\|:;\"'<>,.?/\\$A-Za-z0-9`~!@#$%^&*()_-]{6,15}?$";// 6到15位字母、数字或符号
			if (!newPwd.matches(limit)) {
				showToast(R.string.settings_change_pwd_match);
			} else {
				return true;
			}
		}
		return false;
    }
	//--------校验输入内容结束-----------------
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		UserTask.cancelTask(updatePwdTask, true);
	}
    
    /**
     * 创建启动该Activity的{@link Intent}
     * <p>
     * 
     * @param context
     *            This Activity Context
     */
    public static Intent createIntent(Context context) {
        Intent it = new Intent(context, ChangedPwdActivity.class);
        return it;
    }

}
