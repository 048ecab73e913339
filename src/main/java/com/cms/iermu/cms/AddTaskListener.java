/*
 * Opens the task time-slot picker in add mode when clicked, passing along the task list, list view
 * and tip view it was built with.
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
 * The add button opens the picker with index -1, where the row click passes a real row. The result
 * goes to AddTaskHandler, which appends a task.
 */
class AddTaskListener implements View.OnClickListener {

    private final Context context;

    private final boolean[] b_workDay;

    private final LiveSenderControl cmsRtmpCtrl;

    private final String strDevID;

    /**
     * This holds the caller's own list reference, so the picker and the handler work on the same
     * list the screen shows.
     */
    private final ArrayList myTasks;

    private final ListView lstTask;

    private final TextView tvTip;

    AddTaskListener(Context context, boolean[] b_workDay,
            LiveSenderControl cmsRtmpCtrl, String strDevID,
            ArrayList myTasks, ListView lstTask, TextView tvTip) {
        this.context = context;
        this.b_workDay = b_workDay;
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strDevID = strDevID;
        this.myTasks = myTasks;
        this.lstTask = lstTask;
        this.tvTip = tvTip;
    }

    @Override
    public void onClick(View v) {
        // Each click builds a fresh handler, so every picker session reports to its own handler.
        Handler h = new AddTaskHandler(this, context, myTasks, lstTask, tvTip);
        cmsMenu.showTaskTimeSel(context, -1, h, b_workDay, cmsRtmpCtrl, strDevID, myTasks);
    }
}
