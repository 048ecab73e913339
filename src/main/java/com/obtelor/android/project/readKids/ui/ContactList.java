/*
 * Hosts the main screen's bottom tabs. It builds one fragment per tab, inflates a tab view for
 * each fragment that exists, and shows one fragment at a time. Once the bound service connects,
 * its interface goes to every fragment; the notices fragment gets it again on resume and when its
 * tab is selected. A broadcast receiver keeps the badges current: new notices mark the notices
 * tab, a board-clear broadcast hides the trends badge, and message broadcasts start a background
 * count of unread messages.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.lzdevstructrue.utillog.LZL;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.constant.FurtherControl;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.MessageModelDao;
import com.obtelor.android.project.readKids.model.IBroadCastReceiver;
import com.obtelor.android.project.readKids.service.aidl.IXmppFacade;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.ui.fragment.FriendListFragement;
import com.obtelor.android.project.readKids.ui.fragment.FriendListOldFragement;
import com.obtelor.android.project.readKids.ui.fragment.LinkedManFragment;
import com.obtelor.android.project.readKids.ui.fragment.NewNoticeFragment;
import com.obtelor.android.project.readKids.ui.fragment.NewTrendsFragment;
import com.obtelor.android.project.readKids.ui.fragment.SettingFragment;
import com.obtelor.android.project.readKids.ui.fragment.SuperFragment;

/**
 * 主界面：底部页签（消息、联系人、通知、动态、设置），页签上显示未读数和新通知
 */
public class ContactList extends BaitaiBaseActivity {
	/**
	 * Broadcast actions handled by TabBadgeReceiver, which is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	public static final String AC_NEW_MESSAGE = "~!CL@# AC_NEW_MESSAGE" + IBroadCastReceiver.AC_SUFFER;
	public static final String AC_NEW_NOTICES = "~!CL@# AC_NEW_NOTICES" + IBroadCastReceiver.AC_SUFFER;
	public static final String AC_LINKEDMAN_DELETE = "~!CL@# AC_LINKEDMAN_DELETE" + IBroadCastReceiver.AC_SUFFER;
	public static final String AC_BOARDS_TAGCLEAR = "~!CL@# AC_BOARDS_TAGCLEAR" + IBroadCastReceiver.AC_SUFFER;

	/** 页签序号，与 R.array.contactlist_tabs 同序；extra indexPosition 从 1 数起 */
	private static final int TAB_MESSAGE = 0, TAB_NOTICES = 2, TAB_TRENDS = 3;
	/**
	 * Task code passed to addThread, and to sendMessage together with the unread count.
	 */
	private static final int TASK_UNREAD = 1;

	/**
	 * These are parallel arrays indexed by tab. tabs and badges stay null wherever fragments is
	 * null, and selectTab refuses those indexes, so tabs[current] is never null.
	 */
	private SuperFragment[] fragments;
	private View[] tabs;
	private TextView[] badges;
	/**
	 * Stays -1 until the first selectTab, which is why that first call hides nothing.
	 */
	private int current = -1;
	private IXmppFacade xmppFacade;
	private final TabBadgeReceiver badgeReceiver = new TabBadgeReceiver();

	/**
	 * Fragments get the interface here rather than when they are created, because it exists only
	 * after the binding started at the end of onCreate.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			xmppFacade = IXmppFacade.Stub.asInterface(service);
			for (SuperFragment fragment : fragments) {
				if (fragment != null)
					fragment.initData(xmppFacade);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * 各页签的 Fragment：消息、联系人、通知、动态、设置。还没有的页为 null，不显示
	 */
	private SuperFragment[] createFragments() {
		// which_tab：1 老版（组织树通讯录，无动态），2 动态流
		boolean old = "1".equals(FurtherControl.getValue(this, FurtherControl.Which_TAB));
		// Slot 3 is null on the old layout or when HAS_TAB_DYNAMIC is off, so that tab gets no
		// view and cannot be selected.
		return new SuperFragment[] { new LinkedManFragment(), old ? new FriendListOldFragement() : new FriendListFragement(), new NewNoticeFragment(),
				!old && FurtherControl.hasFurther(this, FurtherControl.HAS_TAB_DYNAMIC) ? new NewTrendsFragment() : null, new SettingFragment() };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		fragments = createFragments();
		tabs = new View[fragments.length];
		badges = new TextView[fragments.length];
		String[] names = getResources().getStringArray(R.array.contactlist_tabs);
		ViewGroup ll_tabs = (ViewGroup) findViewById(R.id.ll_tabs);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The tag "tab"+i ties each slot to its fragment across recreation. A fresh fragment is
		// added only when none was restored, so no fragment is added twice.
		for (int i = 0; i < fragments.length; i++) {
			// 重建时沿用系统恢复的 Fragment
			Fragment restored = fm.findFragmentByTag("tab" + i);
			if (restored != null)
				fragments[i] = (SuperFragment) restored;
			else if (fragments[i] != null)
				ft.add(R.id.fl_tab_content, fragments[i], "tab" + i);
			if (fragments[i] == null)
				continue;
			// Every fragment starts hidden, and selectTab shows exactly one.
			ft.hide(fragments[i]);
			tabs[i] = getLayoutInflater().inflate(R.layout.contactlist_tab_item, ll_tabs, false);
			((TextView) tabs[i].findViewById(R.id.tv_tab_name)).setText(names[i]);
			badges[i] = (TextView) tabs[i].findViewById(R.id.tv_tab_badge);
			// Copied to a final local so that each listener keeps its own index.
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
			ll_tabs.addView(tabs[i]);
		}
		// This transaction is queued before the one selectTab makes, so the hide steps apply
		// before the show.
		ft.commit();
		selectTab(TAB_MESSAGE);
		// Selecting the messages tab first keeps a tab shown when the requested one is out of
		// range or absent. For example, indexPosition 4 with no trends fragment gives index 3,
		// which selectTab rejects, so messages stays shown. The default extra 1 gives index 0,
		// which is already current.
		selectTab(getIntent().getIntExtra("indexPosition", 1) - 1);
		// The receiver and the service binding are both undone in onDestroy.
		registerReceiver(badgeReceiver, badgeReceiver.createIntentFilter());
		bindService(SERVICE_INTENT, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Without the extra, the default current + 1 maps back to current, so the shown tab stays
		// as it is.
		selectTab(intent.getIntExtra("indexPosition", current + 1) - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The unread count and the notices page are refreshed each time the screen comes back to
		// the foreground.
		addThread(TASK_UNREAD);
		initNotices();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(badgeReceiver);
		unbindService(serviceConnection);
	}

	private void selectTab(int index) {
		// Out-of-range, absent and already shown tabs are rejected, so repeated clicks do nothing.
		if (index < 0 || index >= fragments.length || fragments[index] == null || index == current)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
			tabs[current].setSelected(false);
		}
		// commitAllowingStateLoss lets a switch from onNewIntent, or a click after state was
		// saved, go through without throwing.
		ft.show(fragments[index]).commitAllowingStateLoss();
		tabs[index].setSelected(true);
		current = index;
		// Opening the notices tab clears its badge and hands it the service interface again.
		if (index == TAB_NOTICES) {
			setBadge(TAB_NOTICES, null);
			initNotices();
		}
	}

	/** 通知页在 onPause 时去掉来通知的监听，回到前台再交一次服务接口 */
	private void initNotices() {
		if (xmppFacade != null && fragments[TAB_NOTICES] != null)
			fragments[TAB_NOTICES].initData(xmppFacade);
	}

	/** text 为 null 时隐藏 */
	private void setBadge(int index, String text) {
		// Absent tabs have no badge view, so calls for them are ignored.
		if (badges[index] != null) {
			badges[index].setText(text);
			badges[index].setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
	}

	/** 未读消息数（收到且没看过的） */
	@Override
	protected void threadTaskHandler(Object... params) {
		// Counts the messages addressed to the signed-in account whose UnReadStatisticsFlag is 0.
		long count = GreenDaoHelper.getInstance().msgModelDao.queryBuilder()
				.where(MessageModelDao.Properties.ToJID.eq(AccountManager.getInstance().getSelfJID()),
						MessageModelDao.Properties.UnReadStatisticsFlag.eq(0)).count();
		sendMessage(TASK_UNREAD, count);
	}

	@Override
	protected void handlerMessage(Message msg) {
		// msg.obj holds the Long sent by threadTaskHandler. For example, 0 hides the badge, 42
		// shows "42", and 1000 shows "999+".
		long count = (Long) msg.obj;
		LZL.i("unread message count = %d", count);
		setBadge(TAB_MESSAGE, count <= 0 ? null : count > 999 ? "999+" : String.valueOf(count));
	}

	private class TabBadgeReceiver extends IBroadCastReceiver {

		public IntentFilter createIntentFilter() {
			IntentFilter filter = new IntentFilter(AC_NEW_MESSAGE);
			filter.addAction(AC_LINKEDMAN_DELETE);
			filter.addAction(AC_NEW_NOTICES);
			filter.addAction(AC_BOARDS_TAGCLEAR);
			return filter;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AC_NEW_NOTICES.equals(action)) {
				// A new notice marks the tab only while another tab is shown; selecting the
				// notices tab clears the mark.
				if (current != TAB_NOTICES)
					setBadge(TAB_NOTICES, getString(R.string.tab_badge_new));
			} else if (AC_BOARDS_TAGCLEAR.equals(action)) {
				setBadge(TAB_TRENDS, null);
			} else {
				// AC_NEW_MESSAGE and AC_LINKEDMAN_DELETE both recount unread messages in the
				// background.
				addThread(TASK_UNREAD);
			}
		}
	}
}
