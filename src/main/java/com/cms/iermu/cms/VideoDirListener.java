/*
 * Sends a video direction setting after confirmation, but only when the chosen radio button
 * differs from byte 2 of the device params, with normal as 0 and the other choice as 1. The
 * command is rewritten as main 75, sub 43 and passed to cmsMenu.setDevParam with no result
 * handler.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;

import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.cmsUtils;

class VideoDirListener implements DialogInterface.OnClickListener {
    private final cmsCmdStruct cmsData;
    private final RadioButton rbNor;
    private final Context c;
    private final LiveSenderControl cmsRtmpCtrl;
    private final String strDevID;

    VideoDirListener(cmsCmdStruct cmsData, RadioButton rbNor, Context c, LiveSenderControl cmsRtmpCtrl, String strDevID) {
        this.cmsData = cmsData;
        this.rbNor = rbNor;
        this.c = c;
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strDevID = strDevID;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean bCheck = rbNor.isChecked();
        // When the values already match, the dialog is skipped entirely.
        if (cmsData.bParams[2] != (byte) (bCheck ? 0 : 1)) {
            int iSet = cmsUtils.getRes(c, "dev_video_dir_set", "string");
            String sMsg = c.getResources().getString(cmsUtils.getRes(c, "dev_video_dir_set_tip", "string"));

            new AlertDialog.Builder(c)
                    .setTitle(iSet)
                    .setMessage(sMsg)
                    .setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            cmsData.cmsMainCmd = (byte) 75;
                            cmsData.cmsSubCmd = (byte) 43;
                            // Every param byte becomes -1 so only byte 2 carries a value, and the
                            // device values read earlier in cmsData are lost.
                            for (int i = 0; i < cmsData.bParams.length; i++)
                                cmsData.bParams[i] = -1;
                            // The radio button is read again at confirmation, so its state when OK
                            // is pressed is what gets sent.
                            cmsData.bParams[2] = (byte) (rbNor.isChecked() ? 0 : 1);
                            cmsMenu.setDevParam(c, cmsRtmpCtrl, cmsData, strDevID, null);
                        }
                    })
                    .setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), null)
                    .show();
        }
    }
}
