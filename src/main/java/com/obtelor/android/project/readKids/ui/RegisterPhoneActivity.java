/*
 * Registers a new account by phone number in two server round trips. Tapping the get-code view
 * checks the number, asks for confirmation, and on the positive button GetCaptchaByMobileNum
 * requests an SMS code; a "true" status locks the phone field and starts a 60-second countdown
 * driven by handler and runnable. The header button checks phone, code and invite code in that
 * order, and then registerByMobile posts a RegisterInfo as JSON, with isloading preventing a
 * second submission while one is running. On success the returned account and password are kept in
 * fields and shown in a dialog whose positive button saves them in AccountManager and finishes the
 * activity. DialogOnClickListener serves both confirmation dialogs, which are told apart by its
 * flag.
 */
package com.obtelor.android.project.readKids.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.lzdevstructrue.utilhttp.HttpResponseCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.data.bean.BaseData;
import com.obtelor.android.project.readKids.data.bean.BaseLoginUserModelResultData;
import com.obtelor.android.project.readKids.data.bean.LoginUserModel;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.MyURLSpan;
import com.obtelor.android.project.readKids.utils.ZHGUtils;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 注册页面，通过手机号获取短信验证码进行注册，注册成功后给出提示，点击确定则记下账号密码并返回登录页面
 */
public class RegisterPhoneActivity extends BaitaiBaseActivity implements
		View.OnClickListener {

	private EditText phoneNumber, register_code;
	/**
	 * Credentials returned by a successful registration; written on the HTTP callback thread
	 * before the success dialog is posted, and read when its positive button is pressed.
	 */
	private String registerAccount = "";
	private String registerPwd = "";
	private TextView getcode_tv, tv_protocol;
	private String getcode_tv_str;
	private String register_send_replay;// “(%d秒后)”重新获取；
	private Dialog successDialog;
	/**
	 * True from the start of registerByMobile until its callback finishes on the UI thread;
	 * further submissions are ignored meanwhile.
	 */
	private boolean isloading = false;
	private EditText et_register_nick, et_register_invitecode;
	private TextView tv_register_help;
	/**
	 * Intent extra holding an invite link; the text after its last '=' becomes the invite code.
	 */
	public final static String REGISTER_INVITECODE = "REGISTER_INVITECODE";
	/**
	 * 非法号码提示框
	 */
	private AlertDialog.Builder alertBuilder;

	/**
	 * 注册成功提示框
	 */
	private AlertDialog.Builder centerPwdBuilder;

	/**
	 * Listener that only dismisses, used for the single button of alertBuilder.
	 */
	DialogInterface.OnClickListener docl = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Created on the main thread together with the activity, so posted runnables run there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {

	};

	private Runnable runnable = new Runnable() {
		// Seconds left; reset to 60 when the countdown ends, so the next code request starts a
		// full count.
		private int num = 60;

		@Override
		public void run() {
			// The first run comes one second after a successful code request, so the label shows
			// 59 first, and the field is unlocked on the 60th run, about 60 seconds later.
			num--;
			if (num == 0) {
				getcode_tv.setTextSize(16);
				getcode_tv.setText(getcode_tv_str);
				getcode_tv.setEnabled(true);
				phoneNumber.setFocusableInTouchMode(true);
				phoneNumber.setEnabled(true);
				phoneNumber.setFocusable(true);
				handler.removeCallbacks(this);
				num = 60;
			} else {
				getcode_tv.setTextSize(13);
				// Pads single digits, so 9 shows as 09.
				if (num < 10) {
					getcode_tv.setText("(0" + num + "秒后)"
							+ register_send_replay);
				} else {
					getcode_tv.setText("(" + num + "秒后)" + register_send_replay);
				}
				// Re-posts itself every second until num reaches zero.
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone);
		Button rightBtn = (Button) findViewById(R.id.head_right_btn);
		rightBtn.setText(R.string.settings_change_pwd_btn);
		((TextView) findViewById(R.id.head_center_tv))
				.setText(R.string.register_str);

		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		register_code = (EditText) findViewById(R.id.register_code);
		et_register_nick = (EditText) findViewById(R.id.et_register_nick);
		et_register_invitecode = (EditText) findViewById(R.id.et_register_invitecode);
		tv_register_help = (TextView) findViewById(R.id.tv_register_help);
		getcode_tv = (TextView) findViewById(R.id.getcode);
		getcode_tv.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		getcode_tv_str = getResources().getString(R.string.register_send);
			register_send_replay = getResources().getString(
				R.string.register_send_replay);
		tv_register_help.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			String url = intent.getStringExtra(REGISTER_INVITECODE);
			if (!TextUtils.isEmpty(url)) {
				// If there is no '=', lastIndexOf gives -1 and the whole extra is used; e.g. a
				// value ending in code=AB12 yields AB12.
				String invitecode = url.substring(url.lastIndexOf("=") + 1,
						url.length());
				et_register_invitecode.setText(invitecode);
			}
		}
		// 协议及声明
		SpannableString spanString = new SpannableString(
				getString(R.string.agree_protocol));
		
		tv_protocol.append(spanString);
		SpannableString span = new SpannableString(
				getString(R.string.user_service_agreement));
		MyURLSpan myURLSpan = new MyURLSpan(SharePreferenceParamsManager
				.getInstance().getWeburl()
				+ "bytalkLoginAction!getAgreement");
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.red));
		// The link covers all but the first and last characters, while the color covers the whole
		// text.
		span.setSpan(myURLSpan, 1, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(colorSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_protocol.append(span);
		// Without LinkMovementMethod the URL span would not respond to taps.
		tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Requests an SMS code for the number; it is reached only from the positive button of the
	 * confirmation dialog, after the number has passed checkPhoneNumber.
	 */
	private void GetCaptchaByMobileNum(String phno) {
		String url = SharePreferenceParamsManager.getInstance().getWeburl()
				+ "userManageAction!getCaptchaByMobileNum";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("MobileNum", phno);
		HttpUtils.getInstance().asyncPost(url, params,
				new HttpResponseCallBack() {
					@Override
					public void onComplete(Exception e, String strResponse) {
						if (e != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
								}
							});
						} else {
							if (strResponse != null) {
								try {
									Gson versionGson = new Gson();
									final BaseData baseData = versionGson
											.fromJson(strResponse,
													BaseData.class);
									// On "true" the countdown starts, and the phone field and the
									// get-code view stay disabled until runnable enables them
									// again.
									if ("true".equals(baseData.getStatus())) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												register_code.requestFocus();
												handler.postDelayed(runnable,
														1000);
												phoneNumber.setEnabled(false);
												phoneNumber
														.setFocusable(false);
												phoneNumber
														.setFocusableInTouchMode(false);
												getcode_tv.setEnabled(false);
											}
										});

									} else {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showToast(baseData.getMessage());
											}
										});

									}
								} catch (Exception e1) {
									// A body that cannot be parsed ends here with only a stack
									// trace; the user sees no message and can tap again.
									e1.printStackTrace();
								}
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		String phoneNumberStr = phoneNumber.getText().toString();
		String registerCode = register_code.getText().toString();
		int id = v.getId();
		// checkPhoneNumber returns true for an invalid number, so the negated test opens the
		// confirmation dialog only for a valid one.
		if (id == R.id.getcode) {
			if (!checkPhoneNumber(phoneNumberStr)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(getResources().getString(
						R.string.register_center_info, phoneNumberStr));
				builder.setTitle(R.string.register_center_title);

				// flag true marks this as the code-request confirmation, and the number is carried
				// along so the positive button can send it.
				DialogOnClickListener mDialogOnClickListener = new DialogOnClickListener();
				mDialogOnClickListener.setFlag(true);
				mDialogOnClickListener.setPhno(phoneNumberStr);

				builder.setPositiveButton(R.string.OkButton,
						mDialogOnClickListener);
				builder.setNegativeButton(R.string.CancelButton,
						mDialogOnClickListener);
				builder.setCancelable(false);
				builder.show();
			} else {
				// alertBuilder is created once and reused; every path sets its message before
				// show, so the initial message is always replaced.
				if (alertBuilder == null) {
					alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setMessage(R.string.register_error);
					alertBuilder.setTitle(R.string.voice_label_dialog_title);
					alertBuilder.setPositiveButton(R.string.OkButton, docl);
				}
				phoneNumber.requestFocus();
				alertBuilder.setMessage(R.string.register_check_phone);
				alertBuilder.show();
			}
		} else if (id == R.id.head_right_btn) {
			String invitecode = et_register_invitecode.getText().toString();
			if (alertBuilder == null) {
				alertBuilder = new AlertDialog.Builder(context);
				alertBuilder.setMessage(R.string.register_error);
				alertBuilder.setTitle(R.string.voice_label_dialog_title);
				alertBuilder.setPositiveButton(R.string.OkButton, docl);
			}
			// Checks run in the order phone, code, invite code; the first failure shows its
			// message and focuses the matching field, and registerByMobile is called only when all
			// three pass.
			if (checkPhoneNumber(phoneNumberStr)) {
				phoneNumber.requestFocus();
				alertBuilder.setMessage(R.string.register_check_phone);
				alertBuilder.show();
			} else {
				if (registerCode == null || "".equals(registerCode)) {
					alertBuilder.setMessage(R.string.register_code_message);
					alertBuilder.show();
					register_code.requestFocus();
				} else {
					if (TextUtils.isEmpty(invitecode)) {
						alertBuilder
								.setMessage(R.string.register_invitecode_message);
						alertBuilder.show();
						et_register_invitecode.requestFocus();
					} else {
						registerByMobile(phoneNumberStr, registerCode);
					}
				}

			}
		} else if (id == R.id.tv_register_help) {
			startActivity(SimpleBrowserActivity.createIntent(this,
					SharePreferenceParamsManager.getInstance().getWeburl()
							+ getString(R.string.helpurl),
					getString(R.string.string_help), false));
		}
	}

	/**
	 * 检验手机号是否合法，不合法时返回 true
	 */
	private boolean checkPhoneNumber(String phno) {
		// Returns true when the number is empty or does not match; e.g. 12345678901 (1, then any
		// digit, then nine digits) matches and returns false, the same number with a leading 0
		// also returns false, and a 10-digit number returns true.
		boolean notValid = true;
		if (phno == null || "".equals(phno)) {
			return notValid;
		} else {
			String phNoLimit = "^0?1(1|2|3|4|5|6|7|8|9|0)\\d{9}$";
			if (phno.matches(phNoLimit)) {
				// 号码符合规则
				notValid = false;
			} else {
				return notValid;
			}
		}
		return notValid;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void registerByMobile(String phno, String code) {
		// Ignores taps while a request is running; isloading is cleared on the UI thread when the
		// callback finishes.
		if (!isloading) {
			isloading = true;
			// The loading dialog is created once and reused for later attempts.
			if (successDialog == null) {
				successDialog = ZHGUtils.createLoadingDialog(context, null);
			}
			successDialog.show();
			RegisterInfo registerInfo = new RegisterInfo();
			registerInfo.setAccount(phno);
			registerInfo.setCaptcha(code);
			registerInfo
					.setInvitecode(et_register_invitecode.getText().toString());
			String nickname = et_register_nick.getText().toString();
			registerInfo.setNickname(nickname);
			Gson versionGson = new Gson();
			// Gson serialises the private fields of RegisterInfo by their names, giving the keys
			// account, captcha, invitecode and nickname.
			String jsonstr = versionGson.toJson(registerInfo);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("registerInfoJson", jsonstr);
			String url = SharePreferenceParamsManager.getInstance().getWeburl()
					+ "userManageAction!registerByMobile";

			HttpUtils.getInstance().asyncPost(url, params,
					new HttpResponseCallBack() {
						@Override
						public void onComplete(Exception e, String strResponse) {
							// On a network error the dialog closes with no message.
							if (e != null) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										isloading = false;
										if (successDialog != null) {
											successDialog.dismiss();
										}
									}
								});
							} else {
								if (strResponse != null) {
									try {
										Gson versionGson = new Gson();
										final BaseLoginUserModelResultData baseData = versionGson
												.fromJson(
														strResponse,
														BaseLoginUserModelResultData.class);
										// Only a "true" status with a non-empty account and
										// password opens the success dialog; a "true" status
										// missing either one shows nothing.
										if ("true".equals(baseData.getStatus())) {
											LoginUserModel mLoginUserModel = baseData
													.getResultData()
													.getLoginUserModel();
											if (mLoginUserModel != null) {
												String account = mLoginUserModel
														.getAccount();
												String pwd = mLoginUserModel
														.getPwd();
												if (account != null
														&& !"".equals(account)
														&& pwd != null
														&& !"".equals(pwd)) {
													// Stored before the dialog is posted so its positive
													// button can read them.
													registerAccount = account;
													registerPwd = pwd;
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															// Built once with a flag-false listener; the message
															// is replaced on each success.
															if (centerPwdBuilder == null) {
																centerPwdBuilder = new AlertDialog.Builder(
																		context);
																DialogOnClickListener mDialogOnClickListener = new DialogOnClickListener();
																mDialogOnClickListener
																		.setFlag(false);
																centerPwdBuilder
																		.setTitle(R.string.voice_label_dialog_title);
																centerPwdBuilder
																		.setPositiveButton(
																				R.string.OkButton,
																				mDialogOnClickListener);
																centerPwdBuilder
																		.setNegativeButton(
																				R.string.CancelButton,
																				mDialogOnClickListener);
																centerPwdBuilder
																		.setCancelable(false);
															}
															centerPwdBuilder
																	.setMessage(baseData
																			.getMessage());
															centerPwdBuilder
																	.show();
														}
													});
												}
											}
										} else {
											// Any other status shows the server's message as a
											// toast.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													showToast(baseData
															.getMessage());
												}
											});

										}
									} catch (Exception e1) {
										e1.printStackTrace();
									} finally {
										// Runs after success, server rejection or a caught
										// exception, closing the dialog and allowing another
										// submission.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (successDialog != null) {
													successDialog.dismiss();
												}
												isloading = false;
											}
										});
									}
								}
							}
						}
					});

		}
	}

	/**
	 * Request body for registerByMobile; its field names become the JSON keys.
	 */
	class RegisterInfo {
		private String account;
		private String captcha;
		private String invitecode;
		private String nickname;

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getCaptcha() {
			return captcha;
		}

		public void setCaptcha(String captcha) {
			this.captcha = captcha;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getInvitecode() {
			return invitecode;
		}

		public void setInvitecode(String invitecode) {
			this.invitecode = invitecode;
		}
	}

	/**
	 * 通过对象内部值确定点击的对象
	 */
	class DialogOnClickListener implements DialogInterface.OnClickListener {
		/**
		 * true for the code-request confirmation, false for the registration success dialog.
		 */
		private boolean flag;
		private String phno;

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		public void setPhno(String phno) {
			this.phno = phno;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button acts; the negative button falls through to dismiss.
			if (flag) {
				if (DialogInterface.BUTTON_POSITIVE == which) {
					if (phno != null && !"".equals(phno)) {
						GetCaptchaByMobileNum(phno);
					}
				}
			} else {
				if (DialogInterface.BUTTON_POSITIVE == which) {
					// Needs both credentials from a successful registration; they become the saved
					// login before the activity finishes.
					if (registerAccount != null && !"".equals(registerAccount)
							&& registerPwd != null && !"".equals(registerPwd)) {
						LoginActivity.register_result = 4113;
						AccountManager.getInstance()
								.setLoginName(registerAccount);
						AccountManager.getInstance().setLoginPWD(registerPwd);
						finish();
					}
				}

			}
			// Every button press closes the dialog.
			dialog.dismiss();
		}
	}

}
