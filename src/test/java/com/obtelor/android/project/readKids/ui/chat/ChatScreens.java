/*
 * Base class for the chat screen tests. Before each test it resets ServiceTestHelper, logs
 * teacher1 into the app and connects parent1 as a separate client whose collector gathers every
 * Message it receives; after each test it disconnects that client and resets again. Subclasses
 * open screens with start/open, act with click/tap/attach, feed activity results with result/back,
 * inject incoming messages with send, and assert on outgoing ones with receive and on the history
 * list with row/count. UI actions end with idle, so work posted to the main looper has run before
 * the next assertion.
 */
package com.obtelor.android.project.readKids.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.model.MessageModel;
import com.obtelor.android.project.readKids.model.chatLogic.MsgNewExtention;
import com.obtelor.android.project.readKids.model.chatUI.AC_Chat;
import com.obtelor.android.project.readKids.service.*;
import com.obtelor.android.project.readKids.utils.*;

import org.jivesoftware.smack.*;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.*;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** 聊天界面测试的基类：teacher1 登录，parent1 在线；打开页面、别的用户发来的消息、对方收到的消息、聊天记录的行、点按、交回结果 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatScreens {
	static final String SELF = "teacher1@zhg.local", PARENT1 = "parent1@zhg.local", CLASS11 = "class11@conference.zhg.local";
	XMPPConnection other;
	/**
	 * Created in logIn before any test step, so it holds every Message parent1 receives from the
	 * start of the test.
	 */
	PacketCollector collector;

	@Before
	public void logIn() throws Exception {
		// Set before login, so any storage check made while the app runs during the test sees
		// external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceTestHelper.reset();
		ServiceTestHelper.login("teacher1", ServiceTestHelper.PWD);
		other = ServiceTestHelper.client("parent1");
		collector = other.createPacketCollector(new PacketTypeFilter(Message.class));
	}

	@After
	public void logOut() throws Exception {
		ServiceTestHelper.disconnect(other);
		ServiceTestHelper.reset();
	}

	/** 建起这个Intent打开的页面 */
	static Activity start(Intent it) throws Exception {
		// The target class is looked up from the intent's component name, so only explicit intents
		// work here; setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
	}

	/** 打开聊天页，type "2" 群聊，其他单聊 */
	static AC_Chat open(String jid, String name, String type) throws Exception {
		AC_Chat chat = (AC_Chat) start(AC_Chat.createIntent(RuntimeEnvironment.getApplication(), new Contact(jid, name), type));
		idle();
		return chat;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 放开防连点，点一下 */
	static void tap(Runnable action) throws Exception {
		Field f = ViewUtils.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		// lastClickTime is a static field (hence the null target); setting it to -1000 means the
		// next click is far enough from the last one to pass the throttle.
		f.setLong(null, -1000);
		action.run();
		idle();
	}

	static void click(View v) throws Exception {
		tap(v::performClick);
	}

	/** 点附件按钮，再点附件格子里第 position 个 */
	static void attach(AC_Chat chat, int position) throws Exception {
		click(chat.findViewById(R.id.chat_attachment_btn));
		GridView grid = chat.findViewById(R.id.attach_gridview);
		// The item view is built from the adapter for that position, and the position also serves
		// as the row id.
		tap(() -> grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position));
	}

	/** a 启动的下一个页面（选图、选视频）交回结果 */
	static void result(Activity a, int code, Intent data) {
		// The result is delivered for the most recent intent that a started, and
		// getNextStartedActivity takes that intent off the shadow's queue.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), code, data);
		idle();
	}

	/** 结束了的 done 把结果交回启动它的 caller */
	static void back(Activity caller, Activity done) {
		// done's own launch intent serves as the request, and its result code and data are those
		// it set before finishing.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	/** 替代服务器上存的文件 */
	static byte[] download(String remoteFileName) throws Exception {
		// Opens the URL the server gives for that name and reads the whole body into memory.
		try (InputStream in = new URL(ServiceTestHelper.server().fileUrl(remoteFileName)).openStream()) {
			return in.readAllBytes();
		}
	}

	/** 另一用户发来一条App格式的消息：mime、昵称、群名、消息ID、时间 */
	static void send(XMPPConnection from, String to, String mime, String body, String id) {
		Message m = new Message(to, to.contains("@conference.") ? Message.Type.groupchat : Message.Type.chat);
		m.setBody(body);
		MsgNewExtention.MessageBean bean = new MsgNewExtention.MessageBean();
		bean.mime = mime;
		// The nickname comes from the server's seed data, keyed by the local part of the sender's
		// JID; for example, a user "parent1@domain/res" gives "parent1".
		bean.nickNameEX = ServiceTestHelper.server().seed.user(StringUtils.parseName(from.getUser())).name;
		// Only messages to CLASS11 carry a group name; all others leave it null.
		bean.groupName = to.equals(CLASS11) ? "一年级一班家长群" : null;
		m.addExtension(new MsgNewExtention(bean));
		MessageReqExtention.ReqBean req = new MessageReqExtention.ReqBean();
		req.id = id;
		// The request timestamp is the current time in the server's format.
		req.timestamp = ZHGUtils.localTimeToServerFormatTime(System.currentTimeMillis());
		m.addExtension(new MessageReqExtention(req));
		from.sendPacket(m);
	}

	static MsgNewExtention.MessageBean bean(Message m) {
		// The cast assumes the message carries MsgNewExtention; receive only passes such messages
		// through.
		return (MsgNewExtention.MessageBean) ((MsgNewExtention) m.getExtension(MsgNewExtention.ELEMENT, MsgNewExtention.NAMESPACE)).getEXBean();
	}

	/** 等 parent1 收到App发来的这种mime的消息 */
	Message receive(String mime) {
		return receive(collector, mime);
	}

	static Message receive(PacketCollector c, String mime) {
		// A message matches only if it has the app extension and its bean's mime equals the
		// requested one; read receipts and other kinds do not match a text request.
		return ServiceTestHelper.receive(mime, c, m -> m.getExtension(MsgNewExtention.ELEMENT, MsgNewExtention.NAMESPACE) != null
				&& mime.equals(bean(m).mime));
	}

	/** 聊天记录里有几条 */
	static int count(AC_Chat chat) {
		// Position 0 of the adapter is not a message (the first message is read at position 1
		// elsewhere), so 20 messages give an adapter count of 21 and a result of 20.
		return ((ListView) chat.findViewById(R.id.chat_messages)).getAdapter().getCount() - 1;
	}

	/** 等到聊天记录里有这样一条，返回这一行的视图 */
	static View row(AC_Chat chat, Predicate<MessageModel> p) {
		ListView lv = chat.findViewById(R.id.chat_messages);
		ListAdapter a = lv.getAdapter();
		// A one-element array, so the lambda can record the index it finds.
		int[] at = { -1 };
		ServiceTestHelper.waitFor("row", () -> {
			// Only MessageModel items are tested, and the last match wins if several rows satisfy
			// p.
			for (int i = 0; i < a.getCount(); i++)
				if (a.getItem(i) instanceof MessageModel && p.test((MessageModel) a.getItem(i)))
					at[0] = i;
			return at[0] >= 0;
		});
		// The row view is built fresh from the adapter with no recycled view, so its fields show
		// the current item.
		return a.getView(at[0], null, lv);
	}
}
