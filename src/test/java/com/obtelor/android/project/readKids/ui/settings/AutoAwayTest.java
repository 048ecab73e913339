/*
 * Checks how screen-off and screen-on broadcasts change teacher1's presence as another XMPP client
 * sees it, with auto-away first unticked and then ticked. A separate parent1 connection collects
 * presence packets from teacher1. The helper last drains those packets into seen and waits until
 * the newest one matches. The preference is changed before the broadcasts it should affect. The
 * size check after the away step shows that the unticked off/on round sent nothing.
 */
package com.obtelor.android.project.readKids.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obtelor.android.project.readKids.service.ServiceTestHelper;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 自动离开：勾选时屏幕关了别人看到“离开”和离开留言，开了恢复在线；不勾选时屏幕关开都不变 */
@RunWith(RobolectricTestRunner.class)
public class AutoAwayTest {
	/**
	 * Every presence from teacher1 in arrival order, kept across calls to last.
	 */
	private final List<Presence> seen = new ArrayList<Presence>();
	private PacketCollector presences;

	/**
	 * Runs both before and after, so shared helper state is reset on entry and on exit.
	 */
	@Before
	@After
	public void reset() throws Exception {
		ServiceTestHelper.reset();
	}

	@Test
	public void screenOffAwayWithMessage() throws Exception {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes synchronously, so the value is stored before any broadcast is sent.
		sp.edit().putBoolean("use_auto_away", false).putString("auto_away_msg", "不勾选").commit();
		XMPPConnection parent = ServiceTestHelper.client("parent1");
		try {
			// The collector is created before teacher1 logs in, so the first online presence is
			// captured too.
			presences = parent.createPacketCollector(new AndFilter(new PacketTypeFilter(Presence.class), new FromContainsFilter("teacher1@")));
			ServiceTestHelper.login("teacher1", ServiceTestHelper.PWD);
			last("online", p -> p.isAvailable() && !p.isAway());
			screen(Intent.ACTION_SCREEN_OFF);
			screen(Intent.ACTION_SCREEN_ON);
			sp.edit().putBoolean("use_auto_away", true).putString("auto_away_msg", "上课中，稍后回复").commit();
			screen(Intent.ACTION_SCREEN_OFF);
			last("away", p -> p.isAway() && "上课中，稍后回复".equals(p.getStatus()));
			// 同一连接按序送达：不勾选时发过的话已在这之前收到
			assertEquals(2, seen.size());
			screen(Intent.ACTION_SCREEN_ON);
			last("back", p -> p.isAvailable() && !p.isAway());
		} finally {
			ServiceTestHelper.disconnect(parent);
		}
	}

	private static void screen(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		// Idling the main looper runs the queued receivers before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等 parent1 收到的 teacher1 最后一个出席信息是这样 */
	private void last(String what, Predicate<Presence> p) {
		// pollResult does not block, so each poll drains whatever has arrived.
		ServiceTestHelper.waitFor(what, () -> {
			for (Packet got; (got = presences.pollResult()) != null;)
				seen.add((Presence) got);
			// Only the newest packet is tested, so an older match does not satisfy a later step.
			return !seen.isEmpty() && p.test(seen.get(seen.size() - 1));
		});
	}
}
