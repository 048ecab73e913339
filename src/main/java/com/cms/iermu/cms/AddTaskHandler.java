/*
 * Turns a time-slot selection, posted as a Message, into a new enabled task appended to the shared
 * task list, then rebuilds the list view from every task. A non-negative what carries the packed
 * day and task types, and arg1 and arg2 carry the start and end times. A negative what only shows
 * an error toast. The list, list view and tip are shared with the screen that created this
 * handler, so each addition appears there at once.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.iermu.cmsUtils;

import java.util.ArrayList;

class AddTaskHandler extends Handler {

    final AddTaskListener addTaskListener;

    private final Context context;

    private final ArrayList myTasks;

    private final ListView lstTask;

    private final TextView tvTip;

    AddTaskHandler(AddTaskListener addTaskListener, Context context,
            ArrayList myTasks, ListView lstTask, TextView tvTip) {
        super();
        this.addTaskListener = addTaskListener;
        this.context = context;
        this.myTasks = myTasks;
        this.lstTask = lstTask;
        this.tvTip = tvTip;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what >= 0) {
            cmsUtils.cmsTaskStruct myTask = new cmsUtils.cmsTaskStruct();
            myTask.bOn = true;
            int iType = msg.what;
            // The low byte is the day type and the next byte the task type. For example, what
            // 0x0203 gives iDayType 3 and iTaskType 2, and any higher bits are dropped.
            myTask.iDayType = (byte)(iType&0xFF);
            myTask.iTaskType = (short)((iType>>8)&0xFF);
            myTask.iStartT = msg.arg1;
            myTask.iEndT = msg.arg2;
            myTasks.add(myTask);

            // 添加time slot，重新显示
            int iLen = myTasks.size();
            String[] strMenuText = new String[iLen];
            // The selection array is replaced with one sized to the list and seeded from each
            // task's bOn flag, so the adapter rows and m_bSel stay in step by index.
            cmsMenu.m_bSel = new boolean[iLen];
            for (int i = 0; i < iLen; i++) {
                cmsUtils.cmsTaskStruct row = (cmsUtils.cmsTaskStruct) myTasks.get(i);
                strMenuText[i] = cmsMenu.getTaskMenuTip(context, i, row);
                cmsMenu.m_bSel[i] = ((cmsUtils.cmsTaskStruct) myTasks.get(i)).bOn;
            }
            lstTask.setAdapter(new cmsMenu.cmsItemAdapter(context, strMenuText));
            // The first task added swaps the empty-list tip for the list; later additions leave
            // visibility as it is.
            if (lstTask.getVisibility() != View.VISIBLE) {
                tvTip.setVisibility(View.GONE);
                lstTask.setVisibility(View.VISIBLE);
            }
        } else
            Toast.makeText(context, cmsUtils.getRes(context, "cms_date_sel_err", "string"), Toast.LENGTH_SHORT)
                    .show();
    }
}
