/*
 * Applies an on/off switch choice to a device after the user confirms. It acts only when the
 * switch differs from byte 2 of the device params, rewrites the command as main 75, sub 38 and
 * sends it through cmsMenu.setDevParam with hCam. A reply with what 0 on hCam opens a progress
 * dialog that reports to hList, and that dialog's hDismiss closes the shared wait dialog.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Switch;

import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.cmsUtils;

class DevOnOffListener implements DialogInterface.OnClickListener {
    private final cmsCmdStruct cmsData;
    private final Switch rbOn;
    private final Context c;
    private final String strToken;
    private final String strDevID;
    private final String strStreamID;
    private final Handler hList;
    private final LiveSenderControl cmsRtmpCtrl;

    DevOnOffListener(cmsCmdStruct cmsData, Switch rbOn, Context c, String strToken, String strDevID, String strStreamID, Handler hList, LiveSenderControl cmsRtmpCtrl) {
        this.cmsData = cmsData;
        this.rbOn = rbOn;
        this.c = c;
        this.strToken = strToken;
        this.strDevID = strDevID;
        this.strStreamID = strStreamID;
        this.hList = hList;
        this.cmsRtmpCtrl = cmsRtmpCtrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Checked maps to 0 and unchecked to 3, the same encoding written into byte 2 below; when
        // it already matches the device value, the click does nothing.
        byte bOnOffFlag = (byte) (rbOn.isChecked() ? 0 : 3);
        if (cmsData.bParams[2] != bOnOffFlag) {
            final Handler hDismiss = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // arg1 of the progress dialog's message is handed to dismissWait as the result
                    // code.
                    cmsMenu.m_cmsDlg.dismissWait(msg.arg1, c);
                }
            };
            final Handler hCam = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only what 0 starts the progress dialog; any other code is ignored here.
                    if (msg.what == 0) {
                        cmsDlg.CmsProgressDlg pdlg = new cmsDlg.CmsProgressDlg(c,
                                "cmdsetcamera",
                                "strParam",
                                "cms_menu",
                                strToken,
                                strDevID,
                                strStreamID,
                                hDismiss);
                        pdlg.addResultHandler(hList);
                    }
                }

            };

            new AlertDialog.Builder(c)
                    .setTitle(cmsUtils.getRes(c, "dev_on_off", "string"))
                    .setMessage(c.getResources().getString(cmsUtils.getRes(c, rbOn.isChecked() ? "dev_set_on_ask_tip" : "dev_set_off_ask_tip", "string")))
                    .setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            cmsData.cmsMainCmd = (byte) 75;
                            cmsData.cmsSubCmd = (byte) 38;
                            // Every param byte is set to -1 before byte 2 is written, so only that
                            // byte carries a value. The params held in cmsData are overwritten in
                            // place.
                            for (int i = 0; i < cmsData.bParams.length; i++) {
                                cmsData.bParams[i] = -1;
                            }
                            // The switch is read again here, so its state when OK is pressed is
                            // what gets sent.
                            cmsData.bParams[2] = (byte) (rbOn.isChecked() ? 0 : 3);
                            cmsMenu.setDevParam(c, cmsRtmpCtrl, cmsData, strDevID, hCam);
                        }
                    })
                    .setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), null)
                    .show();
        }
    }
}
