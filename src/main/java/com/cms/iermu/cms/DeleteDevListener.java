/*
 * Deletes a device when a dialog button is clicked, with every outcome reported to a
 * DeleteDevHandler. A connection tip is shown first. If the device status is positive, a worker
 * thread opens the command channel if needed and sends a command over RTMP. A reply that parses
 * closes the live sender and unregisters the device with mode 1. Otherwise the device is
 * unregistered directly with mode 2.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.channelrtc.medialivesender.LiveNativeSender;
import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.cmsUtils;

import org.json.JSONObject;

class DeleteDevListener
  implements DialogInterface.OnClickListener
{
  private final Context c;
  private final int iDevStatus;
  private final String strToken;
  private final String strDevID;
  private final String strDevDesc;
  private final Handler h_list;
  private final LiveSenderControl cmsRtmpCtrl;
  private final String strStreamID;

  DeleteDevListener(Context c, int iDevStatus, String strToken, String strDevID, String strDevDesc, Handler h_list, LiveSenderControl cmsRtmpCtrl, String strStreamID)
  {
    this.c = c;
    this.iDevStatus = iDevStatus;
    this.strToken = strToken;
    this.strDevID = strDevID;
    this.strDevDesc = strDevDesc;
    this.h_list = h_list;
    this.cmsRtmpCtrl = cmsRtmpCtrl;
    this.strStreamID = strStreamID;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // Success and error messages from both branches end in this handler, so it is built before the
    // branch.
    final Handler h = new DeleteDevHandler(this, this.c, this.strDevDesc, this.h_list);
    cmsMenu.showConnTip(this.c);
    // Only a positive status takes the command path; zero or below goes straight to the unregister
    // call at the end.
    if (this.iDevStatus > 0)
    {
      // once the device has answered, close the stream and unregister it
      final Handler h_toap = new Handler()
      {
        public void handleMessage(Message msg)
        {
          // what 0 is sent only after the reply parsed; the parsed command fields in msg.obj are
          // not read here.
          if (msg.what == 0)
          {
            if (cmsRtmpCtrl != null)
            {
              cmsRtmpCtrl.close();
              Log.d("cmsdev", "destroy " + strDevID);
            }
            cmsMenu.unregisterDev(h, 1, strToken, strDevID);
          }
        }
      };
      Runnable cmdTask = new Runnable()
      {
        public void run()
        {
          // The channel is opened only when the shared flag says no connection is up, and this
          // happens on the worker thread.
          if (!cmsMenu.m_bConn)
            cmsMenu.connBdCmdCH(cmsRtmpCtrl, strDevID, strStreamID, strToken);
          cmsCmdStruct cmsData = new cmsCmdStruct();
          cmsData.cmsMainCmd = 72;
          cmsData.cmsSubCmd = 11;
          LiveNativeSender.OnCommandResultListener msgDevRet = new LiveNativeSender.OnCommandResultListener()
          {
            public void onCommandCallback(int resStatus, String userData, String errorInfo)
            {
              Message msg = new Message();
              cmsCmdStruct cmsRetData = new cmsCmdStruct();
              String strErrTip;
              // Any reply containing "error" counts as a failure and is never parsed.
              if (userData.indexOf("error") >= 0)
              {
                strErrTip = c.getString(cmsUtils.getRes(c, "tip_dev_conn_err", "string"));
                msg.obj = strErrTip;
                msg.what = -1;
              }
              else
              {
                try
                {
                  // the reply carries a JSON object right after "userData:"
                  int iS = userData.indexOf("userData:");
                  // Only the text up to the first "}" is taken, so the object must be flat.
                  // Example: "userData:{"main_cmd":72,"sub_cmd":11}" yields
                  // {"main_cmd":72,"sub_cmd":11}. Parse failures fall into the catch below.
                  int iE = userData.indexOf("}");
                  String strData = userData.substring(iS + "userData:".length(), iE + 1);
                  JSONObject cmsuserData = new JSONObject(strData);
                  // The ints are narrowed to bytes to fit the command struct.
                  cmsRetData.cmsMainCmd = (byte)cmsuserData.getInt("main_cmd");
                  cmsRetData.cmsSubCmd = (byte)cmsuserData.getInt("sub_cmd");
                  msg.what = 0;
                  msg.obj = cmsRetData;
                  // Success goes to h_toap rather than h, so the stream is closed and the
                  // unregister started before h hears anything.
                  h_toap.sendMessage(msg);
                  return;
                }
                catch (Exception e)
                {
                  strErrTip = c.getString(cmsUtils.getRes(c, "tip_dev_conn_err", "string"));
                  msg.obj = strErrTip;
                  msg.what = -1;
                  e.printStackTrace();
                }
              }
              h.sendMessage(msg);
            }
          };
          // A negative return is turned into the same connection-error message as a failed reply.
          int ret = cmsMenu.sendCmdViaRtmp(cmsRtmpCtrl, cmsData, strDevID, msgDevRet);
          if (ret < 0)
          {
            String strErrTip = c.getString(cmsUtils.getRes(c, "tip_dev_conn_err", "string"));
            Message msg = new Message();
            msg.obj = strErrTip;
            msg.what = -1;
            h.sendMessage(msg);
          }
        }
      };
      new Thread(cmdTask).start();
      return;
    }
    // A status of zero or below skips the command channel entirely.
    cmsMenu.unregisterDev(h, 2, this.strToken, this.strDevID);
  }
}
