/*
 * Shows a wait tip for the requested power state, where what 0 means off and any other value means
 * on, then polls pcs.getDevStatus on a background thread. When polling ends, hDismiss receives
 * message 100 and h_list receives 2.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.cmsUtils;

class PowerWaitHandler extends Handler {
    private final Context context;
    private final Handler hDismiss;
    private final Handler h_list;
    private final String strDevID;
    private final String strStreamID;
    private final String strToken;

    PowerWaitHandler(PowerOkListener owner, Context context, String strToken, String strDevID, String strStreamID, Handler hDismiss, Handler hList) {
        this.context = context;
        this.strToken = strToken;
        this.strDevID = strDevID;
        this.strStreamID = strStreamID;
        this.hDismiss = hDismiss;
        this.h_list = hList;
    }

    @Override
    public void handleMessage(Message msg) {
        String strResName;
        // Declared final so the polling thread can compare the device status against it.
        final int iStatus = msg.what;
        if (iStatus == 0) {
            strResName = "dev_on_off_wait_off";
        } else {
            strResName = "dev_on_off_wait_on";
        }
        String strTip = context.getResources().getString(cmsUtils.getRes(context, strResName, "string"));
        cmsMenu.showConnTip(this.context, strTip);
        final long iStime = System.currentTimeMillis();
        // poll the device for up to 10 seconds until it reports the requested on/off state
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (System.currentTimeMillis() - iStime < 10000) {
                    int iDevStatus = pcs.getDevStatus(strToken, strDevID, strStreamID);
                    // Bit 2 of the status is compared with the request. For a status of 4 the bit
                    // is 1, which matches any nonzero iStatus; a status of 0 matches only iStatus
                    // 0.
                    boolean bFlashChange = ((iDevStatus >> 2) & 1) == 0 ? iStatus == 0 : iStatus != 0;
                    if (bFlashChange) {
                        break;
                    }
                    SystemClock.sleep(2000L);
                }
                // Both messages are sent whether the state matched or the time ran out, so the
                // receivers cannot tell these two cases apart.
                hDismiss.sendEmptyMessage(100);
                PowerWaitHandler.this.h_list.sendEmptyMessage(2);
            }
        }).start();
    }
}
