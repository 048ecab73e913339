// Stand-in for the Baidu channelrtc SDK's command channel (LiveSenderControl). No RTMP here: the other end is
// a plain camera in this process. It reports the connection states, keeps each command's parameter block per
// device id, answers a read (74/x, 72/4) with what the last write (75/x) stored, keeps the alarm-push list (72/5 adds
// a phone, 72/6 removes it) and acknowledges other commands.
package com.baidu.channelrtc.medialivesender;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LiveSenderControl {
	/** 写入时 0xFF 表示该字节不变的子命令 */
	static final String KEEP_FF = ",38,40,43,47,";
	static final Map<String, Map<String, byte[]>> s_devices = new HashMap<String, Map<String, byte[]>>();

	final Map<String, String> m_options = new HashMap<String, String>();
	OnStatusEventListener m_listener;
	boolean m_bConn;

	public void prepare() {
	}

	public void setLogLevel(int level) {
	}

	public void setEventListener(OnStatusEventListener l) {
		m_listener = l;
	}

	public void setOption(String key, String value) {
		m_options.put(key, value);
	}

	public void setAudioParams(int sampleRate, int channels) {
	}

	/** 0 = connected; the states are reported before it returns */
	public int connect(String url) {
		if (url == null || !url.startsWith("rtmp://")) {
			m_listener.onErrorReport(-1);
			return -1;
		}
		m_bConn = true;
		m_listener.onStatusReport(101);
		m_listener.onStatusReport(102);
		return 0;
	}

	public void stop() {
		m_bConn = false;
		m_listener.onStatusReport(105);
	}

	public void close() {
		m_bConn = false;
	}

	public void shutdown() {
		m_bConn = false;
	}

	/** < 0 = not sent; the reply comes to cb on another thread */
	public int sendUserCmd(String name, String userData, final LiveNativeSender.OnCommandResultListener cb) {
		if (!m_bConn) {
			return -1;
		}
		String reply;
		try {
			JSONObject cmd = new JSONObject(userData);
			int main = cmd.getInt("main_cmd"), sub = cmd.getInt("sub_cmd");
			byte[] b = hex(cmd.optString("params"));
			Map<String, byte[]> dev = device(m_options.get("devid"));
			synchronized (dev) {
				if (main == 74 || main == 72 && sub == 4) {
					b = dev.get(main + "/" + sub);
				} else if (main == 75 && sub == 51 && b.length == 8) {
					// 只有表头（保存工作日）：只改工作日，已存的定时任务不动
					byte[] old = dev.get("74/51").clone();
					System.arraycopy(b, 1, old, 1, 7);
					dev.put("74/51", old);
				} else if (main == 75) {
					byte[] old = dev.get("74/" + sub);
					for (int i = 0; old != null && KEEP_FF.contains("," + sub + ",") && i < b.length && i < old.length; i++) {
						if (b[i] == -1) b[i] = old[i];
					}
					dev.put("74/" + sub, b);
				} else if (main == 72 && (sub == 5 || sub == 6)) {
					// 推送列表：去掉这个 IMSI 的条目，72/5 再把 96 字节的新条目加在后面
					byte[] old = dev.get("72/4"), list = new byte[old.length + 96];
					int n = 0;
					for (int i = 4; i + 96 <= old.length; i += 96)
						if (!new String(old, i, 32).trim().equals(new String(b, 0, 32).trim())) System.arraycopy(old, i, list, 4 + 96 * n++, 96);
					if (sub == 5) System.arraycopy(b, 0, list, 4 + 96 * n++, 96);
					ByteBuffer.wrap(list).putInt(0, n);
					dev.put("72/4", Arrays.copyOf(list, 4 + 96 * n));
				}
			}
			if (b == null) {
				reply = "{\"error\":\"unknown command " + main + "/" + sub + "\"}";
			} else {
				StringBuilder sb = new StringBuilder();
				for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
				reply = new JSONObject().put("main_cmd", main).put("sub_cmd", sub).put("param_len", b.length)
						.put("params", sb.toString()).toString();
			}
		} catch (Exception e) {
			reply = "{\"error\":\"" + e + "\"}";
		}
		final String strReply = reply;
		new Thread(new Runnable() {
			public void run() {
				cb.onCommandCallback(0, strReply, "");
			}
		}).start();
		return 0;
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		return b;
	}

	/** A camera's parameter blocks as it leaves the factory; its MAC is its 48-bit id. */
	static synchronized Map<String, byte[]> device(String devid) {
		Map<String, byte[]> dev = s_devices.get(devid);
		if (dev == null) {
			dev = new HashMap<String, byte[]>();
			long natid = 0;
			try {
				natid = Long.parseLong(devid);
			} catch (Exception e) {
			}
			byte[] ver = new byte[128];		// 74/3: 版本 1.05，2015-6-1，127.0.0.1，MAC
			int date = 31 << 26 | 6 << 22 | 1 << 17;
			for (int i = 0; i < 4; i++) {
				ver[32 + i] = (byte) (1050 >> 8 * i);
				ver[36 + i] = (byte) (date >> 8 * i);
			}
			ver[64] = 127;
			ver[67] = 1;
			for (int i = 0; i < 6; i++) ver[68 + i] = (byte) (natid >> 8 * (5 - i));
			dev.put("74/3", ver);
			byte[] codec = new byte[16];		// 码率 400，音频开
			codec[10] = 1;
			codec[11] = (byte) 0x90;
			codec[13] = 1;
			dev.put("74/5", codec);
			byte[] email = new byte[178];		// 端口 25
			email[177] = 25;
			dev.put("74/12", email);
			byte[] motion = new byte[32];		// 灵敏度 1，邮件报警关
			motion[6] = 1;
			motion[27] = 2;
			dev.put("74/16", motion);
			dev.put("74/40", new byte[4]);		// 开机
			dev.put("74/41", new byte[8]);		// 室内，红外自动
			dev.put("74/43", new byte[8]);		// 推送关，指示灯开，画面正常，录像开
			dev.put("74/47", new byte[]{1, 0, 0, 0});	// 有新固件
			byte[] dbg = new byte[72];
			dbg[0] = 0x04;
			dbg[1] = 0x1A;
			dbg[3] = 1;
			dbg[5] = 80;		// 信号强度
			System.arraycopy("CMS-WIFI".getBytes(), 0, dbg, 8, 8);
			dev.put("74/48", dbg);
			dev.put("74/49", new byte[]{0, 0, 0x03, (byte) 0xE8, 0, 0, 0, 0});	// 限速 1000kb
			dev.put("74/51", new byte[]{0, 1, 1, 1, 1, 1, 0, 0});	// 无定时，周一至周五工作日
			dev.put("72/4", new byte[4]);		// 推送列表为空
			s_devices.put(devid, dev);
		}
		return dev;
	}
}
