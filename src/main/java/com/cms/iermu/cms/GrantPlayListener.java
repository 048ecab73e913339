/*
 * Grants playback of a device to a user typed into two text fields when the dialog button is
 * clicked. The request runs on a worker thread after a connection tip is shown. Its error code
 * comes back to a handler that closes the tip and shows success or failure.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cmsUtils;

class GrantPlayListener
  implements DialogInterface.OnClickListener
{
  private final Context c;
  private final EditText etUk;
  private final EditText etName;
  private final String strToken;
  private final String strDevID;

  GrantPlayListener(Context c, EditText etUk, EditText etName, String strToken, String strDevID)
  {
    this.c = c;
    this.etUk = etUk;
    this.etName = etName;
    this.strToken = strToken;
    this.strDevID = strDevID;
  }

  public void onClick(DialogInterface dialog, int whichButton)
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
        // Only code 0 shows the success text; any other code, including the -1 sent for a short
        // id, shows the failure text.
        String strRet = c.getString(cmsUtils.getRes(c, msg.what == 0 ? "grant_mycam_ok" : "grant_mycam_fail", "string"));
        Toast.makeText(c, strRet, Toast.LENGTH_SHORT).show();
      }
    };
    cmsMenu.showConnTip(this.c);
    Runnable grantTask = new Runnable()
    {
      public void run()
      {
        // The fields are read on the worker thread, after the dialog click has returned.
        String struid = etUk.getText().toString();
        String strname = etName.getText().toString();
        // too short to be a valid user id
        if (struid.length() < 4)
        {
          h.sendEmptyMessage(-1);
          return;
        }
        pcsErr pcserr = new pcsErr(0, "");
        pcs.grantDevPlay(strToken, strDevID, struid, strname, pcserr);
        // The result is the error code left in pcserr, which starts at 0, not any value the grant
        // call returns.
        h.sendEmptyMessage(pcserr.getErrCode());
      }
    };
    new Thread(grantTask).start();
  }
}
