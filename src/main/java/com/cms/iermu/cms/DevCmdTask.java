/*
 * Connects the shared command channel when cmsMenu reports it down, then hands the caller's
 * cmsCmdStruct to cmsMenu.sendCmdViaRtmp along with a reply listener. The listener turns the
 * device's text reply into one Handler message, so the result arrives on the handler's thread. run
 * itself returns as soon as the send call does. A negative send result is reported at once as -1,
 * separately from the listener.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.channelrtc.medialivesender.LiveNativeSender;
import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.cmsUtils;

import org.json.JSONObject;

/**
 * Runs one command over the RTMP command channel on a worker thread and reports the result to
 * handler. Codes: 0 with a cmsCmdStruct in obj, -2 when the reply has no parameters, -1 with
 * an error tip string in obj.
 */
class DevCmdTask implements Runnable {
    private final Context context;
    private final cmsCmdStruct cmsData;
    private final LiveSenderControl cmsRtmpCtrl;
    private final Handler handler;
    private final String strDevID;
    private final String strStreamID;
    private final String strToken;

    DevCmdTask(LiveSenderControl cmsRtmpCtrl, String strDevID, String strStreamID, String strToken, cmsCmdStruct cmsData, Context context, Handler handler) {
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strDevID = strDevID;
        this.strStreamID = strStreamID;
        this.strToken = strToken;
        this.cmsData = cmsData;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        // m_bConn is static state shared by every task, so a connection made by an earlier task is
        // reused and connBdCmdCH is skipped.
        if (!cmsMenu.m_bConn) {
            cmsMenu.connBdCmdCH(this.cmsRtmpCtrl, this.strDevID, this.strStreamID, this.strToken);
        }
        LiveNativeSender.OnCommandResultListener msgDevRet = new LiveNativeSender.OnCommandResultListener() {
            @Override
            public void onCommandCallback(int nCallbackType, String strCmdResult, String strTaskID) {
                // The reply goes into a new struct, so the request object passed to the
                // constructor is not overwritten by the reply.
                cmsCmdStruct cmsData = new cmsCmdStruct();
                Message msg = new Message();
                String strErrTip;
                // A callback type other than 0, or the text "error" anywhere in the result, goes
                // straight to the -1 branch.
                if (nCallbackType == 0 && strCmdResult.indexOf("error") < 0) {
                    int iS = strCmdResult.indexOf("userData:");
                    int iE = strCmdResult.indexOf("}");
                    // Adding 9 skips the nine characters of "userData:", and iE + 1 keeps the
                    // first closing brace. For "...userData:{\"param_len\":0}" this leaves s as
                    // the JSON object alone; anything after the first brace is not parsed.
                    String s = strCmdResult.substring(iS + 9, iE + 1);
                    try {
                        JSONObject cmsuserData = new JSONObject(s);
                        // With param_len 0 the message carries what -2 and a null obj, so
                        // receivers must check what before casting obj.
                        if (cmsuserData.getInt("param_len") > 0) {
                            cmsData.cmsMainCmd = (byte) cmsuserData.getInt("main_cmd");
                            cmsData.cmsSubCmd = (byte) cmsuserData.getInt("sub_cmd");
                            cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData.getString("params"));
                            msg.what = 0;
                            msg.obj = cmsData;
                        } else {
                            msg.what = -2;
                        }
                    } catch (Exception e) {
                        // Missing keys or malformed JSON land here and are reported with the same
                        // tip as a device error.
                        strErrTip = DevCmdTask.this.context.getString(cmsUtils.getRes(DevCmdTask.this.context, "tip_dev_conn_err", "string"));
                        msg.obj = strErrTip;
                        msg.what = -1;
                        e.printStackTrace();
                    }
                } else {
                    strErrTip = DevCmdTask.this.context.getString(cmsUtils.getRes(DevCmdTask.this.context, "tip_dev_conn_err", "string"));
                    msg.what = -1;
                    msg.obj = strErrTip;
                }
                DevCmdTask.this.handler.sendMessage(msg);
            }
        };
        // The listener may run later on another thread; run does not wait for it.
        int ret = cmsMenu.sendCmdViaRtmp(this.cmsRtmpCtrl, this.cmsData, this.strDevID, msgDevRet);
        if (ret < 0) {
            String strErrTip = this.context.getString(cmsUtils.getRes(this.context, "tip_dev_conn_err", "string"));
            Message msg = new Message();
            msg.obj = strErrTip;
            msg.what = -1;
            this.handler.sendMessage(msg);
        }
    }
}
