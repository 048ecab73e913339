/*
 * On a dialog click, compares byte 3 of the shared parameters with the recording switch and asks
 * the user to confirm only if they differ. Confirming rewrites the struct as main command 75, sub
 * command 43 and sends it through cmsMenu.setDevParam with no handler. bParams must hold at least
 * four bytes.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Switch;

import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.cmsUtils;

class RecOnOffListener implements DialogInterface.OnClickListener {
    private final cmsCmdStruct cmsData;
    private final Context context;
    private final LiveSenderControl cmsRtmpCtrl;
    private final Switch recON;
    private final String strDevID;

    RecOnOffListener(cmsCmdStruct cmsData, Switch recON, Context context, LiveSenderControl cmsRtmpCtrl, String strDevID) {
        this.cmsData = cmsData;
        this.recON = recON;
        this.context = context;
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strDevID = strDevID;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A checked switch maps to 0 and an unchecked one to 1. For example, a checked switch with
        // bParams[3] equal to 1 opens the dialog, while bParams[3] equal to 0 does nothing.
        if (this.cmsData.bParams[3] != (this.recON.isChecked() ? 0 : 1)) {
            new AlertDialog.Builder(this.context).setTitle(cmsUtils.getRes(this.context, "dev_rec_set_onoff", "string")).setMessage(this.context.getResources().getString(cmsUtils.getRes(this.context, this.recON.isChecked() ? "dev_rec_set_on_ask_tip" : "dev_rec_set_off_ask_tip", "string"))).setPositiveButton(cmsUtils.getRes(this.context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog2, int which2) {
                    RecOnOffListener.this.cmsData.cmsMainCmd = (byte) 75;
                    RecOnOffListener.this.cmsData.cmsSubCmd = (byte) 43;
                    // Every byte is first set to -1 and only byte 3 then receives the new value,
                    // so the rest of the array is sent as -1.
                    byte bDef = -1;
                    for (int i = 0; i < RecOnOffListener.this.cmsData.bParams.length; i++) {
                        RecOnOffListener.this.cmsData.bParams[i] = bDef;
                    }
                    RecOnOffListener.this.cmsData.bParams[3] = (byte) (!RecOnOffListener.this.recON.isChecked() ? 1 : 0);
                    cmsMenu.setDevParam(RecOnOffListener.this.context, RecOnOffListener.this.cmsRtmpCtrl, RecOnOffListener.this.cmsData, RecOnOffListener.this.strDevID, null);
                }
            }).setNegativeButton(cmsUtils.getRes(this.context, "btn_cam_back", "string"), null).show();
        }
    }
}
