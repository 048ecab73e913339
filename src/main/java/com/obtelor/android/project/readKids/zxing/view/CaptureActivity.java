/*
 * Registers by reading a QR code from a gallery picture. The button opens the image picker, and
 * the picked URI is turned into a file path. That path goes to addThread while a loading dialog
 * shows. threadTaskHandler decodes the image and sends the result with sendMessage to
 * handlerMessage. On success handlerMessage opens phone registration with the text as invite code
 * and closes this screen.
 */
package com.obtelor.android.project.readKids.zxing.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;
import com.obtelor.android.project.readKids.ui.RegisterPhoneActivity;
import com.obtelor.android.project.readKids.utils.ImageUtil;
import com.obtelor.android.project.readKids.utils.ZHGUtils;

/**
 * 扫码注册。没有相机时从图片识别二维码（zxing），识别出的内容作为邀请码交给注册页
 */
public class CaptureActivity extends BaitaiBaseActivity {
	private static final int REQUEST_PICK = 1;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		findViewById(R.id.btn_pick_qrpic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a null Intent does nothing. An empty path also
		// skips decoding, so no dialog is shown.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
			String path = ZHGUtils.getRealPathFromURI(data.getData(), this);
			if (!TextUtils.isEmpty(path)) {
				progressDialog = ZHGUtils.createLoadingDialog(this, R.string.register_decode_rqpic);
				addThread(path);
			}
		}
	}

	@Override
	protected void threadTaskHandler(Object... params) {
		// The decoded text travels as the message object. handlerMessage treats null or empty as a
		// failed decode.
		sendMessage(REQUEST_PICK, ImageUtil.scanningImage((String) params[0]));
	}

	@Override
	protected void handlerMessage(Message msg) {
		// The dialog is dismissed before the check, so it closes on both success and failure.
		progressDialog.dismiss();
		String result = (String) msg.obj;
		if (TextUtils.isEmpty(result)) {
			showToast(R.string.register_decode_failed);
			return;
		}
		Intent intent = new Intent(this, RegisterPhoneActivity.class);
		intent.putExtra(RegisterPhoneActivity.REGISTER_INVITECODE, result);
		startActivity(intent);
		finish();
	}
}
