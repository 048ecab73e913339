/*
 * Runs the login screen: it fills the saved account name and password, sends the user on to
 * ContactList when a connection already exists, and otherwise starts login by launching LoginAnim
 * for a result. Intent extras decide whether auto-login runs and whether an account conflict
 * message appears. The static register_result lets a finished registration trigger a login on the
 * next onResume. Registration goes to RegisterPhoneActivity, either directly or with an invite
 * code decoded from a QR picture on a worker thread through addThread and threadTaskHandler.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.NetTool;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.obtelor.android.project.readKids.zxing.view.CaptureActivity;

public class LoginActivity extends BaitaiBaseActivity implements
		View.OnClickListener {

	/**
	 * Value of the account_conflict_key extra that marks an account conflict; with it, auto-login
	 * is turned off and onResume does not forward to ContactList.
	 */
	public static final int	account_conflict_value = 0x1001;

	/**
	 * Default for the int extras and the reset value of register_result and account_conflict.
	 */
	public static final int exception_value = -1;
	/**
	 * Extra key for a string resource id; with an account conflict, that string is shown in a
	 * dialog.
	 */
	public static final String ERROR_MSG = "ERROR_MSG";

	public static final String	account_conflict_key = "account_confict_key";

	/**
	 * Request code for LoginAnim; its result is handled in onActivityResult.
	 */
	private static final int request_code_login = 1;
	/**
	 * Used both as an activity request code and as the task id passed to addThread and matched in
	 * threadTaskHandler and handlerMessage.
	 */
	private static final int REQUEST_RQCODE = 2;

	public static final int register_cancel = -0x1011;
	public static final int register_finish = 0x1011;

	/**
	 * Static, so its value outlives any one LoginActivity. onResume logs in when it equals
	 * register_finish, and each LoginAnim result sets it back to exception_value.
	 */
	public static int register_result = exception_value;


	private int	account_conflict = exception_value;

	/**
	 * Starts from the allowAutoLogin extra, defaulting to true. It is cleared on an account
	 * conflict, before a post-registration login and after any LoginAnim result, so auto-login
	 * runs at most once per instance.
	 */
	private boolean allowAutoLogin = true;
	private EditText account;
	private EditText password;
	private Button btn_login;

	private Button btn_register_common;
	private Button btn_register_zxing;

	private Bitmap bg_bm;
	
	private int error_msg_id;

	private Dialog progressDialog;

	private AlertDialog.Builder alertBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 关闭之前打开的登录页面
		try
		{
			// Finishes every other LoginActivity before this one sets up, so only the newest login
			// screen stays open; any error while walking the list is only printed.
			for (Activity activity : BeemApplication.getContext().getActivities())
			{
				if (activity instanceof LoginActivity)
					activity.finish();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		RelativeLayout rl_login_view = (RelativeLayout) findViewById(R.id.rl_login_view);

		// Decoded here and recycled in onDestroy, after which the field is set to null.
		bg_bm = BitmapFactory.decodeResource(getResources(), R.drawable.login_bgd );
		rl_login_view.setBackgroundDrawable(new BitmapDrawable(bg_bm) );


		account = (EditText) findViewById(R.id.account_username);
		password = (EditText) findViewById(R.id.account_password);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);


		btn_register_common = (Button) findViewById(R.id.btn_register_common);
		btn_register_common.setOnClickListener(this);

		btn_register_zxing = (Button) findViewById(R.id.btn_register_special);
		btn_register_zxing.setOnClickListener(this);

		// Both register buttons are hidden unless the register_further feature is on.
		if(!FurtherControl.hasFurther(BeemApplication.getContext(), "register_further"))
		{
			btn_register_common.setVisibility(View.GONE);
			btn_register_zxing.setVisibility(View.GONE);
		}

		error_msg_id = getIntent().getIntExtra(ERROR_MSG, exception_value);

		allowAutoLogin = getIntent().getBooleanExtra("allowAutoLogin", true);

		if (!allowAutoLogin)
		{
			shutdownApplication();
		}

		account_conflict = getIntent().getIntExtra(account_conflict_key, -1);
		// On a conflict, auto-login is turned off before onResume runs. The message dialog appears
		// only when the intent carried a string resource id.
		if (account_conflict == account_conflict_value)
		{
			allowAutoLogin = false;
			shutdownApplication();
			if (error_msg_id != exception_value)
			{
				mDialog(getString(error_msg_id));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();


		String pwd = AccountManager.getInstance().getLoginPWD();
		// An empty saved password falls back to the backup password; onActivityResult clears that
		// backup after every LoginAnim result.
		if(("").equals(pwd)){
			pwd = AccountManager.getInstance().getLoginPWDBAK();
		}
		account.setText(AccountManager.getInstance().getLoginName() );
		password.setText(pwd);

		boolean flag = true;

		// Already connected and no account conflict: the version is written and ContactList opens
		// without a new login.
		if (BeemApplication.getContext().isConnected() && account_conflict != account_conflict_value && flag)
		{
			flag = false;

			ZHGUtils.writeVersionToSp(getApplicationContext());

			// 网络连接
			startActivity(new Intent(this, ContactList.class));
			finish();
		}

		if (flag)
		{
			shutdownApplication();
			startService(SERVICE_INTENT);

			if (register_result == register_finish && flag)
			{
				// This login is also why register_result is reset in onActivityResult: without the
				// reset, each later onResume would log in again.
				allowAutoLogin = false; // the auto-login below would start a second LoginAnim
				login();
			}

			btn_login.setEnabled(true);

			// Auto-login needs both a configured account and allowAutoLogin still true.
			if (AccountManager.getInstance().isAccountConfig() && allowAutoLogin)
			{ // 自动登录
				login();
			}
		}
	}
	
	/**
	 * Plain information dialog with one OK button that only closes it.
	 */
	private void mDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(getString(R.string.dialog_title_info));
		builder.setPositiveButton(getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_login) {
			// Both fields must be non-empty before login; blank input shows a toast instead.
			// Trimming happens later, in configureAccount.
			if(account.getText().length() != 0 && password.getText().length() != 0){
				login();
			}else{
				Toast toast = Toast.makeText(this, getString(R.string.login_input_error),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		} else if (id == R.id.btn_register_common) {
			Intent registerCommonIT = new Intent(this, RegisterPhoneActivity.class);
			startActivity(registerCommonIT);
		} else if (id == R.id.btn_register_special) {
			// The QR scanner opens only when hasHoneycomb is true; otherwise a message dialog
			// appears, built once and kept in alertBuilder.
			if (ZHGUtils.hasHoneycomb())
			{
				Intent registerSpecialIT = new Intent(this, CaptureActivity.class);
				startActivity(registerSpecialIT);
			}
			else
			{
				if (alertBuilder == null)
				{
					alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setMessage(R.string.register_special_message_content);
					alertBuilder.setTitle(R.string.register_special_title);

					alertBuilder.setPositiveButton(R.string.OkButton, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				alertBuilder.setMessage(R.string.register_special_message_content);
				alertBuilder.show();
			}
		}
	}

	private void login() {

		// Saves the typed name and password first, so isAccountConfig checks the values just
		// entered.
		configureAccount();

		if (AccountManager.getInstance().isAccountConfig()
				&& NetTool.isConnected(getApplicationContext())) {

			Intent i = new Intent(this, LoginAnim.class);
			startActivityForResult(i, request_code_login);// 进行登录

		} else {
			// A toast appears only when the network is down; a missing account with a working
			// network gives no message.
			if (!NetTool.isConnected(getApplicationContext())) {
				Toast toast = Toast.makeText(this, getString(R.string.network_not_connected),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// Any LoginAnim result ends auto-login and clears the backup password.
		case request_code_login:// 登入
			allowAutoLogin = false;
			AccountManager.getInstance().setLoginPWDBAK("");
			if (resultCode == RESULT_OK) {
				register_result = exception_value;
				ZHGUtils.writeVersionToSp(getApplicationContext());

				Intent i = new Intent(this, ContactList.class);
				startActivity(i);
				finish();
			} else if(resultCode == 0){
				account_conflict = -1;
				register_result = exception_value;
				if (data != null)
				{
					String tmp = data.getExtras().getString("message");
					// A missing or empty message is replaced with the generic server error text.
					if (tmp == null || "".equals(tmp))
					{
						tmp = getString(R.string.interna_server_error);
					}

					Toast.makeText(this, tmp, Toast.LENGTH_SHORT).show();
				}
			}

			break;

		case REQUEST_RQCODE:
			if (resultCode == RESULT_OK){

				// Looks up the file path of the picked image through the MediaStore DATA column of
				// the returned content URI; the cursor is closed whether or not a row was found.
				Cursor cursor = this.getContentResolver().query(data.getData(), null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {// 判断游标是否为空
					String photo_path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					if (!TextUtils.isEmpty(photo_path))
					{
						if (progressDialog == null)
							progressDialog = ZHGUtils.createLoadingDialog(context, getString(R.string.register_decode_rqpic));

						progressDialog.show();
						// Passes the path first and the task id second, the order that
						// threadTaskHandler reads from params.
						addThread(photo_path, REQUEST_RQCODE);
					}
				}
				if (cursor != null)
					cursor.close();



			}
			break;
		}
	}

	@Override
	protected void threadTaskHandler(Object... params) {
		// params[1] is the task id and params[0] is the image path, as passed in onActivityResult.
		int taskID = (Integer) params[1];
		switch (taskID) {
		case REQUEST_RQCODE:
			String photo_path = (String) params[0];
			if (!TextUtils.isEmpty(photo_path))
			{
				String result = ImageUtil.scanningImage(photo_path);
				// Only a non-empty decode result opens registration, passed as the
				// REGISTER_INVITECODE extra; otherwise only the dialog closes.
				if (!TextUtils.isEmpty(result))
				{
					Intent resultIntent = new Intent(this, RegisterPhoneActivity.class);
					resultIntent.putExtra("REGISTER_INVITECODE", result);
					startActivity(resultIntent);

				}
			}
			progressDialog.dismiss(); // Dialog.dismiss may be called from this worker thread
			break;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		// For REQUEST_RQCODE, msg.obj carries the invite code string; the loading dialog is closed
		// only if it is showing.
		switch (msg.what) {
		case REQUEST_RQCODE:
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			Intent resultIntent = new Intent(context, RegisterPhoneActivity.class);
			resultIntent.putExtra("REGISTER_INVITECODE", (String) msg.obj);
			startActivity(resultIntent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back calls shutdownApplication and then still gives the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			shutdownApplication();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void configureAccount() {

		// Name and password are stored trimmed, so leading or trailing spaces are never saved.
		AccountManager.getInstance().setLoginName(account.getText().toString().trim() );
		AccountManager.getInstance().setLoginPWD(password.getText().toString().trim() );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (bg_bm != null)
		{
			bg_bm.recycle();
			bg_bm = null;
		}
	}
}
