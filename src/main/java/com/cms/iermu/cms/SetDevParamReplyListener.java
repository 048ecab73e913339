/*
 * Receives the device's reply to a set-parameter send and turns it into at most one message. A
 * null result produces nothing, and text containing "error" yields -1 with a tip. Otherwise the
 * userData JSON is parsed. A reply whose main_cmd is 75 starts cmsMenu.writeFlashViaRtmp on a new
 * thread instead of sending a message here, and other parsed replies yield what 0 with a null obj.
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
 * Handles the reply to a set-parameter command. The result goes to handlerP when it is non-null,
 * otherwise to handler.
 */
class SetDevParamReplyListener implements LiveNativeSender.OnCommandResultListener {
    private final Context context;
    private final Handler handlerP;
    private final Handler handler;
    private final LiveSenderControl cmsRtmpCtrl;
    private final String strDevID;

    SetDevParamReplyListener(Context context, Handler handlerP, Handler handler, LiveSenderControl cmsRtmpCtrl, String strDevID) {
        this.context = context;
        this.handlerP = handlerP;
        this.handler = handler;
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strDevID = strDevID;
    }

    @Override
    public void onCommandCallback(int nCallbackType, final String strCmdResult, String strTaskID) {
        String strErrTip;
        // A null result returns before any Message is built, so neither handler hears about it.
        if (strCmdResult == null) {
            return;
        }
        cmsCmdStruct cmsData = new cmsCmdStruct();
        final Message msg = new Message();
        if (strCmdResult.indexOf("error") >= 0) {
            String strErrTip2 = this.context.getString(cmsUtils.getRes(this.context, "tip_dev_conn_err", "string"));
            msg.what = -1;
            msg.obj = strErrTip2;
            strErrTip = strErrTip2;
        } else {
            strErrTip = "";
            int iS = strCmdResult.indexOf("userData:");
            int iE = strCmdResult.indexOf("}");
            String s = strCmdResult.substring(iS + 9, iE + 1);
            try {
                JSONObject cmsuserData = new JSONObject(s);
                // The int is narrowed to a byte, so values above 127 wrap; for example, 200
                // becomes -56. A value of 75 passes unchanged into the test below.
                cmsData.cmsMainCmd = (byte) cmsuserData.getInt("main_cmd");
                cmsData.cmsSubCmd = (byte) cmsuserData.getInt("sub_cmd");
                cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData.getString("params"));
                if (cmsData.cmsMainCmd == 75) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The same choice of handlerP over handler used for direct replies is
                            // passed on to writeFlashViaRtmp.
                            Handler handler = SetDevParamReplyListener.this.handlerP != null ? SetDevParamReplyListener.this.handlerP : SetDevParamReplyListener.this.handler;
                            cmsMenu.writeFlashViaRtmp(handler, SetDevParamReplyListener.this.cmsRtmpCtrl, SetDevParamReplyListener.this.strDevID);
                        }
                    }).start();
                    // Returning here skips the sendMessage calls below, so a reply with main_cmd
                    // 75 produces no message from this listener, and the callback returns without
                    // waiting for the thread.
                    return;
                }
                msg.what = 0;
            } catch (Exception e) {
                strErrTip = this.context.getString(cmsUtils.getRes(this.context, "tip_dev_conn_err", "string"));
                msg.obj = strErrTip;
                msg.what = -1;
                e.printStackTrace();
            }
        }
        if (this.handlerP != null) {
            this.handlerP.sendMessage(msg);
        } else {
            this.handler.sendMessage(msg);
        }
    }
}
