/*
 * OnekeyShare calls it after filling in the parameters and the edited text.
 */
package com.obtelor.android.project.readKids.share;

import cn.sharesdk.framework.Platform;

/**
 * 分享到某个平台之前，按平台改分享内容
 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
