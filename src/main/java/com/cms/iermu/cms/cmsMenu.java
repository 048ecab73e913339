/*
 * Builds the camera settings dialogs and carries each setting to and from a device over a
 * LiveSenderControl command channel. Most reads start in a get method that fills a cmsCmdStruct
 * with main command 74 and a sub command. getDevParam then connects and sends on a worker thread,
 * parses the JSON reply into a byte block, and whatActionNext opens the matching dialog on the UI
 * thread. Confirming a dialog switches the main command to 75 and passes the edited block to
 * setDevParam, which sends it and follows a good reply with a flash write. These paths share
 * static state: the current channel and its reported status, one "connecting" progress dialog, one
 * 20-second timeout timer, the tracked dialog m_cmsDlg, and the checkbox array m_bSel that
 * cmsItemAdapter reads. Other dialogs run pcs calls on worker threads for sharing, granting,
 * unregistering and listing clips.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.channelrtc.medialivesender.LiveNativeSender;
import com.baidu.channelrtc.medialivesender.LiveSenderControl;
import com.baidu.channelrtc.medialivesender.OnStatusEventListener;
import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.baidu.push.AlarmActivity;
import com.cms.iermu.baidu.push.pushutils;
import com.cms.iermu.cmsUtils;
import com.cms.iermu.database.AlminfoRow;
import com.cms.iermu.database.WebCamCamerasDb;
import com.obtelor.android.project.readKids.view.XListView;
import com.cms.iermu.ui.wheelview.NumericWheelAdapter;
import com.cms.iermu.ui.wheelview.WheelView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class cmsMenu {
	/**
	 * Failure code used as Message.what by the timeout timer and by the reply listeners. Every
	 * handler in this class that receives it shows msg.obj, a prepared error text, as a toast
	 * instead of opening a dialog.
	 */
	private static final int MSG_CLOSE_ACTIVITY = -1;
	/**
	 * Sent to a parent list handler after a setting is saved through setDevParam with a parent
	 * handler, after a device is sent to AP mode, and after unregistering or rebooting from the
	 * factory-mode dialog, so that handler can reload its device list.
	 */
	private static final int MSG_GET_DEV_LIST = 2;
	/**
	 * The one menu dialog tracked across calls. Several builders dismiss the previous one before
	 * showing theirs, and their dismiss listeners set the field back to null so a later call does
	 * not dismiss a stale dialog.
	 */
	static AlertDialog m_cmsDlg = null;
	/**
	 * The "connecting" progress dialog made by showConnTip. Reply handlers dismiss it when their
	 * first message arrives, and its dismiss listener also cancels m_timer, which is how a
	 * finished request stops its timeout.
	 */
	static ProgressDialog m_cmsConnDlg = null;
	/**
	 * Only ever reset to 0, when the alarm list or the grant user list closes.
	 */
	private static int m_iCurrIndex = 0;
	/**
	 * Alarm rows of the device shown by viewAlminfo. Reloaded after each delete or refresh, and
	 * cleared when that dialog closes; m_bSel holds one checkbox state per row.
	 */
	static ArrayList<?> m_infoRows = null; 
	/**
	 * Checkbox states shared with cmsItemAdapter by row position. Each list that uses the adapter
	 * reallocates this array to its own row count before setting the adapter, so only the list
	 * shown last reads correct values.
	 */
	static boolean[] m_bSel = null;
	/**
	 * Chooses which dialog answers a reply to sub command 43: 1 opens the status LED switch, 2 the
	 * video direction, 3 the recording switch, any other value nothing. It has to be set before
	 * getDevParam runs, since all three reads send the same command and the reply alone cannot
	 * tell them apart.
	 */
	private static int m_iSensConfIndex = 0;
	/**
	 * The request timeout, created by setBdchTimeout and cancelled in the dismiss listener of the
	 * connection dialog.
	 */
	static Timer m_timer;
	/**
	 * Created once on the first call to getBdCmdChConst and then given to every channel made
	 * afterwards, so status reports from any channel land in the same fields.
	 */
	private static OnStatusEventListener mEventListener;
	/**
	 * Whether commands may be sent. connBdCmdCH sets it; it is cleared by a close status or any
	 * error report from the listener, by the timeout, by the back key on the connection dialog,
	 * and by sendCmdViaRtmp when the status is not a live one.
	 */
	static boolean m_bConn = false;
	/**
	 * False while the push service has no stored user id. setPushParams starts the service in that
	 * case and polls the preferences until a channel id appears, then sets it.
	 */
	static boolean m_bPushInit;
	/**
	 * Push channel id and user id read from the default SharedPreferences; setPushParams searches
	 * the device's push list for an entry holding both.
	 */
	static String m_channelId = null;
	static String m_clientId = null;
	// The channel connBdCmdCH last connected and its device: sends for that device go on it.
	static LiveSenderControl m_bdCmdCh;
	static String m_strCmdChDevID;
	//100:未知状态，101：发送初始化,102:连接服务器成功,103:正在传输数据，104：重新等待数据，105：连接关闭
	public final static int STATE_IDLE						= 100;
	public final static int STATE_INITED					= 101;
	public final static int STATE_CONNECT_ESTABLISHED 		= 102;
	public final static int STATE_PUBLISHING 				= 103;
	public final static int STATE_PUBLISH_WAITING 			= 104;
	public final static int STATE_CONNECT_CLOSED 			= 105;
	/**
	 * Last status reported by the shared listener; -1 means nothing reported yet or an error was
	 * reported. Commands go out only while it lies strictly between STATE_INITED and
	 * STATE_CONNECT_CLOSED, that is 102 to 104.
	 */
	private static int m_ConnStatus = -1;

	/**
	 * Creates a fresh command channel for one device: prepare, log level, the shared listener,
	 * then the device id and access token as options plus fixed option values and audio
	 * parameters. It does not connect; connBdCmdCH does that with the returned object.
	 */
	public static LiveSenderControl getBdCmdChConst(String strDevID, String strToken) {
		
		// The listener is built only once; because all channels share it, a report from an old
		// channel that has not finished closing can still overwrite m_ConnStatus.
		if (mEventListener == null) {
			mEventListener = new OnStatusEventListener() {

				@Override
				public void onStatusReport(int status) {
					Log.d("bdsender", "onStatusReport status = " + status);
					m_ConnStatus = status;
					// A close report clears m_bConn so sendCmdViaRtmp stops sending; other
					// statuses are only stored, and getBdCmdChConst and connBdCmdCH read them.
					if (status == STATE_CONNECT_CLOSED) {
						m_bConn = false;
					}
				}

				@Override
				public void onErrorReport(int errorno) {
					// Any error, whatever its number, drops both the connection flag and the
					// status, so the next send is refused until a new connection reports a live
					// status.
					Log.d("bdsender", "onErrorReport errorno = " + errorno);
					m_bConn = false;
					m_ConnStatus = -1;
				}
				
			};
		}

		LiveSenderControl ret = new LiveSenderControl();
		ret.prepare();
		ret.setLogLevel(1);
		ret.setEventListener(mEventListener);

		ret.setOption("devid", strDevID);		
		ret.setOption("accesstoken", strToken);
		ret.setOption("user", "true");
		ret.setOption("devtype", "2");
		ret.setAudioParams(11025,1);
		// Reset here so a status left by a previously torn-down channel does not make the new,
		// still unconnected channel look live to connBdCmdCH or sendCmdViaRtmp.
		m_ConnStatus = -1;
		m_bConn = false;
		return ret;
	}
	
	/**
	 * Connects a command channel for a device and stream and returns the result of connect. A
	 * caller may pass null; a channel is then built here. Callers run it on a worker thread, since
	 * pcs.getCtrlCHRtmpServer is called before connecting.
	 */
	public static int connBdCmdCH(LiveSenderControl bdCmdCh, String strDevID, String strStreamID, String strToken){
		// Statuses 102..104 mean a live connection. The channel last connected (m_bdCmdCh, else the
		// given one) is torn down in the order stop, close, shutdown, and a fresh one is made before
		// connecting again.
		if (m_ConnStatus > STATE_INITED && m_ConnStatus < STATE_CONNECT_CLOSED) {
			LiveSenderControl live = m_bdCmdCh != null ? m_bdCmdCh : bdCmdCh;
			if (live != null) {
				live.stop();
				live.close();
				live.shutdown();
			}
			bdCmdCh = getBdCmdChConst(strDevID,strToken);
		} else if (bdCmdCh == null) {
			bdCmdCh = getBdCmdChConst(strDevID, strToken);
		}
		// Remembered so sendCmdViaRtmp routes later commands for this device through this channel
		// even when the caller passes another LiveSenderControl.
		m_bdCmdCh = bdCmdCh;
		m_strCmdChDevID = strDevID;
		// The control server address comes from pcs and is extended with "/", the stream id and
		// the phone's IMEI from cmsUtils; for a stream id "s1" the URL ends in "/s1" followed by
		// the IMEI digits.
		String strServer = pcs.getCtrlCHRtmpServer(strToken, strDevID, strStreamID);
		strServer += ("/"+ strStreamID + cmsUtils.getDevIMEI());
		// getDevParam and getDevOnOff send their command only when this returns 0; any other value
		// leaves them waiting for the 20-second timer.
		int ret = bdCmdCh.connect(strServer);		
		Log.d("cmsdbg", "conn cmd ch ret " + ret);
		// Set whatever connect returned; the status check in sendCmdViaRtmp is what blocks sends
		// until the listener reports a live status.
		if (!m_bConn) {
			m_bConn = true;
		}
		return ret;
	}
	
	/**
	 * Sends one command and returns the library's result, or -1 when nothing was sent. When
	 * nothing is sent the result listener never runs, so callers that armed setBdchTimeout learn
	 * of the failure only from the timer.
	 */
	public static int sendCmdViaRtmp(LiveSenderControl bdCmdCh, cmsCmdStruct cmsData, String strDevID, LiveNativeSender.OnCommandResultListener msgDevRet){
		int ret = -1;
		try {
			// m_strCmdChDevID is set together with m_bdCmdCh in connBdCmdCH, so it is non-null
			// whenever the channel is.
			if (m_bdCmdCh != null && m_strCmdChDevID.equals(strDevID)) {
				bdCmdCh = m_bdCmdCh;
			}
			if (m_bConn) {
				// The payload is built by cmsUtils.getUserCmdJSON from the main command, sub
				// command and params; the reply listeners later read main_cmd, sub_cmd and a hex
				// params string from the reply JSON.
				String strUserData = cmsUtils.getUserCmdJSON(cmsData.cmsMainCmd,cmsData.cmsSubCmd, cmsData.bParams);
				
				// A status outside 102..104 means no live connection: nothing is sent and m_bConn
				// is cleared, so later sends are refused until connBdCmdCH sets it again.
				if(m_ConnStatus > STATE_INITED && m_ConnStatus < STATE_CONNECT_CLOSED){
				    ret = bdCmdCh.sendUserCmd("userCmd",strUserData,msgDevRet);
				}else{
					m_bConn = false;
				}
				Log.d("cmsdbg", "send cmd ret " + ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Shows the modal "connecting" dialog and hands it to cmsUtils.setPrgDlg. Dismissing it by any
	 * route cancels the request timeout, so the reply handlers, which dismiss it on their first
	 * message, are what stop the timer.
	 */
	static void showConnTip(Context c){
		if (m_cmsConnDlg != null) {
			m_cmsConnDlg = null;
		}
		m_cmsConnDlg = new ProgressDialog(c);
		m_cmsConnDlg.setMessage(c.getResources().getString(cmsUtils.getRes(c, "tip_conning_baidu", "string")));
		// Touches outside do not close it; only the back key or a reply handler does.
		m_cmsConnDlg.setCanceledOnTouchOutside(false);
		m_cmsConnDlg.show();
		cmsUtils.setPrgDlg(m_cmsConnDlg);
		m_cmsConnDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clears the shared reference and the timer together, so the next request starts
				// with neither.
				if (m_cmsConnDlg != null) {
					m_cmsConnDlg = null;
				}
				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
			}
		});
		m_cmsConnDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key marks the channel unusable; returning false lets the dialog still
				// handle the key and close itself, which in turn cancels the timer.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					m_bConn = false;
				}
				return false;
			}
		});
	}
	/**
	 * Same as showConnTip(Context) but shows caller text; setDevParam uses it with the "saving"
	 * message.
	 */
	static void showConnTip(Context c, String strTip){
		if (m_cmsConnDlg != null) {
			m_cmsConnDlg = null;
		}
		m_cmsConnDlg = new ProgressDialog(c);
		m_cmsConnDlg.setMessage(strTip);
		m_cmsConnDlg.setCanceledOnTouchOutside(false);
		m_cmsConnDlg.show();
		cmsUtils.setPrgDlg(m_cmsConnDlg);
		m_cmsConnDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (m_cmsConnDlg != null) {
					m_cmsConnDlg = null;
				}
				if (m_timer != null) {
					m_timer.cancel();
					m_timer = null;
				}
			}
		});
		m_cmsConnDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					m_bConn = false;
				}
				return false;
			}
		});
	}
	/**
	 * Reads six bytes at offsets 68..73 and packs them big-endian into a 48-bit number, returned
	 * in decimal. Bytes 00 11 22 33 44 55 give 0x001122334455, which is 73588229205. The buffer
	 * must hold at least 74 bytes.
	 */
	public static String getDevID(byte[] b){
		String sTemp;
		int[] bnatid = new int [6];
		for (int i=68; i< 74; i++){
			bnatid[i-68] = b[i];
			// Masking turns each signed byte into 0..255, so 0xFF becomes 255 rather than -1.
			bnatid[i-68] &= 0xFF;
			sTemp = Integer.toHexString(b[i] & 0xFF) ;
			if (sTemp.length()==1) {
				String s = "0" + sTemp;
			}
	    }
		long tInt1 = (bnatid[0] << 8 | bnatid[1] );
        // When the third byte is above 0x7F this int is negative; the 0x00FFFFFFFFL mask below
        // keeps its sign bits out of the upper half of the result.
        long tInt2 = ( bnatid[2] << 24 | bnatid[3] << 16 | bnatid[4] << 8 |  bnatid[5]);
        long natid = ( tInt1 << 32 | (0x00FFFFFFFFL & tInt2));
        return Long.toString(natid);
	}
	
	//mac字符串中分隔符为':'
	public static  String getDevIDByMac(String strMac){
		String[] strMacB = cmsUtils.split(strMac, ":");
		String strTemp = "";
		int iLen = strMacB.length;
		for (int i=0; i< iLen; i++) {
			strTemp += strMacB[i];
		}
		
		int[] bnatid = new int [6];
		byte[] b = cmsUtils.hexStringToBytes(strTemp);
		for (int i=0; i< 6; i++){
			bnatid[i] = b[i];
			bnatid[i] &= 0xFF;
	    }
		long tInt1 = (bnatid[0] << 8 | bnatid[1] );
        long tInt2 = ( bnatid[2] << 24 | bnatid[3] << 16 | bnatid[4] << 8 |  bnatid[5]);
        long natid = ( tInt1 << 32 | (0x00FFFFFFFFL & tInt2));
        String ret = Long.toString(natid);
        Log.d("cmsdbg", "mac is " + strMac + ", natid=" + ret);
        return ret;
	}
	
	/**
	 * Same as getDevIDByMac(String), except that with bDirect the first byte is lowered by 2
	 * before packing, so "02:11:22:33:44:55" with bDirect yields the id that "00:11:22:33:44:55"
	 * yields without it, 73588229205.
	 */
	public static  String getDevIDByMac(String strMac, boolean bDirect){
		String[] strMacB = cmsUtils.split(strMac, ":");
		String strTemp = "";
		int iLen = strMacB.length;
		for (int i=0; i< iLen; i++) {
			strTemp += strMacB[i];
		}
		
		int[] bnatid = new int [6];
		byte[] b = cmsUtils.hexStringToBytes(strTemp);
		for (int i=0; i< 6; i++){
			bnatid[i] = b[i];
			bnatid[i] &= 0xFF;
	    }
		if(bDirect){
		   bnatid[0] -=2;
		}
		long tInt1 = (bnatid[0] << 8 | bnatid[1] );
        long tInt2 = ( bnatid[2] << 24 | bnatid[3] << 16 | bnatid[4] << 8 |  bnatid[5]);
        long natid = ( tInt1 << 32 | (0x00FFFFFFFFL & tInt2));
        String ret = Long.toString(natid);
        Log.d("cmsdbg", "direct mac is " + strMac + ", natid=" + ret);
        return ret;
	}
	
	/**
	 * Formats the version reply as labelled lines: version, build date, IP address, MAC and device
	 * id. Returns null when the block is null or shorter than 122 bytes, and showDevVersion passes
	 * that straight to the dialog.
	 */
	public static  String getVerInfo(Context c, byte[] bParams){
		String strT = null;
		if (!(bParams == null || bParams.length < 122)) {
			byte[] intV = new byte[4];
			strT = "";
			// The four bytes are copied in reverse order before cmsUtils.ByteArrayToint reads
			// them; the value is shown divided by 1000, so 1234 reads "1.234".
			for (int i=32; i< 36; i++){
				intV[3-(i-32)] = bParams[i];
		    }
	        strT += ( c.getResources().getString(cmsUtils.getRes(c, "cms_sys_version", "string")) + Float.toString(cmsUtils.ByteArrayToint(intV)/1000.0f)+"\n");
	        
	        for (int i=36; i< 40; i++){
	        	intV[3-(i-36)] = bParams[i];
		    }
	        // The build date is packed into bits: the year as an offset from 1984 in bits 26..31,
	        // the month in bits 22..25 and the day in bits 17..21. Month and day are printed
	        // without zero padding.
	        int ibuildDate = cmsUtils.ByteArrayToint(intV);
	        int iY = (ibuildDate >> 26 & 0b111111)+1984;
			int iM = ibuildDate >> 22 & 0b1111;
			int iD = ibuildDate >> 17 & 0b11111;
	        strT += (c.getResources().getString(cmsUtils.getRes(c, "cms_build_date", "string")) +  Integer.toString(iY) + "-" + Integer.toString(iM) + "-" + Integer.toString(iD) + "\n");
	        // The IP bytes are used in wire order. For an address with no host name
	        // InetAddress.toString starts with "/", which is stripped; if the conversion fails the
	        // text shows "null".
	        for (int i=64; i< 68; i++){
	        	intV[i-64] = bParams[i];
		    }
	        String strIp = null;
	        try {
				strIp = InetAddress.getByAddress(intV).toString();
				 if (strIp.substring(0, 1).equals("/")) {
			        	strIp = strIp.substring(1);
			       }
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
	       
	        strT += (c.getResources().getString(cmsUtils.getRes(c, "cms_ip_addr", "string")) +  strIp  + "\n");
	        String strMAC = "";
			String sTemp;
			int[] bnatid = new int [6];
			// The MAC is built from two-digit lowercase hex pairs joined by ':', so 0x0A becomes
			// "0a", and the trailing colon is cut off afterwards.
			for (int i=68; i< 74; i++){
				bnatid[i-68] = bParams[i];
				bnatid[i-68] &= 0xFF;
				sTemp = Integer.toHexString(bParams[i] & 0xFF) ;
				if (sTemp.length()==1) {
					sTemp = "0" + sTemp;
				}
				strMAC += (sTemp + ":");
		    }
			strMAC = strMAC.substring(0, strMAC.lastIndexOf(":"));
			strT += (c.getResources().getString(cmsUtils.getRes(c, "cms_mac_addr", "string")) +  strMAC  + "\n");
			
			
			// Same 48-bit device id that getDevID derives from these six bytes.
			long tInt1 = (bnatid[0] << 8 & 0xFFFFFFFF | bnatid[1] );
	        long tInt2 = ( bnatid[2] << 24 & 0xFFFFFFFF | bnatid[3] << 16 | bnatid[4] << 8 |  bnatid[5]);
	        long natid = ( 0xFFFFFFFFFFFFFFFFL & (tInt1 << 32 | (0x00FFFFFFFFL & tInt2)));
			strT += (c.getResources().getString(cmsUtils.getRes(c, "cms_dev_id", "string")) +  Long.toString(natid)  + "\n");
		}
		return strT;
	}
	/**
	 * Formats the debug reply, which needs at least 72 bytes: the version from the short at 0
	 * divided by 1000, "_" and the low byte of the short at 2, the Wi-Fi SSID from bytes 8..39, a
	 * signal value from bits 16..23 of the int at offset 4, and a hex dump of bytes 40..71. An
	 * exception returns the lines already added.
	 */
	private static String getDebugInfo(Context c, byte[] bParams) {
		String strT = "";
		try {
			if (!(bParams == null || bParams.length < 72)) {
				String strTemp;
				String strDebug = (c.getResources().getString(cmsUtils.getRes(c, "cms_iermu_debug_info", "string")) + "：\n"  );
				// Each byte becomes two hex digits and a space, so 0x05 appears as "05 ", giving
				// 32 groups in all.
				for (int i=40; i< 72; i++){
					strTemp = Integer.toHexString(bParams[i] & 0xFF);
					if (strTemp.length() < 2) {
						strTemp = "0" + strTemp;
					}
					strDebug += (strTemp + " ");
					
			    }
				
				strT += ( c.getResources().getString(cmsUtils.getRes(c, "cms_sys_version", "string")) + Float.toString(cmsUtils.decodeShort(bParams,0)/1000.0f)+"_"+Integer.toString(cmsUtils.decodeShort(bParams,2) & 0xFF)+"\n");
				// Built with the platform charset; trim also drops NUL padding, because it removes
				// every leading and trailing char at or below U+0020.
				strT += ( "Wifi SSID："+ new String(bParams, 8, 32).trim()+"\n" );
				strT += ( c.getResources().getString(cmsUtils.getRes(c, "cms_iermu_wifi_signal", "string")) + "：" +  Integer.toString(cmsUtils.ByteArrayToint(bParams, 4)>> 16 & 0xFF)+"\n" );
				strT += strDebug;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strT;
	}
	
	/**
	 * Share dialog for one device. sShareType "1" checks the share_dev_pub button, "2"
	 * share_dev_private, anything else share_dev_cancel. On OK a worker thread maps the checked
	 * button back to "1", "0" or "2", calls pcs.setDevShare and posts what 0 to h with either the
	 * built tip or pcserr.strErr when the call returns null.
	 */
	public static void setDevShare(final Context c, final String strDevID, final String strToken, final String sShareType, final Handler h, final String strDevDesc) {
		try {
			
			// Only one tracked dialog at a time: an earlier one is closed first.
			if (m_cmsDlg != null) {
				m_cmsDlg.dismiss();
				m_cmsDlg = null;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			LayoutInflater factory = LayoutInflater.from(c);
			final View textEntryView = factory.inflate(cmsUtils.getRes(c, "activity_share_dev", "layout"), null);
			builder.setTitle(strDevDesc);
			builder.setView(textEntryView);
			final RadioButton rbtnShareDevPub = (RadioButton)textEntryView.findViewById(cmsUtils.getRes(c, "share_dev_pub", "id"));
			final RadioButton rbtnShareDevPrv = (RadioButton)textEntryView.findViewById(cmsUtils.getRes(c, "share_dev_private", "id"));
			final RadioButton rbtnShareDevCancel = (RadioButton)textEntryView.findViewById(cmsUtils.getRes(c, "share_dev_cancel", "id"));
			if (sShareType.equals("1")) {
				rbtnShareDevPub.setChecked(true);
			} else if (sShareType.equals("2")) {
				rbtnShareDevPrv.setChecked(true);
			} else {
				rbtnShareDevCancel.setChecked(true);
			}
			
			builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int whichButton) {
					String strInfo = c.getResources().getString(cmsUtils.getRes(c, "tip_save_params", "string"));
					// The progress dialog is dismissed by the worker thread after the message is
					// posted.
					final ProgressDialog progressDialog = ProgressDialog.show(c, "Waiting for net...",
										strInfo , true);
					progressDialog.setCanceledOnTouchOutside(false);
					new Thread(new Runnable() {
	    				public void run() {
	    					String strTip = c.getResources().getString(cmsUtils.getRes(c, "tip_set_pub", "string")) + strDevDesc +  ", ";
							
							String strShareType = sShareType;
	    					// The new type comes from the checked button, not from sShareType; the
	    					// local copy only seeds the variable.
	    					if(rbtnShareDevPub.isChecked()) {
								strShareType = "1";
								strTip += c.getResources().getString(cmsUtils.getRes(c, "tip_share_pub", "string"));
			    			} else if(rbtnShareDevCancel.isChecked()) {
			    				strShareType = "0";
			    				strTip += c.getResources().getString(cmsUtils.getRes(c, "tip_share_cancel", "string"));
			    			} else {
			    				strShareType = "2";
			    				strTip += c.getResources().getString(cmsUtils.getRes(c, "tip_share_prv", "string"));
			    			}
							// pcs.setDevShare fills pcserr; it is read only when the call returns
							// null.
							pcsErr pcserr = new pcsErr(-1,"start");
	    					String sAudioKey = pcs.setDevShare(strDevID, strShareType, strToken, pcserr);
	    					Message msg = new Message();
	    					msg.what = 0;
	    					if(sAudioKey == null)
	    						msg.obj = pcserr.strErr;
	    					else{
	    						msg.obj = strTip;
	    					}
	    					h.sendMessage(msg);
	    					progressDialog.dismiss();
	    				}
	    			}).start();
				}
			});
			builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), null);
			
			builder.setCancelable(true);
			m_cmsDlg = builder.create();
			// Clears m_cmsDlg when the dialog closes, so the next caller does not dismiss a dialog
			// that is already gone.
			m_cmsDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					if(m_cmsDlg != null){
						m_cmsDlg.dismiss();
						m_cmsDlg = null;
					}
				}
			});
			m_cmsDlg.show();
		} catch (Exception e1) {
			Toast.makeText(c, c.getResources().getString(cmsUtils.getRes(c, "tip_net_error", "string")),
					Toast.LENGTH_SHORT).show();
		}	
	}
	/**
	 * Routes a parsed reply to the dialog that edits it, chosen by the reply's own main and sub
	 * command as parsed from the device's JSON, not by the request. Combinations not listed are
	 * dropped without any message.
	 */
	private static void whatActionNext(final Context c, final LiveSenderControl cmsRtmpCtrl, cmsCmdStruct cmsData, 
			final String strDevID, final String strStreamID, final String strToken) {
		byte mainCmd = cmsData.cmsMainCmd;
		byte subCmd = cmsData.cmsSubCmd;
		switch (mainCmd) {
			case 72:
				switch (subCmd) {
					case 4:
						setPushParams(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
						break;
					default:
						break;
				};
				break;
			case 74:
				switch (subCmd) {
					case 3: 
						showDevVersion(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
						break;
					case 5:
						setCodecParams(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
						break;
					case 12:
						setEmailParams(c, cmsRtmpCtrl, cmsData, strDevID);
						break;
					case 16:
						setVmotionParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
						break;
					case 41:
						setInfraredParam(c, cmsRtmpCtrl, cmsData, strDevID);
						break;
					case 43:
						 // Replies to sub 43 serve three settings; the caller set m_iSensConfIndex
						 // before the request (getLedOnOff 1, getVideoDir 2, getRecOnOff 3), and 0
						 // or any other value opens nothing.
						 switch (m_iSensConfIndex) {
						 	case 1:
						 		setStatusLedParams(c, cmsRtmpCtrl, cmsData, strDevID);
						 		break;
						 	case 2:
						 		setVideoDir(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
						 		break; 
						 	case 3:
						 		setRecOnOff(c, cmsRtmpCtrl, cmsData, strDevID);
						 		break;
						 	default:
						 		break;
						 }
						break;
					case 47:
						getDevUpdate(c, cmsRtmpCtrl, cmsData, strDevID);
						break;
					case 48:
						showDebugInfo(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
						break;
					case 49:
						setLimitStream(c, cmsRtmpCtrl, cmsData, strDevID);
						break;
					case 51:
						setTaskSchedule(c, cmsRtmpCtrl, cmsData, strDevID);
						break;
					default:
						break;
				};
				break;
			default:
				break;
		};
	}
	/**
	 * Arms one 20-second timer. While one is pending a second call does nothing, so the first
	 * caller's handler gets the timeout. On firing it clears m_bConn and sends MSG_CLOSE_ACTIVITY
	 * with the connection error text to h, whose handler dismisses the connection dialog.
	 */
	private static void setBdchTimeout(final Context c, final Handler h) {
		if(m_timer == null ){
			m_timer = new Timer();
			m_timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					m_bConn = false;
					String strErrTip = c.getString(cmsUtils.getRes(c, "tip_dev_conn_err", "string"));
					Message msg = new Message();
					msg.obj = strErrTip;
					msg.what = MSG_CLOSE_ACTIVITY;
					h.sendMessage(msg);
				}
			}, 20000);
		}
	}
	/**
	 * Generic read. Shows the connection dialog, arms the timeout, then on a worker thread
	 * reconnects and sends cmsData. The reply listener turns a good JSON reply into what 0
	 * carrying a parsed cmsCmdStruct, anything else into MSG_CLOSE_ACTIVITY. The Handler is built
	 * here, so callers must run on a thread with a Looper, normally the UI thread.
	 */
	private static void getDevParam(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, 
			final String strDevID, final String strStreamID, final String strToken) {
		
		final Handler h = new Handler(){
			
			public void handleMessage(Message msg){
				// Any message ends the wait; dismissing the dialog also cancels the timer through
				// the dismiss listener set in showConnTip.
				if(m_cmsConnDlg != null){
					m_cmsConnDlg.dismiss();
					m_cmsConnDlg = null;
				}
				if(msg.what == 0){
					cmsCmdStruct cmsData = (cmsCmdStruct)msg.obj; 
					whatActionNext(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
				} else if (msg.what == MSG_CLOSE_ACTIVITY) {
					String strErrTip = (String)msg.obj; 
					Toast.makeText(c, strErrTip, Toast.LENGTH_SHORT).show();
				} else if (msg.what == -2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(c);
					builder.setTitle(cmsUtils.getRes(c, "app_name", "string"));
					builder.setMessage(c.getResources().getString(cmsUtils.getRes( c, "dev_ver_update_err", "string")));
					builder.show();
				}
			}
		};
		
		showConnTip(c);
		setBdchTimeout(c, h);
		new Thread(new Runnable() {
			public void run() {
				int ret = connBdCmdCH(cmsRtmpCtrl, strDevID, strStreamID, strToken);
				// A non-zero connect result sends nothing, and the 20-second timer then reports
				// the failure.
				if (ret == 0) {
					LiveNativeSender.OnCommandResultListener msgDevRet = new LiveNativeSender.OnCommandResultListener(){

						@Override
						public void onCommandCallback(int resStatus,
								String userData, String errInfo) {
							cmsCmdStruct cmsData = new cmsCmdStruct();
							Message msg = new Message();
							msg.what = MSG_CLOSE_ACTIVITY;
							msg.obj = c.getString(cmsUtils.getRes(c, "tip_dev_conn_err", "string"));
							// A reply containing "error" anywhere, a null reply, or one that fails
							// to parse keeps the failure message prepared above.
							if (userData != null && userData.indexOf("error") < 0) {
								try {
									JSONObject cmsuserData = new JSONObject(userData);
									cmsData.cmsMainCmd = (byte)cmsuserData.getInt("main_cmd");
									cmsData.cmsSubCmd = (byte)cmsuserData.getInt("sub_cmd");
									
									// params is a hex string; cmsUtils.hexStringToBytes turns it
									// into the byte block the dialogs index by offset.
									cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData.getString("params"));
									msg.what = 0;
									msg.obj = cmsData;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							h.sendMessage(msg);
						}
						
					};
					sendCmdViaRtmp(cmsRtmpCtrl, cmsData, strDevID, msgDevRet);
				}
			}
		}).start();
	}
	
	/**
	 * Sends main 65, sub 3 with no params and returns the send result. The listener posts what 0
	 * to h on any reply, whatever its status, so the caller's handler treats the flash write as
	 * done once the device answers.
	 */
	public static int writeFlashViaRtmp(final Handler h, final LiveSenderControl bdCmdCh, String strDevID){
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 65;
		cmsData.cmsSubCmd = 3;
		
		LiveNativeSender.OnCommandResultListener msgDevRet = new LiveNativeSender.OnCommandResultListener(){

			@Override
			public void onCommandCallback(int resStatus,
					String userData, String errInfo) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = h.sendMessage(msg);
			}
			
		};
		int ret = sendCmdViaRtmp(bdCmdCh, cmsData, strDevID, msgDevRet);
		return ret;
	}
	/**
	 * Writes an edited block: sends it, arms the timeout and shows the "saving" dialog. A good
	 * reply notifies hParent, when given, with MSG_GET_DEV_LIST and starts the flash write, whose
	 * reply brings what 0 and the saved toast; a bad reply or the timeout brings the error toast.
	 */
	static void setDevParam(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, final String strDevID,
			final Handler hParent) {
		final Handler h = new Handler(){
			
			public void handleMessage(Message msg){
				String strErrTip = c.getString(cmsUtils.getRes(c, "tip_savemenu_ok", "string"));
				if(m_cmsConnDlg != null){
					m_cmsConnDlg.dismiss();
					m_cmsConnDlg = null;
				}
				// what 0 comes only from writeFlashViaRtmp, so the saved toast appears after the
				// flash write is answered.
				if(msg.what == 0){
					strErrTip = c.getString(cmsUtils.getRes(c, "tip_savemenu_ok", "string"));
				} else{
					strErrTip = (String)msg.obj; 
				}
				Toast.makeText(c, strErrTip, Toast.LENGTH_SHORT).show();
			}
		};
		LiveNativeSender.OnCommandResultListener msgDevRet = new LiveNativeSender.OnCommandResultListener(){

			@Override
			public void onCommandCallback(int resStatus,
					String userData, String errInfo) {
				// A good reply needs status 0, a non-null body and no "error" text in it.
				if(resStatus == 0 && userData != null && userData.indexOf("error") < 0){
					if (hParent != null) {
						hParent.sendEmptyMessage(MSG_GET_DEV_LIST);
					}
					// the device keeps the new parameters only after they are written to flash
					writeFlashViaRtmp(h, cmsRtmpCtrl, strDevID);
				} else{
					Message msg = new Message();
					msg.what = MSG_CLOSE_ACTIVITY;
					msg.obj = c.getString(cmsUtils.getRes(c, "tip_dev_conn_err", "string"));
					h.sendMessage(msg);
				}
			}
			
		};
		sendCmdViaRtmp(cmsRtmpCtrl, cmsData, strDevID, msgDevRet);
		setBdchTimeout(c, h);
		showConnTip(c, c.getResources().getString(cmsUtils.getRes(c, "tip_save_params", "string")));
	}
	
	/**
	 * Reads sub 43 for the recording switch; index 3 makes whatActionNext route the reply to
	 * setRecOnOff.
	 */
	public static void getRecOnOff(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID, 
			final String strStreamID, final String strToken) {
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 43;
		m_iSensConfIndex = 3;
		getDevParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID,strToken);
	}
	/**
	 * Dialog with one switch for byte 3 of the sub 43 block, checked when that byte is 0. OK sends
	 * the block back as main 75; the sub command stays 43 as parsed from the reply.
	 */
	private static void setRecOnOff(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, 
			final String strDevID) {
		if (cmsData == null) {
			return;
		}
		LayoutInflater factory = LayoutInflater.from(c);
		View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_nor_win", "layout"), null);
		LinearLayout layout_main = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_main_win", "id"));
		
		String strText = c.getResources().getString(cmsUtils.getRes(c, "dev_rec_set_onoff", "string")) +"：";
		TextView tvTip = new TextView(c);
		tvTip.setText(strText);
		tvTip.setPadding(10, 5, 5, 5);
		tvTip.setTextSize(18.0f);
		
		final Switch recON = new Switch(c);
		recON.setChecked(cmsData.bParams[3] == 0); //1：关闭 0：开启
		
		RelativeLayout _layout = new RelativeLayout(c);  
	       RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	       _layout.setLayoutParams(layoutParams);
	       _layout.setPadding(20, 20, 10, 20);
	       _layout.addView(tvTip);
	       layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	       _layout.addView(recON, layoutParams);
		
		layout_main.addView(_layout);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(cmsUtils.getRes(c, "dev_rec_set", "string"));
		builder.setView(textEntryView);
		builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				byte b0Term = -1;
				// The reply array is edited in place and reused as the request: every byte is set
				// to 0xFF and only byte 3 gets the chosen value, 0 on and 1 off.
				for (int i=0; i< cmsData.bParams.length; i++) {
					cmsData.bParams[i] = b0Term;
				}
				cmsData.bParams[3] = (byte)(recON.isChecked() ? 0 : 1);
				cmsData.cmsMainCmd = 75;
				setDevParam(c, cmsRtmpCtrl, cmsData, strDevID, null);
			}
		});
		builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"),null);			
		builder.create().show();
	}
	
	/**
	 * Same read as getRecOnOff, with index 1 so the reply opens setStatusLedParams.
	 */
	public static void getLedOnOff(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID, 
			final String strStreamID, final String strToken) {
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 43;
		m_iSensConfIndex = 1;
		getDevParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
	}
	
	/**
	 * Switch for byte 1 of the sub 43 block, checked when it is 0. On OK the whole block becomes
	 * 0xFF except byte 1, which gets 0 when on and 1 when off, and is sent as main 75 with the
	 * reply's sub command.
	 */
	public static void setStatusLedParams(final Context c,final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, final String strDevID){
		if(cmsData.bParams == null)
			return;
		try {
					AlertDialog.Builder builder = new AlertDialog.Builder(c);
					LayoutInflater factory = LayoutInflater.from(c);
					View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_nor_win", "layout"), null);
					LinearLayout layout_main = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_main_win", "id"));
					
					String strText = c.getResources().getString(cmsUtils.getRes(c, "dev_param_ad_led_on", "string")) +"：";
					TextView tvTip = new TextView(c);
					tvTip.setText(strText);
					tvTip.setPadding(10, 5, 5, 5);
					tvTip.setTextSize(18.0f);
					
					final Switch ckLedOn = new Switch(c);
					ckLedOn.setChecked(cmsData.bParams[1] == 0x00); //1：关闭 0：开启
					
					RelativeLayout _layout = new RelativeLayout(c);  
				    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				    _layout.setLayoutParams(layoutParams);
				    _layout.setPadding(20, 20, 10, 20);
				    _layout.addView(tvTip);
				    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				    _layout.addView(ckLedOn, layoutParams);
					
					layout_main.addView(_layout);
			
					builder.setTitle(cmsUtils.getRes(c, "dev_param_ad_led_set", "string"));
					builder.setView(textEntryView);
					builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int whichButton) {
							byte b0Term = (byte) 0xFF;
							for (int i = 0; i < cmsData.bParams.length; i++) {
								cmsData.bParams[i] = b0Term;
							}
							cmsData.bParams[1] = (byte) (ckLedOn.isChecked() == true ? 0x00 : 0x01);
							cmsData.cmsMainCmd = 75;
							setDevParam(c, cmsRtmpCtrl, cmsData, strDevID, null);
						}
					});
					builder.setNegativeButton(
							cmsUtils.getRes(c, "btn_cam_back", "string"), null);
					builder.setCancelable(true);
					builder.create().show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(c, c.getResources().getString(cmsUtils.getRes(c, "tip_net_error", "string")),
						Toast.LENGTH_SHORT).show();
			}
	}
	
	/**
	 * Reads the power state with sub cmsProtocolDef.cmd_sub_get_powerline through its own
	 * connect-and-send path, the same as getDevParam but dispatched straight to setDevOnOff. A
	 * reply with 255 in byte 2 shows the update-error dialog instead of the switch. dlgMenu and
	 * h_list are passed through to setDevOnOff.
	 */
	public static void getDevOnOff(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID, final String strStreamID, 
			final String strToken, final AlertDialog dlgMenu, final Handler h_list) {
		final Handler h = new Handler(){
			
			public void handleMessage(Message msg){
				if(m_cmsConnDlg != null){
					m_cmsConnDlg.dismiss();
					m_cmsConnDlg = null;
				}
				if(msg.what == 0){
					cmsCmdStruct cmsData = (cmsCmdStruct)msg.obj; 
					// 255 in byte 2 is the value that selects the update-error dialog; any other
					// value opens the power dialog.
					if ((cmsData.bParams[2] & 0xFF) == 255){
						AlertDialog.Builder builder = new AlertDialog.Builder(c);
						builder.setTitle(cmsUtils.getRes(c, "dev_on_off", "string"));
						builder.setMessage(c.getResources().getString(cmsUtils.getRes( c, "dev_ver_update_err", "string")));
						builder.show();
					} else {
						setDevOnOff(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken, dlgMenu, h_list);
					}
				} else if (msg.what == MSG_CLOSE_ACTIVITY) {
					String strErrTip = (String)msg.obj; 
					Toast.makeText(c, strErrTip, Toast.LENGTH_SHORT).show();
				} else if (msg.what == -2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(c);
					builder.setTitle(cmsUtils.getRes(c, "app_name", "string"));
					builder.setMessage(c.getResources().getString(cmsUtils.getRes( c, "dev_ver_update_err", "string")));
					builder.show();
				}
			}
		};
		showConnTip(c);
		setBdchTimeout(c, h);
		new Thread(new Runnable() {
			public void run() {
				int ret = connBdCmdCH(cmsRtmpCtrl, strDevID,strStreamID,strToken);
				if (ret == 0) {
					LiveNativeSender.OnCommandResultListener msgDevRet = new LiveNativeSender.OnCommandResultListener(){

						@Override
						public void onCommandCallback(int resStatus,
								String userData, String errInfo) {
							cmsCmdStruct cmsData = new cmsCmdStruct();
							Message msg = new Message();
							msg.what = MSG_CLOSE_ACTIVITY;
							msg.obj = c.getString(cmsUtils.getRes(c, "tip_dev_conn_err", "string"));
							if (userData != null && userData.indexOf("error") < 0) {
								try {
									JSONObject cmsuserData = new JSONObject(userData);
									cmsData.cmsMainCmd = (byte)cmsuserData.getInt("main_cmd");
									cmsData.cmsSubCmd = (byte)cmsuserData.getInt("sub_cmd");
									
									cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData.getString("params"));
									// A null decoded block keeps the failure message, so
									// setDevOnOff is never handed a null params array.
									if (cmsData.bParams != null) {
										msg.what = 0;
										msg.obj = cmsData;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							h.sendMessage(msg);
						}
						
					};
					cmsCmdStruct cmsData = new cmsCmdStruct();
					cmsData.cmsMainCmd = 74;
					cmsData.cmsSubCmd = (byte)cmsProtocolDef.cmd_sub_get_powerline;
					sendCmdViaRtmp(cmsRtmpCtrl, cmsData, strDevID, msgDevRet);
				}
			}
		}).start();
	}
	
	/**
	 * Power dialog: a switch from byte 2 (checked when 0), a reboot button, and a button that
	 * opens the task schedule, each of which starts its own request. OK sends a fresh 4-byte block
	 * with 0xFF in bytes 0, 1 and 3 and 0 or 1 in byte 2, and passes h_list so the device list
	 * reloads after a good reply.
	 */
	private static void setDevOnOff(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, 
			final String strDevID, final String strStreamID, final String strToken, final AlertDialog dlgMenu, final Handler h_list) {
		if (cmsData != null) {
			LayoutInflater factory = LayoutInflater.from(c);
			View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_nor_win", "layout"), null);
			LinearLayout layout_main = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_main_win", "id"));
			
			String strText = c.getResources().getString(cmsUtils.getRes(c, "dev_on_off", "string")) +"：";
			TextView tvTip = new TextView(c);
			tvTip.setText(strText);
			tvTip.setPadding(10, 5, 5, 5);
			tvTip.setTextSize(18.0f);
			tvTip.setTextColor(0xFF000000);
			
			final Switch rbOn = new Switch(c);
			rbOn.setChecked(cmsData.bParams[2] == 0); //1：关闭 0：开启

			// A one-pixel-high divider line between the switch row and the button row.
			TextView v1 = new TextView(c);
			v1.setBackgroundResource(cmsUtils.getRes(c, "lightgray", "color"));
			LinearLayout.LayoutParams layout_p2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1); 
			layout_p2.gravity = Gravity.CENTER_VERTICAL;
			layout_p2.setMargins(10, 0, 10, 0);
			v1.setLayoutParams(layout_p2);

			TextView v2 = new TextView(c);
			v2.setBackgroundResource(cmsUtils.getRes(c, "lightgray", "color"));
			LinearLayout.LayoutParams layout_p21 = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT); 
			layout_p21.gravity = Gravity.CENTER_VERTICAL;
			layout_p21.setMargins(10, 0, 10, 0);
			v2.setLayoutParams(layout_p21);
			
			// The button-bar style with a transparent background makes it look like a flat text
			// button.
			Button btnRebootDev = new Button(c, null, android.R.attr.buttonBarButtonStyle);
			btnRebootDev.setText(cmsUtils.getRes(c, "dev_reboot", "string"));
			btnRebootDev.setBackgroundResource(cmsUtils.getRes(c, "cms_style_transparent", "drawable"));
			LinearLayout.LayoutParams layout_p1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
			layout_p1.gravity = Gravity.CENTER_VERTICAL;
			layout_p1.setMargins(50, 10, 10, 10);
			btnRebootDev.setPadding(30, 20, 30, 20);
			btnRebootDev.setLayoutParams(layout_p1);
			btnRebootDev.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rebootDev(c, cmsRtmpCtrl, strDevID);
				}
			});
			

			
			Button btnTimer = new Button(c, null, android.R.attr.buttonBarButtonStyle);
			btnTimer.setText(cmsUtils.getRes(c, "cms_task_schedule_dev_on", "string"));
			btnTimer.setBackgroundResource(cmsUtils.getRes(c, "cms_style_transparent", "drawable"));
			LinearLayout.LayoutParams layout_p11 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
			layout_p11.gravity = Gravity.CENTER_VERTICAL;
			layout_p11.setMargins(50, 10, 10, 10);
			btnTimer.setPadding(30, 20, 30, 20);
			btnTimer.setLayoutParams(layout_p11);
			btnTimer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cmsMenu.getTaskSchedule(c, cmsRtmpCtrl, strDevID, strStreamID, strToken);
				}
			});
			
			RelativeLayout _layout = new RelativeLayout(c);  
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			_layout.setLayoutParams(layoutParams);
			_layout.setPadding(20, 20, 10, 20);
			_layout.addView(tvTip);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			_layout.addView(rbOn, layoutParams);
			
			layout_main.addView(_layout);
			
			LinearLayout _layoutL = new LinearLayout(c);
			_layoutL.setPadding(20, 10, 20, 10);
			_layoutL.addView(btnRebootDev);
			_layoutL.addView(btnTimer);
			layout_main.addView(v1);
			layout_main.addView(_layoutL);

			
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle(cmsUtils.getRes(c, "dev_on_off", "string"));
			builder.setView(textEntryView);
			builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					cmsData.cmsMainCmd = 75;
					byte[] b = new byte[4];
					b[0] = -1;
				    b[1] = -1;
				    b[2] = (byte)(rbOn.isChecked() ? 0 : 1);
				    b[3] = -1;
					cmsData.bParams = b;
					setDevParam(c, cmsRtmpCtrl, cmsData, strDevID, h_list);
					
				}
			});
			builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"),null);			
			builder.create().show();
		}
	}
	/**
	 * Sends reboot, main 65 sub 1, over the current channel without connecting first, so a live
	 * channel must already exist. The reply shows the "please wait" text or the connection error.
	 * The handler toasts only while the connection dialog is still up; the first message dismisses
	 * it, so a later timeout or reply stays silent.
	 */
	public static int rebootDev(final Context c, final LiveSenderControl bdCmdCh, String strDevID){
		final Handler h = new Handler(){
			
			public void handleMessage(Message msg){
				if(m_cmsConnDlg != null){
					m_cmsConnDlg.dismiss();
					m_cmsConnDlg = null;
					String strErrTip = (String)msg.obj; 
					Toast.makeText(c, strErrTip, Toast.LENGTH_SHORT).show();
				}
			}
		};
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 65;
		cmsData.cmsSubCmd = 1;
		LiveNativeSender.OnCommandResultListener msgDevRet = new LiveNativeSender.OnCommandResultListener(){

			@Override
			public void onCommandCallback(int resStatus,
					String userData, String errInfo) {
				cmsCmdStruct cmsData = new cmsCmdStruct();
				String strErrTip = null; 
				if (userData != null && userData.indexOf("error") < 0) {
					try {
						JSONObject cmsuserData = new JSONObject(userData);
						cmsData.cmsMainCmd = (byte)cmsuserData.getInt("main_cmd");
						cmsData.cmsSubCmd = (byte)cmsuserData.getInt("sub_cmd");
						cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData.getString("params"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					strErrTip = c.getString(cmsUtils.getRes(c, "dev_reboot_wait", "string"));
				} else{
					strErrTip = c.getString(cmsUtils.getRes(c, "tip_dev_conn_err", "string"));
				}
				Message msg = new Message();
				msg.obj = strErrTip;
				h.sendMessage(msg);
			}
			
		};
		showConnTip(c);
		setBdchTimeout(c, h);
		int ret = sendCmdViaRtmp(bdCmdCh, cmsData, strDevID, msgDevRet);
		return ret;
	}
	
	/**
	 * Reads main 74, sub 3; the reply opens showDevVersion.
	 */
	public static void getDevVersion(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID, 
			final String strStreamID, final String strToken) {
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 3;
		
		getDevParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
	}
	
	/**
	 * Needs a block of at least cmsProtocolDef.PARA3_DATA_LEN[3] bytes; getVerInfo itself needs
	 * 122. Shows the text with three buttons: OK, an update check through getDevUpdateP, and the
	 * debug info read. The dialog becomes m_cmsDlg.
	 */
	private static void showDevVersion(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, final String strDevID,
			final String strStreamID, final String strToken) {
		if (cmsData == null || cmsData.bParams == null || cmsData.bParams.length < cmsProtocolDef.PARA3_DATA_LEN[3]) {
			return;
		}
		String strMsg = getVerInfo(c, cmsData.bParams);
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(cmsUtils.getRes(c, "dev_info", "string"));
		builder.setMessage(strMsg);
		builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				cmsUtils.setDlgShow(m_cmsDlg, false);
				
			}
		});
		builder.setNegativeButton(cmsUtils.getRes(c, "dev_ver_update", "string"), new DialogInterface.OnClickListener() {
			
			
			public void onClick(DialogInterface dialog, int which) {
				cmsUtils.setDlgShow(m_cmsDlg, true);
				getDevUpdateP(c, cmsRtmpCtrl, strDevID, strStreamID, strToken);
			}
		});
		builder.setNeutralButton(cmsUtils.getRes(c, "cms_iermu_debug_info", "string"), new DialogInterface.OnClickListener() {
			
			
			public void onClick(DialogInterface dialog, int which) {
				cmsUtils.setDlgShow(m_cmsDlg, true);
				getDebugInfo(c, cmsRtmpCtrl, strDevID, strStreamID, strToken);
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				cmsUtils.setDlgShow(m_cmsDlg, false);
				return false;
			}
		});
		builder.setCancelable(true);
		// The previously tracked dialog is closed before this one takes its place.
		if(m_cmsDlg != null){
			m_cmsDlg.dismiss();
			m_cmsDlg = null;
		}
		m_cmsDlg = builder.create();
		m_cmsDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				if(m_cmsDlg != null){
					m_cmsDlg = null;
				}
			}
		});
		m_cmsDlg.show();
		
	}
	/**
	 * Reads main 74, sub 48; the reply opens showDebugInfo.
	 */
	private static void getDebugInfo(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID, 
			final String strStreamID, final String strToken) {
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 48;
		
		getDevParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
	}
	private static void showDebugInfo(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, final String strDevID,
			final String strStreamID, final String strToken) {
		// 72 bytes is the minimum getDebugInfo formats; a shorter block shows no dialog.
		if (cmsData == null || cmsData.bParams == null || cmsData.bParams.length < 72) {
			return;
		}
		String strMsg = getDebugInfo(c, cmsData.bParams);
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(cmsUtils.getRes(c, "cms_iermu_debug_info", "string"));
		builder.setMessage(strMsg);
		builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				cmsUtils.setDlgShow(m_cmsDlg, false);
				
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				cmsUtils.setDlgShow(m_cmsDlg, false);
				return false;
			}
		});
		builder.setCancelable(true);
		builder.create().show();
		
		
	}
	/**
	 * Reads main 74, sub 47; the reply opens getDevUpdate.
	 */
	public static void getDevUpdateP(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID,
			final String strStreamID, final String strToken) {
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 47;
		
		getDevParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
	}
	/**
	 * When byte 0 is 1 asks for confirmation, with the dev_ver_update_import phrase shown in red
	 * inside the question; any other value shows a "no update" message. Accepting calls
	 * setDevUpdate.
	 */
	private static void getDevUpdate(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, 
			final String strDevID) {
		 
		if (cmsData.bParams[0]==1){
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			LayoutInflater factory = LayoutInflater.from(c);
			View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_nor_win", "layout"), null);
			LinearLayout layout_main = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_main_win", "id"));
			
			String strTip = c.getResources().getString(cmsUtils.getRes(c, "dev_ver_update_ask", "string"));
			String strImport = c.getResources().getString(cmsUtils.getRes(c, "dev_ver_update_import", "string"));
			SpannableString sp = new SpannableString(strTip);
			
			int iS = strTip.indexOf(strImport);
			int iE = iS + strImport.length();
			// indexOf gives -1 when the phrase is not in the question; the span is set only when
			// it is found, since a negative start would throw.
			if (iS >= 0) {
				sp.setSpan(new ForegroundColorSpan(0xFFFF0000), iS, iE, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			TextView txtTip = new TextView(c);
			txtTip.setTextSize(20.0f);
			txtTip.setPadding(10, 20, 10, 20);
			txtTip.setText(sp);
			
			layout_main.addView(txtTip);
	
			builder.setTitle(cmsUtils.getRes(c, "dev_ver_update", "string"));
			builder.setView(textEntryView);
			builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int whichButton) {
					setDevUpdate(c, cmsRtmpCtrl, strDevID);
				}
			});
			builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_cancel", "string"), null);
			builder.create().show();
		} else {
			new AlertDialog.Builder(c)
			.setTitle(cmsUtils.getRes(c, "dev_ver_update", "string"))
			.setMessage(c.getResources().getString(cmsUtils.getRes(c, "dev_ver_update_no", "string")))
			.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"),null)
			.show();
		}
	}
	/**
	 * Sends main 75, sub 47 with the block {2, 0xFF, 0xFF, 0xFF}. Status 0 with a parsable reply
	 * gives what 0 and the "wait" message; anything else gives the connection error, and the
	 * handler shows either in a dialog.
	 */
	private static void setDevUpdate(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID) {
		final Handler h = new Handler(){
			
			public void handleMessage(Message msg){
				if(m_cmsConnDlg != null){
					m_cmsConnDlg.dismiss();
					m_cmsConnDlg = null;
				}
				new AlertDialog.Builder(c)
				.setTitle(cmsUtils.getRes(c, "dev_ver_update", "string"))
				.setMessage(c.getResources().getString(cmsUtils.getRes(c, msg.what == 0 ? "dev_ver_update_wait" : "tip_dev_conn_err", "string")))
				.show();
			}
		};
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 75;
		cmsData.cmsSubCmd = 47;
		byte bDef = (byte) 0xFF;
		byte[] b = new byte[]{2, bDef, bDef, bDef};
		cmsData.bParams = b;
		LiveNativeSender.OnCommandResultListener msgDevRet = new LiveNativeSender.OnCommandResultListener() {
			  
			@Override  
		    public void onCommandCallback(int resStatus, String userData,String errInfo) { 
				Message msg = new Message();
				msg.what = MSG_CLOSE_ACTIVITY;
				if (resStatus == 0) {
					cmsCmdStruct cmsData = new cmsCmdStruct();
					if (userData != null && userData.indexOf("error") < 0) {
						try {
							JSONObject cmsuserData = new JSONObject(userData);
							cmsData.cmsMainCmd = (byte)cmsuserData.getInt("main_cmd");
							cmsData.cmsSubCmd = (byte)cmsuserData.getInt("sub_cmd");
							
							cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData.getString("params"));
							msg.what = 0;
							msg.obj = cmsData;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

		        h.sendMessage(msg);
		    } 
		};
		showConnTip(c);
		setBdchTimeout(c, h);
		sendCmdViaRtmp(cmsRtmpCtrl, cmsData, strDevID, msgDevRet);
	}
	
	/**
	 * Video direction dialog: byte 2 equal to 0 checks the first button, 1 the second, any other
	 * value neither. The two RadioButtons are not in a RadioGroup, so their listeners keep them
	 * exclusive; the mutual calls end because setChecked with the current state fires no callback.
	 */
	private static void setVideoDir(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData,
			final String strDevID, final String strStreamID, final String strToken) {
		if (cmsData == null) {
			return;
		}
		LayoutInflater factory = LayoutInflater.from(c);
		View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_nor_win", "layout"), null);
		LinearLayout layout_main = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_main_win", "id"));
		
		String strText = c.getResources().getString(cmsUtils.getRes(c, "dev_video_dir", "string")) +"：";
		TextView tvTip = new TextView(c);
		tvTip.setText(strText);
		tvTip.setPadding(10, 5, 5, 5);
		tvTip.setTextSize(18.0f);
		
		final RadioButton rbNor = new RadioButton(c);
		final RadioButton rbNor180 = new RadioButton(c);
		rbNor.setText(cmsUtils.getRes(c, "dev_video_dir_nor", "string"));
		rbNor180.setText(cmsUtils.getRes(c, "dev_video_dir_180", "string"));
		rbNor.setChecked(cmsData.bParams[2] == 0);
		rbNor180.setChecked(cmsData.bParams[2] == 1);
		rbNor.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				rbNor180.setChecked(!isChecked);
			
			}
		});
		rbNor180.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				rbNor.setChecked(!isChecked);
			
			}
		});
		LinearLayout _layout = new LinearLayout(c);
		_layout.setPadding(20, 20, 10, 20);
		_layout.setOrientation(LinearLayout.HORIZONTAL);
		_layout.addView(tvTip);
		_layout.addView(rbNor);
		_layout.addView(rbNor180);
		
		layout_main.addView(_layout);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(cmsUtils.getRes(c, "dev_video_dir_set", "string"));
		builder.setView(textEntryView);
		builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// Every byte becomes 0xFF except byte 2, which gets 0 for the first button and 1
				// otherwise, and the block is sent as main 75, sub 43.
				byte b0Term = -1;
				for (int i=0; i< cmsData.bParams.length; i++) {
					cmsData.bParams[i] = b0Term;
				}
				cmsData.cmsMainCmd = 75;
				cmsData.cmsSubCmd = 43;

				cmsData.bParams[2] = (byte)(rbNor.isChecked() ? 0 : 1);
				setDevParam(c, cmsRtmpCtrl, cmsData, strDevID, null);
			}
		});
		builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), null);
		builder.create().show();
	}
	/**
	 * Index 2 makes the sub 43 reply open setVideoDir.
	 */
	private static void getVideoDir(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID,
			final String strStreamID, final String strToken) {
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 43;
		m_iSensConfIndex = 2;
		getDevParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
	}
	
	/**
	 * Stream limit dialog: shows the int at offset 0 in kb. OK accepts 50..2000, does nothing when
	 * the value is unchanged, and writes the cmsUtils.htonl bytes of the new value over the first
	 * four bytes, leaving the rest of the block as received; it is sent as main 75, sub 49.
	 */
	private static void setLimitStream(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData,
			final String strDevID) {
		if (cmsData == null) {
			return;
		}
		LayoutInflater factory = LayoutInflater.from(c);
		View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_nor_win", "layout"), null);
		LinearLayout layout_main = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_main_win", "id"));
		String strText = c.getResources().getString(cmsUtils.getRes(c, "dev_limit_stream", "string")) + "：";
		TextView tvTip = new TextView(c);
		tvTip.setText(strText);
		tvTip.setPadding(10, 5, 5, 5);
		tvTip.setTextSize(18.0f);
		final int iLimitStream = cmsUtils.ByteArrayToint(cmsData.bParams, 0);
		final EditText etLimitStream = new EditText(c);
		etLimitStream.setTextSize(20);
		etLimitStream.setInputType(InputType.TYPE_CLASS_NUMBER);
		etLimitStream.setText(Integer.toString(iLimitStream));
		final String strTip = c.getString(cmsUtils.getRes(c, "dev_limit_stream_tip", "string"));
		
		TextView tvTip1 = new TextView(c);
		tvTip1.setText("kb");
		tvTip1.setPadding(10, 5, 5, 5);
		tvTip1.setTextSize(15.0f);
		LinearLayout _layout = new LinearLayout(c);
		_layout.setPadding(20, 20, 10, 20);
		_layout.setOrientation(LinearLayout.HORIZONTAL);
		_layout.addView(tvTip);
		_layout.addView(etLimitStream);
		_layout.addView(tvTip1);
		layout_main.addView(_layout);
		
		TextView tvTip2 = new TextView(c);
		tvTip2.setText(strTip);
		tvTip2.setPadding(10, 5, 5, 20);
		tvTip2.setTextSize(15.0f);
		layout_main.addView(tvTip2);
			
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(cmsUtils.getRes(c, "dev_limit_stream", "string"));
		builder.setView(textEntryView);
		builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				int iNewValue;
				try {
					iNewValue = Integer.parseInt(etLimitStream.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(c, strTip, Toast.LENGTH_SHORT).show();
					return;
				}
				if (iLimitStream == iNewValue) {
					return;
				} 
				// Out of range shows the same tip: 40 or 2500 are refused, 50 and 2000 are
				// accepted.
				if (iNewValue < 50 || iNewValue > 2000) {
					Toast.makeText(c, strTip, Toast.LENGTH_SHORT).show();
					return;
				}
				cmsData.cmsMainCmd = 75; 
				cmsData.cmsSubCmd = 49;
				byte[] bValue = cmsUtils.htonl(iNewValue);
				System.arraycopy(bValue, 0, cmsData.bParams, 0, bValue.length);
				setDevParam(c, cmsRtmpCtrl, cmsData, strDevID, null);
			}
		});
		builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), null);
		builder.create().show();
	}
	/**
	 * Reads main 74, sub 49; the reply opens setLimitStream.
	 */
	private static void getLimitStream(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID,
			final String strStreamID, final String strToken) {
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 49;
		getDevParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
	}
	
	/**
	 * Codec dialog: an audio switch for byte 13 and a stream value, plus buttons that start the
	 * stream limit and video direction reads. Default fills in 400. OK checks the value and sends
	 * the edited reply block as main 75 with the reply's sub command.
	 */
	private static void setCodecParams(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, 
			final String strDevID, final String strStreamID, final String strToken) {
		if(cmsData.bParams == null)
			return;
		try {
					AlertDialog.Builder builder = new AlertDialog.Builder(c);
					LayoutInflater factory = LayoutInflater.from(c);
					View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_nor_win", "layout"), null);
					LinearLayout layout_main = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_main_win", "id"));
					String strText = c.getResources().getString(cmsUtils.getRes(c, "cms_codec_audio_close", "string")) +"：";
					TextView tvTip = new TextView(c);
					tvTip.setText(strText);
					tvTip.setPadding(10, 5, 5, 5);
					tvTip.setTextSize(18.0f);
					
					final Switch ckAudioOn = new Switch(c);
					ckAudioOn.setChecked(cmsData.bParams[13] == 1); //1：开启 0：禁用
					
					RelativeLayout _layout = new RelativeLayout(c);  
				    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				    _layout.setLayoutParams(layoutParams);
				    _layout.setPadding(20, 20, 10, 20);
				    _layout.addView(tvTip);
				    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				    _layout.addView(ckAudioOn, layoutParams);
					
					layout_main.addView(_layout);
						
						
					TextView v1 = new TextView(c);
					v1.setBackgroundResource(cmsUtils.getRes(c, "lightgray", "color"));
					LinearLayout.LayoutParams layout_p2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1); 
					layout_p2.gravity = Gravity.CENTER_VERTICAL;
					layout_p2.setMargins(10, 0, 10, 0);
					v1.setLayoutParams(layout_p2);
					cmsUtils.decodeShort(cmsData.bParams, 6);
					int iStream_default = cmsUtils.decodeShort(cmsData.bParams, 8);
					int iStream = cmsUtils.decodeShort(cmsData.bParams, 10);
					TextView tvTip1 = new TextView(c);
					tvTip1.setText(cmsUtils.getRes(c, "dev_set_stream_tip", "string"));
					tvTip1.setTextSize(18);
					final EditText etStream = new EditText(c);
					etStream.setTextSize(18);
					// The short at 8 wins when positive: 250 at 8 and 300 at 10 shows 250; 0 at 8
					// and 300 at 10 shows 300.
					if (iStream_default > 0) {
						iStream = iStream_default;
					}
					etStream.setText(Short.toString((short)iStream));
					View vD = new View(c);
					vD.setBackgroundColor(Color.TRANSPARENT);
					LinearLayout.LayoutParams layout_p = new LinearLayout.LayoutParams(1, 30); 
					layout_p.gravity = Gravity.CENTER_VERTICAL;
					layout_p.setMargins(20, 0, 5, 0);
					vD.setLayoutParams(layout_p);
					
					Button btnDefault = new Button(c, null, android.R.attr.buttonBarButtonStyle);
					btnDefault.setText(cmsUtils.getRes(c, "btn_default_value", "string"));
					btnDefault.setPadding(30, 10, 30, 10);
					btnDefault.setBackgroundResource(cmsUtils.getRes(c, "cms_style_transparent", "drawable"));
					btnDefault.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							etStream.setText("400");
						}
					});
					LinearLayout layout = new LinearLayout(c);
					layout.setOrientation(LinearLayout.HORIZONTAL);   
			        layout.addView(tvTip1);
			        layout.addView(etStream);
			        layout.addView(vD);
			        layout.addView(btnDefault);
			        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,  
			        		LayoutParams.WRAP_CONTENT);  
			        layout.setLayoutParams(param);
			        layout.setPadding(30, 10, 10, 10);
					
					layout_main.addView(v1);
					layout_main.addView(layout);
					
					Button btnLimitStream = new Button(c, null, android.R.attr.buttonBarButtonStyle);
					btnLimitStream.setBackgroundResource(cmsUtils.getRes(c, "cms_style_transparent", "drawable"));
					btnLimitStream.setPadding(20, 20, 20, 20);
					btnLimitStream.setText(cmsUtils.getRes(c, "dev_limit_stream", "string"));
					btnLimitStream.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getLimitStream(c, cmsRtmpCtrl, strDevID, strStreamID, strToken);
						}
					});
					
					LinearLayout.LayoutParams layout_p1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
					layout_p1.gravity = Gravity.CENTER_VERTICAL;
				
					layout_p1.setMargins(30, 0, 10, 0);
					
					Button btnVideoDir = new Button(c, null, android.R.attr.buttonBarButtonStyle);
					btnVideoDir.setBackgroundResource(cmsUtils.getRes(c, "cms_style_transparent", "drawable"));
					btnVideoDir.setLayoutParams(layout_p1);
					btnVideoDir.setPadding(20, 20, 20, 20);
					btnVideoDir.setText(cmsUtils.getRes(c, "dev_video_dir_set", "string"));
					btnVideoDir.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getVideoDir(c, cmsRtmpCtrl, strDevID, strStreamID, strToken);
						}
					});
					
					TextView v2 = new TextView(c);
					v2.setBackgroundResource(cmsUtils.getRes(c, "lightgray", "color"));
					LinearLayout.LayoutParams layout_p3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1); 
					layout_p3.gravity = Gravity.CENTER_VERTICAL;
					layout_p3.setMargins(10, 0, 10, 0);
					v2.setLayoutParams(layout_p3);
					LinearLayout layout1 = new LinearLayout(c);
					layout1.setPadding(30, 10, 10, 20);
					layout1.addView(btnLimitStream);
					layout1.addView(btnVideoDir);
					
					layout_main.addView(v2);
					layout_main.addView(layout1);
			
					builder.setTitle(cmsUtils.getRes(c, "dev_set_codec", "string"));
					builder.setView(textEntryView);
					builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int whichButton) {
							String strStream = etStream.getText().toString();
							// Text must be non-empty and pass cmsUtils.isNumeric, then lie within
							// 50..500; otherwise a toast is shown and nothing is sent.
							if (!strStream.isEmpty() && cmsUtils.isNumeric(strStream)) {
								// More than four digits is out of range.
								int iStream = strStream.length() > 4 ? 0 : Integer.parseInt(strStream);
								if (iStream < 50 || iStream > 500) {
									String strTip = c.getResources().getString(cmsUtils.getRes(c, "tip_stream_err", "string"));
									Toast.makeText(c, strTip, Toast.LENGTH_SHORT).show();
									return;
								}
								// Byte 13 gets 1 for audio on, bytes 8 and 9 are zeroed, and the
								// stream goes big-endian into bytes 10 and 11: 400 is 0x0190,
								// stored as 0x01 then 0x90.
								cmsData.bParams[13] = (byte)(ckAudioOn.isChecked() ? 1 : 0);
								cmsData.bParams[8] = 0;
						    	cmsData.bParams[9] = 0;
						    	cmsData.bParams[10] = (byte)(iStream >> 8&0xFF);
						    	cmsData.bParams[11] = (byte)(iStream & 0xFF);
								cmsData.cmsMainCmd = 75;
								setDevParam(c, cmsRtmpCtrl, cmsData, strDevID, null);
							} else {
								Toast.makeText(c, c.getResources().getString(cmsUtils.getRes(c, "tip_enter_err", "string")),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					builder.setNegativeButton(
							cmsUtils.getRes(c, "btn_cam_back", "string"), null);
					builder.setCancelable(true);
					builder.create().show();
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(c, c.getResources().getString(cmsUtils.getRes(c, "tip_net_error", "string")),
						Toast.LENGTH_SHORT).show();
			}
	}
	
	/**
	 * Reads main 74, sub 5; the reply opens setCodecParams.
	 */
	public static void getCodecParams(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID, final String strStreamID, 
			final String strToken) {
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 5;
		
		getDevParam(c,cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
	}
	
	/**
	 * Infrared dialog. Byte 4 holds two choices: values below 3 check the first mode button, 3 and
	 * up the second, and the value mod 3 picks auto (0), close (1) or open (2). OK writes 0 or 3
	 * for the first choice plus the index of the second, so second button with open gives 3 + 2 =
	 * 5, which reads back as second button, 5 % 3 = 2.
	 */
	public static void setInfraredParam(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, 
			final String strDevID) {
		if (cmsData == null) {
			return;
		}
		LayoutInflater factory = LayoutInflater.from(c);
		View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_nor_win", "layout"), null);
		LinearLayout layout_main = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_main_win", "id"));
		
		TextView v1 = new TextView(c);
		v1.setBackgroundResource(cmsUtils.getRes(c, "lightgray", "color"));
		LinearLayout.LayoutParams layout_p2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1); 
		layout_p2.gravity = Gravity.CENTER_VERTICAL;
		layout_p2.setMargins(10, 0, 10, 0);
		v1.setLayoutParams(layout_p2);
		
		TextView v2 = new TextView(c);
		v2.setBackgroundResource(cmsUtils.getRes(c, "lightgray", "color"));
		LinearLayout.LayoutParams layout_p3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1); 
		layout_p3.gravity = Gravity.CENTER_VERTICAL;
		layout_p3.setMargins(10, 0, 10, 0);
		v2.setLayoutParams(layout_p3);
		
		TextView tvInoutTip = new TextView(c);
        tvInoutTip.setText(cmsUtils.getRes(c, "tip_inout_mode_title", "string"));
        tvInoutTip.setPadding(10, 20, 5, 5);
        
		
		RadioGroup rdgInout = new RadioGroup(c);

		final RadioButton rbIn = new RadioButton(c);
		final RadioButton rbOut = new RadioButton(c);
		rbIn.setPadding(rbIn.getPaddingLeft(), rbIn.getPaddingTop(),50, rbIn.getPaddingBottom());
		rbIn.setText(cmsUtils.getRes(c, "tip_in_mode_title", "string"));
		rbOut.setText(cmsUtils.getRes(c, "tip_out_mode_title", "string"));
		if (cmsData.bParams[4] < 3) {
			rbIn.setChecked(true);
		} else {
			rbOut.setChecked(true);
		}
		// Each listener unchecks the other buttons of its set when its own button becomes checked.
		rbIn.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					rbOut.setChecked(false);
				}
			}});
		rbOut.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbIn.setChecked(false);
				}
			}
		});
		rdgInout.setOrientation(LinearLayout.HORIZONTAL);
		rdgInout.addView(rbIn);				
		rdgInout.addView(rbOut);		
		layout_main.addView(tvInoutTip);
		layout_main.addView(v1);
		layout_main.addView(rdgInout);
		
		TextView tvModeTip = new TextView(c);
		tvModeTip.setPadding(10, 20, 5, 5);
		tvModeTip.setText(cmsUtils.getRes(c, "tip_Infrared_mode_title", "string"));
		
		RadioGroup rdg = new RadioGroup(c);
		rdg.setPadding(10, 5, 5, 20);
		final RadioButton rbAuto = new RadioButton(c);
		final RadioButton rbClose = new RadioButton(c);
		final RadioButton rbOpenLight = new RadioButton(c);
		rbAuto.setText(cmsUtils.getRes(c, "dev_set_infrared_auto", "string"));
		rbClose.setText(cmsUtils.getRes(c, "dev_set_infrared_close", "string"));
		rbOpenLight.setText(cmsUtils.getRes(c, "dev_set_infrared_open", "string"));
		switch (cmsData.bParams[4] % 3) {
			case 0:rbAuto.setChecked(true);
				break;
			case 1: rbClose.setChecked(true);
				break;
			case 2:rbOpenLight.setChecked(true);
				break;
			default:
				break;
		}
		rdg.addView((View)rbAuto);				
		rdg.addView((View)rbClose);
		rdg.addView((View)rbOpenLight);
		layout_main.addView(tvModeTip);
		layout_main.addView(v2);
		layout_main.addView(rdg);
		rbAuto.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbClose.setChecked(false);
					rbOpenLight.setChecked(false);
				}
			}
		});
		rbClose.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbAuto.setChecked(false);
					rbOpenLight.setChecked(false);
				}
			}
		});
		rbOpenLight.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbClose.setChecked(false);
					rbAuto.setChecked(false);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(cmsUtils.getRes(c, "dev_set_infrared", "string"));
		builder.setView(textEntryView);
		builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				cmsData.cmsMainCmd = 75;
				cmsData.cmsSubCmd = 41;
					// 0 for the first mode button, 3 for the second; added to the 0..2 light
					// choice below.
					byte iS = (byte)((rbIn.isChecked()?0:3));
					byte bParam = (byte)(rbAuto.isChecked() ? 0 : (rbClose.isChecked() ? 1 : (rbOpenLight.isChecked() ? 2:3)));
				cmsData.bParams[4] = (byte)(iS + bParam);
				setDevParam(c, cmsRtmpCtrl, cmsData, strDevID, null);
			}
		});
		builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), null);			
		builder.create().show();
	}
	
	/**
	 * Reads main 74, sub 41; the reply opens setInfraredParam.
	 */
	public static void getInfraredParams(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID, final String strStreamID, 
			final String strToken) {
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 41;
		getDevParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
	}
	
	/**
	 * Motion detection dialog: a sensitivity spinner for byte 6, an email checkbox for bit 0 of
	 * byte 27, and a button that starts the email settings read. OK sends the block as main 75,
	 * sub 16.
	 */
	private static void setVmotionParam(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, 
			final String strDevID, final String strStreamID, final String strToken) {
		if (cmsData == null) {
			return;
		}
		LayoutInflater factory = LayoutInflater.from(c);
		View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_nor_win", "layout"), null);
		LinearLayout layout_main = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_main_win", "id"));
		String strText = c.getResources().getString(cmsUtils.getRes(c, "dev_vmotion_grade", "string")) + "：";
		TextView tvTip = new TextView(c);
		tvTip.setText(strText);
		tvTip.setPadding(10, 5, 5, 5);
		tvTip.setTextSize(18.0f);
		
		Spinner spGrade = new Spinner(c);
		String[] strGrade = c.getResources().getStringArray(cmsUtils.getRes(c, "vmotion_grade_value", "array"));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, cmsUtils.getRes(c, "cms_spinner", "layout"), strGrade);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spGrade.setAdapter(adapter);
		spGrade.setSelection(cmsData.bParams[6]);
		spGrade.setOnItemSelectedListener(new OnItemSelectedListener() {
			 @Override    
	         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {    
                   // The reply block is edited at once on each selection; nothing is sent until
                   // OK.
                   cmsData.bParams[6] = (byte)position;
	       }

	         @Override    
	         public void onNothingSelected(AdapterView<?> parent) {    
	          }
				}  );  
		TextView tvTip1 = new TextView(c);
		tvTip1.setText(cmsUtils.getRes(c, "dev_vmotion_grade_tip", "string"));
		tvTip1.setPadding(10, 5, 5, 5);
		tvTip1.setTextSize(12.0f);
		
		LinearLayout _layout = new LinearLayout(c);
		_layout.setPadding(10, 20, 10, 10);
		_layout.addView(tvTip);
		_layout.addView(spGrade);
		layout_main.addView(_layout);
		layout_main.addView(tvTip1);
		
		final CheckBox ckEmailOn = new CheckBox(c);
		ckEmailOn.setText(c.getResources().getString(cmsUtils.getRes(c, "cms_net_email_on", "string")) + "  ");
		// Only bit 0 of byte 27 sets the checkbox.
		ckEmailOn.setChecked((int)(cmsData.bParams[27]&0x01) == 1);
		ckEmailOn.setTextSize(20.0f);
		ckEmailOn.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout _layout1 = new LinearLayout(c);
		_layout1.setPadding(10, 20, 10, 0);
		
		View v = new View(c);
		v.setBackgroundColor(Color.GRAY);
		LinearLayout.LayoutParams layout_p = new LinearLayout.LayoutParams(2, 30); 
		layout_p.gravity = Gravity.CENTER_VERTICAL;
		layout_p.setMargins(20, 0, 0, 0);
		v.setLayoutParams(layout_p);
		
		Button btnSetEmail = new Button(c, null, android.R.attr.buttonBarButtonStyle);
		btnSetEmail.setTextSize(18.0f);
		btnSetEmail.setText(cmsUtils.getRes(c, "action_settings", "string"));
		btnSetEmail.setBackgroundResource(cmsUtils.getRes(c, "cms_style_transparent", "drawable"));
		btnSetEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getEmailParams(c, cmsRtmpCtrl, strDevID, strStreamID, strToken);
			}
		});
		_layout1.addView(ckEmailOn);
		_layout1.addView(btnSetEmail);
		layout_main.addView(_layout1);
		TextView tvTip2 = new TextView(c);
		tvTip2.setText(cmsUtils.getRes(c, "dev_vmotion_email_tip", "string"));
		tvTip2.setPadding(10, 0, 5, 5);
		tvTip2.setTextSize(12.0f);
		layout_main.addView(tvTip2);
			
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(cmsUtils.getRes(c, "dev_vmotion_grade_title", "string"));
		builder.setView(textEntryView);
		builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				cmsData.cmsMainCmd = 75;
				cmsData.cmsSubCmd = 16;
				// 3 when checked, 2 otherwise: bit 0 carries the choice and bit 1 is set either
				// way.
				cmsData.bParams[27] = (byte)(ckEmailOn.isChecked() ? 3 : 2);
				setDevParam(c, cmsRtmpCtrl, cmsData, strDevID, null);
			}
		});
		builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), null);
		builder.create().show();
	}
	/**
	 * Reads main 74, sub 16; the reply opens setVmotionParam.
	 */
	private static void getVmotionParam(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID, 
			final String strStreamID, final String strToken) {
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 16;
		getDevParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
	}
	/**
	 * Alarm switch: sends main 75, sub 43 with an 8-byte block whose byte 0 is 0x81 when on and 0
	 * when off, the rest 0xFF. A good reply starts writeFlashViaRtmp, which posts what 0 to h; a
	 * bad one posts -1 with the error text. No connect and no timer here, so a live channel must
	 * already exist.
	 */
	static void setMotionDetect(final Context c, final Handler h, final LiveSenderControl cmsRtmpCtrl, final String strDevID, final boolean bAlmON) {
		LiveNativeSender.OnCommandResultListener msgDevRet = new LiveNativeSender.OnCommandResultListener(){

			@Override
			public void onCommandCallback(int resStatus,
					String userData, String errInfo) {
				if(resStatus == 0 && userData != null && userData.indexOf("error") < 0){
					writeFlashViaRtmp(h, cmsRtmpCtrl, strDevID);
				} else{
					Message msg = new Message();
					msg.what = -1;
					msg.obj = c.getString(cmsUtils.getRes(c, "tip_dev_conn_err", "string"));
					h.sendMessage(msg);
				}
				
			}
			
		};
		cmsCmdStruct cmdAlm = new cmsCmdStruct();
		cmdAlm.cmsMainCmd = 75;
		cmdAlm.cmsSubCmd  = 43;
		byte bNull = (byte)0xFF;
		
		if (bAlmON) {
			byte bPush = (byte)(0x81);
			byte[] b = new byte[]{bPush, bNull, bNull,bNull, bNull,bNull, bNull, bNull};
			cmdAlm.bParams = b;
		} else {
			cmdAlm.bParams = new byte[]{0, bNull, bNull, bNull,bNull,bNull, bNull, bNull};
		}
		sendCmdViaRtmp(cmsRtmpCtrl, cmdAlm, strDevID, msgDevRet);
	}
	
	/**
	 * Push dialog built from the reply to main 72, sub 4. It shows whether this phone's push ids
	 * are in the device's list and the push service state, and hands OK to MotionDetectListener.
	 */
	public static void setPushParams(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmd_get, final String strDevID,
			final String strStreamID, final String strToken) {		
		if (m_cmsDlg != null) {
			m_cmsDlg.dismiss();
			m_cmsDlg = null;
		}
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c); 
		m_channelId = sp.getString("channel_id", "");
		m_clientId = sp.getString("user_id", "");
		m_bPushInit = true;
		// No stored user id means the push service is not ready: it is started with the token, and
		// the dialog shows a progress bar in place of the switch until a channel id appears.
		if (m_clientId.equals(null) || m_clientId.equals("")) {
			pushutils.initPushWithBD(c, strToken);
			m_bPushInit = false;
		}
		try {
			final Handler h = new Handler(){
				
				public void handleMessage(Message msg){
					if(m_cmsConnDlg != null){
						m_cmsConnDlg.dismiss();
						m_cmsConnDlg = null;
					}
					String strErrTip = c.getString(cmsUtils.getRes(c, "tip_savemenu_ok", "string"));
					if(msg.what == -1){
						strErrTip = (String)msg.obj; 
					} 
					Toast.makeText(c, strErrTip, Toast.LENGTH_SHORT).show();
				}
			};
			boolean boolOn = false;
			String strIMSI = cmsUtils.getIMSI(c);
			// The block starts with an int count, then 96-byte entries of 32-byte IMSI, user id
			// and channel id fields. The loop also stops at the end of the buffer: two entries
			// need 4 + 2 * 96 = 196 bytes.
			int iLen = cmsUtils.ByteArrayToint(cmd_get.bParams, 0);//每个成员96字节
			final StringBuilder strPushlist = new StringBuilder();
			strPushlist.append("mypush:"+strIMSI+", userid="+m_clientId+", chid="+m_channelId+ "\n\n");
			for (int i=0; i< iLen && 4 + (i+1)*96 <= cmd_get.bParams.length; i++) {
				String sIMSI = new String(cmd_get.bParams, 4 + i*96, 32).trim().toString();
				String sUserID = new String(cmd_get.bParams, 4 + i*96 + 32, 32).trim();
				String sChID = new String(cmd_get.bParams, 4 + i*96 + 64, 32).trim();
				strPushlist.append("NO" + i + "、" + sIMSI + ", userid="+sUserID+", chid="+sChID +"\n\n");
				if (sIMSI.indexOf(strIMSI) >= 0){
				}
				// The switch starts checked when an entry contains both this phone's channel id
				// and user id; the first match ends the search.
				if (sChID.indexOf(m_channelId) >= 0 && sUserID.indexOf(m_clientId) >= 0) {
					boolOn = true;
					break;
				}
			}
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(c);
			LayoutInflater factory = LayoutInflater.from(c);
			View textEntryView = factory.inflate(cmsUtils.getRes(c, "almnotifyset", "layout"), null);
			
			
			builder1.setTitle(cmsUtils.getRes(c, "alarm_msg_receive_on", "string"));
			builder1.setView(textEntryView);
			final TextView tvPushStatus = (TextView)textEntryView.findViewById(cmsUtils.getRes(c, "tv_alarm_ch_status", "id"));
			// Green only when push init has finished and pushutils.isConnPushServer reports a
			// connection; the refresh button repeats this check.
			if(m_bPushInit && pushutils.isConnPushServer(c)){
				tvPushStatus.setText(cmsUtils.getRes(c, "alarm_ch_status_ok", "string"));
				tvPushStatus.setTextColor(Color.GREEN);
			}else{
				tvPushStatus.setText(cmsUtils.getRes(c, "alarm_ch_status_fail", "string"));
				tvPushStatus.setTextColor(Color.RED);
			}
			Button btnRefresh = (Button)textEntryView.findViewById(cmsUtils.getRes(c, "btnCheckPushStatus", "id"));
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(m_bPushInit && pushutils.isConnPushServer(c)){
						tvPushStatus.setText(cmsUtils.getRes(c, "alarm_ch_status_ok", "string"));
						tvPushStatus.setTextColor(Color.GREEN);
					}else{
						tvPushStatus.setText(cmsUtils.getRes(c, "alarm_ch_status_fail", "string"));
						tvPushStatus.setTextColor(Color.RED);
					}
				}
			});	
			LinearLayout _layout_vmotion = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_vmotion", "id"));
			_layout_vmotion.setVisibility(View.VISIBLE);
			Button btnVmotionParam = (Button)textEntryView.findViewById(cmsUtils.getRes(c, "btn_vmotion_grade", "id"));
			btnVmotionParam.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getVmotionParam(c, cmsRtmpCtrl, strDevID, strStreamID, strToken);
				}
			});				
			final ProgressBar prgLoading = (ProgressBar)textEntryView.findViewById(cmsUtils.getRes(c, "prgLoading", "id"));
			prgLoading.setVisibility(m_bPushInit ? View.GONE :View.VISIBLE);
			final Switch ckAlmOn = (Switch)textEntryView.findViewById(cmsUtils.getRes(c, "enableAlmOn", "id"));
			ckAlmOn.setVisibility(m_bPushInit ? View.VISIBLE : View.GONE);
			ckAlmOn.setChecked(boolOn);

			
			// OK is handled by MotionDetectListener with the switch, the phone's IMSI, the
			// channel, the device and h.
			builder1.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new MotionDetectListener(ckAlmOn, strIMSI, c, cmsRtmpCtrl, strDevID, h));
			
			
			builder1.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"),null);
			builder1.setCancelable(true);
			builder1.create().show();
			
			// 推送通道未初始化时，等待其在sharepreference中写入通道号
			if(!m_bPushInit){
				// Created on the UI thread; repeats the entry matching once the ids are known and
				// updates the switch, progress bar and status text.
				final Handler h_push = new Handler() {
					
					public void handleMessage(Message msg){
						int iLen = cmsUtils.ByteArrayToint(cmd_get.bParams, 0);
						boolean boolOn = false;
						for (int i=0; i< iLen && 4 + (i+1)*96 <= cmd_get.bParams.length; i++) {
							String sIMSI = new String(cmd_get.bParams, 4 + i*96, 32).trim().toString();
							String sUserID = new String(cmd_get.bParams, 4 + i*96 + 32, 32).trim();
							String sChID = new String(cmd_get.bParams, 4 + i*96 + 64, 32).trim();
							strPushlist.append("NO" + i + "、" + sIMSI + ", userid="+sUserID+", chid="+sChID +"\n\n");
							if (sChID.indexOf(m_channelId) >= 0 && sUserID.indexOf(m_clientId) >= 0) {
								boolOn = true;
								break;
							}
						}
						ckAlmOn.setChecked(boolOn);
						prgLoading.setVisibility(m_bPushInit ? View.GONE :View.VISIBLE);
						ckAlmOn.setVisibility(m_bPushInit ? View.VISIBLE : View.GONE);
						if(m_bPushInit && pushutils.isConnPushServer(c)){
							tvPushStatus.setText(cmsUtils.getRes(c, "alarm_ch_status_ok", "string"));
							tvPushStatus.setTextColor(Color.GREEN);
						}else{
							tvPushStatus.setText(cmsUtils.getRes(c, "alarm_ch_status_fail", "string"));
							tvPushStatus.setTextColor(Color.RED);
						}
						
					}
				};
				new Thread(new Runnable(){

					@Override
					public void run() {
						// Polls the preferences once a second for up to about ten seconds. On
						// timeout nothing is posted, so the progress bar stays and the switch
						// stays hidden.
						long lS = System.currentTimeMillis();
						while (true) {
							String strTemp = sp.getString("channel_id", "");
							if (strTemp.equals(null) || strTemp.equals("")) {
								if (System.currentTimeMillis() - lS > 10000) {
									break;
								}
								SystemClock.sleep(1000);
							} else {
								m_channelId = sp.getString("channel_id", "");
								m_clientId = sp.getString("user_id", "");
								m_bPushInit = true;
								h_push.sendEmptyMessage(0);
								break;
							}
						}
					}}).start();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Toast.makeText(c, c.getResources().getString(cmsUtils.getRes(c, "tip_net_error", "string")),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Reads main 72, sub 4; the reply opens setPushParams.
	 */
	public static void getPushParams(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID, 
			final String strStreamID, final String strToken) {
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 72;
		cmsData.cmsSubCmd = 4;
		
		getDevParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
	}
	
	/**
	 * Alarm history for one device from the local database, listed as "1、time" and so on. Clicking
	 * a row opens AlarmActivity with the history flag and that row's fields. Delete removes each
	 * checked row by alarm time and reloads; Refresh reloads. The database stays open while the
	 * dialog is shown and is closed on dismiss.
	 */
	public static void viewAlminfo(final Context c, final String strDevID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		LayoutInflater factory = LayoutInflater.from(c);
		View textEntryView = factory.inflate(cmsUtils.getRes(c, "view_alminfo", "layout"), null);
		builder.setTitle(cmsUtils.getRes(c, "alarm_msg_receive_on", "string"));
		builder.setView(textEntryView);
		
		final WebCamCamerasDb dbhelper = new WebCamCamerasDb(c);
		dbhelper.open();
		 
		// m_bSel is sized to these rows below, before the adapter is set.
		m_infoRows = (ArrayList<AlminfoRow>)dbhelper.fetchAlminfoRowByNatID(strDevID);

		final CheckBox ckSelect = (CheckBox)textEntryView.findViewById(cmsUtils.getRes(c, "ckSelAll", "id"));
		final Button btnDelDev = (Button)textEntryView.findViewById(cmsUtils.getRes(c, "btnDelIMSI", "id"));
		final Button btnRefresh = (Button)textEntryView.findViewById(cmsUtils.getRes(c, "btnRefresh", "id"));
		final ListView lstAlminfo = (ListView)textEntryView.findViewById(cmsUtils.getRes(c, "lstAlminfo", "id"));
		
		ckSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Every row's flag is set, then the adapter is told to redraw the checkboxes.
				int iLen = m_infoRows.size();
				for(int i=0; i< iLen; i++){
					m_bSel[i] = isChecked;
				}
				((cmsItemAdapter)lstAlminfo.getAdapter()).notifyDataSetChanged();
			}
		});
		
		final int iLen = m_infoRows.size();
		final String[] strMenuText = new String[iLen];
		m_bSel = new boolean[iLen];
		for(int i=0;i<iLen;i++){
			AlminfoRow almrow = (AlminfoRow)m_infoRows.get(i);
			strMenuText[i] = Integer.toString(i+1) + "、" + almrow.alm_time; 
			m_bSel[i] = false;
		}
		
		lstAlminfo.setAdapter(new cmsItemAdapter(c, strMenuText));
		lstAlminfo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
				Intent aIntent = new Intent();
				aIntent.setClass(c, AlarmActivity.class);
				aIntent.putExtra("show_history", "true"); 
				AlminfoRow almrow = (AlminfoRow)m_infoRows.get(position);
				aIntent.putExtra("dvrname", almrow.dvr_name);
				aIntent.putExtra("type", almrow.alm_event);
				aIntent.putExtra("value",  "");
				aIntent.putExtra("chname", almrow.alm_ch_name);
				aIntent.putExtra("recflag", almrow.rec_flag);
				aIntent.putExtra("natid", almrow.natid);
				aIntent.putExtra("recdatetime", almrow.rec_time);
				aIntent.putExtra("recchan", almrow.alm_ch);
				aIntent.putExtra("alarmtime", almrow.alm_time);
				c.startActivity(aIntent);
			}
		});
		
		btnDelDev.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				for(int i=0; i< m_bSel.length; i++){
					if(m_bSel[i]){
						AlminfoRow almrow = (AlminfoRow)m_infoRows.get(i);
						
						// Deletion goes by alarm time, the same field the rows are listed by.
						dbhelper.deleteAlminfoRowByAlmTime(almrow.alm_time);
					}
				}
				if (m_infoRows != null) {
					m_infoRows.clear();
					m_infoRows = null;
				}
				// After deleting, the rows are reloaded so numbering and m_bSel restart from the
				// remaining set.
				m_infoRows = (ArrayList<AlminfoRow>)dbhelper.fetchAlminfoRowByNatID(strDevID);
				int iLen = m_infoRows.size();
				String[] strMenuText = new String[iLen]; 
				m_bSel = new boolean[iLen];
				for(int i=0;i<iLen;i++){
					AlminfoRow almrow = (AlminfoRow)m_infoRows.get(i);
					strMenuText[i] = Integer.toString(i+1) + "、" + almrow.alm_time;
					m_bSel[i] = false;
				}
				lstAlminfo.setAdapter(new cmsItemAdapter(c, strMenuText));
				((cmsItemAdapter)lstAlminfo.getAdapter()).notifyDataSetChanged();
			}
		});
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (m_infoRows != null) {
					m_infoRows.clear();
					m_infoRows = null;
				}
				m_infoRows = (ArrayList<AlminfoRow>)dbhelper.fetchAlminfoRowByNatID(strDevID);
				int iLen = m_infoRows.size();
				String[] strMenuText = new String[iLen]; 
				m_bSel = new boolean[iLen];
				for(int i=0;i<iLen;i++){
					AlminfoRow almrow = (AlminfoRow)m_infoRows.get(i);
					strMenuText[i] = Integer.toString(i+1) + "、" + almrow.alm_time;
					m_bSel[i] = false;
				}
				lstAlminfo.setAdapter(new cmsItemAdapter(c, strMenuText));
			}
		});
		
		builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"),null);
		m_cmsDlg = builder.create();
		m_cmsDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing releases the rows and the database helper opened above.
				m_infoRows.clear();
				m_infoRows = null;
				dbhelper.close();
				m_iCurrIndex = 0;
			}
		});
		m_cmsDlg.show();
		
	}
	/**
	 * Reads main 74, sub 12; the reply opens setEmailParams.
	 */
	public static void getEmailParams(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID, final String strStreamID,
			final String strToken) {
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 12;
		getDevParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
	}
	
	
	/**
	 * Email dialog over a fixed layout: sender 0..31, recipient 32..63, copy 64..95, SMTP server
	 * 96..127, user 128..159, password 160..175, and a big-endian port at 176..177 only when the
	 * block has at least 178 bytes. OK sends main 75 with the reply's sub command.
	 */
	private static void setEmailParams(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, final String strDevID){
		try {
			
			final byte[] b = cmsData.bParams;
			if(b==null)
				return;
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			LayoutInflater factory = LayoutInflater.from(c);
			View textEntryView = factory.inflate(cmsUtils.getRes(c, "netemailset", "layout"), null);
			
			builder.setTitle(cmsUtils.getRes(c, "cms_net_emailset", "string"));
			builder.setView(textEntryView);
			final CheckBox ckAd = (CheckBox)textEntryView.findViewById(cmsUtils.getRes(c, "ck_ad", "id"));
			final EditText tvSmtp= (EditText)textEntryView.findViewById(cmsUtils.getRes(c, "cms_email_smtp", "id"));
			// trim removes the NUL padding at the end of each field.
			tvSmtp.setText(new String( b, 96, 32 ).trim());
			final EditText tvSend = (EditText)textEntryView.findViewById(cmsUtils.getRes(c, "cms_email_send", "id"));
			tvSend.setText(new String(b, 0, 32 ).trim());
			final EditText tvTo = (EditText)textEntryView.findViewById(cmsUtils.getRes(c, "cms_email_to", "id"));
			tvTo.setText(new String(b, 32, 32 ).trim());
			final EditText tvCc = (EditText)textEntryView.findViewById(cmsUtils.getRes(c, "cms_email_cc", "id"));
			tvCc.setText(new String(b, 64, 32 ).trim()); 
			
			final EditText tvUser = (EditText)textEntryView.findViewById(cmsUtils.getRes(c, "cms_username", "id"));
			tvUser.setText(new String(b, 128, 32 ).trim());
			final EditText tvPwd = (EditText)textEntryView.findViewById(cmsUtils.getRes(c, "cms_pwd", "id"));
			tvPwd.setText(new String(b, 160, 16 ).trim());
			tvPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			tvPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			final EditText etMailPort = (EditText)textEntryView.findViewById(cmsUtils.getRes(c, "cms_mail_port", "id"));
			// A shorter block hides the port row and sends no port.
			if (b.length >= 178) {
				etMailPort.setText(Short.toString(cmsUtils.decodeShort(cmsData.bParams, 176)));
			}else{
				LinearLayout layout_port = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_port", "id"));
				layout_port.setVisibility(View.GONE);
				etMailPort.setText("");
			}
			// With ck_ad checked, typing the recipient copies it into sender and user, then the
			// SMTP field becomes "smtp." plus the text after '@'. Without '@', or with '@' first,
			// the SMTP field is left alone.
			tvTo.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if (ckAd.isChecked()) {
						tvSend.setText(tvTo.getText().toString());
						tvUser.setText(tvTo.getText().toString());
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (ckAd.isChecked()) { 
						String strSend = tvSend.getText().toString();
						int iS = strSend.indexOf("@");
						if (iS > 0) {
							String strTemp = strSend.substring(iS+1);
							String strSmtp = "smtp." + strTemp;
							tvSmtp.setText(strSmtp);
						}
					}
				}
			});
			
			builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int whichButton) {
					byte[] bFrom = tvSend.getText().toString().getBytes();
					byte[] bTo = tvTo.getText().toString().getBytes();
					byte[] bCc = tvCc.getText().toString().getBytes();
					byte[] bSmtp = tvSmtp.getText().toString().getBytes();
					byte[] bUser = tvUser.getText().toString().getBytes();
					byte[] bPwd = tvPwd.getText().toString().getBytes();
					byte[] bPort = null ;
					
					if (b.length >= 178) {
						try {
							String strPort = etMailPort.getText().toString();
							short iNewValue = Short.parseShort(strPort);
							bPort = new byte[2];
							// The port is big-endian; 465 is stored as 0x01 0xD1. If the text does
							// not parse, an error is shown and nothing is sent.
							bPort[1] = (byte)(0xff&iNewValue);
							bPort[0] = (byte)((0xff00&iNewValue)>> 8);
						} catch (Exception e) {
							Toast.makeText(c, c.getResources().getString(cmsUtils.getRes(c, "tip_enter_err", "string")),
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					// A new zeroed array of the received length; each field is copied truncated to
					// its slot, 32 bytes or 16 for the password, so shorter values end in zeros.
					// getBytes uses the platform charset and truncation counts bytes, not chars.
					cmsData.bParams = new byte[b.length];
					int iLen = bFrom.length;
					if (iLen > 32) {
						iLen = 32;
					}
					System.arraycopy(bFrom, 0, cmsData.bParams, 0, iLen);
					iLen = bTo.length;
					if (iLen > 32) {
						iLen = 32;
					}
					System.arraycopy(bTo, 0, cmsData.bParams, 32, iLen);
					iLen = bCc.length;
					if (iLen > 32) {
						iLen = 32;
					}
					System.arraycopy(bCc, 0, cmsData.bParams, 64, iLen);
					iLen = bSmtp.length;
					if (iLen > 32) {
						iLen = 32;
					}
					System.arraycopy(bSmtp, 0, cmsData.bParams, 96, iLen);
					iLen = bUser.length;
					if (iLen > 32) {
						iLen = 32;
					}
					System.arraycopy(bUser, 0, cmsData.bParams, 128, iLen);
					iLen = bPwd.length;
					if (iLen > 16) {
						iLen = 16;
					}
					System.arraycopy(bPwd, 0, cmsData.bParams, 160, iLen);
					if(bPort != null)
						System.arraycopy(bPort, 0, cmsData.bParams, 176, bPort.length);
					cmsData.cmsMainCmd = 75;
					setDevParam(c, cmsRtmpCtrl, cmsData, strDevID, null);
					
				}
			});
			builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"),null);			
			builder.create().show();
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(c, c.getResources().getString(cmsUtils.getRes(c, "tip_dev_conn_err", "string")),
					Toast.LENGTH_SHORT).show();
		} 
	}
	
	/**
	 * Reads main 74, sub 51; the reply opens setTaskSchedule.
	 */
	public static void getTaskSchedule(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID,
			final String strStreamID, final String strToken) { 
		cmsCmdStruct cmsData = new cmsCmdStruct();
		cmsData.cmsMainCmd = 74;
		cmsData.cmsSubCmd = 51;
		getDevParam(c, cmsRtmpCtrl, cmsData, strDevID, strStreamID, strToken);
	}
	
	/**
	 * Builds one list label: number, start-end time, day and task. Day types 0..6 show the week
	 * label with n + 1, 7, 8 and 9 their own labels. Each task code made by showTaskTimeSel
	 * matches one test: 0x02 the first, 0x0C the second (0x0C >> 2 is 3), 0x10 the third. Index 0,
	 * day 2, task 0x0C gives "1、start-end", then week 3, then the alarm label.
	 */
	static String getTaskMenuTip(Context c, int iPos, cmsUtils.cmsTaskStruct row){
		String strDay = "";
		if (row.iDayType < 7) {
			strDay = c.getResources().getString(cmsUtils.getRes(c, "cms_week", "string")) +":"+ Byte.toString((byte)(row.iDayType+1));
		} else if (row.iDayType == 7) {
			strDay = c.getResources().getString(cmsUtils.getRes(c, "cms_day_work", "string"));
		} else if (row.iDayType == 8) {
			strDay = c.getResources().getString(cmsUtils.getRes(c, "cms_day_nowork", "string"));
		} else if (row.iDayType == 9) {
			strDay = c.getResources().getString(cmsUtils.getRes(c, "cms_day_all", "string"));
		}
		String strTask = "";
		if ((row.iTaskType >> 1& 0b11111111) == 0x01) {
			strTask = c.getResources().getString(cmsUtils.getRes(c, "cms_task_schedule_dev_on", "string"));
		}
		if (((row.iTaskType >> 2 & 0b11111111)|(row.iTaskType >> 3 & 0b11111111)) == 0x03) {
			strTask += c.getResources().getString(cmsUtils.getRes(c, "cms_task_schedule_alm_on", "string"));
		}
		if((row.iTaskType >> 4 & 0b11111111)== 0x01){
			strTask += c.getResources().getString(cmsUtils.getRes(c, "cms_task_schedule_rec_on", "string"));
		}
		String ret = Integer.toString(iPos+1) + "、" + cmsUtils.getCmsTaskTime(row.iStartT) + "-" + cmsUtils.getCmsTaskTime(row.iEndT)+"\n      "+ strDay +"\n      "+ strTask;
		return  ret;
	}
	/**
	 * Returns false when the end is before the start, or when the time overlaps a task of the same
	 * type on a day both can fall on. Times are packed hour << 16 | minute << 8 | second, so plain
	 * integer comparison orders them: 08:00:00 is 0x080000 and sorts before 18:00:00, 0x120000.
	 * The task at iIndex, the one being edited, is skipped.
	 */
	private static boolean checkTaskTimeOK(int iStartT, int iEndT, int iDateType, int iTaskType, boolean[] bWorkday, ArrayList<cmsUtils.cmsTaskStruct> mytasks, int iIndex) {
		boolean ret = true;
		if (iEndT < iStartT) {
			ret = false;
		} else if(mytasks != null && mytasks.size()>0){
			int iLen = mytasks.size();
			for(int i=0;i<iLen; i++) {
				if(i==iIndex)
					continue;		
				// Overlap means the new start lies inside, the new end lies inside, or the new
				// range covers the old one; touching endpoints count as overlap.
				if(mytasks.get(i).iTaskType == iTaskType && ((iStartT >= mytasks.get(i).iStartT && iStartT <= mytasks.get(i).iEndT)
						|| (iEndT >= mytasks.get(i).iStartT && iEndT <= mytasks.get(i).iEndT) 
						 || (iStartT <= mytasks.get(i).iStartT  && iEndT >= mytasks.get(i).iEndT))) {
					//如果时间重叠，不冲突的情况仅有：同类型，周几都不同或周一至周日与周几不重叠
					boolean bNo = true;
					// Overlap is allowed only when day types differ and neither is 9: two
					// different weekdays never clash; workdays (7) against a weekday only when
					// that weekday's workday flag is false; non-workdays (8) against a weekday
					// only when it is true; 7 against 8 never.
					if (iDateType != mytasks.get(i).iDayType && mytasks.get(i).iDayType != 9 && iDateType != 9) {
						if(iDateType > 6 && mytasks.get(i).iDayType < 7){
							boolean bWorkD = false;
							if (iDateType == 7) {
								bWorkD = true;
							} 
							if (bWorkday[mytasks.get(i).iDayType] == bWorkD) {
								bNo = false;
							}
						} else  if(iDateType < 7 && mytasks.get(i).iDayType > 6){
							boolean bWorkD = mytasks.get(i).iDayType == 7;
							if (bWorkday[iDateType] == bWorkD) {
								bNo = false;
							}
						} 
					} else {
						bNo = false;
					}
					if(!bNo){
						ret = false;
						break;
					}
				}
				
			}
			
		}
		return ret;
	}
	/**
	 * Task editor: day and task spinners and six time wheels. iIndex 0 or more edits that task; a
	 * negative index starts a new one at 08:00:00-18:00:00, every day. OK posts the result to h:
	 * what = taskType << 8 | dayType, arg1 start, arg2 end, or what -1 when checkTaskTimeOK fails.
	 * Task 0x0C on day 7 gives what 0x0C07.
	 */
	static void showTaskTimeSel(final Context c, final int iIndex, final Handler h, final boolean[] bWorkday, 
				final LiveSenderControl cmsRtmpCtrl, final String strDevID, final ArrayList<cmsUtils.cmsTaskStruct> mytasks) {
		LayoutInflater factory = LayoutInflater.from(c);
		final View textEntryView = factory.inflate(cmsUtils.getRes(c, "task_time_sel", "layout"), null);
		final LinearLayout _layoutWorkday = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_workday", "id"));
		final CheckBox[] ckDay_work = new CheckBox[7];
		
		final ImageButton btnEditName = (ImageButton)textEntryView.findViewById(cmsUtils.getRes(c, "btnEditFilename", "id"));
		final Button btnSet = (Button)textEntryView.findViewById(cmsUtils.getRes(c, "btn_set", "id"));
		String[] strGrade =  c.getResources().getStringArray(cmsUtils.getRes(c, "cms_task_day_value", "array"));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, cmsUtils.getRes(c, "cms_spinner", "layout"), strGrade);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spDate = (Spinner) textEntryView.findViewById(cmsUtils.getRes(c, "spDay", "id"));
		spDate.setAdapter(adapter);
		String[] strTask = c.getResources().getStringArray(cmsUtils.getRes(c, "cms_task_value", "array"));
		ArrayAdapter<String> adapter_task = new ArrayAdapter<String>(c, cmsUtils.getRes(c, "cms_spinner", "layout"), strTask);
		adapter_task.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spTask = (Spinner) textEntryView.findViewById(cmsUtils.getRes(c, "spTask", "id"));
		spTask.setAdapter(adapter_task);
		
		int iStartT = 0;
		int iEndT = 0;
		int iDateType = 9;
		int iTaskType = 0;
		if (iIndex >= 0) {
			iStartT = mytasks.get(iIndex).iStartT;
			iEndT = mytasks.get(iIndex).iEndT;
			iDateType = mytasks.get(iIndex).iDayType;
			iTaskType = mytasks.get(iIndex).iTaskType;
		}
		// Day type to spinner position: 9 goes to 0, 7 to 1, 8 to 2, weekday n to n + 3; the OK
		// handler reverses this.
		if (iDateType == 9) {
			iDateType = 0;
		} else if (iDateType == 7) {
			iDateType = 1;
		} else if(iDateType == 8){
			iDateType = 2;
		} else {
			iDateType = iDateType + 3;
		}
		spDate.setSelection(iDateType);
		spDate.setOnItemSelectedListener(new WorkdayListener(ckDay_work, c, bWorkday, _layoutWorkday, btnEditName, spDate));
		// 0x02 selects position 0 and 0x10 position 2; 0x0C and any other code show position 1.
		int iTaskSel = 1;
		if(iTaskType == 0x02)
			iTaskSel = 0;
		else if (iTaskType == 0x10) {
			iTaskSel = 2;
		} else if (iTaskType == 0x0C) {
			iTaskSel = 1;
		}
		spTask.setSelection(iTaskSel);
		// Sends main 75, sub 51 with an 8-byte block: byte 0 is 0, bytes 1..7 are the workday
		// flags, 1 for a workday.
		btnSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					byte[] b = new byte[8];
					b[0] = (byte)0;
					for (int i=1; i< 8; i++) {
						b[i] =  (byte) (bWorkday[i-1] ? 1 : 0);
					}
					cmsCmdStruct cmsTask = new cmsCmdStruct();
					cmsTask.cmsMainCmd = 75;
					cmsTask.cmsSubCmd = 51;
					cmsTask.bParams = b;
					setDevParam(c, cmsRtmpCtrl, cmsTask, strDevID, null);
				}
		});
		
		btnEditName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The workday panel toggles only for positions 1 and 2, the workday and
				// non-workday choices.
				int iPos = spDate.getSelectedItemPosition();
				if (iPos <= 0 || iPos >= 3) {
					return;
				}
				if(_layoutWorkday.getVisibility() != View.VISIBLE) {
					_layoutWorkday.setVisibility(View.VISIBLE);
				} else {
					_layoutWorkday.setVisibility(View.GONE);
				}
			}
		});
		// A new task starts at 8 o'clock and ends at 18 o'clock.
		if (iIndex < 0) {
			iStartT = 0x80000;
			iEndT = 0x120000;
		}
		// Each packed time splits into hour, minute and second, one byte each, to set the wheels.
		int iT_s = iStartT;
		int iT_e = iEndT;
		// 时分秒
		int curHours_s = (iT_s >> 16) & 0b11111111;
		int curMins_s = (iT_s >> 8) & 0b11111111;
		int curSec_s = (iT_s >> 0) & 0b11111111;
		final WheelView wv_hours_s = (WheelView) textEntryView.findViewById(cmsUtils.getRes(c, "hour_s", "id"));
		wv_hours_s.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wv_hours_s.setCyclic(true);
		wv_hours_s.setCurrentItem(curHours_s);
		wv_hours_s.setLabel(":");// 添加文字

		final WheelView wv_mins_s = (WheelView) textEntryView.findViewById(cmsUtils.getRes(c, "mins_s", "id"));
		wv_mins_s.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins_s.setCyclic(true);
		wv_mins_s.setCurrentItem(curMins_s);
		wv_mins_s.setLabel(":");// 添加文字
		final WheelView wv_second_s = (WheelView) textEntryView.findViewById(cmsUtils.getRes(c, "second_s", "id"));
		wv_second_s.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_second_s.setCyclic(true);
		wv_second_s.setCurrentItem(curSec_s);

		
		curHours_s = (iT_e >> 16) & 0b11111111;
		curMins_s = (iT_e >> 8) & 0b11111111;
		curSec_s = (iT_e >> 0) & 0b11111111;
		final WheelView wv_hours_e = (WheelView) textEntryView.findViewById(cmsUtils.getRes(c, "hour_e", "id"));
		wv_hours_e.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wv_hours_e.setCyclic(true);
		wv_hours_e.setCurrentItem(curHours_s);
		wv_hours_e.setLabel(":");// 添加文字

		final WheelView wv_mins_e = (WheelView) textEntryView.findViewById(cmsUtils.getRes(c, "mins_e", "id"));
		wv_mins_e.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins_e.setCyclic(true);
		wv_mins_e.setCurrentItem(curMins_s);
		wv_mins_e.setLabel(":");// 添加文字
		final WheelView wv_second_e = (WheelView) textEntryView.findViewById(cmsUtils.getRes(c, "second_e", "id"));
		wv_second_e.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_second_e.setCyclic(true);
		wv_second_e.setCurrentItem(curSec_s);
		
		// 设置可见行数及字体大小
		int iItem = 3;
		wv_hours_s.setVisibleItems(iItem);
		wv_mins_s.setVisibleItems(iItem);
		wv_second_s.setVisibleItems(iItem);
		wv_hours_e.setVisibleItems(iItem);
		wv_mins_e.setVisibleItems(iItem);
		wv_second_e.setVisibleItems(iItem);
		// Wheel text size is 20 converted by cmsUtils.getDevDip.
		int textSize = cmsUtils.getDevDip(20, c);
		wv_hours_s.TEXT_SIZE = textSize;
		wv_mins_s.TEXT_SIZE = textSize;
		wv_second_s.TEXT_SIZE = textSize;
		wv_hours_e.TEXT_SIZE = textSize;
		wv_mins_e.TEXT_SIZE = textSize;
		wv_second_e.TEXT_SIZE = textSize;

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(cmsUtils.getRes(c, "cms_task_schedule_dev_on", "string"));
		builder.setView(textEntryView);
		builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				int iH_s = wv_hours_s.getCurrentItem();
				int im_s = wv_mins_s.getCurrentItem();
				int iS_s =  wv_second_s.getCurrentItem();
				int iH_e = wv_hours_e.getCurrentItem();
				int im_e = wv_mins_e.getCurrentItem();
				int iS_e = wv_second_e.getCurrentItem();
				// Packed back the same way; 9:30:15 gives 0x091E0F.
				int iT_s = (iH_s << 16) | (im_s << 8) | iS_s;
				int iT_e = (iH_e << 16) | (im_e << 8) | iS_e;
				int iDateType = spDate.getSelectedItemPosition();
				if (iDateType == 0) {
					iDateType = 9;
				} else if (iDateType == 1) {
					iDateType = 7;
				} else if(iDateType == 2){
					iDateType = 8;
				} else {
					iDateType = iDateType - 3;
				}
				
				int iTaskType = spTask.getSelectedItemPosition();
				if (iTaskType == 0) {
					iTaskType = 0x02;
				} else if (iTaskType == 1) {
					iTaskType = 0x0C;
				} else if (iTaskType == 2) {
					iTaskType = 0x10;
				}

				// The check sees the whole list, so an edit is not compared against the task it
				// replaces.
				boolean ret = checkTaskTimeOK(iT_s, iT_e, iDateType, iTaskType, bWorkday, mytasks, iIndex);
				Message msg = new Message();
				if (ret) {
					msg.what = (iTaskType << 8) | iDateType;
					msg.arg1 = iT_s;
					msg.arg2 = iT_e;
				} else {
					msg.what = -1;
				}
				h.sendMessage(msg);
			}
		});
		builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"),null);			
		builder.create().show();
	}
	/**
	 * Task schedule dialog. The block holds a count byte, seven workday flags, then 12-byte task
	 * records from offset 8. The tasks are listed with checkboxes for on or off; clicking one
	 * opens showTaskTimeSel, and OK rebuilds the whole block and sends it as main 75, sub 51.
	 */
	private static void setTaskSchedule(final Context c, final LiveSenderControl cmsRtmpCtrl, final cmsCmdStruct cmsData, final String strDevID){
		if(cmsData == null )
			return;
		// Eight bytes or fewer means only the header: the tip is shown, the list hidden, and
		// select-all unchecked.
		boolean bNoTask = cmsData.bParams.length <= 8;
		int iLen = (int)cmsData.bParams[0];
		final boolean[] b_workDay = new boolean[7];
		for (int i=0; i< 7; i++) {
			b_workDay[i] = cmsData.bParams[i+1] == 1;
		}
		final ArrayList<cmsUtils.cmsTaskStruct> myTasks = new ArrayList<cmsUtils.cmsTaskStruct>();
		if (!bNoTask) {
			// Record layout: byte 0 is 5 for on, byte 1 the day type, bytes 2..3 the task type,
			// 4..7 the start, 8..11 the end. The loop stops at the end of the buffer even if the
			// count byte says more.
			for (int i=0; i< iLen && i*12+8+12 <= cmsData.bParams.length; i++) {
				cmsUtils.cmsTaskStruct myTask = new cmsUtils.cmsTaskStruct();
				myTask.bOn = (cmsData.bParams[i*12+8])==5;
				myTask.iDayType = cmsData.bParams[i*12+8+1];
				myTask.iTaskType = cmsUtils.decodeShort(cmsData.bParams, i*12+8+2);
				myTask.iStartT = cmsUtils.ByteArrayToint(cmsData.bParams, i*12+8+4);
				myTask.iEndT = cmsUtils.ByteArrayToint(cmsData.bParams, i*12+8+8);
				myTasks.add(myTask);
			}
		}
		iLen = myTasks.size();
		LayoutInflater factory = LayoutInflater.from(c);
		final View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_taskschedule", "layout"), null);
		final TextView tvTip = (TextView) textEntryView.findViewById(cmsUtils.getRes(c, "tvTip", "id"));
		if (bNoTask) {
			tvTip.setVisibility(View.VISIBLE);
		}
		final Button btnDelDev = (Button) textEntryView.findViewById(cmsUtils.getRes(c, "btnDelIMSI", "id"));
		btnDelDev.setVisibility(View.GONE);
		final Button btnClearTask = (Button) textEntryView.findViewById(cmsUtils.getRes(c, "btnRefresh", "id"));
		final Button btnAddTask = (Button) textEntryView.findViewById(cmsUtils.getRes(c, "btn_add_task", "id"));
		final ListView lstTask = (ListView)textEntryView.findViewById(cmsUtils.getRes(c, "lstAlminfo", "id"));
		final CheckBox ckSelect = (CheckBox)textEntryView.findViewById(cmsUtils.getRes(c, "ckSelAll", "id"));
		
		String[] strMenuText = new String[iLen];
		m_bSel = new boolean[iLen];
		// Select-all starts checked only when every task is on.
		boolean bAllON  = true;
		for(int i=0;i<iLen;i++){
			cmsUtils.cmsTaskStruct row = myTasks.get(i); 
				
				strMenuText[i] = getTaskMenuTip(c, i, row);
				m_bSel[i] = myTasks.get(i).bOn;
				if (!m_bSel[i] && bAllON)
					bAllON  = false;
		}
		lstTask.setAdapter(new cmsItemAdapter(c, strMenuText));
		if (bNoTask) {
			lstTask.setVisibility(View.GONE);
			bAllON = false;
		}
		ckSelect.setChecked(bAllON);
		ckSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int iLen = myTasks.size();
				for(int i=0; i< iLen; i++){
					m_bSel[i] = isChecked;
				}
				((cmsItemAdapter)lstTask.getAdapter()).notifyDataSetChanged();
			}
		});
		
		lstTask.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
				// Decodes the editor's message: the low byte is the day type and the next bits the
				// task type. Then rebuilds the list and restores the scroll position from the
				// first visible row and its top offset.
				Handler h = new Handler() {
					public void handleMessage(Message msg){
						if(msg.what != -1){
							if (position < myTasks.size()) {
								int iWhat = msg.what&0xFFFF;

								myTasks.get(position).iDayType = (byte)(iWhat & 0xFF);
								myTasks.get(position).iTaskType = (iWhat >> 8)& 0xFFFF;
								myTasks.get(position).iStartT = msg.arg1;
								myTasks.get(position).iEndT = msg.arg2;
								String[] strMenuText_NEW = new String[myTasks.size()];
								m_bSel = new boolean[myTasks.size()];	
								for(int i=0;i<myTasks.size();i++){
									strMenuText_NEW[i] = getTaskMenuTip(c, i, myTasks.get(i));
									m_bSel[i] = myTasks.get(i).bOn;
								}
								int temp = lstTask.getFirstVisiblePosition(); 
								View v = lstTask.getChildAt(0);
								int top = (v == null) ? 0 : v.getTop();
								lstTask.setAdapter(new cmsItemAdapter(c, strMenuText_NEW));
								lstTask.setVisibility(View.VISIBLE);
								tvTip.setVisibility(View.GONE);
								
								lstTask.setSelectionFromTop(temp, top);
							}
						}
					}
				};
				showTaskTimeSel(c, position, h, b_workDay, cmsRtmpCtrl, strDevID, myTasks);
			}
		});
		// Clearing empties the list in memory only; the device keeps its tasks until OK sends the
		// new block.
		btnClearTask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean boolClean = myTasks.size() > 0;
				myTasks.clear();
				if (boolClean) {
					String[] strMenuText_NEW = new String[myTasks.size()];
					for (int i = 0; i < myTasks.size(); i++) {
						strMenuText_NEW[i] = getTaskMenuTip(c, i, myTasks.get(i));
					}
					int temp = lstTask.getFirstVisiblePosition(); 
					View view = lstTask.getChildAt(0);
					int top = (view == null) ? 0 : view.getTop();
					lstTask.setAdapter(new cmsItemAdapter(c, strMenuText_NEW));
					lstTask.setVisibility(View.GONE);
					tvTip.setVisibility(View.VISIBLE);
					
					lstTask.setSelectionFromTop(temp, top);
				}
			}
		});
		
		btnDelDev.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
		
		// Adding tasks is handled by AddTaskListener, given the same task list and views.
		btnAddTask.setOnClickListener(new AddTaskListener(c, b_workDay, cmsRtmpCtrl, strDevID, myTasks, lstTask, tvTip));
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(cmsUtils.getRes(c, "cms_task_schedule", "string"));
		builder.setView(textEntryView);
		builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) { 
				// At least 80 bytes: the 8-byte header plus six 12-byte task records (8 + 6 * 12 = 80),
				// more for more tasks. Unused record space stays zero.
				byte[] b = new byte[Math.max(80, 8 + myTasks.size() * 12)];
				byte iLen = (byte)myTasks.size();
				b[0] = (byte)iLen;
				for(int i=1; i< 8; i++){//周一至周天
					b[i] =  (byte) (b_workDay[i-1] ? 1 : 0);
				}
				// m_bSel is copied into bOn first, so the list checkboxes decide each task's
				// state. Each record is written as 5 or 1, the day type, the task type high byte
				// then low byte, and the cmsUtils.htonl bytes of start and end.
				for(int i=0; i< iLen ; i++){
					myTasks.get(i).bOn = m_bSel[i];
					b[i*12+8] = (byte) (myTasks.get(i).bOn ? 5 : 1);
					b[i*12+8+1] = myTasks.get(i).iDayType;
					b[i*12+8+2] = (byte)((myTasks.get(i).iTaskType >> 8) & 0xFF);
					b[i*12+8+3] = (byte)(myTasks.get(i).iTaskType & 0xFF);
					byte[] bT_s = cmsUtils.htonl(myTasks.get(i).iStartT);
					byte[] bT_e = cmsUtils.htonl(myTasks.get(i).iEndT);
					System.arraycopy(bT_s, 0, b, i*12+8+4, 4);
					System.arraycopy(bT_e, 0, b, i*12+8+8, 4);
				}
				cmsCmdStruct cmsTask = new cmsCmdStruct();
				cmsTask.cmsMainCmd = 75;
				cmsTask.cmsSubCmd = 51;
				cmsTask.bParams = b;
				setDevParam(c, cmsRtmpCtrl, cmsTask, strDevID, null);
			}
		});
		builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), null);
		builder.create().show();
	}
	/**
	 * AP mode prompt: on OK opens DevSettingWebPageActivity with the device name, id and one of
	 * two fixed local addresses chosen by iDevStatus (4 picks the second), then asks h_list to
	 * reload the device list.
	 */
	public static void toDevApMode(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID, final String strStreamID, 
			final String strToken, final String strDevDesc, final AlertDialog dlgMenu, final Handler h_list, final int iDevStatus) {
			new AlertDialog.Builder(c).setTitle(strDevDesc).setMessage(c.getResources().getString(cmsUtils.getRes(c, "tip_dev_ap_mode", "string")))
						.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String webServerUrl = "http://10.10.10.254";
								if(iDevStatus == 4){
				        			webServerUrl = "http://192.168.0.10";
				        		}
							   Intent apSettingIntent = new Intent(c, com.cms.iermu.baidu.DevSettingWebPageActivity.class);   
								apSettingIntent.putExtra("DEVICE_NAME", 
									strDevDesc);
								apSettingIntent.putExtra("NATID", 
									strDevID);
								apSettingIntent.putExtra("ACTIVITY_URL", 
									webServerUrl);   
								c.startActivity(apSettingIntent);  
								h_list.sendEmptyMessage(MSG_GET_DEV_LIST);
							}
					}).setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"),null).show(); 
	}
	/**
	 * Two confirmations before acting. With iDevStatus 2 the device is unregistered through pcs
	 * and the list reloads after the reply; otherwise it is rebooted over the command channel and
	 * the list reloads at once.
	 */
	public static void toFactoryMode(final Context c, final LiveSenderControl cmsRtmpCtrl, final String strDevID, final String strStreamID, 
			final String strToken, final String strDevDesc, final AlertDialog dlgMenu, final Handler h_list,final int iDevStatus) {
		new AlertDialog.Builder(c).setTitle(strDevDesc).setMessage(c.getResources().getString(cmsUtils.getRes(c, "tip_dev_unregister_desc", "string")))
		.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AlertDialog.Builder(c).setTitle(cmsUtils.getRes(c, "tip_dev_unregister", "string")).setMessage(
						c.getResources().getString(cmsUtils.getRes(c, "tip_dev_unregister_desc2", "string")))
						.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if(iDevStatus == 2){
							Handler h_unregister = new Handler(){

								@Override
								public void handleMessage(Message msg) {
						
									String strInfo = "";
									// arg1 is 0 when unregisterDev got a non-null result.
									if(msg.arg1 == 0){
										strInfo = c.getResources().getString(cmsUtils.getRes(c, "tip_dev_unregister_success", "string"));
									}
									else{
										strInfo = c.getResources().getString(cmsUtils.getRes(c, "tip_dev_unregister_fail", "string"));
									}
										
									Toast.makeText(c, strInfo, Toast.LENGTH_SHORT).show();
									h_list.sendEmptyMessage(MSG_GET_DEV_LIST);
									
								}								
							};
							cmsMenu.unregisterDev(h_unregister, MSG_CLOSE_ACTIVITY, strToken, strDevID);
						}
						else{
							cmsMenu.rebootDev(c, cmsRtmpCtrl, strDevID);
							h_list.sendEmptyMessage(MSG_GET_DEV_LIST);
						}}}
					).setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"),null).show();
				
			}
		}).setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"),null).show();
	}
	
	/**
	 * Runs pcs.unregisterDev on a worker thread and, when h is not null, posts iMsgWhat with arg1
	 * 0 for a non-null result or -1 for null, and the result in obj.
	 */
	public static void unregisterDev(final Handler h, final int iMsgWhat, final String strToken, final String strDevID){
		new Thread(new Runnable(){

			@Override
			public void run() {
				String ret = pcs.unregisterDev(strDevID, strToken);
				if(h != null){
					Message msg = new Message();
			        msg.what = iMsgWhat;
			        msg.arg1 = (ret != null ? 0 : -1); 
			        msg.obj = ret;
					h.sendMessage(msg);
				}
			}}).start();
	}
	/**
	 * 查看授权信息
	 */
	public static void showGetAuthCode(final Context c, final String strUid, final String strName) {
		// Shows the uid and name with instructions; OK passes the same text through
		// cmsUtils.shareText. The dialog replaces m_cmsDlg.
		try {
			if (m_cmsDlg != null) {
				m_cmsDlg.dismiss();
				m_cmsDlg = null;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			LayoutInflater factory = LayoutInflater.from(c);
			View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_nor_win_scr", "layout"), null);
			LinearLayout layout_main = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_main_win", "id"));
			String strText = c.getResources().getString(cmsUtils.getRes(c, "telecom_auth_grant_tip", "string")) + "：";
			String strUidTip = c.getResources().getString(cmsUtils.getRes(c, "telecom_auth_uid", "string")) + "：";
			String strUnameTip = c.getResources().getString(cmsUtils.getRes(c, "telecom_auth_uname", "string")) + "：";
			String strNextTip = c.getResources().getString(cmsUtils.getRes(c, "telecom_auth_info_send", "string"));
			final String strAuthInfo = strUidTip + strUid + "\n" + strUnameTip + strName;
			strText += "\n\n" + strAuthInfo + "\n\n" + strNextTip + "\n";
			TextView tvTip = new TextView(c);
			tvTip.setText(strText);
			tvTip.setPadding(20, 5, 5, 5);
			tvTip.setTextSize(18.0f);
			layout_main.addView(tvTip);

			final String strTitle = c.getResources().getString(cmsUtils.getRes(c, "app_name", "string"));
			builder.setTitle(strTitle);
			builder.setView(textEntryView);
			builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					String strTextSend = c.getResources().getString(cmsUtils.getRes(c, "telecom_auth_info_send_tip", "string"));
					strTextSend += "\n" + strAuthInfo;
					cmsUtils.shareText(c,strTitle,strTextSend);
				}
			});
			builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), null);
			
			builder.setCancelable(true);
			m_cmsDlg = builder.create();
			m_cmsDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					if(m_cmsDlg != null){
						m_cmsDlg.dismiss();
						m_cmsDlg = null;
					}
				}
			});
			m_cmsDlg.show();
		} catch (Exception e1) {
			Toast.makeText(c, c.getResources().getString(cmsUtils.getRes(c, "tip_net_error", "string")),
					Toast.LENGTH_SHORT).show();
		}	
	}
	/**
	 * Two-item menu. The first fetches authorized users with pcs.getAuthUser on a worker thread
	 * and shows either the error or showGrantUserList. The second opens the grant form empty.
	 */
	public static void showGrantManage(final Context c, final String strDevDesc, final String strDevID, final String strToken) {
		ArrayList<String> alist = new ArrayList<String>();
		alist.add(c.getString(cmsUtils.getRes(c, "grant_mycam_user","string")));
		alist.add(c.getString(cmsUtils.getRes(c, "grant_mycam_add","string")));
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		LayoutInflater factory = LayoutInflater.from(c);
		View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_nor_win", "layout"), null);
		builder.setTitle(strDevDesc);
		builder.setView(textEntryView);
		ListView shareList = new ListView(c);
		ArrayAdapter adapter = new ArrayAdapter(c, android.R.layout.simple_expandable_list_item_1, alist);
		shareList.setAdapter(adapter);
		LinearLayout layout = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_main_win", "id")); 
		layout.addView(shareList);
		builder.setCancelable(true);
		final AlertDialog dlgMenu = builder.create();
		dlgMenu.setOnDismissListener(null);
		dlgMenu.show();
		
		shareList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int iSelPos, long id) {
				if (iSelPos == 0) {
					// Created in the click callback on the UI thread, so the posted Runnable runs
					// there.
					final Handler h = new Handler();
					new Thread(new Runnable() {
						public void run() {
							final pcsErr pcserr = new pcsErr(-1,"start");
							final cmsUtils.authUserStruct[] mycamUsers = pcs.getAuthUser(strToken, strDevID, pcserr);
							h.post(new Runnable() {
								public void run() {
									if (pcserr.iErrCode != 0) {
										AlertDialog.Builder builder = new AlertDialog.Builder(c);
										builder.setTitle(cmsUtils.getRes(c, "app_name", "string"));
										builder.setMessage(pcserr.strErr);
										builder.show();
									} else {
										cmsMenu.showGrantUserList(c, strDevDesc, strDevID, strToken, mycamUsers);
									}
								}
							});
						}
					}).start();
				} else {
					cmsMenu.showGrantMycam(c, strDevDesc, strDevID, strToken, "", "");
				}
			}
		});
	}
	
	/**
	 * Lists authorized users with checkboxes held in m_bSel. Delete joins the gids of the checked
	 * users with '#', such as "g1#g2", and removes them with pcs.delAuthUser on a worker thread;
	 * nothing checked sends nothing. Success toasts and closes m_cmsDlg; failure toasts the error
	 * text.
	 */
	static void showGrantUserList(final Context c, final String strDevDesc, final String strDevID, 
			final String strToken, final cmsUtils.authUserStruct[] mycamUsers) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		LayoutInflater factory = LayoutInflater.from(c);
		View textEntryView = factory.inflate(cmsUtils.getRes(c, "view_alminfo", "layout"), null);
		builder.setTitle(strDevDesc);
		builder.setView(textEntryView);
		final CheckBox ckSelect = (CheckBox)textEntryView.findViewById(cmsUtils.getRes(c, "ckSelAll", "id"));
		final Button btnDelDev = (Button)textEntryView.findViewById(cmsUtils.getRes(c, "btnDelIMSI", "id"));
		btnDelDev.setText(cmsUtils.getRes(c, "grant_mycam_del", "string"));
		final Button btnRefresh = (Button)textEntryView.findViewById(cmsUtils.getRes(c, "btnRefresh", "id"));
		btnRefresh.setVisibility(View.GONE);
		final ListView lstAlminfo = (ListView)textEntryView.findViewById(cmsUtils.getRes(c, "lstAlminfo", "id"));
		
		ckSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int iLen = lstAlminfo.getCount();
				for(int i=0; i< iLen; i++){
					m_bSel[i] = isChecked;
				}
				((cmsItemAdapter)lstAlminfo.getAdapter()).notifyDataSetChanged();
			}
		});
		
		final int iLen = mycamUsers.length;
		final String[] strMenuText = new String[iLen];
		m_bSel = new boolean[iLen];
		for(int i=0;i<iLen;i++){
			cmsUtils.authUserStruct row = mycamUsers[i];
			strMenuText[i] = Integer.toString(i+1) + "、" + row.strUName; 
			m_bSel[i] = false;
		}
		lstAlminfo.setAdapter(new cmsItemAdapter(c, strMenuText));
		lstAlminfo.setOnItemClickListener(null);
		btnDelDev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strGid = "";
				int iCount = lstAlminfo.getCount();
				for(int i=0; i< iCount; i++){
					if(m_bSel[i]){
						cmsUtils.authUserStruct authUser = mycamUsers[i]; 
						strGid += (authUser.strGid + "#");
					}
				}
				if(strGid.length() > 0){
					// Cuts the trailing '#' left by the loop.
					strGid = strGid.substring(0, strGid.lastIndexOf("#"));
				} else {
					return;
				}
				final String strGidTemp = strGid;
				final Handler h = new Handler(){
					public void handleMessage(Message msg){
						if(m_cmsConnDlg != null){
							m_cmsConnDlg.dismiss();
							m_cmsConnDlg = null;
						}
						String strErrTip = (String)msg.obj; 
						if(strErrTip != null && strErrTip.length()>0){
							Toast.makeText(c, strErrTip, Toast.LENGTH_SHORT).show();
							return ;
						}
						strErrTip = c.getString(cmsUtils.getRes(c, "grant_mycam_del_ok", "string"));
						Toast.makeText(c, strErrTip, Toast.LENGTH_SHORT).show();
						if (m_cmsDlg != null) {
							m_cmsDlg.dismiss();
						}
					}
				};
				new Thread( new Runnable(){

					@Override
					public void run() {
						pcsErr pcserr = new pcsErr(-1,"");
						pcs.delAuthUser(strToken, strDevID, strGidTemp, pcserr);
						Message msg = new Message();
						// An empty string tells the handler the call succeeded.
						msg.obj = pcserr.iErrCode != 0 ? pcserr.strErr : "";
						h.sendMessage(msg);
					}}).start();
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Toast.makeText(c, "coming soon...", Toast.LENGTH_SHORT).show();
			}
		});
				
		builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), null);
		m_cmsDlg = builder.create();
		m_cmsDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (m_infoRows != null) {
					m_infoRows.clear();
					m_infoRows = null;
				}
				m_iCurrIndex = 0;
			}
		});
		m_cmsDlg.show();
		
	}
	
	static void showGrantMycam(final Context c, final String strDevDesc, final String strDevID, final String strToken, final String strUid, final String strName) {
		try {
			if (m_cmsDlg != null) {
				m_cmsDlg.dismiss();
				m_cmsDlg = null;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			LayoutInflater factory = LayoutInflater.from(c);
			View textEntryView = factory.inflate(cmsUtils.getRes(c, "activity_grant_mycam", "layout"), null);
			final EditText etUk = (EditText)textEntryView.findViewById(cmsUtils.getRes(c, "cms_grant_uk", "id"));
			final EditText etName = (EditText)textEntryView.findViewById(cmsUtils.getRes(c, "cms_grant_name", "id"));
			etUk.setText(strUid);
			etName.setText(strName);
			builder.setTitle(strDevDesc);
			builder.setView(textEntryView);
			builder.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					// A uk is required; the name may be empty.
					if(etUk.getText() != null && etUk.getText().length() > 0){
						final String strUk = etUk.getText().toString();
						final String strDesc = etName.getText() == null ? "" : etName.getText().toString();
						final Handler h = new Handler() {
							public void handleMessage(Message msg){
								Toast.makeText(c, (String)msg.obj, Toast.LENGTH_SHORT).show();
							}
						};
						new Thread(new Runnable() {
							public void run() {
								pcsErr pcserr = new pcsErr(-1,"start");
								String ret = pcs.grantMycam(strToken, strUk, strDevID, strDesc, pcserr);
				    			Message msg = new Message();
				    			// A null result means failure, and pcserr carries the text shown.
				    			if(ret == null){
				    				msg.obj = pcserr.strErr;
				    			} else {
				    				msg.obj = c.getString(cmsUtils.getRes(c, "grant_mycam_grant_sucess", "string"));
				    			}
				    			h.sendMessage(msg);
							}
						}).start();
					} else {
						Toast.makeText(c, c.getResources().getString(cmsUtils.getRes(c, "grant_mycam_null_tip", "string")),
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			builder.setNegativeButton(cmsUtils.getRes(c, "btn_cam_back", "string"), null);
			
			builder.setCancelable(true);
			m_cmsDlg = builder.create();
			m_cmsDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					if(m_cmsDlg != null){
						m_cmsDlg.dismiss();
						m_cmsDlg = null;
					}
				}
			});
			m_cmsDlg.show();
		} catch (Exception e1) {
			Toast.makeText(c, c.getResources().getString(cmsUtils.getRes(c, "tip_net_error", "string")),
					Toast.LENGTH_SHORT).show();
		}	
	}
	/**
	 * Confirmation, then pcs.rmAuthCam on a worker thread; the result is posted back to the UI
	 * thread, which closes the progress dialog and shows the error or the finished text.
	 */
	public static void showDropAuthcam(final Context c, final String strDevDesc, final String strDevID, final String strToken) {
		new AlertDialog.Builder(c).setTitle(cmsUtils.getRes(c, "app_name", "string"))
		.setMessage(cmsUtils.getRes(c, "grant_authcam_del_tip", "string"))
		.setPositiveButton(cmsUtils.getRes(c, "btn_cam_ok", "string"), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						final ProgressDialog progressDialog = ProgressDialog.show(c,"Waiting for net...", c.getResources().getString(cmsUtils.getRes(c, "grant_authcam_del_tip", "string")), true);
						progressDialog.setCanceledOnTouchOutside(false);
						final Handler h = new Handler();
						new Thread(new Runnable() {
							public void run() {
								pcsErr pcserr = new pcsErr(-1,"start");
								pcs.rmAuthCam(strToken, strDevID, pcserr);
								String tips;
								if(pcserr.iErrCode!=0){
									tips = pcserr.strErr;
								}else{
									tips = c.getResources().getString(cmsUtils.getRes(c, "grant_authcam_del_finish", "string"));
								}
								final String tipString = tips;
								h.post(new Runnable() {									
									@Override
									public void run() {
										progressDialog.dismiss();
										Toast.makeText(c, tipString, Toast.LENGTH_SHORT).show();									
									}
								});	
							}
						}).start();
					}
				}).setNeutralButton(cmsUtils.getRes(c, "btn_cam_cancel", "string"), null).create().show();
	}
	/**
	 * List rows of text plus a checkbox bound by position to the static m_bSel, which must be at
	 * least as long as strMenuText. getItem and getItemId return the position itself.
	 */
	static class cmsItemAdapter extends BaseAdapter  {
		String[] m_strText;
		Context m_context;
		public cmsItemAdapter(Context c, String[] strMenuText){
			m_context = c;
			m_strText = strMenuText;
		}
		@Override
		public int getCount() {
				// A null text array gives an empty list.
				return m_strText == null ? 0 : m_strText.length;
		}


		@Override
		public Object getItem(int position) {
			return position;
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A recycled row keeps its holder in the view tag, so the children are looked up only
            // once per row view.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(cmsUtils.getRes(m_context,"item_list_ck", "layout"), parent, false);

                holder = new ViewHolder();
                holder.text = (TextView)view.findViewById(cmsUtils.getRes(m_context,"text_tip", "id"));
                holder.ckSel = (CheckBox)view.findViewById(cmsUtils.getRes(m_context,"ck_sel", "id"));

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            holder.text.setText(m_strText[position]);
            // a recycled row still carries the listener of its old position
            holder.ckSel.setOnCheckedChangeListener(null);
            holder.ckSel.setChecked(m_bSel[position]);
            holder.ckSel.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Writes straight into the shared m_bSel, which the save, delete and
					// select-all actions read.
					m_bSel[position] = isChecked;
				}
			});
            return view;
		}
		
		private class ViewHolder {
	        public CheckBox ckSel;
	        public TextView text;
	    }
		
	}
	
	
	/**
	 * Runs pcs.getMyclip from iStart on a worker thread and posts what 0 with the file array,
	 * which may be null.
	 */
	private static void getFilelistThread(final Handler h, final String strAccessToken, final int iStart) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				pcsErr pcserr = new pcsErr(-1,"start");
				cmsUtils.baiduFileStruct[] strFiles = pcs.getMyclip(strAccessToken, iStart,pcserr);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = strFiles;
				h.sendMessage(msg);
			}
		}).start();
	}
	
	
	/**
	 * Clip browser in a popup as wide as the screen minus 200 pixels and as tall as the screen.
	 * Pull-to-refresh reloads from index 0; loading more is off. Thumbnails come from pcs
	 * thumbnail URLs. Clicking an item launches another installed app by package name or shows an
	 * install tip.
	 */
	public static void showMyclip(final Context c, final String strAccessToken, final Point iScrSize){
		final TextView tvTip = new TextView(c);
		tvTip.setTextSize(20);
		tvTip.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tvTip.setGravity(Gravity.CENTER);
		tvTip.setTextColor(Color.YELLOW);
		tvTip.setText(cmsUtils.getRes(c, "tip_conning_baidu", "string"));
		final XListView lstMyclip = new XListView(c);

		lstMyclip.setPullRefreshEnable(true);
		// 禁止底部加载更多
		lstMyclip.setPullLoadEnable(false);
		lstMyclip.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final Handler h = new Handler(){
			
			public void handleMessage(Message msg){
				if(lstMyclip == null) return;
				lstMyclip.stopRefresh();
		        lstMyclip.stopLoadMore();
		        lstMyclip.setRefreshTime("刚刚");
		        cmsUtils.baiduFileStruct[] strFiles = (cmsUtils.baiduFileStruct[])msg.obj;
				// Null keeps the old list and turns the tip into the empty-list message, leaving
				// it visible.
				if(strFiles != null){
					tvTip.setVisibility(View.GONE);
					int iCount = strFiles.length;
					String[] strMenu = new String[iCount];
					String[] strMenuTip = new String[iCount];
					String[] strMenuImg = new String[iCount];
					for (int i=0; i<iCount; i++) {
						strMenu[i] = strFiles[i].strName;
						strMenuTip[i] = strFiles[i].strCtime + "  " + strFiles[i].strSize;
						strMenuImg[i] = pcs.getPcsThumbnailUrl(strAccessToken, strFiles[i].strName);
					}
					ItemAdapter itemAdapter = new ItemAdapter(c, strMenu, strMenuTip, strMenuImg);
					lstMyclip.setAdapter(itemAdapter);
				}else{
					tvTip.setText(cmsUtils.getRes(c, "myclip_list_null", "string"));
				}
			}
		};
		// 设置监听器
		lstMyclip.setXListViewListener(new XListView.IXListViewListener() {
		
			public void onRefresh() {
				// Each refresh starts again from the first file.
				getFilelistThread(h, strAccessToken,0);
			}

			public void onLoadMore() {

			}
		});


		lstMyclip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String packageNmae = "com.baidu.netdisk";
			     PackageManager pm = c.getPackageManager();
			     Intent intent = pm.getLaunchIntentForPackage(packageNmae);
			     if (intent != null) {
			    	 c.startActivity(intent);
			     } else
			    	 Toast.makeText(c, c.getResources().getString(cmsUtils.getRes(c, "tip_install_baiduyun", "string")),
								Toast.LENGTH_SHORT).show();
			}
		});
		
		LayoutInflater factory = LayoutInflater.from(c);
		View textEntryView = factory.inflate(cmsUtils.getRes(c, "cms_nor_win", "layout"), null);
		final LinearLayout layout_main = (LinearLayout)textEntryView.findViewById(cmsUtils.getRes(c, "layout_main_win", "id"));
		layout_main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout_main.addView(tvTip);
		layout_main.addView(lstMyclip);
		PopupWindow mPopupWindow = new PopupWindow(textEntryView, iScrSize.x-200, iScrSize.y);
		mPopupWindow.setContentView(textEntryView);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(c.getResources().getDrawable(cmsUtils.getRes(c, "rounded_corners_pop_dark", "drawable")));
		mPopupWindow.setOnDismissListener(null);
		mPopupWindow.showAtLocation(textEntryView, Gravity.CENTER, 0, 0);
		
		getFilelistThread(h, strAccessToken, 0);
	}
	/**
	 * Clip rows: name, "time size" tip and a thumbnail loaded through ImageLoader.
	 */
	static class ItemAdapter extends BaseAdapter {
		Context m_context;
		String[] m_strMenu;
		String[] m_strMenuTip;
		String[] m_strUrl;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
	    DisplayImageOptions options;
	    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	    public ItemAdapter(Context c, String[] strMenu, String[] strMenuTip, String[] strUrl) {
			m_context = c;
			m_strMenu = strMenu;
			m_strMenuTip = strMenuTip;
			m_strUrl = strUrl;
			// The stub drawable is shown while loading, for an empty URL and on failure; images
			// are cached on disk only and drawn with rounded corners of radius 10.
			options = new DisplayImageOptions.Builder()
					.showStubImage(cmsUtils.getRes(m_context, "ic_stub_dark", "drawable"))
					.showImageForEmptyUri(cmsUtils.getRes(m_context, "ic_stub_dark", "drawable"))
					.showImageOnFail(cmsUtils.getRes(m_context, "ic_stub_dark", "drawable"))
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(10))
					.build();
		}
		@Override
		public int getCount() {
				return m_strMenu == null ? 0 : m_strMenu.length;
		}


		@Override
		public Object getItem(int position) {
			return position;
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(cmsUtils.getRes(m_context, "item_list_image", "layout"), parent, false);

                holder = new ViewHolder();
                holder.text = (TextView)view.findViewById(cmsUtils.getRes(m_context,"text", "id"));
                holder.text.setTextColor(Color.YELLOW);
                holder.textTip = (TextView)view.findViewById(cmsUtils.getRes(m_context,"text_tip", "id"));
                holder.image = (ImageView)view.findViewById(cmsUtils.getRes(m_context, "image", "id"));
                holder.button = (Button)view.findViewById(cmsUtils.getRes(m_context,"btn_menu", "id"));
                holder.button.setBackgroundResource(cmsUtils.getRes(m_context,"title_share", "drawable"));
                // The menu button is hidden; addListener still gives it an empty click handler.
                holder.button.setVisibility(View.GONE);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }
            String strTitle = m_strMenu[position];
			String strTip = m_strMenuTip[position];

            holder.text.setText(strTitle);
            holder.textTip.setText(strTip);
            if(holder.textTip.getVisibility() != View.VISIBLE){
            	holder.textTip.setVisibility(View.VISIBLE);
            }
            
            // The listener fades an image in only the first time its URL is shown.
            imageLoader.displayImage(m_strUrl[position], holder.image, options, animateFirstListener);
            addListener(view);
            return view;
		}
		public void addListener(View convertView){
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
		}
		private class ViewHolder {
	        public ImageView image;
	        public Button button;
	        public TextView text;
	        public TextView textTip;
	    }
		
	}
	/**
	 * Fades each image in over 500 ms the first time its URI finishes loading. The list is static,
	 * so an image fades only once for all adapters, and it is a synchronized list.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
}
