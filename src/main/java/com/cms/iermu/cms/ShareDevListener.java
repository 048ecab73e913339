/*
 * Shares a device or cancels its share. Based on the checked radio button, it shows a confirmation
 * for that action. On OK it hides and dismisses the shared cmsMenu.m_cmsDlg, sends message 1 to h,
 * and then calls pcs on a background thread. The result reaches h as what 0, with arg1 0 on
 * success or -1 on failure, plus the returned string array in obj for a created share.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;

import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.cmsUtils;

class ShareDevListener implements DialogInterface.OnClickListener {
    private final RadioButton rbtnShareDevCancel;
    private final String sShareType;
    private final String strDevDesc;
    private final Context c;
    private final RadioButton rbtnShareDevPub;
    private final Handler h;
    private final String strToken;
    private final String strDevID;

    ShareDevListener(RadioButton rbtnShareDevCancel, String sShareType, String strDevDesc, Context c, RadioButton rbtnShareDevPub, Handler h, String strToken, String strDevID) {
        this.rbtnShareDevCancel = rbtnShareDevCancel;
        this.sShareType = sShareType;
        this.strDevDesc = strDevDesc;
        this.c = c;
        this.rbtnShareDevPub = rbtnShareDevPub;
        this.h = h;
        this.strToken = strToken;
        this.strDevID = strDevID;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Choosing cancel when the share type is "0" hides the flag and ends the flow with no
        // dialog and no pcs call.
        if (rbtnShareDevCancel.isChecked()) {
            cmsUtils.setDlgShow(cmsMenu.m_cmsDlg, false);
            if (sShareType.equals("0")) {
                return;
            }
        }
        // The flag stays true while the confirmation is open, and both buttons set it back to
        // false.
        cmsUtils.setDlgShow(cmsMenu.m_cmsDlg, true);
        String strTitle;
        // A cancel confirmation is titled with the device description; share confirmations use the
        // generic share title.
        if (rbtnShareDevCancel.isChecked())
            strTitle = strDevDesc;
        else
            strTitle = c.getResources().getString(cmsUtils.getRes(c, "tip_share_dev_clare", "string"));

        String strTip;
        // The message is chosen in order: cancel first, then public, and anything else is treated
        // as private.
        if (rbtnShareDevCancel.isChecked())
            strTip = c.getResources().getString(
                    cmsUtils.getRes(c, "tip_share_dev_cancel_msg", "string"));
        else if (rbtnShareDevPub.isChecked())
            strTip = c.getResources().getString(
                    cmsUtils.getRes(c, "tip_share_dev_pub_msg", "string"));
        else
            strTip = c.getResources()
                    .getString(
                            cmsUtils.getRes(c, "tip_share_dev_private_msg",
                                    "string"));

        new AlertDialog.Builder(c)
                .setTitle(strTitle)
                .setMessage(strTip)
                .setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cmsUtils.setDlgShow(cmsMenu.m_cmsDlg, false);
                        cmsMenu.m_cmsDlg.dismiss();
                        // Message 1 is sent before the thread starts, so h receives it ahead of
                        // the result message.
                        h.sendMessage(h.obtainMessage(1));
                        new Thread(new Runnable() {
                            public void run() {
                                Message msg = new Message();
                                if (rbtnShareDevCancel.isChecked()) {
                                    boolean bRet = pcs.cancelShareDev(strToken, strDevID);
                                    msg.arg1 = bRet ? 0 : -1;
                                } else {
                                    // Public maps to share type "1" and any other choice to "2".
                                    String[] retUrl = pcs.createShareDev(strToken, strDevID, rbtnShareDevPub.isChecked() ? "1" : "2");
                                    // A null return means failure, giving arg1 -1 and a null obj.
                                    msg.arg1 = (retUrl != null) ? 0 : -1;
                                    msg.obj = retUrl;
                                }
                                msg.what = 0;
                                h.sendMessage(msg);
                            }
                        }).start();
                    }
                })
                .setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Back only resets the flag and leaves m_cmsDlg open.
                        cmsUtils.setDlgShow(cmsMenu.m_cmsDlg, false);
                    }
                })
                .show();
    }
}
