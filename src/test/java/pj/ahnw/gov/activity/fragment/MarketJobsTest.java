/*
 * Exercises the 行情分析 module reached from the home grid. It covers the price list and its area and
 * variety search dialog, and a price row's one-year history chart with its market and year
 * comparisons. It also covers the forecast and analysis article lists with their search and type
 * panel, and the exclusive feed. market() and trend() bring the activity to the price page and to
 * the trend screen. Chart checks read the dataset and renderer that GraphicalView keeps in private
 * fields, through reflection. Every wait polls the main looper until a text appears or vanishes, a
 * toast shows, or a chart view is added.
 */
package pj.ahnw.gov.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pj.ahnw.gov.AppStart;
import pj.ahnw.gov.R;
import pj.ahnw.gov.activity.MainActivity;
import pj.ahnw.gov.activity.TestAhnwApplication;
import pj.ahnw.gov.model.NewsModel;
import pj.ahnw.gov.widget.pullrefresh.PullToRefreshListView;

/** Market prices, trend charts, price forecasts and the exclusive feed (行情分析), from the home grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketJobsTest {

	@Test
	public void priceListShowsTheNewestPricesAndItsDialogSearchesByAreaAndVariety() throws Exception {
		MainActivity main = market();
		List<String> texts = AppStart.until(main, "粳稻");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("粳稻", "¥3.10", "合肥周谷堆农产品批发市场",
				"2014-06-15", "小麦", "¥2.50", "苏州南环桥农副产品批发市场", "生猪", "¥14.60")));
		// The older 粳稻 price ¥2.60, which is the lowest point of the history chart, must not be
		// listed; only the newest price per row is shown.
		assertFalse(texts.toString(), texts.contains("¥2.60"));

		// An empty variety searches by area alone, so only markets of 江苏 should remain.
		priceSearch(main, "江苏", "");
		// Waiting for the 合肥 market to vanish shows the search reply has replaced the first list.
		texts = gone(main, "合肥周谷堆农产品批发市场");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("南京众彩农副产品批发市场", "苏州南环桥农副产品批发市场")));
		// 芜湖 is outside 江苏, so its absence shows the area filter worked, not merely a reload.
		assertFalse(texts.toString(), texts.contains("芜湖农产品批发市场"));
	}

	@Test
	public void aPriceRowOpensItsOneYearHistoryChart() throws Exception {
		MainActivity main = trend();
		assertTrue(AppStart.visibleTexts(root(main)).contains("合肥周谷堆农产品批发市场：粳稻"));
		// The year up to the newest price (2014-06-15): 2013-08-15 to 2014-06-15, 2.6 to 3.1.
		TestAhnwApplication.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.historypricechart_l)).getChildCount() > 0);
		XYMultipleSeriesDataset data = chart(main, R.id.historypricechart_l);
		assertEquals("一年", data.getSeriesAt(0).getTitle());
		// Five points, the last being the newest price. The y-axis minimum and maximum equal the
		// lowest and highest points, with no padding.
		assertEquals(5, data.getSeriesAt(0).getItemCount());
		assertEquals(3.1, data.getSeriesAt(0).getY(4), 0.001);
		XYMultipleSeriesRenderer renderer = renderer(main, R.id.historypricechart_l);
		assertEquals(2.6, renderer.getYAxisMin(), 0.001);
		assertEquals(3.1, renderer.getYAxisMax(), 0.001);
		AppStart.screenshot(main, new File("target/market-history.png"));
	}

	@Test
	public void twoMarketsChosenInTheDialogAreComparedInTwoLines() throws Exception {
		MainActivity main = trend();
		AppStart.tap(root(main), "市场对比");
		// Pressing 对比 before any market is chosen only shows a toast that the comparison market is
		// missing.
		AppStart.tap(root(main), "对比");
		assertEquals("比较市场未选", ShadowToast.getTextOfLatestToast());

		// Province index 0 with its first market, then province index 1 with its first market.
		// Both buttons must then show the chosen market names.
		chooseMarket(main, "选择市场一", 0, 0);
		chooseMarket(main, "选择市场二", 1, 0);
		assertTrue(AppStart.visibleTexts(root(main)).containsAll(
				Arrays.asList("合肥周谷堆农产品批发市场", "南京众彩农副产品批发市场")));
		AppStart.tap(root(main), "对比");
		TestAhnwApplication.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.marketcomparisonchart_l)).getChildCount() > 0);
		XYMultipleSeriesDataset data = chart(main, R.id.marketcomparisonchart_l);
		assertEquals("合肥周谷堆农产品批发市场", data.getSeriesAt(0).getTitle());
		// Each series title is its market, and the two lines hold different numbers of points,
		// five and three.
		assertEquals(5, data.getSeriesAt(0).getItemCount());
		assertEquals("南京众彩农副产品批发市场", data.getSeriesAt(1).getTitle());
		assertEquals(3, data.getSeriesAt(1).getItemCount());
		assertEquals(3.2, renderer(main, R.id.marketcomparisonchart_l).getYAxisMax(), 0.001);

		// A market without this goods' prices: no comparison.
		chooseMarket(main, "南京众彩农副产品批发市场", 1, 1);
		// The toasts are reset so the check below can only see the toast of this comparison, not
		// the earlier 比较市场未选.
		ShadowToast.reset();
		AppStart.tap(root(main), "对比");
		TestAhnwApplication.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("暂无对比数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoYearsChosenInThePopUpAreComparedInTwoLines() throws Exception {
		MainActivity main = trend();
		AppStart.tap(root(main), "年份对比");
		// The current year on both buttons: no prices then.
		View compare = main.findViewById(R.id.time_ll).findViewById(R.id.comparison_bt);
		ShadowToast.reset();
		compare.performClick();
		TestAhnwApplication.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("暂无对比数据", ShadowToast.getTextOfLatestToast());

		// The first year button gets 2014 and the second 2013, and the chart's series follow that
		// order.
		chooseYear(main, (TextView) main.findViewById(R.id.month1_sp), "2014");
		chooseYear(main, (TextView) main.findViewById(R.id.month2_sp), "2013");
		assertTrue(AppStart.visibleTexts(root(main)).containsAll(Arrays.asList("2014年", "2013年")));
		compare.performClick();
		TestAhnwApplication.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.timecomparisonchart_l)).getChildCount() > 0);
		XYMultipleSeriesDataset data = chart(main, R.id.timecomparisonchart_l);
		assertEquals("2014年", data.getSeriesAt(0).getTitle());
		assertEquals(3, data.getSeriesAt(0).getItemCount());
		assertEquals("2013年", data.getSeriesAt(1).getTitle());
		// Three points for 2014 and four for 2013; the y-axis minimum spans both lines.
		assertEquals(4, data.getSeriesAt(1).getItemCount());
		assertEquals(2.4, renderer(main, R.id.timecomparisonchart_l).getYAxisMin(), 0.001);
	}

	@Test
	public void predictionAnalysisArticlesAreSearchedAndOpened() throws Exception {
		MainActivity main = trend();
		AppStart.tap(root(main), "预测分析");
		List<String> texts = AppStart.until(main, "早稻上市在即 粳稻价格稳中有升");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小麦托市收购启动 价格底部支撑明显", "生猪价格触底反弹分析")));

		// A query with no match keeps the list and only shows the toast 未搜索到相关数据. search resets
		// the toasts first, so an older toast cannot end this wait.
		search(main, "没有这种分析");
		TestAhnwApplication.idleUntil(() -> "未搜索到相关数据".equals(ShadowToast.getTextOfLatestToast()));
		search(main, "生猪");
		// A matching query replaces the list, and gone waits for a title that does not match to
		// disappear.
		texts = gone(main, "小麦托市收购启动 价格底部支撑明显");
		assertTrue(texts.toString(), texts.contains("生猪价格触底反弹分析"));

		// Opens the matching article and checks that its detail screen shows that title.
		NewsJobsTest.article(main, "生猪价格触底反弹分析");
	}

	@Test
	public void priceForecastsAreFilteredByTheTypePanelAndOpened() throws Exception {
		MainActivity main = market();
		AppStart.tap(root(main), "价格预测");
		List<String> texts = AppStart.until(main, "三季度生猪价格预测");
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("七月粳稻价格预测：小幅上涨", "夏粮收购期小麦价格预测")));

		// 分类 opens the type panel. A top category and then its sub-type filter the list to that
		// sub-type.
		AppStart.tap(root(main), "分类");
		AppStart.tap(root(main), "粮食");
		AppStart.tap(root(main), "小麦");
		texts = gone(main, "三季度生猪价格预测");
		assertTrue(texts.toString(), texts.contains("夏粮收购期小麦价格预测"));
		assertFalse(texts.toString(), texts.contains("七月粳稻价格预测：小幅上涨"));

		NewsJobsTest.article(main, "夏粮收购期小麦价格预测");
	}

	@Test
	public void exclusiveFeedShowsTheMarketItemsHereAndTheFarmingItemsUnderFarmingAdvice() throws Exception {
		MainActivity main = market();
		AppStart.tap(root(main), "专属定制");
		List<String> texts = AppStart.until(main, "您关注的粳稻本周行情");
		assertTrue(texts.toString(), texts.contains("您关注的小麦本周行情"));
		// Only the market items of the exclusive feed show here. The farming-advice items belong
		// to the 农事建议 page checked at the end.
		assertFalse(texts.toString(), texts.contains("您定制的水稻农事建议"));

		search(main, "没有这种定制");
		// This list's failure toast differs in wording from the analysis list's, so each list's
		// own text is asserted.
		TestAhnwApplication.idleUntil(() -> "对不起，没有搜索到您想要找的信息".equals(ShadowToast.getTextOfLatestToast()));
		search(main, "粳稻");
		gone(main, "您关注的小麦本周行情");
		NewsJobsTest.article(main, "您关注的粳稻本周行情");

		// The same activity under another name. The two 返回 taps leave the article and then the
		// market module before 气象农业 is tapped.
		MainActivity farming = main;
		AppStart.tap(root(farming), "返回");
		AppStart.tap(root(farming), "返回");
		AppStart.tap(root(farming), "气象农业");
		AppStart.until(farming, "农事建议");
		AppStart.tap(root(farming), "农事建议");
		AppStart.tap(root(farming), "专属定制");
		texts = AppStart.until(farming, "您定制的水稻农事建议");
		assertTrue(texts.toString(), texts.contains("您定制的小麦农事建议"));
		assertFalse(texts.toString(), texts.contains("您关注的粳稻本周行情"));
	}

	@Test
	public void pullingTheForecastListUpAppendsTheOlderPage() throws Exception {
		MainActivity main = market();
		AppStart.tap(root(main), "价格预测");
		AppStart.until(main, "三季度生猪价格预测");
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.prediction_listview);
		ListView list = pull.getRefreshableView();
		// The first page holds ten rows and does not include the older 一月 forecast.
		assertEquals(10, list.getCount());
		assertFalse(AppStart.visibleTexts(root(main)).contains("一月生猪价格预测"));

		// Nothing newer comes down; the list keeps its cursors.
		AppStart.pull(pull, false);
		AppStart.pull(pull, true);
		// The oldest row's time goes as lasttime: only the older row comes and is appended.
		TestAhnwApplication.idleUntil(() -> list.getCount() > 10);
		// Exactly eleven rows: the one older row is appended at index 10 behind the first page,
		// and the ten are not reloaded.
		assertEquals(11, list.getCount());
		assertEquals("一月生猪价格预测", ((NewsModel) list.getItemAtPosition(10)).title);
	}

	@Test
	public void forecastCategoriesAreReadFromTheirCacheOnTheNextOpen() throws Exception {
		MainActivity main = market();
		AppStart.tap(root(main), "价格预测");
		AppStart.until(main, "三季度生猪价格预测");
		// The categories are written to this file after their reply. The test waits for it before
		// leaving the page.
		File cache = new File(android.os.Environment.getExternalStorageDirectory(), "ahnw/cache/getPriceForecastClassifications.cache");
		TestAhnwApplication.idleUntil(() -> cache.length() > 0);

		// Same activity. Reopening 价格预测 must fill the type panel again, from that cache file.
		MainActivity again = main;
		AppStart.tap(root(again), "返回");
		AppStart.tap(root(again), "行情分析");
		AppStart.tap(root(again), "价格预测");
		AppStart.until(again, "三季度生猪价格预测");
		AppStart.tap(root(again), "分类");
		assertTrue(AppStart.visibleTexts(root(again)).containsAll(Arrays.asList("粮食", "畜禽")));
	}

	// ---------------------------------------------------------------- helpers

	private static View root(MainActivity main) {
		// The window's decor view, used as the root for text searches and taps.
		return main.getWindow().getDecorView();
	}

	/** The home screen's 行情分析 tile: MarketAnalysisFM on its price page. */
	private static MainActivity market() throws Exception {
		MainActivity main = AppStart.startHome();
		AppStart.tap(root(main), "行情分析");
		return main;
	}

	/** The price row of 粳稻 at 合肥周谷堆, found through the search dialog, opens TrendAnalysisFM. */
	private static MainActivity trend() throws Exception {
		MainActivity main = market();
		AppStart.until(main, "小麦"); // the first list, before the search's
		priceSearch(main, "合肥", "粳稻");
		// Waiting for 小麦 to vanish confirms the search reply replaced the list before the 粳稻 row
		// is tapped. Without the wait the tap could hit the unfiltered list.
		gone(main, "小麦");
		AppStart.tap(root(main), "粳稻");
		// Runs a second of posted and delayed work so the trend screen is in place before callers
		// read it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	/** Runs the looper until text is no longer shown; the texts then shown. */
	private static List<String> gone(MainActivity main, String text) throws Exception {
		TestAhnwApplication.idleUntil(() -> !AppStart.visibleTexts(root(main)).contains(text));
		return AppStart.visibleTexts(root(main));
	}

	/**
	 * Writes the area and the variety into the search dialog; an empty string leaves that field
	 * blank. It then clicks the dialog's search button. The newest dialog is taken to be the one
	 * the 搜索 tap opened.
	 */
	private static void priceSearch(MainActivity main, String area, String variety) {
		AppStart.tap(root(main), "搜索");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.market_area_et)).setText(area);
		((TextView) dialog.findViewById(R.id.market_variety_et)).setText(variety);
		dialog.findViewById(R.id.search_btn_dialog).performClick();
	}

	/** The top 搜索 button's dialog: the text, then its search button. */
	private static void search(MainActivity main, String text) {
		// Resetting the toasts here lets callers wait on the latest toast text without matching
		// one from before this search.
		ShadowToast.reset();
		AppStart.tap(root(main), "搜索");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.search_et_dialog)).setText(text);
		dialog.findViewById(R.id.search_btn_dialog).performClick();
	}

	/** The market button's dialog (MarketChooseWindows): a province, a market of it, 确定. */
	private static void chooseMarket(MainActivity main, String button, int province, int market) throws Exception {
		// the dialog lists the markets once getALlMarkets has answered
		TestAhnwApplication.idleUntil(() -> {
			// Each poll taps the button anew and dismisses the dialog while its province spinner
			// is still empty. The dialog kept is therefore one built after the market list
			// arrived.
			AppStart.tap(root(main), button);
			Dialog shown = ShadowDialog.getLatestDialog();
			if (((Spinner) shown.findViewById(R.id.add_province_box)).getCount() > 0) {
				return true;
			}
			shown.dismiss();
			return false;
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.add_province_box)).setSelection(province);
		// The looper is idled after the province selection so its handling has run before the
		// market spinner is set by index.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) dialog.findViewById(R.id.add_market_box)).setSelection(market);
		shadowOf(Looper.getMainLooper()).idle();
		dialog.findViewById(R.id.ok_btn_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A year button's pop-up (SelectTimePopupWindow1): scrolled to the year's row, which is tapped. */
	private static void chooseYear(MainActivity main, TextView button, String year) {
		button.performClick();
		View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
		ListView years = (ListView) popup.findViewById(R.id.select_time_lv);
		// Scrolls the list to the year's row so it is laid out for the tap below. A year that is
		// not listed leaves the scroll unchanged, and the tap then finds no such text.
		for (int i = 0; i < years.getCount(); i++) {
			if (year.equals(years.getItemAtPosition(i))) {
				years.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		AppStart.tap(popup, year);
	}

	private static XYMultipleSeriesDataset chart(MainActivity main, int layout) throws Exception {
		return (XYMultipleSeriesDataset) field(main, layout, "dataset");
	}

	private static XYMultipleSeriesRenderer renderer(MainActivity main, int layout) throws Exception {
		return (XYMultipleSeriesRenderer) field(main, layout, "renderer");
	}

	/**
	 * Reads a private field of the first child of the chart layout. That child must be a
	 * GraphicalView; an empty layout or another view type ends in an exception. setAccessible is
	 * needed because dataset and renderer are not public.
	 */
	private static Object field(MainActivity main, int layout, String name) throws Exception {
		GraphicalView view = (GraphicalView) ((ViewGroup) main.findViewById(layout)).getChildAt(0);
		Field field = GraphicalView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(view);
	}
}
