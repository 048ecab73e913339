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

/**
 * Sends the on/off switch state to the device and reports the outcome on the thread that handles
 * the click.
 */
class PowerConfirmListener implements DialogInterface.OnClickListener {
    private final cmsCmdStruct val$cmsData;
    private final Context val$context;
    private final LiveSenderControl val$cmsRtmpCtrl;
    private final Handler val$h_cam;
    private final Switch val$rbOn;
    private final String val$strDevID;

    PowerConfirmListener(PowerOkListener owner, cmsCmdStruct cmsData, Switch rbOn, Context context, LiveSenderControl cmsRtmpCtrl, String strDevID, Handler hCam) {
        this.val$cmsData = cmsData;
        this.val$rbOn = rbOn;
        this.val$context = context;
        this.val$cmsRtmpCtrl = cmsRtmpCtrl;
        this.val$strDevID = strDevID;
        this.val$h_cam = hCam;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        Handler h = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                String strErrTip = PowerConfirmListener.this.val$context.getString(cmsUtils.getRes(PowerConfirmListener.this.val$context, "tip_savemenu_ok", "string"));
                if (cmsMenu.m_cmsConnDlg != null) {
                    cmsMenu.m_cmsConnDlg.dismiss();
                    cmsMenu.m_cmsConnDlg = null;
                }
                // On success the user must confirm the dialog before val$h_cam is told the new
                // state: 1 when rbOn is checked, 0 otherwise.
                if (msg.what == 0) {
                    String strErrTip2 = PowerConfirmListener.this.val$context.getString(cmsUtils.getRes(PowerConfirmListener.this.val$context, "dev_on_off_ok_tip", "string"));
                    new AlertDialog.Builder(PowerConfirmListener.this.val$context).setTitle(cmsUtils.getRes(PowerConfirmListener.this.val$context, "dev_on_off", "string")).setMessage(strErrTip2).setPositiveButton(cmsUtils.getRes(PowerConfirmListener.this.val$context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialog2, int which2) {
                            Message msg2 = new Message();
                            msg2.what = PowerConfirmListener.this.val$rbOn.isChecked() ? 1 : 0;
                            PowerConfirmListener.this.val$h_cam.sendMessage(msg2);
                        }
                    }).show();
                    return;
                }
                // On failure, obj is expected to hold the tip string. A Toast duration of 0 is
                // LENGTH_SHORT.
                String strErrTip3 = (String) msg.obj;
                Toast.makeText(PowerConfirmListener.this.val$context, strErrTip3, 0).show();
            }
        };
        this.val$cmsData.cmsMainCmd = (byte) 72;
        // Sub command 13 when rbOn is checked and 12 when it is not, both under main command 72.
        this.val$cmsData.cmsSubCmd = this.val$rbOn.isChecked() ? (byte) 13 : (byte) 12;
        cmsMenu.setDevParam(this.val$context, this.val$cmsRtmpCtrl, this.val$cmsData, this.val$strDevID, h);
    }
}
