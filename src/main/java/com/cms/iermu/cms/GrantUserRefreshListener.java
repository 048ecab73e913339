/*
 * Reloads the granted users of a device into a list view when clicked. A worker thread fetches the
 * users, and a handler rebuilds the rows as numbered names. It resets the shared selection flags
 * to one false entry per row and stores the array in the list's tag for the delete button. On
 * failure the list is emptied and a "no users" toast is shown.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cmsUtils;

class GrantUserRefreshListener
  implements View.OnClickListener
{
  private final ListView lstAlminfo;
  private final Context c;
  private final String strToken;
  private final String strDevID;

  GrantUserRefreshListener(ListView lstAlminfo, Context c, String strToken, String strDevID)
  {
    this.lstAlminfo = lstAlminfo;
    this.c = c;
    this.strToken = strToken;
    this.strDevID = strDevID;
  }

  public void onClick(View view)
  {
    final Handler h_refresh = new Handler()
    {
      public void handleMessage(Message msg)
      {
        // Closes the shared connection dialog if one is open; this listener never opens one
        // itself.
        if (cmsMenu.m_cmsConnDlg != null)
        {
          cmsMenu.m_cmsConnDlg.dismiss();
          cmsMenu.m_cmsConnDlg = null;
        }
        if (msg.what == 0)
        {
          cmsUtils.authUserStruct[] authcam = (cmsUtils.authUserStruct[])msg.obj;
          int iLen = authcam.length;
          String[] strMenuText = new String[iLen];
          // A new array drops any earlier selection, and its length matches the rows so the delete
          // loop can index it by row.
          cmsMenu.m_bSel = new boolean[iLen];
          // The delete button reads the rows' users from here.
          lstAlminfo.setTag(authcam);
          int i = 0;
          while (true)
          {
            if (i >= iLen)
            {
              cmsMenu.cmsItemAdapter menu = new cmsMenu.cmsItemAdapter(c, strMenuText);
              lstAlminfo.setAdapter(menu);
              return;
            }
            cmsUtils.authUserStruct row = authcam[i];
            // Example: the third user, named "cam", shows as "3、cam".
            strMenuText[i] = ("" + Integer.toString(i + 1) + "、" + row.strUName);
            cmsMenu.m_bSel[i] = false;
            i++;
          }
        }
        // A null result from the fetch empties the list instead of leaving stale rows.
        lstAlminfo.setAdapter(null);
        String strErrTip = c.getString(cmsUtils.getRes(c, "grant_mycam_user_no", "string"));
        Toast.makeText(c, strErrTip, Toast.LENGTH_SHORT).show();
      }
    };
    Runnable loadTask = new Runnable()
    {
      public void run()
      {
        pcsErr pcserr = new pcsErr(0, "");
        cmsUtils.authUserStruct[] mycamUsers = pcs.getGrantUser(strToken, strDevID, pcserr);
        Message msg = new Message();
        msg.what = mycamUsers == null ? -1 : 0;
        msg.obj = mycamUsers;
        h_refresh.sendMessage(msg);
      }
    };
    new Thread(loadTask).start();
  }
}
