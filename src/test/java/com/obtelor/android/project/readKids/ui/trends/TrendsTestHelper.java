/*
 * Static helpers shared by the trends tests. Login resets the test service and points the
 * cloud-video base URL at the replacement server. List data is read through the
 * HeaderViewListAdapter that wraps a BaseListAdapter, and clicks and header lookups map data
 * indexes past the header rows. Activities a test starts are taken from Robolectric's
 * started-activity queue and built with setup, and loaded web addresses come from the shadow of
 * the screen's WebView.
 */
package com.obtelor.android.project.readKids.ui.trends;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.lzdevstructrue.widget.CustomWebView;
import com.cms.iermu.baidu.pcs.pcs;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.adapter.BaseListAdapter;

import org.robolectric.Robolectric;

import java.util.List;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 动态各页测试共用：登录、列表的数据和头尾、下拉刷新、接住打开的页面、网页地址 */
class TrendsTestHelper {

	/** 登录（BeemService 登录后挂上动态和应用的接收器）；云视频地址也指向替代服务器 */
	static ReplacementServer login() throws Exception {
		// Resetting first gives every test a fresh server and session, even when the previous test
		// did not tear down.
		ServiceTestHelper.reset();
		ServiceTestHelper.login("parent1", ServiceTestHelper.PWD);
		ReplacementServer s = ServiceTestHelper.server();
		pcs.m_strBaseUrl = s.webUrl().replace("zhg/", "");
		return s;
	}

	/** 主界面，打开在动态页签 */
	static ContactList trendsTab() {
		// indexPosition 4 opens the main screen on the trends tab.
		return Robolectric.buildActivity(ContactList.class, new Intent().putExtra("indexPosition", 4)).setup().get();
	}

	static List<?> rows(ListView lv) {
		// The list's adapter is the header wrapper, and its wrapped BaseListAdapter's data
		// excludes the header and footer rows.
		return ((BaseListAdapter<?>) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getData();
	}

	static void waitRows(ListView lv, int n) {
		// The size must equal n exactly; a list that grows past n never matches.
		ServiceTestHelper.waitFor(n + " rows", () -> rows(lv).size() == n);
	}

	/** 列表头里 id 的视图（列表头不一定已排进列表） */
	static View header(ListView lv, int id) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		for (int i = 0; i < a.getHeadersCount(); i++) {
			// For a position below the header count, getView returns the header view itself, so
			// the view can be found before the list lays it out.
			View v = a.getView(i, null, lv).findViewById(id);
			if (v != null)
				return v;
		}
		// null means no header contains the id, and callers poll on that.
		return null;
	}

	/** 点第 i 行（数据行，不算列表头） */
	static void clickRow(ListView lv, int i) {
		// Data rows start after the headers. For example, with 2 headers, data row 1 is at adapter
		// position 3.
		int p = ((HeaderViewListAdapter) lv.getAdapter()).getHeadersCount() + i;
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
	}

	/** 下拉松手 */
	static void pull(ListView lv) {
		// The three events make a 390-pixel downward drag, from y 10 to y 400 over 100 ms, and
		// then a release.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** 点列表底的“加载更多” */
	static void loadMore(ListView lv) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		// The last adapter position is the footer, and its content view carries the load-more
		// click.
		a.getView(a.getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** from 打开的下一个页面，须是 cls；建好它 */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Each call takes the next intent from the queue of from, so calls must follow the clicks
		// in the same order. If nothing was started, the intent is null.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		// setup runs create, start and resume before the activity is returned.
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	static String loadedUrl(Activity a) {
		// Only works for activities whose layout has a CustomWebView with the id dynamic_web.
		return shadowOf(((CustomWebView) a.findViewById(R.id.dynamic_web)).getWebView()).getLastLoadedUrl();
	}
}
