/*
 * Compares the power state the device last reported with the switch and shows a confirmation
 * dialog only when they differ, with wording that follows the switch. A dismiss handler and a wait
 * handler are built before the dialog, and the wait handler goes into the confirming listener.
 * This sets up the chain: confirm, send the command, wait for the new state, close the progress
 * dialog, then message h_list. When the states already match, OK does nothing further.
 */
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
	/**
	 * This command struct is read here for bParams[2], so it must hold at least 3 params.
	 * PowerConfirmListener later overwrites its command bytes.
	 */
	private final cmsCmdStruct cmsData;
	private final Switch rbOn;
	private final Context context;
	private final String strToken;
	private final String strDevID;
	private final String strStreamID;
	private final Handler h_list;
	private final LiveSenderControl cmsRtmpCtrl;

	PowerOkListener(cmsCmdStruct cmsData, Switch rbOn, Context context, String strToken, String strDevID, String strStreamID, Handler hList, LiveSenderControl cmsRtmpCtrl) {
		this.cmsData = cmsData;
		this.rbOn = rbOn;
		this.context = context;
		this.strToken = strToken;
		this.strDevID = strDevID;
		this.strStreamID = strStreamID;
		this.h_list = hList;
		this.cmsRtmpCtrl = cmsRtmpCtrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// byte 2: 0 开机
		if ((cmsData.bParams[2] == 0) != rbOn.isChecked()) {
			// Both handlers are created on the thread handling the click, so messages from the
			// polling thread close the progress dialog and reach h_list there.
			Handler hDismiss = new PowerDismissHandler(this);
			Handler hCam = new PowerWaitHandler(this, context, strToken, strDevID, strStreamID, hDismiss, h_list);
			new AlertDialog.Builder(context)
					.setTitle(cmsUtils.getRes(context, "dev_on_off", "string"))
					.setMessage(context.getResources().getString(cmsUtils.getRes(context, rbOn.isChecked() ? "dev_set_on_ask_tip" : "dev_set_off_ask_tip", "string")))
					.setPositiveButton(cmsUtils.getRes(context, "btn_cam_ok", "string"), new PowerConfirmListener(this, cmsData, rbOn, context, cmsRtmpCtrl, strDevID, hCam))
					.setNegativeButton(cmsUtils.getRes(context, "btn_cam_back", "string"), null)
					.show();
		}
	}
}
