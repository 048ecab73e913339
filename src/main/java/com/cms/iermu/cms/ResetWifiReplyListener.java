/*
 * Turns the device's reply to the reset command into a Message for ResetWifiHandler. The reply
 * counts as success only when the status is 0, the text contains no "error", and the JSON after
 * "userData:" has integer main_cmd and sub_cmd fields; then what is 0 and obj is null. Every other
 * case sends what -1 with the connection-error text in obj.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.channelrtc.medialivesender.LiveNativeSender;
import com.cms.iermu.cmsUtils;

import org.json.JSONObject;

class ResetWifiReplyListener implements LiveNativeSender.OnCommandResultListener {

    final ResetWifiTask resetWifiTask;

    private final Context context;

    private final Handler handler;

    ResetWifiReplyListener(ResetWifiTask resetWifiTask, Context context, Handler handler) {
        this.resetWifiTask = resetWifiTask;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onCommandCallback(int resStatus, String userData,
            String errorInfo) {
        String strErrTip = null;
        cmsCmdStruct cmsData = new cmsCmdStruct();
        Message msg = new Message();

        // 自动发送时，返回信息
        msg.what = -1;
        // Any occurrence of "error" in the reply text, anywhere, is treated as failure without
        // parsing.
        if (resStatus == 0 && userData.indexOf("error") < 0) {
            try {
                int iS = userData.indexOf("userData:");
                int iE = userData.indexOf("}");
                // Adding 9 skips the "userData:" label, and the slice ends at the first "}". For
                // example, ...userData:{"main_cmd":1,"sub_cmd":2} yields the whole object, so only
                // a flat object survives the cut.
                String s = userData.substring(iS + 9, iE + 1);
                JSONObject cmsuserData = new JSONObject(s);
                cmsData.cmsMainCmd = (byte) cmsuserData.getInt("main_cmd");
                cmsData.cmsSubCmd = (byte) cmsuserData.getInt("sub_cmd");
                // what is set only after both fields are read, so any parse error leaves it at -1.
                msg.what = 0;
            } catch (Exception e) {
                strErrTip = context.getString(cmsUtils.getRes(context, "tip_dev_conn_err", "string"));
                e.printStackTrace();
            }
        } else
            strErrTip = context.getString(cmsUtils.getRes(context, "tip_dev_conn_err", "string"));

        msg.obj = strErrTip;
        handler.sendMessage(msg);
    }
}
