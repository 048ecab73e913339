/*
 * Receives a command result from the live sender and either reports a connection error to h or
 * starts cmsMenu.writeFlashViaRtmp on a background thread. The userData text is cut from just
 * after "userData:" to the first closing brace and parsed as JSON.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.channelrtc.medialivesender.LiveNativeSender;
import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.cmsUtils;

import org.json.JSONObject;

class FlashResultListener implements LiveNativeSender.OnCommandResultListener {
    private final Context c;
    private final Handler h;
    private final LiveSenderControl cmsRtmpCtrl;
    private final String strDevID;

    FlashResultListener(Context c, Handler h, LiveSenderControl cmsRtmpCtrl, String strDevID) {
        this.c = c;
        this.h = h;
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strDevID = strDevID;
    }

    @Override
    public void onCommandCallback(int resStatus, String userData, String errorInfo) {
        if (userData != null) {
            int iStart = userData.indexOf("userData:");
            int iEnd = userData.indexOf("}");
            // "userData:" is 9 characters long, so the substring starts right after the label and
            // ends after the first "}". If the label is missing, or the brace comes before the
            // label's end (including no brace, where iEnd is -1), s is empty.
            String s = (iStart < 0 || iEnd + 1 < iStart + 9) ? "" : userData.substring(iStart + 9, iEnd + 1);
            cmsCmdStruct cmsData = new cmsCmdStruct();
            Message msg = new Message();
            String strErrType = "string";
            // Any "error" in the extracted text is treated as a connection failure and sent as
            // what -1 with the localized message in obj.
            if (s.indexOf("error") >= 0) {
                strErrType = c.getString(cmsUtils.getRes(c, "tip_dev_conn_err", strErrType));
                msg.what = -1;
                msg.obj = strErrType;
            } else {
                try {
                    // An empty or malformed s makes this throw, so it ends up with the same error
                    // message as the branch above.
                    JSONObject cmsuserData = new JSONObject(s);
                    cmsData.cmsMainCmd = (byte) cmsuserData.getInt("main_cmd");
                    cmsData.cmsSubCmd = (byte) cmsuserData.getInt("sub_cmd");
                    cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData.getString("params"));
                    new Thread(new Runnable() {
                        public void run() {
                            cmsMenu.writeFlashViaRtmp(h, cmsRtmpCtrl, strDevID);
                        }
                    }).start();
                    // On success the method returns without sending a message here; h is passed to
                    // writeFlashViaRtmp instead.
                    return;
                } catch (Exception e) {
                    strErrType = c.getString(cmsUtils.getRes(c, "tip_dev_conn_err", strErrType));
                    msg.obj = strErrType;
                    msg.what = -1;
                    e.printStackTrace();
                }
            }
            // Only the error paths reach this send, and a null userData sends nothing at all.
            h.sendMessage(msg);
        }
    }
}
