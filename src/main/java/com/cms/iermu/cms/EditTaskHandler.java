/*
 * Applies an edited time slot to the task at position iPos in the shared task list, then rebuilds
 * the list view from every task. The message uses the same packing as a new slot: what holds the
 * day type in its low byte and the task type in the next byte, and arg1 and arg2 hold the start
 * and end times. A negative what leaves the task unchanged and shows an error toast.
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

class EditTaskHandler extends Handler {

    final EditTaskListener editTaskListener;

    private final Context context;

    private final ArrayList myTasks;

    private final int iPos;

    private final ListView lstTask;

    private final TextView tvTip;

    EditTaskHandler(EditTaskListener editTaskListener, Context context,
            ArrayList myTasks, int iPos, ListView lstTask, TextView tvTip) {
        super();
        this.editTaskListener = editTaskListener;
        this.context = context;
        this.myTasks = myTasks;
        this.iPos = iPos;
        this.lstTask = lstTask;
        this.tvTip = tvTip;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what >= 0) {
            // The task object is changed in place, so the list entry itself is updated. iPos must
            // still be a valid index into myTasks.
            cmsUtils.cmsTaskStruct myTask = (cmsUtils.cmsTaskStruct) myTasks.get(iPos);
            int iType = msg.what;
            // For example, what 0x0105 gives iDayType 5 and iTaskType 1.
            myTask.iDayType = (byte)(iType&0xFF);
            myTask.iTaskType = (short)((iType>>8)&0xFF);
            myTask.iStartT = msg.arg1;
            myTask.iEndT = msg.arg2;

            // 修改time slot，重新显示
            int iLen = myTasks.size();
            String[] strMenuText = new String[iLen];
            cmsMenu.m_bSel = new boolean[iLen];
            for (int i = 0; i < iLen; i++) {
                cmsUtils.cmsTaskStruct row = (cmsUtils.cmsTaskStruct) myTasks.get(i);
                strMenuText[i] = cmsMenu.getTaskMenuTip(context, i, row);
                // Unlike adding a slot, editing clears every selection mark instead of copying
                // bOn.
                cmsMenu.m_bSel[i] = false;
            }
            lstTask.setAdapter(new cmsMenu.cmsItemAdapter(context, strMenuText));
            // Shows the list in place of the tip if the list was hidden.
            if (lstTask.getVisibility() != View.VISIBLE) {
                tvTip.setVisibility(View.GONE);
                lstTask.setVisibility(View.VISIBLE);
            }
        } else
            Toast.makeText(context, cmsUtils.getRes(context, "cms_date_sel_err", "string"), Toast.LENGTH_SHORT)
                    .show();
    }
}
