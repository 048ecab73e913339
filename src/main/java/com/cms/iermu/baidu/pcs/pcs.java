/*
 * Calls the cloud device service over plain GET. getUrl builds the request URL, and call fetches
 * it, parses the JSON reply and records any error_code in the caller's pcsErr. Each public method
 * maps one operation to an object name, a method name and key-value pairs, and turns the reply
 * into a string, an array, a flag or a number. Several wrappers pass a throwaway pcsErr, so their
 * callers see only null, false or 0 on failure. m_strBaseUrl is a mutable static shared by every
 * call.
 */
package com.cms.iermu.baidu.pcs;

import com.android.lzdevstructrue.utillog.LZL;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cmsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

/**
 * 百度云设备接口：GET {m_strBaseUrl}rest/2.0/pcs/{对象}?method=...&access_token=...，应答 JSON，
 * 出错时带 error_code 和 error_msg。都是阻塞调用，须在工作线程里用。
 */
public class pcs {
	/** 云端接口的地址（设置项） */
	public static String m_strBaseUrl = "http://127.0.0.1:18080/";

	static String getUrl(String strObject, String strMethod, String strToken, String... kv) throws Exception {
		StringBuilder sb = new StringBuilder(m_strBaseUrl).append("rest/2.0/pcs/").append(strObject)
				.append("?method=").append(strMethod).append("&access_token=").append(URLEncoder.encode(strToken, "UTF-8"));
		// kv holds alternating keys and values, and a trailing key without a value is dropped.
		// Keys go in as given and values are URL-encoded:
		// getUrl("device","meta","T","deviceid","D") yields base +
		// rest/2.0/pcs/device?method=meta&access_token=T&deviceid=D.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sb.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return sb.toString();
	}

	/** 调用接口，成功返回应答，失败返回 null 并填好 err */
	static JSONObject call(pcsErr err, String strObject, String strMethod, String strToken, String... kv) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(getUrl(strObject, strMethod, strToken, kv)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = null;
			JSONObject ret;
			try {
				in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
				// The \A delimiter makes Scanner return the whole stream as one token. An empty
				// body throws and ends up as the -1 network error.
				ret = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} finally {
				// The nested finally disconnects even when closing the stream throws.
				try {
					if (in != null) {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
			// A reply that contains error_code counts as a failure even with a success status.
			if (ret.has("error_code")) {
				err.iErrCode = ret.getInt("error_code");
				err.strErr = ret.optString("error_msg");
				LZL.i("pcs %s: %d %s", strMethod, err.iErrCode, err.strErr);
				return null;
			}
			// Success resets only the code; strErr keeps whatever it held before.
			err.iErrCode = 0;
			return ret;
		} catch (Exception e) {
			LZL.e(e);
			// Every exception, including unparsable JSON, a malformed URL and a timeout, maps to
			// code -1.
			err.iErrCode = -1;
			err.strErr = "网络连接失败";
			return null;
		}
	}

	static String text(JSONObject ret) {
		return ret == null ? null : ret.toString();
	}

	/** 设备指令通道的服务器地址（不含流名） */
	public static String getCtrlCHRtmpServer(String strToken, String strDevID, String strStreamID) {
		JSONObject ret = call(new pcsErr(-1, ""), "device", "cmdserver", strToken, "deviceid", strDevID, "streamid", strStreamID);
		// optString with a null default returns null when the reply has no server field.
		return ret == null ? null : ret.optString("server", null);
	}

	/** shareType："1" 公开，"2" 私密，"0" 取消分享 */
	public static String setDevShare(String strDevID, String shareType, String strToken, pcsErr err) {
		// Any shareType other than "0" is sent as the share value.
		if (shareType.equals("0")) {
			return text(call(err, "device", "cancelshare", strToken, "deviceid", strDevID));
		}
		return text(call(err, "device", "createshare", strToken, "deviceid", strDevID, "share", shareType));
	}

	/** 分享设备，返回 {shareid, uk} */
	public static String[] createShareDev(String strToken, String strDevID, String shareType) {
		JSONObject ret = call(new pcsErr(-1, ""), "device", "createshare", strToken, "deviceid", strDevID, "share", shareType);
		// Missing fields come back as empty strings.
		return ret == null ? null : new String[]{ret.optString("shareid"), ret.optString("uk")};
	}

	public static boolean cancelShareDev(String strToken, String strDevID) {
		return call(new pcsErr(-1, ""), "device", "cancelshare", strToken, "deviceid", strDevID) != null;
	}

	public static String unregisterDev(String strDevID, String strToken) {
		return text(call(new pcsErr(-1, ""), "device", "unregister", strToken, "deviceid", strDevID));
	}

	/** 设备状态位，第 2 位为开机；取不到为 0 */
	public static int getDevStatus(String strToken, String strDevID, String strStreamID) {
		JSONObject ret = call(new pcsErr(-1, ""), "device", "meta", strToken, "deviceid", strDevID, "streamid", strStreamID);
		// optInt gives 0 when status is absent, the same value as a failed call.
		return ret == null ? 0 : ret.optInt("status");
	}

	/** 被授权观看设备的用户 */
	public static cmsUtils.authUserStruct[] getGrantUser(String strToken, String strDevID, pcsErr err) {
		JSONObject ret = call(err, "device", "listgrantuser", strToken, "deviceid", strDevID);
		if (ret == null) {
			return null;
		}
		JSONArray list = ret.optJSONArray("list");
		cmsUtils.authUserStruct[] users = new cmsUtils.authUserStruct[list.length()];
		for (int i = 0; i < users.length; i++) {
			JSONObject o = list.optJSONObject(i);
			users[i] = new cmsUtils.authUserStruct();
			// uk fills both the id and the group id of each user.
			users[i].strUID = users[i].strGid = o.optString("uk");
			users[i].strUName = o.optString("name");
		}
		return users;
	}

	public static cmsUtils.authUserStruct[] getAuthUser(String strToken, String strDevID, pcsErr err) {
		return getGrantUser(strToken, strDevID, err);
	}

	/** 取消授权，strGids 以 '#' 分隔 */
	public static void delAuthUser(String strToken, String strDevID, String strGids, pcsErr err) {
		// Converts the '#' list to commas: a#b#c is sent as uk=a,b,c.
		call(err, "device", "dropgrantuser", strToken, "deviceid", strDevID, "uk", strGids.replace('#', ','));
	}

	public static boolean dropGrantUser(String strToken, String strDevID, String strUk, String strName, pcsErr err) {
		return call(err, "device", "dropgrantuser", strToken, "deviceid", strDevID, "uk", strUk) != null;
	}

	/** 授权用户 uk 观看设备 */
	public static String grantMycam(String strToken, String strUk, String strDevID, String strDesc, pcsErr err) {
		return text(call(err, "device", "grant", strToken, "deviceid", strDevID, "uk", strUk, "name", strDesc));
	}

	public static void grantDevPlay(String strToken, String strDevID, String strUid, String strName, pcsErr err) {
		call(err, "device", "grant", strToken, "deviceid", strDevID, "uk", strUid, "name", strName);
	}

	/** 不再观看别人授权给我的设备 */
	public static void rmAuthCam(String strToken, String strDevID, pcsErr err) {
		call(err, "device", "dropauth", strToken, "deviceid", strDevID);
	}

	/** 分享设备的直播地址，strShare 为 "shareid,uk"；返回带 url 的 JSON */
	public static String getLivePlayAddr(String strToken, String strShare, pcsErr err) {
		String[] s = strShare.split(",");
		// For 123,456, shareid is 123 and uk is 456. Without a comma uk is empty, and anything
		// after a second comma is ignored.
		return text(call(err, "device", "liveplay", strToken, "shareid", s[0], "uk", s.length > 1 ? s[1] : ""));
	}

	/** 网盘里的录像片段，从第 iStart 个起；没有或失败为 null */
	public static cmsUtils.baiduFileStruct[] getMyclip(String strToken, int iStart, pcsErr err) {
		JSONObject ret = call(err, "file", "list", strToken, "start", Integer.toString(iStart));
		JSONArray list = ret == null ? null : ret.optJSONArray("list");
		if (list == null || list.length() == 0) {
			return null;
		}
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		cmsUtils.baiduFileStruct[] files = new cmsUtils.baiduFileStruct[list.length()];
		for (int i = 0; i < files.length; i++) {
			JSONObject o = list.optJSONObject(i);
			files[i] = new cmsUtils.baiduFileStruct();
			files[i].strName = o.optString("server_filename");
			// ctime is in seconds and Date takes milliseconds. The time is formatted in the
			// device's default time zone.
			files[i].strCtime = fmt.format(new Date(o.optLong("ctime") * 1000));
			// Rounds up to whole KB: 1 byte and 1024 bytes both give 1KB, and 1025 bytes gives
			// 2KB.
			files[i].strSize = (o.optLong("size") + 1023) / 1024 + "KB";
		}
		return files;
	}

	public static String getPcsThumbnailUrl(String strToken, String strFileName) {
		try {
			// Only builds the thumbnail URL, fixed at 120 by 90, without contacting the server.
			return getUrl("thumbnail", "generate", strToken, "path", strFileName, "width", "120", "height", "90");
		} catch (Exception e) {
			LZL.e(e);
			return null;
		}
	}
}
