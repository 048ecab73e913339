/*
 * Logs in, opens the trends tab, and waits for the advert pager in the list header to load three
 * pages. It then waits for the pager to move from page 0 to 1 to 2 with no input. Each wait polls,
 * so the rotation has to advance by itself while the test is waiting.
 */
package com.obtelor.android.project.readKids.ui.trends;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.obtelor.android.project.hajy.R;
import com.obtelor.android.project.readKids.service.ServiceTestHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** 动态页签的广告自己轮播：第0页、第1页、第2页 */
@RunWith(RobolectricTestRunner.class)
public class AdvertRotationTest {

	@After
	public void tearDown() throws Exception {
		// There is no setup method; login happens inside the test, and this reset clears its state
		// afterwards.
		ServiceTestHelper.reset();
	}

	@Test
	public void advertsRotateByThemselves() throws Exception {
		TrendsTestHelper.login();
		ListView lv = (ListView) TrendsTestHelper.trendsTab().findViewById(R.id.lv_trends);
		ViewPager pager = (ViewPager) TrendsTestHelper.header(lv, R.id.cyclePlayerView).findViewById(R.id.viewPager);
		// The advert source is expected to supply exactly three pages.
		ServiceTestHelper.waitFor("adverts", () -> pager.getAdapter().getCount() == 3);
		assertEquals(0, pager.getCurrentItem());
		ServiceTestHelper.waitFor("page 1", () -> pager.getCurrentItem() == 1);
		ServiceTestHelper.waitFor("page 2", () -> pager.getCurrentItem() == 2);
		// 关掉广告，轮播停下
		TrendsTestHelper.header(lv, R.id.iv_clear).performClick();
	}
}
