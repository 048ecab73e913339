/*
 * Robolectric tests for the trends tab of the main screen. setUp logs in, opens the tab and waits
 * for the first page of 5 trends from the replacement server. The tests then cover paging,
 * pull-to-refresh, filtering by type, the advert header, the hot-apps pager and trend details with
 * sharing. The shares() method reads the server's share counter so that a test can see the share
 * report arrive.
 */
package com.obtelor.android.project.readKids.ui.trends;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.model.TrendModel;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.ui.SimpleBrowserActivity;
import com.obtelor.android.project.readKids.ui.TrendsDetail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import stubserver.ReplacementServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 动态页签：第一页、加载更多、下拉刷新、打开动态、按类型筛选、广告轮播、热门应用；分享动态 */
@RunWith(RobolectricTestRunner.class)
public class TrendsTabTest {
	/**
	 * The server returned by login; it is used to build the expected page addresses and to query
	 * the share counter.
	 */
	private ReplacementServer server;
	private ContactList host;
	private ListView lv;

	@Before
	public void setUp() throws Exception {
		server = TrendsTestHelper.login();
		host = TrendsTestHelper.trendsTab();
		lv = (ListView) host.findViewById(R.id.lv_trends);
		// Every test starts with exactly the first page, 5 rows, loaded.
		TrendsTestHelper.waitRows(lv, 5);
	}

	@After
	public void tearDown() throws Exception {
		ServiceTestHelper.reset();
	}

	private String title(int i) {
		// Index i counts data rows only, because rows() reads the wrapped adapter, which does not
		// include the headers.
		return ((TrendModel) TrendsTestHelper.rows(lv).get(i)).getTitle();
	}

	@Test
	public void firstPageLoadMoreAndRefresh() {
		assertEquals("阳光小学冬季运动会圆满结束", title(0));
		TrendsTestHelper.loadMore(lv);
		// Loading more appends a second page of 5, so there are 10 rows and index 5 is the first
		// trend of page two.
		TrendsTestHelper.waitRows(lv, 10);
		assertEquals("冬季流感预防提示", title(5));
		// 缓存清空后下拉：只剩从服务器重新取回的第一页
		GreenDaoHelper.getInstance().trendModelDao.deleteAll();
		// With the cache deleted, a pull can only bring back page one from the server, so the list
		// returns to 5 rows, not 10.
		TrendsTestHelper.pull(lv);
		TrendsTestHelper.waitRows(lv, 5);
	}

	@Test
	public void filterByType() {
		final View filter = host.findViewById(R.id.iv_filter);
		// The filter button gets its click listener only once the trend types have loaded, so the
		// test waits for the listener before clicking.
		ServiceTestHelper.waitFor("trend types", filter::hasOnClickListeners);
		filter.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) pop.getContentView().findViewById(R.id.lv_pop);
		// Position 1 and id 1 select the second type in the popup list.
		types.performItemClick(null, 1, 1);
		assertFalse(pop.isShowing());
		// The filtered result is 3 rows, and each of them must have the chosen type.
		TrendsTestHelper.waitRows(lv, 3);
		for (Object t : TrendsTestHelper.rows(lv))
			assertEquals("家庭教育", ((TrendModel) t).getTypename());
		assertEquals("如何帮孩子养成早睡习惯", title(0));
		// 下拉刷新回到不筛选的最新动态
		TrendsTestHelper.pull(lv);
		// A pull from the filtered list must bring back the unfiltered first page of 5 rows.
		TrendsTestHelper.waitRows(lv, 5);
	}

	@Test
	public void advertsOpenAndHide() {
		final View ads = TrendsTestHelper.header(lv, R.id.cyclePlayerView);
		final ViewPager pager = (ViewPager) ads.findViewById(R.id.viewPager);
		// The test waits until the advert pager has 3 pages and the advert view is visible.
		ServiceTestHelper.waitFor("adverts", () -> pager.getAdapter().getCount() == 3 && ads.getVisibility() == View.VISIBLE);
		pager.getChildAt(0).performClick();
		SimpleBrowserActivity browser = TrendsTestHelper.open(host, SimpleBrowserActivity.class);
		// Clicking the first advert page opens the browser on the no=a1 page.
		assertEquals(server.webUrl() + "trendsPage?no=a1", TrendsTestHelper.loadedUrl(browser));
		TrendsTestHelper.header(lv, R.id.iv_clear).performClick();
		// 关掉后整个广告头（连同关闭按钮）不占地方
		View head = (View) ads.getParent();
		// Only the height matters here. The width of 480 is an arbitrary exact width, and the
		// unspecified height lets the header report its natural height, which must be 0.
		head.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(0, head.getMeasuredHeight());
	}

	@Test
	public void hotAppsPager() {
		// header() returns null while the hot-apps pager is not in any list header, so the test
		// polls until it appears.
		ServiceTestHelper.waitFor("hot apps", () -> TrendsTestHelper.header(lv, R.id.vp_hotnews) != null);
		ViewPager pager = (ViewPager) TrendsTestHelper.header(lv, R.id.vp_hotnews);
		assertEquals(2, pager.getAdapter().getCount());
		// Page 0 is built directly through the adapter, so no layout pass of the pager is needed.
		View page = (View) pager.getAdapter().instantiateItem(pager, 0);
		assertEquals("食谱", ((TextView) page.findViewById(R.id.tv_content2)).getText().toString());
		page.findViewById(R.id.iv_icon2).performClick();
		SimpleBrowserActivity browser = TrendsTestHelper.open(host, SimpleBrowserActivity.class);
		// The icon opens the no=h2 page, and the app's label becomes the browser title.
		assertEquals(server.webUrl() + "trendsPage?no=h2", TrendsTestHelper.loadedUrl(browser));
		assertEquals("食谱", ((TextView) browser.findViewById(R.id.head_center_tv)).getText().toString());
	}

	@Test
	public void openTrendCopyLink() {
		TrendsDetail detail = openTrend(0);
		// The detail address carries the logged-in user's jid, parent1.
		String url = server.webUrl() + "trendsPage?no=t1&jid=parent1";
		assertEquals(url, TrendsTestHelper.loadedUrl(detail));
		share(detail, "复制链接");
		assertEquals(url, ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(detail.getString(R.string.copy_link_success), ShadowToast.getTextOfLatestToast());
		// 期末考试安排不许分享
		assertEquals(View.GONE, openTrend(3).findViewById(R.id.head_right_btn).getVisibility());
	}

	@Test
	public void shareReported() {
		// A one-element array lets the lambda below update the count it expects.
		final int[] n = { shares() };
		TrendsDetail detail = openTrend(0);
		share(detail, "微信");
		NotificationManager nm = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
		// The share notification is checked on the first notification posted.
		assertEquals(detail.getString(R.string.share_completed), shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
		// Each call to shares() raises the count, and ++n[0] keeps pace with that. For example, if
		// the first call returns 7 and the report has not arrived, a poll returns 8 against n[0] =
		// 8 and fails. Once the report is in, a poll returns 9 against 8 and passes.
		ServiceTestHelper.waitFor("share report", () -> shares() > ++n[0]);
	}

	private TrendsDetail openTrend(int row) {
		TrendsTestHelper.clickRow(lv, row);
		// The row click starts the detail screen from the host activity, so the intent is taken
		// from the host.
		return TrendsTestHelper.open(host, TrendsDetail.class);
	}

	/** 打开分享面板（三个平台和复制链接），点标着 label 的那个；面板随后关上 */
	private void share(TrendsDetail detail, String label) {
		// A share is only possible while the share button is visible.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.head_right_btn).getVisibility());
		detail.findViewById(R.id.head_right_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup logos = (ViewGroup) d.findViewById(R.id.ll_share_logos);
		assertEquals(4, logos.getChildCount());
		// Every entry whose label matches is clicked, with no break. If no entry matches, nothing
		// is clicked and the check below fails because the dialog is still showing.
		for (int i = 0; i < logos.getChildCount(); i++)
			if (((TextView) logos.getChildAt(i)).getText().toString().equals(label))
				logos.getChildAt(i).performClick();
		assertFalse(d.isShowing());
	}

	/** 服务器记下的本用户分享到微信的次数（这次查询也算一次） */
	private int shares() {
		// The query names the user parent1 and index 4 and returns JSON.
		try (InputStream in = new URL(server.webUrl() + "shareChannelAction!sendshare?jid=parent1&index=4").openStream()) {
			// The count is read from resultData.count.
			return new JSONObject(new String(in.readAllBytes(), UTF_8)).getJSONObject("resultData").getInt("count");
		} catch (Exception e) {
			// A network or parse failure fails the test as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
