/*
 * Reacts to the reset-Wi-Fi choice in a device menu dialog. For an online device (iDevStatus above
 * 0), a connection dialog is shown and ResetWifiTask sends the reset command on a new thread, with
 * ResetWifiHandler taking the reply back on this thread. For an offline device, an alert explains
 * manual reset, and its confirm button hands over to ResetWifiOfflineListener.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.cmsUtils;

class ResetWifiListener implements DialogInterface.OnClickListener {

    private final int iDevStatus;

    private final Context context;

    private final String strDevDesc;

    private final String strDevID;

    private final String strStreamID;

    private final Handler h_list;

    private final LiveSenderControl cmsRtmpCtrl;

    private final String strToken;

    private final AlertDialog dlgMenu;

    ResetWifiListener(int iDevStatus, Context context, String strDevDesc,
            String strDevID, String strStreamID, Handler h_list,
            LiveSenderControl cmsRtmpCtrl, String strToken, AlertDialog dlgMenu) {
        this.iDevStatus = iDevStatus;
        this.context = context;
        this.strDevDesc = strDevDesc;
        this.strDevID = strDevID;
        this.strStreamID = strStreamID;
        this.h_list = h_list;
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strToken = strToken;
        this.dlgMenu = dlgMenu;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A status of zero or below counts as offline.
        if (iDevStatus > 0) {
            // 在线状态才发连接指令
            Handler h = new ResetWifiHandler(this, context, strDevID, strStreamID, h_list);
            // The dialog must exist before the thread starts, because ResetWifiHandler closes it
            // through m_cmsConnDlg.
            cmsMenu.showConnTip(context);
            
            // The network work runs off this thread, and ResetWifiTask reports back only through
            // h.
            new Thread(new ResetWifiTask(this, cmsRtmpCtrl, strDevID, strStreamID, strToken, context, h)).start();
        } else {
            // 设备离线，提示重置
            new AlertDialog.Builder(context)
                    .setTitle(strDevDesc)
                    .setMessage(
                            context.getResources().getString(
                                    cmsUtils.getRes(context,"tip_dev_ap_mode_manual", "string")))
                    .setPositiveButton(
                            cmsUtils.getRes(context, "btn_cam_ok", "string"),
                            new ResetWifiOfflineListener(this, context, strDevID, strStreamID, dlgMenu, h_list))
                    .setNegativeButton(
                            cmsUtils.getRes(context, "btn_cam_back", "string"), null)
                    .show();
        }
    }
}
