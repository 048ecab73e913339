/*
 * Handles a click that deletes the ticked alarm records. After the user confirms, it removes each
 * selected row from the alarm table, reloads this device's alarm rows from the database and
 * rebuilds the list view. It reads and replaces the shared cmsMenu.m_infoRows and cmsMenu.m_bSel,
 * which must stay the same length because the delete loop reads the flag array by row position.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.cms.iermu.cmsUtils;
import com.cms.iermu.database.AlminfoRow;
import com.cms.iermu.database.WebCamCamerasDb;

import java.util.ArrayList;

class DeleteAlarmListener implements View.OnClickListener {
    private final Context c;
    private final WebCamCamerasDb dbhelper;
    private final String strDevID;
    private final ListView lstAlminfo;

    DeleteAlarmListener(Context c, WebCamCamerasDb dbhelper, String strDevID, ListView lstAlminfo) {
        this.c = c;
        this.dbhelper = dbhelper;
        this.strDevID = strDevID;
        this.lstAlminfo = lstAlminfo;
    }

    @Override
    public void onClick(View arg0) {
        // With no rows loaded there is nothing to delete, so no confirmation dialog is shown.
        if (cmsMenu.m_infoRows == null || cmsMenu.m_infoRows.size() == 0)
            return;
        new AlertDialog.Builder(c)
                .setTitle(cmsUtils.getRes(c, "app_name", "string"))
                .setMessage(cmsUtils.getRes(c, "tip_del_alm_rec_all", "string"))
                .setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Entry i of m_bSel marks row i of m_infoRows, and only ticked rows are
                        // deleted by their _id.
                        for (int i = 0; i < cmsMenu.m_infoRows.size(); i++) {
                            if (!cmsMenu.m_bSel[i])
                                continue;
                            AlminfoRow almrow = (AlminfoRow) cmsMenu.m_infoRows.get(i);
                            dbhelper.deleteRow(almrow._id, WebCamCamerasDb.TABLE_ALM_INFO);
                        }
                        // The old list is cleared and dropped before a fresh database query
                        // replaces it, so no deleted row survives in memory.
                        if (cmsMenu.m_infoRows != null) {
                            cmsMenu.m_infoRows.clear();
                            cmsMenu.m_infoRows = null;
                        }
                        // 从db中取出数据
                        cmsMenu.m_infoRows = (ArrayList) dbhelper.fetchAlminfoRowByNatID(strDevID);
                        int iLen = cmsMenu.m_infoRows.size();
                        int index = 0;
                        String[] strMenuText = new String[iLen];
                        // The flag array is reallocated at the new length with every entry false,
                        // so earlier ticks never apply to the reloaded rows.
                        cmsMenu.m_bSel = new boolean[iLen];
                        for (int i = 0; i < iLen; i++) {
                            AlminfoRow almrow = (AlminfoRow) cmsMenu.m_infoRows.get(i);
                            index = i + 1;
                            // The text is a 1-based position, the U+3001 separator and the alarm
                            // time, so row 0 is shown as 1 followed by that separator and its
                            // time.
                            strMenuText[i] = Integer.toString(index) + "\u3001" + almrow.alm_time;
                            cmsMenu.m_bSel[i] = false;
                        }
                        // A new adapter is set so the list shows the reloaded rows rather than the
                        // deleted ones.
                        lstAlminfo.setAdapter(new cmsMenu.cmsItemAdapter(c, strMenuText));
                    }
                })
                .setNeutralButton(cmsUtils.getRes(c, "btn_cam_cancel", "string"), null)
                .create()
                .show();
    }
}
