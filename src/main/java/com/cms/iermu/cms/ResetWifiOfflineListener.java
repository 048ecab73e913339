/*
 * Confirms manual reset for an offline device. It opens LoginActivity in reset mode for the device
 * and stream, dismisses the device menu dialog, and tells the device list handler with message -1,
 * the same message the online path sends.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.cms.iermu.baidu.LoginActivity;

class ResetWifiOfflineListener implements DialogInterface.OnClickListener {

    final ResetWifiListener resetWifiListener;

    private final Context context;

    private final String strDevID;

    private final String strStreamID;

    private final AlertDialog dlgMenu;

    private final Handler h_list;

    ResetWifiOfflineListener(ResetWifiListener resetWifiListener, Context context,
            String strDevID, String strStreamID, AlertDialog dlgMenu,
            Handler h_list) {
        this.resetWifiListener = resetWifiListener;
        this.context = context;
        this.strDevID = strDevID;
        this.strStreamID = strStreamID;
        this.dlgMenu = dlgMenu;
        this.h_list = h_list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 转入重置页
        Intent intent = new Intent(context,LoginActivity.class);
        intent.putExtra("reset_dev_wifi", "reset_dev_wifi");
        intent.putExtra("deviceid", strDevID);
        intent.putExtra("stream_id", strStreamID);
        // The activity is started before the menu dialog is dismissed and before the list handler
        // is told.
        context.startActivity(intent);
        dlgMenu.dismiss();
        
        h_list.sendEmptyMessage(-1);
    }
}
