/*
 * Opens the time-slot picker for the clicked row of the task list. Each click binds the row
 * position into a new EditTaskHandler, and showTaskTimeSel receives that handler. The chosen times
 * are then written back into the same entry of myTasks and the list is redrawn.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.channelrtc.medialivesender.LiveSenderControl;

import java.util.ArrayList;

class EditTaskListener implements AdapterView.OnItemClickListener {

    private final Context context;

    private final boolean[] b_workDay;

    private final LiveSenderControl cmsRtmpCtrl;

    private final String strDevID;

    private final ArrayList myTasks;

    private final ListView lstTask;

    private final TextView tvTip;

    EditTaskListener(Context context, boolean[] b_workDay,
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
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        final int iPos = position;

        // A handler is made per click so it remembers which row was clicked; the position is fixed
        // when the handler is created.
        Handler h = new EditTaskHandler(this, context, myTasks, iPos, lstTask, tvTip);
        cmsMenu.showTaskTimeSel(context, position, h, b_workDay, cmsRtmpCtrl, strDevID, myTasks);
    }
}
