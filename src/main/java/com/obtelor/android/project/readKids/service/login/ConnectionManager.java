/*
 * Runs login and the XMPP session on one background thread and reports each step to listeners on
 * the main thread. connect runs login: it asks the web interface to check the account, saves the
 * server settings it returns, may stop to report an update, then opens a connection, authenticates
 * it and publishes it in connection. cancel only raises a flag, which login checks between steps.
 * reconnect retries on the same executor every five seconds. Each disconnect runs on its own
 * short-lived thread so it cannot hold up the executor.
 */
package com.obtelor.android.project.readKids.service.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.lzdevstructrue.utilhttp.HttpUtils;
import com.android.lzdevstructrue.utillog.LZL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.data.bean.AssociateAccountJsonBean;
import com.obtelor.android.project.readKids.data.bean.AssociateAccountJsonList;
import com.obtelor.android.project.readKids.data.bean.BaseJsonData;
import com.obtelor.android.project.readKids.data.bean.CheckAccountGetJIDData;
import com.obtelor.android.project.readKids.data.facade.AssociateAccounDatatFacade;
import com.obtelor.android.project.readKids.model.chatLogic.MsgNewExtention;
import com.obtelor.android.project.readKids.model.noticeLogic.MsgNoticeExtentionOfficeOld;
import com.obtelor.android.project.readKids.model.tree.IQTree;
import com.obtelor.android.project.readKids.service.MessageReqExtention;
import com.obtelor.android.project.readKids.service.associatedMessage.AssociatedMsgExtension;
import com.obtelor.android.project.readKids.ui.BaitaiBaseActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 登录与XMPP连接：先向web接口查账号的服务器配置，再连接、登录；掉线后重连。
 * 连接工作在后台线程，监听器在主线程回调
 */
public class ConnectionManager {
	/**
	 * Event codes for post; CLOSED, like any unknown code, reaches onClosed through the default
	 * branch.
	 */
	private static final int PRE_CONNECT = 0, CONNECTED = 1, AUTHORIZED = 2, ERROR = 3, CANCELLED = 4, DISCONNECT = 5,
			UPDATE = 6, CLOSED = 7;

	private static ConnectionManager instance;

	/**
	 * Copy-on-write lets post iterate on the main thread while other threads add or remove
	 * listeners.
	 */
	private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread runs login and reconnect tasks one after another, so attempts never overlap.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Written on the executor and read from the main thread, hence volatile.
	 */
	private volatile XMPPConnection connection;
	private volatile boolean cancelled;
	private volatile boolean isContinue;
	private volatile boolean reconnecting;
	private PacketListener packetListener;

	/**
	 * Parsers for the custom message extensions and the IQTree IQ are registered once, when the
	 * singleton is created, before any connection is made.
	 */
	private ConnectionManager() {
		ProviderManager pm = ProviderManager.getInstance();
		pm.addExtensionProvider(MsgNewExtention.ELEMENT, MsgNewExtention.NAMESPACE, new MsgNewExtention.Provider());
		pm.addExtensionProvider(MessageReqExtention.ELEMENT, MessageReqExtention.NAMESPACE, new MessageReqExtention.Provider());
		pm.addExtensionProvider(AssociatedMsgExtension.ELEMENT, AssociatedMsgExtension.NAMESPACE, new AssociatedMsgExtension.Provider());
		pm.addExtensionProvider(MsgNoticeExtentionOfficeOld.ELEMENT, MsgNoticeExtentionOfficeOld.NAMESPACE, new MsgNoticeExtentionOfficeOld.Provider());
		pm.addIQProvider(IQTree.ELEMENT, IQTree.NAMESPACE, new IQTree.Provider());
	}

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public void addListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	/** 收到的消息交给它（每个新连接在登录前加上） */
	public void setPacketListener(PacketListener packetListener) {
		this.packetListener = packetListener;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public boolean isConnected() {
		// A local copy keeps a concurrent disconnect that nulls the field from breaking things
		// between the check and the call.
		XMPPConnection c = connection;
		return c != null && c.isAuthenticated();
	}

	/** true：服务器提示有更新时也继续登录 */
	public void setIsContinue(boolean isContinue) {
		this.isContinue = isContinue;
	}

	public void connect() {
		// Clears an earlier cancel so the new attempt can run.
		cancelled = false;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				login();
			}
		});
	}

	public void cancel() {
		// The worker is not interrupted; at its next check login stops and closes what it opened,
		// with no further events. The flag is not checked before the HTTP request.
		cancelled = true;
		post(CANCELLED, null);
	}

	public void disconnect() {
		disconnectWithNoMessage();
		post(DISCONNECT, null);
	}

	public void disconnectWithNoMessage() {
		// The field is cleared before closing, so the closed-on-error listener, which compares
		// against it, posts no CLOSED for this deliberate close.
		final XMPPConnection c = connection;
		connection = null;
		BeemApplication.getContext().setConnected(false);
		close(c);
	}

	/** 掉线重连，失败后每5秒再试，直到连上或已退出登录 */
	public void reconnect() {
		// While a retry loop runs, further calls do nothing; only the loop clears the flag.
		if (reconnecting) {
			return;
		}
		reconnecting = true;
		sendReconnectBC(BaitaiBaseActivity.ReconnectListener.reconnect_begin);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The loop ends without connecting if no login has yet succeeded or a connection
				// is already authenticated, for example after a manual login.
				if (!BeemService.hasBeemLoginSuccessed || isConnected()) {
					reconnecting = false;
					sendReconnectBC(BaitaiBaseActivity.ReconnectListener.reconnect_finish);
					return;
				}
				XMPPConnection c = newConnection();
				try {
					c.connect();
					authorize(c);
					reconnecting = false;
					sendReconnectBC(BaitaiBaseActivity.ReconnectListener.reconnect_finish);
					post(AUTHORIZED, null);
				} catch (Exception e) {
					LZL.e(e);
					close(c);
					// Reschedules this same runnable. reconnecting stays true, so other reconnect
					// calls are ignored until a try succeeds or the check above ends the loop.
					executor.schedule(this, 5, TimeUnit.SECONDS);
				}
			}
		});
	}

	private void login() {
		// Already authenticated: report success without opening a new connection.
		if (isConnected()) {
			post(AUTHORIZED, null);
			return;
		}
		post(PRE_CONNECT, null);
		AccountManager am = AccountManager.getInstance();
		if (TextUtils.isEmpty(am.getLoginName())) {
			// No saved login name: fail with an empty message before any network call.
			post(ERROR, "");
			return;
		}
		// 从关联账户的消息切换时只改了自己的JID：登录名和密码换成那个关联账户的
		if (!TextUtils.isEmpty(am.getSelfJID()) && !TextUtils.isEmpty(am.getLoginJID()) && !am.getSelfJID().equals(am.getLoginJID())) {
			useAssociateAccount(am);
		}
		SharePreferenceParamsManager spm = SharePreferenceParamsManager.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", am.getLoginName());
		params.put("pwd", am.getLoginPWD());
		// Blocking HTTP call on the executor thread; the reply is parsed as JSON with a status, a
		// message and the server settings.
		String json = HttpUtils.getInstance().syncPost(spm.getWeburl() + "bytalkLoginAction!checkAccountGetJID", params);
		LZL.i("checkAccountGetJID: %s", json);
		XMPPConnection c = null;
		try {
			BaseJsonData<CheckAccountGetJIDData> data = new Gson().fromJson(json,
					new TypeToken<BaseJsonData<CheckAccountGetJIDData>>() {}.getType());
			// Checked after the slow request, so a cancel during it leads to no more events.
			if (cancelled) {
				return;
			}
			// Status must be the text true, in any case. Otherwise onError gets the server's
			// message, or an empty string when the body parsed to null.
			if (data == null || !"true".equalsIgnoreCase(data.getStatus())) {
				post(ERROR, data == null ? "" : data.getMessage());
				return;
			}
			spm.saveServerConfig(data.getResultData());
			// Flags 1 and 2 both pause login; any other value, null included, carries on.
			String updateFlag = spm.getUpdateFlag();
			if (("1".equals(updateFlag) || "2".equals(updateFlag)) && !isContinue) {
				// 用户选“暂不更新”后再次connect时继续登录
				isContinue = true;
				post(UPDATE, null);
				return;
			}
			c = newConnection();
			c.connect();
			// Cancelled during connect: close quietly with no event.
			if (cancelled) {
				close(c);
				return;
			}
			post(CONNECTED, null);
			authorize(c);
			// Cancelled during login: the connection is already published, so
			// disconnectWithNoMessage both clears the field and closes it.
			if (cancelled) {
				disconnectWithNoMessage();
				return;
			}
			post(AUTHORIZED, null);
		} catch (Exception e) {
			LZL.e(e);
			// c is still null if the failure came before newConnection; close ignores null.
			close(c);
			// A cancelled attempt ends silently, since cancel already posted CANCELLED.
			if (!cancelled) {
				post(ERROR, "");
			}
		}
	}

	/** 在登录名所属账户关联的账户和群组里找自己的JID，取它的登录名和密码 */
	private void useAssociateAccount(AccountManager am) {
		// Compared by local part only, e.g. kid01 from kid01@host.
		String self = StringUtils.parseName(am.getSelfJID());
		// Associated accounts are searched before groups; the first match returns, so the group
		// list is fetched only when no account matches.
		for (boolean isGroup : new boolean[] { false, true }) {
			try {
				BaseJsonData<AssociateAccountJsonList> data = new AssociateAccounDatatFacade().getAssociateAccounts(
						StringUtils.parseName(am.getLoginJID()), isGroup);
				for (AssociateAccountJsonBean a : data.getResultData().getAccountList()) {
					if (self.equals(a.getJid())) {
						am.setLoginName(a.getLoginname());
						am.setLoginPWD(a.getLoginpwd());
						return;
					}
				}
			} catch (Exception e) {
				// A failed lookup for one list is logged and the next list is tried; with no match
				// the saved login name and password stay as they were.
				LZL.e(e);
			}
		}
	}

	private XMPPConnection newConnection() {
		SharePreferenceParamsManager spm = SharePreferenceParamsManager.getInstance();
		// Host, port and domain come from the settings login saved. parseInt throws on a
		// non-numeric port, and the callers' catch blocks handle that.
		ConnectionConfiguration config = new ConnectionConfiguration(spm.getTigarseServer(),
				Integer.parseInt(spm.getServerPort()), spm.getServiceDomain());
		// 服务器提供TLS就先升级再发登录名和密码
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		// Smack's automatic reconnection and roster loading at login are turned off.
		config.setReconnectionAllowed(false);
		config.setRosterLoadedAtLogin(false);
		// 在线状态由TreeServiceBC发送
		config.setSendPresence(false);
		XMPPConnection c = new XMPPConnection(config);
		// Attached before connect and login, so messages that arrive right after login are not
		// missed; a listener set later reaches only the next new connection.
		if (packetListener != null) {
			c.addPacketListener(packetListener, new PacketTypeFilter(Message.class));
		}
		return c;
	}

	private void authorize(final XMPPConnection c) throws XMPPException {
		AccountManager am = AccountManager.getInstance();
		// Throws XMPPException on a failed login; nothing below runs, so the connection is neither
		// published nor marked connected.
		c.login(am.getLoginName(), am.getLoginPWD());
		c.addConnectionListener(new MyConnectionListener());
		// Only an error close of the current connection posts CLOSED; a connection that was
		// replaced or cleared stays quiet.
		c.addConnectionListener(new org.jivesoftware.smack.ConnectionListener() {
			@Override
			public void connectionClosed() {
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				if (c == connection) {
					post(CLOSED, null);
				}
			}

			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void reconnectionFailed(Exception e) {
			}

			@Override
			public void reconnectionSuccessful() {
			}
		});
		// Published only after login succeeds, so until this line getConnection returns the older
		// value or null.
		connection = c;
		// The bare address drops the resource, e.g. kid01@host/res becomes kid01@host. Making the
		// login JID equal to it skips the associated-account switch in login until the self JID is
		// changed again.
		am.setSelfJID(StringUtils.parseBareAddress(c.getUser()));
		am.setLoginJID(am.getSelfJID());
		am.addLoginCount();
		BeemApplication.getContext().setConnected(true);
		BeemService.hasBeemLoginSuccessed = true;
	}

	/**
	 * 在自己的线程里断开：Smack 3.2.1 的写线程偶尔错过关闭通知，disconnect() 会一直等到服务器断开，
	 * 不能占住登录用的线程
	 */
	private void close(final XMPPConnection c) {
		// Nothing to do for null or for a connection that is already disconnected.
		if (c == null || !c.isConnected()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					c.disconnect();
				} catch (Exception e) {
					LZL.e(e);
				}
			}
		}, "xmpp-close").start();
	}

	private void sendReconnectBC(int value) {
		Intent intent = new Intent(BaitaiBaseActivity.RECONNECTlISTENER_BC);
		intent.putExtra(BaitaiBaseActivity.ReconnectListener.RECONNECTlISTENER_PARAMSKEY, value);
		BeemApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * Every event is posted to the main looper, so listeners get events in the order they were
	 * posted.
	 */
	private void post(final int event, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (ConnectionListener l : listeners) {
					switch (event) {
					case PRE_CONNECT: l.onPreConnect(); break;
					case CONNECTED: l.onConnected(); break;
					case AUTHORIZED: l.onAuthorized(); break;
					case ERROR: l.onError(message); break;
					case CANCELLED: l.onCancelled(); break;
					case DISCONNECT: l.onDisconnect(); break;
					case UPDATE: l.onUpdate(); break;
					default: l.onClosed(); break;
					}
				}
			}
		});
	}

	/**
	 * 连接状态回调，均在主线程
	 */
	public abstract static class ConnectionListener {
		/**
		 * Every callback has an empty body, so a listener overrides only what it needs;
		 * onPreConnect fires before the account check.
		 */
		public void onPreConnect() {
		}

		/** 已连上服务器，正在验证 */
		public void onConnected() {
		}

		public void onAuthorized() {
		}

		public void onError(String errorMessage) {
		}

		public void onCancelled() {
		}

		public void onDisconnect() {
		}

		/** 服务器提示有新版本 */
		public void onUpdate() {
		}

		/** 连接异常断开 */
		public void onClosed() {
		}
	}
}
