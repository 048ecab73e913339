/*
 * Builds an intent that opens an SMS composer addressed to tel with body prefilled; a null tel
 * gives an empty recipient.
 */
package com.android.lzdevstructrue.utilUi;

import android.content.Intent;
import android.net.Uri;

public class IntentUtils {
	/** 打开短信编辑界面, 收件人 tel, 内容 body */
	public static Intent sendSms(String tel, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (tel == null ? "" : tel)));
		intent.putExtra("sms_body", body);
		return intent;
	}
}
