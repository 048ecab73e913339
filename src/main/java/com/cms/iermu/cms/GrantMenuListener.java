/*
 * Handles the two items of a device's grant menu. Item 0 shows a connection tip and fetches the
 * granted users on a worker thread, then shows them in a list or toasts that there are none. Item
 * 1 reads the signed-in user's name and id and opens the grant dialog.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cmsUtils;

class GrantMenuListener
  implements AdapterView.OnItemClickListener
{
  private final Context c;
  private final String strDevDesc;
  private final String strDevID;
  private final String strToken;

  GrantMenuListener(Context c, String strDevDesc, String strDevID, String strToken)
  {
    this.c = c;
    this.strDevDesc = strDevDesc;
    this.strDevID = strDevID;
    this.strToken = strToken;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // item 0 lists the granted users, item 1 grants a new one
    switch (new int[] { 0, 1 }[position])
    {
    case 0:
    {
      // Created on the clicking thread, so the list dialog and toast run there. The shared
      // connection dialog opened by showConnTip is closed on both outcomes.
      final Handler h = new Handler()
      {
        public void handleMessage(Message msg)
        {
          if (cmsMenu.m_cmsConnDlg != null)
          {
            cmsMenu.m_cmsConnDlg.dismiss();
            cmsMenu.m_cmsConnDlg = null;
          }
          if (msg.what == 0)
          {
            cmsMenu.showGrantUserList(c, strDevDesc, strDevID, strToken, (cmsUtils.authUserStruct[])msg.obj);
            return;
          }
          String strErrTip = c.getString(cmsUtils.getRes(c, "grant_mycam_user_no", "string"));
          Toast.makeText(c, strErrTip, Toast.LENGTH_SHORT).show();
        }
      };
      cmsMenu.showConnTip(this.c);
      Runnable loadTask = new Runnable()
      {
        public void run()
        {
          pcsErr pcserr = new pcsErr(0, "");
          cmsUtils.authUserStruct[] mycamUsers = pcs.getGrantUser(strToken, strDevID, pcserr);
          Message msg = new Message();
          // Only a null result becomes what -1 and the "no users" toast; an empty array still
          // counts as success and is passed on.
          msg.what = mycamUsers == null ? -1 : 0;
          msg.obj = mycamUsers;
          h.sendMessage(msg);
        }
      };
      new Thread(loadTask).start();
      break;
    }
    case 1:
    {
      // As used here, index 0 of the auth info is the user name and index 1 the user id.
      String[] strAuth = cmsUtils.getAuthInfo(this.c);
      String strUserName = strAuth[0];
      String strUID = strAuth[1];
      cmsMenu.showGrantMycam(this.c, this.strDevDesc, this.strDevID, this.strToken, strUID, strUserName);
      break;
    }
    default:
      break;
    }
  }
}
