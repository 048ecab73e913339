/*
 * Handles the device reply to clearing all time slots, which DeleteTasksListener routes here. It
 * always closes the shared connection dialog and ends with one toast. On what 0 it empties the
 * shared task list and shows the tip in place of the list; any other what toasts the text carried
 * in msg.obj.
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

/**
 * Handles the reply to the delete command sent by DeleteTasksListener.
 */
class DeleteTasksHandler extends Handler {

    final DeleteTasksListener deleteTasksListener;

    private final Context context;

    private final ArrayList myTasks;

    private final ListView lstTask;

    private final TextView tvTip;

    DeleteTasksHandler(DeleteTasksListener deleteTasksListener, Context context,
            ArrayList myTasks, ListView lstTask, TextView tvTip) {
        super();
        this.deleteTasksListener = deleteTasksListener;
        this.context = context;
        this.myTasks = myTasks;
        this.lstTask = lstTask;
        this.tvTip = tvTip;
    }

    @Override
    public void handleMessage(Message msg) {
        String strTip = context.getString(cmsUtils.getRes(context, "tip_savemenu_ok", "string"));

        // 关闭连接对话框
        if (cmsMenu.m_cmsConnDlg != null) {
            cmsMenu.m_cmsConnDlg.dismiss();
            cmsMenu.m_cmsConnDlg = null;
        }

        if (msg.what == 0) { // 删除时间段成功
            strTip = context.getString(cmsUtils.getRes(context, "tip_savemenu_ok", "string"));

            // Clearing first makes iLen 0, so the adapter gets an empty array and m_bSel becomes
            // empty too, keeping both in step with the list.
            myTasks.clear();
            int iLen = myTasks.size();
            String[] strMenuText = new String[iLen];
            cmsMenu.m_bSel = new boolean[iLen];
            lstTask.setAdapter(new cmsMenu.cmsItemAdapter(context, strMenuText));
            tvTip.setVisibility(View.VISIBLE);
            lstTask.setVisibility(View.GONE);
        } else {
            // On failure, obj must hold a String, or the cast fails.
            strTip = (String) msg.obj;
        }
        Toast.makeText(context, strTip, Toast.LENGTH_SHORT).show();
    }
}
