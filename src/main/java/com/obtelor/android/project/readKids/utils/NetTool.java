package com.obtelor.android.project.readKids.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.google.gson.GsonBuilder;

import org.apache.http.message.BasicNameValuePair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Network state and blocking HTTP calls (run them off the UI thread). */
public class NetTool {

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** GET url and parse the JSON body into cls; null on any failure. */
	public static Object getHtmlResponse(String url, Class<?> cls) {
		String body = HttpUtils.getInstance().syncGet(url, null, null);
		try {
			return body == null ? null : new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(body, cls);
		} catch (Exception e) {
			LZL.e(e);
			return null;
		}
	}

	/** Form-encoded POST; the body, or null on failure. */
	public static String getHtmlPost(String url, List<BasicNameValuePair> params) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (BasicNameValuePair p : params) {
			form.put(p.getName(), p.getValue());
		}
		return HttpUtils.getInstance().syncPost(url, form);
	}
}
