/*
 * Turns alarm push on or off for a device once the user confirms. It builds a command with main
 * code 72, sends it with cmsMenu.sendCmdViaRtmp and shows a connection tip. When the device
 * answers with userData, it calls cmsMenu.setMotionDetect on a new thread. Nothing is sent when
 * strIMSI is null.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Switch;

import com.baidu.channelrtc.medialivesender.LiveNativeSender;
import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.cms.iermu.baidu.push.pushutils;

class MotionDetectListener implements DialogInterface.OnClickListener {
    private final Switch ckAlmOn;
    private final String strIMSI;
    private final Context c;
    private final LiveSenderControl cmsRtmpCtrl;
    private final String strDevID;
    private final Handler h;

    MotionDetectListener(Switch ckAlmOn, String strIMSI, Context c, LiveSenderControl cmsRtmpCtrl, String strDevID, Handler h) {
        this.ckAlmOn = ckAlmOn;
        this.strIMSI = strIMSI;
        this.c = c;
        this.cmsRtmpCtrl = cmsRtmpCtrl;
        this.strDevID = strDevID;
        this.h = h;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        byte[] newB;
        boolean bAlmON = ckAlmOn.isChecked();
        if (strIMSI != null) {
            byte[] bIMSI = strIMSI.getBytes();
            byte[] bUserID = cmsMenu.m_clientId.getBytes();
            byte[] bChID = cmsMenu.m_channelId.getBytes();
            // Each field takes a fixed 32-byte slot padded with zeros, so each value must fit in
            // 32 bytes.
            int iLen = 32;
            cmsCmdStruct cmdPush = new cmsCmdStruct();
            cmdPush.cmsMainCmd = (byte) 72;
            if (bAlmON) {
                //open
                pushutils.resumePushService(c);
                // Opening fills three slots, with the IMSI at offset 0, cmsMenu.m_clientId at 32
                // and cmsMenu.m_channelId at 64, for 96 bytes with sub code 5.
                newB = new byte[96];
                for (int i = 0; i < newB.length; i++)
                    newB[i] = 0;
                System.arraycopy(bIMSI, 0, newB, 0, bIMSI.length);
                System.arraycopy(bUserID, 0, newB, iLen, bUserID.length);
                System.arraycopy(bChID, 0, newB, iLen * 2, bChID.length);
                cmdPush.cmsSubCmd = (byte) 5;
            } else {
                //close
                newB = new byte[iLen];
                for (int i = 0; i < newB.length; i++)
                    newB[i] = 0;
                System.arraycopy(bIMSI, 0, newB, 0, bIMSI.length);
                // Closing sends only the IMSI slot with sub code 6, and the last byte is forced to
                // zero so the slot ends in a zero byte.
                newB[iLen - 1] = 0;
                cmdPush.cmsSubCmd = (byte) 6;
            }

            final LiveNativeSender.OnCommandResultListener msgDevRet = new LiveNativeSender.OnCommandResultListener() {
                public void onCommandCallback(int resStatus, String userData, String errorInfo) {
                    if (userData != null)
                        new Thread(new Runnable() {
                            public void run() {
                                // The switch is read when the reply arrives, not at the time of
                                // sending.
                                cmsMenu.setMotionDetect(c, h, cmsRtmpCtrl, strDevID, ckAlmOn.isChecked());
                            }
                        }).start();
                }
            };
            // The params are sized exactly to the chosen payload: 96 bytes to open, 32 to close.
            cmdPush.bParams = new byte[newB.length];
            System.arraycopy(newB, 0, cmdPush.bParams, 0, newB.length);
            cmsMenu.sendCmdViaRtmp(cmsRtmpCtrl, cmdPush, strDevID, msgDevRet);
            cmsMenu.showConnTip(c);
        }
    }
}
