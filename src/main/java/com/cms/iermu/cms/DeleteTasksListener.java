/*
 * On click, builds and sends the device command that removes every time slot, reusing the
 * device-specific bytes from the screen's current command data. The reply arrives on a new
 * DeleteTasksHandler, which updates the same task list, list view and tip passed in here.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.channelrtc.medialivesender.LiveSenderControl;

import java.util.ArrayList;

/**
 * Sends the command that deletes the time slots. The device reply goes to DeleteTasksHandler.
 */
class DeleteTasksListener implements View.OnClickListener {

    private final cmsCmdStruct cmsData;

    private final Context context;

    private final LiveSenderControl cmsRtmpCtrl;

    private final String strDevID;

    private final ArrayList myTasks;

    private final ListView lstTask;

    private final TextView tvTip;

    DeleteTasksListener(cmsCmdStruct cmsData, Context context,
            LiveSenderControl cmsRtmpCtrl, String strDevID, ArrayList myTasks,
            ListView lstTask, TextView tvTip) {
        this.cmsData = cmsData;
        this.context = context;
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strDevID = strDevID;
        this.myTasks = myTasks;
        this.lstTask = lstTask;
        this.tvTip = tvTip;
    }

    @Override
    public void onClick(View v) {
        // A fresh handler is created on each click on the clicking thread, so the reply is handled
        // on that thread.
        Handler h = new DeleteTasksHandler(this, context, myTasks, lstTask, tvTip);

        // 发送删除指令
        cmsCmdStruct cmsTask = new cmsCmdStruct();
        cmsTask.cmsMainCmd = 75;
        cmsTask.cmsSubCmd = 51;
        // The 20 bytes are laid out as b[0] = 1, b[1..7] copied from cmsData.bParams[1..7], and
        // b[8..19] zero, so bParams needs at least 8 entries.
        byte[] b = new byte[20];
        b[0] = 1;
        int i = 1;
        for (i = 1; i < 8; i++)
            b[i] = cmsData.bParams[i];
        // New Java arrays are already zeroed, so this loop only spells out that the last 12 bytes
        // stay zero.
        for (i = 0; i < 12; i++)
            b[i + 8] = 0;
        cmsTask.bParams = b;
        cmsMenu.setDevParam(
                context, cmsRtmpCtrl, cmsTask, strDevID, h);
    }
}
