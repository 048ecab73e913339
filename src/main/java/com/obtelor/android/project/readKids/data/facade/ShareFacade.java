/*
 * Reports a share event without waiting for the answer. sendShare posts the jid and channel index
 * to the share action under the stored web URL. The callback only logs the reply or the error, so
 * a failed report is neither retried nor passed back to the caller.
 */
package com.obtelor.android.project.readKids.data.facade;

import com.android.lzdevstructrue.utilhttp.HttpResponseCallBack;
import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.data.URLHelper;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享统计：告诉服务器谁分享到了哪个渠道（index 1 微博，4 微信，5 朋友圈）
 */
public class ShareFacade {

	public void sendShare(String jid, String index) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jid", jid);
		params.put("index", index);
		HttpUtils.getInstance().asyncPost(SharePreferenceParamsManager.getInstance().getWeburl() + URLHelper.ACTION_SENDSHARE, params, new HttpResponseCallBack() {
			@Override
			public void onComplete(Exception e, String strResponse) {
				LZL.i("sendshare: %s", e == null ? strResponse : e.toString());
			}
		});
	}
}
