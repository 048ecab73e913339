// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: share() reports a completed share, with its parameters, to the listener.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private final String mName;
	private PlatformActionListener mListener;

	public Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		mListener = l;
	}

	public void share(ShareParams params) {
		// This stub calls onComplete synchronously inside share(); the real ShareSDK returns first
		// and reports later on another thread.
		if (mListener != null) mListener.onComplete(this, ACTION_SHARE, params.map);
	}

	public static class ShareParams {
		final HashMap<String, Object> map = new HashMap<String, Object>();

		public void set(String key, Object value) {
			map.put(key, value);
		}

		public Object get(String key) {
			return map.get(key);
		}

		public void setText(String text) {
			set("text", text);
		}

		public void setImageUrl(String url) {
			set("imageUrl", url);
		}

		public void setImageData(Bitmap bitmap) {
			set("imageData", bitmap);
		}

		public void setShareType(int type) {
			set("shareType", type);
		}
	}
}
