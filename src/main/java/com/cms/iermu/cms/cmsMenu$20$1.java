package com.cms.iermu.cms;

import android.os.Handler;
import android.os.Message;

/**
 * Closes the shared progress dialog whatever message arrives. It clears the reference so a later
 * call does not dismiss it again.
 */
class cmsMenu$20$1 extends Handler {
    cmsMenu$20$1(cmsMenu$20 owner) {
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        if (cmsMenu.m_cmsConnDlg != null) {
            cmsMenu.m_cmsConnDlg.dismiss();
            cmsMenu.m_cmsConnDlg = null;
        }
    }
}
