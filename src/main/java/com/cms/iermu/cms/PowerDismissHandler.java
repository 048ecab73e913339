/*
 * Closes and clears the shared cmsMenu connection dialog whenever any message arrives, ignoring
 * its code and payload.
 */
package com.cms.iermu.cms;

import android.os.Handler;
import android.os.Message;

class PowerDismissHandler extends Handler {
    PowerDismissHandler(PowerOkListener owner) {
    }

    @Override
    public void handleMessage(Message msg) {
        if (cmsMenu.m_cmsConnDlg != null) {
            cmsMenu.m_cmsConnDlg.dismiss();
            cmsMenu.m_cmsConnDlg = null;
        }
    }
}
