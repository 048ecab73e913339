/*
 * Runs on a worker thread to ask an online device to reset its Wi-Fi. It opens the command channel
 * to the device unless cmsMenu.m_bConn shows one is already open. It then sends the command with a
 * ResetWifiReplyListener, which later posts the reply to handler. If the send call itself returns
 * a negative value, it posts what -1 with the connection-error text straight away.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.channelrtc.medialivesender.LiveNativeSender;
import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.cmsUtils;

class ResetWifiTask implements Runnable {

    final ResetWifiListener resetWifiListener;

    private final LiveSenderControl cmsRtmpCtrl;

    private final String strDevID;

    private final String strStreamID;

    private final String strToken;

    private final Context context;

    private final Handler handler;

    ResetWifiTask(ResetWifiListener resetWifiListener, LiveSenderControl cmsRtmpCtrl,
            String strDevID, String strStreamID, String strToken,
            Context context, Handler handler) {
        this.resetWifiListener = resetWifiListener;
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strDevID = strDevID;
        this.strStreamID = strStreamID;
        this.strToken = strToken;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Skipping the connect when m_bConn is set avoids sending a second connection message to
        // the device.
        if (!cmsMenu.m_bConn) { // 去掉重复连接消息
        // --连接对端指令
            cmsMenu.connBdCmdCH(cmsRtmpCtrl, strDevID, strStreamID, strToken);
        }

        cmsCmdStruct cmsData = new cmsCmdStruct();
        cmsData.cmsMainCmd = 72;
        cmsData.cmsSubCmd = 11;

        // The reply is handled asynchronously by this listener, not by run.
        LiveNativeSender.OnCommandResultListener msgDevRet = new ResetWifiReplyListener(this, context, handler);
        // 发送指令
        if (cmsMenu.sendCmdViaRtmp(cmsRtmpCtrl, cmsData, strDevID,
            msgDevRet) < 0) {
            // 向主线程发送错误信息
            String strErrTip = context.getString(cmsUtils.getRes(context, "tip_dev_conn_err", "string"));
            // This message has the same shape as the listener's failure message, so
            // ResetWifiHandler treats both alike.
            Message msg = new Message();
            msg.obj = strErrTip;
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }
}
