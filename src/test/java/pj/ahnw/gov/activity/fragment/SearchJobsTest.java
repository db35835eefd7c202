/*
 * Drives the 搜索 tab under Robolectric through three static helpers that the tests here use.
 * openSearch opens the tab and waits for the suggestions. search types a query and waits for
 * either a toast or a grown result list. titles reads each result's module or news title. The
 * tests cover suggestions and results opening their news or module, an empty query, a miss, and
 * the expert centre's checks on login and role.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.AhnwApplication;
import pj.ahnw.gov.activity.CustomNavigationActivity;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.model.SearchModel;

/** Search (tab 搜索, SearchFM): suggested news, a search over module titles and news, and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {

	static MainActivity openSearch() throws Exception {
		return openSearch(AppStart.startHome());
	}

	/** The 搜索 tab, once its suggestions arrived. */
	static MainActivity openSearch(MainActivity main) throws Exception {
		main.findViewById(R.id.main_search_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final View root = main.getWindow().getDecorView();
		// A known suggestion title on screen shows that the suggestions' reply has been bound.
		TestAhnwApplication.idleUntil(() -> AppStart.find(root, "秋季油菜播种技术要点") != null);
		return main;
	}

	/** Types the text, taps 搜索 and waits for the news reply (or its toast). */
	static ListView search(MainActivity main, String text) throws Exception {
		// Toasts are cleared first so a toast from an earlier search cannot end this wait.
		ShadowToast.reset();
		((TextView) main.findViewById(R.id.content_et_search)).setText(text);
		main.findViewById(R.id.search_btn_search).performClick();
		final ListView results = (ListView) main.findViewById(R.id.nav_lv_search);
		// The current count is the baseline. The wait ends once a toast appears or the adapter
		// holds more items than before; for example, a miss ends on its 未搜到相关数据 toast.
		final int before = results.getAdapter() == null ? 0 : results.getAdapter().getCount();
		TestAhnwApplication.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
				|| results.getAdapter() != null && results.getAdapter().getCount() > before);
		return results;
	}

	/** The titles of the found modules and news. */
	static List<String> titles(ListView results) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			SearchModel found = (SearchModel) results.getAdapter().getItem(i);
			// Type 1 marks a module, whose title is in navigationModel; any other type is read as
			// news.
			titles.add(found.type == 1 ? found.navigationModel.title : found.newsModel.title);
		}
		return titles;
	}

	@Test
	public void suggestedNewsAndASearchOpenTheArticleOrTheModule() throws Exception {
		MainActivity main = openSearch();
		View root = main.getWindow().getDecorView();
		ListView suggested = (ListView) main.findViewById(R.id.more_news_lv_search);
		// The tab suggests three articles.
		assertEquals(3, suggested.getAdapter().getCount());
		AppStart.tap(root, "生猪价格小幅回升");
		// The tap swaps in the news detail fragment before its text arrives, so AppStart.until
		// then waits for the title.
		assertTrue(HomeJobsTest.shown(main) instanceof NewsDetailFM);
		AppStart.until(main, "生猪价格小幅回升");
		HomeJobsTest.back(main);

		ListView results = search(main, "施肥");
		assertTrue(titles(results).containsAll(Arrays.asList("茶园夏季修剪与施肥", "秋季油菜播种技术要点")));
		AppStart.tap(results, "茶园夏季修剪与施肥");
		AppStart.until(main, "茶园夏季修剪与施肥");
		HomeJobsTest.back(main);
		// After a search a suggestion still opens its own article.
		AppStart.tap(root, "生猪价格小幅回升");
		AppStart.until(main, "生猪价格小幅回升");
		HomeJobsTest.back(main);

		results = search(main, "气象");
		AppStart.tap(results, "气象农业");
		assertTrue(HomeJobsTest.shown(main) instanceof MeteorologicalAgricultureFM);
	}

	@Test
	public void anEmptySearchListsAllAndAMissOnlyTheModuleWhichOpensOverTheApp() throws Exception {
		MainActivity main = openSearch();
		ListView results = search(main, "");
		assertTrue(results.getAdapter().getCount() > 13);
		// An empty query lists every module and news item; index 1 is the 农业资讯 module.
		assertEquals("农业资讯", titles(results).get(1));

		search(main, "火龙果");
		assertEquals("未搜到相关数据", ShadowToast.getTextOfLatestToast());
		// A miss toasts and leaves the result list empty.
		assertEquals(0, results.getAdapter().getCount());

		search(main, "导航");
		assertEquals("未搜到相关数据", ShadowToast.getTextOfLatestToast());
		// 导航 matches no news, so the toast still appears, yet the one matching module stays
		// listed.
		assertEquals(1, results.getAdapter().getCount());
		AppStart.tap(results, "自定义导航");
		assertEquals(CustomNavigationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The module starts CustomNavigationActivity on top of the app, and main is not finishing.
		assertFalse(main.isFinishing());
	}

	@Test
	public void theExpertCentreOpensForAnExpertOnly() throws Exception {
		// The expert centre's first check needs a logged-out start.
		AhnwApplication.loginUser = null;
		MainActivity main = openSearch();
		ListView results = search(main, "专家中心");
		AppStart.tap(results, "专家中心");
		assertEquals("此功能需要您先登录才可以使用", ShadowToast.getTextOfLatestToast());
		assertTrue(HomeJobsTest.shown(main) instanceof LoginFM);

		AppStart.login(main, "nongmin", "nongmin123");
		openSearch(main);
		results = search(main, "专家中心");
		AppStart.tap(results, "专家中心");
		assertEquals("此功能只有专家可以使用", ShadowToast.getTextOfLatestToast());

		// Clearing loginUser lets AppStart.login sign in as the other account.
		AhnwApplication.loginUser = null;
		AppStart.login(main, "zhuanjia", "zhuanjia123");
		openSearch(main);
		results = search(main, "专家中心");
		AppStart.tap(results, "专家中心");
		assertTrue(HomeJobsTest.shown(main) instanceof ExpertPersonalCenterFM);
		// Left cleared so that no login carries into later tests through the static field.
		AhnwApplication.loginUser = null;
	}
}
