/*
 * Robolectric tests for the discover list of web apps, the cloud-video screens and the simple
 * browser, all run against the replacement server that login sets up. Each step starts an activity
 * by a click, and TrendsTestHelper.open then takes the recorded intent and builds that activity,
 * so each test is one chain of screens. The order of the steps matters because every open() call
 * consumes the next started intent.
 */
package com.obtelor.android.project.readKids.ui.trends;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lzdevstructrue.widget.CustomWebView;
import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.model.NewWebAppModel;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.ui.BoardsDetail;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.SimpleBrowserActivity;
import com.obtelor.android.project.readKids.ui.WebAppListActivity;
import com.obtelor.android.project.readKids.ui.loader.NewWebAppListObserver;
import com.obtelor.android.project.readKids.yunvideo.YunVideoDetailBean;
import com.obtelor.android.project.readKids.yunvideo.YunVideoDetailListActivity;
import com.obtelor.android.project.readKids.yunvideo.YunVideoListActivity;
import com.obtelor.android.project.readKids.yunvideo.YunVideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 发现：应用列表（去掉已删的，按顺序）、下拉刷新、打开网页应用；云视频：分类 → 摄像头 → 直播，没有分类号的页面关掉；简单浏览器 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	@After
	public void tearDown() throws Exception {
		// Reset after every test, including simpleBrowser, which never logs in, so that no login
		// or server state leaks into the next test.
		ServiceTestHelper.reset();
	}

	@Test
	public void listRefreshAndOpen() throws Exception {
		ReplacementServer server = TrendsTestHelper.login();
		ContactList host = TrendsTestHelper.trendsTab();
		// Robolectric only records the started activity and does not launch it; the next line
		// builds it from the recorded intent.
		host.findViewById(R.id.tv_discover).performClick();
		WebAppListActivity discover = TrendsTestHelper.open(host, WebAppListActivity.class);
		ListView lv = (ListView) discover.findViewById(R.id.lv_webapplist);
		TrendsTestHelper.waitRows(lv, 5);
		// Index 4 is the fifth and last data row of the five rows just awaited; header rows are
		// not counted.
		assertEquals("校历", ((NewWebAppModel) TrendsTestHelper.rows(lv).get(4)).getTitle());
		// 缓存清空、列表跟着空了以后下拉：列表从服务器重新取回
		GreenDaoHelper.getInstance().newWebAppModelDao.deleteAll();
		// The cached rows are deleted first, and this broadcast then makes the list reload from
		// the emptied cache. That is why the list drops to 0 rows before the pull, and why the 5
		// rows that come back can only have come from the server.
		discover.sendBroadcast(NewWebAppListObserver.createRefreshTrendsIntent());
		TrendsTestHelper.waitRows(lv, 0);
		TrendsTestHelper.pull(lv);
		TrendsTestHelper.waitRows(lv, 5);
		TrendsTestHelper.clickRow(lv, 2);
		BoardsDetail board = TrendsTestHelper.open(discover, BoardsDetail.class);
		assertEquals("课程表", ((TextView) board.findViewById(R.id.head_center_tv)).getText().toString());
		// The expected page is the server's web root plus trendsPage?no=b3, so the third row's
		// model must carry that address.
		assertEquals(server.webUrl() + "trendsPage?no=b3", TrendsTestHelper.loadedUrl(board));
		TrendsTestHelper.clickRow(lv, 1);
		// Row 1 shows a toast and starts nothing. If it did start an activity, the open() call
		// below would take that intent instead of the one from row 0, and the test would fail.
		assertEquals(discover.getString(R.string.function_developing), ShadowToast.getTextOfLatestToast());
		TrendsTestHelper.clickRow(lv, 0);
		TrendsTestHelper.open(discover, YunVideoListActivity.class);
	}

	@Test
	public void cloudVideoPlaysEmptyCategoryFinishes() throws Exception {
		TrendsTestHelper.login();
		// The category screen is built directly here, not reached through the discover list.
		YunVideoListActivity categories = Robolectric.buildActivity(YunVideoListActivity.class).setup().get();
		ListView lv = (ListView) categories.findViewById(R.id.lv_videolist);
		TrendsTestHelper.waitRows(lv, 2);
		// 没有分类号：不取列表，直接关掉
		YunVideoDetailListActivity videos = Robolectric.buildActivity(YunVideoDetailListActivity.class,
				YunVideoDetailListActivity.createIntent(categories, "")).setup().get();
		// With an empty category id, the activity is already finishing after setup and its list
		// never gets an adapter, which shows that nothing was fetched.
		assertTrue(videos.isFinishing());
		assertNull(((ListView) videos.findViewById(R.id.lv_videodetaillist)).getAdapter());
		TrendsTestHelper.clickRow(lv, 0);
		videos = TrendsTestHelper.open(categories, YunVideoDetailListActivity.class);
		lv = (ListView) videos.findViewById(R.id.lv_videodetaillist);
		TrendsTestHelper.waitRows(lv, 2);
		// Index 1 is the second of the two video rows; its angle-of-view text identifies the
		// camera that is clicked next.
		assertEquals("教室后方", ((YunVideoDetailBean) TrendsTestHelper.rows(lv).get(1)).getAngleofview());
		TrendsTestHelper.clickRow(lv, 1);
		YunVideoPlayActivity play = TrendsTestHelper.open(videos, YunVideoPlayActivity.class);
		// 播放地址在后台向云端取
		Field url = YunVideoPlayActivity.class.getDeclaredField("m_strPlayUrl");
		// The play URL is held in a private field, so it is read by reflection.
		url.setAccessible(true);
		ServiceTestHelper.waitFor("play url", () -> {
			try {
				// The pattern accepts any port on the loopback address but requires the exact path
				// /live/137893010102.
				return ((String) url.get(play)).matches("rtmp://127\\.0\\.0\\.1:\\d+/live/137893010102");
			} catch (IllegalAccessException e) {
				// The lambda cannot throw the checked exception, so it is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void simpleBrowser() {
		SimpleBrowserActivity browser = Robolectric.buildActivity(SimpleBrowserActivity.class,
				SimpleBrowserActivity.createIntent(RuntimeEnvironment.getApplication(), "http://127.0.0.1/page", "标题", false)).setup().get();
		// With these createIntent arguments the toolbar must stay hidden.
		assertEquals(View.GONE, browser.findViewById(R.id.webview_toolbar).getVisibility());
		// 网页报来标题后换成网页的标题
		WebView web = ((CustomWebView) browser.findViewById(R.id.dynamic_web)).getWebView();
		// This calls the WebChromeClient that the activity registered, as a loaded page would when
		// it reports its title. The header must then switch from the "标题" passed in the intent to
		// the page's own title.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "网页标题");
		assertEquals("网页标题", ((TextView) browser.findViewById(R.id.head_center_tv)).getText().toString());
	}
}
