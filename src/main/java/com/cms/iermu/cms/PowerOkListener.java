package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Switch;

import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.cmsUtils;

/**
 * OK of the power dialog: when the switch differs from the device's state, asks to confirm; the
 * confirmation sends the command (PowerConfirmListener), then waits for the new state
 * (PowerWaitHandler).
 */
class PowerOkListener implements DialogInterface.OnClickListener {
	private final cmsCmdStruct val$cmsData;
	private final Switch val$rbOn;
	private final Context val$context;
	private final String val$strToken;
	private final String val$strDevID;
	private final String val$strStreamID;
	private final Handler val$h_list;
	private final LiveSenderControl val$cmsRtmpCtrl;

	PowerOkListener(cmsCmdStruct cmsData, Switch rbOn, Context context, String strToken, String strDevID, String strStreamID, Handler hList, LiveSenderControl cmsRtmpCtrl) {
		this.val$cmsData = cmsData;
		this.val$rbOn = rbOn;
		this.val$context = context;
		this.val$strToken = strToken;
		this.val$strDevID = strDevID;
		this.val$strStreamID = strStreamID;
		this.val$h_list = hList;
		this.val$cmsRtmpCtrl = cmsRtmpCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// byte 2: 0 开机
		if ((val$cmsData.bParams[2] == 0) != val$rbOn.isChecked()) {
			Handler hDismiss = new PowerDismissHandler(this);
			Handler hCam = new PowerWaitHandler(this, val$context, val$strToken, val$strDevID, val$strStreamID, hDismiss, val$h_list);
			new AlertDialog.Builder(val$context)
					.setTitle(cmsUtils.getRes(val$context, "dev_on_off", "string"))
					.setMessage(val$context.getResources().getString(cmsUtils.getRes(val$context, val$rbOn.isChecked() ? "dev_set_on_ask_tip" : "dev_set_off_ask_tip", "string")))
					.setPositiveButton(cmsUtils.getRes(val$context, "btn_cam_ok", "string"), new PowerConfirmListener(this, val$cmsData, val$rbOn, val$context, val$cmsRtmpCtrl, val$strDevID, hCam))
					.setNegativeButton(cmsUtils.getRes(val$context, "btn_cam_back", "string"), null)
					.show();
		}
	}
}
