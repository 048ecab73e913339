/*
 * Static helpers shared by the service tests. server() starts the in-process server and stores its
 * web URL in the app's settings. login() builds BeemService, stores the credentials, registers an
 * Events listener, calls connect() and waits for the first callback. waitFor() is the polling loop
 * that login() and receive() build on; it runs the main looper between checks. client() opens a
 * second user's plain Smack connection. reset() disconnects the app and nulls the singletons'
 * static instance fields by reflection, so tests call it in both setUp and tearDown.
 */
package com.obtelor.android.project.readKids.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.model.chatLogic.SendMessageQueue;
import com.obtelor.android.project.readKids.service.location.MyLocationManager;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.ConnectionManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.utils.ViewUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 服务端测试共用：进程内的替代服务器、启动BeemService登录、等后台线程、另一用户的Smack客户端、复位单例 */
public class ServiceTestHelper {
	public static final String PWD = "123456";
	/** login() 起的服务 */
	public static BeemService service;

	/** 记下ConnectionManager的回调：authorized、error:消息 */
	public static class Events extends ConnectionManager.ConnectionListener {
		public final List<String> list = new CopyOnWriteArrayList<String>();

		@Override
		public void onAuthorized() {
			list.add("authorized");
		}

		@Override
		public void onError(String errorMessage) {
			list.add("error:" + errorMessage);
		}
	}

	/** 进程内的替代服务器；别的进程可能占着默认端口，所以用空闲端口，App经设置里的web地址找到它 */
	public static ReplacementServer server() {
		// Both ports are set to 0 only while the server starts, and finally clears them even if
		// start fails, so no other code sees them.
		System.setProperty("stub.http.port", "0");
		System.setProperty("stub.xmpp.port", "0");
		try {
			ReplacementServer s = ReplacementServer.start();
			SharePreferenceParamsManager.getInstance().setWeburl(s.webUrl());
			return s;
		} finally {
			System.clearProperty("stub.http.port");
			System.clearProperty("stub.xmpp.port");
		}
	}

	/** 像LoginActivity/LoginAnim那样：存账号密码，起服务，connect()，等到有结果 */
	public static Events login(String account, String pwd) {
		server();
		// The service is built with create() only, and the reference is kept in service for
		// bindable().
		service = Robolectric.buildService(BeemService.class).create().get();
		AccountManager.getInstance().setLoginName(account);
		AccountManager.getInstance().setLoginPWD(pwd);
		// The listener is added before connect() so no callback is missed. The wait ends on the
		// first entry, authorized or error, and the caller checks which one it was.
		final Events events = new Events();
		ConnectionManager.getInstance().addListener(events);
		ConnectionManager.getInstance().connect();
		waitFor("login result", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !events.list.isEmpty();
			}
		});
		return events;
	}

	/** 让界面的 bindService 拿到 login() 起的服务（Robolectric 默认给 null） */
	public static void bindable() {
		// login() must run first, since service is null until then; the binder from onBind(null)
		// is what bindService receives.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BeemService.class), service.onBind(null));
	}

	/** 一边跑主线程队列一边等网络线程，最多15秒 */
	public static void waitFor(String what, BooleanSupplier done) {
		// Each round runs the main looper's pending tasks and then checks done, polling every 50
		// ms, so about 300 checks fit into 15 seconds. On timeout the assert fails naming what was
		// awaited.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** 已发出的这种广播。App的后台线程可能正在发广播：抄一份（Robolectric的表是同步表，抄时锁着它）再看，不直接遍历 */
	public static List<Intent> broadcasts(String action) {
		List<Intent> l = new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
		// Filtering works on the copy, so Robolectric's own list is untouched.
		l.removeIf(it -> !action.equals(it.getAction()));
		return l;
	}

	/** 等 c 收到满足 p 的消息，别的（如早先存下的离线消息）跳过，最多15秒 */
	public static Message receive(String what, PacketCollector c, Predicate<Message> p) {
		Message[] got = new Message[1];
		waitFor(what, () -> {
			// Polls packets until one matches. Those that fail p are taken off the collector and
			// dropped, while packets after the match stay queued.
			for (Packet m; got[0] == null && (m = c.pollResult()) != null;)
				if (p.test((Message) m))
					got[0] = (Message) m;
			return got[0] != null;
		});
		return got[0];
	}

	/** 另一个用户：普通Smack客户端，登录即上线 */
	public static XMPPConnection client(String account) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server().xmpp.port, server().seed.domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		config.setRosterLoadedAtLogin(false);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		c.login(account, PWD);
		return c;
	}

	/** 断开App的连接（同步，免得下个测试同账号登录时旧连接收到conflict），清掉跨测试的单例和静态标志 */
	public static void reset() throws Exception {
		// ConnectionManager may not exist yet, hence the null checks before any disconnect.
		ConnectionManager cm = (ConnectionManager) instance(ConnectionManager.class).get(null);
		XMPPConnection c = cm == null ? null : cm.getConnection();
		if (c != null && c.isConnected()) {
			disconnect(c);
		}
		instance(ConnectionManager.class).set(null, null);
		instance(AccountManager.class).set(null, null);
		instance(SendMessageQueue.class).set(null, null);
		instance(SharePreferenceParamsManager.class).set(null, null);
		instance(MyLocationManager.class).set(null, null);
		GreenDaoHelper.destory();
		// Static login flags on BeemService outlive a test, so they are set back to false here.
		BeemService.hasBeemLoginSuccessed = false;
		BeemService.isFromLogin = false;
		// 防连点记的是上次点击的uptime，而Robolectric每个测试把时钟拨回开头：不复位，下个测试的第一下点击被当成连点
		Field click = ViewUtils.class.getDeclaredField("lastClickTime");
		click.setAccessible(true);
		click.setLong(null, -1000);
	}

	/**
	 * 断开连接并等它关完。Smack 3.2.1 的写线程可能错过关闭通知而不发 &lt;/stream:stream&gt;，
	 * 读线程就一直占着锁，disconnect() 等不完：这时由服务器断开
	 */
	public static void disconnect(XMPPConnection c) throws InterruptedException {
		// The user is read first so the server can drop that session if needed. The disconnect
		// runs on its own thread so the test waits at most 2 seconds before the server closes the
		// connection, then waits for the thread without a limit.
		String user = c.getUser();
		Thread t = new Thread(c::disconnect);
		t.start();
		t.join(2000);
		if (t.isAlive()) {
			ReplacementServer.start().xmpp.drop(user);
			t.join();
		}
	}

	/**
	 * Every class passed must declare a static field named instance, or getDeclaredField throws
	 * NoSuchFieldException.
	 */
	private static Field instance(Class<?> cls) throws Exception {
		Field f = cls.getDeclaredField("instance");
		f.setAccessible(true);
		return f;
	}
}
