package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.cmsUtils;

/**
 * Asks for confirmation before rebooting the device. Only the positive button calls rebootDev; the
 * back button only closes the dialog.
 */
class RebootButtonListener implements View.OnClickListener {
    private final Context val$context;
    private final LiveSenderControl val$cmsRtmpCtrl;
    private final String val$strDevID;

    RebootButtonListener(Context context, LiveSenderControl cmsRtmpCtrl, String strDevID) {
        this.val$context = context;
        this.val$cmsRtmpCtrl = cmsRtmpCtrl;
        this.val$strDevID = strDevID;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        new AlertDialog.Builder(this.val$context).setTitle(cmsUtils.getRes(this.val$context, "app_name", "string")).setMessage(this.val$context.getResources().getString(cmsUtils.getRes(this.val$context, "dev_reboot_tip", "string"))).setPositiveButton(cmsUtils.getRes(this.val$context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                cmsMenu.rebootDev(RebootButtonListener.this.val$context, RebootButtonListener.this.val$cmsRtmpCtrl, RebootButtonListener.this.val$strDevID);
            }
        }).setNegativeButton(cmsUtils.getRes(this.val$context, "btn_cam_back", "string"), null).show();
    }
}
