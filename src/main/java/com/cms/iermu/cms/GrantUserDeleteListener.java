/*
 * Deletes the selected granted users of a device after a confirmation dialog. Selections come from
 * the shared cmsMenu.m_bSel flags. Rows map to users through the array a refresh stores in the
 * list's tag, or else the array given at construction. Deletes run one by one on a worker thread.
 * The handler then closes the connection tip, toasts the result and, on success, clicks refresh so
 * the rows and flags are rebuilt.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cmsUtils;

import java.util.ArrayList;

class GrantUserDeleteListener
  implements View.OnClickListener
{
  private final ListView lstAlminfo;
  private final Context c;
  private final Button btnRefresh;
  private final cmsUtils.authUserStruct[] mycamUsers;
  private final String strToken;
  private final String strDevID;

  GrantUserDeleteListener(ListView lstAlminfo, Context c, Button btnRefresh, cmsUtils.authUserStruct[] mycamUsers, String strToken, String strDevID)
  {
    this.lstAlminfo = lstAlminfo;
    this.c = c;
    this.btnRefresh = btnRefresh;
    this.mycamUsers = mycamUsers;
    this.strToken = strToken;
    this.strDevID = strDevID;
  }

  public void onClick(View view)
  {
    // An empty list has nothing to delete, so no dialog is shown.
    if (this.lstAlminfo.getCount() == 0)
      return;
    new AlertDialog.Builder(this.c).setTitle(cmsUtils.getRes(this.c, "app_name", "string")).setMessage(cmsUtils.getRes(this.c, "grant_mycam_del_tip", "string")).setPositiveButton(cmsUtils.getRes(this.c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
      {
        int iLen = lstAlminfo.getCount();
        // After a refresh the rows are the users the refresh stored in the list's tag.
        final cmsUtils.authUserStruct[] rowUsers = lstAlminfo.getTag() != null ? (cmsUtils.authUserStruct[])lstAlminfo.getTag() : mycamUsers;
        final ArrayList delIndex = new ArrayList();
        // m_bSel must have at least as many entries as the list has rows; a refresh sizes it to
        // exactly the row count.
        for (int i = 0; i < iLen; i++)
          if (cmsMenu.m_bSel[i])
            delIndex.add(Integer.valueOf(i));
        // With nothing selected the dialog just closes, with no tip and no request.
        if (delIndex.size() > 0)
        {
          final Handler h = new Handler()
          {
            public void handleMessage(Message msg)
            {
              if (cmsMenu.m_cmsConnDlg != null)
              {
                cmsMenu.m_cmsConnDlg.dismiss();
                cmsMenu.m_cmsConnDlg = null;
              }
              String strRet = c.getString(cmsUtils.getRes(c, msg.what == 0 ? "grant_mycam_del_ok" : "grant_mycam_del_fail", "string"));
              Toast.makeText(c, strRet, Toast.LENGTH_SHORT).show();
              // Refreshing only on success rebuilds the rows and resets every selection flag to
              // false.
              if (msg.what == 0)
                btnRefresh.performClick();
            }
          };
          cmsMenu.showConnTip(c);
          Runnable delTask = new Runnable()
          {
            public void run()
            {
              int iLen = delIndex.size();
              int ret = -1;
              // Example: rows 0 and 2 selected, row 0 deleted with true and row 2 returning false
              // without error gives ret 0. A nonzero error code stops the loop with -1 even if
              // earlier deletes went through.
              for (int i = 0; i < iLen; i++)
              {
                pcsErr pcserr = new pcsErr(0, "");
                // Row indexes are used directly on rowUsers, the users in list row order.
                String strUK = rowUsers[((Integer)delIndex.get(i)).intValue()].strUID;
                String strName = rowUsers[((Integer)delIndex.get(i)).intValue()].strUName;
                boolean retDel = pcs.dropGrantUser(strToken, strDevID, strUK, strName, pcserr);
                if (pcserr.getErrCode() != 0)
                {
                  ret = -1;
                  break;
                }
                if (retDel)
                  ret = 0;
              }
              h.sendEmptyMessage(ret);
            }
          };
          new Thread(delTask).start();
        }
      }
    }).setNeutralButton(cmsUtils.getRes(this.c, "btn_cam_cancel", "string"), null).create().show();
  }
}
