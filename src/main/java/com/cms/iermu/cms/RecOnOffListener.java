package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Switch;

import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.cmsUtils;

/**
 * Confirms a change to the recording switch and sends it to the device. bParams[3] holds 0 when
 * recording is on and 1 when it is off, which is the inverse of isChecked().
 */
class RecOnOffListener implements DialogInterface.OnClickListener {
    private final cmsCmdStruct val$cmsData;
    private final Context val$context;
    private final LiveSenderControl val$cmsRtmpCtrl;
    private final Switch val$recON;
    private final String val$strDevID;

    RecOnOffListener(cmsCmdStruct cmsData, Switch recON, Context context, LiveSenderControl cmsRtmpCtrl, String strDevID) {
        this.val$cmsData = cmsData;
        this.val$recON = recON;
        this.val$context = context;
        this.val$cmsRtmpCtrl = cmsRtmpCtrl;
        this.val$strDevID = strDevID;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // The confirmation dialog appears only when the switch differs from the value the device
        // last reported.
        if (this.val$cmsData.bParams[3] != (this.val$recON.isChecked() ? 0 : 1)) {
            new AlertDialog.Builder(this.val$context).setTitle(cmsUtils.getRes(this.val$context, "dev_rec_set_onoff", "string")).setMessage(this.val$context.getResources().getString(cmsUtils.getRes(this.val$context, this.val$recON.isChecked() ? "dev_rec_set_on_ask_tip" : "dev_rec_set_off_ask_tip", "string"))).setPositiveButton(cmsUtils.getRes(this.val$context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog2, int which2) {
                    RecOnOffListener.this.val$cmsData.cmsMainCmd = (byte) 75;
                    RecOnOffListener.this.val$cmsData.cmsSubCmd = (byte) 43;
                    byte bDef = -1;
                    // Every byte is set to -1 (0xFF) and then only index 3 is set. bParams must
                    // have at least 4 bytes.
                    for (int i = 0; i < RecOnOffListener.this.val$cmsData.bParams.length; i++) {
                        RecOnOffListener.this.val$cmsData.bParams[i] = bDef;
                    }
                    RecOnOffListener.this.val$cmsData.bParams[3] = (byte) (!RecOnOffListener.this.val$recON.isChecked() ? 1 : 0);
                    // A null handler means no result is reported back for this request.
                    cmsMenu.setDevParam(RecOnOffListener.this.val$context, RecOnOffListener.this.val$cmsRtmpCtrl, RecOnOffListener.this.val$cmsData, RecOnOffListener.this.val$strDevID, null);
                }
            }).setNegativeButton(cmsUtils.getRes(this.val$context, "btn_cam_back", "string"), null).show();
        }
    }
}
