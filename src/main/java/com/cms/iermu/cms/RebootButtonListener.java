/*
 * Builds a new confirmation dialog, titled with the app name, on every click, and passes the three
 * stored values unchanged to cmsMenu.rebootDev.
 */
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
    private final Context context;
    private final LiveSenderControl cmsRtmpCtrl;
    private final String strDevID;

    /**
     * The three values are stored once, and nothing here checks them for null.
     */
    RebootButtonListener(Context context, LiveSenderControl cmsRtmpCtrl, String strDevID) {
        this.context = context;
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strDevID = strDevID;
    }

    @Override
    public void onClick(View v) {
        // The prompt text is looked up by name from the dev_reboot_tip string resource at click
        // time.
        new AlertDialog.Builder(this.context).setTitle(cmsUtils.getRes(this.context, "app_name", "string")).setMessage(this.context.getResources().getString(cmsUtils.getRes(this.context, "dev_reboot_tip", "string"))).setPositiveButton(cmsUtils.getRes(this.context, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reboot uses the values captured at construction, so a different device needs
                // a new listener.
                cmsMenu.rebootDev(RebootButtonListener.this.context, RebootButtonListener.this.cmsRtmpCtrl, RebootButtonListener.this.strDevID);
            }
        }).setNegativeButton(cmsUtils.getRes(this.context, "btn_cam_back", "string"), null).show();
    }
}
