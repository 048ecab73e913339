/*
 * Long-running service for the app's XMPP side. On create it builds the notice, chat and
 * associated-message handlers, attaches a packet listener and a connection listener to
 * ConnectionManager, and watches network and screen changes. Each time the connection is
 * authorized, it drops the receivers bound to the old connection and registers fresh ones on the
 * new one. It then adds an avatar listener and asks for the tree and an online presence. Bound
 * clients get an IXmppFacade for the notice manager and avatar publishing, and onDestroy removes
 * the hooks and disconnects.
 */
package com.obtelor.android.project.readKids;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.lzdevstructrue.utilhttp.HttpProgressCallBack;
import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.readKids.model.avatar.AvatarShowAdapter;
import com.obtelor.android.project.readKids.model.chatLogic.ChatsManager;
import com.obtelor.android.project.readKids.model.chatLogic.MsgNewExtention;
import com.obtelor.android.project.readKids.model.chatLogic.MsgServiceBCReceiver;
import com.obtelor.android.project.readKids.model.chatLogic.MsgUIBCReceiver;
import com.obtelor.android.project.readKids.model.noticeLogic.INoticeManager;
import com.obtelor.android.project.readKids.model.noticeLogic.NoticeManager;
import com.obtelor.android.project.readKids.model.group.GroupServiceBC;
import com.obtelor.android.project.readKids.model.tree.TreeServiceBC;
import com.obtelor.android.project.readKids.model.trends.NewWebAppServiceBCReceiver;
import com.obtelor.android.project.readKids.model.trends.TrendsServiceBCReceiver;
import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;
import com.obtelor.android.project.readKids.service.associatedMessage.AssociatedMsgExtension;
import com.obtelor.android.project.readKids.service.associatedMessage.AssociatedMsgHandler;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.fragment.LinkedManFragment;
import com.obtelor.android.project.readKids.utils.NetTool;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

import java.util.Iterator;

/**
 * 后台XMPP服务：注册服务端各广播接收器和收消息处理，发通知，绑定时提供IXmppFacade
 */
public class BeemService extends Service {
	/** 登录成功过（掉线后据此重连） */
	public static boolean hasBeemLoginSuccessed;
	public static boolean isFromLogin;

	private NotificationManager mNotificationManager;
	private NoticeManager mNoticeManager;
	private ChatsManager mChatsManager;
	private AssociatedMsgHandler mAssociatedMsgHandler;
	private TrendsServiceBCReceiver mTrendsReceiver;
	private NewWebAppServiceBCReceiver mWebAppReceiver;
	/** 依赖连接的接收器，每次登录成功后按新连接重建 */
	private MsgServiceBCReceiver mMsgReceiver;
	private MsgServiceBCReceiver mMsgNotifyReceiver;
	private TreeServiceBC mTreeReceiver;
	private GroupServiceBC mGroupReceiver;

	/**
	 * Each message goes to at most one handler. An associated-message extension takes priority.
	 * Otherwise the notice manager tries first, and chats get the message only if the notice
	 * manager declines it and the message carries the new-message extension.
	 */
	private final PacketListener mPacketListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			// The cast is outside the try, so this listener must receive only Message packets.
			Message message = (Message) packet;
			try {
				if (message.getExtension(AssociatedMsgExtension.ELEMENT, AssociatedMsgExtension.NAMESPACE) != null) {
					mAssociatedMsgHandler.packetHandler(message);
				} else if (!mNoticeManager.packetHandler(message)
						&& message.getExtension(MsgNewExtention.ELEMENT, MsgNewExtention.NAMESPACE) != null) {
					mChatsManager.packetHandler(message);
				}
			} catch (Exception e) {
				// Any handler exception is logged and the packet is dropped.
				LZL.e(e);
			}
		}
	};

	/** 联系人发布了新头像（出席信息带头像hash）：下载其缩略图，清掉旧图的缓存 */
	private final PacketListener mAvatarListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			// Taking the bare address drops the resource, so the avatar is keyed by account rather
			// than by device.
			final String jid = StringUtils.parseBareAddress(packet.getFrom());
			AvatarShowAdapter.getinstance().downLoadAvatarThumb(jid, new HttpProgressCallBack() {
				@Override
				public void onLoading(int progress) {
				}

				@Override
				public void onComplete(Exception e, String path) {
					// The old cache is cleared only after a successful download, so a failed
					// download keeps the previous picture.
					if (e == null) {
						AvatarShowAdapter.getinstance().deleteCache(jid);
					}
				}
			});
		}
	};

	private final ConnectionManager.ConnectionListener mConnectionListener = new ConnectionManager.ConnectionListener() {
		@Override
		public void onAuthorized() {
			XMPPConnection connection = ConnectionManager.getInstance().getConnection();
			// Receivers bound to the earlier connection are removed first, so a reconnect does not
			// leave two sets registered.
			unregisterConnectionReceivers();
			mMsgReceiver = new MsgServiceBCReceiver(BeemService.this, connection);
			IntentFilter all = mMsgReceiver.createIntentFilter(), filter = new IntentFilter();
			// Copies every action except the notification action, so that action reaches only
			// mMsgNotifyReceiver; both filters keep the original priority.
			for (Iterator<String> it = all.actionsIterator(); it.hasNext();) {
				String action = it.next();
				if (!MsgUIBCReceiver.AC_MSG_RCV_NOTIFICATION.equals(action))
					filter.addAction(action);
			}
			filter.setPriority(all.getPriority());
			registerReceiver(mMsgReceiver, filter);
			// 新消息的系统通知是 onReceive 里发出的有序广播，交给另一个实例，免得同一接收者还没处理完又收到
			mMsgNotifyReceiver = new MsgServiceBCReceiver(BeemService.this, connection);
			IntentFilter notify = new IntentFilter(MsgUIBCReceiver.AC_MSG_RCV_NOTIFICATION);
			notify.setPriority(all.getPriority());
			registerReceiver(mMsgNotifyReceiver, notify);
			mTreeReceiver = new TreeServiceBC(connection);
			registerReceiver(mTreeReceiver, mTreeReceiver.createFilter());
			mGroupReceiver = new GroupServiceBC(connection);
			registerReceiver(mGroupReceiver, mGroupReceiver.createIntentFilter());
			// 动态的分页游标按登录账号存放，所以登录后才建
			mTrendsReceiver = new TrendsServiceBCReceiver();
			registerReceiver(mTrendsReceiver, mTrendsReceiver.createIntentFilter());
			mWebAppReceiver = new NewWebAppServiceBCReceiver();
			registerReceiver(mWebAppReceiver, mWebAppReceiver.createIntentFilter());
			// Only presences that carry a vcard-temp:x:update element reach the avatar listener,
			// and the listener is added to each new connection.
			connection.addPacketListener(mAvatarListener, new PacketExtensionFilter("x", "vcard-temp:x:update"));
			// These are sent after the receivers above are registered, so TreeServiceBC's receiver
			// is in place to handle them.
			sendBroadcast(new Intent(TreeServiceBC.AC_GET_TREE_BYIQ));
			sendBroadcast(new Intent(TreeServiceBC.AC_SEND_ONLINE_PRESENCE));
		}
	};

	private final BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent it = new Intent(LinkedManFragment.AC_NET_CHANGED);
			// Forwards only a connected or not-connected boolean, checked when the broadcast
			// arrives.
			it.putExtra(LinkedManFragment.AC_NET_PARAMS_KEY, NetTool.isConnected(context));
			sendBroadcast(it);
		}
	};

	/** 开了自动离开（use_auto_away）时：屏幕关了出席状态为离开，带离开留言（auto_away_msg）；屏幕开了恢复在线 */
	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			XMPPConnection connection = ConnectionManager.getInstance().getConnection();
			// Auto-away defaults to on. Without an authenticated connection, nothing is sent.
			if (!sp.getBoolean("use_auto_away", true) || connection == null || !connection.isAuthenticated()) {
				return;
			}
			// Screen on sends a plain available presence, which clears any away mode and status
			// sent earlier.
			Presence presence = new Presence(Presence.Type.available);
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				presence.setMode(Presence.Mode.away);
				presence.setStatus(sp.getString("auto_away_msg", ""));
			}
			connection.sendPacket(presence);
		}
	};

	private final IXmppFacade.Stub mBinder = new IXmppFacade.Stub() {
		@Override
		public INoticeManager getNoticeManager() {
			return mNoticeManager;
		}

		/**
		 * 发布头像hash：0 用IQ（等服务器应答），1 用出席信息
		 */
		@Override
		public boolean publishAvatar(int iqOrPresenceFlag, final String jid, final String hash) {
			XMPPConnection connection = ConnectionManager.getInstance().getConnection();
			if (connection == null || !connection.isAuthenticated()) {
				// No authenticated connection means nothing is published and both paths report
				// false.
				return false;
			}
			// Flag 1 sends the hash in a presence, records it locally at once and returns true
			// without waiting for a reply; any other value takes the IQ path.
			if (iqOrPresenceFlag == 1) {
				Presence presence = new Presence(Presence.Type.available);
				DefaultPacketExtension x = new DefaultPacketExtension("x", "vcard-temp:x:update");
				x.setValue("photo", hash);
				presence.addExtension(x);
				connection.sendPacket(presence);
				SharePreferenceParamsManager.getInstance().setLocalAvatarHash(hash);
				return true;
			}
			IQ iq = new IQ() {
				@Override
				public String getChildElementXML() {
					return "<query xmlns=\"zhg:xmpp:avatar\"><jid>" + StringUtils.escapeForXML(jid) + "</jid><hash>"
							+ StringUtils.escapeForXML(hash) + "</hash></query>";
				}
			};
			iq.setType(IQ.Type.SET);
			iq.setTo(connection.getServiceName());
			// The collector is created before sending, so a fast reply cannot slip past it.
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
			connection.sendPacket(iq);
			// Blocks the calling binder thread for up to the Smack reply timeout. A timeout (null)
			// and an error-type reply both give false.
			IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			// Cancelled after either outcome, so the collector stops queuing packets.
			collector.cancel();
			return result != null && result.getType() == IQ.Type.RESULT;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNoticeManager = new NoticeManager(this);
		mChatsManager = new ChatsManager(this);
		mAssociatedMsgHandler = new AssociatedMsgHandler(this);
		// The network and screen receivers stay registered for the whole life of the service,
		// unlike the receivers bound to a connection.
		registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screen.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenReceiver, screen);
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		connectionManager.setPacketListener(mPacketListener);
		connectionManager.addListener(mConnectionListener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		// The connection listener is removed before disconnecting, so the shutdown does not
		// trigger another round of receiver registration.
		connectionManager.removeListener(mConnectionListener);
		connectionManager.setPacketListener(null);
		connectionManager.disconnectWithNoMessage();
		unregisterConnectionReceivers();
		unregisterReceiver(mNetReceiver);
		unregisterReceiver(mScreenReceiver);
	}

	private void unregisterConnectionReceivers() {
		// mMsgReceiver alone marks whether the connection-bound set is registered, because
		// onAuthorized creates all six together. Clearing it makes a second call do nothing.
		if (mMsgReceiver != null) {
			unregisterReceiver(mMsgReceiver);
			unregisterReceiver(mMsgNotifyReceiver);
			unregisterReceiver(mTreeReceiver);
			unregisterReceiver(mGroupReceiver);
			unregisterReceiver(mTrendsReceiver);
			unregisterReceiver(mWebAppReceiver);
			mMsgReceiver = null;
		}
	}

	/**
	 * 发通知，按设置加振动（notification_vibrate）和提示音（notification_sound，未选为静音）
	 */
	public void sendNotification(int id, Notification notification) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (sp.getBoolean("notification_vibrate", true)) {
			// Vibration is on unless the setting turns it off.
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		String sound = sp.getString("notification_sound", "");
		// An empty sound choice leaves notification.sound as the caller set it.
		if (!TextUtils.isEmpty(sound)) {
			notification.sound = Uri.parse(sound);
		}
		// Auto-cancel removes the notification when it is tapped. Posting again with the same id
		// replaces the earlier one.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(id, notification);
	}
}
