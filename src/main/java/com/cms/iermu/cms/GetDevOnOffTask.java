/*
 * Builds a fixed request with main command 74 and sub command 40, connects the shared channel
 * first when cmsMenu.m_bConn is false, and sends it through cmsMenu.sendCmdViaRtmp. The reply
 * listener cuts the userData JSON out of the result text and posts exactly one message to handler.
 * A negative send result posts -1 directly from run.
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
 * Queries the device's on/off state with main command 74 and sub command 40, which carry no
 * parameters. It reports to handler with the same codes as DevCmdTask: 0 with data, -2 when
 * empty, -1 with a tip.
 */
class GetDevOnOffTask implements Runnable {
    private final Context context;
    private final Handler handler;
    private final LiveSenderControl cmsRtmpCtrl;
    private final String strDevID;
    private final String strStreamID;
    private final String strToken;

    GetDevOnOffTask(LiveSenderControl cmsRtmpCtrl, String strDevID, String strStreamID, String strToken, Context context, Handler handler) {
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strDevID = strDevID;
        this.strStreamID = strStreamID;
        this.strToken = strToken;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!cmsMenu.m_bConn) {
            cmsMenu.connBdCmdCH(this.cmsRtmpCtrl, this.strDevID, this.strStreamID, this.strToken);
        }
        // Only the two command bytes are set; bParams is not assigned for this request.
        cmsCmdStruct cmsData = new cmsCmdStruct();
        cmsData.cmsMainCmd = (byte) 74;
        cmsData.cmsSubCmd = (byte) 40;
        LiveNativeSender.OnCommandResultListener msgDevRet = new LiveNativeSender.OnCommandResultListener() {
            @Override
            public void onCommandCallback(int nCallbackType, String strCmdResult, String strTaskID) {
                // The reply is parsed into a separate struct, leaving the request built in run
                // untouched.
                cmsCmdStruct cmsData2 = new cmsCmdStruct();
                Message msg = new Message();
                String strErrTip;
                // The null check comes before indexOf, so a missing result text yields -1 instead
                // of a NullPointerException.
                if (nCallbackType == 0 && strCmdResult != null && strCmdResult.indexOf("error") < 0) {
                    try {
                        // The slicing is inside the try. If there is no closing brace, iE is -1
                        // and the end index becomes 0, which throws; the catch below turns that
                        // into the -1 tip.
                        int iS = strCmdResult.indexOf("userData:");
                        int iE = strCmdResult.indexOf("}");
                        String s = strCmdResult.substring(iS + 9, iE + 1);
                        JSONObject cmsuserData = new JSONObject(s);
                        // param_len is only tested for being positive. The bytes themselves come
                        // from the params hex string through cmsUtils.hexStringToBytes, and a zero
                        // length gives what -2 with no obj.
                        if (cmsuserData.getInt("param_len") > 0) {
                            cmsData2.cmsMainCmd = (byte) cmsuserData.getInt("main_cmd");
                            cmsData2.cmsSubCmd = (byte) cmsuserData.getInt("sub_cmd");
                            cmsData2.bParams = cmsUtils.hexStringToBytes(cmsuserData.getString("params"));
                            msg.what = 0;
                            msg.obj = cmsData2;
                        } else {
                            msg.what = -2;
                        }
                    } catch (Exception e) {
                        strErrTip = GetDevOnOffTask.this.context.getString(cmsUtils.getRes(GetDevOnOffTask.this.context, "tip_dev_conn_err", "string"));
                        msg.obj = strErrTip;
                        msg.what = -1;
                        e.printStackTrace();
                    }
                } else {
                    strErrTip = GetDevOnOffTask.this.context.getString(cmsUtils.getRes(GetDevOnOffTask.this.context, "tip_dev_conn_err", "string"));
                    msg.what = -1;
                    msg.obj = strErrTip;
                }
                GetDevOnOffTask.this.handler.sendMessage(msg);
            }
        };
        // run returns right after this call; the on/off state reaches handler only through the
        // listener.
        int ret = cmsMenu.sendCmdViaRtmp(this.cmsRtmpCtrl, cmsData, this.strDevID, msgDevRet);
        if (ret < 0) {
            String strErrTip = this.context.getString(cmsUtils.getRes(this.context, "tip_dev_conn_err", "string"));
            Message msg = new Message();
            msg.obj = strErrTip;
            msg.what = -1;
            this.handler.sendMessage(msg);
        }
    }
}
