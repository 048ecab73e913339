/*
 * Receives the outcome of the online Wi-Fi reset request on the thread that created it. It first
 * closes the shared connection dialog. On what 0 it opens LoginActivity in reset mode with the
 * device and stream IDs and tells the device list handler with message -1. Otherwise it shows the
 * error text from msg.obj in an alert.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cms.iermu.baidu.LoginActivity;
import com.cms.iermu.cmsUtils;

/**
 * Handles the result of the online reset request posted by ResetWifiTask.
 */
class ResetWifiHandler extends Handler {

    final ResetWifiListener resetWifiListener;

    private final Context context;

    private final String strDevID;

    private final String strStreamID;

    private final Handler h_list;

    ResetWifiHandler(ResetWifiListener resetWifiListener, Context context,
            String strDevID, String strStreamID, Handler h_list) {
        super();
        this.resetWifiListener = resetWifiListener;
        this.context = context;
        this.strDevID = strDevID;
        this.strStreamID = strStreamID;
        this.h_list = h_list;
    }

    @Override
    public void handleMessage(Message msg) {
        // 关闭连接对话框
        if (cmsMenu.m_cmsConnDlg != null) {
            cmsMenu.m_cmsConnDlg.dismiss();
            cmsMenu.m_cmsConnDlg = null;
        }

        // ResetWifiReplyListener sets what to 0 only after the device reply parses, and
        // ResetWifiTask posts -1 when sending fails.
        if (msg.what == 0) {
            // 转入重置页
            Intent intent = new Intent(context,LoginActivity.class);
            // These three extras match those set by ResetWifiOfflineListener, so both paths open
            // the same reset page.
            intent.putExtra("reset_dev_wifi", "reset_dev_wifi");
            intent.putExtra("deviceid", strDevID);
            intent.putExtra("stream_id", strStreamID);
            context.startActivity(intent);
            
            h_list.sendEmptyMessage(-1);
        } else
            new AlertDialog.Builder(context)
                    .setTitle(cmsUtils.getRes(context, "dev_info", "string"))
                    .setMessage((String) msg.obj)
                    .setPositiveButton(
                            cmsUtils.getRes(context, "btn_cam_ok", "string"),
                            null).show();
    }
}
