/*
 * Reports the result of a device delete request. It toasts success or failure and closes the
 * shared connection dialog. On success only, it explains the next step in an alert, tells the
 * device list handler with message 2, and empties the local alarm-info table. Success needs an
 * arg1 of 0 and a what other than -1.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cms.iermu.cmsUtils;
import com.cms.iermu.database.WebCamCamerasDb;

class DeleteDevHandler extends Handler {

    final DeleteDevListener deleteDevListener;

    private final Context context;

    private final String strDevDesc;

    private final Handler h_list;

    DeleteDevHandler(DeleteDevListener deleteDevListener, Context context, String strDevDesc,
            Handler h_list) {
        super();
        this.deleteDevListener = deleteDevListener;
        this.context = context;
        this.strDevDesc = strDevDesc;
        this.h_list = h_list;
    }

    @Override
    public void handleMessage(Message msg) {
        // A toast is shown and the connection dialog closed for both outcomes. On failure nothing
        // else runs.
        boolean bOk = (msg.arg1 == 0 && msg.what != -1);
        Toast.makeText(
                context,
                context.getResources().getString(
                        cmsUtils.getRes(context,
                                (bOk ? "tip_dev_del_ok" : "tip_dev_del_fail"), "string")),
                Toast.LENGTH_LONG).show();

        // 关闭连接对话框
        if (cmsMenu.m_cmsConnDlg != null) {
            // Nulling the static field after dismiss stops later handlers, which each check it for
            // null first, from dismissing the same dialog again.
            cmsMenu.m_cmsConnDlg.dismiss();
            cmsMenu.m_cmsConnDlg = null;
        }

        if (bOk) {
            // A what of 1 selects the unregister message; any other successful what selects the
            // manual factory-reset tip.
            String strMsg = context.getResources()
                    .getString(
                            cmsUtils.getRes(
                                    context,
                                    (msg.what == 1 ? "tip_dev_unregister_ok" : "tip_dev_ap_mode_manual_factory"),
                                    "string"));

            new AlertDialog.Builder(context)
                    .setTitle(strDevDesc)
                    .setMessage(strMsg)
                    .setPositiveButton(
                            cmsUtils.getRes(context,"btn_cam_ok", "string"),
                            null).show();
            
            // Message 2 goes to the list handler right after the alert is shown, without waiting
            // for the user to close it.
            h_list.sendEmptyMessage(2);
            
            // 清空数据库内容
            WebCamCamerasDb dbHelper = new WebCamCamerasDb(context);
            // The database is opened, the alarm-info table cleared, and the database closed, in
            // that order on this thread; no other table is touched.
            dbHelper.open();
            dbHelper.deleteAll(dbHelper.TABLE_ALM_INFO); // 清空报警信息表
            dbHelper.close();
        }
    }
}
