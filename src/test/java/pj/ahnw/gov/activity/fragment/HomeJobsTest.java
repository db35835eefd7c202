/*
 * Drives the home screen through Robolectric. Each test starts MainActivity through AppStart, taps
 * visible texts, and checks which fragment fills R.id.content, which texts show, which grid tiles
 * carry a shown BadgeView, and what the weather cache and preferences hold. The static helpers
 * shown, texts, back and badge are also called from MoreJobsTest, so their behaviour is shared
 * between the two classes. Tests that change the stored city set it back to 合肥 in a finally block,
 * because the other tests expect that city's weather and single warning.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.util.NavigationUtil;
import pj.ahnw.gov.util.PreferencesUtil;
import pj.ahnw.gov.util.RunCache;
import pj.ahnw.gov.widget.viewbadger.BadgeView;

/** Home (MainFM): weather and warnings, the module grid and its badges, a tile opening its module. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

	/**
	 * Returns whatever fragment now occupies the R.id.content container, so a test can check which
	 * screen a tap put there.
	 */
	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static List<String> texts(MainActivity main) {
		return AppStart.visibleTexts(main.getWindow().getDecorView());
	}

	/**
	 * Sends a back key-down to the activity itself instead of calling onBackPressed. It then
	 * drains the main looper so the fragment change that back causes has run before the next
	 * assertion.
	 */
	static void back(MainActivity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeShowsWeatherAndWarningAndItsTilesOpenTheirScreens() throws Exception {
		MainActivity main = AppStart.startHome();
		View root = main.getWindow().getDecorView();
		// The failure message lists every visible text, so a failing run shows what the screen
		// held instead.
		assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("合肥", "多云转晴", "有预警信息")));
		AppStart.screenshot(main, new File("target/home.png"));

		// Each tap is followed by back, so the next text is searched on the home screen again and
		// not on the screen just opened.
		AppStart.tap(root, "有预警信息");
		assertTrue(shown(main) instanceof WarningSignalDetailFM);
		back(main);
		AppStart.tap(root, "多云转晴");
		assertTrue(shown(main) instanceof MeteorologicalAgricultureFM);
		back(main);
		AppStart.tap(root, "农业资讯");
		assertTrue(shown(main) instanceof NyzxFragment);
	}

	@Test
	public void severalWarningsOpenTheirList() throws Exception {
		// The city is written to both the cache and the preferences before the activity starts, so
		// home asks for this city's weather from the outset.
		RunCache.putCacheAndPreferences("city", "宿州");
		try {
			MainActivity main = AppStart.startHome();
			// 宿州's own reply (a cached weather of another city may show first, with its one warning)
			AppStart.until(main, "北风3级，抢收小麦");
			// With several warnings the same entry opens the list, WarningSignalFM. With 合肥's
			// single warning in the first test it opens WarningSignalDetailFM directly.
			AppStart.tap(main.getWindow().getDecorView(), "有预警信息");
			assertTrue(shown(main) instanceof WarningSignalFM);
			assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("暴雨黄色预警", "雷电黄色预警")));
		} finally {
			// Restoring 合肥 in finally keeps the later tests valid even when an assertion above
			// fails.
			RunCache.putCacheAndPreferences("city", "合肥");
		}
	}

	@Test
	public void aCityTheServiceHasNoWeatherForShowsTheFailure() throws Exception {
		RunCache.putCacheAndPreferences("city", "黄山市");
		try {
			// The activity is built directly from the first-run intent. The test then waits only
			// for the failure toast, not for any weather text.
			MainActivity main = Robolectric.buildActivity(MainActivity.class, AppStart.firstRun()).setup().get();
			TestAhnwApplication.idleUntil(() -> ShadowToast.showedToast("天气刷新失败"));
			// The city is shown as 黄山, without the 市 of the stored value, even though the refresh
			// failed.
			assertTrue(texts(main).contains("黄山"));
		} finally {
			RunCache.putCacheAndPreferences("city", "合肥");
		}
	}

	@Test
	public void eachModuleWithRowsSinceTheLastVisitShowsItsBadgeUntilVisited() throws Exception {
		NavigationUtil.getConfigurationNavigations();
		// updateLastTime sets a module's last-visit time, and a tile's badge counts the rows newer
		// than that time. Module 1 gets a later time than the seven modules in the loop below.
		NavigationUtil.getDBService().updateLastTime(1, "2014-06-20 00:00");
		for (int id : new int[] { 3, 4, 5, 7, 8, 11, 12 }) {
			NavigationUtil.getDBService().updateLastTime(id, "2014-01-01 00:00");
		}
		MainActivity main = AppStart.startHome();
		final ViewGroup grid = (ViewGroup) main.findViewById(R.id.main_nav_gv);
		// Badges arrive after the grid is drawn, so the test polls until the tile at index 1
		// carries one.
		TestAhnwApplication.idleUntil(() -> badge(grid.getChildAt(1)) != null);
		assertTrue(AppStart.visibleTexts(grid.getChildAt(1)).contains("农业资讯"));
		// The check is at least four, not exactly four, because the count depends on how many rows
		// are newer than the last-visit time set above.
		assertTrue(Integer.parseInt(badge(grid.getChildAt(1))) >= 4);
		// 农网视频 was last visited now; 自定义导航 is not asked about.
		for (int i = 0; i < grid.getChildCount(); i++) {
			List<String> tile = AppStart.visibleTexts(grid.getChildAt(i));
			// For every tile, having no badge must coincide exactly with being 农网视频 or 自定义导航. Any
			// other tile without a badge fails, and so does either of those two with a badge; the
			// tile's texts are the failure message.
			assertEquals(tile.toString(), tile.contains("农网视频") || tile.contains("自定义导航"), badge(grid.getChildAt(i)) == null);
		}
		AppStart.tap(grid, "农业资讯");
		AppStart.until(main, "市场动态");
		back(main);
		// After back the grid may be rebuilt, so the tile is looked up again on each poll. It must
		// still be 农业资讯 and must have lost its badge, since visiting it counts as a new last
		// visit.
		TestAhnwApplication.idleUntil(() -> {
			View tile = ((ViewGroup) main.findViewById(R.id.main_nav_gv)).getChildAt(1);
			return tile != null && AppStart.find(tile, "农业资讯") != null && badge(tile) == null;
		});
	}

	/**
	 * Depth-first search for the first shown BadgeView under view; it returns that badge's text,
	 * or null when there is none. isShown keeps a hidden badge from counting, and for a plain View
	 * the loop condition fails at once.
	 */
	static String badge(View view) {
		if (view instanceof BadgeView && view.isShown()) {
			return ((BadgeView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = badge(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	@Test
	public void theCachedWeatherIsShownAndNotAskedAgainWithinTheHour() throws Exception {
		MainActivity main = AppStart.startHome();
		final File cache = new File(android.os.Environment.getExternalStorageDirectory() + "/ahnw/cache/getCurrentWeather.cache");
		// Polls until the weather reply has been written to its cache file, so the preference read
		// next belongs to that first request.
		TestAhnwApplication.idleUntil(() -> cache.length() > 0);
		// This value is compared after the home button is pressed. An equal value shows the
		// weather was served from the cache and not asked for again.
		String asked = PreferencesUtil.getStringByKey(main, "getCurrentWeather");
		// Lets the clock move on, so any value written by a new request could not equal asked.
		Thread.sleep(5);
		main.findViewById(R.id.main_index_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(main).contains("26℃"));
		assertEquals(asked, PreferencesUtil.getStringByKey(main, "getCurrentWeather"));
	}
}
