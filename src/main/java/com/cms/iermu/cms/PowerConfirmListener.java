/*
 * On a dialog click, writes main command 72 into the caller's cmsCmdStruct, with sub command 13
 * when the rbOn switch is checked and 12 otherwise. It then passes the struct to
 * cmsMenu.setDevParam with a local Handler for the result. That handler first closes the shared
 * cmsMenu connection dialog. On what 0 it shows a confirmation alert whose button sends h_cam 1 or
 * 0 from the switch; on any other code it shows obj as a toast.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Switch;
import android.widget.Toast;

import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.cmsUtils;

class PowerConfirmListener implements DialogInterface.OnClickListener {
    private final cmsCmdStruct cmsData;
    private final Context context;
    private final LiveSenderControl cmsRtmpCtrl;
    private final Handler h_cam;
    private final Switch rbOn;
    private final String strDevID;

    PowerConfirmListener(PowerOkListener owner, cmsCmdStruct cmsData, Switch rbOn, Context context, LiveSenderControl cmsRtmpCtrl, String strDevID, Handler hCam) {
        this.cmsData = cmsData;
        this.rbOn = rbOn;
        this.context = context;
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strDevID = strDevID;
        this.h_cam = hCam;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The no-argument Handler binds to the looper of the thread running onClick, which for
        // dialog clicks is the main thread, so the alert and toast are built there.
        Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String strErrTip = PowerConfirmListener.this.context.getString(cmsUtils.getRes(PowerConfirmListener.this.context, "tip_savemenu_ok", "string"));
                if (cmsMenu.m_cmsConnDlg != null) {
                    cmsMenu.m_cmsConnDlg.dismiss();
                    cmsMenu.m_cmsConnDlg = null;
                }
                // On success the user must confirm the dialog before h_cam is told the new
                // state: 1 when rbOn is checked, 0 otherwise.
                if (msg.what == 0) {
                    String strErrTip2 = PowerConfirmListener.this.context.getString(cmsUtils.getRes(PowerConfirmListener.this.context, "dev_on_off_ok_tip", "string"));
                    new AlertDialog.Builder(PowerConfirmListener.this.context).setTitle(cmsUtils.getRes(PowerConfirmListener.this.context, "dev_on_off", "string")).setMessage(strErrTip2).setPositiveButton(cmsUtils.getRes(PowerConfirmListener.this.context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog2, int which2) {
                            Message msg2 = new Message();
                            // The switch is read when the alert is confirmed, not when the command
                            // was sent, so toggling it in between changes the value h_cam
                            // receives.
                            msg2.what = PowerConfirmListener.this.rbOn.isChecked() ? 1 : 0;
                            PowerConfirmListener.this.h_cam.sendMessage(msg2);
                        }
                    }).show();
                    return;
                }
                // On failure, obj is expected to hold the tip string.
                String strErrTip3 = (String) msg.obj;
                Toast.makeText(PowerConfirmListener.this.context, strErrTip3, Toast.LENGTH_SHORT).show();
            }
        };
        // These fields are written into the caller's struct in place, so that object still holds
        // command 72 after this call.
        this.cmsData.cmsMainCmd = (byte) 72;
        this.cmsData.cmsSubCmd = this.rbOn.isChecked() ? (byte) 13 : (byte) 12;
        cmsMenu.setDevParam(this.context, this.cmsRtmpCtrl, this.cmsData, this.strDevID, h);
    }
}
