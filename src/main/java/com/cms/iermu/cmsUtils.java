/*
 * Static helpers shared by the camera settings code. They look up resources by name, encode a
 * command as JSON with hex parameters and decode hex back to bytes, and convert between big-endian
 * bytes and ints. They also format task times and dp sizes, and wrap small Android tasks for
 * dialogs, sharing and stored login values. The only static state is the progress dialog stored by
 * setPrgDlg.
 */
package com.cms.iermu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.android.lzdevstructrue.utillog.LZL;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * 摄像机设置库的工具：资源按名查找、设备指令的编解码、字节序转换等。
 */
public class cmsUtils {
	static ProgressDialog m_prgDlg;

	public static class cmsTaskStruct {
		public boolean bOn;
		public byte iDayType;		// 0..6 周一至周日，7 工作日，8 非工作日，9 每天
		public int iTaskType;
		public int iStartT;			// 0xHHMMSS
		public int iEndT;
	}

	public static class authUserStruct {
		public String strUName;
		public String strGid;
		public String strUID;
	}

	public static class baiduFileStruct {
		public String strName;
		public String strCtime;
		public String strSize;
	}

	/** 按名字取本应用的资源号 */
	public static int getRes(Context c, String strName, String strType) {
		return c.getResources().getIdentifier(strName, strType, c.getPackageName());
	}

	/** 指令通道上发送的指令：主、子命令号和十六进制的参数 */
	public static String getUserCmdJSON(byte mainCmd, byte subCmd, byte[] bParams) {
		JSONObject o = new JSONObject();
		try {
			// Masking with 0xFF sends bytes above 127 as 128–255 rather than as negative numbers;
			// for example, byte -1 is sent as 255.
			o.put("main_cmd", mainCmd & 0xFF);
			o.put("sub_cmd", subCmd & 0xFF);
			o.put("param_len", bParams == null ? 0 : bParams.length);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; bParams != null && i < bParams.length; i++) {
				// Each byte becomes two lowercase hex digits, so params has twice param_len
				// characters; a null array gives an empty string and param_len 0.
				sb.append(String.format("%02x", bParams[i] & 0xFF));
			}
			o.put("params", sb.toString());
		} catch (Exception e) {
			LZL.e(e);
		}
		return o.toString();
	}

	/** 十六进制串转字节，空串返回 null */
	public static byte[] hexStringToBytes(String s) {
		if (s == null || s.length() < 2) {
			return null;
		}
		// An odd-length string loses its last character: "abc" gives one byte, taken from "ab". A
		// non-hex pair makes parseInt throw NumberFormatException.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/** 4 字节大端 int */
	public static int ByteArrayToint(byte[] b) {
		return ByteArrayToint(b, 0);
	}

	public static int ByteArrayToint(byte[] b, int iOffset) {
		// Big-endian: the bytes 0x00 0x00 0x01 0x02 at iOffset give 258. The array needs four
		// bytes from iOffset, or the index throws.
		return (b[iOffset] & 0xFF) << 24 | (b[iOffset + 1] & 0xFF) << 16 | (b[iOffset + 2] & 0xFF) << 8 | (b[iOffset + 3] & 0xFF);
	}

	/** 2 字节大端 short */
	public static short decodeShort(byte[] b, int iOffset) {
		return (short) ((b[iOffset] & 0xFF) << 8 | (b[iOffset + 1] & 0xFF));
	}

	public static byte[] htonl(int n) {
		// Inverse of ByteArrayToint: 258 gives the bytes 0x00 0x00 0x01 0x02, most significant
		// first.
		return new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
	}

	public static String[] split(String s, String strSep) {
		// The separator is quoted, so characters such as "|" or "." split literally and are not
		// read as regex syntax.
		return s.split(java.util.regex.Pattern.quote(strSep));
	}

	public static boolean isNumeric(String s) {
		// Needs at least one digit, so an empty string gives false, as do signs and decimal
		// points.
		return s.matches("[0-9]+");
	}

	/** SIM 卡的 IMSI，取不到时为 null */
	public static String getIMSI(Context c) {
		try {
			return ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
			LZL.e(e);
			return null;
		}
	}

	/** 本机的硬件序号，指令通道用它区分手机 */
	public static String getDevIMEI() {
		return Build.SERIAL;
	}

	public static void setPrgDlg(ProgressDialog dlg) {
		m_prgDlg = dlg;
	}

	/** bShow 为 true 时点按钮后对话框不关闭，false 时恢复 */
	public static void setDlgShow(AlertDialog dlg, boolean bShow) {
		try {
			// Passing true for bShow stores false in Dialog's private showing flag, which keeps a
			// button press from closing the dialog. A reflection failure is only logged and leaves
			// the dialog unchanged.
			Field f = Dialog.class.getDeclaredField("mShowing");
			f.setAccessible(true);
			f.set(dlg, !bShow);
		} catch (Exception e) {
			LZL.e(e);
		}
	}

	/** 0xHHMMSS 转 HH:MM:SS */
	public static String getCmsTaskTime(int t) {
		// Hour, minute and second come from bits 16–23, 8–15 and 0–7, so 0x0C1E05 gives
		// "12:30:05".
		return String.format("%02d:%02d:%02d", t >> 16 & 0xFF, t >> 8 & 0xFF, t & 0xFF);
	}

	public static int getDevDip(int dp, Context c) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives 15.
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void shareText(Context c, String strTitle, String strText) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, strTitle);
		intent.putExtra(Intent.EXTRA_TEXT, strText);
		c.startActivity(Intent.createChooser(intent, strTitle));
	}

	/** 登录的百度帐号：[0] 用户名，[1] UID */
	public static String[] getAuthInfo(Context c) {
		android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		// A missing entry comes back as an empty string rather than null.
		return new String[]{sp.getString("auth_uname", ""), sp.getString("auth_uid", "")};
	}

	/** 取回 newStr 存下的串 */
	public static String getMyKey(String s) {
		return new String(Base64.decode(s, Base64.NO_WRAP));
	}

	/** 存储前编码，getMyKey 还原 */
	public static String newStr(String s) {
		// Base64 without line breaks; getMyKey decodes it back using the same default charset.
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}
}
